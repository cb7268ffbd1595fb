/*
 * Shows a live sending-status screen that redraws itself once a second while visible. onResume
 * posts the ticker on the main-thread handler, which calls refresh and reposts itself every 1000
 * ms until onPause removes it. Each refresh reads LiveState, Settings and Db, chooses a campaign
 * id and stores it in shownId, so the Stop and Campaign buttons act on the campaign last drawn. It
 * then fills the status chip, note, campaign name, current number, daily count, progress bar and
 * countdown. The id from the launching intent is used unless a running campaign id is known.
 */
package com.dalvavia.smscaster

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivitySendingBinding
import kotlin.math.max

/**
 * Shows what is happening with sending: the campaign being sent, the number currently
 * going out, how far along it is, when the next SMS will leave, and why it has paused
 * if it has. Also has a Stop button.
 */
class SendingActivity : AppCompatActivity() {

    private lateinit var b: ActivitySendingBinding
    private lateinit var st: Settings
    private lateinit var db: Db

    /**
     * Id passed in the "id" extra, -1 when absent; replaced by onNewIntent and read again on the
     * next tick.
     */
    private var extraId: Long = -1L
    /**
     * Set on every refresh and -1 until the first one or when no campaign is found; both buttons
     * check it is at least 0 before acting.
     */
    private var shownId: Long = -1L // the campaign this screen is tracking

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself after each refresh, so once posted it keeps going until onPause removes it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivitySendingBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Sending"

        st = Settings(this)
        db = Db.get(this)
        extraId = intent.getLongExtra("id", -1L)

        b.btnStop.setOnClickListener {
            // Only pauses the campaign on screen; the others are untouched.
            if (shownId >= 0) db.setPaused(shownId, true)
            // holdBack is true exactly when a campaign was paused on the line above.
            SendService.stop(this, holdBack = shownId >= 0)
            Toast.makeText(
                this,
                "Stopped. Resume the campaign from Campaigns when you are ready.",
                Toast.LENGTH_LONG,
            ).show()
            // Redraws 600 ms after the tap instead of waiting up to a second for the next tick.
            handler.postDelayed({ refresh() }, 600)
        }
        b.btnCampaign.setOnClickListener {
            if (shownId >= 0) startActivity(Intent(this, CampaignActivity::class.java).putExtra("id", shownId))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with extraId; the new id takes
        // effect at the next refresh.
        setIntent(intent)
        extraId = intent.getLongExtra("id", -1L)
    }

    override fun onResume() {
        super.onResume()
        // post rather than postDelayed, so the first redraw happens right away instead of a second
        // later.
        handler.post(ticker)
    }

    override fun onPause() {
        handler.removeCallbacks(ticker)
        super.onPause()
    }

    private fun refresh() {
        val now = System.currentTimeMillis()
        val running = LiveState.running

        // Pick the campaign to show: the one being sent right now, else the one we were
        // opened for, else the last live campaign, else the first campaign that still
        // has messages to send.
        val id = when {
            running && LiveState.campaignId >= 0 -> LiveState.campaignId
            extraId >= 0 -> extraId
            LiveState.campaignId >= 0 -> LiveState.campaignId
            else -> db.campaigns().firstOrNull { it.pending > 0 && !it.paused }?.id ?: -1L
        }
        shownId = id
        val c = id.takeIf { it >= 0 }?.let { db.campaign(it) }

        // Feeds both the "Sent today" line and the daily-limit choice of chip below.
        val sentToday = db.attemptsSince(Plan.dayStart(now))
        val nextAt = LiveState.nextAt
        // True only while running with nextAt still ahead, e.g. nextAt = now + 5000 gives a
        // waiting state and a countdown.
        val waitingGap = running && nextAt > now

        // The headline status, in order of importance.
        val (chip, note) = when {
            running && waitingGap -> "Waiting" to ""
            running -> "Sending" to ""
            st.haltUntil > now -> "Paused" to st.haltReason
            c != null && c.paused -> "Stopped (campaign paused)" to ""
            else -> {
                val d = Scheduler.decision(this, allowManual = true)
                when {
                    d == Decision.Run -> "Starting" to ""
                    d is Decision.Wait ->
                        (if (sentToday >= st.dailyLimit) "Daily limit reached" else "Stopped") to "Next run ${fmtWhen(d.at)}"
                    c != null && c.pending == 0 -> "Finished" to ""
                    else -> "Stopped" to ""
                }
            }
        }

        // lastNote appears only when the chosen note is empty, so a non-empty halt reason or
        // next-run time always takes its place.
        val extraNote = if (st.lastNote.isNotBlank() && note.isEmpty()) st.lastNote else note
        b.tvChip.text = chip
        b.tvNote.text = extraNote

        // With no campaign loaded, a running send still shows LiveState.campaignName.
        b.tvCampaign.text = c?.name ?: (if (running) LiveState.campaignName else "No campaign")
        b.tvNumber.text = if (running && LiveState.currentPhone.isNotEmpty())
            "Current number: ${LiveState.currentPhone}" else "Current number: -"
        b.tvToday.text = "Sent today $sentToday / ${st.dailyLimit}"

        if (c != null) {
            // Keeps the bar's max at 1 or more when a campaign has a total of 0.
            b.pb.max = max(c.total, 1)
            b.pb.progress = c.sent
            b.tvProgress.text = "${c.sent} of ${c.total} sent"
        } else {
            b.pb.progress = 0
            b.tvProgress.text = ""
        }

        if (waitingGap) {
            // Adding 999 before dividing rounds up, so 61001 ms left shows "1:02" and 500 ms shows
            // "0:01".
            val left = ((nextAt - now + 999) / 1000).coerceAtLeast(0)
            b.tvCountdown.text = "%d:%02d".format(left / 60, left % 60)
        } else {
            b.tvCountdown.text = "--:--"
        }
    }
}
