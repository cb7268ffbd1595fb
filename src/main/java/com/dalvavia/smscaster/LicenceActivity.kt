/*
 * Lets the user enter a licence key and check it with the server. onCreate fills the screen from
 * LicStore and Licence, and activate sends the trimmed key through Licence.checkAsyncActivate. The
 * callback moves back to the main thread to show the outcome. showStatus rebuilds the status line
 * from stored values at start and after every completed check. On an active result the screen
 * kicks the Scheduler and finishes; pressing back just finishes when licensed, or closes every
 * activity in the task when not.
 */
package com.dalvavia.smscaster

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivityLicenceBinding

/**
 * Licence key entry screen. Shows the device id, the contact buttons and
 * whatever the server said last (message / status). Going back while
 * unlicensed closes the whole app.
 */
class LicenceActivity : AppCompatActivity() {

    private lateinit var b: ActivityLicenceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLicenceBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Licence"

        val store = LicStore(this)
        val id = Licence.deviceId(this)
        // A blank id shows a placeholder, but the copy button still copies the raw id, which may
        // be blank.
        b.tvDevice.text = id.ifBlank { "(not available)" }
        b.etKey.setText(store.key)
        ContactUi.wire(this, b.contact)
        showStatus()

        b.btnCopy.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("device id", id))
            Toast.makeText(this, "Device id copied", Toast.LENGTH_SHORT).show()
        }
        b.btnActivate.setOnClickListener { activate() }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // finishAffinity closes all activities in this task, so no app screen behind this
                // one stays open while unlicensed.
                if (Licence.isLicensed(this@LicenceActivity)) finish() else finishAffinity()
            }
        })
    }

    private fun showStatus() {
        val s = LicStore(this)
        b.tvLicStatus.text = when {
            Licence.isLicensed(this) ->
                "Active - ${s.plan.ifBlank { "licence" }}, expires ${LicenceRules.expiryText(s.expiresAt)}. " +
                    "You can enter a new key below."
            // A stored server message is shown only once a key has been saved, for example a
            // rejection reason from an earlier check.
            s.key.isNotBlank() && s.message.isNotBlank() -> s.message
            else -> "Enter the licence key you received."
        }
    }

    private fun activate() {
        val key = b.etKey.text.toString().trim()
        if (key.isEmpty()) { b.etKey.error = "Type the key"; return }
        // Stays disabled until the callback runs, so repeated taps cannot start overlapping
        // checks.
        b.btnActivate.isEnabled = false
        b.tvResult.text = "Checking with the server..."
        Licence.checkAsyncActivate(this, key) { r ->
            runOnUiThread {
                b.btnActivate.isEnabled = true
                when (r) {
                    is CheckResult.Failed -> b.tvResult.text = r.message
                    is CheckResult.Done -> {
                        // Runs for every Done result, active or not, so the status line follows
                        // whatever is now stored.
                        showStatus()
                        if (r.payload.active) {
                            Toast.makeText(this, "Licence active", Toast.LENGTH_SHORT).show()
                            Scheduler.kick(this)
                            finish()
                        } else {
                            // A blank server message falls back to the raw status, for example
                            // "This key is not active (expired)."
                            b.tvResult.text = r.payload.message.ifBlank {
                                "This key is not active (${r.payload.status})."
                            }
                        }
                    }
                }
            }
        }
    }
}
