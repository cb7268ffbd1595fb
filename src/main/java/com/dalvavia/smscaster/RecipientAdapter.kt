/*
 * Binds recipients to RecyclerView rows. submit swaps in the whole list and redraws every row;
 * each bind shows name and phone, a status label and either an error or an attempt time.
 */
package com.dalvavia.smscaster

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvavia.smscaster.databinding.ItemRecipientBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecipientAdapter : RecyclerView.Adapter<RecipientAdapter.VH>() {
    private var items = listOf<Recipient>()
    /**
     * Formats attempt times like "05 Mar 14:30", always with English month names whatever the
     * device locale.
     */
    private val fmt = SimpleDateFormat("dd MMM HH:mm", Locale.US)
    @SuppressLint("NotifyDataSetChanged")
    fun submit(list: List<Recipient>) { items = list; notifyDataSetChanged() }
    class VH(val b: ItemRecipientBinding) : RecyclerView.ViewHolder(b.root)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemRecipientBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun getItemCount() = items.size
    override fun onBindViewHolder(h: VH, position: Int) {
        val r = items[position]
        h.b.tvPhone.text = if (r.name.isBlank()) r.phone else "${r.name}  ${r.phone}"
        h.b.tvStatus.text = when (r.status) {
            "pending" -> "waiting"; "sending" -> "sending…"; else -> r.status
        }
        // An error message wins over the timestamp; an attemptAt of zero or less counts as no
        // attempt and leaves the line empty.
        h.b.tvSub.text = when {
            r.error.isNotBlank() -> r.error
            r.attemptAt > 0 -> fmt.format(Date(r.attemptAt)); else -> ""
        }
    }
}
