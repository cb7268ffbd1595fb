/*
 * Filters and schedules leads pulled from a website CRM endpoint, using only plain Kotlin and
 * java.time. cleanBase and endpoint build the request URL. pick and candidates run each lead
 * through the same chain of date age, source filter and phone normalisation, deduplicating by
 * normalised number, and pick adds the history check from eligible. search narrows candidates by
 * free text, while inWindow, syncDue and nextSyncAt limit polling to a daily start/end window.
 * httpError maps response codes to status text.
 */
package com.dalvavia.smscaster

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Pure logic for WP CRM leads. No Android types. */
object CrmLogic {

    private const val PATH = "/wp-json/om-crm/v1/sms-leads"
    const val MAX_DAYS = 365
    /**
     * 30 minutes, or 1,800,000 ms, the least gap between sync attempts.
     */
    const val SYNC_EVERY_MS = 30L * 60_000
    /**
     * 86,400,000 ms per day.
     */
    const val DAY_MS = 24L * 60 * 60_000

    /** Normalised base (no trailing slash, https only) or null. */
    fun cleanBase(raw: String): String? {
        val u = raw.trim()
        if (!u.lowercase().startsWith("https://")) return null
        val t = "https://" + u.substring(8).trimEnd('/')
        val host = t.substring(8).substringBefore('/')
        if (host.isBlank() || host.contains(' ')) return null
        return t
    }

    /**
     * days is clamped into 1..365, so 0 becomes 1 and 1000 becomes 365.
     */
    fun endpoint(base: String, days: Int): String =
        "$base$PATH?days=${days.coerceIn(1, MAX_DAYS)}"

    /** Age in whole days; null when the date will not parse (we then skip it). */
    fun ageDays(created: String, today: LocalDate): Long? = try {
        // Only the first 10 characters are parsed, so a timestamp with a time part after the
        // yyyy-MM-dd date still works; a future date gives a negative age, which passes the age
        // check.
        ChronoUnit.DAYS.between(LocalDate.parse(created.trim().take(10)), today)
    } catch (_: Exception) {
        null
    }

    fun sourceMatches(filter: String, source: String): Boolean {
        // A blank filter or "all" in any case matches every source; otherwise it is a
        // case-insensitive substring match.
        if (filter.isBlank() || filter.trim().equals("all", true)) return true
        return source.contains(filter.trim(), ignoreCase = true)
    }

    /**
     * May this person be texted again?
     *  - waiting: not while waiting
     *  - scheduled (manual) send: always allowed
     *  - auto-repeat off: sent once = never again
     *  - auto-repeat on: again once repeatDays have passed
     */
    fun eligible(
        h: RuleHistory?, now: Long, repeatDays: Int, manual: Boolean = false
    ): Boolean {
        if (h == null) return true
        if (h.waiting) return false
        if (manual) return true
        if (repeatDays <= 0) return false
        // A lastAttempt of 0 or less never qualifies again; with repeatDays 3, now minus
        // lastAttempt must reach 259,200,000 ms.
        return h.lastAttempt > 0 && now - h.lastAttempt >= repeatDays * DAY_MS
    }

    /** Pick live leads from a payload for one rule. */
    fun pick(
        leads: List<CrmLead>,
        days: Int,
        sourceFilter: String,
        today: LocalDate,
        history: Map<String, RuleHistory>,
        repeatDays: Int = 0,
        now: Long = System.currentTimeMillis(),
        manual: Boolean = false
    ): List<Contact> {
        val seen = HashSet<String>()
        val out = ArrayList<Contact>()
        for (l in leads) {
            // Unparseable dates, leads older than days, source mismatches and numbers PhoneParser
            // rejects are skipped, in that order.
            val age = ageDays(l.created, today) ?: continue
            if (age > days) continue
            if (!sourceMatches(sourceFilter, l.source)) continue
            val p = PhoneParser.normalize(l.phone) ?: continue
            if (!eligible(history[p], now, repeatDays, manual)) continue
            // seen only records numbers that passed every check, so the first eligible lead for a
            // number supplies the name and later duplicates are dropped.
            if (seen.add(p)) out.add(Contact(p, l.name.trim()))
        }
        return out
    }

    /** Leads passing the same age and source filters as [pick], plus the matched number. */
    fun candidates(
        leads: List<CrmLead>, days: Int, sourceFilter: String, today: LocalDate
    ): List<Pair<CrmLead, String>> {
        val seen = HashSet<String>()
        val out = ArrayList<Pair<CrmLead, String>>()
        for (l in leads) {
            val age = ageDays(l.created, today) ?: continue
            if (age > days) continue
            if (!sourceMatches(sourceFilter, l.source)) continue
            val p = PhoneParser.normalize(l.phone) ?: continue
            // Unlike pick there is no history check, so numbers already texted stay listed.
            if (seen.add(p)) out.add(l to p)
        }
        return out
    }

    /** Filter candidates by name/phone/source text. */
    fun search(items: List<Pair<CrmLead, String>>, q: String): List<Pair<CrmLead, String>> {
        val t = q.trim().lowercase()
        if (t.isEmpty()) return items
        // The query is lowercased but phone fields are compared as they are; a hit on either the
        // normalised or the raw number counts.
        return items.filter { (l, p) ->
            l.name.lowercase().contains(t) || p.contains(t) ||
                l.phone.contains(t) || l.source.lowercase().contains(t)
        }
    }

    /** Inside the sending window. */
    fun inWindow(
        now: Long, startMin: Int, endMin: Int, zone: ZoneId = ZoneId.systemDefault()
    ): Boolean {
        val day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val s = Plan.minuteOfDay(day, startMin, zone)
        val e = Plan.minuteOfDay(day, endMin, zone)
        // Half-open range: now equal to the end is outside, and if the end is not after the start
        // the range is empty.
        return now in s until e
    }

    /** Should we ask the website now? */
    fun syncDue(
        now: Long, lastTry: Long, startMin: Int, endMin: Int,
        zone: ZoneId = ZoneId.systemDefault()
    ): Boolean = inWindow(now, startMin, endMin, zone) && now - lastTry >= SYNC_EVERY_MS

    /** When to look again. */
    fun nextSyncAt(
        now: Long, lastTry: Long, startMin: Int, endMin: Int,
        zone: ZoneId = ZoneId.systemDefault()
    ): Long {
        val day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val s = Plan.minuteOfDay(day, startMin, zone)
        val e = Plan.minuteOfDay(day, endMin, zone)
        // Before the window, wait for today's start; at or after its end, wait for tomorrow's
        // start.
        if (now < s) return s
        if (now >= e) return Plan.minuteOfDay(day.plusDays(1), startMin, zone)
        // Thirty minutes after the last try but at least one minute from now; with lastTry ten
        // minutes ago this gives now plus 20 minutes, and a result at or past the end rolls to the
        // next day's start.
        val t = maxOf(lastTry + SYNC_EVERY_MS, now + 60_000)
        return if (t < e) t else Plan.minuteOfDay(day.plusDays(1), startMin, zone)
    }

    /** Human status line for an HTTP error code. */
    fun httpError(code: Int): String = when (code) {
        404 -> "The CRM address is not right, or the CRM theme is older than 1.7.1."
        403 -> "The website refused the request (403)."
        401 -> "The token is wrong or was regenerated - copy the new one from the CRM Settings."
        in 500..599 -> "The website had a problem ($code). Try again later."
        else -> "Unexpected answer from the website ($code)."
    }
}
