/*
 * Enforces a minimum gap in hours between attempts. Zero or negative hours, or no earlier attempt,
 * never blocks.
 */
package com.dalvavia.smscaster

object GapRule {
    const val DEFAULT_HOURS = 24

    fun gapMs(hours: Int): Long = hours.coerceAtLeast(0).toLong() * 3600_000L

    fun blocked(lastAttempt: Long, now: Long, hours: Int): Boolean {
        if (hours <= 0 || lastAttempt <= 0) return false
        return (now - lastAttempt) < gapMs(hours)
    }

    fun unblockAt(lastAttempt: Long, hours: Int): Long =
        lastAttempt + gapMs(hours)
}
