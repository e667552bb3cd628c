package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 健康档案实体类
 * 存储患者基本健康信息
 */
@Entity(tableName = "health_records")
data class HealthRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val patientId: Long,
    val pastHistory: String, // 既往史
    val personalHistory: String, // 个人史
    val menstrualHistory: String, // 月经史
    val marriageHistory: String, // 婚育史
    val familyHistory: String, // 家族史
    val specialHabits: String, // 特殊嗜好
    val occupationalRisks: String, // 职业风险
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
