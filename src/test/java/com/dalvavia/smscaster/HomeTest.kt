/*
 * Drives the main dashboard under Robolectric with a fresh database and SMS permission granted. It
 * checks that the tiles, the menu and the licence line start the expected screens, and that the
 * auto-send switch, Run now and Resume write through to Settings and refresh the status text.
 * Every test opens the activity through home(), which first confirms that opening the dashboard
 * with no licence stored launches the licence screen.
 */
package com.dalvavia.smscaster

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3: the home dashboard, as it stands behind the licence gate. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Granting SEND_SMS before any activity is built means the test code requests no permission,
     * so no permission prompt needs handling before the clicks.
     */
    @Before fun setUp() {
        freshDb()
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
    }

    /**
     * nextStartedActivity removes the intent it returns, so this check must run first; otherwise a
     * test reading its own launch would get the licence intent instead.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        assertEquals(LicenceActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
    }

    @Test
    fun tilesAndMenuOpenTheScreens() {
        val a = home()
        val grid = a.view<GridLayout>(R.id.grid)
        // The first seven children should start these screens in this order, and the eighth opens
        // a contact dialog instead of an activity.
        assertEquals(8, grid.childCount)
        val screens = listOf(NewCampaignActivity::class, CampaignsActivity::class, TemplatesActivity::class,
            ProfileActivity::class, SettingsActivity::class, HelpActivity::class, LeadsActivity::class)
        screens.forEachIndexed { i, s ->
            grid.getChildAt(i).performClick()
            assertEquals(s.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // The dialog's call button should produce an ACTION_DIAL intent whose data is "tel:"
        // followed by the default contact phone.
        grid.getChildAt(7).performClick()
        dialog().window!!.decorView.view<Button>(R.id.btnCall).performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + ContactInfo.DEFAULT.phone, dial.dataString)

        shadowOf(a).clickMenuItem(R.id.m_templates)
        assertEquals(TemplatesActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.view<View>(R.id.tvLicence).performClick()
        assertEquals(LicenceActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun autoSendSwitchRunNowAndResumeUpdateSettingsAndStatus() {
        val db = Db.get(app)
        db.addCampaign("Promo", "Hi", listOf(Contact("+919876543210", "")))
        val st = Settings(app)
        val a = home()
        val status = a.view<TextView>(R.id.tvStatus)
        // Setting isChecked fires the switch listener, so Settings.enabled changes at once; the
        // status still reads paused because no licence has been stored.
        a.view<MaterialSwitch>(R.id.swAuto).isChecked = true
        assertTrue(st.enabled)
        assertEquals("Paused: " + LicenceRules.NEED_LICENCE, status.text.toString())
        // The counter is expected to read sent today over the daily limit from the same Settings,
        // here starting at zero.
        assertEquals("0 / ${st.dailyLimit}", a.view<TextView>(R.id.tvToday).text.toString())
        assertEquals("Licence: not active (tap to enter key)", a.view<TextView>(R.id.tvLicence).text.toString())
        a.view<MaterialSwitch>(R.id.swAuto).isChecked = false
        assertFalse(st.enabled)
        assertEquals("Auto-send is off. Switch it on or use Run now.", status.text.toString())

        a.view<Button>(R.id.btnRunNow).performClick()
        // Run now is expected to report nothing pending, even though a campaign with one contact
        // was added above.
        assertEquals("Nothing pending to send", toast())

        // A halt one minute ahead with a reason should make Resume visible once the switch is
        // turned back on; Resume then sets haltUntil to 0 and hides itself.
        st.haltUntil = System.currentTimeMillis() + 60_000
        st.haltReason = "Carrier block"
        a.view<MaterialSwitch>(R.id.swAuto).isChecked = true
        assertEquals(View.VISIBLE, a.view<View>(R.id.btnResume).visibility)
        a.view<Button>(R.id.btnResume).performClick()
        assertEquals(0L, st.haltUntil)
        assertEquals(View.GONE, a.view<View>(R.id.btnResume).visibility)
    }
}
