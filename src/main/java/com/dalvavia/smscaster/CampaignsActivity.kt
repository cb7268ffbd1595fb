/*
 * Lists every campaign, newest first, one card each with its counts and progress; a tap opens the
 * campaign. The list is read again from Db on every resume, so it follows sends and edits.
 */
package com.dalvavia.smscaster

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvavia.smscaster.databinding.ActivityCampaignsBinding
import com.dalvavia.smscaster.databinding.ItemCampaignBinding

/**
 * Holds no Db handle; onResume fetches a fresh one each time it reloads.
 */
class CampaignsActivity : AppCompatActivity() {

    private lateinit var b: ActivityCampaignsBinding
    /**
     * Replaced as a whole on each resume; the adapter reads it directly for its size and rows.
     */
    private var items = listOf<Campaign>()
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCampaignsBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Campaigns"
        b.rv.layoutManager = LinearLayoutManager(this)
        b.rv.adapter = adapter
    }

    /**
     * Reloading here, not in onCreate, picks up campaigns paused, deleted or advanced while
     * another screen was open.
     */
    override fun onResume() {
        super.onResume()
        items = Db.get(this).campaigns()
        b.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // The whole list is swapped, so every row is rebound instead of reporting single changes.
        adapter.notifyDataSetChanged()
    }

    /**
     * An inner class, so it can read items and the activity's layoutInflater and start activities
     * from it.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(val row: ItemCampaignBinding) : RecyclerView.ViewHolder(row.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemCampaignBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(h: VH, position: Int) {
            val c = items[position]
            h.row.tvName.text = c.name + if (c.paused) "  (paused)" else ""
            h.row.tvInfo.text = "${c.sent} sent · ${c.pending} waiting · ${c.failed} failed · ${c.total} in all"
            // A campaign with no recipients (total 0) still gets max 1, so its bar shows empty at
            // progress 0.
            h.row.pb.max = maxOf(c.total, 1)
            h.row.pb.progress = c.sent
            // Set again on each bind, so a recycled row opens the campaign it now shows.
            h.row.root.setOnClickListener {
                startActivity(Intent(this@CampaignsActivity, CampaignActivity::class.java).putExtra("id", c.id))
            }
        }
    }
}
