package com.dalvavia.smscaster

/** One SMS for a given campaign, with who it goes to and the wording. */
data class Job(
    val recipient: Recipient,
    val message: String,
    val campaignName: String = "",
    /** Campaign-specific gap in seconds. */
    val gapSec: Int = 0,
    val useSignature: Boolean = false
)
