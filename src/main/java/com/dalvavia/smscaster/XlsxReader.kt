/*
 * Turns .xlsx bytes into a grid of cell strings and, if wanted, into comma-separated text.
 * readRows unzips the xl/ entries, finds the first worksheet through workbook.xml and its
 * relationships, and falls back to the lowest-numbered sheetN.xml if that fails. It then loads the
 * shared-string table and converts each cell with texts, colIndex and number. toText flattens the
 * grid, and readText runs readRows followed by toText, keeping no state between calls.
 */
package com.dalvavia.smscaster

import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Minimal, dependency-free reader for .xlsx workbooks. It parses the XML parts
 * directly from the zip. It reads the workbook's first worksheet and places
 * cells by their A1 column letters, so skipped blank cells can't shift a value
 * out of alignment. Shared strings, inline strings, booleans, error values and
 * numbers are handled. [readRows] exposes the raw cell grid (one list per row)
 * for callers that have to map columns to specific fields.
 */
object XlsxReader {

    /**
     * The factory keeps its default settings, so it is not namespace-aware; that is why readRows
     * can match the attribute "r:id" by its literal qualified name.
     */
    private fun doc(bytes: ByteArray): Document {
        val f = DocumentBuilderFactory.newInstance()
        try {
            // With this feature set, a part that contains a DOCTYPE fails to parse. A parser that
            // doesn't know the feature throws, the exception is ignored, and parsing goes ahead
            // without it.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (_: Exception) {}
        return f.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
    }

    /// Concatenates every <t> text node under [el]. A rich-text string splits
    /// its value across several <t> runs, so all of them are joined. Text
    /// belonging to `<rPh>` (the phonetic-guide annotation Excel keeps
    /// alongside CJK cells) is skipped, as it is not part of the cell value.
    private fun texts(el: Element): String {
        val sb = StringBuilder()
        val ts = el.getElementsByTagName("t")
        for (i in 0 until ts.length) {
            val t = ts.item(i)
            // Only the direct parent is checked, so a <t> run nested deeper inside <rPh> would
            // still be included.
            if (t.parentNode?.nodeName == "rPh") continue
            sb.append(t.textContent)
        }
        return sb.toString()
    }

    /// Number of columns a worksheet can hold (A..XFD).
    private const val MAX_COLUMNS = 16384

    /// Zero-based column index from an A1-style cell reference ("B7" -> 1).
    /// Returns -1 when there are no column letters or the column lies beyond
    /// the worksheet's last column.
    private fun colIndex(ref: String): Int {
        var n = 0
        for (ch in ref) {
            // Letters are read as base 26 with A=1, so "AB12" gives 1, then 1*26+2=28 and stops at
            // '1', returning 27. "XFD" reaches exactly 16384 and returns 16383.
            if (ch in 'A'..'Z') n = n * 26 + (ch - 'A' + 1)
            else if (ch in 'a'..'z') n = n * 26 + (ch - 'a' + 1)
            else break
            // Checking inside the loop stops a long run of letters before n can overflow.
            if (n > MAX_COLUMNS) return -1
        }
        return n - 1
    }

    /// Normalises a worksheet numeric value ("9.17512E10") to plain decimal
    /// text without scientific notation or trailing zeros; text that isn't a
    /// number is returned trimmed.
    fun number(v: String): String = try {
        // "9.17512E10" becomes 91751200000, and "1.50" becomes "1.5".
        BigDecimal(v.trim()).stripTrailingZeros().toPlainString()
    } catch (_: Exception) {
        v.trim()
    }

    /// The workbook's first worksheet as a grid of cell strings, one inner list per
    /// row, with blank cells kept in their lettered column so each value sits at
    /// the index of its column.
    fun readRows(bytes: ByteArray): List<List<String>> {
        val files = HashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { z ->
            while (true) {
                val e = z.nextEntry ?: break
                // Only entries under xl/ are kept in memory; if a name appears twice, the later
                // entry replaces the earlier one.
                if (e.name.startsWith("xl/")) files[e.name] = z.readBytes()
            }
        }
        // Resolve the first sheet through workbook.xml and its rels rather than
        // assuming "sheet1.xml", since the part name need not match the order
        // of the workbook's tabs.
        val sheetPath: String? = try {
            val wb = files["xl/workbook.xml"]
            val rels = files["xl/_rels/workbook.xml.rels"]
            if (wb == null || rels == null) null else {
                val sh = doc(wb).getElementsByTagName("sheet")
                // When the workbook lists no sheet, rid stays empty, so no relationship can match
                // and found stays null.
                val rid = if (sh.length > 0) (sh.item(0) as Element).getAttribute("r:id") else ""
                val rl = doc(rels).getElementsByTagName("Relationship")
                var found: String? = null
                for (i in 0 until rl.length) {
                    val r = rl.item(i) as Element
                    // The loop does not stop at a match, so if several relationships share the id,
                    // the last one wins.
                    if (rid.isNotEmpty() && r.getAttribute("Id") == rid) {
                        val t = r.getAttribute("Target")
                        // Targets are relative to xl/ unless they start with "/"
                        // (absolute package path, less common but valid).
                        found = if (t.startsWith("/")) t.substring(1) else "xl/$t"
                    }
                }
                found
            }
        } catch (e: Exception) {
            // Any parse failure here leads to the sheetN.xml fallback below instead of aborting
            // the read.
            null
        }
        val effectivePath = when {
            // The target resolved from workbook.xml, if that entry exists.
            sheetPath != null && files.containsKey(sheetPath) -> sheetPath
            // Otherwise the lowest-numbered sheetN.xml.
            else -> {
                val candidates = files.keys.filter { it.matches(Regex("xl/worksheets/sheet[0-9]+[.]xml")) }
                // The N values are compared as numbers, so sheet2 comes before sheet10.
                candidates.minByOrNull { it.filter(Char::isDigit).toInt() }
            }
        } ?: return emptyList()
        val sheetBytes = files[effectivePath] ?: return emptyList()
        val shared = ArrayList<String>()
        files["xl/sharedStrings.xml"]?.let { sb ->
            val si = doc(sb).getElementsByTagName("si")
            // Entries are added in document order, so their list positions match the indices that
            // t="s" cells store.
            for (i in 0 until si.length) shared.add(texts(si.item(i) as Element))
        }
        val rows = ArrayList<List<String>>()
        // The rows' own r attributes are ignored, so a skipped empty row produces no entry, and a
        // list index is not necessarily the sheet row number.
        val rowNodes = doc(sheetBytes).getElementsByTagName("row")
        for (i in 0 until rowNodes.length) {
            val cells = ArrayList<String>()
            val cs = (rowNodes.item(i) as Element).getElementsByTagName("c")
            for (j in 0 until cs.length) {
                val c = cs.item(j) as Element
                var col = colIndex(c.getAttribute("r"))
                // The fallback places such a cell just after the last column filled so far.
                if (col < 0) col = cells.size  // no usable r attribute; fall back to position
                val type = c.getAttribute("t")
                val v = c.getElementsByTagName("v").let { if (it.length > 0) it.item(0).textContent else "" }
                val value = when (type) {
                    "s" -> v.trim().toIntOrNull()?.let { shared.getOrNull(it) } ?: ""
                    "str" -> v
                    "inlineStr" -> texts(c)
                    "b" -> if (v.trim() == "1") "TRUE" else "FALSE"
                    "e" -> v  // error values like "#REF!" are kept as-is
                    else -> if (v.isBlank()) "" else number(v)
                }
                // The list is padded up to the column, so a cell at D with one cell filled grows
                // the list from size 1 to 4. Rows end at their last present cell, so rows can
                // differ in length.
                while (cells.size <= col) cells.add("")
                cells[col] = value
            }
            rows.add(cells)
        }
        return rows
    }

    /// The rows as text: one line per row, cells joined with ",". Each cell value
    /// has its commas and newlines replaced by spaces and is trimmed first, so a
    /// value can't add extra cells or lines to the output.
    fun toText(rows: List<List<String>>): String = rows.joinToString("\n") { r ->
        r.joinToString(",") { it.replace(',', ' ').replace('\n', ' ').trim() }
    }

    /**
     * The result is empty text when no worksheet is found.
     */
    fun readText(bytes: ByteArray): String = toText(readRows(bytes))
}
