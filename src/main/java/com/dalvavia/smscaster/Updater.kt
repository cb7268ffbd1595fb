/*
 * The work behind UpdateUi: whether this app may install packages, the settings screen that
 * allows it, the download of a newer version and the hand-off to the package installer. A download
 * comes only from an address LicenceRules.allowedDownload trusts, follows no redirect, and is Ready
 * only when its SHA-256 equals the one the licence server sent.
 */
package com.dalvavia.smscaster

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object Updater {
    sealed class Result {
        data class Ready(val file: File) : Result()
        data class Error(val message: String) : Result()
    }

    fun canInstall(a: Activity): Boolean = a.packageManager.canRequestPackageInstalls()

    fun openUnknownSourcesSettings(a: Activity) {
        a.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${a.packageName}")))
    }

    /** progress gets 0..100, or -1 while the size is unknown. */
    fun download(ctx: Context, info: UpdateInfo, progress: (Int) -> Unit): Result {
        if (!LicenceRules.allowedDownload(info.url)) return Result.Error("The update address is not trusted.")
        val c = URL(info.url).openConnection() as HttpURLConnection
        try {
            c.instanceFollowRedirects = false
            c.connectTimeout = 15000
            c.readTimeout = 30000
            if (c.responseCode != 200) return Result.Error("The update server answered ${c.responseCode}.")
            val total = c.contentLengthLong
            val out = ByteArrayOutputStream()
            c.inputStream.use { input ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    progress(if (total > 0) (out.size() * 100 / total).toInt() else -1)
                }
            }
            val bytes = out.toByteArray()
            if (LicenceRules.sha256Hex(bytes) != info.sha256.lowercase()) {
                return Result.Error("The downloaded file is damaged (checksum mismatch).")
            }
            val f = File(ctx.cacheDir, "update.apk")
            f.writeBytes(bytes)
            return Result.Ready(f)
        } finally {
            c.disconnect()
        }
    }

    fun install(a: Activity, file: File) {
        val uri = FileProvider.getUriForFile(a, "${a.packageName}.files", file)
        a.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
