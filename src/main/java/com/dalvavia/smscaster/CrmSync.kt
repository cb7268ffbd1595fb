/*
 * Pulls leads from a CRM over HTTPS and queues new numbers for each active product rule. fetch
 * builds one GET request and turns every HTTP, network and JSON failure into a message for the
 * user, returning either a lead list or an error. syncNow calls fetch once with the largest day
 * window among active rules, hands the shared list to CrmLogic.pick for each rule, and records a
 * result or an error per rule in Db. autoDue and autoSyncAsync use Settings to decide whether a
 * background sync is due, then run syncNow on a new thread. The running flag lets only one syncNow
 * work at a time.
 */
package com.dalvavia.smscaster

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLException

object CrmSync {

    /**
     * Set by compareAndSet when syncNow starts and cleared in its finally block.
     */
    private val running = AtomicBoolean(false)

    // Nolasa CRM leadu sarakstu; tikla kludas parvers lietotajam saprotama teksta.
    fun fetch(url: String, token: String, days: Int): FetchResult {
        // A null from cleanBase ends the call before any network work is done.
        val base = CrmLogic.cleanBase(url)
            ?: return FetchResult(null, "The CRM address must start with https:// (plain http is not allowed).")
        if (token.isBlank()) {
            return FetchResult(null, "Type the SMS token first (CRM, Settings, SMS app).")
        }

        // Declared outside the try so the finally block can disconnect it even when opening or
        // reading throws.
        var c: HttpURLConnection? = null
        return try {
            c = (URL(CrmLogic.endpoint(base, days)).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 7000
                readTimeout = 7000
                // Pret novirzisanos tokenu nenosutam citam adresem
                instanceFollowRedirects = false
                setRequestProperty("X-OM-SMS-Token", token.trim())
                setRequestProperty("Accept", "application/json")
            }

            // Reading responseCode sends the request. Because redirects are off, a 3xx status
            // arrives here instead of being followed.
            val code = c.responseCode
            if (code in 300..399) {
                return FetchResult(null, "The website redirects to another address - type the final https address of the CRM.")
            }
            if (code != 200) {
                return FetchResult(null, CrmLogic.httpError(code))
            }

            // The whole body is read before parsing. A body without a "leads" array throws
            // JSONException, which is caught below.
            val body = c.inputStream.bufferedReader().use { it.readText() }
            val arr = JSONObject(body).getJSONArray("leads")
            val out = ArrayList<CrmLead>()
            for (i in 0 until arr.length()) {
                // Only name is guarded against JSON null, which optString would return as the text
                // "null". Missing keys become empty strings.
                val o = arr.getJSONObject(i)
                out.add(
                    CrmLead(
                        id = o.optString("id"),
                        name = if (o.isNull("name")) "" else o.optString("name", ""),
                        phone = o.optString("phone"),
                        source = o.optString("source"),
                        created = o.optString("created")
                    )
                )
            }
            FetchResult(out, "")
        } catch (e: UnknownHostException) {
            FetchResult(null, "Cannot find the website - check the address and the internet.")
        } catch (e: SocketTimeoutException) {
            FetchResult(null, "The website did not answer in time.")
        } catch (e: SSLException) {
            FetchResult(null, "The secure connection failed (certificate or HTTPS problem).")
        } catch (e: JSONException) {
            FetchResult(null, "The website answered, but not with the leads list - is this the right CRM address?")
        } catch (e: IOException) {
            FetchResult(null, "No connection (${e.javaClass.simpleName}).")
        } catch (e: Exception) {
            // The last catch keeps fetch from throwing. Only the exception's class name reaches
            // the user.
            FetchResult(null, "Could not read the answer (${e.javaClass.simpleName}).")
        } finally {
            c?.disconnect()
        }
    }

