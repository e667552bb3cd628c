/*
 * Fetches the update manifest with an HTTP GET and parses it into RemoteVersionInfo, returning
 * null rather than throwing on any non-2xx status, network failure or parse error.
 */
package com.taltelio.medicalassistant.update

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL

object VersionInfoFetcher {
    private const val VERSION_URL = "https://updates.example/assets/apk/version.json"

    /** JVM system property that replaces VERSION_URL, e.g. with an update host on this machine. */
    const val VERSION_URL_PROPERTY = "medicalassistant.versionUrl"
    private const val CONNECT_TIMEOUT_MS = 12_000
    private const val READ_TIMEOUT_MS = 12_000

    private val gson = Gson()

    fun fetch(): RemoteVersionInfo? {
        var connection: HttpURLConnection? = null
        return try {
            // When the system property is set, its URL is used instead of the built-in one; a URL
            // that does not open an HttpURLConnection fails the cast and lands in the catch below.
            connection = (URL(System.getProperty(VERSION_URL_PROPERTY, VERSION_URL)).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                instanceFollowRedirects = true
            }

            val status = connection.responseCode
            if (status !in 200..299) {
                return null
            }

            connection.inputStream.bufferedReader().use { reader ->
                gson.fromJson(reader.readText(), RemoteVersionInfo::class.java)
            }
        } catch (_: Exception) {
            null
        } finally {
            // Runs on every exit, including the early return; connection is still null if building
            // the URL threw.
            connection?.disconnect()
        }
    }
}
