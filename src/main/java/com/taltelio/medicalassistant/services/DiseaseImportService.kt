/*
 * Imports a disease catalogue from JSON into the local database, either from an in-memory string
 * or from a file on disk. Both entry points switch to the IO dispatcher, parse the JSON with Gson
 * into ExternalDiseaseDatabase and check it with validateDatabaseStructure. They then hand off to
 * performDatabaseImport, which wipes the existing specialties and diseases, reinserts them with a
 * keyword-derived urgency level and writes an ImportRecord. Failures are reported as ImportResult
 * values carrying error messages instead of being thrown. getImportStatistics reads the resulting
 * counts back from the same DAO.
 */
package com.taltelio.medicalassistant.services

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.taltelio.medicalassistant.data.dao.DiseaseDao
import com.taltelio.medicalassistant.data.database.MedicalAssistantDatabase
import com.taltelio.medicalassistant.data.entities.DiseaseEntity
import com.taltelio.medicalassistant.data.entities.ImportRecord
import com.taltelio.medicalassistant.data.entities.SpecialtyEntity
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 疾病数据导入服务
 * 负责从JSON文件导入疾病数据到SQLite数据库
 */
class DiseaseImportService(private val context: Context) {

    /**
     * The database handle and its diseaseDao are created once per service instance, and every read
     * and write in this class goes through diseaseDao.
     */
    private val database = MedicalAssistantDatabase.getDatabase(context)
    private val diseaseDao = database.diseaseDao()
    private val gson = Gson()

    companion object {
        private const val TAG = "DiseaseImportService"
        
        // 危重程度判断关键词
        private val EMERGENCY_KEYWORDS = setOf(
            "急性", "急诊", "休克", "梗死", "栓塞", "出血", "衰竭", "中毒", 
            "窒息", "昏迷", "抽搐", "危象"
        )
        
        // These words are checked only when no EMERGENCY_KEYWORDS word matched, so text containing
        // both kinds gets the higher level.
        private val URGENT_KEYWORDS = setOf(
            "炎症", "感染", "发热", "疼痛", "呕吐", "腹泻"
        )
    }

    /**
     * 导入结果数据类
     */
    data class ImportResult(
        val success: Boolean,
        val totalSpecialties: Int,
        val totalDiseases: Int,
        val importedSpecialties: Int,
        val importedDiseases: Int,
        val errors: List<String>,
        val duration: Long
    )

    /**
     * 外部数据源结构
     */
    data class ExternalDiseaseDatabase(
        val diseases: Map<String, List<ExternalDisease>>
    )

    /**
     * Gson fills these properties by reflection, matching each property name to a JSON key of the
     * same text, so renaming a property changes which key it reads.
     */
    data class ExternalDisease(
        val 疾病名称: String,
        val 年龄: String,
        val 性别: String,
        val 职业: String,
        val 既往病史: String,
        val 个人史: String,
        val 月经史: String,
        val 家族史: String,
        val 特殊嗜好: String,
        val 职业风险: String,
        val 症状体征: String,
        val 实验室检查结果: String,
        val 影像学检查结果: String
    )

