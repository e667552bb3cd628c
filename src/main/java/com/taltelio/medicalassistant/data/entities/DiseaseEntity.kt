package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 疾病信息实体类
 */
@Entity(tableName = "diseases")
data class DiseaseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    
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
    
    val 影像学检查结果: String,
    
    val urgencyLevel: String = "非急症",
    
    val isActive: Boolean = true,
    
    val createdAt: Long = System.currentTimeMillis(),
    
    val updatedAt: Long = System.currentTimeMillis()
)
