/*
 * Stores SMS campaigns, their recipients, message templates and CRM rules in one SQLite database,
 * and answers the sending scheduler's questions about what may go out next. A recipient row moves
 * from pending to sending through markSending, then to sent, delivered or failed through the mark
 * methods or settleStuck, and its attempt_at stamp drives the per-day cap, the per-phone hold
 * window and stuck detection. nextJob does not claim its row, so the same row comes back until
 * markSending changes its status. CRM rules each feed one campaign through queueForRule, which
 * creates or refreshes that campaign and records synced phones in rule_phones.
 */
package com.dalvavia.smscaster

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One helper per process, opened with schema version 3; the constructor is private, so instances
 * come only from get.
 */
class Db private constructor(ctx: Context) :
    SQLiteOpenHelper(ctx.applicationContext, "smscaster.db", null, 3) {

    companion object {
        /**
         * Volatile makes an instance built on one thread visible to others that read it outside
         * the synchronized block.
         */
        @Volatile
        private var instance: Db? = null
        /**
         * Double-checked locking: the unsynchronized read serves later calls, and the second check
         * inside the lock stops two threads from each building a helper.
         */
        fun get(ctx: Context): Db =
            instance ?: synchronized(this) { instance ?: Db(ctx).also { instance = it } }
    }

    /**
     * Held so holdFrom and gapUnblockAt can read the gap setting on every call rather than once at
     * construction.
     */
    private val appCtx = ctx.applicationContext

    /**
     * Runs only for a new database and builds the complete version-3 schema at once, so onUpgrade
     * never runs for it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // A perDayCap or gapSec of 0 means no limit; paused is 1 or 0 and removes the campaign
        // from every scheduler query.
        db.execSQL("""CREATE TABLE campaigns(id INTEGER PRIMARY KEY AUTOINCREMENT,
            name TEXT NOT NULL, message TEXT NOT NULL, created INTEGER NOT NULL,
            paused INTEGER NOT NULL DEFAULT 0,
            perDayCap INTEGER NOT NULL DEFAULT 0, gapSec INTEGER NOT NULL DEFAULT 0,
            useSignature INTEGER NOT NULL DEFAULT 0)""")
        // Status holds pending, sending, sent, delivered or failed; a timestamp of 0 means that
        // step has not happened.
        db.execSQL("""CREATE TABLE recipients(id INTEGER PRIMARY KEY AUTOINCREMENT,
            campaign_id INTEGER NOT NULL, phone TEXT NOT NULL, name TEXT NOT NULL DEFAULT '',
            status TEXT NOT NULL DEFAULT 'pending', error TEXT NOT NULL DEFAULT '',
            attempt_at INTEGER NOT NULL DEFAULT 0, sent_at INTEGER NOT NULL DEFAULT 0,
            delivered_at INTEGER NOT NULL DEFAULT 0)""")
        // Serves the per-campaign status filters used in the list, count and scheduler queries.
        db.execSQL("CREATE INDEX idx_rec_campaign ON recipients(campaign_id, status)")
        db.execSQL("CREATE INDEX idx_rec_attempt ON recipients(attempt_at)")
        // Serves the hold and unblock lookups, which search other rows by phone and attempt time.
        db.execSQL("CREATE INDEX idx_rec_phone ON recipients(phone, attempt_at)")
        db.execSQL("CREATE TABLE templates(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, body TEXT NOT NULL)")
        createCrmTables(db)
    }

    /**
     * Shared by onCreate and the version-3 upgrade so both paths build identical CRM tables.
     */
    private fun createCrmTables(db: SQLiteDatabase) {
        // campaign_id stays 0 until the rule's first sync creates its campaign in queueForRule.
        db.execSQL("""CREATE TABLE rules(id INTEGER PRIMARY KEY AUTOINCREMENT,
            product TEXT NOT NULL, templateTitle TEXT NOT NULL DEFAULT '', message TEXT NOT NULL,
            days INTEGER NOT NULL DEFAULT 7, source TEXT NOT NULL DEFAULT '',
            active INTEGER NOT NULL DEFAULT 1, useSignature INTEGER NOT NULL DEFAULT 0,
            campaign_id INTEGER NOT NULL DEFAULT 0, repeatDays INTEGER NOT NULL DEFAULT 0,
            last_sync INTEGER NOT NULL DEFAULT 0, last_found INTEGER NOT NULL DEFAULT 0,
            last_error TEXT NOT NULL DEFAULT '')""")
        // The composite key keeps one row per rule and phone, so re-queuing a phone replaces its
        // row instead of adding one.
        db.execSQL("""CREATE TABLE rule_phones(rule_id INTEGER NOT NULL, phone TEXT NOT NULL,
            queued_at INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(rule_id, phone))""")
    }

    /**
     * Steps are cumulative: a version-1 database gets the three campaign columns and then the CRM
     * tables, in that order.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            // SQLite only accepts ADD COLUMN with NOT NULL when a default is given, and existing
            // rows take that 0.
            db.execSQL("ALTER TABLE campaigns ADD COLUMN perDayCap INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE campaigns ADD COLUMN gapSec INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE campaigns ADD COLUMN useSignature INTEGER NOT NULL DEFAULT 0")
        }
        if (oldVersion < 3) {
            createCrmTables(db)
            // IF NOT EXISTS makes this safe whether or not the index was already made.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_rec_phone ON recipients(phone, attempt_at)")
        }
    }

    /**
     * Returns the new campaign id; the campaign row and all its recipients are written in one
     * transaction, so a failure leaves none of them.
     */
    fun addCampaign(
        name: String,
        message: String,
        contacts: List<Contact>,
        perDayCap: Int = 0,
        gapSec: Int = 0,
        useSignature: Boolean = false
    ): Long {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val cid = db.insert("campaigns", null, ContentValues().apply {
                put("name", name)
                put("message", message)
                put("created", System.currentTimeMillis())
                // Negative values are stored as 0, for example a cap of -5 becomes 0, which the
                // scheduler reads as no cap.
                put("perDayCap", perDayCap.coerceAtLeast(0))
                put("gapSec", gapSec.coerceAtLeast(0))
                put("useSignature", if (useSignature) 1 else 0)
            })
            // Phones are compared as exact strings, so two spellings of one number both get a row.
            val seen = HashSet<String>() // one message per phone per campaign
            for (c in contacts) {
                if (!seen.add(c.phone)) continue
                db.insert("recipients", null, ContentValues().apply {
                    put("campaign_id", cid)
                    put("phone", c.phone)
                    put("name", c.name)
                })
            }
            // Marking success before the return lets the finally block commit; an exception skips
            // it and the transaction rolls back.
            db.setTransactionSuccessful()
            return cid
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Each campaign comes with counts from a LEFT JOIN, so a campaign without recipients still
     * appears with a total of 0; newest campaigns come first.
     */
    fun campaigns(): List<Campaign> {
        val out = ArrayList<Campaign>()
        // Pending and sending count as one waiting bucket and sent and delivered as one done
        // bucket, so the three buckets add up to the total.
        readableDatabase.rawQuery(
            """SELECT c.id, c.name, c.message, c.created, c.paused,
                COUNT(r.id),
                SUM(CASE WHEN r.status IN ('pending','sending') THEN 1 ELSE 0 END),
                SUM(CASE WHEN r.status IN ('sent','delivered') THEN 1 ELSE 0 END),
                SUM(CASE WHEN r.status='failed' THEN 1 ELSE 0 END),
                c.perDayCap, c.gapSec, c.useSignature
               FROM campaigns c LEFT JOIN recipients r ON r.campaign_id=c.id
               GROUP BY c.id ORDER BY c.id DESC""", null
        ).use { c ->
            while (c.moveToNext()) {
                out.add(
                    Campaign(
                        c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getInt(4) == 1,
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
                        c.getInt(9), c.getInt(10), c.getInt(11) == 1
                    )
                )
            }
        }
        return out
    }

    /**
     * Runs the full aggregate query over all campaigns and filters in memory, so its cost grows
     * with the number of campaigns.
     */
    fun campaign(id: Long): Campaign? = campaigns().firstOrNull { it.id == id }

    /**
     * Unpaused only campaigns are considered by nextJob, pendingCount and the other scheduler
     * counts, so pausing stops new sends without touching recipient rows.
     */
    fun setPaused(id: Long, paused: Boolean) {
        writableDatabase.update(
            "campaigns", ContentValues().apply { put("paused", if (paused) 1 else 0) },
            "id=?", arrayOf(id.toString())
        )
    }

    /**
     * Deletes recipients before the campaign in one transaction; a rule still pointing at this id
     * gets a new campaign on its next queueForRule call.
     */
    fun deleteCampaign(id: Long) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("recipients", "campaign_id=?", arrayOf(id.toString()))
            db.delete("campaigns", "id=?", arrayOf(id.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns how many rows were reset; attempt_at is kept, so these earlier attempts still count
     * against today's cap and the hold window.
     */
    fun retryFailed(campaignId: Long): Int = writableDatabase.update(
        "recipients",
        ContentValues().apply {
            put("status", "pending")
            put("error", "")
        },
        "campaign_id=? AND status='failed'", arrayOf(campaignId.toString())
    )

    /**
     * Filter values: null lists every row, sent also takes delivered, pending also takes sending,
     * and any other string must equal the status exactly, such as failed.
     */
    fun recipients(campaignId: Long, filter: String?): List<Recipient> {
        val out = ArrayList<Recipient>()
        val args = arrayListOf(campaignId.toString())
        val where = when (filter) {
            null -> "campaign_id=?"
            "sent" -> "campaign_id=? AND status IN ('sent','delivered')"
            "pending" -> "campaign_id=? AND status IN ('pending','sending')"
            else -> {
                // The filter is bound as an argument, never pasted into the SQL.
                args.add(filter)
                "campaign_id=? AND status=?"
            }
        }
        // $where is always one of the fixed clauses above; every value is passed as a bound
        // argument.
        readableDatabase.rawQuery(
            "SELECT id, campaign_id, phone, name, status, error, attempt_at FROM recipients WHERE $where ORDER BY id",
            args.toTypedArray()
        ).use { c ->
            while (c.moveToNext()) {
                out.add(
                    Recipient(
                        c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getLong(6)
                    )
                )
            }
        }
        return out
    }

    // ---- Scheduler queries ----

    // Campaigns still accepting sends: today's attempts must be under the cap
    private fun openClause(): String =
        "(c.perDayCap<=0 OR (SELECT COUNT(*) FROM recipients x WHERE x.campaign_id=c.id AND x.attempt_at>=?) < c.perDayCap)"

    // Held: another row for the same phone was attempted since the hold start.
    // Comparing r.id<>y.id keeps a row's own earlier attempts from holding it.
    private fun heldClause(): String =
        "EXISTS (SELECT 1 FROM recipients y WHERE y.phone=r.phone AND y.id<>r.id AND y.attempt_at>=?)"

    /**
     * Returns the start of the hold window; for example, if gapMs gives 3600000 and now is T, any
     * other attempt at or after T minus 3600000 holds the phone. A non-positive gap returns
     * Long.MAX_VALUE, which no attempt_at reaches.
     */
    private fun holdFrom(now: Long): Long {
        val g = GapRule.gapMs(Settings(appCtx).gapHours)
        return if (g <= 0) Long.MAX_VALUE else now - g  // no gap -> nothing is held
    }

    /**
     * Picks the oldest unpaused campaign's lowest pending recipient that is under its daily cap
     * and not held. The bound values follow the placeholder order: dayStart for openClause first,
     * then the hold start for heldClause.
     */
    fun nextJob(dayStart: Long = Plan.dayStart(System.currentTimeMillis()),
                now: Long = System.currentTimeMillis()): Job? {
        readableDatabase.rawQuery(
            """SELECT r.id, r.campaign_id, r.phone, r.name, r.status, r.error, r.attempt_at,
                c.message, c.name, c.gapSec, c.useSignature
               FROM recipients r JOIN campaigns c ON c.id=r.campaign_id
               WHERE r.status='pending' AND c.paused=0
                 AND ${openClause()} AND NOT ${heldClause()}
               ORDER BY c.id, r.id LIMIT 1""",
            arrayOf(dayStart.toString(), holdFrom(now).toString())
        ).use { c ->
            if (c.moveToFirst()) {
                // Columns 0 to 6 fill the recipient in readRecipient's order; 7 to 10 are the
                // campaign's message, name, gap and signature flag.
                return Job(
                    readRecipient(c), c.getString(7), c.getString(8),
                    c.getInt(9), c.getInt(10) == 1
                )
            }
        }
        return null
    }

    /**
     * Uses exactly nextJob's filters, so for the same arguments a zero here means nextJob returns
     * null.
     */
    fun pendingCount(dayStart: Long = Plan.dayStart(System.currentTimeMillis()),
                     now: Long = System.currentTimeMillis()): Int = readableDatabase.rawQuery(
        """SELECT COUNT(*) FROM recipients r JOIN campaigns c ON c.id=r.campaign_id
           WHERE r.status='pending' AND c.paused=0 AND ${openClause()} AND NOT ${heldClause()}""",
        arrayOf(dayStart.toString(), holdFrom(now).toString())
    ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    // Numbers skipped only because the no-repeat window still holds them
    fun gapBlockedCount(dayStart: Long = Plan.dayStart(System.currentTimeMillis()),
                        now: Long = System.currentTimeMillis()): Int = readableDatabase.rawQuery(
        """SELECT COUNT(*) FROM recipients r JOIN campaigns c ON c.id=r.campaign_id
           WHERE r.status='pending' AND c.paused=0 AND ${openClause()} AND ${heldClause()}""",
        arrayOf(dayStart.toString(), holdFrom(now).toString())
    ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    // Soonest epoch-millis any held number becomes sendable (where each one's blocking send escapes the window)
    fun gapUnblockAt(dayStart: Long = Plan.dayStart(System.currentTimeMillis()),
                     now: Long = System.currentTimeMillis()): Long {
        // gapUnblockAt reads the same gap setting that holdFrom reads.
        val hours = Settings(appCtx).gapHours
        // With no gap nothing is held, so 0 is returned as no time.
        if (hours <= 0) return 0L
        // For each sendable pending row the inner query finds the latest attempt on any other row
        // with that phone; rows whose latest attempt is inside the window are held, and MIN picks
        // the one that leaves the window first. No held rows gives NULL, returned as 0.
        return readableDatabase.rawQuery(
            """SELECT MIN(m) FROM (
                 SELECT (SELECT MAX(y.attempt_at) FROM recipients y
                          WHERE y.phone=r.phone AND y.id<>r.id) AS m
                 FROM recipients r JOIN campaigns c ON c.id=r.campaign_id
                 WHERE r.status='pending' AND c.paused=0 AND ${openClause()})
               WHERE m>=?""",
            arrayOf(dayStart.toString(), holdFrom(now).toString())
        ).use { if (it.moveToFirst() && !it.isNull(0)) GapRule.unblockAt(it.getLong(0), hours) else 0L }
    }

    // Every pending send in unpaused campaigns, ignoring caps and holds
    fun pendingAllCount(): Int = readableDatabase.rawQuery(
        "SELECT COUNT(*) FROM recipients r JOIN campaigns c ON c.id=r.campaign_id " +
            "WHERE r.status='pending' AND c.paused=0", null
    ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Counts rows in every campaign and status; markSending overwrites attempt_at, so each
     * recipient counts only for its latest attempt.
     */
    fun attemptsSince(since: Long): Int =
        readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM recipients WHERE attempt_at>=?", arrayOf(since.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Stamping attempt_at here is what makes the row count against the cap, hold other rows for
     * its phone and become a candidate for settleStuck.
     */
    fun markSending(id: Long, now: Long) {
        writableDatabase.update(
            "recipients",
            ContentValues().apply { put("status", "sending"); put("attempt_at", now); put("error", "") },
            "id=?", arrayOf(id.toString())
        )
    }

    // Current status of one recipient, or null if it doesn't exist
    fun status(id: Long): String? =
        readableDatabase.rawQuery("SELECT status FROM recipients WHERE id=?", arrayOf(id.toString()))
            .use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * The status guard means a late result for a row already delivered, failed or settled as stuck
     * leaves that row unchanged.
     */
    fun markSent(id: Long) {
        writableDatabase.update(
            "recipients",
            ContentValues().apply { put("status", "sent"); put("sent_at", System.currentTimeMillis()) },
            "id=? AND status='sending'", arrayOf(id.toString())
        )
    }

    /**
     * Delivered and failed rows are left as they are, so a failure report never overrides a
     * delivery.
     */
    fun markFailed(id: Long, error: String) {
        writableDatabase.update(
            "recipients",
            ContentValues().apply { put("status", "failed"); put("error", error) },
            "id=? AND status IN ('sending','sent')", arrayOf(id.toString())
        )
    }

    // Like markFailed, only touches rows that are still sending or sent
    fun markDelivered(id: Long) {
        // A delivery report can move a row straight from sending, without the sent step.
        writableDatabase.update(
            "recipients",
            ContentValues().apply { put("status", "delivered"); put("delivered_at", System.currentTimeMillis()) },
            "id=? AND status IN ('sending','sent')", arrayOf(id.toString())
        )
    }

    // Sends still marked sending since before olderThan are marked failed
    // rather than retried silently, since they may already have gone out.
    fun settleStuck(olderThan: Long) {
        // For example, with olderThan set to now minus 600000, every row stamped by markSending
        // earlier than that and still sending becomes failed with this message.
        writableDatabase.update(
            "recipients",
            ContentValues().apply {
                put("status", "failed")
                put("error", "No result from the phone - check the phone's own SMS app before retrying")
            },
            "status='sending' AND attempt_at<?", arrayOf(olderThan.toString())
        )
    }

    /**
     * Newest templates first.
     */
    fun templates(): List<Template> {
        val out = ArrayList<Template>()
        readableDatabase.rawQuery("SELECT id, title, body FROM templates ORDER BY id DESC", null)
            .use { c ->
                while (c.moveToNext()) out.add(Template(c.getLong(0), c.getString(1), c.getString(2)))
            }
        return out
    }

    fun addTemplate(title: String, body: String) {
        writableDatabase.insert("templates", null, ContentValues().apply {
            put("title", title); put("body", body)
        })
    }

    /**
     * Updates nothing if no template has this id.
     */
    fun updateTemplate(id: Long, title: String, body: String) {
        writableDatabase.update("templates", ContentValues().apply {
            put("title", title); put("body", body)
        }, "id=?", arrayOf(id.toString()))
    }

    fun deleteTemplate(id: Long) {
        writableDatabase.delete("templates", "id=?", arrayOf(id.toString()))
    }

    // ---- CRM rules ----

    private fun readRule(c: Cursor) = Rule(
        c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
        c.getString(5), c.getInt(6) == 1, c.getInt(7) == 1, c.getLong(8),
        c.getInt(14),
        c.getLong(9), c.getInt(10), c.getString(11), c.getInt(12), c.getInt(13)
    )

    /**
     * Besides the stored fields, each rule carries two counts: phones it has synced and its
     * campaign's sent or delivered rows; before the first sync campaign_id is 0, which matches no
     * AUTOINCREMENT id. readRule passes repeatDays, column 14, as the tenth constructor argument.
     */
    fun rules(): List<Rule> {
        val out = ArrayList<Rule>()
        readableDatabase.rawQuery(
            """SELECT u.id, u.product, u.templateTitle, u.message, u.days, u.source, u.active,
                u.useSignature, u.campaign_id, u.last_sync, u.last_found, u.last_error,
                (SELECT COUNT(*) FROM rule_phones p WHERE p.rule_id=u.id),
                (SELECT COUNT(*) FROM recipients r WHERE r.campaign_id=u.campaign_id AND r.status IN ('sent','delivered')),
                u.repeatDays
               FROM rules u ORDER BY u.id""", null
        ).use { c -> while (c.moveToNext()) out.add(readRule(c)) }
        return out
    }

    /**
     * Runs the full rules query and filters in memory.
     */
    fun rule(id: Long): Rule? = rules().firstOrNull { it.id == id }

    /**
     * Values are forced into range, for example days 0 becomes 1 and 400 becomes 365, repeatDays
     * is kept within 0 to 3650, and source is trimmed. campaign_id and the last_ fields are left
     * out, so updates keep them.
     */
    private fun ruleValues(product: String, templateTitle: String, message: String, days: Int,
                           source: String, active: Boolean, sig: Boolean, repeatDays: Int) =
        ContentValues().apply {
            put("repeatDays", repeatDays.coerceIn(0, 3650))
            put("product", product)
            put("templateTitle", templateTitle)
            put("message", message)
            put("days", days.coerceIn(1, CrmLogic.MAX_DAYS))
            put("source", source.trim())
            put("active", if (active) 1 else 0)
            put("useSignature", if (sig) 1 else 0)
        }

    /**
     * Only the rule row is created; its campaign is made on the first queueForRule call.
     */
    fun addRule(product: String, templateTitle: String, message: String, days: Int,
                source: String, active: Boolean, sig: Boolean, repeatDays: Int = 0): Long =
        writableDatabase.insert("rules", null,
            ruleValues(product, templateTitle, message, days, source, active, sig, repeatDays))

    /**
     * Two separate writes without a transaction; before the first sync campaign_id is 0, so the
     * campaign update matches no row.
     */
    fun updateRule(id: Long, product: String, templateTitle: String, message: String, days: Int,
                   source: String, active: Boolean, sig: Boolean, repeatDays: Int = 0) {
        val db = writableDatabase
        db.update("rules", ruleValues(product, templateTitle, message, days, source, active, sig, repeatDays),
            "id=?", arrayOf(id.toString()))
        // keep the rule's campaign in sync
        db.rawQuery("SELECT campaign_id FROM rules WHERE id=?", arrayOf(id.toString())).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) {
                // Uses the same name prefix as queueForRule so the campaign's name follows the
                // product.
                db.update("campaigns", ContentValues().apply {
                    put("name", "\uD83D\uDCE3 $product")
                    put("message", message)
                    put("useSignature", if (sig) 1 else 0)
                }, "id=?", arrayOf(c.getLong(0).toString()))
            }
        }
    }

    /**
     * Both deletes share one transaction, so synced phones are never left without their rule.
     */
    fun deleteRule(id: Long) {
        // forget synced phones (the campaign and its recipients are kept)
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("rule_phones", "rule_id=?", arrayOf(id.toString()))
            db.delete("rules", "id=?", arrayOf(id.toString()))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Records a full sync result; setRuleError below changes only the error and time, keeping the
     * last found count.
     */
    fun setRuleResult(id: Long, found: Int, error: String, at: Long) {
        writableDatabase.update("rules", ContentValues().apply {
            put("last_found", found)
            put("last_error", error)
            put("last_sync", at)
        }, "id=?", arrayOf(id.toString()))
    }

    fun setRuleError(id: Long, error: String, at: Long) {
        writableDatabase.update("rules", ContentValues().apply {
            put("last_error", error)
            put("last_sync", at)
        }, "id=?", arrayOf(id.toString()))
    }

    // Per-phone CRM info for one rule: last message date + whether one is still pending or sending
    fun ruleHistory(rule: Rule): Map<String, RuleHistory> {
        // Bound values follow placeholder order: the campaign id for the join first, then the rule
        // id. For example, a phone with recipient rows attempted at 1000 and 5000 gets 5000, and a
        // pending row makes the second value true.
        val out = HashMap<String, RuleHistory>()
        readableDatabase.rawQuery(
            """SELECT p.phone,
                COALESCE(MAX(r.attempt_at),0),
                COALESCE(SUM(CASE WHEN r.status IN ('pending','sending') THEN 1 ELSE 0 END),0),
                COUNT(r.id), p.queued_at
               FROM rule_phones p
               LEFT JOIN recipients r ON r.campaign_id=? AND r.phone=p.phone
               WHERE p.rule_id=? GROUP BY p.phone""",
            arrayOf(rule.campaignId.toString(), rule.id.toString())
        ).use { c ->
            while (c.moveToNext()) {
                // no recipient rows: fall back to when the phone was queued
                val last = if (c.getInt(3) == 0) c.getLong(4) else c.getLong(1)
                // A recipient row still pending with attempt_at 0 gives a last time of 0 even
                // though rows exist.
                out[c.getString(0)] = RuleHistory(last, c.getInt(2) > 0)
            }
        }
        return out
    }

    // One sync: merge a rule's new matches into its single campaign
    // (its own template + signature), creating the campaign on first use
    fun queueForRule(rule: Rule, contacts: List<Contact>): Long {
        // Campaign creation, the rule's link to it and every queued phone commit together or not
        // at all.
        val db = writableDatabase
        db.beginTransaction()
        try {
            var cid = rule.campaignId
            // also verify the campaign still exists (it may have been deleted)
            val campaignExists = cid > 0 && db.rawQuery(
                "SELECT 1 FROM campaigns WHERE id=?", arrayOf(cid.toString())
            ).use { it.moveToFirst() }
            // A new campaign takes the default cap and gap of 0 because those columns are not set
            // here.
            if (!campaignExists) {
                cid = db.insert("campaigns", null, ContentValues().apply {
                    put("name", "\uD83D\uDCE3 ${rule.product}")
                    put("message", rule.message)
                    put("created", System.currentTimeMillis())
                    put("useSignature", if (rule.useSignature) 1 else 0)
                })
                // Storing the id lets later syncs reuse this campaign; the Rule object passed in
                // still holds the old id, and the return value holds the new one.
                db.update("rules", ContentValues().apply { put("campaign_id", cid) },
                    "id=?", arrayOf(rule.id.toString()))
            } else {
                // An existing campaign is refreshed so it follows edits made to the rule since the
                // last sync.
                db.update("campaigns", ContentValues().apply {
                    put("name", "\uD83D\uDCE3 ${rule.product}")
                    put("message", rule.message)
                    put("useSignature", if (rule.useSignature) 1 else 0)
                }, "id=?", arrayOf(cid.toString()))
            }
            // Unlike addCampaign, no duplicate check is made here, so each contact given gets a
            // new recipient row even if its phone is already in the campaign.
            for (c in contacts) {
                // REPLACE rewrites an existing rule and phone pair, so queued_at moves to the
                // latest sync.
                db.insertWithOnConflict("rule_phones", null, ContentValues().apply {
                    put("rule_id", rule.id)
                    put("phone", c.phone)
                    put("queued_at", System.currentTimeMillis())
                }, SQLiteDatabase.CONFLICT_REPLACE)
                db.insert("recipients", null, ContentValues().apply {
                    put("campaign_id", cid)
                    put("phone", c.phone)
                    put("name", c.name)
                })
            }
            db.setTransactionSuccessful()
            return cid
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Lists every recipient in id order; a zero attempt time gives an empty cell, and other times
     * use the device's default time zone.
     */
    fun reportCsv(campaignId: Long): String {
        val sb = StringBuilder("Phone,Name,Status,Error,Attempted at\n")
        // Locale.US keeps the digits and separators fixed whatever the device language.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        for (r in recipients(campaignId, null)) {
            sb.append(csvQuote(r.phone)).append(',')
                .append(csvQuote(r.name)).append(',')
                .append(r.status).append(',')
                .append(csvQuote(r.error)).append(',')
                .append(if (r.attemptAt > 0) fmt.format(Date(r.attemptAt)) else "")
                .append('\n')
        }
        return sb.toString()
    }

    /**
     * Wraps the value in quotes and doubles inner quotes, so Ann "A" is written as "Ann ""A""" and
     * commas stay inside one field.
     */
    private fun csvQuote(s: String) = "\"" + s.replace("\"", "\"\"") + "\""

    /**
     * Expects recipient columns in the order both recipients and nextJob select them: id, campaign
     * id, phone, name, status, error, attempt time.
     */
    private fun readRecipient(c: Cursor) = Recipient(
        c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
        c.getString(4), c.getString(5), c.getLong(6)
    )
}
