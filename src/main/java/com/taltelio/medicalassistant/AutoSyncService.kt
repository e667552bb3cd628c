/*
 * Stores a JSON payload and an optional HTML page in the app's private files directory and keeps
 * one copy of the previous JSON. It then writes a small metadata JSON, tries to copy everything to
 * the app-specific external Downloads folder, and records sync flags in the "app_data" shared
 * preferences. The load, check and metadata methods read back that same file and those
 * preferences, and the clear method removes them. The suspend methods run on Dispatchers.IO.
 * Failures are caught and returned as a failed SyncResult, null or false rather than thrown.
 */
package com.taltelio.medicalassistant

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 自动同步服务 - 让用户无感知自动同步
 * 
 * 功能：
 * 1. 自动保存data_seed.json到内部存储
 * 2. 自动更新应用数据
 * 3. 无需用户干预
 */
class AutoSyncService(private val context: Context) {
    
    /**
     * These names resolve inside context.filesDir and are shared by the write, read and clear
     * paths, so renaming one hides data from earlier syncs.
     */
    companion object {
        private const val TAG = "AutoSyncService"
        private const val DATA_SEED_FILE = "data_seed.json"
        private const val INDEX_HTML_FILE = "index.html"
        private const val SYNC_METADATA_FILE = "sync_metadata.json"
    }
    
    /**
     * 自动从网页同步数据到APP
     * @param dataSeedJson data_seed.json内容
     * @param indexHtml index.html内容（可选）
     * @return 同步结果
     */
    suspend fun syncDataFromWeb(dataSeedJson: String, indexHtml: String? = null): SyncResult = withContext(Dispatchers.IO) {
        // Any exception from the file or preference work is caught below and becomes a failed
        // SyncResult carrying the exception message.
        try {
            Log.i(TAG, "🚀 开始自动同步...")
            
            // 验证数据
            if (dataSeedJson.isEmpty()) {
                // Only an empty string is rejected; the content is not parsed as JSON, so
                // whitespace or malformed text is still saved.
                return@withContext SyncResult(false, "数据为空")
            }
            
            // 1. 保存到应用的内部存储（APP可以直接读取）
            val dataFile = File(context.filesDir, DATA_SEED_FILE)
            // Only one earlier version is kept, because each sync overwrites the same backup file;
            // clearSyncedData does not delete it.
            val backupFile = File(context.filesDir, "$DATA_SEED_FILE.backup")
            
            // 备份旧数据
            if (dataFile.exists()) {
                // The copy runs before FileWriter truncates the data file, so if the later write
                // fails the backup still holds the previous content.
                dataFile.copyTo(backupFile, overwrite = true)
                Log.i(TAG, "✅ 已备份旧数据")
            }
            
            // 保存新数据
            FileWriter(dataFile).use { writer ->
                writer.write(dataSeedJson)
            }
            Log.i(TAG, "✅ data_seed.json已保存到内部存储: ${dataFile.absolutePath}")
            
            // 2. 如果提供了HTML，也保存
            if (!indexHtml.isNullOrEmpty()) {
                // A null or empty HTML argument leaves any earlier index.html unchanged.
                val htmlFile = File(context.filesDir, INDEX_HTML_FILE)
                FileWriter(htmlFile).use { writer ->
                    writer.write(indexHtml)
                }
                Log.i(TAG, "✅ index.html已保存到内部存储")
            }
            
            // 3. 保存同步元数据
            val metadata = createSyncMetadata(dataSeedJson)
            // The metadata file is rewritten on every sync and describes only the newest payload.
            val metadataFile = File(context.filesDir, SYNC_METADATA_FILE)
            FileWriter(metadataFile).use { writer ->
                writer.write(metadata)
            }
            
            // 4. 尝试保存到外部存储（可选，如果权限允许）
            tryExportToExternalStorage(dataSeedJson, indexHtml)
            
            // 5. 通知应用数据已更新
            context.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit()
                .putBoolean("has_synced_data", true)
                .putLong("last_sync_time", System.currentTimeMillis())
                .putString("data_version", extractVersion(dataSeedJson))
                .apply()
            
            // The preference edit above uses apply(), which persists asynchronously, so success
            // can be returned before the flags reach disk.
            Log.i(TAG, "✅ 自动同步完成！")
            // The path is filled in only on success; failed results leave it null.
            SyncResult(true, "同步成功", dataFile.absolutePath)
            
        } catch (e: Exception) {
            Log.e(TAG, "❌ 同步失败", e)
            SyncResult(false, "同步失败: ${e.message}")
        }
    }
    
    /**
     * 自动加载同步的数据
     * @return data_seed.json内容，如果没有则返回null
     */
    suspend fun loadLatestData(): String? = withContext(Dispatchers.IO) {
        // Null is returned both when the file is missing and when reading fails, so callers cannot
        // tell these cases apart.
        try {
            val dataFile = File(context.filesDir, DATA_SEED_FILE)
            if (dataFile.exists()) {
                val content = dataFile.readText()
                Log.i(TAG, "✅ 从内部存储加载数据: ${content.length} 字符")
                return@withContext content
            }
            
            Log.w(TAG, "⚠️ 内部存储中没有同步数据")
            null
        } catch (e: Exception) {
            Log.e(TAG, "❌ 加载数据失败", e)
            null
        }
    }
    
