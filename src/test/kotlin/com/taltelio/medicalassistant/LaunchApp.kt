/*
 * Launches MainActivity under Robolectric against two local HTTP servers and prints what happens
 * instead of asserting it. One server takes stats events on the port named by the stats_api_url
 * resource, and the other serves a temp folder holding version.json. The run accepts the first
 * dialog, waits for a second dialog and for the database flag in app_data, then prints the
 * WebView's URL and a count read through the "Android" JavaScript bridge. Finishing the activity
 * should yield an "offline" stats event, after which app log lines and both servers' records are
 * printed.
 */
package com.taltelio.medicalassistant

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.taltelio.medicalassistant.stubs.StatsServerStub
import com.taltelio.medicalassistant.stubs.UpdateHostStub
import com.taltelio.medicalassistant.update.VersionInfoFetcher
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** Starts the app as Android does, with the stand-ins of stubs/. Not in the default test run: mvn -q test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val folder = Files.createTempDirectory("update-host").toFile()
        // versionCode 2 is the value NoticeAndUpdateTest serves to get the download dialog, so an
        // update offer should follow the notice.
        folder.resolve("version.json").writeText(
            """{"versionCode": 2, "versionName": "2.0", "downloadUrl": "http://127.0.0.1/app.apk", "releaseNotes": "更新说明"}"""
        )
        // The stats server must bind the exact port in the app's configured URL, because the app
        // reads its target from that resource.
        val statsPort = Uri.parse(context.getString(R.string.stats_api_url)).port
        StatsServerStub(context.getString(R.string.stats_app_id), context.getString(R.string.stats_api_key), statsPort).use { stats ->
            UpdateHostStub(folder).use { updates ->
                System.setProperty(VersionInfoFetcher.VERSION_URL_PROPERTY, updates.url("version.json"))
                val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
                val activity = controller.get()
                TestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
                val notice = ShadowAlertDialog.getLatestAlertDialog()
                println("Notice: ${shadowOf(notice).title}")
                notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                // Waits for a dialog other than the notice. waitFor returns false after 10 s
                // rather than failing, so without one the next line prints the notice's own
                // message.
                TestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog() != notice }
                println("Update dialog: ${ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message }}")
                TestSupport.waitFor { context.getSharedPreferences("app_data", 0).getBoolean("database_initialized", false) }
                // The !! throws if the activity never assigned its WebView.
                val webView = activity.mainWebView!!
                println("WebView loaded: ${shadowOf(webView).lastLoadedUrl}")
                // Throws if nothing is registered under "Android" or the object has another type.
                val bridge = shadowOf(webView).getJavascriptInterface("Android") as SimpleWebAppInterface
                println("Diseases in the database (bridge): ${bridge.getAndroidDiseaseCount()}")
                activity.finish()
                // finish comes before the lifecycle teardown so the activity is finishing, which
                // StatsReporterTest shows is when "offline" is sent.
                controller.pause().stop().destroy()
                // Shorter 3 s limit. The result is ignored and the printout shows whatever
                // arrived.
                TestSupport.waitFor(3_000) { "offline" in stats.eventNames() }
                ShadowLog.getLogs().filter { it.tag in APP_TAGS }.forEach { println("log ${it.tag}: ${it.msg}") }
                println("Update host received: ${updates.requests}")
                println("Stats server accepted: ${stats.events()}")
            }
        }
    }

    companion object {
        /**
         * Only log lines under these tags are printed, which keeps framework noise out of the
         * output.
         */
        val APP_TAGS = setOf("MainActivity", "DiseaseImportService", "DataLoad", "StatsReporter", "AppUpdateCoordinator")
    }
}
