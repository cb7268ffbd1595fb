/*
 * Formats a minutes-since-midnight count as zero-padded hours and minutes, e.g. 605 gives "10:05",
 * and a time in millis as day, short month and 24-hour time, e.g. "05 Mar 14:30".
 */
@file:JvmName("SettingsKt")

package com.dalvavia.smscaster

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun fmtMinutes(m: Int): String = "%02d:%02d".format(m / 60, m % 60)

fun fmtWhen(at: Long): String = SimpleDateFormat("dd MMM HH:mm", Locale.US).format(Date(at))
