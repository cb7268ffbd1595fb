/*
 * Reads the phone's contacts that have a number, through the contacts provider, and lets the user
 * tick some of them in a dialog; onPicked gets the ticked ones in list order.
 */
package com.dalvavia.smscaster

import android.app.Activity
import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/** Every number in the phone's contacts, sorted by name; one entry per number. */
fun readPhoneContacts(ctx: Context): List<Contact> {
    val out = ArrayList<Contact>()
    ctx.contentResolver.query(
        Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, "${Phone.DISPLAY_NAME} ASC"
    )?.use { c ->
        while (c.moveToNext()) out.add(Contact(c.getString(1) ?: "", c.getString(0) ?: ""))
    }
    return out
}

class ContactPicker(
    private val a: Activity,
    private val contacts: List<Contact>,
    private val onPicked: (List<Contact>) -> Unit,
) {
    fun show() {
        if (contacts.isEmpty()) {
            Toast.makeText(a, "No contacts with a phone number", Toast.LENGTH_SHORT).show()
            return
        }
        val ticked = BooleanArray(contacts.size)
        AlertDialog.Builder(a)
            .setTitle("Pick contacts")
            .setMultiChoiceItems(contacts.map { "${it.name}  ${it.phone}" }.toTypedArray(), ticked) { _, i, on ->
                ticked[i] = on
            }
            .setPositiveButton("Add") { _, _ -> onPicked(contacts.filterIndexed { i, _ -> ticked[i] }) }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
