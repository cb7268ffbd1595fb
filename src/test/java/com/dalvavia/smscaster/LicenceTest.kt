/*
 * Checks licence activation and the answer checks behind it. The activation tests point the client
 * at a stub or an unreachable address through the smscaster.licence.url system property, which
 * clear() removes after each test so it cannot carry into the next. The verify test signs payloads
 * with a freshly generated P-256 key, so that the signature, nonce and device id checks and the
 * clean-up of the update and contact blocks can be seen one at a time. The last test runs MiniJson
 * over one valid document and a set of malformed inputs.
 */
package com.dalvavia.smscaster

import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import stubs.LicenceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LicenceTest {
    @After fun clear() { System.clearProperty("smscaster.licence.url") }

    private fun screen() = Robolectric.buildActivity(LicenceActivity::class.java).setup().get()

    @Test
    fun activationSendsTheKeyAndShowsTheRefusal() {
        val server = LicenceServer.start(0)
        System.setProperty("smscaster.licence.url", "https://licence-host.example:${server.address.port}")
        try {
            val a = screen()
            val key = a.findViewById<EditText>(R.id.etKey)!!
            val result = a.findViewById<TextView>(R.id.tvResult)!!
            a.findViewById<Button>(R.id.btnActivate)!!.performClick()
            // An empty key is refused with a field error before any request is made.
            assertEquals("Type the key", key.error)
            key.setText("KEY-1234")
            a.findViewById<Button>(R.id.btnActivate)!!.performClick()
            // Activate is disabled while the check runs, so its being enabled again marks the end
            // of the check.
            waitFor { a.findViewById<Button>(R.id.btnActivate)!!.isEnabled }
            // The stub's answer does not verify against the app's key, so nothing is saved: the
            // stored key stays empty and the device is not licensed.
            assertEquals("Signature does not match", result.text.toString())
            assertFalse(Licence.isLicensed(a))
            assertEquals("", LicStore(a).key)

            // Copy places the value of Licence.deviceId on the clipboard as its first item.
            a.findViewById<Button>(R.id.btnCopy)!!.performClick()
            val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(Licence.deviceId(a), clip.getItemAt(0).text.toString())
            a.onBackPressedDispatcher.onBackPressed()
            assertTrue(a.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anUnreachableServerAsksForInternetAndKeepsTheEarlierState() {
        // Nothing is expected to answer on port 1, so the check fails with the need-internet
        // message, the earlier key "OLD" is kept and the gate stays blocked.
        System.setProperty("smscaster.licence.url", "https://localhost:1")
        LicStore(app).key = "OLD"
        var r: CheckResult? = null
        Licence.checkAsyncActivate(app, "NEW") { r = it }
        waitFor { r != null }
        assertEquals(CheckResult.Failed(LicenceRules.NEED_INTERNET), r)
        assertEquals("OLD", LicStore(app).key)
        assertTrue(Licence.gate(app) is Gate.Blocked)
    }

    @Test
    fun verifyAcceptsOnlyASignedAnswerForThisRequestAndDevice() {
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        fun answer(payload: String, tamper: Boolean = false): String {
            val bytes = payload.toByteArray()
            val sig = Signature.getInstance("SHA256withECDSA").run { initSign(kp.private); update(bytes); sign() }
            // With tamper set, the bytes sent differ from the bytes signed, so the signature check
            // must fail.
            val sent = if (tamper) payload.replace("pro", "max").toByteArray() else bytes
            val b64 = Base64.getEncoder()
            return """{"payload":"${b64.encodeToString(sent)}","sig":"${b64.encodeToString(sig)}"}"""
        }
        val payload = """{"ok":true,"status":"active","plan":"pro","nonce":"n1","device_id":"d1","server_time":5,
            "update":{"version_code":7,"version_name":"1.6","url":"https://apps.licence-host.example/a.apk","sha256":"AB","mandatory":true},
            "contact":{"phone":"+1 555 010 9999","email":"bad mail","website":"https://x.example","whatsapp":"15550109999"}}"""
        // Verify accepts the answer only when the payload's nonce "n1" and device id "d1" equal
        // the arguments, as the next two asserts show.
        val good = LicenceRules.verify(answer(payload), kp.public, "n1", "d1") as CheckResult.Done
        assertTrue(good.payload.active)
        // The sha256 comes back lowercased, and the last field, absent from the payload, is an
        // empty string.
        assertEquals(UpdateInfo(7, "1.6", "https://apps.licence-host.example/a.apk", "ab", true, ""), good.payload.update)
        // Spaces are removed from the phone, the whatsapp number becomes a wa.me link, and the
        // malformed email is replaced by the default one.
        assertEquals(ContactInfo("+15550109999", "https://wa.me/15550109999", ContactInfo.DEFAULT.email, "https://x.example"), good.payload.contact)
        assertEquals(CheckResult.Failed("Answer is not for this request"), LicenceRules.verify(answer(payload), kp.public, "n2", "d1"))
        assertEquals(CheckResult.Failed("Answer is for another device"), LicenceRules.verify(answer(payload), kp.public, "n1", "d2"))
        assertEquals(CheckResult.Failed("Signature does not match"), LicenceRules.verify(answer(payload, tamper = true), kp.public, "n1", "d1"))
        // The app's own public key did not make this signature, so a well-formed answer still
        // fails.
        assertEquals(CheckResult.Failed("Signature does not match"), LicenceRules.verify(answer(payload), LicenceRules.publicKey(), "n1", "d1"))
    }

    @Test
    fun miniJsonReadsValuesAndRefusesMalformedText() {
        assertEquals(mapOf("a" to listOf(1.0, -2.5e3, true, null), "s" to "q\"\\/\n\u00e9"),
            MiniJson.parse(""" { "a" : [1, -2.5e3, true, null], "s": "q\"\\\/\n\u00e9" } """))
        // Empty text, unclosed braces, a trailing comma, a missing colon, a leading zero, an
        // unterminated string, a partial literal, trailing text and an unknown escape must each
        // throw.
        for (bad in listOf("", "{", "[1,]", "{\"a\" 1}", "01", "\"x", "tru", "{} x", "\"\\q\"")) {
            assertTrue(bad, runCatching { MiniJson.parse(bad) }.isFailure)
        }
    }
}
