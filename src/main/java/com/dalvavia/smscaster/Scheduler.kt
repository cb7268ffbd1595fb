/*
 * Decides when sending runs. decision feeds Plan.decide with what Db and Settings hold now, after
 * the licence gate: a block with a retry time waits for it, any other block is idle. kick acts on
 * the decision: Run starts SendService, a licence that needs checking is checked first, and
 * otherwise one alarm wakes SendService at the next run or CRM sync time, kept in LiveState.nextAt.
 */
package com.dalvavia.smscaster

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object Scheduler {

    fun decision(ctx: Context, allowManual: Boolean = false): Decision {
        val gate = Licence.gate(ctx)
        if (gate is Gate.Blocked) return if (gate.retryAt > 0) Decision.Wait(gate.retryAt) else Decision.Idle
        val st = Settings(ctx)
        val db = Db.get(ctx)
        val now = System.currentTimeMillis()
        val day = Plan.dayStart(now)
        val pending = db.pendingCount(day, now)
        val gapBlocked = db.gapBlockedCount(day, now)
        return Plan.decide(
            now, st.enabled, st.startMin, st.endMin, st.dailyLimit, db.attemptsSince(day), pending,
            st.haltUntil, allowManual,
            cappedPending = db.pendingAllCount() - pending - gapBlocked,
            gapBlocked = gapBlocked, gapUnblockAt = db.gapUnblockAt(day, now),
        )
    }

    fun kick(ctx: Context, manual: Boolean = false) {
        val app = ctx.applicationContext
        val st = Settings(app)
        val gate = Licence.gate(app)
        if (gate == Gate.NeedsCheck) {
            // After the check the gate is Ok or Blocked, so this kick does not come back here.
            Licence.checkAsync(app) { kick(app, manual) }
            return
        }
        if (gate is Gate.Blocked) st.lastNote = "Licence: ${gate.reason}"
        else if (st.lastNote.startsWith("Licence: ")) st.lastNote = ""
        val d = decision(app, manual)
        if (d == Decision.Run) SendService.start(app, manual)
        LiveState.nextAt = if (d is Decision.Wait) d.at else 0L
        val sync = if (st.enabled && st.crmToken.isNotBlank())
            CrmLogic.nextSyncAt(System.currentTimeMillis(), st.crmLastTry, st.startMin, st.endMin) else null
        val wake = listOfNotNull((d as? Decision.Wait)?.at, sync).minOrNull()
        val am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (wake == null) am.cancel(alarm(app)) else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wake, alarm(app))
    }

    fun cancel(ctx: Context) {
        (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarm(ctx))
        LiveState.nextAt = 0L
    }

    private fun alarm(ctx: Context): PendingIntent = PendingIntent.getForegroundService(
        ctx, 0, Intent(ctx, SendService::class.java),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
}
