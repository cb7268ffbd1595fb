/*
 * Immutable record of one stored message template: row id, title and body.
 */
package com.dalvavia.smscaster

data class Template(val id: Long, val title: String, val body: String)
