package com.taltelio.medicalassistant.data.entities

/**
 * 用户设置实体
 */
data class UserSettings(
    val id: String = "default",

    val theme: String = "light",

    val fontSize: String = "medium",

    val autoSave: Boolean = true,

    val dataRetentionDays: Int = 365, // 数据保留天数

    val updatedAt: Long = System.currentTimeMillis()
)
