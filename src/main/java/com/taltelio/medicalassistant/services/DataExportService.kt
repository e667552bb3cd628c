/*
 * Writes diagnosis records into the app's cache directory as pretty-printed JSON, CSV or a
 * plain-text report, and returns a content URI for the written file, or null if any step throws.
 * Each export suspends on the IO dispatcher, names its file from a yyyyMMdd_HHmmss timestamp, and
 * resolves the URI through FileProvider under the authority packageName + ".fileprovider".
 * shareFile takes one of those URIs and opens a system chooser that grants the receiving app read
 * access, so an export must return a non-null URI before sharing.
 */
package com.taltelio.medicalassistant.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.GsonBuilder
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 数据导出服务 - 将诊断记录导出为不同格式
 */
class DataExportService(private val context: Context) {
    
    /**
     * Pretty printing indents the output. The date pattern affects only java.util.Date values Gson
     * meets; createdAt is a Long of milliseconds (it is passed to Date(long) below), so it is
     * written as a raw number.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()
    
    /**
     * 导出诊断记录为JSON文件
     */
    suspend fun exportDiagnosisRecordAsJson(record: DiagnosisRecord): Uri? = 
        withContext(Dispatchers.IO) {
            try {
                // The filename comes from the record's creation time, not the current time.
                // Exporting the same record twice therefore overwrites one file, and two records
                // created in the same second share a name.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date(record.createdAt))
                val filename = "诊断记录_$timestamp.json"
                
                // The FileProvider path configuration must expose the cache directory. Otherwise
                // getUriForFile throws, and the catch below turns that into a null result.
                val file = File(context.cacheDir, filename)
                
                // use closes the writer even when serialization throws, so a failed export leaves
                // no open file handle.
                FileWriter(file).use { writer ->
                    gson.toJson(record, writer)
                }
                
                // 使用FileProvider获取URI
                androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            } catch (e: Exception) {
                // Every failure, whether I/O, serialization or provider lookup, is only printed,
                // and the caller sees null, so callers must check for null before calling
                // shareFile.
                e.printStackTrace()
                null
            }
        }
    
