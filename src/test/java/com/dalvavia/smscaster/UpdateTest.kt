package com.dalvavia.smscaster

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings as AndroidSettings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.UpdateServer
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val apk = "not really an apk".toByteArray()
    private lateinit var server: HttpsServer
    private val url get() = "https://apps.licence-host.example:${server.address.port}/app.apk"

    /** The package-manager shadow keeps the install permission between tests. */
    @Before fun start() { freshFiles(); shadowOf(app.packageManager).setCanRequestPackageInstalls(false); server = UpdateServer.start(0, apk) }
    @After fun stop() = server.stop(0)

    /**
     * The defaults describe a valid offer: one version above this build and the SHA-256 hex of the
     * served bytes.
     */
    private fun info(sha: String = LicenceRules.sha256Hex(apk), at: String = url) =
        UpdateInfo(BuildConfig.VERSION_CODE + 1, "9.9", at, sha, false, "")

    @Test
    fun anOfferAsksThePermissionThenDownloadsChecksAndOpensTheInstaller() {
        LicStore(app).update = info()
        val a = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // The first positive button accepts the offer. Since installs are not yet allowed, the
        // second confirms a prompt that opens the system's unknown-sources setting.
        UpdateUi.offer(a, Licence.pendingUpdate(a)!!)
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(AndroidSettings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, startedFrom(a).single().action)

        // Once the permission is granted, the download runs off the main thread, so the test polls
        // the main looper until the installer intent is started.
        shadowOf(a.packageManager).setCanRequestPackageInstalls(true)
        UpdateUi.start(a, info())
        var opened: Intent? = null
        waitFor { opened = shadowOf(a).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("application/vnd.android.package-archive", opened!!.type)
        // The download is kept in the cache directory as update.apk.
        assertArrayEquals(apk, File(a.cacheDir, "update.apk").readBytes())
    }

    @Test
    fun aWrongHashOrAnUntrustedAddressEndsInAnError() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val a = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // A hash of 00 cannot match, so the download ends in an error dialog and no installer
        // starts.
        UpdateUi.start(a, info(sha = "00"))
        waitFor { dialog() is AlertDialog }
        assertEquals("The downloaded file is damaged (checksum mismatch).", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(a).nextStartedActivity)
        val other = "https://localhost:${server.address.port}/app.apk"
        assertEquals(Updater.Result.Error("The update address is not trusted."), Updater.download(a, info(at = other)) {})
        // An offer no newer than the installed build is not pending.
        LicStore(app).update = info().copy(versionCode = BuildConfig.VERSION_CODE)
        assertNull(Licence.pendingUpdate(app))
    }

    @Test
    fun aScreenLeftDuringTheDownloadTakesNoLaterResult() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val c = Robolectric.buildActivity(HelpActivity::class.java).setup()
        // A host that never answers holds the download until the screen is gone; closing it fails
        // the download, and its result is the one thing the thread posts.
        val silent = ServerSocket(0)
        UpdateUi.start(c.get(), info(at = "https://apps.licence-host.example:${silent.localPort}/app.apk"))
        val progress = dialog()
        // Destroying the activity dismisses the progress dialog.
        c.pause().stop().destroy()
        assertFalse(progress.isShowing)
        idle()
        silent.close()
        val end = System.currentTimeMillis() + 15000
        // Spin until the background thread posts its result to the main looper, then run it. The
        // latest dialog is still the progress one, so the destroyed screen showed nothing new.
        while (shadowOf(Looper.getMainLooper()).isIdle) { check(System.currentTimeMillis() < end); Thread.sleep(20) }
        idle()
        assertSame(progress, dialog())
    }
}
