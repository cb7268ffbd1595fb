package com.dalvavia.smscaster

/** Outcome of a sync: whether it worked, and a message to show. */
data class SyncSummary(val ok: Boolean, val message: String)
