/*
 * Builds the contact panel: the stored contact is read through LicStore, and the call, WhatsApp,
 * email and website buttons are pointed at matching intents. showDialog inflates the binding,
 * wires it, then stacks an optional message above it in a padded vertical layout inside an alert
 * dialog. Every tap goes through open, which shows a short toast instead of crashing when no
 * handler exists.
 */
package com.dalvavia.smscaster

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ViewContactBinding

object ContactUi {
    fun current(ctx: Context): ContactInfo = LicStore(ctx).contact

    /** Wire the four taps to the apps already on the phone. */
    fun wire(ctx: Context, b: ViewContactBinding) {
        // The contact is read once here, so the buttons keep these values even if the stored
        // contact changes later.
        val c = current(ctx)
        b.btnCall.setOnClickListener {
            open(ctx, Intent(Intent.ACTION_DIAL, Uri.parse("tel:${c.phone}")))
        }
        b.btnWhatsapp.setOnClickListener {
            open(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(c.whatsapp)))
        }
        b.btnEmail.setOnClickListener {
            open(ctx, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${c.email}")))
        }
        b.btnWebsite.setOnClickListener {
            open(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(c.website)))
        }
        b.tvContactLine.text =
            "${c.phone} · ${c.email} · ${c.website.removePrefix("https://")}"
    }

    /**
     * ActivityNotFoundException is caught so a phone with no dialer, mail or browser app shows a
     * toast rather than crashing.
     */
    private fun open(ctx: Context, i: Intent) {
        try {
            ctx.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(ctx, "No app on this phone can open this", Toast.LENGTH_SHORT).show()
        }
    }

    fun showDialog(a: AppCompatActivity, title: String, text: String?) {
        val vb = ViewContactBinding.inflate(a.layoutInflater)
        wire(a, vb)
        val box = LinearLayout(a).apply {
            orientation = LinearLayout.VERTICAL
            // 20 dp in pixels; at density 2.0 p is 40, giving 40 px sides, 20 px top and no bottom
            // padding.
            val p = (20 * a.resources.displayMetrics.density).toInt()
            setPadding(p, p / 2, p, 0)
            if (text != null) {
                addView(TextView(a).apply { this.text = text; textSize = 15f })
            }
            addView(vb.root)
        }
        AlertDialog.Builder(a)
            .setTitle(title)
            .setView(box)
            .setPositiveButton("Close", null)
            .show()
    }
}
