/*
 * Holds the licence rules as stateless functions, with callers passing in every time and status
 * value. publicKey rebuilds the shipped EC key, and verify uses it to check a server answer's
 * ECDSA signature over the raw payload bytes before it matches the nonce and device. isFresh,
 * recheckDue and gate read elapsed-clock timestamps to decide whether the app may run now, must
 * wait, or should check again. The update helpers compare version codes, limit download URLs to
 * https on two fixed hosts, and produce lowercase SHA-256 hex for comparing hashes.
 */
package com.dalvavia.smscaster

import java.net.URI
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object LicenceRules {
    // The licence server's public key (EC, X.509 DER in base64), used to check signed answers.
    const val PUBLIC_KEY_B64 =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE1RF49LzA3eU9+Z9sjVjr906+5HRhUStklSlc5G9z2Yby+hsFCM55Vhh3bYUzoITg0jxnzVL7SRLXGdBIl4eZcQ=="

    const val FRESH_MS: Long = 60 * 60 * 1000L      // a successful check is good for 1h
    const val RETRY_MS: Long = 5 * 60 * 1000L       // don't re-ask a failed check for 5 min
    const val RECHECK_MS: Long = 30 * 60 * 1000L    // a re-check is due after 30 min

    const val NEED_LICENCE = "Licence needed - enter your key"
    const val NEED_INTERNET = "Internet needed to verify the licence"
    const val NEED_UPDATE = "Update required - install the new version"

    fun publicKey(b64: String = PUBLIC_KEY_B64): PublicKey {
        val spec = X509EncodedKeySpec(Base64.getDecoder().decode(b64))
        return KeyFactory.getInstance("EC").generatePublic(spec)
    }

    /** Is the last good check recent enough to still count? (elapsed ms) */
    fun isFresh(lastOkElapsed: Long, nowElapsed: Long): Boolean =
        lastOkElapsed >= 0 && nowElapsed >= lastOkElapsed && (nowElapsed - lastOkElapsed) < FRESH_MS

    /**
     * True when no good check is recorded (negative), when the clock went backwards, or after 30
     * minutes, so a check becomes due while isFresh still holds: with the last check 40 minutes
     * ago, isFresh is true and recheckDue is also true.
     */
    fun recheckDue(lastOkElapsed: Long, nowElapsed: Long): Boolean =
        lastOkElapsed < 0 || nowElapsed < lastOkElapsed || (nowElapsed - lastOkElapsed) >= RECHECK_MS

    /** Turn the last checks into what the app is allowed to do right now. */
    fun gate(
        hasKey: Boolean, status: String, message: String,
        lastOkElapsed: Long, lastTryElapsed: Long,
        nowElapsed: Long, nowWall: Long,
        updateMandatory: Boolean,
    ): Gate {
        // These three blocks come before freshness, so a recent good check never overrides a
        // missing key, an inactive status or a mandatory update, and 0L means no retry time is
        // given.
        if (!hasKey) return Gate.Blocked(NEED_LICENCE, 0L)
        if (status != "active") return Gate.Blocked(message.ifBlank { "The licence is not active" }, 0L)
        if (updateMandatory) return Gate.Blocked(NEED_UPDATE, 0L)
        if (isFresh(lastOkElapsed, nowElapsed)) return Gate.Ok
        // A failed try less than RETRY_MS ago blocks without a new request, and a negative or
        // future lastTryElapsed skips this wait.
        if (lastTryElapsed >= 0 && nowElapsed >= lastTryElapsed &&
            (nowElapsed - lastTryElapsed) < RETRY_MS) {
            // Converts the remaining elapsed wait to wall time: a try made 120000 ms ago leaves
            // 300000 - 120000 = 180000, so the retry time is nowWall + 180000.
            val retryAtWall = nowWall + (RETRY_MS - (nowElapsed - lastTryElapsed))
            return Gate.Blocked(NEED_INTERNET, retryAtWall)
        }
        // Not fresh and not inside the retry wait, so the caller should start a new check.
        return Gate.NeedsCheck
    }

    fun canSend(g: Gate): Boolean = g == Gate.Ok

    /** Is this remote version code newer than what's installed? */
    fun newer(remoteCode: Int, localCode: Int): Boolean = remoteCode > localCode

    /** A download URL is only trusted from the project's own site, over https. */
    fun allowedDownload(url: String): Boolean {
        // An unparsable URL is rejected, and a URI without a host fails the host comparison.
        val u = try { URI(url) } catch (e: Exception) { return false }
        return u.scheme == "https" &&
            (u.host == "apps.licence-host.example" || u.host == "licence-host.example") &&
            u.userInfo == null
    }

    fun sha256Hex(bytes: ByteArray): String {
        val d = MessageDigest.getInstance("SHA-256").digest(bytes)
        // "%02x" turns each byte, negative ones included, into two lowercase digits, so a 32-byte
        // digest gives 64 characters that match the lowercased sha256 field.
        return d.joinToString("") { "%02x".format(it) }
    }

    /**
     * Null, blank or the literal text "null" means no expiry, and otherwise only the first ten
     * characters are shown.
     */
    fun expiryText(expiresAt: String?): String =
        if (expiresAt.isNullOrBlank() || expiresAt == "null") "Lifetime" else expiresAt.take(10)

    /**
     * Check an answer exactly as the server sent it, and only accept it if ALL of this is
     * true: the signature covers these exact bytes, it was signed with the shipped key,
     * the nonce is the one we sent, and it is for this device. Anything else is rejected,
     * so a copied "active" answer for one device cannot unlock another, and a forged or
     * edited answer cannot unlock anything.
     */
    fun verify(responseBody: String, pub: PublicKey, nonce: String, deviceId: String): CheckResult {
        try {
            @Suppress("UNCHECKED_CAST")
            val outer = MiniJson.parse(responseBody) as? Map<String, Any?>
                ?: return CheckResult.Failed("Unreadable answer")
            val payloadB64 = outer["payload"] as? String ?: return CheckResult.Failed("No payload")
            val sigB64 = outer["sig"] as? String ?: return CheckResult.Failed("No signature")
            // Bad base64 throws here, and the catch at the end turns that into Bad.
            val payloadBytes = Base64.getDecoder().decode(payloadB64)
            val sig = Base64.getDecoder().decode(sigB64)

            val signer = Signature.getInstance("SHA256withECDSA").run {
                initVerify(pub); update(payloadBytes); this
            }
            // The signature is checked over the decoded bytes before any parsing, so only the
            // exact signed bytes are ever read as the payload.
            if (!signer.verify(sig)) return CheckResult.Failed("Signature does not match")

            @Suppress("UNCHECKED_CAST")
            val p = MiniJson.parse(String(payloadBytes, Charsets.UTF_8)) as? Map<String, Any?>
                ?: return CheckResult.Failed("Unreadable payload")

            // A missing or non-string nonce or device_id becomes an empty string and fails the
            // match.
            val gotNonce = p["nonce"] as? String ?: ""
            if (gotNonce != nonce) return CheckResult.Failed("Answer is not for this request")
            val gotDevice = p["device_id"] as? String ?: ""
            if (gotDevice != deviceId) return CheckResult.Failed("Answer is for another device")

            @Suppress("UNCHECKED_CAST")
            val um = p["update"] as? Map<String, Any?>
            val update = um?.let {
                // A version_code that is not parsed as a Double makes the whole update null.
                val vc = (it["version_code"] as? Double)?.toInt() ?: return@let null
                UpdateInfo(vc, it["version_name"] as? String ?: "", it["url"] as? String ?: "",
                    (it["sha256"] as? String ?: "").lowercase(), it["mandatory"] == true,
                    it["notes"] as? String ?: "")
            }

            @Suppress("UNCHECKED_CAST")
            val cm = p["contact"] as? Map<String, Any?>
            val contact = cm?.let {
                ContactInfo(it["phone"] as? String ?: "", it["whatsapp"] as? String ?: "",
                    it["email"] as? String ?: "", it["website"] as? String ?: "").sanitized()
            }

            // ok is only true for a literal JSON true, and missing text fields fall back to empty
            // strings or "unknown".
            return CheckResult.Done(
                LicPayload(
                    ok = p["ok"] == true,
                    status = p["status"] as? String ?: "unknown",
                    message = p["message"] as? String ?: "",
                    keyTail = p["key_tail"] as? String ?: "",
                    deviceId = gotDevice,
                    plan = p["plan"] as? String ?: "",
                    expiresAt = (p["expires_at"] as? String)?.takeIf { it.isNotBlank() },
                    serverTime = (p["server_time"] as? Double)?.toLong() ?: 0L,
                    nonce = gotNonce,
                    update = update,
                    contact = contact,
                ),
            )
        } catch (e: Exception) {
            // Any thrown error, such as bad base64, a bad key or a parse error, is reported as one
            // generic Bad.
            return CheckResult.Failed("Could not read the answer")
        }
    }
}
