package com.dalvavia.smscaster

/** Release metadata for an available app update. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
    val mandatory: Boolean,
    val notes: String,
)
