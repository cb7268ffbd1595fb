/*
 * Persists the licence state in a private SharedPreferences file named "licence". Each value is a
 * property whose getter reads a key and whose setter writes it with apply(), so saving to disk
 * happens in the background. Missing strings read as empty, expiry and update read as null, and
 * contact fields fall back to ContactInfo.DEFAULT. snapshot and restore let a caller capture the
 * whole file and later put it back. The elapsed-time stamp is tied to the current boot count.
 */
package com.dalvavia.smscaster

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

/** Everything the licence gate persists, in one place. */
class LicStore(ctx: Context) {
    private val app = ctx.applicationContext
    private val p: SharedPreferences = app.getSharedPreferences("licence", Context.MODE_PRIVATE)

    var key: String
        get() = p.getString("key", "") ?: ""
        set(v) { p.edit().putString("key", v).apply() }

    var status: String
        get() = p.getString("status", "") ?: ""
        set(v) { p.edit().putString("status", v).apply() }

    var message: String
        get() = p.getString("message", "") ?: ""
        set(v) { p.edit().putString("message", v).apply() }

    var plan: String
        get() = p.getString("plan", "") ?: ""
        set(v) { p.edit().putString("plan", v).apply() }

    var expiresAt: String?
        get() = p.getString("expires", null)
        set(v) { p.edit().putString("expires", v).apply() }

    var keyTail: String
        get() = p.getString("tail", "") ?: ""
        set(v) { p.edit().putString("tail", v).apply() }

    // Only valid within the boot it was recorded in; otherwise -1.
    var lastOkElapsed: Long
        get() = if (p.getInt("okBoot", -2) == bootCount()) p.getLong("okE", -1L) else -1L
        set(v) { p.edit().putLong("okE", v).putInt("okBoot", bootCount()).apply() }

    /**
     * Returns -1 when the counter is absent or the lookup throws. The stored default is -2, so a
     * never-written stamp never matches. A stamp saved while the count was also -1 does match
     * later.
     */
    private fun bootCount(): Int = try {
        Settings.Global.getInt(app.contentResolver, Settings.Global.BOOT_COUNT, -1)
    } catch (_: Exception) { -1 }

    /**
     * Copies every current entry into a private Snap. The Any return type keeps callers from
     * reading or building one.
     */
    fun snapshot(): Any = Snap(HashMap(p.all))
    fun restore(snap: Any) {
        // Clearing first drops keys added after the snapshot was taken, so the file ends up
        // holding only the captured entries.
        val e = p.edit().clear()
        // The cast throws for anything not made by snapshot(). Only String, Long, Int, Boolean and
        // Float values are written back; any other stored type, such as a string set, is lost.
        for ((k, v) in (snap as Snap).all) when (v) {
            is String -> e.putString(k, v)
            is Long -> e.putLong(k, v)
            is Int -> e.putInt(k, v)
            is Boolean -> e.putBoolean(k, v)
            is Float -> e.putFloat(k, v)
        }
        e.apply()
    }
    private class Snap(val all: Map<String, *>)

    var lastTryElapsed: Long
        get() = p.getLong("tryE", -1L)
        set(v) { p.edit().putLong("tryE", v).apply() }

    var serverTime: Long
        get() = p.getLong("serverTime", 0L)
        set(v) { p.edit().putLong("serverTime", v).apply() }

    var promptedCode: Int
        get() = p.getInt("promptedCode", 0)
        set(v) { p.edit().putInt("promptedCode", v).apply() }

    /**
     * Each field falls back on its own, so a partly stored contact mixes saved and default values.
     */
    var contact: ContactInfo
        get() = ContactInfo(
            p.getString("cPhone", null) ?: ContactInfo.DEFAULT.phone,
            p.getString("cWa", null) ?: ContactInfo.DEFAULT.whatsapp,
            p.getString("cMail", null) ?: ContactInfo.DEFAULT.email,
            p.getString("cWeb", null) ?: ContactInfo.DEFAULT.website,
        )
        set(v) { p.edit()
            .putString("cPhone", v.phone).putString("cWa", v.whatsapp)
            .putString("cMail", v.email).putString("cWeb", v.website).apply() }

    /**
     * The presence of uCode alone marks a stored update; the other u* keys are read with defaults.
     */
    var update: UpdateInfo?
        get() = if (!p.contains("uCode")) null else UpdateInfo(
            versionCode = p.getInt("uCode", 0),
            versionName = p.getString("uName", "") ?: "",
            url = p.getString("uUrl", "") ?: "",
            sha256 = p.getString("uSha", "") ?: "",
            mandatory = p.getBoolean("uMand", false),
            notes = p.getString("uNotes", "") ?: "",
        )
        set(v) {
            val e = p.edit()
            // Clearing removes only uCode, which is enough for the getter to return null; the
            // other u* keys stay in the file.
            if (v == null) e.remove("uCode") else e
                .putInt("uCode", v.versionCode).putString("uName", v.versionName)
                .putString("uUrl", v.url).putString("uSha", v.sha256)
                .putBoolean("uMand", v.mandatory).putString("uNotes", v.notes)
            e.apply()
        }
}
