/*
 * Stores and reads patient, diagnosis, health-history and settings rows in a Room-managed SQLite
 * database, implementing the PatientDao interface. The constructor builds one adapter per write
 * shape; each pairs an SQL string with a bind method whose parameter order must match that
 * string's column list. The write methods run those adapters on a connection inside a write
 * transaction through DBUtil.performSuspending. Single-row reads run read-only and return null
 * when no row matches. List reads are Flows that re-run their query whenever Room marks the named
 * table as changed. One Converters instance turns the diagnosis list and map fields into text on
 * insert and back into objects on read.
 */
package com.taltelio.medicalassistant.data.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.taltelio.medicalassistant.data.converters.Converters;
import com.taltelio.medicalassistant.data.entities.DiagnosisRecord;
import com.taltelio.medicalassistant.data.entities.HealthRecord;
import com.taltelio.medicalassistant.data.entities.PatientRecord;
import com.taltelio.medicalassistant.data.entities.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class PatientDao_Impl implements PatientDao {
  /**
   * Database handle shared by every adapter call, suspending query and Flow below; it supplies the
   * connections and the table-invalidation tracking that the Flows listen to.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance serves both diagnosis writes (fromStringList/fromStringMap) and
   * diagnosis reads (toStringList/toStringMap), so a column written by one call is read back by
   * the matching call on the same object.
   */
  private final Converters __converters = new Converters();

  /**
   * Insert adapters are built once in the constructor and reused by each call. The patient and
   * diagnosis adapters use OR ABORT, so a constraint clash throws. The health and settings
   * adapters use OR REPLACE, so a clashing row is replaced.
   */
  private final EntityInsertAdapter<PatientRecord> __insertAdapterOfPatientRecord;

  private final EntityInsertAdapter<DiagnosisRecord> __insertAdapterOfDiagnosisRecord;

  private final EntityInsertAdapter<HealthRecord> __insertAdapterOfHealthRecord;

  private final EntityInsertAdapter<UserSettings> __insertAdapterOfUserSettings;

  /**
   * Deletes a patient row using only the entity's id; no other field of the passed record affects
   * which row is removed.
   */
  private final EntityDeleteOrUpdateAdapter<PatientRecord> __deleteAdapterOfPatientRecord;

  /**
   * Rewrites every column of the patient row whose id matches the entity's id. OR ABORT makes a
   * constraint clash throw and roll back the write transaction.
   */
  private final EntityDeleteOrUpdateAdapter<PatientRecord> __updateAdapterOfPatientRecord;

  /**
   * All adapters are created here before any DAO method can run, so every method can rely on them
   * being non-null.
   */
  public PatientDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPatientRecord = new EntityInsertAdapter<PatientRecord>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, and SQLite then assigns a fresh row id. For
        // example, inserting a PatientRecord with id 0 stores it under the next free id, while id
        // 7 is stored as 7 and aborts if row 7 already exists.
        return "INSERT OR ABORT INTO `patient_records` (`id`,`name`,`age`,`gender`,`occupation`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final PatientRecord entity) {
        // Bind indexes 1 to 7 follow the column order in the INSERT text above. Reordering either
        // one without the other would put values into the wrong columns.
        statement.bindLong(1, entity.getId());
        // Nullable text fields are bound as SQL NULL explicitly, because bindText is only called
        // with a non-null string.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // age is an int and is widened to long for binding; the read path narrows it back with an
        // (int) cast.
        statement.bindLong(3, entity.getAge());
        if (entity.getGender() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getGender());
        }
        if (entity.getOccupation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getOccupation());
        }
        // Both timestamps are stored as plain integers, with no conversion. getAllPatients sorts
        // on updatedAt, so callers control list order through this value.
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getUpdatedAt());
      }
    };
    this.__insertAdapterOfDiagnosisRecord = new EntityInsertAdapter<DiagnosisRecord>() {
      @Override
      protected String createQuery() {
        // Same nullif(?, 0) rule as patients, so a DiagnosisRecord with id 0 gets a new id, which
        // insertDiagnosisRecord returns. The list and map fields go into single text columns.
        return "INSERT OR ABORT INTO `diagnosis_records` (`id`,`patientId`,`chiefComplaint`,`emergencySymptoms`,`commonSymptoms`,`vitalSigns`,`physicalSigns`,`labResults`,`imagingResults`,`diagnosisResult`,`recommendedDepartment`,`urgencyLevel`,`reasoning`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final DiagnosisRecord entity) {
        // patientId is bound as a plain number. The queries below filter on this column, so a
        // record saved with the wrong patientId will not appear under that patient.
        statement.bindLong(1, entity.getId());
        // Index 2 is patientId; indexes 3 to 14 follow the remaining column order in the INSERT
        // text.
        statement.bindLong(2, entity.getPatientId());
        if (entity.getChiefComplaint() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getChiefComplaint());
        }
        // Each list field is converted to a string first. A null result from the converter is
        // stored as SQL NULL, and the read path passes that NULL back into toStringList.
        final String _tmp = __converters.fromStringList(entity.getEmergencySymptoms());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, _tmp);
        }
        final String _tmp_1 = __converters.fromStringList(entity.getCommonSymptoms());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_1);
        }
        // vitalSigns is the only map-typed column. It uses fromStringMap here and toStringMap when
        // read.
        final String _tmp_2 = __converters.fromStringMap(entity.getVitalSigns());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_2);
        }
        final String _tmp_3 = __converters.fromStringList(entity.getPhysicalSigns());
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_3);
        }
        final String _tmp_4 = __converters.fromStringList(entity.getLabResults());
        if (_tmp_4 == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp_4);
        }
        final String _tmp_5 = __converters.fromStringList(entity.getImagingResults());
        if (_tmp_5 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_5);
        }
        if (entity.getDiagnosisResult() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDiagnosisResult());
        }
        if (entity.getRecommendedDepartment() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getRecommendedDepartment());
        }
        if (entity.getUrgencyLevel() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getUrgencyLevel());
        }
        if (entity.getReasoning() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getReasoning());
        }
        // createdAt is the sort key of both diagnosis Flows and the cutoff used by
        // deleteOldDiagnosisRecords.
        statement.bindLong(14, entity.getCreatedAt());
      }
    };
    this.__insertAdapterOfHealthRecord = new EntityInsertAdapter<HealthRecord>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique key is deleted and
        // re-inserted instead of aborting. With id 0 the id becomes NULL, so the id never clashes
        // and a new row is added.
        return "INSERT OR REPLACE INTO `health_records` (`id`,`patientId`,`pastHistory`,`personalHistory`,`menstrualHistory`,`marriageHistory`,`familyHistory`,`specialHabits`,`occupationalRisks`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final HealthRecord entity) {
        // Indexes 1 to 11 follow the INSERT column list; every history field is nullable text.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPatientId());
        if (entity.getPastHistory() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPastHistory());
        }
        if (entity.getPersonalHistory() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPersonalHistory());
        }
        if (entity.getMenstrualHistory() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getMenstrualHistory());
        }
        if (entity.getMarriageHistory() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMarriageHistory());
        }
        if (entity.getFamilyHistory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getFamilyHistory());
        }
        if (entity.getSpecialHabits() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getSpecialHabits());
        }
        if (entity.getOccupationalRisks() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getOccupationalRisks());
        }
        statement.bindLong(10, entity.getCreatedAt());
        statement.bindLong(11, entity.getUpdatedAt());
      }
    };
    this.__insertAdapterOfUserSettings = new EntityInsertAdapter<UserSettings>() {
      @Override
      protected String createQuery() {
        // There is no nullif here: the id is text and is stored exactly as given. OR REPLACE makes
        // saving the same id again overwrite the earlier settings row.
        return "INSERT OR REPLACE INTO `user_settings` (`id`,`theme`,`fontSize`,`autoSave`,`dataRetentionDays`,`updatedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final UserSettings entity) {
        // getUserSettings reads only the row whose id is 'default'. Settings saved under any other
        // id, or with a null id, are never returned by it.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getTheme() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTheme());
        }
        if (entity.getFontSize() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFontSize());
        }
        // SQLite has no boolean type, so autoSave is stored as 1 for true and 0 for false. The
        // reader treats any nonzero value as true.
        final int _tmp = entity.getAutoSave() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // dataRetentionDays and updatedAt are stored as integers without conversion.
        statement.bindLong(5, entity.getDataRetentionDays());
        statement.bindLong(6, entity.getUpdatedAt());
      }
    };
    this.__deleteAdapterOfPatientRecord = new EntityDeleteOrUpdateAdapter<PatientRecord>() {
      @Override
      protected String createQuery() {
        // The WHERE clause matches on id only. A record whose id matches no row deletes nothing
        // and raises no error.
        return "DELETE FROM `patient_records` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final PatientRecord entity) {
        // Only the id is bound; the rest of the entity is ignored for deletion.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfPatientRecord = new EntityDeleteOrUpdateAdapter<PatientRecord>() {
      @Override
      protected String createQuery() {
        // The id appears twice, as the new value and as the WHERE key, so the row keeps its id
        // while every other column is overwritten.
        return "UPDATE OR ABORT `patient_records` SET `id` = ?,`name` = ?,`age` = ?,`gender` = ?,`occupation` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement,
          final PatientRecord entity) {
        // Indexes 1 to 7 fill the SET list and index 8 fills the WHERE id. Both come from getId(),
        // so an entity id that matches no row updates nothing.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        statement.bindLong(3, entity.getAge());
        if (entity.getGender() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getGender());
        }
        if (entity.getOccupation() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getOccupation());
        }
        statement.bindLong(6, entity.getCreatedAt());
        statement.bindLong(7, entity.getUpdatedAt());
        // Binds the WHERE id. This must stay the eighth parameter, because it follows the seven
        // SET placeholders.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  @Override
  public Object insertPatient(final PatientRecord patient,
      final Continuation<? super Long> $completion) {
    // The flags mean a write connection (not read-only) inside a transaction, so the insert either
    // commits fully or rolls back if it throws.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insertAndReturnId returns the row id SQLite assigned. For an id of 0 this is the newly
      // generated id, which the caller can use as patientId for related records.
      return __insertAdapterOfPatientRecord.insertAndReturnId(_connection, patient);
    }, $completion);
  }

  @Override
  public Object insertDiagnosisRecord(final DiagnosisRecord record,
      final Continuation<? super Long> $completion) {
    // Same transaction setup as insertPatient. The returned id is the diagnosis row's id.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfDiagnosisRecord.insertAndReturnId(_connection, record);
    }, $completion);
  }

  @Override
  public Object insertOrUpdateHealthRecord(final HealthRecord record,
      final Continuation<? super Unit> $completion) {
    // Runs in a write transaction. The REPLACE semantics come from the adapter's SQL, not from
    // this method.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insert discards the row id, so callers get no id back from this save.
      __insertAdapterOfHealthRecord.insert(_connection, record);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateUserSettings(final UserSettings settings,
      final Continuation<? super Unit> $completion) {
    // Despite the name, this is an insert with OR REPLACE. It creates the settings row if absent
    // and overwrites it when the same id already exists.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The completion receives Unit; no row id or count is reported.
      __insertAdapterOfUserSettings.insert(_connection, settings);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deletePatient(final PatientRecord patient,
      final Continuation<? super Unit> $completion) {
    // Runs the DELETE inside a write transaction.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle returns the number of rows affected, but it is dropped here, so deleting a missing
      // patient completes normally.
      __deleteAdapterOfPatientRecord.handle(_connection, patient);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updatePatient(final PatientRecord patient,
      final Continuation<? super Unit> $completion) {
    // Runs the UPDATE inside a write transaction; a thrown abort rolls it back.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The affected-row count is discarded, so callers cannot tell whether any row matched.
      __updateAdapterOfPatientRecord.handle(_connection, patient);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<PatientRecord>> getAllPatients() {
    // Newest updatedAt first. Rows with equal updatedAt have no defined relative order.
    final String _sql = "SELECT * FROM patient_records ORDER BY updatedAt DESC";
    // The Flow watches only patient_records. Each change to that table re-runs the lambda and
    // emits a fresh list, and the false flag means the read is not wrapped in a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"patient_records"}, (_connection) -> {
      // The statement is prepared inside the lambda, so each re-run of the Flow uses its own
      // statement.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The finally block closes the statement even if a column lookup or conversion throws.
      try {
        // Column indexes are resolved by name once per run, before stepping. getColumnIndexOrThrow
        // throws if the table lacks a column, so a schema change without matching code fails here.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "age");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfOccupation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "occupation");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<PatientRecord> _result = new ArrayList<PatientRecord>();
        // step() advances one row per loop and returns false after the last one, so an empty table
        // yields an empty list rather than null.
        while (_stmt.step()) {
          final PatientRecord _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          // Nullable text columns are checked with isNull before getText, so SQL NULL becomes Java
          // null.
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpAge;
          // The stored long is narrowed to int. A value outside int range would wrap, for example
          // 2147483648 reads as -2147483648.
          _tmpAge = (int) (_stmt.getLong(_columnIndexOfAge));
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender);
          }
          final String _tmpOccupation;
          if (_stmt.isNull(_columnIndexOfOccupation)) {
            _tmpOccupation = null;
          } else {
            _tmpOccupation = _stmt.getText(_columnIndexOfOccupation);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          // Constructor arguments follow the column order read above: id, name, age, gender,
          // occupation, createdAt, updatedAt.
          _item = new PatientRecord(_tmpId,_tmpName,_tmpAge,_tmpGender,_tmpOccupation,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        // The whole list is built before it is returned, so each Flow emission is a complete
        // snapshot.
        return _result;
      } finally {
        // Closing here releases the statement before the Flow emits, after every row has been
        // read.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getPatientById(final long id,
      final Continuation<? super PatientRecord> $completion) {
    final String _sql = "SELECT * FROM patient_records WHERE id = ?";
    // The flags mean a read-only connection and no transaction, matching a single SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholder indexes start at 1, so the id fills the only '?'.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfAge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "age");
        final int _columnIndexOfGender = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gender");
        final int _columnIndexOfOccupation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "occupation");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final PatientRecord _result;
        // Only the first row is read; the query matches at most one row by id.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final int _tmpAge;
          _tmpAge = (int) (_stmt.getLong(_columnIndexOfAge));
          final String _tmpGender;
          if (_stmt.isNull(_columnIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _stmt.getText(_columnIndexOfGender);
          }
          final String _tmpOccupation;
          if (_stmt.isNull(_columnIndexOfOccupation)) {
            _tmpOccupation = null;
          } else {
            _tmpOccupation = _stmt.getText(_columnIndexOfOccupation);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result = new PatientRecord(_tmpId,_tmpName,_tmpAge,_tmpGender,_tmpOccupation,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          // No matching id gives null, so callers must handle a missing patient.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<DiagnosisRecord>> getDiagnosisRecordsByPatient(final long patientId) {
    // Only this patient's diagnoses are returned, newest createdAt first.
    final String _sql = "SELECT * FROM diagnosis_records WHERE patientId = ? ORDER BY createdAt DESC";
    // Re-runs whenever diagnosis_records changes, including inserts and deletes for other
    // patients; each run re-filters by patientId.
    return FlowUtil.createFlow(__db, false, new String[] {"diagnosis_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The patientId is bound once per run from the value captured when the Flow was created,
        // so a different patient needs a new Flow.
        _stmt.bindLong(_argIndex, patientId);
        // Fourteen columns are resolved by name; a missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPatientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "patientId");
        final int _columnIndexOfChiefComplaint = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chiefComplaint");
        final int _columnIndexOfEmergencySymptoms = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emergencySymptoms");
        final int _columnIndexOfCommonSymptoms = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commonSymptoms");
        final int _columnIndexOfVitalSigns = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vitalSigns");
        final int _columnIndexOfPhysicalSigns = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "physicalSigns");
        final int _columnIndexOfLabResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "labResults");
        final int _columnIndexOfImagingResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagingResults");
        final int _columnIndexOfDiagnosisResult = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "diagnosisResult");
        final int _columnIndexOfRecommendedDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recommendedDepartment");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfReasoning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reasoning");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<DiagnosisRecord> _result = new ArrayList<DiagnosisRecord>();
        while (_stmt.step()) {
          final DiagnosisRecord _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpPatientId;
          _tmpPatientId = _stmt.getLong(_columnIndexOfPatientId);
          final String _tmpChiefComplaint;
          if (_stmt.isNull(_columnIndexOfChiefComplaint)) {
            _tmpChiefComplaint = null;
          } else {
            _tmpChiefComplaint = _stmt.getText(_columnIndexOfChiefComplaint);
          }
          final List<String> _tmpEmergencySymptoms;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfEmergencySymptoms)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfEmergencySymptoms);
          }
          // A NULL column passes null to toStringList, so the result for a stored NULL is whatever
          // the converter returns for null.
          _tmpEmergencySymptoms = __converters.toStringList(_tmp);
          final List<String> _tmpCommonSymptoms;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfCommonSymptoms)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCommonSymptoms);
          }
          _tmpCommonSymptoms = __converters.toStringList(_tmp_1);
          final Map<String, String> _tmpVitalSigns;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfVitalSigns)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVitalSigns);
          }
          // The map column is read as text and rebuilt by toStringMap, the inverse of
          // fromStringMap in the insert adapter.
          _tmpVitalSigns = __converters.toStringMap(_tmp_2);
          final List<String> _tmpPhysicalSigns;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPhysicalSigns)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPhysicalSigns);
          }
          _tmpPhysicalSigns = __converters.toStringList(_tmp_3);
          final List<String> _tmpLabResults;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfLabResults)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLabResults);
          }
          _tmpLabResults = __converters.toStringList(_tmp_4);
          final List<String> _tmpImagingResults;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfImagingResults)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfImagingResults);
          }
          _tmpImagingResults = __converters.toStringList(_tmp_5);
          final String _tmpDiagnosisResult;
          if (_stmt.isNull(_columnIndexOfDiagnosisResult)) {
            _tmpDiagnosisResult = null;
          } else {
            _tmpDiagnosisResult = _stmt.getText(_columnIndexOfDiagnosisResult);
          }
          final String _tmpRecommendedDepartment;
          if (_stmt.isNull(_columnIndexOfRecommendedDepartment)) {
            _tmpRecommendedDepartment = null;
          } else {
            _tmpRecommendedDepartment = _stmt.getText(_columnIndexOfRecommendedDepartment);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final String _tmpReasoning;
          if (_stmt.isNull(_columnIndexOfReasoning)) {
            _tmpReasoning = null;
          } else {
            _tmpReasoning = _stmt.getText(_columnIndexOfReasoning);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          // Arguments follow the table's column order, including the six converted list and map
          // fields.
          _item = new DiagnosisRecord(_tmpId,_tmpPatientId,_tmpChiefComplaint,_tmpEmergencySymptoms,_tmpCommonSymptoms,_tmpVitalSigns,_tmpPhysicalSigns,_tmpLabResults,_tmpImagingResults,_tmpDiagnosisResult,_tmpRecommendedDepartment,_tmpUrgencyLevel,_tmpReasoning,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Flow<List<DiagnosisRecord>> getRecentDiagnosisRecords(final int limit) {
    // LIMIT caps the row count after sorting. For example, with 12 rows and limit 5, the five
    // newest are returned. Under SQLite rules, limit 0 gives an empty list and a negative limit
    // gives all rows.
    final String _sql = "SELECT * FROM diagnosis_records ORDER BY createdAt DESC LIMIT ?";
    return FlowUtil.createFlow(__db, false, new String[] {"diagnosis_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int limit is widened to long for binding.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPatientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "patientId");
        final int _columnIndexOfChiefComplaint = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chiefComplaint");
        final int _columnIndexOfEmergencySymptoms = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emergencySymptoms");
        final int _columnIndexOfCommonSymptoms = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commonSymptoms");
        final int _columnIndexOfVitalSigns = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vitalSigns");
        final int _columnIndexOfPhysicalSigns = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "physicalSigns");
        final int _columnIndexOfLabResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "labResults");
        final int _columnIndexOfImagingResults = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagingResults");
        final int _columnIndexOfDiagnosisResult = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "diagnosisResult");
        final int _columnIndexOfRecommendedDepartment = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "recommendedDepartment");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfReasoning = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reasoning");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<DiagnosisRecord> _result = new ArrayList<DiagnosisRecord>();
        // The loop ends when step() returns false or the LIMIT is reached.
        while (_stmt.step()) {
          final DiagnosisRecord _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpPatientId;
          _tmpPatientId = _stmt.getLong(_columnIndexOfPatientId);
          final String _tmpChiefComplaint;
          if (_stmt.isNull(_columnIndexOfChiefComplaint)) {
            _tmpChiefComplaint = null;
          } else {
            _tmpChiefComplaint = _stmt.getText(_columnIndexOfChiefComplaint);
          }
          final List<String> _tmpEmergencySymptoms;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfEmergencySymptoms)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfEmergencySymptoms);
          }
          // Each list column is rebuilt through the shared converter, the same way as in
          // getDiagnosisRecordsByPatient.
          _tmpEmergencySymptoms = __converters.toStringList(_tmp);
          final List<String> _tmpCommonSymptoms;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfCommonSymptoms)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfCommonSymptoms);
          }
          _tmpCommonSymptoms = __converters.toStringList(_tmp_1);
          final Map<String, String> _tmpVitalSigns;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfVitalSigns)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVitalSigns);
          }
          // vitalSigns is rebuilt as a map, not a list.
          _tmpVitalSigns = __converters.toStringMap(_tmp_2);
          final List<String> _tmpPhysicalSigns;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPhysicalSigns)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPhysicalSigns);
          }
          _tmpPhysicalSigns = __converters.toStringList(_tmp_3);
          final List<String> _tmpLabResults;
          final String _tmp_4;
          if (_stmt.isNull(_columnIndexOfLabResults)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLabResults);
          }
          _tmpLabResults = __converters.toStringList(_tmp_4);
          final List<String> _tmpImagingResults;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfImagingResults)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfImagingResults);
          }
          _tmpImagingResults = __converters.toStringList(_tmp_5);
          final String _tmpDiagnosisResult;
          if (_stmt.isNull(_columnIndexOfDiagnosisResult)) {
            _tmpDiagnosisResult = null;
          } else {
            _tmpDiagnosisResult = _stmt.getText(_columnIndexOfDiagnosisResult);
          }
          final String _tmpRecommendedDepartment;
          if (_stmt.isNull(_columnIndexOfRecommendedDepartment)) {
            _tmpRecommendedDepartment = null;
          } else {
            _tmpRecommendedDepartment = _stmt.getText(_columnIndexOfRecommendedDepartment);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final String _tmpReasoning;
          if (_stmt.isNull(_columnIndexOfReasoning)) {
            _tmpReasoning = null;
          } else {
            _tmpReasoning = _stmt.getText(_columnIndexOfReasoning);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          // The object is built the same way as in the per-patient query, so both Flows return
          // equal records for the same row.
          _item = new DiagnosisRecord(_tmpId,_tmpPatientId,_tmpChiefComplaint,_tmpEmergencySymptoms,_tmpCommonSymptoms,_tmpVitalSigns,_tmpPhysicalSigns,_tmpLabResults,_tmpImagingResults,_tmpDiagnosisResult,_tmpRecommendedDepartment,_tmpUrgencyLevel,_tmpReasoning,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getHealthRecordByPatient(final long patientId,
      final Continuation<? super HealthRecord> $completion) {
    // Looks up a patient's health record by patientId, not by the record's own id.
    final String _sql = "SELECT * FROM health_records WHERE patientId = ?";
    // A read-only, one-shot lookup without a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, patientId);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfPatientId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "patientId");
        final int _columnIndexOfPastHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pastHistory");
        final int _columnIndexOfPersonalHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "personalHistory");
        final int _columnIndexOfMenstrualHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menstrualHistory");
        final int _columnIndexOfMarriageHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "marriageHistory");
        final int _columnIndexOfFamilyHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "familyHistory");
        final int _columnIndexOfSpecialHabits = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "specialHabits");
        final int _columnIndexOfOccupationalRisks = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "occupationalRisks");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final HealthRecord _result;
        // If several rows share this patientId, only the first one SQLite returns is used; no
        // ORDER BY fixes which one.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpPatientId;
          _tmpPatientId = _stmt.getLong(_columnIndexOfPatientId);
          final String _tmpPastHistory;
          if (_stmt.isNull(_columnIndexOfPastHistory)) {
            _tmpPastHistory = null;
          } else {
            _tmpPastHistory = _stmt.getText(_columnIndexOfPastHistory);
          }
          final String _tmpPersonalHistory;
          if (_stmt.isNull(_columnIndexOfPersonalHistory)) {
            _tmpPersonalHistory = null;
          } else {
            _tmpPersonalHistory = _stmt.getText(_columnIndexOfPersonalHistory);
          }
          final String _tmpMenstrualHistory;
          if (_stmt.isNull(_columnIndexOfMenstrualHistory)) {
            _tmpMenstrualHistory = null;
          } else {
            _tmpMenstrualHistory = _stmt.getText(_columnIndexOfMenstrualHistory);
          }
          final String _tmpMarriageHistory;
          if (_stmt.isNull(_columnIndexOfMarriageHistory)) {
            _tmpMarriageHistory = null;
          } else {
            _tmpMarriageHistory = _stmt.getText(_columnIndexOfMarriageHistory);
          }
          final String _tmpFamilyHistory;
          if (_stmt.isNull(_columnIndexOfFamilyHistory)) {
            _tmpFamilyHistory = null;
          } else {
            _tmpFamilyHistory = _stmt.getText(_columnIndexOfFamilyHistory);
          }
          final String _tmpSpecialHabits;
          if (_stmt.isNull(_columnIndexOfSpecialHabits)) {
            _tmpSpecialHabits = null;
          } else {
            _tmpSpecialHabits = _stmt.getText(_columnIndexOfSpecialHabits);
          }
          final String _tmpOccupationalRisks;
          if (_stmt.isNull(_columnIndexOfOccupationalRisks)) {
            _tmpOccupationalRisks = null;
          } else {
            _tmpOccupationalRisks = _stmt.getText(_columnIndexOfOccupationalRisks);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result = new HealthRecord(_tmpId,_tmpPatientId,_tmpPastHistory,_tmpPersonalHistory,_tmpMenstrualHistory,_tmpMarriageHistory,_tmpFamilyHistory,_tmpSpecialHabits,_tmpOccupationalRisks,_tmpCreatedAt,_tmpUpdatedAt);
        } else {
          // A patient with no health record gives null rather than an empty object.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getUserSettings(final Continuation<? super UserSettings> $completion) {
    // The id is a fixed literal in the SQL, so this reads only the 'default' row and takes no
    // argument.
    final String _sql = "SELECT * FROM user_settings WHERE id = 'default'";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Six columns are resolved by name; a missing column throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTheme = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "theme");
        final int _columnIndexOfFontSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fontSize");
        final int _columnIndexOfAutoSave = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "autoSave");
        final int _columnIndexOfDataRetentionDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dataRetentionDays");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final UserSettings _result;
        // If no 'default' row has been saved yet, step() is false and the result is null. Callers
        // must supply their own defaults in that case.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpTheme;
          if (_stmt.isNull(_columnIndexOfTheme)) {
            _tmpTheme = null;
          } else {
            _tmpTheme = _stmt.getText(_columnIndexOfTheme);
          }
          final String _tmpFontSize;
          if (_stmt.isNull(_columnIndexOfFontSize)) {
            _tmpFontSize = null;
          } else {
            _tmpFontSize = _stmt.getText(_columnIndexOfFontSize);
          }
          final boolean _tmpAutoSave;
          final int _tmp;
          // The stored integer is narrowed to int before the boolean test.
          _tmp = (int) (_stmt.getLong(_columnIndexOfAutoSave));
          // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
          _tmpAutoSave = _tmp != 0;
          final int _tmpDataRetentionDays;
          // The retention days count is narrowed from long to int.
          _tmpDataRetentionDays = (int) (_stmt.getLong(_columnIndexOfDataRetentionDays));
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _result = new UserSettings(_tmpId,_tmpTheme,_tmpFontSize,_tmpAutoSave,_tmpDataRetentionDays,_tmpUpdatedAt);
        } else {
          // A null result means no settings row with id 'default' exists.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteOldDiagnosisRecords(final long timestamp,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The strict less-than keeps records at the cutoff. With timestamp 1000, a record created at
      // 999 is deleted and one created at 1000 is kept.
      final String _sql = "DELETE FROM diagnosis_records WHERE createdAt < ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The timestamp must use the same units as the createdAt values stored by
        // insertDiagnosisRecord.
        _stmt.bindLong(_argIndex, timestamp);
        // A single step() runs the DELETE. It affects every matching row and returns no rows to
        // read.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns an empty list, so Room is told to supply no converter instances; this class builds its
   * own Converters in the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
