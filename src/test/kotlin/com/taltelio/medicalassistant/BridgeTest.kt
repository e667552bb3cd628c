/*
 * Launches MainActivity, takes the object the WebView exposes as "Android", and calls its methods
 * directly with JSON strings, the way the page would. Answers that are JSON are parsed with Gson
 * before checking fields. The database is reset before launch, so each test starts from the
 * startup seed import with 6 diseases, and is reset again afterwards. File checks read the
 * activity's filesDir and cacheDir.
 */
package com.taltelio.medicalassistant

import android.content.Context
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.io.File
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

/** The JavaScript bridge, called as the page calls it, on the launched MainActivity. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)
    /**
     * Read again from assets on every access, so each test compares against the unmodified file.
     */
    private val seed: String get() = context.assets.open("data_seed.json").bufferedReader().use { it.readText() }
    private lateinit var activity: MainActivity
    private lateinit var bridge: SimpleWebAppInterface

    @Before
    fun setUp() {
        TestSupport.resetDatabase()
        TestSupport.noUpdateHost()
        activity = TestSupport.launch().get()
        // This is the same bridge instance the page sees, not a fresh one.
        bridge = shadowOf(activity.mainWebView).getJavascriptInterface("Android") as SimpleWebAppInterface
    }

    @After fun tearDown() = TestSupport.resetDatabase()

    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    @Test
    fun seedImportAndStatistics() {
        // The bridge must return the asset's text with surrounding whitespace trimmed.
        assertEquals(seed.trim(), bridge.loadDataSeedJson())
        assertEquals("6", bridge.getAndroidDiseaseCount())
        val stats = json(bridge.getDatabaseStatistics())
        // The seed yields 6 diseases across 3 specialties, 4 of them emergency cases.
        assertEquals(listOf(6, 3, 4), listOf("totalDiseases", "totalSpecialties", "emergencyDiseases").map { stats.get(it).asInt })

        val result = json(bridge.importFullDiseaseDatabase(
            """{"diseases": {"内科": [{"疾病名称": "急性胃肠炎", "症状体征": "腹泻、呕吐", "年龄": "", "性别": "", "职业": "", "既往病史": "", "个人史": "", "月经史": "", "家族史": "", "特殊嗜好": "", "职业风险": "", "实验室检查结果": "", "影像学检查结果": ""}]}}"""
        ))
        assertTrue(result.get("success").asBoolean)
        assertEquals(1, result.get("importedDiseases").asInt)
        // The count goes from 6 to 1, so an import replaces the stored diseases instead of adding
        // to them.
        assertEquals("1", bridge.getAndroidDiseaseCount())
        // An empty diseases object is rejected, and the count stays at 1.
        assertFalse(json(bridge.importFullDiseaseDatabase("""{"diseases": {}}""")).get("success").asBoolean)
        assertEquals("1", bridge.getAndroidDiseaseCount())
        assertEquals("Import function temporarily disabled", bridge.importExternalDiseaseDatabase())
    }

    @Test
    fun syncWebDataToAndroid() {
        // clearCache should remove this file; the later check polls because deletion may finish
        // after syncWebDataToAndroid returns.
        val cached = File(activity.cacheDir, "old.tmp").apply { writeText("x") }
        // The package is the seed with a dataIntegrity block added and one specialty removed.
        val data = json(seed).apply {
            add("dataIntegrity", json("""{"diseaseCount": 6, "specialtyCount": 3}"""))
            getAsJsonObject("diseases").remove("外科-普通外科")
        }
        val answer = bridge.syncWebDataToAndroid(
            """{"syncType": "FORCE_COMPLETE_SYNC", "updateAssets": true, "clearCache": true, "dataPackage": $data}"""
        )
        // The reported 6 and 3 match the dataIntegrity figures, while the database ends with 4
        // diseases because the removed specialty's 2 diseases are gone.
        assertTrue(answer, answer.startsWith("Complete sync success!\nDiseases: 6\nSpecialties: 3"))
        val written = File(activity.filesDir, "updated_data_seed.json")
        // Compared as parsed JSON, so whitespace and key order in the written file do not matter.
        assertEquals(data, json(written.readText()))
        assertEquals("2026.12.1", prefs.getString("updated_data_seed_version", null))
        assertEquals("4", bridge.getAndroidDiseaseCount())
        assertTrue(TestSupport.waitFor { !cached.exists() })
        val failed = bridge.syncWebDataToAndroid("""{"syncType": "FORCE_COMPLETE_SYNC", "dataPackage": {"diseases": {}}}""")
        // Without updateAssets and with empty diseases, both steps fail, the message lists both,
        // and the count stays at 4.
        assertTrue(failed, failed.startsWith("Complete sync failed!") && failed.contains("Assets not updated\nDatabase import failed"))
        assertEquals("4", bridge.getAndroidDiseaseCount())

        // Deleted first so the next checks prove that the other sync types write no file.
        written.delete()
        assertEquals("Version sync completed (no reload to prevent flickering)", bridge.syncWebDataToAndroid("""{"syncType": "force_version_sync"}"""))
        assertEquals("Sync completed (no reload to prevent flickering)", bridge.syncWebDataToAndroid("""{"syncType": "other"}"""))
        assertFalse(written.exists())
        assertEquals("4", bridge.getAndroidDiseaseCount())
        // An empty string and malformed JSON both come back as a "Sync failed: " message rather
        // than an exception.
        assertTrue(bridge.syncWebDataToAndroid("").startsWith("Sync failed: "))
        assertTrue(bridge.syncWebDataToAndroid("{oops").startsWith("Sync failed: "))
    }

    @Test
    fun syncedDataSeedRoundTrips() {
        assertEquals("updated", json(bridge.getUpdatedDataSeed()).get("syncStatus").asString)
        // Specialty a has 2 entries and b has 1, so diseaseCount is 3; this is the first sync, so
        // syncCount is 1.
        val first = """{"dataSeedVersion": "v1", "diseases": {"a": [{}, {}], "b": [{}]}}"""
        val answer = json(bridge.syncDataSeedToAssets(first))
        assertTrue(answer.get("success").asBoolean)
        assertEquals(listOf(3, 1), listOf(answer.get("diseaseCount").asInt, answer.get("syncCount").asInt))
        assertEquals(first, bridge.getUpdatedDataSeed())

        val second = """{"dataSeedVersion": "v2", "diseases": {"a": [{}]}}"""
        // Syncing again raises syncCount to 2, keeps the previous seed text as the .backup file
        // and writes the HTML beside it.
        val complete = json(bridge.syncCompleteData(second, "<html></html>"))
        assertTrue(complete.get("success").asBoolean)
        assertEquals(2, complete.getAsJsonObject("dataSeedResult").get("syncCount").asInt)
        assertEquals(first, File(activity.filesDir, "updated_data_seed.json.backup").readText())
        assertEquals("<html></html>", File(activity.filesDir, "updated_index.html").readText())
        val status = json(bridge.getSyncStatus())
        assertTrue(status.get("hasSynced").asBoolean && status.get("fileExists").asBoolean)
        // fileSize equals second.length because the text is plain ASCII, one byte per character;
        // diseaseCount is 1 for the single entry under a.
        assertEquals(listOf("v2", "2", "1", second.length.toString()),
            listOf("version", "syncCount", "diseaseCount", "fileSize").map { status.get(it).asString })
        // A specialty mapped to a number instead of an array is rejected.
        assertFalse(json(bridge.syncDataSeedToAssets("""{"diseases": {"a": 1}}""")).get("success").asBoolean)
    }

    @Test
    fun exitAppFinishesTheActivity() {
        val previous = System.getSecurityManager()
        // checkExit throws, so a System.exit reached during the call cannot stop the test JVM;
        // checkPermission does nothing, so every other permission check passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status blocked in the test")
        })
        try {
            bridge.exitApp()
        } finally {
            // Restored in finally so later tests run with the previous security manager even if
            // exitApp throws.
            System.setSecurityManager(previous)
        }
        assertTrue(activity.isFinishing)
        // ShadowProcess records killProcess calls, so this shows the app asked to kill its own
        // process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
