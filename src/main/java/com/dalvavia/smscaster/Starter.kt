/*
 * Collects what the screens need before and when starting a run: the SMS permission check, the
 * list of permissions to request, and a dialog that walks the user through granting SMS access by
 * hand. forceStart clears the hold fields in Settings first, then asks Scheduler for a decision
 * with manual runs allowed. It passes manual = true to kick only when that decision is Run, and
 * returns the decision to the caller.
 */
package com.dalvavia.smscaster

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/** Shared rules for actually starting a run. */
object Starter {

    fun hasSendPermission(ctx: Context) =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * POST_NOTIFICATIONS is added only on API 33 and above.
     */
    fun wantedPermissions(): Array<String> = buildList {
        add(Manifest.permission.SEND_SMS)
        add(Manifest.permission.READ_PHONE_STATE)
        if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
    }.toTypedArray()

    /**
     * Explains how to allow the SMS permission by hand from the app's info screen.
     */
    fun showPermissionHelp(ctx: Context) {
        // The positive button opens this app's own details screen by passing its package name in a
        // "package" URI.
        AlertDialog.Builder(ctx)
            .setTitle("Allow SMS permission")
            .setMessage(
                "Android did not show the permission pop-up (it blocks SMS permission for " +
                    "apps installed from a file).\n\n" +
                    "1. Tap Open App info below.\n" +
                    "2. Tap the 3 dots (top right) and choose \"Allow restricted settings\".\n" +
                    "3. Go to Permissions -> SMS -> Allow.\n" +
                    "4. Come back and tap Run now / START."
            )
            .setPositiveButton("Open App info") { _, _ ->
                ctx.startActivity(
                    Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", ctx.packageName, null))
                )
            }
            .setNegativeButton("Later", null)
            .show()
    }

    /**
     * Clears any automatic hold and tries to send now.
     * Returns the decision so the UI can explain a remaining block.
     */
    fun forceStart(ctx: Context): Decision {
        val st = Settings(ctx)
        // Clearing haltUntil, haltReason and lastNote comes first, so the decision below and the
        // next status refresh see no leftover hold or note.
        st.haltUntil = 0
        st.haltReason = ""
        st.lastNote = ""
        val d = Scheduler.decision(ctx, allowManual = true)
        // Only a Run decision is kicked as manual; any other decision still calls kick, but with
        // its default arguments.
        if (d == Decision.Run) Scheduler.kick(ctx, manual = true) else Scheduler.kick(ctx)
        return d
    }
}
