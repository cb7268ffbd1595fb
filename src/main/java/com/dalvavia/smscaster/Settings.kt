/*
 * Keeps the sending rules, sender profile and manager-app details in the private "settings"
 * SharedPreferences file. Every property reads its key with a default on each get and writes with
 * apply on each set, so nothing is cached and a value written through one instance is seen by any
 * other at its next read. A few setters clamp their input: dailyLimit to at least 1, the two
 * delays to at least 10 seconds, gapHours to between 0 and 24 * 365. Every other setter stores
 * what it is given, trimming only the two manager-app strings.
 */
package com.dalvavia.smscaster

import android.content.Context
import android.content.SharedPreferences

/** Stores the sending rules: quiet hours, daily limit, spread, and the SMS signature. */
class Settings(ctx: Context) {
    /**
     * Built from applicationContext, and ctx itself is not kept, so a Settings instance does not
     * hold on to the Activity or Service that created it.
     */
    private val p = ctx.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Whether the daily auto-run should happen at all. */
    var enabled: Boolean
        get() = p.getBoolean("enabled", false)
        set(v) = p.edit().putBoolean("enabled", v).apply()

    /**
     * Default 100; the setter turns 0 or a negative value into 1, and SendingActivity compares the
     * count sent today against it.
     */
    var dailyLimit: Int
        get() = p.getInt("dailyLimit", 100)
        set(v) = p.edit().putInt("dailyLimit", v.coerceAtLeast(1)).apply()

    /** Quiet hours as minutes since midnight (default 10:00-18:00). */
    var startMin: Int
        get() = p.getInt("startMin", 600)
        set(v) = p.edit().putInt("startMin", v).apply()
    /**
     * Default 18 * 60 = 1080; neither quiet-hours setter compares endMin with startMin.
     */
    var endMin: Int
        get() = p.getInt("endMin", 18 * 60)
        set(v) = p.edit().putInt("endMin", v).apply()

    /** Spread the allowed SMS across the whole quiet-hours window so they are not
     *  sent back-to-back. */
    var spread: Boolean
        get() = p.getBoolean("spread", true)
        set(v) = p.edit().putBoolean("spread", v).apply()

    /** Random gap between messages (seconds). */
    var minDelaySec: Int
        get() = p.getInt("minDelay", 60)
        set(v) = p.edit().putInt("minDelay", v.coerceAtLeast(10)).apply()
    /**
     * Like minDelaySec, floored at 10 seconds on write, so 5 is stored as 10; the defaults give a
     * range from 60 to 600 seconds.
     */
    var maxDelaySec: Int
        get() = p.getInt("maxDelay", 600)
        set(v) = p.edit().putInt("maxDelay", v.coerceAtLeast(10)).apply()

    /** SIM to send from (subscription id), -1 = pick automatically. */
    var subId: Int
        get() = p.getInt("subId", -1)
        set(v) = p.edit().putInt("subId", v).apply()

    /** If non-zero (a timestamp), sending is held until then. */
    var haltUntil: Long
        get() = p.getLong("haltUntil", 0)
        set(v) = p.edit().putLong("haltUntil", v).apply()
    /**
     * Shown by SendingActivity as the note while haltUntil is still ahead; Starter.forceStart
     * clears it together with haltUntil.
     */
    var haltReason: String
        get() = p.getString("haltReason", "") ?: ""
        set(v) = p.edit().putString("haltReason", v).apply()

    // Sender profile and signature.
    var profileName: String
        get() = p.getString("pName", "") ?: ""
        set(v) = p.edit().putString("pName", v).apply()
    /**
     * The profile properties are stored under "p"-prefixed keys rather than their property names,
     * and a null from getString becomes "".
     */
    var profileCompany: String
        get() = p.getString("pCompany", "") ?: ""
        set(v) = p.edit().putString("pCompany", v).apply()
    var profileContact: String
        get() = p.getString("pContact", "") ?: ""
        set(v) = p.edit().putString("pContact", v).apply()
    var profileEmail: String
        get() = p.getString("pEmail", "") ?: ""
        set(v) = p.edit().putString("pEmail", v).apply()
    /**
     * Stored exactly as given, with no trimming, unlike crmUrl and crmToken.
     */
    var signature: String
        get() = p.getString("pSignature", "") ?: ""
        set(v) = p.edit().putString("pSignature", v).apply()

    /**
     * Minimum gap, in hours, since a number was last messaged before we message it again.
     * 0 turns it off.
     */
    var gapHours: Int
        get() = p.getInt("gapHours", GapRule.DEFAULT_HOURS)
        set(v) = p.edit().putInt("gapHours", v.coerceIn(0, 24 * 365)).apply()

    /** Address of the manager app (CRM). */
    var crmUrl: String
        get() = p.getString("crmUrl", "https://crm.example") ?: "https://crm.example"
        set(v) = p.edit().putString("crmUrl", v.trim()).apply()

    /** Key that identifies this phone to the manager app. */
    var crmToken: String
        get() = p.getString("crmToken", "") ?: ""
        set(v) = p.edit().putString("crmToken", v.trim()).apply()

    /** When we last tried to reach the manager app. */
    var crmLastTry: Long
        get() = p.getLong("crmLastTry", 0)
        set(v) = p.edit().putLong("crmLastTry", v).apply()

    /** Last status note shown on screen. */
    var lastNote: String
        get() = p.getString("lastNote", "") ?: ""
        set(v) = p.edit().putString("lastNote", v).apply()
}
