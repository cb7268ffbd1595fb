/*
 * Handles the SENT and DELIVERED broadcasts for outgoing SMS, each carrying rid, part and parts
 * extras. An intent with no rid is ignored. Otherwise the action and resultCode choose between
 * markSent, markFailed and markDelivered for that rid, and describe turns a failure code into a
 * readable reason.
 */
package com.dalvavia.smscaster

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager

/**
 * Gets told by Android whether each SMS actually left the phone and was delivered.
 */
class SmsResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val db = Db.get(context)
        val rid = intent.getLongExtra("rid", -1)
        // A missing "rid" extra reads as -1, so the broadcast is dropped before anything is
        // called.
        if (rid < 0) return
        val part = intent.getIntExtra("part", 0)
        val parts = intent.getIntExtra("parts", 1)

        when (intent.action) {
            "com.dalvavia.smscaster.SENT" -> {
                // A long message sends one SENT broadcast per part; only the last index counts,
                // e.g. with parts = 3 only part 2 calls markSent. The defaults of 0 and 1 let a
                // single-part intent without these extras count.
                if (resultCode == Activity.RESULT_OK) {
                    // Mark sent once (on the last part of a long message).
                    if (part == parts - 1) db.markSent(rid)
                } else {
                    // Any failed part calls markFailed, whichever index it has.
                    db.markFailed(rid, describe(resultCode))
                }
            }
            "com.dalvavia.smscaster.DELIVERED" -> {
                // Delivery reports with a result other than OK are ignored.
                if (resultCode == Activity.RESULT_OK) db.markDelivered(rid)
            }
        }
    }

    private fun describe(code: Int) = when (code) {
        SmsManager.RESULT_ERROR_RADIO_OFF -> "Airplane mode / radio off"
        SmsManager.RESULT_ERROR_NULL_PDU -> "Bad message"
        SmsManager.RESULT_ERROR_NO_SERVICE -> "No network service"
        SmsManager.RESULT_ERROR_LIMIT_EXCEEDED -> "Phone's SMS limit exceeded"
        SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED,
        SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED -> "Blocked as short code"
        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "Generic failure (balance, SIM or carrier block)"
        else -> "Failed (code $code)"
    }
}
