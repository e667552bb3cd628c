/*
 * Serves as a JavaScript bridge for the page in the WebView, so every public method returns a
 * string (plain text or hand-built JSON) rather than throwing. It loads the bundled seed JSON from
 * assets and imports disease data into the local database through DiseaseImportService. It stores
 * updated seed and HTML copies in internal storage and reports sync state. Shared state lives in
 * the "app_data" SharedPreferences and in filesDir/updated_data_seed.json: the sync methods write
 * them, and getUpdatedDataSeed and getSyncStatus read them back. Database calls block the calling
 * bridge thread with runBlocking, while WebView calls are posted to the UI thread.
 */
package com.taltelio.medicalassistant

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taltelio.medicalassistant.services.DiseaseImportService
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * 简化的WebView JavaScript接口
 * 提供疾病数据同步和管理功能
 */
class SimpleWebAppInterface(
    private val activity: MainActivity,
    private val webView: WebView
) {
    
    /**
     * 🔥 关键方法：提供 data_seed.json 给 JavaScript
     */
    @JavascriptInterface
    fun loadDataSeedJson(): String {
        // Reads the whole asset into memory as UTF-8. Any failure, such as a missing asset, is
        // turned into a small JSON error object, so the page always receives a parseable string.
        android.util.Log.i("DataLoad", "📱 JavaScript 请求加载 data_seed.json")
        return try {
            val jsonString = activity.assets.open("data_seed.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            
            android.util.Log.i("DataLoad", "✅ 从 assets 加载数据，大小: ${jsonString.length} 字符")
            
            val trimmed = jsonString
                .trim()
                .let { if (it.startsWith('\uFEFF')) it.substring(1) else it }
                .trimStart()
            
            android.util.Log.i("DataLoad", "✅ 数据就绪，大小: ${trimmed.length} 字符")
            trimmed
        } catch (e: Exception) {
            android.util.Log.e("DataLoad", "❌ 加载 data_seed.json 失败", e)
            "{\"error\": \"Failed to load data_seed.json\"}"
        }
    }

    /**
     * 接收来自WebView的完整同步数据包
     * 用于将WebView中的最新疾病数据同步到数据库
     */
    @JavascriptInterface
    fun syncWebDataToAndroid(webDiseaseDataJson: String): String {
        // Parses the payload once and dispatches on its "syncType". Malformed JSON throws inside
        // the try and comes back as "Sync failed: <message>", not as an exception in JavaScript.
        android.util.Log.i("DataSync", "Force complete sync started")
        android.util.Log.i("DataSync", "Received data size: ${webDiseaseDataJson.length} characters")
        
        return try {
            val gson = Gson()
            val syncData = gson.fromJson(webDiseaseDataJson, JsonObject::class.java)
            
            val syncType = syncData.get("syncType")?.asString ?: "unknown"
            android.util.Log.i("DataSync", "Sync type: $syncType")
            
            // The match is exact and case-sensitive, and the two known values differ in case. A
            // missing syncType becomes "unknown" and goes to the default branch.
            when (syncType) {
                "FORCE_COMPLETE_SYNC" -> handleForceCompleteSync(syncData, gson)
                "force_version_sync" -> handleVersionSync(syncData)
                else -> handleDefaultSync()
            }
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Sync failed", e)
            "Sync failed: ${e.message}"
        }
    }
    
    /**
     * Runs the steps in a fixed order: optional seed file write, database import, optional cache
     * clearing, then a summary. A missing "dataPackage" returns early before anything is written.
     */
    private fun handleForceCompleteSync(syncData: JsonObject, gson: Gson): String {
        return try {
            android.util.Log.i("DataSync", "Processing force complete sync...")
            
            // 提取完整数据包
            val dataPackage = syncData.getAsJsonObject("dataPackage") ?: return "Data package is empty"
            
            // 1. 更新 assets/data_seed.json（如果需要）
            val updateAssets = syncData.get("updateAssets")?.asBoolean ?: false
            // Starts false so that when updateAssets is false, the later check assetsUpdated ==
            // updateAssets is false == false and does not mark the sync as failed.
            var assetsUpdated = false
            if (updateAssets) {
                assetsUpdated = updateDataSeedAssets(dataPackage)
                android.util.Log.i("DataSync", "Update assets: ${if (assetsUpdated) "Success" else "Failed"}")
            }
            
            // 2. 导入本地数据库
            android.util.Log.i("DataSync", "Importing data to local database...")
            // The package is serialized back to a string because importFullDiseaseDatabase takes
            // JSON text. That method catches its own errors and returns a JSON result, whose
            // success flag decides the answer below.
            val jsonForImport = gson.toJson(dataPackage)
            val importResult = importFullDiseaseDatabase(jsonForImport)
            android.util.Log.i("DataSync", "Database import result: $importResult")
            // Both the normal and the error path of importFullDiseaseDatabase put a "success"
            // field in their JSON, so get("success") finds a value here.
            val databaseImported = gson.fromJson(importResult, JsonObject::class.java).get("success").asBoolean
            
            // 3. 清除缓存（如果需要）
            val clearCache = syncData.get("clearCache")?.asBoolean ?: false
            // clearAllCaches only schedules its work on the UI thread and a new thread. This
            // method can therefore return its summary before the caches are actually cleared.
            if (clearCache) {
                clearAllCaches()
            }
            
            // 4. 获取统计信息
            val diseaseCount = dataPackage.getAsJsonObject("dataIntegrity")?.get("diseaseCount")?.asInt ?: 0
            val specialtyCount = dataPackage.getAsJsonObject("dataIntegrity")?.get("specialtyCount")?.asInt ?: 0
            
            // Overall success needs a successful import and, if requested, a successful seed
            // write. Example: updateAssets true, write failed, import succeeded gives "Complete
            // sync failed!" with "Database imported".
            android.util.Log.i("DataSync", "Complete sync finished (no reload): $diseaseCount diseases, $specialtyCount specialties")
            
            (if (databaseImported && assetsUpdated == updateAssets) "Complete sync success!\n" else "Complete sync failed!\n") +
            "Diseases: $diseaseCount\n" +
            "Specialties: $specialtyCount\n" +
            (if (assetsUpdated) "Assets updated\n" else "Assets not updated\n") +
            (if (databaseImported) "Database imported\n" else "Database import failed: $importResult\n") +
            "(No page reload to prevent flickering)"
            
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Force complete sync failed", e)
            "Complete sync failed: ${e.message}"
        }
    }
    
    /**
     * Ignores syncData and does no work beyond logging; it returns a fixed message.
     */
    private fun handleVersionSync(syncData: JsonObject): String {
        android.util.Log.i("DataSync", "Handle version sync...")
        
        // 版本同步不重新加载页面，避免屏幕跳动
        android.util.Log.i("DataSync", "跳过页面重新加载，避免屏幕跳动")
        return "Version sync completed (no reload to prevent flickering)"
    }
    
    /**
     * Does no work beyond logging and returns a fixed message; nothing is cleared or reloaded
     * here.
     */
    private fun handleDefaultSync(): String {
        android.util.Log.i("DataSync", "Execute default sync (clear cache)...")
        
        // 不清除缓存，避免屏幕跳动和localStorage数据丢失
        // 不执行JavaScript重新加载，避免屏幕跳动
        android.util.Log.i("DataSync", "跳过页面重新加载，避免屏幕跳动")
        
        return "Sync completed (no reload to prevent flickering)"
    }
    
    /**
     * 更新assets中的data_seed.json文件
     */
    private fun updateDataSeedAssets(dataPackage: JsonObject): Boolean {
        // Writes the package as pretty-printed JSON to the same filesDir file that
        // getUpdatedDataSeed, syncDataSeedToAssets and getSyncStatus use. Returns false instead of
        // throwing on any I/O error.
        return try {
            android.util.Log.i("DataSync", "Starting to update assets/data_seed.json...")
            
            // 由于assets是只读的，我们将数据保存到内部存储
            val assetsDir = File(activity.filesDir.parent, "assets")
            if (!assetsDir.exists()) {
                assetsDir.mkdirs()
            }
            
            // Overwritten on each call. Unlike syncDataSeedToAssets, this path keeps no .backup
            // copy.
            val updatedSeedFile = File(activity.filesDir, "updated_data_seed.json")
            
            // 写入新的数据文件（格式化JSON）
            val gson = com.google.gson.GsonBuilder().setPrettyPrinting().create()
            val formattedJson = gson.toJson(dataPackage)
            updatedSeedFile.writeText(formattedJson)
            
            android.util.Log.i("DataSync", "Data written to internal storage: ${updatedSeedFile.path}")
            
            // 更新SharedPreferences标记
            val prefs = activity.getSharedPreferences("app_data", Context.MODE_PRIVATE)
            // apply() commits asynchronously. A null dataSeedVersion passed to putString removes
            // the key, so getUpdatedDataSeed then falls back to "Default version". Only the flag,
            // version and timestamp are set here, so the sync_count and last_auto_sync_time values
            // shown by getSyncStatus do not change.
            prefs.edit()
                .putBoolean("has_updated_data_seed", true)
                .putString("updated_data_seed_version", dataPackage.get("dataSeedVersion")?.asString)
                .putLong("updated_data_seed_timestamp", System.currentTimeMillis())
                .apply()
            
            android.util.Log.i("DataSync", "Assets data update completed")
            true
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Failed to update assets data", e)
            false
        }
    }
    
    /**
     * 清除所有缓存（保留localStorage中的重要数据）
     */
    private fun clearAllCaches() {
        // Clears in two independent parts, WebView cache on the UI thread and cookies plus the
        // cacheDir contents on a background thread. Neither part waits for the other, and failures
        // are only logged.
        try {
            android.util.Log.i("DataSync", "Starting safe cache clearing (preserving localStorage)...")
            
            // 在主线程中执行WebView操作
            activity.runOnUiThread {
                // 1. 只清除WebView的文件缓存，不清除localStorage
                try {
                    val currentUrl = webView.url
                    // Skipped when no page is loaded or the page is an about: URL, so the cache
                    // and history stay untouched in that case.
                    if (currentUrl != null && !currentUrl.startsWith("about:")) {
                        webView.clearCache(true)
                        webView.clearHistory()
                        // 不清除表单数据和密码，保留localStorage信息
                        android.util.Log.i("DataSync", "WebView file cache cleared")
                    }
                } catch (e: Exception) {
                    android.util.Log.w("DataSync", "Failed to clear WebView cache: ${e.message}")
                }
            }
            
            // 2. 在后台线程清除应用缓存
            Thread {
                try {
                    // 清除Cookie（但保留localStorage）
                    android.webkit.CookieManager.getInstance().removeAllCookies(null)
                    
                    // 清除应用缓存目录
                    val cacheDir = activity.cacheDir
                    if (cacheDir.exists()) {
                        // listFiles() returns null if the directory cannot be read, and the ?.
                        // then skips deletion. Each entry has its own try, so one failure does not
                        // stop the rest.
                        cacheDir.listFiles()?.forEach { file ->
                            try {
                                file.deleteRecursively()
                            } catch (e: Exception) {
                                android.util.Log.w("DataSync", "Failed to delete cache file: ${file.name}")
                            }
                        }
                    }
                    
                    android.util.Log.i("DataSync", "Cache clearing completed (localStorage preserved)")
                    
                } catch (e: Exception) {
                    android.util.Log.w("DataSync", "Warning during background cache clearing: ${e.message}")
                }
            }.start()
            
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Error during cache clearing process", e)
        }
    }
    
    /**
     * 获取Android数据库中的疾病数量
     */
    @JavascriptInterface
    fun getAndroidDiseaseCount(): String {
        // Builds a new service on each call and blocks the bridge thread until the statistics
        // return. An error yields "0", which looks the same as an empty database.
        return try {
            val importService = DiseaseImportService(activity)
            val statistics = runBlocking { importService.getImportStatistics() }
            statistics.totalDiseases.toString()
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Error getting Android disease count", e)
            "0"
        }
    }
    
    /**
     * 导入外部疾病数据库（当前已停用）
     */
    @JavascriptInterface
    fun importExternalDiseaseDatabase(): String {
        // Performs no import and always returns this fixed message.
        return "Import function temporarily disabled"
    }
    
    /**
     * 导入完整疾病数据库
     */
    @JavascriptInterface
    fun importFullDiseaseDatabase(jsonData: String): String {
        // Blocks until importFromJsonString finishes, then copies the result fields into a map
        // that Gson serializes, including the errors collection.
        return try {
            android.util.Log.i("DataSync", "Starting full disease database import...")
            android.util.Log.i("DataSync", "JSON data size: ${jsonData.length} characters")
            
            // 使用DiseaseImportService导入完整数据库
            val importService = DiseaseImportService(activity)
            val importResult = runBlocking {
                importService.importFromJsonString(jsonData)
            }
            
            // 构建返回结果
            val gson = Gson()
            val resultMap = mapOf(
                "success" to importResult.success,
                "totalDiseases" to importResult.totalDiseases,
                "importedDiseases" to importResult.importedDiseases,
                "totalSpecialties" to importResult.totalSpecialties,
                "importedSpecialties" to importResult.importedSpecialties,
                "duration" to importResult.duration,
                "errors" to importResult.errors
            )
            
            android.util.Log.i("DataSync", "Import result: ${importResult.success}, diseases: ${importResult.importedDiseases}")
            
            gson.toJson(resultMap)
        } catch (e: Exception) {
            // The message is encoded through Gson so quotes in it stay valid JSON. A null message
            // becomes the text "null" through the string template, giving "error": "null".
            android.util.Log.e("DataSync", "Error importing disease database", e)
            "{\"success\": false, \"error\": ${Gson().toJson("${e.message}")}}"
        }
    }
    
    @JavascriptInterface
    fun getDatabaseStatistics(): String {
        // "status" is always "active" on success. The fallback JSON omits emergencyDiseases and
        // lastImportTime, so callers must handle both shapes.
        return try {
            val importService = DiseaseImportService(activity)
            val statistics = runBlocking { importService.getImportStatistics() }
            
            val gson = Gson()
            val resultMap = mapOf(
                "totalDiseases" to statistics.totalDiseases,
                "totalSpecialties" to statistics.totalSpecialties,
                "emergencyDiseases" to statistics.emergencyDiseases,
                "status" to "active",
                "lastImportTime" to statistics.lastImportTime
            )
            
            gson.toJson(resultMap)
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Error getting database statistics", e)
            "{\"totalDiseases\": 0, \"totalSpecialties\": 0, \"status\": \"error\"}"
        }
    }
    
    /**
     * 获取最新的data_seed.json数据（如果有更新）
     */
    @JavascriptInterface
    fun getUpdatedDataSeed(): String {
        // Returns the saved file's raw text only when both the preference flag and the file exist.
        // Otherwise it returns a placeholder with empty "diseases" and the stored version, or
        // "Default version" when none is stored.
        return try {
            val prefs = activity.getSharedPreferences("app_data", Context.MODE_PRIVATE)
            
            if (prefs.getBoolean("has_updated_data_seed", false)) {
                val updatedFile = File(activity.filesDir, "updated_data_seed.json")
                if (updatedFile.exists()) {
                    val jsonData = updatedFile.readText()
                    android.util.Log.i("DataSync", "Returning updated data seed")
                    return jsonData
                }
            }
            // 返回默认状态
            "{\"dataSeedVersion\": ${Gson().toJson(prefs.getString("updated_data_seed_version", "Default version"))}, \"diseases\": {}, \"syncStatus\": \"updated\"}"
        } catch (e: Exception) {
            android.util.Log.e("DataSync", "Error getting updated data seed", e)
            "{\"error\": ${Gson().toJson("${e.message}")}}"
        }
    }
    
    /**
     * 自动同步data_seed.json到Android应用
     * @param dataSeedJson 完整的data_seed.json内容
     * @return JSON格式的同步结果
     */
    @JavascriptInterface
    fun syncDataSeedToAssets(dataSeedJson: String): String {
        // Parses and counts before touching any file, so bad input fails without replacing the
        // saved seed.
        return try {
            android.util.Log.i("AutoSync", "🚀 开始自动同步data_seed.json...")
            
            // 1. 先解析版本和疾病数量，无效数据在覆盖已保存的文件之前就失败
            val gson = Gson()
            val jsonObject = gson.fromJson(dataSeedJson, JsonObject::class.java)
            val version = jsonObject.get("dataSeedVersion")?.asString ?: "未知版本"
            val diseaseGroups = jsonObject.getAsJsonObject("diseases")
            // Sums array lengths across groups; {"a":[x,y],"b":[z]} gives 3. A group whose value
            // is not an array throws and aborts the sync, and a missing "diseases" object gives 0.
            val diseaseCount = diseaseGroups?.entrySet()?.sumOf { it.value.asJsonArray.size() } ?: 0
            
            // 2. 保存到内部存储（可持久化）
            val updatedFile = File(activity.filesDir, "updated_data_seed.json")
            
            // 备份旧数据
            val backupFile = File(activity.filesDir, "updated_data_seed.json.backup")
            // Keeps a single backup generation, replaced by the previous file on each successful
            // sync.
            if (updatedFile.exists()) {
                updatedFile.copyTo(backupFile, overwrite = true)
                android.util.Log.i("AutoSync", "✅ 已备份旧数据")
            }
            
            // 写入新数据
            updatedFile.writeText(dataSeedJson)
            android.util.Log.i("AutoSync", "✅ 数据已保存到: ${updatedFile.absolutePath}")
            
            // 3. 更新SharedPreferences
            val prefs = activity.getSharedPreferences("app_data", Context.MODE_PRIVATE)
            // Read-then-increment with no locking, so two overlapping calls can both write the
            // same count.
            val syncCount = prefs.getInt("sync_count", 0) + 1
            prefs.edit()
                .putBoolean("has_updated_data_seed", true)
                .putString("updated_data_seed_version", version)
                .putLong("last_auto_sync_time", System.currentTimeMillis())
                .putInt("sync_count", syncCount)
                .putInt("synced_disease_count", diseaseCount)
                .apply()
            
            // The Downloads export that follows catches its own errors, so the success reply below
            // does not depend on it. The version is encoded through Gson because it comes from the
            // input.
            android.util.Log.i("AutoSync", "✅ 自动同步完成：${diseaseCount}个疾病，版本：$version")
            
            // 4. 可选：导出到Downloads目录（供用户备份）
            tryExportToDownloads(dataSeedJson, version, diseaseCount)
            
            """{"success": true, "message": "自动同步完成", "diseaseCount": $diseaseCount, "version": ${gson.toJson(version)}, "syncCount": $syncCount, "timestamp": ${System.currentTimeMillis()}}"""
        } catch (e: Exception) {
            android.util.Log.e("AutoSync", "❌ 自动同步失败", e)
            """{"success": false, "error": ${Gson().toJson("${e.message}")}}"""
        }
    }
    
    /**
     * 完整同步data_seed.json和index.html到Android应用
     * @param dataSeedJson 完整的data_seed.json内容
     * @param indexHtml 完整的index.html内容
     * @return JSON格式的同步结果
     */
    @JavascriptInterface
    fun syncCompleteData(dataSeedJson: String, indexHtml: String): String {
        // syncDataSeedToAssets catches its own errors, so index.html is still written and exported
        // even when the seed sync fails.
        return try {
            android.util.Log.i("AutoSync", "🚀 开始完整数据同步...")
            
            // 1. 同步data_seed.json
            val dataSeedResult = syncDataSeedToAssets(dataSeedJson)
            
            // 2. 保存index.html
            val htmlFile = File(activity.filesDir, "updated_index.html")
            htmlFile.writeText(indexHtml)
            android.util.Log.i("AutoSync", "✅ index.html已保存")
            
            // 3. 导出index.html到Downloads
            tryExportIndexToDownloads(indexHtml)
            
            // Overall success reflects only the seed result. The HTML write throws into the outer
            // catch, and dataSeedResult is embedded as a nested JSON object.
            val dataSeedSynced = Gson().fromJson(dataSeedResult, JsonObject::class.java).get("success").asBoolean
            """{"success": $dataSeedSynced, "message": "完整同步完成", "dataSeedResult": $dataSeedResult}"""
        } catch (e: Exception) {
            android.util.Log.e("AutoSync", "❌ 完整同步失败", e)
            """{"success": false, "error": ${Gson().toJson("${e.message}")}}"""
        }
    }
    
    /**
     * 获取当前同步状态
     * @return JSON格式的状态信息
     */
    @JavascriptInterface
    fun getSyncStatus(): String {
        // Reads the counters written by syncDataSeedToAssets. lastSyncTime is 0 and syncCount 0
        // until that method has run, and fileSize is in bytes from File.length().
        return try {
            val prefs = activity.getSharedPreferences("app_data", Context.MODE_PRIVATE)
            val hasSynced = prefs.getBoolean("has_updated_data_seed", false)
            val lastSyncTime = prefs.getLong("last_auto_sync_time", 0)
            val version = prefs.getString("updated_data_seed_version", "未知") ?: "未知"
            val syncCount = prefs.getInt("sync_count", 0)
            val diseaseCount = prefs.getInt("synced_disease_count", 0)
            
            val file = File(activity.filesDir, "updated_data_seed.json")
            val fileExists = file.exists()
            val fileSize = if (fileExists) file.length() else 0L
            
            """{"hasSynced": $hasSynced, "lastSyncTime": $lastSyncTime, "version": ${Gson().toJson(version)}, "syncCount": $syncCount, "diseaseCount": $diseaseCount, "fileExists": $fileExists, "fileSize": $fileSize}"""
        } catch (e: Exception) {
            android.util.Log.e("AutoSync", "获取同步状态失败", e)
            """{"error": ${Gson().toJson("${e.message}")}}"""
        }
    }
    
    /**
     * 尝试导出到Downloads目录（仅用于备份，不影响主流程）
     */
    private fun tryExportToDownloads(dataSeedJson: String, version: String, diseaseCount: Int) {
        // Uses the app-specific external Downloads directory, which can be null when external
        // storage is unavailable; the export is then silently skipped. Both files are overwritten
        // on each call, and the README timestamp uses the device's local time and locale.
        try {
            val downloadsDir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir != null && downloadsDir.exists()) {
                val exportFile = File(downloadsDir, "exported_data_seed.json")
                exportFile.writeText(dataSeedJson)
                
                val readmeFile = File(downloadsDir, "README_SYNC.txt")
                readmeFile.writeText("""
                    自动同步导出文件
                    ==================
                    
                    导出时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())}
                    版本: $version
                    疾病数量: $diseaseCount
                    文件大小: ${dataSeedJson.length} 字符
                    
                    使用方法：
                    1. 将 exported_data_seed.json 复制到项目根目录
                    2. 重命名为 data_seed.json
                    3. 复制到 app/src/main/assets/data_seed.json
                    4. 重新构建APK
                    
                    或者使用PowerShell脚本：
                    Copy-Item exported_data_seed.json data_seed.json -Force
                    Copy-Item data_seed.json app\src\main\assets\data_seed.json -Force
                """.trimIndent())
                
                android.util.Log.i("AutoSync", "✅ 已导出到: ${exportFile.absolutePath}")
            }
        } catch (e: Exception) {
            android.util.Log.w("AutoSync", "⚠️ 导出到Downloads失败: ${e.message}")
        }
    }
    
    /**
     * 尝试导出index.html到Downloads
     */
    private fun tryExportIndexToDownloads(indexHtml: String) {
        // Same directory rules as tryExportToDownloads; the one export file is overwritten each
        // time and failures are only logged.
        try {
            val downloadsDir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir != null && downloadsDir.exists()) {
                val exportFile = File(downloadsDir, "exported_index.html")
                exportFile.writeText(indexHtml)
                android.util.Log.i("AutoSync", "✅ index.html已导出到: ${exportFile.absolutePath}")
            }
        } catch (e: Exception) {
            android.util.Log.w("AutoSync", "⚠️ 导出index.html失败: ${e.message}")
        }
    }
    
    /**
     * 退出应用
     */
    @JavascriptInterface
    fun exitApp() {
        // The bridge call returns at once; the shutdown runs later on the UI thread, finishing
        // this task's activities before the process is killed.
        android.util.Log.i("AppExit", "🚪 退出应用请求已接收")
        
        // 在主线程执行退出操作
        activity.runOnUiThread {
            try {
                android.util.Log.i("AppExit", "🔄 正在关闭所有Activity...")
                
                // 关闭所有Activity
                activity.finishAffinity()
                
                android.util.Log.i("AppExit", "✅ 应用已退出")
                
                // 终止进程
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(0)
            } catch (e: Exception) {
                android.util.Log.e("AppExit", "❌ 退出应用时出错", e)
            }
        }
    }
}