    /**
     * 从JSON字符串导入疾病数据
     */
    suspend fun importFromJsonString(jsonData: String): ImportResult {
        /**
         * Taken before switching dispatchers; only the success path and the final catch measure
         * elapsed time from here, while parse and validation failures report a duration of 0.
         */
        val startTime = System.currentTimeMillis()
        /**
         * This list is handed to performDatabaseImport, which appends to it, and whether it ends
         * up empty decides the success flag.
         */
        val errors = mutableListOf<String>()
        
        return withContext(Dispatchers.IO) {
            try {
                Log.i(TAG, "开始从JSON字符串导入疾病数据库")
                
                // 解析外部JSON数据
                val externalDatabase = try {
                    // Malformed JSON throws here and is turned into a failed result at once,
                    // before anything in the database is touched.
                    gson.fromJson(jsonData, ExternalDiseaseDatabase::class.java)
                } catch (e: Exception) {
                    "JSON解析失败: ${e.message}".let { error ->
                        Log.e(TAG, error, e)
                        // return@withContext leaves the whole withContext block from inside this
                        // lambda, so this failed result becomes the function's return value.
                        return@withContext ImportResult(
                            success = false,
                            totalSpecialties = 0,
                            totalDiseases = 0,
                            importedSpecialties = 0,
                            importedDiseases = 0,
                            errors = listOf(error),
                            duration = 0
                        )
                    }
                }

                // 验证数据结构
                val validationResult = validateDatabaseStructure(externalDatabase)
                // A failed validation returns before performDatabaseImport runs, so the existing
                // tables are left as they were.
                if (!validationResult.first) {
                    val error = "数据结构验证失败: ${validationResult.second}"
                    Log.e(TAG, error)
                    return@withContext ImportResult(
                        success = false,
                        totalSpecialties = 0,
                        totalDiseases = 0,
                        importedSpecialties = 0,
                        importedDiseases = 0,
                        errors = listOf(error),
                        duration = 0
                    )
                }

                // 执行导入
                return@withContext performDatabaseImport(externalDatabase, errors, startTime)

            } catch (e: Exception) {
                "导入过程发生异常: ${e.message}".let { error ->
                    Log.e(TAG, error, e)
                    // Catches anything thrown after parsing, including exceptions from the clear
                    // calls in performDatabaseImport, which are not wrapped there; tables already
                    // cleared at that point stay cleared.
                    return@withContext ImportResult(
                        success = false,
                        totalSpecialties = 0,
                        totalDiseases = 0,
                        importedSpecialties = 0,
                        importedDiseases = 0,
                        errors = listOf(error),
                        duration = System.currentTimeMillis() - startTime
                    )
                }
            }
        }
    }

    /**
     * 从文件导入疾病数据
     */
    suspend fun importFromFile(filePath: String): ImportResult {
        val startTime = System.currentTimeMillis()
        val errors = mutableListOf<String>()
        
        // Follows the same parse, validate and import sequence as importFromJsonString, reading
        // the JSON from a file instead of a string.
        return withContext(Dispatchers.IO) {
            try {
                Log.i(TAG, "开始导入疾病数据库: $filePath")
                
                // 读取JSON文件
                val file = File(filePath)
                // A missing path returns a failed result with zero duration and leaves the
                // database unchanged.
                if (!file.exists()) {
                    "文件不存在: $filePath".let { error ->
                        Log.e(TAG, error)
                        return@withContext ImportResult(
                            success = false,
                            totalSpecialties = 0,
                            totalDiseases = 0,
                            importedSpecialties = 0,
                            importedDiseases = 0,
                            errors = listOf(error),
                            duration = 0
                        )
                    }
                }

                // 解析JSON数据
                val externalDatabase = try {
                    // use closes the reader whether Gson finishes or throws.
                    FileReader(file).use { reader ->
                        gson.fromJson(reader, ExternalDiseaseDatabase::class.java)
                    }
                } catch (e: Exception) {
                    "JSON解析失败: ${e.message}".let { error ->
                        Log.e(TAG, error, e)
                        return@withContext ImportResult(
                            success = false,
                            totalSpecialties = 0,
                            totalDiseases = 0,
                            importedSpecialties = 0,
                            importedDiseases = 0,
                            errors = listOf(error),
                            duration = 0
                        )
                    }
                }

                // 验证数据结构
                val validationResult = validateDatabaseStructure(externalDatabase)
                if (!validationResult.first) {
                    val error = "数据结构验证失败: ${validationResult.second}"
                    Log.e(TAG, error)
                    return@withContext ImportResult(
                        success = false,
                        totalSpecialties = 0,
                        totalDiseases = 0,
                        importedSpecialties = 0,
                        importedDiseases = 0,
                        errors = listOf(error),
                        duration = 0
                    )
                }

                // 执行导入
                return@withContext performDatabaseImport(externalDatabase, errors, startTime)

            } catch (e: Exception) {
                "导入过程发生异常: ${e.message}".let { error ->
                    Log.e(TAG, error, e)
                    return@withContext ImportResult(
                        success = false,
                        totalSpecialties = 0,
                        totalDiseases = 0,
                        importedSpecialties = 0,
                        importedDiseases = 0,
                        errors = listOf(error),
                        duration = System.currentTimeMillis() - startTime
                    )
                }
            }
        }
    }