    /**
     * 检查是否有同步的数据
     */
    fun hasSyncedData(): Boolean {
        val dataFile = File(context.filesDir, DATA_SEED_FILE)
        // A zero-length file counts as no data here, although loadLatestData would return it as an
        // empty string.
        return dataFile.exists() && dataFile.length() > 0
    }
    
    /**
     * 获取同步信息
     */
    fun getSyncMetadata(): Map<String, Any> {
        val prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)
        // Without a prior sync this reports a lastSyncTime of 0 and the placeholder version
        // string.
        return mapOf(
            "hasSyncedData" to hasSyncedData(),
            "lastSyncTime" to prefs.getLong("last_sync_time", 0),
            "dataVersion" to (prefs.getString("data_version", "未知") ?: "未知"),
            "syncCount" to prefs.getInt("sync_count", 0)
        )
    }
    
    /**
     * For example, a 1200-character payload containing "dataSeedVersion":"2.1" and three
     * disease-name keys gives dataSize 1200, version "2.1" and diseaseCount 3, serialized by Gson
     * together with the local time.
     */
    private fun createSyncMetadata(dataJson: String): String {
        val metadata = mapOf(
            "syncTime" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(java.util.Date()),
            "dataSize" to dataJson.length,
            "version" to extractVersion(dataJson),
            "diseaseCount" to extractDiseaseCount(dataJson)
        )
        return com.google.gson.Gson().toJson(metadata)
    }
    
    private fun extractVersion(dataJson: String): String {
        return try {
            // The regex captures the first string value of a dataSeedVersion key, such as "1.4.0"
            // from "dataSeedVersion" : "1.4.0"; a numeric value or a missing key falls back to the
            // placeholder.
            val regex = "\"dataSeedVersion\"\\s*:\\s*\"([^\"]+)\"".toRegex()
            regex.find(dataJson)?.groupValues?.get(1) ?: "未知版本"
        } catch (e: Exception) {
            "未知版本"
        }
    }
    
    private fun extractDiseaseCount(dataJson: String): Int {
        return try {
            val regex = "\"疾病名称\"".toRegex()
            // Occurrences of the quoted key text are counted anywhere in the raw string, including
            // nested objects, without parsing the JSON.
            regex.findAll(dataJson).count()
        } catch (e: Exception) {
            0
        }
    }
    
    /**
     * getExternalFilesDir can return null when external storage is unavailable, and nothing is
     * exported then; failures here are only logged and do not change the sync result.
     */
    private fun tryExportToExternalStorage(dataJson: String, indexHtml: String?) {
        try {
            // 尝试导出到外部存储（如果权限允许）
            val externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (externalDir != null && externalDir.exists()) {
                val exportFile = File(externalDir, "exported_data_seed.json")
                FileWriter(exportFile).use { it.write(dataJson) }
                Log.i(TAG, "✅ 已导出到: ${exportFile.absolutePath}")
                
                // 同时导出HTML
                if (!indexHtml.isNullOrEmpty()) {
                    // Without HTML, any earlier exported_index.html in this folder stays as it
                    // was.
                    val htmlFile = File(externalDir, "exported_index.html")
                    FileWriter(htmlFile).use { it.write(indexHtml) }
                    Log.i(TAG, "✅ 已导出index.html到: ${htmlFile.absolutePath}")
                }
                
                // 创建README
                val readmeFile = File(externalDir, "README_SYNC.txt")
                // The README uses the same version and count helpers, so its figures match the
                // metadata file; trimIndent strips the source indentation.
                FileWriter(readmeFile).use { writer ->
                    writer.write("""
                    自动同步导出文件
                    ==================
                    
                    这些文件是从网页版自动同步的最新数据。
                    
                    如何使用：
                    1. 将 exported_data_seed.json 复制到项目根目录，重命名为 data_seed.json
                    2. 将 exported_index.html 复制到项目根目录，重命名为 index.html
                    3. 运行同步脚本或手动复制到 app/src/main/assets/
                    4. 重新构建APK
                    
                    导出时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())}
                    数据大小: ${dataJson.length} 字符
                    版本: ${extractVersion(dataJson)}
                    疾病数量: ${extractDiseaseCount(dataJson)}
                """.trimIndent())
                }
            }
        } catch (e: Exception) {
            // 外部存储可能不可用，这是正常的
            Log.w(TAG, "⚠️ 导出到外部存储失败（这是正常的）: ${e.message}")
        }
    }
    
    /**
     * 清除同步数据
     */
    fun clearSyncedData(): Boolean {
        // The delete results are not checked, so true means only that no exception was thrown.
        return try {
            val dataFile = File(context.filesDir, DATA_SEED_FILE)
            val htmlFile = File(context.filesDir, INDEX_HTML_FILE)
            val metadataFile = File(context.filesDir, SYNC_METADATA_FILE)
            
            dataFile.delete()
            htmlFile.delete()
            metadataFile.delete()
            
            val prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)
            // These are the three keys that syncDataFromWeb writes.
            prefs.edit()
                .remove("has_synced_data")
                .remove("last_sync_time")
                .remove("data_version")
                .apply()
            
            Log.i(TAG, "✅ 已清除同步数据")
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ 清除同步数据失败", e)
            false
        }
    }
    
    /**
     * filePath holds the internal data file's absolute path on success.
     */
    data class SyncResult(
        val success: Boolean,
        val message: String,
        val filePath: String? = null
    )
}
