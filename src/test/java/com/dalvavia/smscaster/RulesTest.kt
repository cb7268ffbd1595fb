/*
 * Plain JUnit checks of the pure rule objects, run without any activity. Times come from at(),
 * which turns an hour and minute on one fixed day in UTC into milliseconds through
 * Plan.minuteOfDay, so no expectation depends on the machine's zone. The tests cover phone
 * parsing, the send planner's decisions and delays, per-send caps and gaps, lead picking and CRM
 * addresses, sync timing, and the licence gate.
 */
package com.dalvavia.smscaster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Random

/** The rules the jobs rest on: numbers, the send plan, pauses, lead picking and the licence gate. */
class RulesTest {
    private val utc = ZoneOffset.UTC
    private val day = LocalDate.of(2026, 3, 10)
    private fun at(h: Int, m: Int = 0) = Plan.minuteOfDay(day, h * 60 + m, utc)

    @Test
    fun numbersAreNormalisedAndHeaderlessRowsKeepTheirNames() {
        // A leading 0 or 91 on a ten-digit number gives the +91 form, while a five-digit string
        // and a ten-digit number starting with 5 give null.
        assertEquals("+919876543210", PhoneParser.normalize("09876543210"))
        assertEquals("+919876543210", PhoneParser.normalize("91 98765 43210"))
        assertEquals("+447700900123", PhoneParser.normalize("+44 7700 900123"))
        assertNull(PhoneParser.normalize("12345"))
        assertNull(PhoneParser.normalize("5876543210"))
        // Rows split on ;, tabs, commas and newlines; the bare repeat of the first number counts
        // as a duplicate, "none" counts as invalid, and a name is kept only where one is given.
        val r = PhoneParser.parse("Asha;9876543210\n9876543210\t\n9123456789, 9234567890\nnone")
        assertEquals(listOf(Contact("+919876543210", "Asha"), Contact("+919123456789", ""), Contact("+919234567890", "")), r.contacts)
        assertEquals(1, r.invalid)
        assertEquals(1, r.duplicates)
    }

    @Test
    fun planRunsInTheWindowAndWaitsOutsideItOrAfterTheLimit() {
        // Window 540 to 1080 minutes, that is 09:00 to 18:00, with a daily limit of 100.
        fun decide(now: Long, enabled: Boolean = true, sent: Int = 0, pending: Int = 3, halt: Long = 0, force: Boolean = false,
                   capped: Int = 0) = Plan.decide(now, enabled, 9 * 60, 18 * 60, 100, sent, pending, halt, force, utc, capped)
        val tomorrow9 = Plan.minuteOfDay(day.plusDays(1), 9 * 60, utc)
        assertEquals(Decision.Run, decide(at(12)))
        assertEquals(Decision.Wait(at(9)), decide(at(7)))
        // At 18:00 the window is already over, so the plan waits for 09:00 the next day.
        assertEquals(Decision.Wait(tomorrow9), decide(at(18)))
        assertEquals(Decision.Idle, decide(at(12), enabled = false))
        // force runs outside the window with auto-send off, but the next line shows it still waits
        // once 100 sends reach the limit.
        assertEquals(Decision.Run, decide(at(20), enabled = false, force = true))
        assertEquals(Decision.Wait(tomorrow9), decide(at(12), sent = 100, force = true))
        // While a halt lies ahead, the plan waits until the halt time.
        assertEquals(Decision.Wait(at(13)), decide(at(12), halt = at(13)))
        assertEquals(Decision.Idle, decide(at(12), pending = 0))
        // With nothing pending, a capped count of 2 turns Idle into a wait for tomorrow's window.
        assertEquals(Decision.Wait(tomorrow9), decide(at(12), pending = 0, capped = 2))
        // With the trailing arguments 1 and at(14), the plan waits until at(14) even though
        // pending is 0.
        assertEquals(Decision.Wait(at(14)), Plan.decide(at(12), true, 540, 1080, 100, 0, 0, 0, false, utc, 0, 1, at(14)))
    }

    @Test
    fun delaysAndGapsStayInTheirBounds() {
        val rng = Random(1)
        // Without spread, twenty draws all fall within min 10 and max 20.
        repeat(20) { assertTrue(Plan.delaySec(rng, false, 10, 20, 0, 1) in 10..20) }
        // With spread on, the arguments 36000 and 2 give the max of 60, while 10 and 5 give the
        // min of 10.
        assertEquals(60L, Plan.delaySec(rng, true, 10, 60, 36000, 2))
        assertEquals(10L, Plan.delaySec(rng, true, 10, 60, 10, 5))
        // gapAfterSend(2, 40) gives 5, and with a first argument of 0 it returns 40 unchanged.
        assertEquals(5L, Caps.gapAfterSend(2, 40))
        assertEquals(40L, Caps.gapAfterSend(0, 40))
        assertTrue(Caps.capReached(3, 3))
        assertFalse(Caps.capReached(0, 99))
        // Negative or non-numeric text reads as 0.
        assertEquals(0, Caps.optionalInt("-4"))
        assertEquals(0, Caps.optionalInt("x"))
        // The signature is trimmed and added on a new line; a blank signature leaves the text
        // unchanged.
        assertEquals("Hi\n- Asha", Caps.withSignature("Hi", true, " - Asha "))
        assertEquals("Hi", Caps.withSignature("Hi", true, " "))
        // With a 24-hour gap, a send 10 hours after the last is blocked, one exactly gapMs later
        // is allowed, and a last time of 0 blocks nothing.
        assertTrue(GapRule.blocked(at(10), at(20), 24))
        assertFalse(GapRule.blocked(at(10), at(10) + GapRule.gapMs(24), 24))
        assertFalse(GapRule.blocked(0, at(10), 24))
    }

