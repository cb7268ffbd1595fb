/*
 * A small JSON reader for the licence server's answers: objects become Map<String, Any?>, arrays
 * List<Any?>, numbers Double, and strings, true, false and null their Kotlin values. Anything
 * malformed, including text after the value, throws IllegalArgumentException.
 */
package com.dalvavia.smscaster

/**
 * Parsing runs in one pass from left to right; each reader method starts at i and leaves i just
 * after what it read.
 */
object MiniJson {
    fun parse(text: String): Any? {
        val r = Reader(text)
        val v = r.value()
        r.ws()
        // The whole text must be used: "1 2" stops at i = 2 of 3 and throws.
        require(r.i == text.length) { "Text after the JSON value at ${r.i}" }
        return v
    }

    private class Reader(val s: String) {
        var i = 0

        fun ws() { while (i < s.length && s[i] in " \t\r\n") i++ }

        fun fail(): Nothing = throw IllegalArgumentException("Bad JSON at $i")

        /**
         * Skips whitespace first, so callers need not skip it before a delimiter.
         */
        fun eat(c: Char) { ws(); if (i >= s.length || s[i] != c) fail(); i++ }

        fun value(): Any? {
            ws()
            if (i >= s.length) fail()
            // The first character picks the reader; anything else goes to word, which fails unless
            // a literal or number starts here.
            return when (s[i]) {
                '{' -> obj()
                '[' -> arr()
                '"' -> str()
                else -> word()
            }
        }

        fun obj(): Map<String, Any?> {
            val m = LinkedHashMap<String, Any?>()
            eat('{'); ws()
            // Handles "{}"; otherwise at least one member must follow.
            if (s.getOrNull(i) == '}') { i++; return m }
            while (true) {
                // Keys must be quoted strings; a repeated key keeps its first position but takes
                // the later value.
                ws(); val k = str(); eat(':'); m[k] = value(); ws()
                // After a comma the next member is required, so "{\"a\":1,}" fails in str at the
                // '}'.
                if (s.getOrNull(i) == ',') i++ else break
            }
            eat('}')
            return m
        }

        fun arr(): List<Any?> {
            val l = ArrayList<Any?>()
            eat('['); ws()
            if (s.getOrNull(i) == ']') { i++; return l }
            while (true) {
                // A trailing comma, as in "[1,]", fails when value meets ']' and word finds no
                // literal or number.
                l.add(value()); ws()
                if (s.getOrNull(i) == ',') i++ else break
            }
            eat(']')
            return l
        }

        fun str(): String {
            if (s.getOrNull(i) != '"') fail()
            i++
            val b = StringBuilder()
            while (true) {
                // Running out of text before the closing quote throws.
                val c = s.getOrNull(i++) ?: fail()
                when {
                    c == '"' -> return b.toString()
                    // Raw control characters below space must be escaped; an unescaped tab or
                    // newline throws.
                    c < ' ' -> fail()
                    c != '\\' -> b.append(c)
                    else -> when (s.getOrNull(i++)) {
                        '"' -> b.append('"'); '\\' -> b.append('\\'); '/' -> b.append('/')
                        'b' -> b.append('\b'); 'f' -> b.append('\u000C'); 'n' -> b.append('\n')
                        'r' -> b.append('\r'); 't' -> b.append('\t')
                        'u' -> {
                            if (i + 4 > s.length) fail()
                            b.append(s.substring(i, i + 4).toIntOrNull(16)?.toChar() ?: fail()); i += 4
                        }
                        else -> fail()
                    }
                }
            }
        }

        fun word(): Any? {
            for ((w, v) in listOf("true" to true, "false" to false, "null" to null)) {
                if (s.startsWith(w, i)) { i += w.length; return v }
            }
            // find may match later in the text, so only a match starting exactly at i counts;
            // "-0.5e3" becomes -500.0.
            val m = NUMBER.find(s, i)?.takeIf { it.range.first == i } ?: fail()
            i = m.range.last + 1
            return m.value.toDouble()
        }
    }

    /**
     * No leading '+', no ".5" and no "5."; "01" matches only "0", and the '1' left over then fails
     * the caller.
     */
    private val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")
}
