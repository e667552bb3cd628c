/*
 * Reports usage events by posting a small JSON object to the URL held in string resources, with
 * the app id and API key sent as headers. Each body carries the event name, app id, a per-install
 * device id, the build's version name and code, and the send time in milliseconds. The device id
 * and the download-sent flag share the stats_prefs SharedPreferences file. Posting runs on the
 * caller's thread and can hold it through both the connect and the read timeout.
 */
package com.taltelio.medicalassistant.analytics

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.taltelio.medicalassistant.BuildConfig
import com.taltelio.medicalassistant.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Usage statistics: each call posts one event as JSON to R.string.stats_api_url. The calls block
 * and never throw; a failed post is only logged.
 */
object StatsReporter {
    private const val TAG = "StatsReporter"
    private const val PREFS_NAME = "stats_prefs"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_DOWNLOAD_SENT = "download_sent"
    /**
     * Applied separately to connecting and to reading the response, so one call can wait about 10
     * seconds before it gives up.
     */
    private const val TIMEOUT_MS = 5_000

    private val gson = Gson()

    fun sendHeartbeat(context: Context) {
        send(context, "heartbeat")
    }

    /**
     * The download event is recorded as sent only once the server accepted it, so a failed one is
     * sent again on the next launch.
     */
    fun sendDownloadIfFirstLaunch(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Once a download event has been accepted, every later call returns here without any
        // network request.
        if (prefs.getBoolean(KEY_DOWNLOAD_SENT, false)) return
        if (send(context, "download")) {
            // apply writes to disk in the background, but the in-memory preferences already hold
            // true, so a second call in the same process returns early.
            prefs.edit().putBoolean(KEY_DOWNLOAD_SENT, true).apply()
        }
    }

    fun sendOffline(context: Context) {
        send(context, "offline")
    }

    private fun deviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The first call stores a random UUID; later calls return the stored value, so all events
        // from one install carry the same id until app data is cleared.
        return prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    /** Returns true when the server answered with a 2xx status. */
    private fun send(context: Context, event: String): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            val appId = context.getString(R.string.stats_app_id)
            val body = gson.toJson(
                mapOf(
                    "event" to event,
                    "appId" to appId,
                    "deviceId" to deviceId(context),
                    "versionName" to BuildConfig.VERSION_NAME,
                    "versionCode" to BuildConfig.VERSION_CODE,
                    "timestamp" to System.currentTimeMillis()
                )
            )
            connection = (URL(context.getString(R.string.stats_api_url)).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("X-App-Id", appId)
                setRequestProperty("X-Api-Key", context.getString(R.string.stats_api_key))
            }
            // The body has to be written before responseCode is read, because reading the status
            // is what completes the request and waits for the answer.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            Log.i(TAG, "$event -> $status")
            // For example 200 or 204 count as accepted, while 304 or 500 return false.
            status in 200..299
        } catch (e: Exception) {
            // Any exception, such as a missing resource, a malformed URL or a timeout, ends here
            // and is reported as false instead of reaching the caller.
            Log.w(TAG, "$event 上报失败: ${e.message}")
            false
        } finally {
            // Runs on success and on failure; connection is still null when the failure happened
            // before openConnection.
            connection?.disconnect()
        }
    }
}
