/*
 * Collects an SMS message and a list of phone numbers, saves them as a campaign and hands off to
 * SendingActivity. Numbers can be typed, imported from a text, CSV or xlsx file, or picked from
 * contacts. Each of these routes writes into the numbers field, whose change listener schedules a
 * delayed reparse into the shared `parsed` result. start() checks the message and parsed contacts
 * and asks for send permissions if needed. doStart() then stores the campaign, shows Starter's
 * decision and opens the sending screen.
 */
package com.dalvavia.smscaster

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.SmsMessage
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalvavia.smscaster.databinding.ActivityNewCampaignBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewCampaignActivity : AppCompatActivity() {
    private lateinit var b: ActivityNewCampaignBinding
    private lateinit var db: Db
    /**
     * Last PhoneParser result; start() reruns reparse before reading it, so a pending delayed
     * parse cannot leave it stale.
     */
    private var parsed = ParseResult(emptyList(), 0, 0)
    private var templates = listOf<Template>()

    /**
     * Runs after the permission dialog: goes on to doStart only if Starter now reports send
     * permission, otherwise shows the help.
     */
    private val askPerms = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()) {
        if (Starter.hasSendPermission(this)) doStart() else Starter.showPermissionHelp(this)
    }

    private val pickFile = registerForActivityResult(
        ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@registerForActivityResult
        try {
            // The whole file is read into memory; if no stream can be opened, the callback ends
            // silently.
            val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: return@registerForActivityResult
            // Type is judged from the first two bytes, not the MIME type: xlsx files are zip
            // archives beginning with "PK".
            val isZip = bytes.size > 1 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()
            val isCfb = bytes.size > 1 && bytes[0] == 0xD0.toByte() && bytes[1] == 0xCF.toByte()
            // Anything neither zip nor compound-file is decoded as UTF-8 with a leading BOM
            // removed, so the BOM does not stick to the first number.
            when {
                isZip -> {
                    val text = XlsxReader.readText(bytes)
                    if (text.isBlank()) toast("No rows found in that Excel file") else appendNumbers(text)
                }
                isCfb -> Toast.makeText(this, "Old .xls file: open it in Excel and save as .xlsx or CSV",
                    Toast.LENGTH_LONG).show()
                else -> appendNumbers(String(bytes, Charsets.UTF_8).removePrefix("\uFEFF"))
            }
        } catch (e: Exception) {
            // Any read or xlsx parsing error becomes a long toast instead of a crash.
            Toast.makeText(this, "Could not read the file: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private val askContacts = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) loadContacts() else Toast.makeText(this, "Contacts permission denied", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reparses the whole field and rebuilds the summary; duplicate and skipped parts appear only
     * when nonzero, so 5 contacts with no duplicates or invalid lines show just "5 valid numbers".
     */
    private val reparse = Runnable {
        parsed = PhoneParser.parse(b.etNumbers.text.toString())
        b.tvParsed.text = "${parsed.contacts.size} valid numbers" +
                (if (parsed.duplicates > 0) " · ${parsed.duplicates} duplicates removed" else "") +
                (if (parsed.invalid > 0) " · ${parsed.invalid} lines skipped (not a mobile number)" else "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityNewCampaignBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "New campaign"
        db = Db.get(this)
        // The signature box starts checked only when Settings holds a non-blank signature.
        b.cbSignature.isChecked = Settings(this).signature.isNotBlank()

        b.etMessage.addTextChangedListener(watcher { updateCount() })
        // Each edit cancels the pending reparse and reschedules it 400 ms later, so parsing runs
        // once after typing pauses.
        b.etNumbers.addTextChangedListener(watcher {
            b.etNumbers.removeCallbacks(reparse); b.etNumbers.postDelayed(reparse, 400)
        })
        b.etGap.addTextChangedListener(watcher {
            b.tvGapHint.visibility = if (Caps.gapNeedsWarning(Caps.optionalInt(b.etGap.text.toString())))
                View.VISIBLE else View.GONE
        })

        b.btnName.setOnClickListener {
            val e = b.etMessage.text
            // selectionStart can be -1 when there is no cursor; coercing it to 0 inserts the
            // placeholder at the start.
            e.insert(b.etMessage.selectionStart.coerceAtLeast(0), "{name}")
        }

        b.spTemplate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Position 0 is the placeholder entry, so spinner position pos maps to
                // templates[pos - 1]; getOrNull guards against a size mismatch.
                if (pos > 0) templates.getOrNull(pos - 1)?.let { b.etMessage.setText(it.body) }
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
        loadTemplates()
        b.btnSaveTemplate.setOnClickListener {
            val body = b.etMessage.text.toString().trim()
            if (body.isEmpty()) { toast("Type the message first"); return@setOnClickListener }
            // The template name comes from the campaign name field, falling back to the first 24
            // characters of the body.
            val name = b.etName.text.toString().trim().ifEmpty { body.take(24) }
            db.addTemplate(name, body); loadTemplates(); toast("Saved as template")
        }

        b.btnImport.setOnClickListener {
            // The legacy Excel type is offered so .xls files can be picked, only to be rejected
            // with advice by the import callback.
            pickFile.launch(arrayOf("text/plain", "text/csv", "text/comma-separated-values",
                "application/csv", "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
        }
        b.btnContacts.setOnClickListener {
            // If permission is already granted, contacts load at once; otherwise askContacts loads
            // them after a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) loadContacts()
            else askContacts.launch(Manifest.permission.READ_CONTACTS)
        }

        b.btnClear.setOnClickListener { b.etNumbers.setText("") }
        b.btnStart.setOnClickListener { start() }
        // Fills the count and summary once for the text present at creation.
        updateCount(); reparse.run()
    }

    private fun loadTemplates() {
        templates = db.templates()
        // The first entry is always a placeholder, which keeps the pos - 1 offset in
        // onItemSelected correct.
        val names = mutableListOf(if (templates.isEmpty()) "No saved templates yet" else "Choose a template...")
        templates.forEach { names += it.title }
        b.spTemplate.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
    }

    private fun watcher(f: () -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        // Only onTextChanged forwards to the callback; the other two events are ignored.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = f()
        override fun afterTextChanged(e: Editable?) = Unit
    }

    private fun updateCount() {
        val text = b.etMessage.text.toString()
        if (text.isEmpty()) { b.tvCount.text = ""; return }
        // calculateLength returns message count, code units used, code units remaining and
        // encoding type.
        val len = SmsMessage.calculateLength(text, false)
        val unicode = len[3] == SmsMessage.ENCODING_16BIT
        b.tvCount.text = "${text.length} characters · ${len[0]} SMS each" +
                (if (unicode) " (Hindi/Unicode: 70 characters per SMS)" else "")
    }

    private fun appendNumbers(more: String) {
        val cur = b.etNumbers.text.toString()
        // An empty or blank field is replaced; otherwise trailing whitespace is trimmed and the
        // new text goes on a fresh line, leaving no blank gap.
        b.etNumbers.setText(if (cur.isBlank()) more else "${cur.trimEnd()}\n$more")
    }

    private fun loadContacts() {
        // Contacts are read on a background thread, and the picker is built back on the UI thread
        // unless the activity is finishing.
        Thread {
            val contacts = readPhoneContacts(this)
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                // Picked contacts become "name,phone" lines; commas in names would split the row
                ContactPicker(this, contacts) { picked ->
                    appendNumbers(picked.joinToString("\n") { "${it.name.replace(',', ' ')},${it.phone}" })
                }.show()
            }
        }.start()
    }

    private fun start() {
        val msg = b.etMessage.text.toString().trim()
        if (msg.isEmpty()) { toast("Type the message"); return }
        // Forces an immediate parse so a reparse still waiting on its delay cannot leave `parsed`
        // out of date.
        reparse.run()
        if (parsed.contacts.isEmpty()) { toast("Add at least one valid mobile number"); return }
        // Without permission, the askPerms callback later calls doStart instead of this line.
        if (!Starter.hasSendPermission(this)) { askPerms.launch(Starter.wantedPermissions()); return }
        doStart()
    }

    private fun doStart() {
        // Reads the message again because doStart can also be reached from the permission
        // callback.
        val msg = b.etMessage.text.toString().trim()
        // The default name is a timestamp with day, short month name and 24-hour time.
        val name = b.etName.text.toString().trim().ifEmpty {
            "Campaign ${SimpleDateFormat("dd MMM HH:mm", Locale.US).format(Date())}"
        }
        val cap = Caps.optionalInt(b.etCap.text.toString())
        val gap = Caps.optionalInt(b.etGap.text.toString())
        val id = db.addCampaign(name, msg, parsed.contacts, cap, gap, b.cbSignature.isChecked)
        // The toast reflects Starter's decision, but the sending screen opens for the new id in
        // every case and this screen closes.
        when (val d = Starter.forceStart(this)) {
            Decision.Run -> toast("Sending started")
            is Decision.Wait -> toast("Saved. Cannot send now - next: ${fmtWhen(d.at)}")
            Decision.Idle -> toast("Saved")
        }
        startActivity(Intent(this, SendingActivity::class.java)
            .putExtra("id", id))
        finish()
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
