/*
 * Robolectric tests that drive the campaign screens through their real views: composing and
 * starting a campaign, importing numbers from text, CSV, xlsx and phone contacts, templates, the
 * sending status screen, the campaign list and the detail screen. Each test begins with a fresh
 * database and files and with the SMS and contacts permissions already granted, then clicks views
 * and checks toasts, started intents and database rows. Imports go through import, which answers
 * the open-document request with a temp file, while xlsx builds the smallest workbook the importer
 * is shown to accept.
 */
package com.dalvavia.smscaster

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Jobs 4, 6, 7 and 8: a new campaign, its sending status, the list and the detail screen. */
@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    /**
     * Reassigned in setUp before every test, so rows never carry over from one test to the next.
     */
    private lateinit var db: Db

    @Before fun setUp() {
        db = freshDb()
        freshFiles()
        // Granted up front so the screens under test find both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are laid
     * out before any click.
     */
    private fun newCampaign() = Robolectric.buildActivity(NewCampaignActivity::class.java).setup().get()

    private fun import(a: Activity, bytes: ByteArray) {
        // The same .bin name is used for CSV, xlsx and old xls bytes, so the importer has to tell
        // them apart by content, not by file name.
        val f = File.createTempFile("numbers", ".bin", app.cacheDir).apply { writeBytes(bytes) }
        a.view<Button>(R.id.btnImport).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.action)
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        idle()
    }

    private fun xlsx(vararg rows: List<String>): ByteArray {
        // 'A' + j gives the column letter, so the second cell of row two is B2; inline strings
        // mean the workbook needs no shared-strings part.
        val sheet = rows.mapIndexed { i, r ->
            "<row>" + r.mapIndexed { j, v -> "<c r=\"${'A' + j}${i + 1}\" t=\"inlineStr\"><is><t>$v</t></is></c>" }.joinToString("") + "</row>"
        }.joinToString("", "<worksheet><sheetData>", "</sheetData></worksheet>")
        // use closes the zip before toByteArray runs, which writes its closing records; the
        // archive holds only xl/worksheets/sheet1.xml, and xlsx() with no rows gives an empty
        // sheetData.
        return ByteArrayOutputStream().also { o ->
            ZipOutputStream(o).use { z -> z.putNextEntry(ZipEntry("xl/worksheets/sheet1.xml")); z.write(sheet.toByteArray()) }
        }.toByteArray()
    }

    @Test
    fun startSavesTheCampaignAndOpensTheSendingScreen() {
        val a = newCampaign()
        // Clicked first while the message is empty, to check that Start refuses it with a toast.
        a.view<Button>(R.id.btnStart).performClick()
        assertEquals("Type the message", toast())
        a.view<EditText>(R.id.etMessage).setText("Hi , offer today")
        // Cursor sits after "Hi ", so btnName inserts {name} there: "Hi " + "{name}" + ", offer
        // today" is 22 characters, one SMS.
        a.view<EditText>(R.id.etMessage).setSelection(3)
        a.view<Button>(R.id.btnName).performClick()
        assertEquals("Hi {name}, offer today", a.view<EditText>(R.id.etMessage).text.toString())
        assertTrue(a.view<TextView>(R.id.tvCount).text.startsWith("22 characters · 1 SMS each"))
        // Four lines: Asha's number gains +91, 09876543210 is the same number again and is
        // dropped, 12345 is skipped, and the UK number keeps +44 with its spaces removed, so total
        // is 2.
        a.view<EditText>(R.id.etNumbers).setText("Asha, 9876543210\n09876543210\n12345\n+44 7700 900123")
        a.view<EditText>(R.id.etName).setText("Diwali")
        a.view<EditText>(R.id.etCap).setText("50")
        a.view<Button>(R.id.btnStart).performClick()

        assertEquals("Saved", toast())
        val c = db.campaigns().single()
        assertEquals(listOf("Diwali", "Hi {name}, offer today", 2, 50), listOf(c.name, c.message, c.total, c.perDayCap))
        assertEquals(listOf("+919876543210" to "Asha", "+447700900123" to ""), db.recipients(c.id, null).map { it.phone to it.name })
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SendingActivity::class.java.name, next.component!!.className)
        assertEquals(c.id, next.getLongExtra("id", -1))
        assertTrue(a.isFinishing)
        // The licence gate holds: nothing is sent and the home screen says why.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("Licence: " + LicenceRules.NEED_LICENCE, Settings(app).lastNote)
    }

    @Test
    fun numbersComeFromTextCsvAndXlsxFilesAndOldXlsIsRefused() {
        val a = newCampaign()
        val numbers = a.view<EditText>(R.id.etNumbers)
        import(a, "\uFEFFName;Mobile\n\"Ravi\";9876543210\nSita;98765 43210\nBad;123\n".toByteArray())
        import(a, xlsx(listOf("Customer", "Phone"), listOf("Meena", "+91 91234 56789")))
        // Each import is appended on a new line, and xlsx cells arrive joined with commas.
        assertEquals("Name;Mobile\n\"Ravi\";9876543210\nSita;98765 43210\nBad;123\nCustomer,Phone\nMeena,+91 91234 56789", numbers.text.toString())
        // The parse summary changes only after the main looper advances; 400 ms is enough here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Ravi and Meena are valid, Sita's spaced number repeats Ravi's and counts as one
        // duplicate, and two of the remaining lines count as skipped.
        assertEquals("2 valid numbers · 1 duplicates removed · 2 lines skipped (not a mobile number)",
            a.view<TextView>(R.id.tvParsed).text.toString())
        import(a, byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte()))
        assertEquals("Old .xls file: open it in Excel and save as .xlsx or CSV", toast())
        import(a, xlsx())
        assertEquals("No rows found in that Excel file", toast())
        a.view<EditText>(R.id.etMessage).setText("Hi")
        a.view<Button>(R.id.btnStart).performClick()
        val c = db.campaigns().single()
        // Only the two distinct numbers are saved, and the duplicate keeps the first name seen,
        // Ravi rather than Sita.
        assertEquals(listOf("+919876543210" to "Ravi", "+919123456789" to "Meena"), db.recipients(c.id, null).map { it.phone to it.name })
    }

    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the query and returns the same two rows in whatever columns were asked for;
         * MatrixCursor.addRow throws unless exactly two columns are requested, and the result
         * shows the name column comes first.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { addRow(arrayOf("Anil", "98111 22333")); addRow(arrayOf("Bina", "+91 97000 11122")) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pickedPhoneContactsJoinTheNumbers() {
        // Registered under the real contacts authority so the activity's contact query reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val a = newCampaign()
        a.view<EditText>(R.id.etNumbers).setText("9876543210")
        a.view<Button>(R.id.btnContacts).performClick()
        // The contact list shows in a dialog that is not there at once after the click, so the
        // test waits for it.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = dialog() as AlertDialog
        // Ticks position 1, Bina; the confirm button then appends her as "name,number" on a new
        // line, with the number kept as written.
        d.listView.performItemClick(d.listView, 1, 1)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("9876543210\nBina,+91 97000 11122", a.view<EditText>(R.id.etNumbers).text.toString())
    }

    @Test
    fun templatesFillTheMessageAndTheMessageSavesAsATemplate() {
        val a = newCampaign()
        a.view<EditText>(R.id.etMessage).setText("Sale on {name}")
        a.view<Button>(R.id.btnSaveTemplate).performClick()
        assertEquals("Saved as template", toast())
        assertEquals("Sale on {name}", db.templates().single().title)
        a.view<EditText>(R.id.etMessage).setText("")
        a.view<Spinner>(R.id.spTemplate).setSelection(1)
        idle()
        assertEquals("Sale on {name}", a.view<EditText>(R.id.etMessage).text.toString())
        a.view<EditText>(R.id.etGap).setText("1")
        // Compared with Caps.gapNeedsWarning(1) itself, so the check holds whichever way that rule
        // judges a 1-hour gap.
        assertEquals(Caps.gapNeedsWarning(1), a.view<View>(R.id.tvGapHint).visibility == View.VISIBLE)
    }

    @Test
    fun sendingScreenShowsProgressAndStopPausesTheCampaign() {
        val id = db.addCampaign("Promo", "Hi", listOf(Contact("+919876543210", "A"), Contact("+919876543211", "B")))
        val rid = db.recipients(id, null).first().id
        db.markSending(rid, System.currentTimeMillis())
        db.markSent(rid)
        val a = Robolectric.buildActivity(SendingActivity::class.java, Intent(app, SendingActivity::class.java).putExtra("id", id)).setup().get()
        assertEquals("Promo", a.view<TextView>(R.id.tvCampaign).text.toString())
        assertEquals("1 of 2 sent", a.view<TextView>(R.id.tvProgress).text.toString())
        assertEquals("Sent today 1 / ${Settings(app).dailyLimit}", a.view<TextView>(R.id.tvToday).text.toString())
        assertEquals("Stopped", a.view<TextView>(R.id.tvChip).text.toString())
        a.view<Button>(R.id.btnStop).performClick()
        assertTrue(db.campaign(id)!!.paused)
        // The chip text changes only after a refresh; one second of main-looper time is enough to
        // see the paused wording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Stopped (campaign paused)", a.view<TextView>(R.id.tvChip).text.toString())
        a.view<Button>(R.id.btnCampaign).performClick()
        assertEquals(id, shadowOf(a).nextStartedActivity.getLongExtra("id", -1))
    }

    @Test
    fun campaignsListShowsOneRowEachAndOpensTheCampaign() {
        val empty = Robolectric.buildActivity(CampaignsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.view<View>(R.id.tvEmpty).visibility)
        db.addCampaign("Old", "a", listOf(Contact("+919876543210", "")))
        // Added second, yet shown as row 0, so the list puts the newest campaign first.
        val id = db.addCampaign("New", "b", listOf(Contact("+919876543210", ""), Contact("+919876543211", "")))
        val a = Robolectric.buildActivity(CampaignsActivity::class.java).setup().get()
        val rv = a.view<RecyclerView>(R.id.rv)
        assertEquals(View.GONE, a.view<View>(R.id.tvEmpty).visibility)
        assertEquals(2, rv.adapter!!.itemCount)
        val first = row(rv, 0)
        assertEquals("0 sent · 2 waiting · 0 failed · 2 in all", first.view<TextView>(R.id.tvInfo).text.toString())
        first.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CampaignActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getLongExtra("id", -1))
    }

    @Test
    fun campaignDetailFiltersPausesRetriesExportsAndDeletes() {
        // The quotes in Ann's name check that the export doubles them inside a quoted CSV field.
        val id = db.addCampaign("Promo", "Hello", listOf(Contact("+919876543210", "Ann \"A\""), Contact("+919876543211", "Bo")))
        val failed = db.recipients(id, null)[1].id
        db.markSending(failed, System.currentTimeMillis())
        db.markFailed(failed, "No network service")
        val a = Robolectric.buildActivity(CampaignActivity::class.java, Intent(app, CampaignActivity::class.java).putExtra("id", id)).setup().get()
        val rv = a.view<RecyclerView>(R.id.rv)
        assertEquals("2 numbers · 0 sent · 1 waiting · 1 failed", a.view<TextView>(R.id.tvSummary).text.toString())
        // Filter position 4 leaves only the failed number, whose error text shows as the row's
        // subtitle.
        a.view<Spinner>(R.id.spFilter).setSelection(4)
        idle()
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals("No network service", row(rv, 0).view<TextView>(R.id.tvSub).text.toString())

        a.view<Button>(R.id.btnPause).performClick()
        assertTrue(db.campaign(id)!!.paused)
        assertEquals("Resume", a.view<Button>(R.id.btnPause).text.toString())
        a.view<Button>(R.id.btnRetry).performClick()
        assertEquals("1 numbers will be tried again", toast())
        // Retry puts the failed number back in the queue, so both numbers are pending again.
        assertEquals(2, db.campaign(id)!!.pending)

        a.view<Button>(R.id.btnExport).performClick()
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        val csv = a.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
        assertTrue(csv, csv.startsWith("Phone,Name,Status,Error,Attempted at\n\"+919876543210\",\"Ann \"\"A\"\"\",pending,\"\","))

        a.view<Button>(R.id.btnDelete).performClick()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(db.campaign(id))
        assertTrue(a.isFinishing)
    }
}
