/*
 * Hosts the app's Compose screen and ties three background jobs to the activity lifecycle: stats
 * reporting, back-press routing to a WebView, and seeding the disease database from a bundled JSON
 * asset. onCreate starts the database check, sends an immediate heartbeat, installs the back
 * handler, sets the UI and chains the disclaimer to the update check. Heartbeats repeat on the
 * main-looper handler between onResume and onPause, while the reports themselves run on
 * statsIoScope. The database path compares the asset's seed version with SharedPreferences. It
 * imports through DiseaseImportService only when needed and writes the new state back to the same
 * preferences.
 */
package com.taltelio.medicalassistant

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import com.taltelio.medicalassistant.analytics.StatsReporter
import com.taltelio.medicalassistant.disclaimer.DisclaimerDialog
import com.taltelio.medicalassistant.services.DiseaseImportService
import com.taltelio.medicalassistant.ui.theme.MedicalAssistantTheme
import com.taltelio.medicalassistant.update.AppUpdateCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // 【关键】保存 WebView 引用，供返回键拦截使用
    var mainWebView: WebView? = null

    // 【统计】与 Activity 生命周期绑定的 CoroutineScope，onDestroy 时取消
    private val statsJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failing report coroutine from cancelling the others. Cancelling
     * statsJob in onDestroy stops every report still pending in this scope.
     */
    private val statsIoScope = CoroutineScope(statsJob + Dispatchers.IO)

    // 【心跳】每 30 秒发送一次心跳
    private val heartbeatHandler = Handler(Looper.getMainLooper())
    /**
     * Each run fires a report without waiting for it and then reposts itself. The loop keeps going
     * until removeCallbacks stops it.
     */
    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            statsIoScope.launch {
                StatsReporter.sendHeartbeat(applicationContext)
            }
            heartbeatHandler.postDelayed(this, HEARTBEAT_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            Log.i("MainActivity", "🚀 快速启动模式...")

            // 最小化的UI设置
            enableEdgeToEdge()

            // 🎯 在后台初始化数据库，不阻塞UI
            initializeDatabaseInBackground()

            // 【统计】启动时立即上报一次心跳，然后进入 30 秒定时心跳周期
            // 首启补报一次下载事件
            statsIoScope.launch {
                // Both calls run one after the other in the same coroutine, so the first-launch
                // download report is sent only after the heartbeat call returns.
                StatsReporter.sendHeartbeat(applicationContext)
                StatsReporter.sendDownloadIfFirstLaunch(applicationContext)
            }

            // 仅调试版启用WebView调试
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

            // 系统返回手势/返回键分派：WebView 能 goBack 就吃掉；
            // 不能 goBack 时临时 disable 自己后重新触发 onBackPressed，走默认退出流程。
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val wv = mainWebView
                    if (wv != null && wv.canGoBack()) {
                        wv.goBack()
                        return
                    }
                    // WebView 已经到头 → 让 Activity 真正退出
                    isEnabled = false
                    // Disabling this callback first makes the dispatcher skip it and fall through
                    // to the default back behaviour instead of recursing here. Re-enabling it
                    // keeps WebView interception for later presses.
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            })

            setContent {
                MainScreen()
            }

            // 【免责声明 + 检查更新】首次启动弹免责 → 再弹检查更新
            if (savedInstanceState == null) {
                DisclaimerDialog.showIfNeeded(this) {
                    AppUpdateCoordinator.checkOnLaunch(this)
                }
            }

            Log.i("MainActivity", "MainActivity initialization completed")

        } catch (e: Exception) {
            Log.e("MainActivity", "MainActivity initialization failed", e)

            // Any exception above replaces the UI with this error text. Coroutines already
            // launched, such as the database check and the first heartbeat, keep running.
            setContent {
                MedicalAssistantTheme {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        Text(
                            text = "App initialization error: ${e.message}",
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 前台启动心跳周期
        heartbeatHandler.removeCallbacks(heartbeatRunnable)
        // Removing first stops a second loop from starting if onResume runs twice. The next
        // heartbeat comes 30 seconds later, since onCreate already sent one.
        heartbeatHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS)
    }

    override fun onPause() {
        // 切后台暂停心跳（退出时的离线上报在 onDestroy 处理）
        heartbeatHandler.removeCallbacks(heartbeatRunnable)
        super.onPause()
    }

    override fun onDestroy() {
        // 【统计】真正退出 App（isFinishing）时发一次离线上报；
        // 用独立 Thread 而不是 statsIoScope，因为 statsJob 随后即被取消
        heartbeatHandler.removeCallbacks(heartbeatRunnable)
        if (isFinishing) {
            // A plain thread is used so the offline report outlives statsJob.cancel on the next
            // line.
            Thread { StatsReporter.sendOffline(applicationContext) }.start()
        }
        statsJob.cancel()
        super.onDestroy()
    }

    private fun initializeDatabaseInBackground() {
        Log.i("MainActivity", "🚀 数据库后台初始化开始...")

        // This scope is not tied to statsJob, so onDestroy does not cancel the import.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                delay(2000) // 等待UI显示

                val prefs = getSharedPreferences("app_data", MODE_PRIVATE)
                val isDatabaseInitialized = prefs.getBoolean("database_initialized", false)
                val diseaseCount = prefs.getInt("disease_count", 0)
                val importedDataSeedVersion = prefs.getString("imported_data_seed_version", "") ?: ""
                val currentDataSeedVersion = readDataSeedVersionFromAssets()

                Log.i(
                    "MainActivity",
                    "🚀 数据库状态: initialized=$isDatabaseInitialized, count=$diseaseCount, " +
                        "已导入版本=$importedDataSeedVersion, assets当前版本=$currentDataSeedVersion"
                )

                // A blank asset version, as returned on a read failure, never counts as a change.
                // For example, stored "3" and asset "4" give true, while stored "3" and asset ""
                // give false.
                val versionChanged = currentDataSeedVersion.isNotBlank() &&
                    currentDataSeedVersion != importedDataSeedVersion
                // Skipping needs all three conditions; any one failing triggers a full reimport.
                if (isDatabaseInitialized && diseaseCount != 0 && !versionChanged) {
                    Log.i("MainActivity", "✅ 数据库已是最新（$diseaseCount 个疾病，版本 $importedDataSeedVersion），跳过导入")
                } else {
                    // The first matching case wins, so the version text is logged only when the
                    // flag is set and the count is non-zero.
                    val reason = when {
                        !isDatabaseInitialized -> "首次启动"
                        diseaseCount == 0 -> "疾病计数为 0"
                        else -> "dataSeedVersion 变化（$importedDataSeedVersion → $currentDataSeedVersion）"
                    }
                    Log.i("MainActivity", "🔄 触发重新导入：$reason")
                    quickDatabaseSetup(prefs, currentDataSeedVersion)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "🚀 后台初始化出错: ${e.message}")
            }
        }
    }

    /**
     * Preferences are written only when the import succeeds. A failed or thrown import leaves the
     * old flags in place, so the next launch tries again.
     */
    private suspend fun quickDatabaseSetup(prefs: SharedPreferences, currentDataSeedVersion: String) {
        try {
            Log.i("MainActivity", "🚀 开始导入数据库...（版本：$currentDataSeedVersion）")

            // 读取JSON文件
            val jsonString = assets.open("data_seed.json").use { inputStream ->
                inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }

            Log.i("MainActivity", "📥 数据文件大小: ${jsonString.length} 字符")

            // 使用DiseaseImportService进行导入
            val importService = DiseaseImportService(this)

            // 🚀 导入疾病数据
            val result = importService.importFromJsonString(jsonString)

            if (result.success) {
                Log.i("MainActivity", "✅ 数据导入成功: ${result.importedDiseases} 个疾病")

                // 快速保存状态
                prefs.edit()
                    .putBoolean("database_initialized", true)
                    .putInt("disease_count", result.importedDiseases)
                    .putString("imported_data_seed_version", currentDataSeedVersion)
                    .putLong("initialization_timestamp", System.currentTimeMillis())
                    .apply()

            } else {
                Log.e("MainActivity", "❌ 数据导入失败: ${result.errors}")
            }

        } catch (e: Exception) {
            Log.e("MainActivity", "❌ 数据库设置失败", e)
        }
    }

    /**
     * 只读 assets/data_seed.json 开头 2048 字节，用正则取出 dataSeedVersion，不整体解析 JSON。
     * 读取失败或找不到时返回空串。
     */
    private fun readDataSeedVersionFromAssets(): String = try {
        assets.open("data_seed.json").use { ins ->
            val buf = ByteArray(2048)
            // A single read may return fewer than 2048 bytes, so the version key has to appear
            // within whatever this one call returns.
            val n = ins.read(buf)
            if (n <= 0) "" else {
                val head = String(buf, 0, n, Charsets.UTF_8)
                Regex("\"dataSeedVersion\"\\s*:\\s*\"([^\"]*)\"")
                    .find(head)?.groupValues?.getOrNull(1) ?: ""
            }
        }
    } catch (e: Exception) {
        Log.w("MainActivity", "读取 assets/data_seed.json 版本失败：${e.message}")
        ""
    }

    companion object {
        /**
         * 30 × 1000 = 30,000 ms, which is both the first delay after onResume and the repeat
         * interval.
         */
        private const val HEARTBEAT_INTERVAL_MS = 30 * 1000L
    }
}
