/*
 * One campaign with its recipient counts, in the column order Db.campaigns() reads: pending takes
 * sending rows too and sent takes delivered ones, so pending + sent + failed = total.
 */
package com.dalvavia.smscaster

data class Campaign(
    val id: Long, val name: String, val message: String, val created: Long, val paused: Boolean,
    val total: Int, val pending: Int, val sent: Int, val failed: Int,
    val perDayCap: Int, val gapSec: Int, val useSignature: Boolean,
)
