package com.taltelio.medicalassistant.data.entities

/**
 * 患者记录实体
 */
data class PatientRecord(
    val id: Long = 0,

    val name: String,

    val age: Int,

    val gender: String,

    val occupation: String,

    val createdAt: Long = System.currentTimeMillis(),

    val updatedAt: Long = System.currentTimeMillis()
)
