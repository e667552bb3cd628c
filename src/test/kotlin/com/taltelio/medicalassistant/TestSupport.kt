package com.taltelio.medicalassistant

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.taltelio.medicalassistant.data.database.MedicalAssistantDatabase
import com.taltelio.medicalassistant.update.VersionInfoFetcher
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Helpers shared by the Robolectric tests and the launch command. */
object TestSupport {
    /** The database singleton outlives a Robolectric test's app: close and forget it. */
    fun resetDatabase() {
        val field = MedicalAssistantDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as MedicalAssistantDatabase?)?.close()
        field.set(null, null)
    }

    /** Points the update check at a closed port on this machine unless a test serves one. */
    fun noUpdateHost() {
        System.setProperty(VersionInfoFetcher.VERSION_URL_PROPERTY, "http://127.0.0.1:9/version.json")
    }

    /** Runs the main looper until [done] holds, while background threads do their work. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Launches MainActivity and waits until its start-up import (2 s after launch) has ended. */
    fun launch(): ActivityController<MainActivity> {
        val before = startupEnds()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { startupEnds() > before }
        return controller
    }

    fun startupEnds() = ShadowLog.getLogsForTag("MainActivity")
        .count { it.msg.startsWith("✅ 数据") || it.msg.startsWith("❌") || it.msg.contains("后台初始化出错") }

    fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
