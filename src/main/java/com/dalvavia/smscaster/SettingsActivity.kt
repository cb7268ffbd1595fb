/*
 * Edits the sending rules in Settings: spread, the SIM to send from, the delay range, the daily
 * limit, the hours before a number is messaged again and the daily window, picked with time
 * pickers. Nothing is written until Save, which refuses a blank or wrong number and leaves the
 * clamps to the Settings setters, then kicks Scheduler so the new rules apply at once.
 */
package com.dalvavia.smscaster

import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.telephony.SubscriptionManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    private lateinit var b: ActivitySettingsBinding
    private lateinit var st: Settings
    private var startMin = 0
    private var endMin = 0
    /** Subscription ids in the order of the SIM spinner; -1 is automatic. */
    private val subIds = mutableListOf(-1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Settings"
        st = Settings(this)

        b.swSpread.isChecked = st.spread
        b.etMin.setText(st.minDelaySec.toString())
        b.etMax.setText(st.maxDelaySec.toString())
        b.etLimit.setText(st.dailyLimit.toString())
        b.etGap.setText(st.gapHours.toString())
        startMin = st.startMin
        endMin = st.endMin
        showWindow()

        val names = mutableListOf("Automatic SIM")
        try {
            (getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList?.forEach {
                subIds += it.subscriptionId
                names += "SIM ${it.simSlotIndex + 1} · ${it.carrierName}"
            }
        } catch (e: SecurityException) {
            // Without the phone-state permission only the automatic choice is offered.
        }
        b.spSim.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        b.spSim.setSelection(subIds.indexOf(st.subId).coerceAtLeast(0))

        b.btnStart.setOnClickListener { pickTime(startMin) { startMin = it } }
        b.btnEnd.setOnClickListener { pickTime(endMin) { endMin = it } }
        b.btnBattery.setOnClickListener {
            try {
                startActivity(Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:$packageName")))
            } catch (e: ActivityNotFoundException) {
                toast("Open the phone's battery settings and set this app to Unrestricted")
            }
        }
        b.btnSave.setOnClickListener { save() }
    }

    override fun onResume() {
        super.onResume()
        val free = (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
        b.tvHint.text = (if (free) "Battery optimisation is off for this app."
            else "Battery optimisation is on: Android may delay sends. Tap Battery optimisation to turn it off.") +
            "\nAndroid may ask to confirm more than 30 SMS in 30 minutes, so keep the delays at 60 seconds or more."
    }

    private fun showWindow() {
        b.btnStart.text = "Start ${fmtMinutes(startMin)}"
        b.btnEnd.text = "End ${fmtMinutes(endMin)}"
    }

    private fun pickTime(min: Int, set: (Int) -> Unit) {
        TimePickerDialog(this, { _, h, m -> set(h * 60 + m); showWindow() }, min / 60, min % 60, true).show()
    }

    private fun save() {
        val min = b.etMin.text.toString().trim().toIntOrNull()
        val max = b.etMax.text.toString().trim().toIntOrNull()
        val limit = b.etLimit.text.toString().trim().toIntOrNull()
        val gap = b.etGap.text.toString().trim().toIntOrNull()
        if (min == null || max == null || limit == null || gap == null) {
            toast("Type a whole number in every box"); return
        }
        st.spread = b.swSpread.isChecked
        st.subId = subIds[b.spSim.selectedItemPosition.coerceAtLeast(0)]
        st.minDelaySec = min
        st.maxDelaySec = max
        st.dailyLimit = limit
        st.gapHours = gap
        st.startMin = startMin
        st.endMin = endMin
        Scheduler.kick(this)
        toast("Saved")
        finish()
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
