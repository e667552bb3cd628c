/*
 * Tests the first-launch notice dialog and the update check that may follow it. An UpdateHostStub
 * serves a temp folder whose version.json each test writes through serve. setUp points the app at
 * that host before any launch and resets the database singleton, and tearDown closes the host and
 * resets again. Completed checks are counted from log lines under the AppUpdateCoordinator tag,
 * and fetches from the host's request list. The cases cover a notice that only its button closes,
 * a higher versionCode that opens a download offer, and a same version, missing file or
 * unreachable host that show no dialog.
 */
package com.taltelio.medicalassistant

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.taltelio.medicalassistant.stubs.UpdateHostStub
import com.taltelio.medicalassistant.update.VersionInfoFetcher
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NoticeAndUpdateTest {
    /**
     * A getter, so each use fetches the application context of the running test.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var folder: File
    private lateinit var host: UpdateHostStub

    @Before
    fun setUp() {
        TestSupport.resetDatabase()
        folder = Files.createTempDirectory("update-host").toFile()
        host = UpdateHostStub(folder)
        // Must be set before TestSupport.launch, since the check reads the URL at launch.
        System.setProperty(VersionInfoFetcher.VERSION_URL_PROPERTY, host.url("version.json"))
    }

    @After
    fun tearDown() {
        host.close()
        TestSupport.resetDatabase()
    }

    /**
     * Only versionCode varies. versionName stays "9.9", and the dialog text and the log check in
     * the last test rely on it.
     */
    private fun serve(versionCode: Int) = File(folder, "version.json").writeText(
        """{"versionCode": $versionCode, "versionName": "9.9", "downloadUrl": "http://127.0.0.1/app.apk", "releaseNotes": "修复问题"}"""
    )

    /**
     * Counts every log line under the tag, and the tests treat each as one finished check: 1 after
     * the first launch, 2 after the second.
     */
    private fun checks() = ShadowLog.getLogsForTag("AppUpdateCoordinator").size

    /**
     * Stores the same preference the notice's button writes (checked in the first test), so
     * launches skip the notice. commit writes synchronously, so the value is stored before launch.
     */
    private fun acceptNotice() =
        context.getSharedPreferences("disclaimer_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_accepted", true).commit()

    @Test
    fun noticeMustBeAcceptedThenTheCheckRuns() {
        serve(1)
        TestSupport.launch()
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("使用须知", shadowOf(notice).title)
        assertFalse(shadowOf(notice).isCancelable)
        assertFalse(shadowOf(notice).isCancelableOnTouchOutside)
        // A full back-key press (down then up). Since the dialog is not cancelable, it must stay
        // showing.
        notice.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        notice.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(notice.isShowing)
        // No request yet: the update check waits until the notice is accepted.
        assertEquals(0, host.requests.size)

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the button's dismiss and follow-up work run.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(notice.isShowing)
        assertTrue(context.getSharedPreferences("disclaimer_prefs", Context.MODE_PRIVATE).getBoolean("disclaimer_accepted", false))
        assertTrue(TestSupport.waitFor { checks() == 1 })
        assertEquals(listOf("GET /version.json"), host.requests)

        // Second launch with the preference already stored: no new notice appears, and with
        // versionCode 1 no update dialog either, so the latest dialog is still the first notice.
        TestSupport.launch()
        assertTrue(TestSupport.waitFor { checks() == 2 })
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun newerVersionOffersTheDownload() {
        serve(2)
        acceptNotice()
        val activity = TestSupport.launch().get()
        assertTrue(TestSupport.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The message is "新版本：", then versionName, a blank line and releaseNotes. With serve(2)
        // that gives "新版本：9.9\n\n修复问题".
        assertEquals("新版本：9.9\n\n修复问题", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The intent the activity started from the dialog's button. It is null if none was
        // started, and then the next line throws.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("http://127.0.0.1/app.apk", started.dataString)
    }

    @Test
    fun sameVersionMissingFileOrNoHostShowNothing() {
        // Three launches: versionCode 1 gives no offer, a deleted file gets a 404, and a closed
        // port gets no answer.
        acceptNotice()
        serve(1)
        TestSupport.launch()
        // The host still records the GET for a missing file, so it counts toward the two requests.
        File(folder, "version.json").delete()
        TestSupport.launch()
        // Port 9 is closed, so the third check reaches no host and adds no request: three checks
        // but two requests.
        TestSupport.noUpdateHost()
        TestSupport.launch()
        assertTrue(TestSupport.waitFor { checks() == 3 })
        assertEquals(2, host.requests.size)
        // Every check's log line ends either in "无" when nothing newer was found or in the served
        // versionName "9.9".
        assertTrue(ShadowLog.getLogsForTag("AppUpdateCoordinator").all { it.msg.endsWith("无") || it.msg.endsWith("9.9") })
        // Null because the notice was pre-accepted and no update was offered, so no dialog was
        // ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
