/*
 * Opens the database at schema version 1, creates the seven app tables plus room_master_table with
 * the identity hash, and on each open checks that every table has exactly the expected column
 * names. TABLES, CREATE_TABLES and COLUMNS are parallel arrays read by the same index, so a table
 * added or renamed must change the same position in all three. The invalidation tracker watches
 * the same table names, which lets DAO queries that return Flows emit again after writes. Each DAO
 * is built once, on first request, and then shared.
 */
package com.taltelio.medicalassistant.data.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.taltelio.medicalassistant.data.dao.DiseaseDao;
import com.taltelio.medicalassistant.data.dao.DiseaseDao_Impl;
import com.taltelio.medicalassistant.data.dao.PatientDao;
import com.taltelio.medicalassistant.data.dao.PatientDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Room implementation of MedicalAssistantDatabase, found by Room.databaseBuilder(...).build()
 * through reflection. It creates the seven tables with the columns that DiseaseDao_Impl and
 * PatientDao_Impl read and write, and hands out those DAOs.
 */
public final class MedicalAssistantDatabase_Impl extends MedicalAssistantDatabase {
  /**
   * Written into room_master_table when the tables are created and passed as both the identity and
   * the legacy hash; Room compares it with the stored value when it opens an existing file, so
   * changing it breaks opening databases created with the old value.
   */
  private static final String IDENTITY_HASH = "medical-assistant-v1";

  // Table names, in the same order as their CREATE statements and expected columns below.
  private static final String[] TABLES = {"diseases", "specialties", "import_records",
      "patient_records", "health_records", "diagnosis_records", "user_settings"};

  // Integer ids are AUTOINCREMENT keys, so `nullif(?, 0)` in the DAO inserts gives new ids.
  private static final String[] CREATE_TABLES = {
      "CREATE TABLE IF NOT EXISTS `diseases` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `疾病名称` TEXT NOT NULL, `年龄` TEXT NOT NULL, `性别` TEXT NOT NULL, `职业` TEXT NOT NULL, `既往病史` TEXT NOT NULL, `个人史` TEXT NOT NULL, `月经史` TEXT NOT NULL, `家族史` TEXT NOT NULL, `特殊嗜好` TEXT NOT NULL, `职业风险` TEXT NOT NULL, `症状体征` TEXT NOT NULL, `实验室检查结果` TEXT NOT NULL, `影像学检查结果` TEXT NOT NULL, `urgencyLevel` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `specialties` (`name` TEXT NOT NULL, `isEmergency` INTEGER NOT NULL, `parentSpecialty` TEXT, `displayOrder` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`name`))",
      "CREATE TABLE IF NOT EXISTS `import_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `importTime` INTEGER NOT NULL, `totalDiseases` INTEGER NOT NULL, `totalSpecialties` INTEGER NOT NULL, `status` TEXT NOT NULL, `errorMessage` TEXT, `importedBy` TEXT NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `patient_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `age` INTEGER NOT NULL, `gender` TEXT NOT NULL, `occupation` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `health_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `patientId` INTEGER NOT NULL, `pastHistory` TEXT NOT NULL, `personalHistory` TEXT NOT NULL, `menstrualHistory` TEXT NOT NULL, `marriageHistory` TEXT NOT NULL, `familyHistory` TEXT NOT NULL, `specialHabits` TEXT NOT NULL, `occupationalRisks` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `diagnosis_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `patientId` INTEGER NOT NULL, `chiefComplaint` TEXT NOT NULL, `emergencySymptoms` TEXT NOT NULL, `commonSymptoms` TEXT NOT NULL, `vitalSigns` TEXT NOT NULL, `physicalSigns` TEXT NOT NULL, `labResults` TEXT NOT NULL, `imagingResults` TEXT NOT NULL, `diagnosisResult` TEXT NOT NULL, `recommendedDepartment` TEXT NOT NULL, `urgencyLevel` TEXT NOT NULL, `reasoning` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `user_settings` (`id` TEXT NOT NULL, `theme` TEXT NOT NULL, `fontSize` TEXT NOT NULL, `autoSave` INTEGER NOT NULL, `dataRetentionDays` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))"
  };

