package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The list and map fields are stored through Converters. createdAt is in epoch
 * milliseconds, taken when the object is built.
 */
@Entity(tableName = "diagnosis_records")
data class DiagnosisRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val patientId: Long,
    val chiefComplaint: String,
    val emergencySymptoms: List<String>,
    val commonSymptoms: List<String>,
    val vitalSigns: Map<String, String>,
    val physicalSigns: List<String>,
    val labResults: List<String>,
    val imagingResults: List<String>,
    val diagnosisResult: String,
    val recommendedDepartment: String,
    val urgencyLevel: String,
    val reasoning: String,
    val createdAt: Long = System.currentTimeMillis()
)
