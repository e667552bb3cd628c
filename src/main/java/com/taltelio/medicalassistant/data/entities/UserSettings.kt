package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户设置实体
 */
@Entity(tableName = "user_settings")
data class UserSettings(
    @PrimaryKey val id: String = "default",

    val theme: String = "light",

    val fontSize: String = "medium",

    val autoSave: Boolean = true,

    val dataRetentionDays: Int = 365, // 数据保留天数

    val updatedAt: Long = System.currentTimeMillis()
)