    /**
     * 验证数据库结构
     */
    private fun validateDatabaseStructure(externalDatabase: ExternalDiseaseDatabase): Pair<Boolean, String> {
        // An empty map is rejected, so an import never clears the tables when there is nothing to
        // insert.
        if (externalDatabase.diseases.isEmpty()) {
            return Pair(false, "疾病数据为空")
        }

        // A specialty with an empty list is only logged and does not fail validation; it is still
        // inserted later as a specialty row with no diseases.
        for ((specialty, diseases) in externalDatabase.diseases) {
            if (diseases.isEmpty()) {
                Log.w(TAG, "专科 $specialty 没有疾病数据")
                continue
            }

            // 验证前几个示例疾病
            for (disease in diseases.take(3)) {
                // Only the first three diseases of each specialty are checked. For example, in a
                // list of five diseases with a blank name at index 4, validation still passes.
                if (disease.疾病名称.isBlank()) {
                    return Pair(false, "专科 $specialty 存在疾病名称为空的记录")
                }
            }
        }

        return Pair(true, "验证通过")
    }

    /**
     * 判断是否为紧急专科
     */
    private fun isEmergencySpecialty(specialty: String): Boolean {
        // This is a substring match, so any specialty name containing 急诊 anywhere is flagged as an
        // emergency specialty.
        return specialty.contains("急诊")
    }

    /**
     * 执行数据库导入
     */
    private suspend fun performDatabaseImport(
        externalDatabase: ExternalDiseaseDatabase,
        errors: MutableList<String>,
        startTime: Long
    ): ImportResult {
            
            // 清空现有数据
            Log.i(TAG, "清空现有疾病数据...")
            // Both tables are emptied before any insert. These calls sit outside any local try, so
            // an exception here propagates to the caller's catch.
            diseaseDao.clearAllDiseases()
            diseaseDao.clearAllSpecialties()

            // 导入专科数据
            Log.i(TAG, "导入专科数据...")
            // displayOrder follows the order in which the map yields its keys, giving 0 to the
            // first specialty, 1 to the next, and so on.
            val specialtyNames = externalDatabase.diseases.keys.toList()
            val specialtyEntities = specialtyNames.mapIndexed { index, name ->
                SpecialtyEntity(
                    name = name,
                    isEmergency = isEmergencySpecialty(name),
                    displayOrder = index
                )
            }

            // Stays 0 if the batch insert throws, so a partially applied batch is never counted.
            var importedSpecialties = 0
            try {
                // All specialties go in as a single batch call.
                diseaseDao.insertSpecialties(specialtyEntities)
                importedSpecialties = specialtyEntities.size
            } catch (e: Exception) {
                "专科数据导入失败: ${e.message}".let { error ->
                    Log.e(TAG, error, e)
                    errors.add(error)
                }
            }

            // 导入疾病数据
            Log.i(TAG, "导入疾病数据...")
            // totalDiseases counts every parsed disease, while importedDiseases counts only
            // specialties whose batch succeeded. For example, with A having 10 diseases and B
            // having 5, where B's insert fails, the totals are 15 and 10 and success is false.
            var totalDiseases = 0
            var importedDiseases = 0
            
            for ((specialtyName, diseases) in externalDatabase.diseases) {
                totalDiseases += diseases.size
                
                // The urgency level is computed per disease from its name and symptom text and
                // stored alongside the copied fields.
                val diseaseEntities = diseases.map { disease ->
                    DiseaseEntity(
                        疾病名称 = disease.疾病名称,
                        年龄 = disease.年龄,
                        性别 = disease.性别,
                        职业 = disease.职业,
                        既往病史 = disease.既往病史,
                        个人史 = disease.个人史,
                        月经史 = disease.月经史,
                        家族史 = disease.家族史,
                        特殊嗜好 = disease.特殊嗜好,
                        职业风险 = disease.职业风险,
                        症状体征 = disease.症状体征,
                        实验室检查结果 = disease.实验室检查结果,
                        影像学检查结果 = disease.影像学检查结果,
                        // 根据疾病和症状判断危重程度
                        urgencyLevel = determineUrgencyLevel(disease.疾病名称, disease.症状体征)
                    )
                }

                // Each specialty's diseases are inserted in a separate try, so one failed batch is
                // recorded and the loop continues with the next specialty.
                try {
                    diseaseDao.insertDiseases(diseaseEntities)
                    importedDiseases += diseaseEntities.size
                    Log.d(TAG, "导入专科 $specialtyName: ${diseaseEntities.size} 个疾病")
                } catch (e: Exception) {
                    "专科 $specialtyName 疾病数据导入失败: ${e.message}".let { error ->
                        Log.e(TAG, error, e)
                        errors.add(error)
                    }
                }
            }

            // 记录导入信息
            val duration = System.currentTimeMillis() - startTime
            // fileName is the same fixed label for both entry points. importTime is taken after
            // all inserts rather than at startTime, and status becomes "partial" as soon as any
            // error was collected.
            val importRecord = ImportRecord(
                fileName = "web_sync_import",
                importTime = System.currentTimeMillis(),
                totalSpecialties = importedSpecialties,
                totalDiseases = importedDiseases,
                status = if (errors.isEmpty()) "success" else "partial",
                errorMessage = if (errors.isNotEmpty()) errors.joinToString("; ") else null
            )
            
            // A failure to save the record is only logged and is not added to errors, so it does
            // not change the success flag.
            try {
                diseaseDao.insertImportRecord(importRecord)
            } catch (e: Exception) {
                Log.e(TAG, "导入记录保存失败", e)
            }

            // totalSpecialties counts the map keys even when the specialty insert failed and
            // importedSpecialties is 0. errors is the same mutable list that was filled above.
            val result = ImportResult(
                success = errors.isEmpty(),
                totalSpecialties = externalDatabase.diseases.keys.size,
                totalDiseases = totalDiseases,
                importedSpecialties = importedSpecialties,
                importedDiseases = importedDiseases,
                errors = errors,
                duration = duration
            )

            Log.i(TAG, "导入完成: $result")
            return result
    }



