/*
 * Exercises the CRM leads screens against a local HTTPS stub, started for each test with the token
 * "tok" and the rows of a CSV file, plus a fresh database holding one template. The first test
 * tests the connection, adds a product rule through its dialog, syncs twice to show numbers are
 * queued once, then deletes the rule while its campaign stays. The others cover refused addresses
 * and day counts, and the per-rule screen where leads are ticked to send again. Network work
 * finishes asynchronously, so the tests poll with waitFor before reading the views.
 */
package com.dalvavia.smscaster

import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.CrmServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeadsTest {
    private lateinit var server: HttpsServer
    private lateinit var db: Db
    /**
     * Port 0 lets the stub bind any free port, so the URL is read from the bound address each
     * time.
     */
    private val url get() = "https://localhost:${server.address.port}/"

    @Before fun start() {
        server = CrmServer.start(0, "tok", File("stubs/leads.csv").readLines())
        db = freshDb()
        db.addTemplate("Offer", "Hi {name}, new offer")
    }

    /**
     * Stopping with no delay frees the port before the next test starts its own stub.
     */
    @After fun stop() = server.stop(0)

    @Test
    fun leadsScreenTestsTheConnectionAddsARuleAndSyncsOnce() {
        val a = Robolectric.buildActivity(LeadsActivity::class.java).setup().get()
        // Types a token, clicks Test and polls until the label leaves its "Testing..."
        // placeholder, then returns the final text.
        fun test(token: String): String {
            a.view<EditText>(R.id.etToken).setText(token)
            a.view<Button>(R.id.btnTest).performClick()
            waitFor { a.view<TextView>(R.id.tvTest).text.toString() != "Testing..." }
            return a.view<TextView>(R.id.tvTest).text.toString()
        }
        // The sync button is disabled while a sync runs, so its being enabled again marks the end
        // of the sync.
        fun sync(): String {
            a.view<Button>(R.id.btnSync).performClick()
            waitFor { a.view<Button>(R.id.btnSync).isEnabled }
            return a.view<TextView>(R.id.tvSync).text.toString()
        }
        a.view<EditText>(R.id.etUrl).setText(url)
        // A wrong token makes the stub answer 401, shown as the same text CrmLogic.httpError gives
        // for that code.
        assertEquals(CrmLogic.httpError(401), test("wrong"))
        assertEquals("Connected. 1 leads from the last day.", test("tok"))
        assertEquals("No active product rule. Add one first.", sync())

        a.view<Button>(R.id.btnAddRule).performClick()
        idle()
        val d = dialog() as AlertDialog
        // With an empty product name the save is refused with a toast and the dialog stays open;
        // the first EditText is the product name.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Type the product name", toast())
        edits(d)[0].setText("Shoes")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(d.isShowing)
        // The rule's message is copied from the body of the template stored in setUp.
        assertEquals("Hi {name}, new offer", db.rules().single().message)
        assertEquals(1, a.view<LinearLayout>(R.id.llRules).childCount)

        // The campaign is named after the product with an emoji prefix; the second sync queues no
        // new numbers and the recipient count stays at 2, so numbers already queued are not added
        // twice.
        assertEquals("2 leads from the CRM, 2 new numbers queued.", sync())
        val c = db.campaigns().single()
        assertEquals("\uD83D\uDCE3 Shoes", c.name)
        assertEquals(setOf("Ramesh Kumar", "Sita Devi"), db.recipients(c.id, null).map { it.name }.toSet())
        assertEquals("2 leads from the CRM, 0 new numbers queued.", sync())
        assertEquals(2, db.recipients(c.id, null).size)

        // Tapping the rule row opens a list dialog; item 2 leads to a confirmation, and after
        // confirming the rule is gone while its campaign remains.
        a.view<LinearLayout>(R.id.llRules).getChildAt(0).performClick()
        (dialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2) }
        idle()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(db.rules().isEmpty())
        assertEquals(1, db.campaigns().size)
    }

    @Test
    fun wrongAddressesAndDaysAreRefused() {
        // fetch rejects a plain-http address with this message and returns it as the result's
        // error.
        assertEquals("The CRM address must start with https:// (plain http is not allowed).",
            CrmSync.fetch("http://localhost", "tok", 1).error)
        val a = Robolectric.buildActivity(LeadsActivity::class.java).setup().get()
        a.view<Button>(R.id.btnAddRule).performClick()
        idle()
        val d = dialog() as AlertDialog
        edits(d)[0].setText("Shoes")
        // The second field is the day count; 400 lies outside 1 to 365, so the save is refused and
        // no rule is stored.
        edits(d)[1].setText("400")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Days: 1 to 365", toast())
        assertTrue(db.rules().isEmpty())
    }

    @Test
    fun ruleLeadsScreenQueuesTheTickedLeadsOnce() {
        // The per-rule screen takes the CRM address and token from Settings, so they must be saved
        // before the activity starts.
        Settings(app).apply { crmUrl = url; crmToken = "tok" }
        // With 7 days on the rule, the header is expected to report 2 leads within that span.
        db.addRule("Shoes", "Offer", "Hi {name}", 7, "", true, false, 0)
        val rule = db.rules().single()
        val intent = android.content.Intent(app, RuleLeadsActivity::class.java).putExtra("rule", rule.id)
        val a = Robolectric.buildActivity(RuleLeadsActivity::class.java, intent).setup().get()
        val head = a.view<TextView>(R.id.tvHead)
        waitFor { head.text.startsWith("2 ") }
        assertEquals("2 CRM leads in the last 7 days. Tick the ones to send \"Shoes\" again.", head.text.toString())
        val queue = a.view<Button>(R.id.btnQueue)
        // Queue stays disabled until a lead is ticked, and its label then carries the count.
        assertFalse(queue.isEnabled)
        // The lowercase search matches one capitalised name, and "select all" then ticks only that
        // filtered row, giving a count of 1.
        a.view<EditText>(R.id.etSearch).setText("sita")
        val rv = a.view<RecyclerView>(R.id.rv)
        assertEquals(1, rv.adapter!!.itemCount)
        a.view<CheckBox>(R.id.cbAll).performClick()
        assertTrue((row(rv, 0) as CheckBox).isChecked)
        assertEquals("Send again now (1)", queue.text.toString())
        queue.performClick()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After confirming, the screen finishes and only the ticked lead becomes a recipient of
        // the single campaign.
        assertEquals("1 queued (numbers already waiting were skipped)", toast())
        assertTrue(a.isFinishing)
        val c = db.campaigns().single()
        assertEquals(listOf("Sita Devi"), db.recipients(c.id, null).map { it.name })
    }
}
