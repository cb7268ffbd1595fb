/*
 * Pairs a last attempt time with whether sending is still waiting.
 */
package com.dalvavia.smscaster

data class RuleHistory(val lastAttempt: Long, val waiting: Boolean)
