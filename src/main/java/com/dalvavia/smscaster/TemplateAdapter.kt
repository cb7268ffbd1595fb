/*
 * Shows message templates in a RecyclerView by reusing the campaign row layout, with the title and
 * body in its two text fields and its progress bar hidden. The owner passes in a new list through
 * submit, which redraws every row.
 */
package com.dalvavia.smscaster

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvavia.smscaster.databinding.ItemCampaignBinding

class TemplateAdapter(
    private val onClick: (Template) -> Unit,
    private val onLong: (Template) -> Unit,
) : RecyclerView.Adapter<TemplateAdapter.VH>() {

    private var items: List<Template> = emptyList()

    fun submit(list: List<Template>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemCampaignBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val t = items[position]
        holder.b.tvName.text = t.title
        holder.b.tvInfo.text = t.body
        holder.b.pb.visibility = android.view.View.GONE
        holder.b.root.setOnClickListener { onClick(t) }
        // Returning true consumes the long press, so the plain click callback does not also fire.
        holder.b.root.setOnLongClickListener { onLong(t); true }
    }

    class VH(val b: ItemCampaignBinding) : RecyclerView.ViewHolder(b.root)
}
