/*
 * Shows one campaign (extra "id"): its message, a summary of its counts and its recipients, which
 * the filter narrows by status. Pause and resume, retry failed, export the report as a shared CSV
 * file, and delete after a confirmation; every change is written to Db and then redrawn.
 */
package com.dalvavia.smscaster

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvavia.smscaster.databinding.ActivityCampaignBinding
import java.io.File

/**
 * Looks up the campaign again from Db on every redraw and after each button, so the screen always
 * matches the stored rows rather than anything held in memory.
 */
class CampaignActivity : AppCompatActivity() {

    private lateinit var b: ActivityCampaignBinding
    private lateinit var db: Db
    /**
     * Stays -1 when the intent has no "id" extra; refresh then finishes the activity once
     * db.campaign finds no row for it.
     */
    private var id = -1L
    private val adapter = RecipientAdapter()
    /** Db.recipients filters, in the order of the spinner's labels. */
    private val filters = listOf(null, "pending", "sent", "delivered", "failed")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCampaignBinding.inflate(layoutInflater)
        setContentView(b.root)
        db = Db.get(this)
        id = intent.getLongExtra("id", -1L)
        b.rv.layoutManager = LinearLayoutManager(this)
        b.rv.adapter = adapter
        // These labels must stay index for index with filters, because refresh turns the spinner
        // position straight into a filter: position 2 ("Sent") reads filters[2], "sent".
        b.spFilter.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            listOf("All", "Waiting", "Sent", "Delivered", "Failed"))
        // Each new filter choice redraws the list through refresh, which queries Db again with the
        // chosen status.
        b.spFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, rowId: Long) = refresh()
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }

        // The new paused value is the opposite of the stored one, not of the button's label, and a
        // deleted campaign makes the tap do nothing. The kick after the write lets Scheduler stop
        // or restart sending.
        b.btnPause.setOnClickListener {
            val c = db.campaign(id) ?: return@setOnClickListener
            db.setPaused(id, !c.paused)
            Scheduler.kick(this)
            refresh()
        }
        // The toast shows the count that retryFailed returns; the kick lets Scheduler plan a send
        // for the rows it reset.
        b.btnRetry.setOnClickListener {
            toast("${db.retryFailed(id)} numbers will be tried again")
            Scheduler.kick(this)
            refresh()
        }
        b.btnExport.setOnClickListener { export() }
        b.btnDelete.setOnClickListener {
            // Deleting finishes the activity straight away, so refresh never runs against the
            // removed row.
            AlertDialog.Builder(this)
                .setTitle("Delete this campaign?")
                .setMessage("Its numbers and their results are deleted too.")
                .setPositiveButton("Delete") { _, _ -> db.deleteCampaign(id); finish() }
                .setNegativeButton("Cancel", null)
                .show()
        }
        // Draws the first state; the spinner listener redraws again whenever the filter changes.
        refresh()
    }

    /**
     * A missing campaign, such as one deleted elsewhere or a bad id, closes the screen instead of
     * drawing it.
     */
    private fun refresh() {
        val c = db.campaign(id) ?: run { finish(); return }
        title = c.name
        b.tvMessage.text = c.message
        b.tvSummary.text = "${c.total} numbers · ${c.sent} sent · ${c.pending} waiting · ${c.failed} failed" +
            if (c.paused) " · paused" else ""
        b.btnPause.text = if (c.paused) "Resume" else "Pause"
        // selectedItemPosition is -1 while nothing is selected; coerceAtLeast(0) turns that into
        // index 0, whose null filter lists every recipient.
        adapter.submit(db.recipients(id, filters[b.spFilter.selectedItemPosition.coerceAtLeast(0)]))
    }

    /**
     * The CSV goes to the cache under one name per campaign, so each export overwrites the last
     * report for that campaign.
     */
    private fun export() {
        val f = File(cacheDir, "campaign-$id.csv")
        f.writeText(db.reportCsv(id))
        // The authority "$packageName.files" must equal the authority of the FileProvider that
        // serves cacheDir, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.files", f)
        val send = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, "Share the report"))
    }

    private fun toast(s: String) = Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
}
