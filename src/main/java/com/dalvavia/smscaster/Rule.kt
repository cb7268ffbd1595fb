/*
 * Describes a product's sending rule: message template, day window, source, campaign link, plus
 * audit counts from the last sync.
 */
package com.dalvavia.smscaster

data class Rule(val id: Long, val product: String, val templateTitle: String, val message: String,
                val days: Int, val source: String, val active: Boolean,
                val useSignature: Boolean, val campaignId: Long, val repeatDays: Int = 0,
                // audit kali akhir + sejarah hantar
                val lastSync: Long, val lastFound: Int, val lastError: String, val queued: Int = 0, val sent: Int = 0)
