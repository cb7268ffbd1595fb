package com.dalvavia.smscaster

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Random

/**
 * Pure send-window + daily-cap math. `force` overrides the disabled state and
 * the send window, but is still bounded by the halt and the daily limit.
 */
object Plan {
    /** Midnight instant (in [zone]) of the day containing [now]. */
    fun dayStart(now: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
        Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
            .atStartOfDay(zone).toInstant().toEpochMilli()

    fun minuteOfDay(day: LocalDate, minutes: Int, zone: ZoneId): Long =
        day.atStartOfDay(zone).plusMinutes(minutes.toLong()).toInstant().toEpochMilli()

    fun decide(
        now: Long,
        enabled: Boolean,
        startMin: Int,
        endMin: Int,
        limit: Int,
        sentToday: Int,
        pending: Int,
        haltUntil: Long,
        force: Boolean,
        zone: ZoneId = ZoneId.systemDefault(),
        cappedPending: Int = 0,
        gapBlocked: Int = 0,
        gapUnblockAt: Long = 0,
    ): Decision {
        if (!enabled && !force) return Decision.Idle
        // Nothing pending now: when the day is full (cappedPending) or every
        // pending message is still inside its min-gap (gapBlocked), wake when
        // that clears; otherwise idle.
        if (pending <= 0) {
            val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
            val nextStart = minuteOfDay(today.plusDays(1), startMin, zone)
            val opts = buildList {
                if (cappedPending > 0) add(nextStart)
                if (gapBlocked > 0 && gapUnblockAt > 0) add(maxOf(gapUnblockAt, now + 1000))
            }
            return if (opts.isNotEmpty()) Decision.Wait(maxOf(opts.min(), haltUntil)) else Decision.Idle
        }
        if (now < haltUntil) return Decision.Wait(haltUntil)

        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val tomorrowStart = minuteOfDay(today.plusDays(1), startMin, zone)
        // daily limit reached -> hold till tomorrow's window opens
        if (sentToday >= limit) return Decision.Wait(tomorrowStart)
        // force skips the send window
        if (force) return Decision.Run

        val start = minuteOfDay(today, startMin, zone)
        val end = minuteOfDay(today, endMin, zone)
        return when {
            now >= start && now < end -> Decision.Run
            now < start -> Decision.Wait(start)
            else -> Decision.Wait(tomorrowStart)
        }
    }

    /**
     * Inter-send delay. Plain: random in [minS, maxS]. Spread: the rest of the
     * window divided over the slots with +/-25% jitter, clamped to [minS, maxS].
     */
    fun delaySec(rng: Random, spread: Boolean, minS: Int, maxS: Int, windowLeftSec: Long, slots: Int): Long {
        val lo = minS.toLong()
        val hi = maxOf(maxS, minS).toLong()
        if (spread && windowLeftSec > 0) {
            val base = windowLeftSec.toDouble() / maxOf(slots, 1)
            val j = base * (0.75 + rng.nextDouble() * 0.5)
            return j.toLong().coerceIn(lo, hi)
        }
        return lo + (rng.nextDouble() * (hi - lo)).toLong()
    }
}