    /**
     * 导出多个诊断记录为JSON文件
     */
    suspend fun exportDiagnosisRecordsAsJson(records: List<DiagnosisRecord>): Uri? = 
        withContext(Dispatchers.IO) {
            try {
                // A list has no single creation time, so this uses the current time. The same
                // string is also written as exportTime, so that field is in yyyyMMdd_HHmmss form
                // rather than a readable date.
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date())
                val filename = "诊断历史记录_$timestamp.json"
                
                // mapOf keeps insertion order, so the JSON object lists exportTime, recordCount
                // and records in that order. An empty list gives recordCount 0 and records [].
                val exportData = mapOf(
                    "exportTime" to timestamp,
                    "recordCount" to records.size,
                    "records" to records
                )
                
                val file = File(context.cacheDir, filename)
                
                FileWriter(file).use { writer ->
                    gson.toJson(exportData, writer)
                }
                
                androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    
    /**
     * 导出诊断记录为CSV文件
     */
    suspend fun exportDiagnosisRecordsAsCsv(records: List<DiagnosisRecord>): Uri? = 
        withContext(Dispatchers.IO) {
            try {
                // One pattern formats the cell contents and the other the filename. Both are
                // created per call because SimpleDateFormat holds mutable state and is not safe to
                // share across coroutines.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date())
                val filename = "诊断记录_$timestamp.csv"
                
                val file = File(context.cacheDir, filename)
                
                FileWriter(file).use { writer ->
                    // 写入CSV头部
                    writer.append("诊断时间,主诉,推荐科室,紧急程度,急症症状,常见症状,生命体征异常,体征,实验室结果,影像学结果,诊断推理\n")
                    
                    // 写入每条记录
                    records.forEach { record ->
                        writer.append("\"${dateFormat.format(Date(record.createdAt))}\",")
                        // Every field is wrapped in quotes with its inner quotes doubled, so a
                        // value like say "sharp" pain becomes "say ""sharp"" pain". Commas and
                        // line breaks inside a value then stay within one cell.
                        writer.append("\"${record.chiefComplaint.replace("\"", "\"\"")}\",")
                        writer.append("\"${record.recommendedDepartment.replace("\"", "\"\"")}\",")
                        writer.append("\"${record.urgencyLevel.replace("\"", "\"\"")}\",")
                        // List fields are joined with "; " into a single cell, and an empty list
                        // yields an empty quoted cell.
                        writer.append("\"${record.emergencySymptoms.joinToString("; ").replace("\"", "\"\"")}\",")
                        writer.append("\"${record.commonSymptoms.joinToString("; ").replace("\"", "\"\"")}\",")
                        // The map is flattened in its own iteration order. For example,
                        // {temp=38.5, hr=90} becomes temp:38.5; hr:90 before quote escaping.
                        writer.append("\"${record.vitalSigns.entries.joinToString("; ") { "${it.key}:${it.value}" }.replace("\"", "\"\"")}\",")
                        writer.append("\"${record.physicalSigns.joinToString("; ").replace("\"", "\"\"")}\",")
                        writer.append("\"${record.labResults.joinToString("; ").replace("\"", "\"\"")}\",")
                        writer.append("\"${record.imagingResults.joinToString("; ").replace("\"", "\"\"")}\",")
                        // The last field ends the row with a newline instead of a comma. An empty
                        // records list produces a file holding only the header.
                        writer.append("\"${record.reasoning.replace("\"", "\"\"")}\"\n")
                    }
                }
                
                androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    
    /**
     * 导出为纯文本报告
     */
    suspend fun exportDiagnosisRecordAsText(record: DiagnosisRecord): Uri? = 
        withContext(Dispatchers.IO) {
            try {
                // This display pattern, with Chinese date markers, is for the report body. The
                // filename uses the compact timestamp on the next line.
                val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(Date(record.createdAt))
                val filename = "诊断报告_$timestamp.txt"
                
                val file = File(context.cacheDir, filename)
                
                FileWriter(file).use { writer ->
                    writer.append("明明看病助手 - 诊断报告\n")
                    writer.append("=".repeat(50) + "\n\n")
                    
                    writer.append("诊断时间：${dateFormat.format(Date(record.createdAt))}\n\n")
                    
                    // Optional sections are skipped entirely, heading included, when the text is
                    // blank or the collection is empty.
                    if (record.chiefComplaint.isNotBlank()) {
                        writer.append("主诉：\n${record.chiefComplaint}\n\n")
                    }
                    
                    if (record.emergencySymptoms.isNotEmpty()) {
                        writer.append("急症症状：\n")
                        record.emergencySymptoms.forEach { symptom ->
                            writer.append("• $symptom\n")
                        }
                        writer.append("\n")
                    }
                    
                    if (record.commonSymptoms.isNotEmpty()) {
                        writer.append("常见症状：\n")
                        record.commonSymptoms.forEach { symptom ->
                            writer.append("• $symptom\n")
                        }
                        writer.append("\n")
                    }
                    
                    if (record.vitalSigns.isNotEmpty()) {
                        writer.append("生命体征：\n")
                        record.vitalSigns.forEach { (key, value) ->
                            writer.append("• $key: $value\n")
                        }
                        writer.append("\n")
                    }
                    
                    if (record.physicalSigns.isNotEmpty()) {
                        writer.append("体征：\n")
                        record.physicalSigns.forEach { sign ->
                            writer.append("• $sign\n")
                        }
                        writer.append("\n")
                    }
                    
                    if (record.labResults.isNotEmpty()) {
                        writer.append("实验室检查：\n")
                        record.labResults.forEach { result ->
                            writer.append("• $result\n")
                        }
                        writer.append("\n")
                    }
                    
                    if (record.imagingResults.isNotEmpty()) {
                        writer.append("影像学检查：\n")
                        record.imagingResults.forEach { result ->
                            writer.append("• $result\n")
                        }
                        writer.append("\n")
                    }
                    
                    // Department and urgency are always printed, even when empty, unlike the
                    // optional sections above.
                    writer.append("诊断建议：\n")
                    writer.append("推荐科室：${record.recommendedDepartment}\n")
                    writer.append("紧急程度：${record.urgencyLevel}\n\n")
                    
                    if (record.reasoning.isNotBlank()) {
                        writer.append("诊断推理：\n${record.reasoning}\n\n")
                    }
                    
                    writer.append("=".repeat(50) + "\n")
                    writer.append("注意：此报告仅供参考，请及时就医获取专业诊断\n")
                }
                
                androidx.core.content.FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    
    /**
     * 分享文件
     */
    fun shareFile(uri: Uri, mimeType: String = "text/plain") {
        // The file travels as EXTRA_STREAM, and the read-URI grant lets the receiving app open the
        // FileProvider URI. The text/plain default suits the text report; JSON and CSV callers can
        // pass their own type.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        
        val chooser = Intent.createChooser(shareIntent, "分享诊断记录")
        // NEW_TASK is needed because the stored context may not be an Activity, and starting an
        // activity from a non-Activity context without this flag throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
