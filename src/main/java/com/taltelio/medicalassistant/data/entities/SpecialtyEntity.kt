package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 科室实体
 */
@Entity(tableName = "specialties")
data class SpecialtyEntity(
    @PrimaryKey val name: String, // 科室名称

    val isEmergency: Boolean = false, // 是否急诊科室

    val parentSpecialty: String? = null, // 父科室

    val displayOrder: Int = 0, // 显示排序

    val isActive: Boolean = true,

    val createdAt: Long = System.currentTimeMillis()
)
