/*
 * Shows CRM leads for one rule so the user can tick phone numbers and queue them for that rule. A
 * background thread fetches leads, and CrmLogic.candidates turns them into (lead, phone) pairs in
 * all. The search box narrows all into shown, which the list draws. Ticks live in a set keyed by
 * phone, so they survive filter changes. Queueing re-reads the rule, passes the ticked leads
 * through CrmLogic.pick and writes the result with db.queueForRule.
 */
package com.dalvavia.smscaster

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvavia.smscaster.databinding.ActivityRuleLeadsBinding
import java.time.LocalDate

/**
 * Pick CRM leads to send again for a rule. Ticking one or many just queues
 * them under this rule; the gap rule decides when each one actually goes.
 */
class RuleLeadsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRuleLeadsBinding
    private lateinit var db: Db
    private var rule: Rule? = null
    /**
     * Every candidate as a (lead, phone) pair, empty until the fetch succeeds; shown is always
     * derived from it.
     */
    private var all = listOf<Pair<CrmLead, String>>()
    private var shown = listOf<Pair<CrmLead, String>>()
    /**
     * Keyed by phone string, so a number ticked and then hidden by the search still counts and is
     * still queued.
     */
    private val ticked = HashSet<String>()
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRuleLeadsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        db = Db.get(this)
        rule = db.rule(intent.getLongExtra("rule", -1L))
        // A missing rule (the extra defaults to -1) closes the screen before any view is wired.
        val r = rule ?: run { finish(); return }
        title = r.product

        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adapter

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = applyFilter()
        })
        binding.cbAll.setOnClickListener {
            // Only the rows currently shown are added or removed; ticks on rows hidden by the
            // filter are left alone.
            if (binding.cbAll.isChecked) shown.forEach { ticked.add(it.second) }
            else shown.forEach { ticked.remove(it.second) }
            adapter.notifyDataSetChanged()
            updateButton()
        }
        binding.btnQueue.setOnClickListener { confirmQueue(r) }
        binding.btnQueue.isEnabled = false

        val st = Settings(this)
        // The fetch runs off the main thread; any exception becomes a FetchResult with null leads,
        // so the header shows an error instead of crashing.
        Thread {
            val res = try {
                CrmSync.fetch(st.crmUrl, st.crmToken, r.days)
            } catch (e: Exception) {
                FetchResult(null, "Could not load (${e.javaClass.simpleName}).")
            }
            runOnUiThread {
                // The screen may have closed while the fetch ran, so binding is not touched then.
                if (isDestroyed) return@runOnUiThread
                val leads = res.leads
                if (leads == null) {
                    binding.tvHead.text = res.error
                    return@runOnUiThread
                }
                all = CrmLogic.candidates(leads, r.days, r.source, LocalDate.now())
                binding.tvHead.text = "${all.size} CRM leads in the last ${r.days} days" +
                        (if (r.source.isNotBlank()) " (source: ${r.source})" else "") +
                        ". Tick the ones to send \"${r.product}\" again."
                applyFilter()
            }
        }.start()
    }

    private fun applyFilter() {
        shown = CrmLogic.search(all, binding.etSearch.text.toString())
        adapter.notifyDataSetChanged()
        // Checked only when shown is non-empty and every shown phone is ticked; e.g. 3 shown with
        // 2 ticked leaves it unchecked.
        binding.cbAll.isChecked = shown.isNotEmpty() && shown.all { it.second in ticked }
        updateButton()
    }

    private fun updateButton() {
        // The count covers all ticked phones, including ones the current search hides.
        binding.btnQueue.text = "Send again now (${ticked.size})"
        binding.btnQueue.isEnabled = ticked.isNotEmpty()
    }

    private fun confirmQueue(r: Rule) {
        AlertDialog.Builder(this)
            .setTitle("Send \"${r.product}\" again?")
            .setMessage("${ticked.size} numbers will be queued now. The gap rule (Settings) still applies when sending.")
            .setPositiveButton("Queue") { _, _ ->
                // Re-read the rule; skip if it was deleted while this screen was open.
                val fresh = fresh(r) ?: return@setPositiveButton
                val n = try {
                    // Picks keep the order of all, not the order in which they were ticked.
                    val picks = all.filter { it.second in ticked }.map { it.first }
                    // History and repeatDays come from the re-read rule, while days and source
                    // come from the rule this screen opened with.
                    val chosen = CrmLogic.pick(
                        picks, r.days, r.source, LocalDate.now(),
                        db.ruleHistory(fresh), fresh.repeatDays, System.currentTimeMillis(),
                        true
                    )
                    // n can be smaller than the ticked count, because pick may drop numbers.
                    if (chosen.isNotEmpty()) db.queueForRule(fresh, chosen)
                    chosen.size
                } catch (e: Exception) {
                    // On failure the dialog closes but the screen and its ticks stay, so the user
                    // can retry.
                    Toast.makeText(this, "Could not queue (${e.javaClass.simpleName})", Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }
                Toast.makeText(this, "$n queued (numbers already waiting were skipped)", Toast.LENGTH_LONG).show()
                Scheduler.kick(this)
                finish()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Latest copy of the rule (null if it was deleted meanwhile). */
    private fun fresh(r: Rule): Rule? = db.rule(r.id)

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each row is a bare CheckBox built in code, with no layout file.
            val cb = CheckBox(parent.context)
            cb.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            cb.setTextColor(cb.resources.getColor(R.color.kc_ink, null))
            cb.setPadding(8, 16, 8, 16)
            return object : RecyclerView.ViewHolder(cb) {}
        }

        override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
            val (l, phone) = shown[position]
            val cb = h.itemView as CheckBox
            // Recycled rows still hold the previous phone's listener; clearing it stops the
            // isChecked set below from changing ticks for the wrong number.
            cb.setOnCheckedChangeListener(null)
            val name = if (l.name.isBlank()) "(no name)" else l.name
            cb.text = "$name  $phone\n${l.source} · ${l.created}"
            // The tick state is read from ticked, so scrolling and filtering redraw each row
            // correctly.
            cb.isChecked = phone in ticked
            cb.setOnCheckedChangeListener { _, on ->
                if (on) ticked.add(phone) else ticked.remove(phone)
                updateButton()
            }
        }
    }
}
