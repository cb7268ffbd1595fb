/*
 * Runs the home screen: a grid of tiles opening other screens, plus a live summary of today's
 * sends against the daily limit, the licence state, any pending update and a status line. The
 * auto-send switch and the Run now and Resume buttons write to Settings, then kick Scheduler or
 * stop SendService so background sending reacts. refresh rebuilds the summary from Db, Settings,
 * LicStore, Licence and Scheduler. It runs every 4 seconds while the screen is resumed, after a
 * permission result and after user actions. onResume first checks the licence locally and may
 * start an asynchronous recheck whose callback checks the licence again and offers an update.
 */
package com.dalvavia.smscaster

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.GridLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivityMainBinding
import com.dalvavia.smscaster.databinding.ItemTileBinding

class MainActivity : AppCompatActivity() {

    private lateinit var ui: ActivityMainBinding
    private lateinit var db: Db
    private lateinit var st: Settings
    /**
     * True only while refresh sets the switch from Settings, so the switch listener ignores that
     * change instead of writing Settings back and kicking the scheduler.
     */
    private var binding = false

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 4000 ms. onResume posts it and onPause removes it, so the loop runs
     * only while the screen is in the foreground.
     */
    private val ticker = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 4000L)
        }
    }

    /**
     * Registered as a field because the result launcher must exist before the activity starts.
     * When the result arrives the summary is redrawn, and help is shown if send permission is
     * still missing.
     */
    private val askPerms =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            refresh()
            if (!Starter.hasSendPermission(this)) Starter.showPermissionHelp(this)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = ActivityMainBinding.inflate(layoutInflater)
        setContentView(ui.root)
        st = Settings(this)
        db = Db.get(this)

        buildTiles()

        ui.tvLicence.setOnClickListener { openLicence() }

        ui.btnLive.setOnClickListener {
            startActivity(Intent(this, SendingActivity::class.java))
        }

        ui.swAuto.setOnCheckedChangeListener { _, on ->
            if (binding) return@setOnCheckedChangeListener
            // Settings is written before the scheduler is kicked. When switching on, the
            // permission request is only launched, so the kick happens before the user has
            // answered.
            st.enabled = on
            if (on) {
                if (!Starter.hasSendPermission(this)) askForPermissions()
                Scheduler.kick(this)
            } else {
                SendService.stop(this)
                Scheduler.kick(this)
            }
            refresh()
        }

        ui.btnRunNow.setOnClickListener {
            if (!Starter.hasSendPermission(this)) { askForPermissions(); return@setOnClickListener }
            // On Wait, today's attempts are recounted to choose the reason. With limit 100 and 100
            // attempts since day start, the toast reads "Daily limit reached. Next: …".
            when (val d = Starter.forceStart(this)) {
                Decision.Run -> Toast.makeText(this, "Sending started", Toast.LENGTH_SHORT).show()
                is Decision.Wait -> {
                    val sentToday = db.attemptsSince(Plan.dayStart(System.currentTimeMillis()))
                    val why = if (sentToday >= st.dailyLimit) "Daily limit reached" else "Cannot send now"
                    Toast.makeText(this, "$why. Next: ${fmtWhen(d.at)}", Toast.LENGTH_LONG).show()
                }
                Decision.Idle -> Toast.makeText(this, "Nothing pending to send", Toast.LENGTH_SHORT).show()
            }
            // This one-off redraw 800 ms later is separate from the 4-second ticker.
            handler.postDelayed({ refresh() }, 800)
        }

        ui.btnResume.setOnClickListener {
            // manual clear of a halt
            st.haltUntil = 0L
            // A zero haltUntil makes refresh's test haltUntil > now false, which hides the Resume
            // button again.
            st.haltReason = ""
            Scheduler.kick(this)
            refresh()
        }

        // Runs on every creation, including recreation, while send permission is missing.
        if (!Starter.hasSendPermission(this)) askForPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Every open: without a valid licence we force re-entry.
        if (!Licence.isLicensed(this)) { openLicence(); return }   // not locally valid → gate now
        // The kick and the ticker are skipped when the licence screen was opened above, because of
        // the early return.
        Scheduler.kick(this)
        if (Licence.recheckDue(this)) {
            // The callback is moved onto the UI thread before afterCheck touches views.
            Licence.checkAsync(this) { runOnUiThread { afterCheck() } }
        }
        handler.post(ticker)
    }

    private fun openLicence() {
        startActivity(Intent(this, LicenceActivity::class.java))
    }

    private fun afterCheck() {
        // The recheck callback can arrive after the activity has started closing, so nothing is
        // shown then.
        if (isFinishing) return
        if (!Licence.isLicensed(this)) { openLicence(); return }
        refresh()
        // Show the update dialog once per new version so it is not re-prompted every open.
        val up = Licence.pendingUpdate(this)
        if (up != null) {
            val ls = LicStore(this)
            // This limits only the dialog. refresh still shows the install button whenever an
            // update is pending.
            if (ls.promptedCode != up.versionCode) {
                ls.promptedCode = up.versionCode
                UpdateUi.offer(this, up)
            }
        }
    }

    override fun onPause() {
        handler.removeCallbacks(ticker)
        super.onPause()
    }

    // ---- overflow menu ----
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.m_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.m_templates -> startActivity(Intent(this, TemplatesActivity::class.java))
            R.id.m_about -> ContactUi.showDialog(this, "KashClick SMS",
                "Version 1.5\nPowered by Example Labs")
        }
        // Returns true for every id, including ones not handled above.
        return true
    }

    // ---- permissions ----
    private fun askForPermissions() { askPerms.launch(Starter.wantedPermissions()) }

    // ---- dashboard tiles ----
    private fun buildTiles() {
        val tiles = listOf(
            Triple("✉️", "New campaign") { startActivity(Intent(this, NewCampaignActivity::class.java)) },
            Triple("📋", "Campaigns") { startActivity(Intent(this, CampaignsActivity::class.java)) },
            Triple("📝", "Templates") { startActivity(Intent(this, TemplatesActivity::class.java)) },
            Triple("👤", "Profile") { startActivity(Intent(this, ProfileActivity::class.java)) },
            Triple("⚙️", "Settings") { startActivity(Intent(this, SettingsActivity::class.java)) },
            Triple("❓", "Help") { startActivity(Intent(this, HelpActivity::class.java)) },
            Triple("📣", "Leads from CRM") { startActivity(Intent(this, LeadsActivity::class.java)) },
            Triple("📞", "Contact us") { ContactUi.showDialog(this, "Contact us", null) }
        )
        // The 6 dp tile margin in pixels. At density 2.0 this is 12 px.
        val m = (6 * resources.displayMetrics.density).toInt()
        tiles.forEachIndexed { i, (icon, label, action) ->
            val v = ItemTileBinding.inflate(layoutInflater, ui.grid, false)
            v.tvIcon.text = icon
            v.tvLabel.text = label
            v.root.setOnClickListener { action() }
            // Row i / 2, column i % 2, each with weight 1, gives two columns. The eight tiles fill
            // four rows, and tile 5 lands in row 2, column 1. A width of 0 lets the weights split
            // the row evenly.
            val lp = GridLayout.LayoutParams(
                GridLayout.spec(i / 2, 1f), GridLayout.spec(i % 2, 1f)
            ).apply {
                width = 0
                setMargins(m, m, m, m)
            }
            v.root.layoutParams = lp
            ui.grid.addView(v.root)
        }
    }

    // ---- summary refresh ----
    private fun refresh() {
        val now = System.currentTimeMillis()
        val sentToday = db.attemptsSince(Plan.dayStart(now))
        val limit = st.dailyLimit
        ui.tvToday.text = "$sentToday / $limit"
        ui.pbToday.max = limit
        // The bar is clamped at the limit while the text keeps the real count, for example "120 /
        // 100" with a full bar.
        ui.pbToday.progress = sentToday.coerceAtMost(limit)

        binding = true
        ui.swAuto.isChecked = st.enabled
        binding = false

        // Licence line
        val ls = LicStore(this)
        // A blank plan is shown as "active".
        ui.tvLicence.text = if (Licence.isLicensed(this))
            "Licence: ${ls.plan.ifBlank { "active" }} · expires ${LicenceRules.expiryText(ls.expiresAt)} · key ...${ls.keyTail} (tap to change)"
        else "Licence: not active (tap to enter key)"

        // Self-update: install button whenever a newer version is available.
        val up = Licence.pendingUpdate(this)
        ui.btnUpdate.visibility = if (up != null) View.VISIBLE else View.GONE
        if (up != null) {
            ui.btnUpdate.text = "Update available v${up.versionName} - Install"
            // The listener is set again on each refresh so it installs the latest pending update.
            ui.btnUpdate.setOnClickListener { UpdateUi.start(this, up) }
        }

        val gate = Licence.gate(this)
        val halted = st.haltUntil > now
        ui.btnResume.visibility = if (halted) View.VISIBLE else View.GONE

        // Checked in order: missing permission first, then a licence block (only while auto-send
        // is on), then a manual halt, and only then the scheduler's decision.
        val statusLine: String = when {
            !Starter.hasSendPermission(this) ->
                "SMS permission missing - tap Run now to allow it."
            gate is Gate.Blocked && st.enabled -> "Paused: ${gate.reason}"
            halted -> "Paused: ${st.haltReason}"
            else -> when (val d = Scheduler.decision(this)) {
                Decision.Run ->
                    "Sending now. Window ${fmtMinutes(st.startMin)}-${fmtMinutes(st.endMin)}."
                is Decision.Wait ->
                    if (sentToday >= limit) "Daily limit reached. Next run ${fmtWhen(d.at)}."
                    else "Next run ${fmtWhen(d.at)}."
                Decision.Idle ->
                    if (!st.enabled) "Auto-send is off. Switch it on or use Run now." else "Nothing pending."
            }
        }
        // While the licence blocks sending, a licence note is not repeated under the status line.
        ui.tvStatus.text =
            if (st.lastNote.isNotBlank() && gate is Gate.Blocked && st.lastNote.startsWith("Licence: ")) statusLine
            else if (st.lastNote.isNotBlank()) "$statusLine\n${st.lastNote}" else statusLine
    }
}
