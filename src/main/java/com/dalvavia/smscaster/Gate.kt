/*
 * Check outcome: allowed, blocked with a reason and retry time, or needs a check.
 */
package com.dalvavia.smscaster

sealed class Gate {
    object Ok : Gate()
    data class Blocked(val reason: String, val retryAt: Long) : Gate()
    object NeedsCheck : Gate()
}
