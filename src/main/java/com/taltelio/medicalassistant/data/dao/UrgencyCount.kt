package com.taltelio.medicalassistant.data.dao

// DAO 数据类
data class UrgencyCount(
    val urgencyLevel: String,
    val count: Int
)