    // Viena sinhronizacija vienlaicigi; leadus sadala pa aktivajiem likumiem.
    fun syncNow(ctx: Context): SyncSummary {
        // If another thread already holds the flag, compareAndSet fails and this call returns
        // without touching the database.
        if (!running.compareAndSet(false, true)) {
            return SyncSummary(false, "A sync is already running.")
        }
        try {
            val st = Settings(ctx)
            val db = Db.get(ctx)
            val now = System.currentTimeMillis()
            // Meginajumu pierakstam neatkarigi no rezultata
            st.crmLastTry = now

            val active = db.rules().filter { it.active }
            if (active.isEmpty()) {
                return SyncSummary(false, "No active product rule. Add one first.")
            }

            // Pieprasam lielako dienu skaitu no aktivajiem likumiem
            val maxDays = active.maxOf { it.days }
            // This turns anything that still escapes fetch into a FetchResult, so the per-rule
            // error recording below still runs.
            val res = try {
                fetch(st.crmUrl, st.crmToken, maxDays)
            } catch (e: Exception) {
                FetchResult(null, "Sync failed (${e.javaClass.simpleName}).")
            }
            val leads = res.leads
            // Null leads mean failure. An empty list is a success with zero leads.
            if (leads == null) {
                // Kludu pierakstam visiem aktivajiem likumiem
                active.forEach { db.setRuleError(it.id, res.error, now) }
                return SyncSummary(false, res.error)
            }

            val today = LocalDate.now()
            var queuedTotal = 0
            for (r in active) {
                try {
                    val hist = db.ruleHistory(r)
                    // Every rule gets the same list, fetched for maxDays, plus its own days,
                    // source, history and repeatDays. For example, with rules of 3 and 10 days,
                    // the list covers 10 days for both.
                    val fresh = CrmLogic.pick(leads, r.days, r.source, today, hist, r.repeatDays, now)
                    // A rule whose campaignId is 0 or less is queued even when fresh is empty.
                    // Otherwise an empty result skips queueForRule.
                    val needNew = fresh.isNotEmpty() || r.campaignId <= 0
                    if (needNew) db.queueForRule(r, fresh)
                    queuedTotal += fresh.size
                    // The empty string clears any earlier error on this rule.
                    db.setRuleResult(r.id, fresh.size, "", now)
                } catch (e: Exception) {
                    // Vienam likumam neizdevas iekarteja - parejo turpinam, novelojam tikai to
                    db.setRuleError(r.id, "Could not queue (${e.javaClass.simpleName})", now)
                }
            }
            // The call reports success even if some rules failed to queue. Those rules carry their
            // own error.
            return SyncSummary(true, "${leads.size} leads from the CRM, $queuedTotal new numbers queued.")
        } catch (e: Exception) {
            // This catches failures from Settings, Db or rules() before the per-rule loop.
            return SyncSummary(false, "Sync failed (${e.javaClass.simpleName}).")
        } finally {
            // The flag is cleared in finally so an early return or exception cannot leave it true
            // and block every later sync.
            running.set(false)
        }
    }

    // Vai pasreizejais brids pieprasa fona sinhronizaciju.
    fun autoDue(ctx: Context): Boolean {
        val st = Settings(ctx)
        // The cheap settings checks run before the database query.
        if (!st.enabled || st.crmToken.isBlank() || CrmLogic.cleanBase(st.crmUrl) == null) return false
        if (!CrmLogic.syncDue(System.currentTimeMillis(), st.crmLastTry, st.startMin, st.endMin)) return false
        // Bez neviena aktiva likuma nav ko vilkt
        return Db.get(ctx).rules().any { it.active }
    }

    // Sinhronizaciju palaiz atseviska pavediena, ja ta ir vajadzīga.
    fun autoSyncAsync(ctx: Context, onDone: (() -> Unit)?): Boolean {
        val ctxApp = ctx.applicationContext
        // An exception while deciding counts as "not due".
        val due = try { autoDue(ctxApp) } catch (e: Exception) { false }
        if (!due) return false
        // Stamped before the thread starts, so a call made in the meantime already passes the new
        // time to syncDue. syncNow writes it again.
        Settings(ctxApp).crmLastTry = System.currentTimeMillis()
        val work = Runnable {
            // Errors are swallowed so the worker thread ends quietly. onDone runs on this thread
            // after syncNow, whatever the outcome.
            try { syncNow(ctxApp) } catch (e: Exception) { }
            if (onDone != null) try { onDone() } catch (e: Exception) { }
        }
        Thread(work).start()
        // True means a sync was started, not that it succeeded.
        return true
    }
}
