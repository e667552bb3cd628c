/*
 * Room access layer for patients, their health and diagnosis records, and user settings. Health
 * records and settings use REPLACE inserts, so writing one whose primary key already exists
 * replaces the stored row. Settings are always read from id 1, so a row saved with any other id is
 * never returned.
 */
package com.taltelio.medicalassistant.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord
import com.taltelio.medicalassistant.data.entities.HealthRecord
import com.taltelio.medicalassistant.data.entities.PatientRecord
import com.taltelio.medicalassistant.data.entities.UserSettings
import kotlinx.coroutines.flow.Flow

@Dao
interface PatientDao {
    // 患者记录
    @Query("SELECT * FROM patient_records ORDER BY createdAt DESC")
    fun getAllPatients(): Flow<List<PatientRecord>>

    /**
     * Returns null when no patient has this id.
     */
    @Query("SELECT * FROM patient_records WHERE id = :id")
    suspend fun getPatientById(id: Long): PatientRecord?

    @Insert
    suspend fun insertPatient(patient: PatientRecord): Long

    /**
     * Update and delete both find the row by the entity's primary key.
     */
    @Update
    suspend fun updatePatient(patient: PatientRecord)

    @Delete
    suspend fun deletePatient(patient: PatientRecord)

    // 健康记录
    @Query("SELECT * FROM health_records WHERE patientId = :patientId")
    suspend fun getHealthRecordByPatient(patientId: Long): HealthRecord?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateHealthRecord(record: HealthRecord)

    // 诊断记录
    @Query("SELECT * FROM diagnosis_records WHERE patientId = :patientId ORDER BY createdAt DESC")
    fun getDiagnosisRecordsByPatient(patientId: Long): Flow<List<DiagnosisRecord>>

    /**
     * Newest first; without an argument at most 50 rows are emitted.
     */
    @Query("SELECT * FROM diagnosis_records ORDER BY createdAt DESC LIMIT :limit")
    fun getRecentDiagnosisRecords(limit: Int = 50): Flow<List<DiagnosisRecord>>

    /**
     * A record built with the default id 0 gets a generated id, which is returned.
     */
    @Insert
    suspend fun insertDiagnosisRecord(record: DiagnosisRecord): Long

    /**
     * Only rows strictly older than the cutoff go; the timestamp must be epoch milliseconds like
     * createdAt.
     */
    @Query("DELETE FROM diagnosis_records WHERE createdAt < :timestamp")
    suspend fun deleteOldDiagnosisRecords(timestamp: Long)

    // 用户设置
    @Query("SELECT * FROM user_settings WHERE id = 1")
    suspend fun getUserSettings(): UserSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateUserSettings(settings: UserSettings)
}
