/*
 * Tests usage reporting against a StatsServerStub on the port of the stats_api_url resource. It
 * accepts the app id and key from resources unless a test passes another key. Update checks go to
 * a closed port, and the database is reset around each test. A first launch sends heartbeat then
 * download, and later launches send only a heartbeat with the same device id. Heartbeats repeat
 * every 30 s while resumed and stop while paused, finishing sends offline, and a refused download
 * is not marked sent, so it goes again on the next launch.
 */
package com.taltelio.medicalassistant

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.taltelio.medicalassistant.stubs.StatsServerStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatsReporterTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Uri.port is -1 when the URL names no port.
     */
    private val port get() = Uri.parse(context.getString(R.string.stats_api_url)).port

    @Before fun setUp() { TestSupport.resetDatabase(); TestSupport.noUpdateHost() }
    @After fun tearDown() = TestSupport.resetDatabase()

    /**
     * A key other than the resource's makes the stub answer 401 and count a refusal.
     */
    private fun server(key: String = context.getString(R.string.stats_api_key)) =
        StatsServerStub(context.getString(R.string.stats_app_id), key, port)

    @Test
    fun launchesSendHeartbeatsAndOneDownload() = server().use { stats ->
        TestSupport.launch()
        // Waiting for two events before checking their order: heartbeat, then download.
        assertTrue(TestSupport.waitFor { stats.eventNames().size == 2 })
        assertEquals(listOf("heartbeat", "download"), stats.eventNames())
        val event = stats.events()[0]
        assertEquals(BuildConfig.VERSION_CODE, event.get("versionCode").asInt)
        assertTrue(event.get("deviceId").asString.isNotEmpty())

        TestSupport.launch()
        assertTrue(TestSupport.waitFor { stats.eventNames().size == 3 })
        assertEquals("heartbeat", stats.eventNames()[2])
        // All three events carry one device id, so the id survives relaunches.
        assertEquals(1, stats.events().map { it.get("deviceId").asString }.distinct().size)
    }

    @Test
    fun heartbeatEvery30SecondsInFrontOfflineOnFinish() = server().use { stats ->
        val controller = TestSupport.launch()
        TestSupport.waitFor { stats.eventNames().size == 2 }
        // idleFor advances the main looper's clock by 30 s and runs the posted heartbeat without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(TestSupport.waitFor { stats.eventNames().size == 3 })
        assertEquals("heartbeat", stats.eventNames()[2])

        controller.pause()
        // 60 s of looper time while paused. The real sleep gives any background send time to
        // arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        Thread.sleep(500)
        assertEquals(3, stats.eventNames().size)

        // finish before stop and destroy makes the activity finishing, which is what sends
        // "offline".
        controller.get().finish()
        controller.stop().destroy()
        assertTrue(TestSupport.waitFor { stats.eventNames().size == 4 })
        assertEquals("offline", stats.eventNames()[3])
    }

    @Test
    fun refusedDownloadIsSentAgainOnTheNextLaunch() {
        server(key = "wrong-key").use { stats ->
            TestSupport.launch()
            // Heartbeat and download both get 401, so two refusals and nothing accepted.
            assertTrue(TestSupport.waitFor { stats.refused() == 2 })
            assertTrue(stats.events().isEmpty())
        }
        // After a refusal, download_sent is absent from stats_prefs, which is why the next launch
        // sends it again.
        assertFalse(context.getSharedPreferences("stats_prefs", Context.MODE_PRIVATE).contains("download_sent"))
        // A new server with the right key binds the same port once the first is closed.
        server().use { stats ->
            TestSupport.launch()
            assertTrue(TestSupport.waitFor { stats.eventNames().size == 2 })
            assertEquals(listOf("heartbeat", "download"), stats.eventNames())
        }
    }
}
