package com.taltelio.medicalassistant.update

/**
 * The contents of version.json as VersionInfoFetcher parses it.
 */
data class RemoteVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val releaseNotes: String? = null
)
