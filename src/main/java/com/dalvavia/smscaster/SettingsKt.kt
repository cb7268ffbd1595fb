/*
 * Formats a minutes-since-midnight count as zero-padded hours and minutes, e.g. 605 gives "10:05".
 */
@file:JvmName("SettingsKt")

package com.dalvavia.smscaster

fun fmtMinutes(m: Int): String = "%02d:%02d".format(m / 60, m % 60)
