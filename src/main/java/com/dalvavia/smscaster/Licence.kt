/*
 * Joins the licence rules to this phone: LicStore's saved answer, the elapsed clock and the
 * licence server. isLicensed is the local test (a saved key whose last verified status is active);
 * gate turns the saved checks into what sending may do now. A check posts the key with a fresh
 * nonce and the device id, accepts only an answer that LicenceRules.verify passes with the shipped
 * public key, and stores it; a failed activation puts the earlier state back.
 */
package com.dalvavia.smscaster

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

object Licence {
    /** The licence server; the system property points it elsewhere, e.g. at a stand-in on this machine. */
    val server: String get() = System.getProperty("smscaster.licence.url", "https://licence-host.example")

    fun deviceId(ctx: Context): String =
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun isLicensed(ctx: Context): Boolean {
        val s = LicStore(ctx)
        return s.key.isNotBlank() && s.status == "active"
    }

    fun recheckDue(ctx: Context): Boolean =
        LicenceRules.recheckDue(LicStore(ctx).lastOkElapsed, SystemClock.elapsedRealtime())

    fun gate(ctx: Context): Gate {
        val s = LicStore(ctx)
        return LicenceRules.gate(
            s.key.isNotBlank(), s.status, s.message, s.lastOkElapsed, s.lastTryElapsed,
            SystemClock.elapsedRealtime(), System.currentTimeMillis(),
            pendingUpdate(ctx)?.mandatory == true,
        )
    }

    fun pendingUpdate(ctx: Context): UpdateInfo? =
        LicStore(ctx).update?.takeIf { LicenceRules.newer(it.versionCode, BuildConfig.VERSION_CODE) }

    /** Re-checks the saved key in the background; onDone runs on that thread. */
    fun checkAsync(ctx: Context, onDone: () -> Unit) {
        val app = ctx.applicationContext
        Thread {
            val key = LicStore(app).key
            if (key.isNotBlank()) check(app, key)
            onDone()
        }.start()
    }

    /** Checks a newly typed key; only an answer the server signed replaces what was saved. */
    fun checkAsyncActivate(ctx: Context, key: String, onResult: (CheckResult) -> Unit) {
        val app = ctx.applicationContext
        Thread {
            val store = LicStore(app)
            val before = store.snapshot()
            val r = check(app, key)
            if (r is CheckResult.Failed) store.restore(before)
            onResult(r)
        }.start()
    }

    private fun check(ctx: Context, key: String): CheckResult {
        val s = LicStore(ctx)
        s.lastTryElapsed = SystemClock.elapsedRealtime()
        val nonce = UUID.randomUUID().toString()
        val device = deviceId(ctx)
        val body = try {
            post(JSONObject().put("key", key).put("device_id", device).put("nonce", nonce)
                .put("version_code", BuildConfig.VERSION_CODE).toString())
        } catch (e: Exception) {
            return CheckResult.Failed(LicenceRules.NEED_INTERNET)
        }
        val r = LicenceRules.verify(body, LicenceRules.publicKey(), nonce, device)
        if (r is CheckResult.Done) {
            val p = r.payload
            s.key = key
            s.status = p.status
            s.message = p.message
            s.plan = p.plan
            s.expiresAt = p.expiresAt
            s.keyTail = p.keyTail
            s.serverTime = p.serverTime
            s.update = p.update
            p.contact?.let { s.contact = it }
            if (p.active) s.lastOkElapsed = SystemClock.elapsedRealtime()
        }
        return r
    }

    /** The answer's body as the server sent it, whatever the HTTP status. */
    private fun post(json: String): String {
        val c = URL("$server/api/licence/check").openConnection() as HttpURLConnection
        try {
            c.requestMethod = "POST"
            c.connectTimeout = 10000
            c.readTimeout = 10000
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
            val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
            return stream.bufferedReader().use { it.readText() }
        } finally {
            c.disconnect()
        }
    }
}
