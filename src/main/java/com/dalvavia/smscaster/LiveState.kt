/*
 * Holds volatile in-memory run state shared across threads, none of which is saved.
 */
package com.dalvavia.smscaster

/** Live, non-persistent state shared across the app. */
object LiveState {
    @Volatile var nextAt: Long = 0L
    @Volatile var running: Boolean = false
    @Volatile var campaignId: Long = -1L
    @Volatile var campaignName: String = ""
    @Volatile var currentPhone: String = ""
}
