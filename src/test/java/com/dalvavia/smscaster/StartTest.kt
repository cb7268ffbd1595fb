/*
 * Launches MainActivity as the launcher would and checks that, without a licence, it at once
 * starts LicenceActivity. It then opens that screen from the same intent and prints the status
 * texts of both screens.
 */
package com.dalvavia.smscaster

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as the launcher does and prints what the screen shows (README's start command). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startOpensTheLicenceScreenWhileUnlicensed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LicenceActivity::class.java.name, next.component?.className)
        // The captured intent is passed in, so LicenceActivity starts exactly as MainActivity
        // asked.
        val licence = Robolectric.buildActivity(LicenceActivity::class.java, next).setup().get()
        println("Home: " + main.findViewById<TextView>(R.id.tvStatus)!!.text)
        println("Licence screen: " + licence.findViewById<TextView>(R.id.tvLicStatus)!!.text +
            " | device " + licence.findViewById<TextView>(R.id.tvDevice)!!.text)
    }
}