  /**
   * Row i holds table i's column names; they are compared as a set, so order does not matter but
   * every name, including the Chinese-named disease columns, must match exactly.
   */
  private static final String[][] COLUMNS = {
      {"id", "疾病名称", "年龄", "性别", "职业", "既往病史", "个人史", "月经史", "家族史", "特殊嗜好", "职业风险", "症状体征", "实验室检查结果", "影像学检查结果", "urgencyLevel", "isActive", "createdAt", "updatedAt"},
      {"name", "isEmergency", "parentSpecialty", "displayOrder", "isActive", "createdAt"},
      {"id", "fileName", "importTime", "totalDiseases", "totalSpecialties", "status", "errorMessage", "importedBy"},
      {"id", "name", "age", "gender", "occupation", "createdAt", "updatedAt"},
      {"id", "patientId", "pastHistory", "personalHistory", "menstrualHistory", "marriageHistory", "familyHistory", "specialHabits", "occupationalRisks", "createdAt", "updatedAt"},
      {"id", "patientId", "chiefComplaint", "emergencySymptoms", "commonSymptoms", "vitalSigns", "physicalSigns", "labResults", "imagingResults", "diagnosisResult", "recommendedDepartment", "urgencyLevel", "reasoning", "createdAt"},
      {"id", "theme", "fontSize", "autoSave", "dataRetentionDays", "updatedAt"}
  };

  /**
   * volatile lets the unsynchronized fast path in diseaseDao and patientDao see a fully built DAO
   * once another thread has stored it.
   */
  private volatile DiseaseDao _diseaseDao;

  private volatile PatientDao _patientDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // No migrations or auto-migrations are supplied, so version 1 and this single hash describe
    // the only schema this class accepts.
    return new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // IF NOT EXISTS makes this a no-op for any table that already exists.
        for (final String sql : CREATE_TABLES) {
          SQLite.execSQL(connection, sql);
        }
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row, so repeating the call
        // overwrites the hash instead of adding a row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the seven app tables; room_master_table stays and is rewritten by the INSERT
        // OR REPLACE in createAllTables.
        for (final String table : TABLES) {
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Starts change tracking on this connection, which is what makes DAO Flows re-query after
        // inserts, updates and deletes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // Each table must exist with exactly the columns the DAO implementations use.
        for (int i = 0; i < TABLES.length; i++) {
          // Only column names are compared, so a column whose type, nullability or key differs
          // still passes; a missing table reads as having no columns and fails.
          final Set<String> expected = new HashSet<>(Arrays.asList(COLUMNS[i]));
          final TableInfo existing = TableInfo.read(connection, TABLES[i]);
          if (!expected.equals(existing.columns.keySet())) {
            // Returns at the first table that differs, so the message names only that table and
            // later tables are not checked.
            return new RoomOpenDelegate.ValidationResult(false, TABLES[i] + ".\n Expected:\n" + expected + "\n Found:\n" + existing);
          }
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> shadowTables = new HashMap<>(0);
    final Map<String, Set<String>> viewTables = new HashMap<>(0);
    // Both maps are empty because the schema has no FTS shadow tables and no views; the tracker
    // observes exactly the seven names in TABLES.
    return new InvalidationTracker(this, shadowTables, viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // false tells Room that none of these tables have foreign keys, which matches the CREATE
    // statements above.
    super.performClear(false, TABLES);
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final Map<KClass<?>, List<KClass<?>>> map = new HashMap<>();
    // Maps each DAO interface to the converter classes its implementation declares, so Room can
    // check that they are available when the database is built.
    map.put(Reflection.getOrCreateKotlinClass(DiseaseDao.class), toKClasses(DiseaseDao_Impl.getRequiredConverters()));
    map.put(Reflection.getOrCreateKotlinClass(PatientDao.class), toKClasses(PatientDao_Impl.getRequiredConverters()));
    return map;
  }

  /**
   * Room expects KClass values here, so each Java class is wrapped through the Kotlin reflection
   * bridge.
   */
  private static List<KClass<?>> toKClasses(final List<Class<?>> classes) {
    final List<KClass<?>> result = new ArrayList<>();
    for (final Class<?> c : classes) {
      result.add(Reflection.getOrCreateKotlinClass(c));
    }
    return result;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // Empty, as there are no auto-migrations and so no specs to provide.
    return new HashSet<>();
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(@NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public DiseaseDao diseaseDao() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_diseaseDao != null) {
      return _diseaseDao;
    }
    synchronized (this) {
      // Checked again under the lock so two threads that both saw null on the fast path still
      // create only one DAO.
      if (_diseaseDao == null) {
        _diseaseDao = new DiseaseDao_Impl(this);
      }
      return _diseaseDao;
    }
  }

  @Override
  public PatientDao patientDao() {
    if (_patientDao != null) {
      return _patientDao;
    }
    synchronized (this) {
      if (_patientDao == null) {
        _patientDao = new PatientDao_Impl(this);
      }
      return _patientDao;
    }
  }
}
