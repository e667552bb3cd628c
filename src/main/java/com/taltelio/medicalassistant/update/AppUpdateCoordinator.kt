package com.taltelio.medicalassistant.update

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.taltelio.medicalassistant.BuildConfig

/**
 * Checks for a newer version after launch and offers it in a dialog.
 */
object AppUpdateCoordinator {
    private const val TAG = "AppUpdateCoordinator"

    /**
     * Fetches version.json off the main thread. Only a versionCode above
     * BuildConfig.UPDATE_CHECK_VERSION_CODE shows the dialog; a null result shows nothing.
     */
    fun checkOnLaunch(activity: Activity) {
        Thread {
            val info = VersionInfoFetcher.fetch()
            Log.i(TAG, "检查更新结果: ${info?.versionName ?: "无"}")
            if (info != null && info.versionCode > BuildConfig.UPDATE_CHECK_VERSION_CODE) {
                activity.runOnUiThread { showUpdateDialog(activity, info) }
            }
        }.start()
    }

    private fun showUpdateDialog(activity: Activity, info: RemoteVersionInfo) {
        if (activity.isFinishing || activity.isDestroyed) return
        val notes = info.releaseNotes?.takeIf { it.isNotBlank() }?.let { "\n\n$it" } ?: ""
        AlertDialog.Builder(activity)
            .setTitle("发现新版本")
            .setMessage("新版本：${info.versionName}$notes")
            .setPositiveButton("立即更新") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
            }
            .setNegativeButton("稍后再说", null)
            .show()
    }
}
