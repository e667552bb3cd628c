/*
 * Stores and reads patient data through one DAO that is taken from the app database when the
 * service is built. Each save or update runs the DAO call on Dispatchers.IO inside try/catch, and
 * any exception is logged under TAG and returned as null or false rather than thrown. The read
 * methods that return Flow hand back the DAO's Flow unchanged, so no dispatcher switch or error
 * handling happens here. getUserSettings is the only suspend read, and it has no catch, so its
 * exceptions reach the caller. The diagnosis and health record methods take a patientId, while
 * savePatientInfo returns a Long or null.
 */
package com.taltelio.medicalassistant.services

import android.content.Context
import android.util.Log
import com.taltelio.medicalassistant.data.database.MedicalAssistantDatabase
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord
import com.taltelio.medicalassistant.data.entities.HealthRecord
import com.taltelio.medicalassistant.data.entities.PatientRecord
import com.taltelio.medicalassistant.data.entities.UserSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * 数据持久化服务
 * 处理数据库操作
 */
class DataPersistenceService(context: Context) {

    /**
     * Built once per service instance, and every method below goes through patientDao rather than
     * through the database directly.
     */
    private val database = MedicalAssistantDatabase.getDatabase(context)
    private val patientDao = database.patientDao()

    companion object {
        private const val TAG = "DataPersistenceService"
    }

    /**
     * 保存基本信息
     */
    suspend fun savePatientInfo(
        name: String?,
        age: Int,
        gender: String,
        occupation: String
    ): Long? {
        return try {
            // The DAO call runs off the caller's thread; a failure inside this block is caught
            // outside it and turned into null.
            withContext(Dispatchers.IO) {
                val patient = PatientRecord(
                    name = name ?: "",
                    age = age,
                    gender = gender,
                    occupation = occupation
                )
                // The DAO's Long return value becomes this method's result, and a null result
                // means the insert threw.
                patientDao.insertPatient(patient)
            }
        } catch (e: Exception) {
            Log.e(TAG, "保存患者信息失败", e)
            null
        }
    }

    /**
     * 保存诊断记录
     */
    suspend fun saveDiagnosisRecord(
        patientId: Long,
        chiefComplaint: String?,
        emergencySymptoms: List<String>?,
        commonSymptoms: List<String>?,
        vitalSigns: Map<String, String>?,
        physicalSigns: List<String>?,
        labResults: List<String>?,
        imagingResults: List<String>?,
        diagnosisResult: String?,
        recommendedDepartment: String?,
        urgencyLevel: String?,
        reasoning: String?
    ): Long? {
        return try {
            withContext(Dispatchers.IO) {
                // A null list, map or string is stored as an empty one; empty values are kept as
                // they are.
                val record = DiagnosisRecord(
                    patientId = patientId,
                    chiefComplaint = chiefComplaint ?: "",
                    emergencySymptoms = emergencySymptoms ?: emptyList(),
                    commonSymptoms = commonSymptoms ?: emptyList(),
                    vitalSigns = vitalSigns ?: emptyMap(),
                    physicalSigns = physicalSigns ?: emptyList(),
                    labResults = labResults ?: emptyList(),
                    imagingResults = imagingResults ?: emptyList(),
                    diagnosisResult = diagnosisResult ?: "",
                    recommendedDepartment = recommendedDepartment ?: "",
                    urgencyLevel = urgencyLevel ?: "",
                    reasoning = reasoning ?: ""
                )
                patientDao.insertDiagnosisRecord(record)
            }
        } catch (e: Exception) {
            Log.e(TAG, "保存诊断记录失败", e)
            null
        }
    }

    /**
     * 获取所有患者信息
     */
    fun getAllPatients(): Flow<List<PatientRecord>> {
        // This is neither suspend nor wrapped in try/catch, so errors surface when the Flow is
        // collected rather than at this call.
        return patientDao.getAllPatients()
    }

    /**
     * 获取患者的诊断记录
     */
    fun getDiagnosisRecordsByPatient(patientId: Long): Flow<List<DiagnosisRecord>> {
        return patientDao.getDiagnosisRecordsByPatient(patientId)
    }

    /**
     * 获取最近的诊断记录
     */
    fun getRecentDiagnosisRecords(limit: Int = 50): Flow<List<DiagnosisRecord>> {
        // With no argument the DAO is given 50; the value is passed through as is, with no range
        // check.
        return patientDao.getRecentDiagnosisRecords(limit)
    }

    /**
     * 保存或更新健康档案
     */
    suspend fun saveHealthRecord(
        patientId: Long,
        pastHistory: String,
        personalHistory: String,
        menstrualHistory: String,
        marriageHistory: String,
        familyHistory: String,
        specialHabits: String,
        occupationalRisks: String
    ): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                val healthRecord = HealthRecord(
                    patientId = patientId,
                    pastHistory = pastHistory,
                    personalHistory = personalHistory,
                    menstrualHistory = menstrualHistory,
                    marriageHistory = marriageHistory,
                    familyHistory = familyHistory,
                    specialHabits = specialHabits,
                    occupationalRisks = occupationalRisks
                )
                // Whether an existing record is replaced or added depends on the DAO; this method
                // only reports whether the call threw.
                patientDao.insertOrUpdateHealthRecord(healthRecord)
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "保存健康档案失败", e)
            false
        }
    }

    /**
     * 获取用户设置
     */
    suspend fun getUserSettings(): UserSettings {
        return withContext(Dispatchers.IO) {
            // A missing row yields a fresh default UserSettings that is returned but not stored,
            // and a DAO exception is not caught here.
            patientDao.getUserSettings() ?: UserSettings()
        }
    }

    /**
     * 更新用户设置
     */
    suspend fun updateUserSettings(settings: UserSettings): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // copy stamps the current time into updatedAt on a new object, so the caller's
                // settings instance keeps its old timestamp.
                patientDao.updateUserSettings(
                    settings.copy(updatedAt = System.currentTimeMillis())
                )
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "更新用户设置失败", e)
            false
        }
    }

    /**
     * 清理过期数据
     */
    suspend fun cleanupOldData(retentionDays: Int = 365): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // The Int factors are multiplied first and widened to Long at 1000L; for 365 that
                // is 365·24·60·60 = 31,536,000 then 31,536,000,000 ms back from now, and a value
                // of 0 puts the cutoff at the current time.
                val cutoffTime = System.currentTimeMillis() - (retentionDays * 24 * 60 * 60 * 1000L)
                patientDao.deleteOldDiagnosisRecords(cutoffTime)
                // The message is logged whenever the DAO call returns, even if it removed nothing.
                Log.i(TAG, "清理了${retentionDays}天前的数据")
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "清理数据失败", e)
            false
        }
    }
}
