/*
 * Lets the user store a CRM URL and token, test them, start a sync and manage product rules. The
 * URL and token fields are written back to Settings on pause and before every action that reads
 * them, so the background work always sees the typed values. Network calls run on plain threads,
 * and their results are applied on the UI thread only while the activity still exists. The rule
 * list is rebuilt from Db each time it may have changed, and each row opens a menu to edit the
 * rule, open a per-rule lead screen or delete it.
 */
package com.dalvavia.smscaster

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivityLeadsBinding
import com.dalvavia.smscaster.databinding.DialogRuleBinding
import com.dalvavia.smscaster.databinding.ItemRuleBinding

/**
 * Leads screen: CRM account connection + product rules.
 * A rule = a product, an age window in days and a message.
 */
class LeadsActivity : AppCompatActivity() {

    private lateinit var b: ActivityLeadsBinding
    private lateinit var db: Db
    private lateinit var st: Settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLeadsBinding.inflate(layoutInflater)
        setContentView(b.root)
        st = Settings(this)
        db = Db.get(this)

        b.etUrl.setText(st.crmUrl)
        b.etToken.setText(st.crmToken)

        b.btnTest.setOnClickListener { test() }
        b.btnAddRule.setOnClickListener { ruleDialog(null) }
        b.btnSync.setOnClickListener { syncNow() }
    }

    override fun onResume() {
        super.onResume()
        showRules()
    }

    /**
     * Saving here keeps URL and token edits even when the user leaves without pressing Test or
     * Sync.
     */
    override fun onPause() {
        saveConnection()
        super.onPause()
    }

    private fun saveConnection() {
        st.crmUrl = b.etUrl.text.toString()
        st.crmToken = b.etToken.text.toString()
    }

    /** Fetch the last day's leads just to confirm the URL + token work. */
    private fun test() {
        saveConnection()
        b.tvTest.visibility = View.VISIBLE
        b.tvTest.text = "Testing..."
        // Values are read back from Settings after saving and copied into locals, so the thread
        // never touches the views.
        val url = st.crmUrl
        val token = st.crmToken
        Thread {
            val r = try {
                // The 1 asks for a single day of leads, so the check stays small. Any exception
                // becomes an error result, so the UI always gets a message.
                CrmSync.fetch(url, token, 1)
            } catch (e: Exception) {
                FetchResult(null, "Test failed (${e.javaClass.simpleName}).")
            }
            runOnUiThread {
                // The thread can finish after the activity is gone, so the result is dropped then.
                if (isDestroyed) return@runOnUiThread
                b.tvTest.text = when {
                    r.leads != null -> "Connected. ${r.leads.size} leads from the last day."
                    else -> r.error
                }
            }
        }.start()
    }

    /** Run a CRM sync in the background and show its summary. */
    private fun syncNow() {
        saveConnection()
        b.tvSync.visibility = View.VISIBLE
        b.tvSync.text = "Syncing..."
        // Disabled until the result arrives, so a second tap can't start an overlapping sync.
        b.btnSync.isEnabled = false
        // The thread gets the application context rather than the activity, since the work may
        // outlive this screen.
        val app = applicationContext
        Thread {
            val r = CrmSync.syncNow(app)
            runOnUiThread {
                if (isDestroyed) return@runOnUiThread
                b.btnSync.isEnabled = true
                b.tvSync.text = r.message
                // Rules are redrawn because a sync may change their per-rule counters and errors.
                showRules()
                Scheduler.kick(this)
            }
        }.start()
    }

    /**
     * Rows are discarded and inflated fresh on every call (onResume, after sync, save or delete),
     * so error lines hidden by default never carry over from an earlier render.
     */
    private fun showRules() {
        val rules = db.rules()
        b.llRules.removeAllViews()
        b.tvNoRules.visibility = if (rules.isEmpty()) View.VISIBLE else View.GONE
        for (r in rules) {
            val row = ItemRuleBinding.inflate(layoutInflater, b.llRules, false)
            row.tvName.text = r.product + if (r.active) "" else "  (off)"
            row.tvInfo.text = "Leads of last ${r.days} days · source: ${r.source.ifBlank { "all" }} · " +
                if (r.repeatDays > 0) "repeat after ${r.repeatDays} days" else "no repeat"
            // A lastSync of 0 or less is treated as never synced.
            val last = if (r.lastSync > 0) "Last sync ${fmtWhen(r.lastSync)}" else "Not synced yet"
            row.tvStats.text = "$last · found ${r.lastFound} · queued ${r.queued} · sent ${r.sent}"
            if (r.lastError.isNotBlank()) {
                row.tvError.visibility = View.VISIBLE
                row.tvError.text = r.lastError
            }
            row.root.setOnClickListener { ruleMenu(r) }
            b.llRules.addView(row.root)
        }
    }

    private fun ruleMenu(r: Rule) {
        val items = arrayOf("Edit", "Send again now (choose leads)", "Delete")
        AlertDialog.Builder(this).setTitle(r.product).setItems(items) { _, which ->
            when (which) {
                0 -> ruleDialog(r)
                1 -> {
                    // Settings are saved first so the next screen reads the current connection.
                    // The rule is passed by id under the "rule" extra.
                    saveConnection()
                    startActivity(Intent(this, RuleLeadsActivity::class.java).putExtra("rule", r.id))
                }
                2 -> AlertDialog.Builder(this)
                    .setTitle("Delete \"${r.product}\"?")
                    .setMessage("Its campaign and what was sent stay in Campaigns; the product just stops syncing.")
                    .setPositiveButton("Delete") { _, _ -> db.deleteRule(r.id); showRules() }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }.show()
    }

    /**
     * Add/edit a product rule: product, message template (dropdown), days,
     * source filter, repeat, active, signature.
     */
    private fun ruleDialog(rule: Rule?) {
        val d = DialogRuleBinding.inflate(layoutInflater)

        val templates = db.templates()
        val titles = mutableListOf<String>()
        val bodies = mutableListOf<String>()
        // titles and bodies are parallel lists of equal length. When an edited rule's message
        // matches no template, it goes first, so it stays selectable. For example, with three
        // non-matching templates there are four entries and the old message sits at index 0.
        if (rule != null && templates.none { it.body == rule.message }) {
            titles.add("Current message of this product")
            bodies.add(rule.message)
        }
        for (t in templates) {
            titles.add(t.title)
            bodies.add(t.body)
        }
        // The placeholder has an empty body, which the blank-message check on save rejects.
        if (titles.isEmpty()) {
            titles.add("(no template - add one in Templates)")
            bodies.add("")
        }
        d.spTemplate.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, titles)
        d.spTemplate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                d.tvPreview.text = bodies[pos]
            }
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        d.etProduct.setText(rule?.product ?: "")
        // A new rule starts with a 7-day window.
        d.etDays.setText((rule?.days ?: 7).toString())
        d.etSource.setText(rule?.source ?: "")
        d.etRepeat.setText(if ((rule?.repeatDays ?: 0) > 0) rule?.repeatDays.toString() else "")
        d.swActive.isChecked = rule?.active ?: true
        d.cbSig.isChecked = rule?.useSignature ?: false
        if (rule != null) {
            // Selects the entry whose body equals the rule's message, falling back to the first
            // entry.
            val i = bodies.indexOf(rule.message)
            d.spTemplate.setSelection(if (i >= 0) i else 0)
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle(if (rule == null) "Add product" else "Edit product")
            .setView(d.root)
            .setPositiveButton("Save", null)
            .setNegativeButton("Cancel", null)
            .create()
        // The positive button exists only after the dialog is shown. Replacing its click listener
        // here stops the automatic dismiss, so the dialog stays open when validation fails.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val product = d.etProduct.text.toString().trim()
                val pos = d.spTemplate.selectedItemPosition
                // The position may be out of range, for example when nothing is selected. It then
                // yields an empty message, which is rejected below.
                val msg = if (pos in bodies.indices) bodies[pos] else ""
                val days = d.etDays.text.toString().trim().toIntOrNull()
                if (product.isEmpty()) { toast("Type the product name"); return@setOnClickListener }
                if (msg.isBlank()) { toast("Choose a template (add one in Templates first)"); return@setOnClickListener }
                // Text that isn't a number gives null and is rejected along with values outside 1
                // to 365.
                if (days == null || days !in 1..CrmLogic.MAX_DAYS) { toast("Days: 1 to 365"); return@setOnClickListener }
                val repeat = Caps.optionalInt(d.etRepeat.text.toString())
                if (rule == null) {
                    // titles[pos] is in range here, because a non-blank msg means pos was a valid
                    // index into bodies, which has the same size as titles.
                    db.addRule(product, titles[pos], msg, days, d.etSource.text.toString(),
                        d.swActive.isChecked, d.cbSig.isChecked, repeat)
                } else {
                    db.updateRule(rule.id, product, titles[pos], msg, days, d.etSource.text.toString(),
                        d.swActive.isChecked, d.cbSig.isChecked, repeat)
                }
                dialog.dismiss()
                showRules()
            }
        }
        dialog.show()
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
