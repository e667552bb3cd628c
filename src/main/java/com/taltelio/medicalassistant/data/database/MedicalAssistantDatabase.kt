/*
 * Room database holding the seven entity tables, reached through its two DAOs. getDatabase builds
 * it once per process and hands the same instance to later callers, using a volatile field plus a
 * synchronized block so that concurrent first calls still build only one.
 */
package com.taltelio.medicalassistant.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.taltelio.medicalassistant.data.converters.Converters
import com.taltelio.medicalassistant.data.dao.DiseaseDao
import com.taltelio.medicalassistant.data.dao.PatientDao
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord
import com.taltelio.medicalassistant.data.entities.DiseaseEntity
import com.taltelio.medicalassistant.data.entities.HealthRecord
import com.taltelio.medicalassistant.data.entities.ImportRecord
import com.taltelio.medicalassistant.data.entities.PatientRecord
import com.taltelio.medicalassistant.data.entities.SpecialtyEntity
import com.taltelio.medicalassistant.data.entities.UserSettings

// 主数据库
@Database(
    entities = [
        DiseaseEntity::class,
        SpecialtyEntity::class,
        PatientRecord::class,
        HealthRecord::class,
        DiagnosisRecord::class,
        UserSettings::class,
        ImportRecord::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * The List and Map columns in the entities can only be stored through Converters.
 */
@TypeConverters(Converters::class)
abstract class MedicalAssistantDatabase : RoomDatabase() {
    abstract fun diseaseDao(): DiseaseDao
    abstract fun patientDao(): PatientDao

    companion object {
        /**
         * Volatile makes the write of INSTANCE visible to threads that read it without taking the
         * lock.
         */
        @Volatile
        private var INSTANCE: MedicalAssistantDatabase? = null

        fun getDatabase(context: Context): MedicalAssistantDatabase {
            // Once the instance exists, callers return here without locking.
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built the instance while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the long-lived singleton from holding an Activity;
                // with destructive fallback, a version change that has no migration drops and
                // recreates the tables, losing stored data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    MedicalAssistantDatabase::class.java,
                    "medical_assistant_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                // Storing before leaving the lock lets later callers skip it.
                INSTANCE = instance
                instance
            }
        }
    }
}
