/*
 * Carries one licence-server reply: key and device details, plan, expiry, server time, nonce, and
 * optional update and contact info, plus a derived active flag.
 */
package com.dalvavia.smscaster

/**
 * Licence-server payload. [active] is true only when the call succeeded and
 * [status] is "active".
 */
data class LicPayload(
    val ok: Boolean,
    val status: String,
    val message: String,
    val keyTail: String,
    val deviceId: String,
    val plan: String,
    val expiresAt: String?,
    val serverTime: Long,
    val nonce: String,
    val update: UpdateInfo?,
    val contact: ContactInfo?,
) {
    val active get() = ok && status == "active"
}
