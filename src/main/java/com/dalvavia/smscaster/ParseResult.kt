/*
 * What PhoneParser.parse found: the unique contacts in order, the rows with no usable number and
 * the numbers dropped as repeats.
 */
package com.dalvavia.smscaster

data class ParseResult(val contacts: List<Contact>, val invalid: Int, val duplicates: Int)
