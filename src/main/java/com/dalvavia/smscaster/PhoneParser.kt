package com.dalvavia.smscaster

/**
 * Extracts phone numbers + names from loosely-formatted text, tolerating
 * headers, country-code variants (+91 / 91 / 0), junk numbers and duplicates.
 */
object PhoneParser {

    private val phoneHeaders = listOf("phone", "mobile", "number", "contact", "cell", "whatsapp")
    private val nameHeaders = listOf("name", "customer", "party", "client")

    /**
     * '+' numbers with 8-15 digits are kept as is; otherwise an Indian mobile
     * (10 digits starting 6-9, optionally prefixed by 91 or 0) becomes +91.
     */
    fun normalize(raw: String): String? {
        val s = raw.trim()
        val plus = s.startsWith("+")
        val d = s.filter { it.isDigit() }
        if (d.isEmpty()) return null
        if (plus) return if (d.length in 8..15) "+$d" else null
        val local = when {
            d.length == 12 && d.startsWith("91") -> d.substring(2)
            d.length == 11 && d.startsWith("0") -> d.substring(1)
            else -> d
        }
        if (local.length == 10 && local[0] in '6'..'9') return "+91$local"
        return null
    }

    private fun hasLetter(s: String) = s.any { it.isLetter() }

    /** Split a row into trimmed cells. */
    private fun splitCells(line: String): List<String> =
        line.split(',', ';', '\t').map { it.trim().trim('"', '\'').trim() }

    /** Header-aware parse: locate phone/name columns, else scan each row's cells. */
    fun parse(text: String): ParseResult {
        val rows = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (rows.isEmpty()) return ParseResult(emptyList(), 0, 0)

        // Header detection on the first row: is it a header or data?
        var phoneCol = -1
        var nameCol = -1
        var dataRows: List<String> = rows
        val firstCells = splitCells(rows[0])
        if (firstCells.none { normalize(it) != null }) {
            val lower = firstCells.map { it.lowercase() }
            phoneCol = lower.indexOfFirst { h ->
                !h.contains("name") && phoneHeaders.any { h.contains(it) }
            }
            nameCol = lower.indexOfFirst { h -> nameHeaders.any { h.contains(it) } }
            // Skip the first row only if it names phone/name columns or is entirely
            // text; otherwise it is treated as data.
            dataRows = if (phoneCol >= 0 || nameCol >= 0 || firstCells.all { hasLetter(it) || it.isEmpty() }) {
                rows.drop(1)
            } else {
                rows
            }
        }

        val seen = LinkedHashMap<String, String>() // phone -> name (dedupe)
        var invalid = 0
        var duplicates = 0

        fun add(phone: String, name: String) {
            if (seen.containsKey(phone)) {
                duplicates++
                // keep the first non-empty name
                if (seen[phone].isNullOrBlank() && name.isNotBlank()) seen[phone] = name
            } else {
                seen[phone] = name
            }
        }

        for (line in dataRows) {
            val cells = splitCells(line)
            if (phoneCol >= 0) {
                val p = cells.getOrNull(phoneCol)?.let { normalize(it) }
                if (p == null) {
                    invalid++
                } else {
                    val name = cells.getOrNull(nameCol) ?: ""
                    add(p, name)
                }
            } else {
                // free text: every row may hold 1+ phones; with a single phone, bind
                // the first cell that is not a phone and has a letter as its name
                val phones = cells.mapNotNull { normalize(it) }
                if (phones.isEmpty()) {
                    invalid++
                } else if (phones.size == 1) {
                    val name = cells.firstOrNull {
                        val n = normalize(it)
                        n == null && hasLetter(it)
                    } ?: ""
                    add(phones[0], name)
                } else {
                    phones.forEach { add(it, "") }
                }
            }
        }

        return ParseResult(seen.map { Contact(it.key, it.value) }, invalid, duplicates)
    }
}
