/*
 * Sends the queued SMS one at a time in the foreground while Scheduler decides Run and the licence
 * gate allows it. Each message has {name} filled in and, where its campaign asks, the signature
 * added; every part carries SENT and DELIVERED intents for SmsResultReceiver. Between messages it
 * waits the campaign's gap or the planned delay, showing the wait in LiveState. When the decision
 * changes it stops and kicks Scheduler, which sets the next alarm; stop ends it at once.
 */
package com.dalvavia.smscaster

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.telephony.SmsManager
import androidx.core.content.ContextCompat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Random

class SendService : Service() {

    companion object {
        /** A row still sending after this long gets no result any more (Db.settleStuck). */
        const val STUCK_MS = 10 * 60_000L
        @Volatile private var worker: Thread? = null

        fun start(ctx: Context, manual: Boolean = false) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, SendService::class.java).putExtra("manual", manual))
        }

        /** Ends the run; holdBack also drops the wake-up, so nothing restarts until the next kick. */
        fun stop(ctx: Context, holdBack: Boolean = false) {
            worker?.interrupt()
            worker = null
            ctx.stopService(Intent(ctx, SendService::class.java))
            LiveState.running = false
            if (holdBack) Scheduler.cancel(ctx)
        }
    }

    private val rng = Random()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel("send", "Sending", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, "send").setContentTitle("Sending SMS")
            .setSmallIcon(R.drawable.ic_launcher).build())
        if (worker?.isAlive != true) {
            val manual = intent?.getBooleanExtra("manual", false) ?: false
            worker = Thread { run(manual) }.also { it.start() }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        worker?.interrupt()
        LiveState.running = false
        super.onDestroy()
    }

    private fun run(manual: Boolean) {
        val db = Db.get(this)
        val st = Settings(this)
        CrmSync.autoSyncAsync(this) { Scheduler.kick(applicationContext) }
        var stopped = false
        try {
            while (true) {
                db.settleStuck(System.currentTimeMillis() - STUCK_MS)
                if (Scheduler.decision(this, manual) != Decision.Run || !LicenceRules.canSend(Licence.gate(this))) break
                val job = db.nextJob() ?: break
                LiveState.running = true
                send(job, st)
                val delay = Caps.gapAfterSend(job.gapSec, planDelay(db, st))
                LiveState.nextAt = System.currentTimeMillis() + delay * 1000
                Thread.sleep(delay * 1000)
            }
        } catch (e: InterruptedException) {
            stopped = true
        } finally {
            LiveState.running = false
            LiveState.currentPhone = ""
            LiveState.nextAt = 0L
            stopSelf()
        }
        if (!stopped) Scheduler.kick(applicationContext)
    }

    private fun send(job: Job, st: Settings) {
        val r = job.recipient
        LiveState.campaignId = r.campaignId
        LiveState.campaignName = job.campaignName
        LiveState.currentPhone = r.phone
        val text = Caps.withSignature(job.message.replace("{name}", r.name.trim()), job.useSignature, st.signature)
        Db.get(this).markSending(r.id, System.currentTimeMillis())
        try {
            @Suppress("DEPRECATION")
            val sms = if (st.subId >= 0) SmsManager.getSmsManagerForSubscriptionId(st.subId) else SmsManager.getDefault()
            val parts = sms.divideMessage(text)
            val sent = ArrayList<PendingIntent>()
            val delivered = ArrayList<PendingIntent>()
            for (i in parts.indices) {
                sent += result(r.id, i, parts.size, "com.dalvavia.smscaster.SENT", 0)
                delivered += result(r.id, i, parts.size, "com.dalvavia.smscaster.DELIVERED", 1)
            }
            sms.sendMultipartTextMessage(r.phone, null, parts, sent, delivered)
        } catch (e: Exception) {
            Db.get(this).markFailed(r.id, "Could not send (${e.javaClass.simpleName})")
        }
    }

    /** One request code per recipient, part and kind, so no intent replaces another's extras. */
    private fun result(rid: Long, part: Int, parts: Int, action: String, kind: Int): PendingIntent =
        PendingIntent.getBroadcast(
            this, (rid * 64 + part * 2 + kind).toInt(),
            Intent(this, SmsResultReceiver::class.java).setAction(action)
                .putExtra("rid", rid).putExtra("part", part).putExtra("parts", parts),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /** Plan.delaySec over what is left of today's window and of today's sends. */
    private fun planDelay(db: Db, st: Settings): Long {
        val now = System.currentTimeMillis()
        val end = Plan.minuteOfDay(LocalDate.now(), st.endMin, ZoneId.systemDefault())
        val slots = minOf(db.pendingCount(), st.dailyLimit - db.attemptsSince(Plan.dayStart(now)))
        return Plan.delaySec(rng, st.spread, st.minDelaySec, st.maxDelaySec, (end - now) / 1000, slots)
    }
}