    @Test
    fun leadsArePickedByAgeSourceNumberAndHistory() {
        // Each lead has a padded name and a timestamp that many days before the fixed day at
        // 09:00.
        fun lead(phone: String, source: String, age: Long) = CrmLead("1", " N ", phone, source, "${day.minusDays(age)} 09:00:00")
        val leads = listOf(lead("9876543210", "Facebook Ads", 1), lead("09876543210", "facebook", 2), lead("9123456789", "web", 9),
            lead("123", "facebook", 0), CrmLead("2", "", "9234567890", "facebook", "bad date"))
        // For 7 days and "facebook", the 9-day lead is too old, "123" and the bad date are
        // dropped, and the first two leads share one number, leaving one contact.
        assertEquals(listOf(Contact("+919876543210", "N")), CrmLogic.pick(leads, 7, "facebook", day, emptyMap()))
        // "all" and "" both skip the source filter; over 10 days two distinct numbers remain.
        assertEquals(2, CrmLogic.pick(leads, 10, "all", day, emptyMap()).size)
        assertEquals(2, CrmLogic.candidates(leads, 10, "", day).size)
        // The number was sent 3 days before at(12): a gap of 0 or 5 excludes it, 3 allows it, and
        // manual overrides the gap, but not a history whose second field is true.
        val sent = mapOf("+919876543210" to RuleHistory(at(12) - 3 * CrmLogic.DAY_MS, false))
        assertTrue(CrmLogic.pick(leads, 7, "", day, sent, 0, at(12)).isEmpty())
        assertTrue(CrmLogic.pick(leads, 7, "", day, sent, 5, at(12)).isEmpty())
        assertEquals(1, CrmLogic.pick(leads, 7, "", day, sent, 3, at(12)).size)
        assertEquals(1, CrmLogic.pick(leads, 7, "", day, sent, 0, at(12), manual = true).size)
        assertFalse(CrmLogic.eligible(RuleHistory(0, true), at(12), 0, manual = true))
        assertEquals(1, CrmLogic.search(CrmLogic.candidates(leads, 10, "", day), "WEB").size)
        assertNull(CrmLogic.cleanBase("http://crm.example"))
        assertNull(CrmLogic.cleanBase("https:// /x"))
        // cleanBase trims, accepts an uppercase scheme and drops trailing slashes, and the
        // endpoint caps 900 days at 365.
        assertEquals("https://crm.example/wp-json/om-crm/v1/sms-leads?days=365",
            CrmLogic.endpoint(CrmLogic.cleanBase(" HTTPS://crm.example// ")!!, 900))
    }

    @Test
    fun syncRunsEveryHalfHourInsideTheWindowOnly() {
        // A sync 30 minutes ago makes the next one due, while one 20 minutes ago does not.
        assertTrue(CrmLogic.syncDue(at(12), at(11, 30), 540, 1080, utc))
        assertFalse(CrmLogic.syncDue(at(12), at(11, 40), 540, 1080, utc))
        assertFalse(CrmLogic.inWindow(at(18), 540, 1080, utc))
        // Before the window the next sync is at 09:00; after 11:40 it is 12:10; at 17:50 the 18:10
        // slot falls outside, so it moves to 09:00 the next day.
        assertEquals(at(9), CrmLogic.nextSyncAt(at(8), 0, 540, 1080, utc))
        assertEquals(at(12, 10), CrmLogic.nextSyncAt(at(12), at(11, 40), 540, 1080, utc))
        assertEquals(Plan.minuteOfDay(day.plusDays(1), 540, utc), CrmLogic.nextSyncAt(at(17, 50), at(17, 40), 540, 1080, utc))
    }

    @Test
    fun theGateNeedsAKeyAnActiveFreshCheckAndNoMandatoryUpdate() {
        val h = 3600_000L
        // ok and tried are the times passed to the gate, with tried -1 in the default; 5000 feeds
        // the retry time in the blocked case below.
        fun gate(key: Boolean = true, status: String = "active", ok: Long = 10 * h, tried: Long = -1, now: Long = 10 * h + 1, update: Boolean = false) =
            LicenceRules.gate(key, status, "Expired", ok, tried, now, 5000, update)
        assertEquals(Gate.Ok, gate())
        assertEquals(Gate.Blocked(LicenceRules.NEED_LICENCE, 0), gate(key = false))
        assertEquals(Gate.Blocked("Expired", 0), gate(status = "expired"))
        assertEquals(Gate.Blocked(LicenceRules.NEED_UPDATE, 0), gate(update = true))
        // One hour after the ok time a new check is needed; if an attempt failed 2 minutes
        // earlier, the gate blocks instead, with a retry time of 5000 + RETRY_MS − 120000.
        assertEquals(Gate.NeedsCheck, gate(now = 11 * h))
        assertEquals(Gate.Blocked(LicenceRules.NEED_INTERNET, 5000 + LicenceRules.RETRY_MS - 120000), gate(now = 11 * h, tried = 11 * h - 120000))
        // An ok time later than now still asks for a check.
        assertEquals(Gate.NeedsCheck, gate(ok = 12 * h, now = 11 * h))
        assertTrue(LicenceRules.recheckDue(10 * h, 10 * h + LicenceRules.RECHECK_MS))
        // Download addresses carrying user info or plain http are refused.
        assertFalse(LicenceRules.allowedDownload("https://user@apps.licence-host.example/a.apk"))
        assertFalse(LicenceRules.allowedDownload("http://apps.licence-host.example/a.apk"))
    }
}
