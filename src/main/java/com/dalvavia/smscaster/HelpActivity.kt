/*
 * Shows a fixed help text and lets the user save a sample CSV file. On create, the layout is
 * inflated, the help string is put in the text view, and the button opens the system
 * create-document picker with a suggested name. When the picker returns a URI, the saveSample
 * callback writes the sample to it and reports the outcome in a toast. A cancelled picker gives a
 * null URI, and nothing happens.
 */
package com.dalvavia.smscaster

import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dalvavia.smscaster.databinding.ActivityHelpBinding

class HelpActivity : AppCompatActivity() {

    /**
     * This is a field initializer because result launchers must be registered before the activity
     * is started. Calling launch from the button later is then allowed.
     */
    private val saveSample = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        uri ?: return@registerForActivityResult
        try {
            // use closes the stream even if write throws. Any exception from opening or writing is
            // caught below, and its message is shown in a long toast.
            contentResolver.openOutputStream(uri)?.use {
                it.write(SAMPLE_CSV.toByteArray())
            }
            Toast.makeText(this, "Sample saved", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "Could not save: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "Help"
        b.tvHelp.text = HELP

        b.btnSample.setOnClickListener { saveSample.launch("sample.csv") }
    }

    companion object {
        private const val HELP = """How to send
1. Profile: save your name and an SMS signature (optional).
2. Templates: save the messages you use often. Use {name} to put each person's name.
3. New campaign: add numbers, pick a template, give the campaign a name, then tap START.
4. Watch the Live screen. STOP pauses that campaign; open it from Campaigns and tap Resume to continue.

Daily limit
Settings has the daily limit for all campaigns together, the daily time window and the gap between messages. A campaign can also have its own "Max SMS per day"; what is left waits for tomorrow. Android may ask you to confirm if an app sends more than 30 SMS in 30 minutes, so keep gaps at 60 seconds or more.

Delivery status
waiting - not sent yet.
sent - handed to the network.
delivered - the other phone confirmed it.
failed - the reason is shown; use Retry failed in the campaign.

CSV / Excel file
Use a header row: name,number (words like phone, mobile, contact also work). The columns are found by their header words, not by position. With no header row, every cell that looks like a mobile number is used. .csv, .txt and .xlsx (first sheet) files are accepted. Indian mobiles are saved as +91XXXXXXXXXX and duplicates are dropped."""

        /**
         * A header row and two data rows, each ending in a newline, encoded as UTF-8 by
         * toByteArray.
         */
        const val SAMPLE_CSV = "name,number\nRamesh,9876543210\nSita,9123456789\n"
    }
}
