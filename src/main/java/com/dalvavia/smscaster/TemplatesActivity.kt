/*
 * Lists the stored templates from Db and lets the user add, edit or delete them through dialogs
 * built in code. onCreate must set db and pickMode before any adapter callback runs, because those
 * lambdas read both at tap time. Each change is written to Db first, and then refresh reloads the
 * whole list into the adapter. In pick mode, a tap returns the template body under the "body"
 * extra and closes the screen.
 */
package com.dalvavia.smscaster

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvavia.smscaster.databinding.ActivityTemplatesBinding

/** Message templates. Normally a management screen (tap to edit/delete); with the "pick"
 *  extra set, tapping a template returns its text as the result. */
class TemplatesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTemplatesBinding
    private lateinit var db: Db
    /**
     * Read once in onCreate from the "pick" boolean extra, and false when that extra is absent.
     */
    private var pickMode = false

    /**
     * Created before onCreate runs; its lambdas only touch db and pickMode when a row is clicked,
     * and by then both are set. A long press asks to delete in either mode.
     */
    private val adapter = TemplateAdapter(
        onClick = { t ->
            if (pickMode) { setResult(RESULT_OK, Intent().putExtra("body", t.body)); finish() }
            else editDialog(t)
        },
        onLong = { t ->
            AlertDialog.Builder(this).setTitle("Delete template?").setMessage(t.title)
                .setPositiveButton("Delete") { _, _ -> db.deleteTemplate(t.id); refresh() }
                .setNegativeButton("Cancel", null).show()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplatesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        db = Db.get(this)
        pickMode = intent.getBooleanExtra("pick", false)
        binding.tvHelp.text = if (pickMode) "Tap a template to use it. Long-press to delete."
            else "Tap a template to edit or delete it."
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adapter
        binding.btnAdd.setOnClickListener { addDialog() }
        refresh()
    }

    /**
     * Reloads every template from Db and replaces the adapter's list, so the screen matches
     * storage after each add, update or delete.
     */
    private fun refresh(): Unit = adapter.submit(db.templates())

    /** Dialog for creating a new template; an empty title falls back to the start of the message. */
    private fun addDialog() {
        val pad = 48
        // setPadding takes raw pixels, not dp.
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, 16, pad, 0) }
        val title = EditText(this).apply { hint = "Title" }
        val body = EditText(this).apply {
            hint = "Message (use {name})"; minLines = 3; gravity = Gravity.TOP
        }
        box.addView(title); box.addView(body)
        AlertDialog.Builder(this).setTitle("New template").setView(box)
            .setPositiveButton("Save") { _, _ ->
                val t = title.text.toString().trim(); val m = body.text.toString().trim()
                // A blank message saves nothing. A blank title falls back to the first 24
                // characters of the message: a 30-character message gives a 24-character title,
                // while a 10-character message is used whole.
                if (m.isNotEmpty()) { db.addTemplate(t.ifEmpty { m.take(24) }, m); refresh() }
            }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * Uses the same layout as addDialog but fills it from tpl. Save overwrites the row with
     * tpl.id, and the Delete button opens a second confirmation before deleting.
     */
    private fun editDialog(tpl: Template) {
        val pad = 48
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, 16, pad, 0) }
        val title = EditText(this).apply { hint = "Title"; setText(tpl.title) }
        val body = EditText(this).apply {
            hint = "Message (use {name})"; minLines = 3; gravity = Gravity.TOP; setText(tpl.body)
        }
        box.addView(title); box.addView(body)
        AlertDialog.Builder(this).setTitle("Edit template").setView(box)
            .setPositiveButton("Save") { _, _ ->
                val m = body.text.toString().trim()
                // Clearing the message turns Save into a no-op, so the stored template stays
                // unchanged.
                if (m.isNotEmpty()) {
                    val t = title.text.toString().trim()
                    db.updateTemplate(tpl.id, t.ifEmpty { m.take(24) }, m)
                    refresh()
                }
            }
            .setNeutralButton("Delete") { _, _ ->
                AlertDialog.Builder(this).setTitle("Delete template?").setMessage(tpl.title)
                    .setPositiveButton("Delete") { _, _ -> db.deleteTemplate(tpl.id); refresh() }
                    .setNegativeButton("Cancel", null).show()
            }
            .setNegativeButton("Cancel", null).show()
    }
}
