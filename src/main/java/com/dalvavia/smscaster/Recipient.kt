/*
 * Holds one recipient's phone, name, send status, error and last attempt time.
 */
package com.dalvavia.smscaster

data class Recipient(val id: Long, val campaignId: Long, val phone: String, val name: String, val status: String, val error: String, val attemptAt: Long)
