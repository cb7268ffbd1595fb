/*
 * Robolectric tests for the templates, profile, settings and help screens, each starting from a
 * fresh database. positive() clicks the current alert dialog's positive button and then calls
 * idle(), so saves made from the dialog can be read back right after. Each test works through a
 * screen's own buttons and then checks stored values, toasts or the intents the screen started.
 */
package com.dalvavia.smscaster

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 9 to 12: templates, profile, settings and help. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var db: Db

    @Before fun setUp() { db = freshDb() }

    /**
     * Used for every confirm and save dialog in this class; it assumes the current dialog is an
     * AlertDialog.
     */
    private fun positive() {
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun templatesAreAddedEditedDeletedAndPicked() {
        val a = Robolectric.buildActivity(TemplatesActivity::class.java).setup().get()
        val rv = a.view<RecyclerView>(R.id.rv)
        a.view<Button>(R.id.btnAdd).performClick()
        // Only the body is filled; the expected title is the body's first 24 characters, "A long
        // message for {name".
        edits(dialog())[1].setText("A long message for {name} today")
        positive()
        assertEquals(listOf("A long message for {name" to "A long message for {name} today"), db.templates().map { it.title to it.body })
        row(rv, 0).performClick()
        edits(dialog()).let { it[0].setText("Offer"); it[1].setText("Hi {name}") }
        positive()
        assertEquals(listOf("Offer" to "Hi {name}"), db.templates().map { it.title to it.body })
        // A long press asks for confirmation, and confirming deletes the only template.
        row(rv, 0).performLongClick()
        positive()
        assertEquals(0, db.templates().size)

        db.addTemplate("Pick", "Picked body")
        // With the "pick" extra, tapping a row returns RESULT_OK with the body as a result instead
        // of opening the editor.
        val pick = Robolectric.buildActivity(TemplatesActivity::class.java,
            Intent(app, TemplatesActivity::class.java).putExtra("pick", true)).setup().get()
        row(pick.view(R.id.rv), 0).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        assertEquals("Picked body", shadowOf(pick).resultIntent.getStringExtra("body"))
    }

    @Test
    fun profileIsSavedAndReloaded() {
        val a = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val ids = listOf(R.id.etName, R.id.etCompany, R.id.etContact, R.id.etEmail, R.id.etSignature)
        // Each field gets a padded " vN "; the reloaded screen shows trimmed values and the
        // signature is stored trimmed.
        ids.forEachIndexed { i, id -> a.view<EditText>(id).setText(" v$i ") }
        a.view<Button>(R.id.btnSave).performClick()
        assertEquals("Saved", toast())
        assertEquals("v4", Settings(app).signature)
        val again = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals(listOf("v0", "v1", "v2", "v3", "v4"), ids.map { again.view<EditText>(it).text.toString() })
    }

    @Test
    fun settingsSaveWithClampsAndRefuseABlankNumber() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // An empty limit box refuses the whole save.
        a.view<EditText>(R.id.etLimit).setText("")
        a.view<Button>(R.id.btnSave).performClick()
        assertEquals("Type a whole number in every box", toast())
        a.view<MaterialSwitch>(R.id.swSpread).isChecked = true
        // After saving, min 3 is raised to 10, limit 0 to 1, and the 08:30 start is stored as 510
        // minutes.
        a.view<EditText>(R.id.etMin).setText("3")
        a.view<EditText>(R.id.etMax).setText("90")
        a.view<EditText>(R.id.etLimit).setText("0")
        a.view<EditText>(R.id.etGap).setText("48")
        a.view<Button>(R.id.btnStart).performClick()
        (dialog() as TimePickerDialog).apply { updateTime(8, 30); getButton(TimePickerDialog.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals("Start 08:30", a.view<Button>(R.id.btnStart).text.toString())
        // The battery button asks to ignore battery optimisations for this app's own package.
        a.view<Button>(R.id.btnBattery).performClick()
        val battery = shadowOf(a).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:" + app.packageName, battery.dataString)
        a.view<Button>(R.id.btnSave).performClick()
        val st = Settings(app)
        assertEquals(listOf(10, 90, 1, 48, 510), listOf(st.minDelaySec, st.maxDelaySec, st.dailyLimit, st.gapHours, st.startMin))
        assertTrue(st.spread)
        assertTrue(a.isFinishing)
    }

    @Test
    fun helpSavesTheSampleCsv() {
        val a = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        a.view<Button>(R.id.btnSample).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.action)
        assertEquals("sample.csv", asked.intent.getStringExtra(Intent.EXTRA_TITLE))
        val f = File(app.cacheDir, "sample.csv")
        // Returning a file URI as the result makes the screen write the sample there; parsing it
        // yields 2 contacts.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        assertEquals("Sample saved", toast())
        assertEquals(HelpActivity.SAMPLE_CSV, f.readText())
        assertEquals(2, PhoneParser.parse(f.readText()).contacts.size)
    }
}