    /**
     * 判断疾病危重程度
     */
    private fun determineUrgencyLevel(diseaseName: String, symptoms: String): String {
        // The name and the symptoms are joined with a space and searched as one string, so a
        // keyword may match in either part.
        val fullText = "$diseaseName $symptoms"
        
        return when {
            // For example, a name of 急性心肌梗死 matches 急性 and yields 急危重症. A name of 肺炎 with symptoms
            // 发热、咳嗽 matches no emergency word but does match 发热, so it yields 急症.
            EMERGENCY_KEYWORDS.any { fullText.contains(it) } -> "急危重症"
            URGENT_KEYWORDS.any { fullText.contains(it) } -> "急症"
            else -> "非急症"
        }
    }

    /**
     * 获取导入统计信息
     */
    suspend fun getImportStatistics(): ImportStatistics {
        return withContext(Dispatchers.IO) {
            try {
                val totalDiseases = diseaseDao.getDiseaseCount()
                val totalSpecialties = diseaseDao.getSpecialtyCount()
                
                val urgencyCounts = diseaseDao.getDiseaseCountByUrgency()
                // Both the 急危重症 and 急症 counts are summed into emergencyDiseases. These literals
                // must equal the strings produced by determineUrgencyLevel, or those diseases drop
                // out of the sum.
                val emergencyDiseases = urgencyCounts.filter { it.urgencyLevel in listOf("急危重症", "急症") }
                    .sumOf { it.count }
                
                // Null when no import record exists.
                val latestImport = diseaseDao.getLatestImportRecord()?.importTime

                ImportStatistics(
                    totalDiseases = totalDiseases,
                    totalSpecialties = totalSpecialties,
                    emergencyDiseases = emergencyDiseases,
                    lastImportTime = latestImport
                )
            } catch (e: Exception) {
                Log.e(TAG, "获取统计信息失败", e)
                // Any failure returns zeros and a null time, which looks the same as an empty
                // database.
                ImportStatistics(0, 0, 0, null)
            }
        }
    }

    /**
     * 导入统计信息
     */
    data class ImportStatistics(
        val totalDiseases: Int,
        val totalSpecialties: Int,
        val emergencyDiseases: Int,
        val lastImportTime: Long?
    )
}
