/*
 * Drives the app-update flow on screen. offer asks the user, and start checks install permission,
 * downloads on a background thread under a progress dialog, then opens the installer or shows the
 * error. Updater does the permission, download and install work, and every UI change is posted
 * back with runOnUiThread.
 */
package com.dalvavia.smscaster

import android.app.ProgressDialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Shared update dialogs. */
object UpdateUi {

    /** Confirmation prompt offering an available update. */
    fun offer(a: AppCompatActivity, info: UpdateInfo) {
        // Blank notes add nothing; otherwise they follow the fixed text after a blank line.
        val notes = if (info.notes.isBlank()) "" else "\n\n${info.notes}"
        AlertDialog.Builder(a)
            .setTitle("Update available: v${info.versionName}")
            .setMessage("A newer version of Bulkline Messenger is ready.$notes")
            .setPositiveButton("Install") { _, _ -> start(a, info) }
            .setNegativeButton(if (info.mandatory) "Not now (sending stays paused)" else "Later", null)
            .show()
    }

    /** Runs the full flow for a known version: permission check, download with progress,
     *  then hand-off to the system installer. */
    fun start(a: AppCompatActivity, info: UpdateInfo) {
        // Without permission the flow ends at this dialog, and the user must come back and tap
        // Install to run start again.
        if (!Updater.canInstall(a)) {
            AlertDialog.Builder(a)
                .setTitle("Allow installing updates")
                .setMessage(
                    "Android needs your permission before this app can install its own update.\n\n" +
                    "Tap Open settings, switch on \"Allow from this source\", then come back and tap Install again."
                )
                .setPositiveButton("Open settings") { _, _ -> Updater.openUnknownSourcesSettings(a) }
                .setNegativeButton("Cancel", null)
                .show()
            return
        }
        val pd = ProgressDialog(a).apply {
            setTitle("Downloading update")
            setMessage("v${info.versionName}")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The dialog starts indeterminate and cannot be cancelled, so it stays up while the
            // download runs.
            max = 100; isIndeterminate = true; setCancelable(false)
        }
        pd.show()
        // The dialog goes with the screen, so its window does not outlive it.
        a.lifecycle.addObserver(LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_DESTROY) pd.dismiss() })
        Thread {
            val result = try {
                // Negative percentages keep the bar indeterminate. The first value of 0 or more
                // switches it to a determinate bar out of 100.
                Updater.download(a, info) { pct ->
                    a.runOnUiThread { if (pct >= 0) { pd.isIndeterminate = false; pd.progress = pct } }
                }
            } catch (e: Exception) {
                // Any exception from the download becomes an Error result, so the UI block below
                // still runs and dismisses the dialog.
                Updater.Result.Error("The update failed (${e.javaClass.simpleName}).")
            }
            a.runOnUiThread {
                // An exception from dismiss is ignored so that the result is still handled.
                try { pd.dismiss() } catch (_: Exception) {}
                when (result) {
                    is Updater.Result.Ready -> try { Updater.install(a, result.file) }
                        catch (e: Exception) { Toast.makeText(a, "Could not open the installer (${e.javaClass.simpleName})", Toast.LENGTH_LONG).show() }
                    // A screen that is gone can show no dialog.
                    is Updater.Result.Error -> if (!a.isFinishing && !a.isDestroyed) AlertDialog.Builder(a)
                        .setTitle("Update failed").setMessage(result.message)
                        .setPositiveButton("OK", null).show()
                }
            }
        }.start()
    }
}
