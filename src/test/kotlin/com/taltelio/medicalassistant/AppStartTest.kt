package com.taltelio.medicalassistant

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.taltelio.medicalassistant.data.database.MedicalAssistantDatabase
import com.taltelio.medicalassistant.ui.screens.ComposableSingletonsSettingsScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)

    @Before fun setUp() { TestSupport.resetDatabase(); TestSupport.noUpdateHost() }
    @After fun tearDown() = TestSupport.resetDatabase()

    @Test
    @Config(shadows = [DebuggingFlagShadowWebView::class])
    fun launchShowsThePageWithTheBridge() {
        val activity = TestSupport.launch().get()
        // The shadow records the last flag passed to setWebContentsDebuggingEnabled, and it must
        // equal BuildConfig.DEBUG.
        assertEquals(BuildConfig.DEBUG, DebuggingFlagShadowWebView.debuggingEnabled)
        // The not-null assertion fails the test when no WebView is found under the decor view.
        val webView = TestSupport.findWebView(activity.window.decorView)!!
        assertSame(webView, activity.mainWebView)
        assertEquals("file:///android_asset/index.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") is SimpleWebAppInterface)
    }

    @Test
    fun backGoesBackInTheWebViewThenFinishes() {
        val activity = TestSupport.launch().get()
        val webView = shadowOf(activity.mainWebView)
        // With history, the first back press must call goBack once and leave the activity running;
        // with none, the second press finishes the activity and goBack stays at 1.
        webView.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        webView.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startupImportRunsOnceAndAgainWhenTheSeedVersionChanges() {
        TestSupport.launch()
        assertTrue(prefs.getBoolean("database_initialized", false))
        // The bundled seed holds 6 diseases and is tagged with seed version 2026.12.1; both the
        // stored count and the Room count must show 6.
        assertEquals(6, prefs.getInt("disease_count", 0))
        assertEquals("2026.12.1", prefs.getString("imported_data_seed_version", null))
        assertEquals(6, runBlocking { MedicalAssistantDatabase.getDatabase(context).diseaseDao().getDiseaseCount() })

        TestSupport.launch()
        // On the second launch the latest success-marked log line must contain the skip message,
        // so the same seed version does not import again.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").last { it.msg.startsWith("✅") }.msg.contains("跳过导入"))

        // commit writes synchronously, so the next launch reads the older version, logs the change
        // and imports again, storing the current version.
        prefs.edit().putString("imported_data_seed_version", "2025.1").commit()
        TestSupport.launch()
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg.contains("dataSeedVersion 变化（2025.1 → 2026.12.1）") })
        assertTrue(ShadowLog.getLogsForTag("MainActivity").last().msg.startsWith("✅ 数据导入成功"))
        assertEquals("2026.12.1", prefs.getString("imported_data_seed_version", null))
    }

    @Test
    fun settingsRowsRenderTheirTexts() {
        val activity = TestSupport.launch().get()
        // Replaces the screen with only the about rows, then waits until their semantics texts can
        // be read.
        activity.setContent { Column { ComposableSingletonsSettingsScreen.aboutItems(this) } }
        TestSupport.waitFor { texts(activity.window.decorView).isNotEmpty() }
        assertEquals(
            listOf("应用版本", "安安看病助手 V18.0", "数据说明", "所有诊断数据仅存储在本地，不会上传到服务器"),
            texts(activity.window.decorView)
        )
    }

    /**
     * Compose roots implement RootForTest, so the walk reads their semantics; other view groups
     * are searched child by child.
     */
    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order: a node's own texts come before its children's, which gives title, subtitle,
     * title, subtitle in layout order.
     */
    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { collect(it) }
}
