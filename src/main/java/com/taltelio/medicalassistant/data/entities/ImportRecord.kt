package com.taltelio.medicalassistant.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 导入记录实体
 */
@Entity(tableName = "import_records")
data class ImportRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    val fileName: String, // 导入的文件名

    val importTime: Long, // 导入时间

    val totalDiseases: Int, // 总病症数

    val totalSpecialties: Int, // 总科室数

    val status: String,

    val errorMessage: String? = null,

    val importedBy: String = "system"
)
