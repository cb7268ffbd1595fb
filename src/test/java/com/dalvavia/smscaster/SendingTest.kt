/*
 * Exercises SMS sending with Robolectric. One test shows that while the licence gate is shut,
 * neither a manual kick nor a directly started SendService sends anything, and that the kick sets
 * an alarm for the next CRM sync instead. The other drives SmsResultReceiver with fake SENT and
 * DELIVERED broadcasts and reads each recipient's status back from Db.
 */
package com.dalvavia.smscaster

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 5: background sending, behind the licence gate, and the results Android reports. */
@RunWith(RobolectricTestRunner::class)
class SendingTest {
    private lateinit var db: Db

    /**
     * Db holds one instance per process, so each test drops it and opens a new one on this test's
     * own app files.
     */
    @Before fun setUp() { db = freshDb() }

    @Test
    fun theLicenceGateHoldsSendingAndTheWakeUpFollowsTheCrmSync() {
        db.addCampaign("Promo", "Hi {name}", listOf(Contact("+919876543210", "Asha")))
        val st = Settings(app)
        st.enabled = true
        st.crmToken = "T"
        // Even with sending enabled and manual runs allowed, the decision stays Idle.
        assertEquals(Decision.Idle, Scheduler.decision(app, allowManual = true))
        // The sync time is computed before and after kick. The clock moves in between, so the
        // alarm must fall between the two nextSyncAt results rather than equal either.
        val earliest = CrmLogic.nextSyncAt(System.currentTimeMillis(), st.crmLastTry, st.startMin, st.endMin)
        Scheduler.kick(app, manual = true)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("Licence: " + LicenceRules.NEED_LICENCE, st.lastNote)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime in earliest..CrmLogic.nextSyncAt(System.currentTimeMillis(), st.crmLastTry, st.startMin, st.endMin))

        // Started anyway (as the alarm would), the service sends nothing while the gate is shut.
        Robolectric.buildService(SendService::class.java).create().startCommand(0, 1)
        waitFor { !LiveState.running }
        // After the service stops, a short pause lets any send still in flight reach the
        // SmsManager shadow before it is checked.
        Thread.sleep(200)
        assertNull(shadowOf(app.getSystemService(SmsManager::class.java)).lastSentMultipartTextMessageParams)
        assertEquals("pending", db.recipients(db.campaigns().single().id, null).single().status)
    }

    private fun report(action: String, rid: Long, code: Int, part: Int = 0, parts: Int = 1) {
        // The ordered broadcast's initial result code carries code, which the receiver takes as
        // the SMS result. The action gets the app's package prefix, and idle() then runs the
        // receiver on the main looper.
        app.sendOrderedBroadcast(Intent(app, SmsResultReceiver::class.java).setAction("com.dalvavia.smscaster.$action")
            .putExtra("rid", rid).putExtra("part", part).putExtra("parts", parts), null, null, null, code, null, null)
        idle()
    }

    @Test
    fun receiverMarksSentOnTheLastPartFailedWithAReasonAndDelivered() {
        val id = db.addCampaign("Promo", "Hi", listOf(Contact("+919876543210", ""), Contact("+919876543211", "")))
        val (a, b) = db.recipients(id, null).map { it.id }
        val now = System.currentTimeMillis()
        db.markSending(a, now)
        db.markSending(b, now)
        // Part 0 of 2 leaves the status at sending; only the last part, index 1, turns it into
        // sent.
        report("SENT", a, Activity.RESULT_OK, part = 0, parts = 2)
        assertEquals("sending", db.status(a))
        report("SENT", a, Activity.RESULT_OK, part = 1, parts = 2)
        assertEquals("sent", db.status(a))
        report("DELIVERED", a, Activity.RESULT_OK)
        assertEquals("delivered", db.status(a))
        report("SENT", b, SmsManager.RESULT_ERROR_NO_SERVICE)
        assertEquals("failed", db.status(b))
        assertEquals("No network service", db.recipients(id, "failed").single().error)
        // A delivery report that arrives after a failure leaves failed in place.
        report("DELIVERED", b, Activity.RESULT_OK)
        assertEquals("failed", db.status(b))
    }
}
