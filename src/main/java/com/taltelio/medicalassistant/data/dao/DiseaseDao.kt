/*
 * Room access layer for the diseases, specialties and import_records tables. Reads that return
 * Flow emit again whenever Room sees the queried table change, while writes and counts are suspend
 * calls to run off the main thread. Diseases have two removal paths: softDeleteDisease only clears
 * isActive, so the row stays but drops out of every disease query here, while deleteDisease and
 * clearAllDiseases remove rows outright.
 */
package com.taltelio.medicalassistant.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.taltelio.medicalassistant.data.entities.DiseaseEntity
import com.taltelio.medicalassistant.data.entities.ImportRecord
import com.taltelio.medicalassistant.data.entities.SpecialtyEntity
import kotlinx.coroutines.flow.Flow

/**
 * The disease queries read only rows with isActive = 1, so soft-deleted diseases are not
 * returned, searched or counted.
 */
@Dao
interface DiseaseDao {
    // 疾病查询
    @Query("SELECT * FROM diseases WHERE isActive = 1 ORDER BY 疾病名称")
    fun getAllDiseases(): Flow<List<DiseaseEntity>>

    /**
     * This is an exact string match, so only rows stored as 急危重症 or 急症 are returned.
     */
    @Query("SELECT * FROM diseases WHERE urgencyLevel IN ('急危重症', '急症') AND isActive = 1 ORDER BY urgencyLevel, 疾病名称")
    fun getEmergencyDiseases(): Flow<List<DiseaseEntity>>

    /**
     * The name is matched with LIKE as given, so any % or _ wildcards must already be in it.
     */
    @Query("SELECT * FROM diseases WHERE 疾病名称 LIKE :name AND isActive = 1 ORDER BY 疾病名称")
    fun searchDiseasesByName(name: String): Flow<List<DiseaseEntity>>

    /**
     * The symptom is matched against the whole 症状体征 text with LIKE, so the caller must add
     * wildcards; "%头痛%" finds the word anywhere, while plain "头痛" matches only a column equal to
     * it.
     */
    @Query("SELECT * FROM diseases WHERE 症状体征 LIKE :symptom AND isActive = 1 ORDER BY 疾病名称")
    fun searchDiseasesBySymptom(symptom: String): Flow<List<DiseaseEntity>>

    /**
     * With REPLACE, a row that shares this primary key is deleted and the new one inserted, and
     * the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDisease(disease: DiseaseEntity): Long

    /**
     * The returned ids follow the order of the input list, and each conflict is replaced as in
     * insertDisease.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDiseases(diseases: List<DiseaseEntity>): List<Long>

    /**
     * Room finds the row by primary key, so an entity whose id is not stored changes nothing.
     */
    @Update
    suspend fun updateDisease(disease: DiseaseEntity)

    // 软删除疾病
    @Query("UPDATE diseases SET isActive = 0, updatedAt = :timestamp WHERE id = :id")
    suspend fun softDeleteDisease(id: Long, timestamp: Long = System.currentTimeMillis())

    // 物理删除疾病
    @Query("DELETE FROM diseases WHERE id = :id")
    suspend fun deleteDisease(id: Long)

    /**
     * This removes soft-deleted rows too, not only active ones.
     */
    @Query("DELETE FROM diseases")
    suspend fun clearAllDiseases()

    // 科室查询
    @Query("SELECT * FROM specialties")
    fun getAllSpecialties(): Flow<List<SpecialtyEntity>>

    /**
     * Room stores Boolean as an integer, which is why the flag is compared with 1.
     */
    @Query("SELECT * FROM specialties WHERE isEmergency = 1")
    fun getEmergencySpecialties(): Flow<List<SpecialtyEntity>>

    /**
     * REPLACE makes re-inserting a specialty with an existing key overwrite it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSpecialty(specialty: SpecialtyEntity): Long

    /**
     * Returns one row id per input item, in order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSpecialties(specialties: List<SpecialtyEntity>): List<Long>

    /**
     * Empties the table without touching diseases.
     */
    @Query("DELETE FROM specialties")
    suspend fun clearAllSpecialties()

    // 导入记录
    @Query("SELECT * FROM import_records ORDER BY importTime DESC")
    fun getAllImportRecords(): Flow<List<ImportRecord>>

    /**
     * Returns null when the table is empty, otherwise the row with the greatest importTime.
     */
    @Query("SELECT * FROM import_records ORDER BY importTime DESC LIMIT 1")
    suspend fun getLatestImportRecord(): ImportRecord?

    @Insert
    suspend fun insertImportRecord(record: ImportRecord): Long

    // 统计查询
    @Query("SELECT COUNT(*) FROM diseases WHERE isActive = 1")
    suspend fun getDiseaseCount(): Int

    /**
     * Unlike getDiseaseCount this has no active filter, so every stored specialty is counted.
     */
    @Query("SELECT COUNT(*) FROM specialties")
    suspend fun getSpecialtyCount(): Int

    /**
     * The count alias must match the UrgencyCount field name; active rows 急症, 急症 and 慢性 would give
     * two entries, 急症 with 2 and 慢性 with 1.
     */
    @Query("SELECT urgencyLevel, COUNT(*) as count FROM diseases WHERE isActive = 1 GROUP BY urgencyLevel")
    suspend fun getDiseaseCountByUrgency(): List<UrgencyCount>
}
