/*
 * Maps three SQLite tables (diseases, specialties and import_records) to and from entity objects
 * for the DiseaseDao interface, running each operation through a Room database. The constructor
 * builds four adapters once. Each pairs a fixed SQL statement with a bind method that fills its
 * positional parameters from an entity, and every write runs inside a transaction through
 * DBUtil.performSuspending. Reads either return a kotlinx Flow from FlowUtil.createFlow, which
 * reruns the query whenever a named table changes, or a single suspending result. Each read
 * prepares a statement, looks up column indexes by name, copies each row into a new entity and
 * closes the statement in a finally block.
 */
package com.taltelio.medicalassistant.data.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.taltelio.medicalassistant.data.entities.DiseaseEntity;
import com.taltelio.medicalassistant.data.entities.ImportRecord;
import com.taltelio.medicalassistant.data.entities.SpecialtyEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * All fields are final and set in the constructor, and no method keeps state between calls, so
 * each method works only from its arguments and the database.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class DiseaseDao_Impl implements DiseaseDao {
  // Every method reaches the database through DBUtil or FlowUtil, which supply the connection and
  // the table change tracking that makes the Flow queries emit again after writes.
  private final RoomDatabase __db;

  // Writes whole disease rows with INSERT OR REPLACE, so a clash on a key overwrites the stored
  // row; insertDisease and insertDiseases use it.
  private final EntityInsertAdapter<DiseaseEntity> __insertAdapterOfDiseaseEntity;

  // Writes specialty rows with INSERT OR REPLACE, so a row that violates a uniqueness rule of the
  // table replaces the old row instead of being rejected.
  private final EntityInsertAdapter<SpecialtyEntity> __insertAdapterOfSpecialtyEntity;

  // Writes import records with INSERT OR ABORT, so a conflicting row makes the insert throw
  // instead of overwriting an earlier record.
  private final EntityInsertAdapter<ImportRecord> __insertAdapterOfImportRecord;

  // Rewrites every column of one disease row matched by id; updateDisease is its only user.
  private final EntityDeleteOrUpdateAdapter<DiseaseEntity> __updateAdapterOfDiseaseEntity;

  // The adapters are anonymous inner classes created while the constructor is still running, so
  // they hold a reference to an object not yet fully built; none of them is called before
  // construction ends.
  @SuppressWarnings("this-escape")
  public DiseaseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL and bind fills its 18 parameters. Positions in bind must stay
    // aligned with the column list, so adding a column means changing both of them, the update
    // adapter and each disease reader below.
    this.__insertAdapterOfDiseaseEntity = new EntityInsertAdapter<DiseaseEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores NULL when the entity's id is 0, so a new entity built with id 0 does
        // not claim id 0; if id is the integer primary key, SQLite then assigns the next row id.
        // Any other id is written as given and, under OR REPLACE, overwrites the existing row with
        // that id, so inserting an entity with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `diseases` (`id`,`疾病名称`,`年龄`,`性别`,`职业`,`既往病史`,`个人史`,`月经史`,`家族史`,`特殊嗜好`,`职业风险`,`症状体征`,`实验室检查结果`,`影像学检查结果`,`urgencyLevel`,`isActive`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DiseaseEntity entity) {
        // The id is bound as a plain long; the nullif in the SQL turns a value of 0 into NULL, not
        // this line.
        statement.bindLong(1, entity.getId());
        // Each nullable text field binds SQL NULL when absent, because bindText needs a non-null
        // String. The same pattern repeats for parameters 2 to 15.
        if (entity.get疾病名称() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.get疾病名称());
        }
        if (entity.get年龄() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.get年龄());
        }
        if (entity.get性别() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.get性别());
        }
        if (entity.get职业() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.get职业());
        }
        if (entity.get既往病史() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.get既往病史());
        }
        if (entity.get个人史() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.get个人史());
        }
        if (entity.get月经史() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.get月经史());
        }
        if (entity.get家族史() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.get家族史());
        }
        if (entity.get特殊嗜好() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.get特殊嗜好());
        }
        if (entity.get职业风险() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.get职业风险());
        }
        if (entity.get症状体征() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.get症状体征());
        }
        if (entity.get实验室检查结果() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.get实验室检查结果());
        }
        if (entity.get影像学检查结果() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.get影像学检查结果());
        }
        // urgencyLevel is stored as free text. getEmergencyDiseases later matches it by exact
        // string equality, so the spelling written here decides whether a disease is listed there.
        if (entity.getUrgencyLevel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getUrgencyLevel());
        }
        // SQLite has no boolean type, so isActive is stored as 1 or 0. The read queries filter on
        // isActive = 1 and decode any non-zero value as true.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(16, _tmp);
        // Timestamps are bound as raw longs with no conversion, so their unit is whatever the
        // caller supplies.
        statement.bindLong(17, entity.getCreatedAt());
        statement.bindLong(18, entity.getUpdatedAt());
      }
    };
    // The specialty statement carries no id column. With OR REPLACE, a new row that violates a
    // uniqueness constraint of the table replaces the stored one.
    this.__insertAdapterOfSpecialtyEntity = new EntityInsertAdapter<SpecialtyEntity>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `specialties` (`name`,`isEmergency`,`parentSpecialty`,`displayOrder`,`isActive`,`createdAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final SpecialtyEntity entity) {
        // A null name is bound as NULL; whether the table accepts it depends on its declared
        // constraints.
        if (entity.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getName());
        }
        // isEmergency is stored as 1 or 0, which matches the isEmergency = 1 filter in
        // getEmergencySpecialties.
        final int _tmp = entity.isEmergency() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (entity.getParentSpecialty() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getParentSpecialty());
        }
        // displayOrder is an int widened to long for binding; getAllSpecialties sorts on it first.
        statement.bindLong(4, entity.getDisplayOrder());
        final int _tmp_1 = entity.isActive() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        statement.bindLong(6, entity.getCreatedAt());
      }
    };
    // With OR ABORT, a constraint clash throws out of the bind-and-run step, and the transaction
    // opened by insertImportRecord is rolled back.
    this.__insertAdapterOfImportRecord = new EntityInsertAdapter<ImportRecord>() {
      @Override
      protected String createQuery() {
        // As with diseases, nullif turns an id of 0 into NULL so that the database can choose the
        // id.
        return "INSERT OR ABORT INTO `import_records` (`id`,`fileName`,`importTime`,`totalDiseases`,`totalSpecialties`,`status`,`errorMessage`,`importedBy`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ImportRecord entity) {
        // Parameter 1 feeds the nullif in the SQL, so an entity id of 0 here means the stored id
        // is left to the database.
        statement.bindLong(1, entity.getId());
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFileName());
        }
        // getAllImportRecords and getLatestImportRecord order by importTime, newest first.
        statement.bindLong(3, entity.getImportTime());
        // The counts are ints widened to long. They are stored as given and never checked against
        // the actual table sizes.
        statement.bindLong(4, entity.getTotalDiseases());
        statement.bindLong(5, entity.getTotalSpecialties());
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getStatus());
        }
        if (entity.getErrorMessage() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getErrorMessage());
        }
        if (entity.getImportedBy() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getImportedBy());
        }
      }
    };
    // Parameters 1 to 18 are the new column values in the same order as the insert. Parameter 19
    // is the id used in the WHERE clause.
    this.__updateAdapterOfDiseaseEntity = new EntityDeleteOrUpdateAdapter<DiseaseEntity>() {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw. The statement also writes id = ?, but the
        // same id is bound to both the SET and the WHERE, so the row keeps its id. An entity whose
        // id matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `diseases` SET `id` = ?,`疾病名称` = ?,`年龄` = ?,`性别` = ?,`职业` = ?,`既往病史` = ?,`个人史` = ?,`月经史` = ?,`家族史` = ?,`特殊嗜好` = ?,`职业风险` = ?,`症状体征` = ?,`实验室检查结果` = ?,`影像学检查结果` = ?,`urgencyLevel` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DiseaseEntity entity) {
        // Parameters 1 to 18 mirror the insert adapter's bind exactly, so the two must change
        // together when fields change.
        statement.bindLong(1, entity.getId());
        if (entity.get疾病名称() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.get疾病名称());
        }
        if (entity.get年龄() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.get年龄());
        }
        if (entity.get性别() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.get性别());
        }
        if (entity.get职业() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.get职业());
        }
        if (entity.get既往病史() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.get既往病史());
        }
        if (entity.get个人史() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.get个人史());
        }
        if (entity.get月经史() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.get月经史());
        }
        if (entity.get家族史() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.get家族史());
        }
        if (entity.get特殊嗜好() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.get特殊嗜好());
        }
        if (entity.get职业风险() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.get职业风险());
        }
        if (entity.get症状体征() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.get症状体征());
        }
        if (entity.get实验室检查结果() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.get实验室检查结果());
        }
        if (entity.get影像学检查结果() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.get影像学检查结果());
        }
        if (entity.getUrgencyLevel() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getUrgencyLevel());
        }
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getCreatedAt());
        statement.bindLong(18, entity.getUpdatedAt());
        // The second binding of the id selects the row. With id 5 the statement becomes SET id =
        // 5, … WHERE id = 5.
        statement.bindLong(19, entity.getId());
      }
    };
  }

  // Runs the insert on a writable connection inside a transaction and resolves to the row id
  // SQLite reports. Under OR REPLACE that is the id of the row that replaced any clashing one.
  @Override
  public Object insertDisease(final DiseaseEntity disease,
      final Continuation<? super Long> $completion) {
    // The flags are isReadOnly = false and inTransaction = true. The lambda receives the
    // connection Room opens for this call, and its return value becomes the result of the suspend
    // call.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // insertAndReturnId prepares the adapter's statement, binds the entity, runs it and returns
      // the last inserted row id.
      return __insertAdapterOfDiseaseEntity.insertAndReturnId(_connection, disease);
    }, $completion);
  }

  // Inserts the whole list in one transaction, so an exception on any row also rolls back the rows
  // written before it. The returned list holds one row id per input entity in input order, and an
  // empty input gives an empty result.
  @Override
  public Object insertDiseases(final List<DiseaseEntity> diseases,
      final Continuation<? super List<Long>> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfDiseaseEntity.insertAndReturnIdsList(_connection, diseases);
    }, $completion);
  }

  // Follows the same path as insertDisease but uses the specialty adapter. The result is the
  // SQLite row id even though the specialty statement binds no id column.
  @Override
  public Object insertSpecialty(final SpecialtyEntity specialty,
      final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfSpecialtyEntity.insertAndReturnId(_connection, specialty);
    }, $completion);
  }

  // Batch form of insertSpecialty in a single transaction. Duplicates inside the list follow OR
  // REPLACE: when a later entry clashes with an earlier one, it replaces it and only the later one
  // remains.
  @Override
  public Object insertSpecialties(final List<SpecialtyEntity> specialties,
      final Continuation<? super List<Long>> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfSpecialtyEntity.insertAndReturnIdsList(_connection, specialties);
    }, $completion);
  }

  // Unlike the other inserts, a clash here fails. OR ABORT raises the error out of the suspending
  // call instead of replacing the stored record.
  @Override
  public Object insertImportRecord(final ImportRecord record,
      final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfImportRecord.insertAndReturnId(_connection, record);
    }, $completion);
  }

  // Runs the update in a write transaction and completes with Unit. handle returns the count of
  // changed rows, but that count is not passed on, so the call completes the same way whether or
  // not a row matched.
  @Override
  public Object updateDisease(final DiseaseEntity disease,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfDiseaseEntity.handle(_connection, disease);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Returns a Flow that runs the query when collected and again after each write to the diseases
  // table, emitting a fresh list each time. Only rows with isActive = 1 appear, sorted by the text
  // order of 疾病名称, so a soft-deleted row drops out of the next emission.
  @Override
  public Flow<List<DiseaseEntity>> getAllDiseases() {
    final String _sql = "SELECT * FROM diseases WHERE isActive = 1 ORDER BY 疾病名称";
    // The false flag runs the read outside a transaction. The table name array is what the Flow
    // watches, so writes to other tables do not cause a rerun.
    return FlowUtil.createFlow(__db, false, new String[] {"diseases"}, (_connection) -> {
      // A new statement is prepared on each run and closed in the finally block, even if mapping a
      // row throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name once per run instead of assumed from SELECT *, so a table
        // column order that differs from the entity still maps correctly. A missing column throws
        // instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOf疾病名称 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "疾病名称");
        final int _columnIndexOf年龄 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "年龄");
        final int _columnIndexOf性别 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "性别");
        final int _columnIndexOf职业 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业");
        final int _columnIndexOf既往病史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "既往病史");
        final int _columnIndexOf个人史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "个人史");
        final int _columnIndexOf月经史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "月经史");
        final int _columnIndexOf家族史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "家族史");
        final int _columnIndexOf特殊嗜好 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "特殊嗜好");
        final int _columnIndexOf职业风险 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业风险");
        final int _columnIndexOf症状体征 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "症状体征");
        final int _columnIndexOf实验室检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "实验室检查结果");
        final int _columnIndexOf影像学检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "影像学检查结果");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<DiseaseEntity> _result = new ArrayList<DiseaseEntity>();
        // step advances one row at a time and returns false after the last row, so an empty result
        // gives an empty list, never null.
        while (_stmt.step()) {
          final DiseaseEntity _item;
          final long _tmpId;
          // Unlike the text columns, id is read as a long with no null check.
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp疾病名称;
          // isNull is tested before getText so that a stored NULL comes back as a Java null
          // instead of being read as text.
          if (_stmt.isNull(_columnIndexOf疾病名称)) {
            _tmp疾病名称 = null;
          } else {
            _tmp疾病名称 = _stmt.getText(_columnIndexOf疾病名称);
          }
          final String _tmp年龄;
          if (_stmt.isNull(_columnIndexOf年龄)) {
            _tmp年龄 = null;
          } else {
            _tmp年龄 = _stmt.getText(_columnIndexOf年龄);
          }
          final String _tmp性别;
          if (_stmt.isNull(_columnIndexOf性别)) {
            _tmp性别 = null;
          } else {
            _tmp性别 = _stmt.getText(_columnIndexOf性别);
          }
          final String _tmp职业;
          if (_stmt.isNull(_columnIndexOf职业)) {
            _tmp职业 = null;
          } else {
            _tmp职业 = _stmt.getText(_columnIndexOf职业);
          }
          final String _tmp既往病史;
          if (_stmt.isNull(_columnIndexOf既往病史)) {
            _tmp既往病史 = null;
          } else {
            _tmp既往病史 = _stmt.getText(_columnIndexOf既往病史);
          }
          final String _tmp个人史;
          if (_stmt.isNull(_columnIndexOf个人史)) {
            _tmp个人史 = null;
          } else {
            _tmp个人史 = _stmt.getText(_columnIndexOf个人史);
          }
          final String _tmp月经史;
          if (_stmt.isNull(_columnIndexOf月经史)) {
            _tmp月经史 = null;
          } else {
            _tmp月经史 = _stmt.getText(_columnIndexOf月经史);
          }
          final String _tmp家族史;
          if (_stmt.isNull(_columnIndexOf家族史)) {
            _tmp家族史 = null;
          } else {
            _tmp家族史 = _stmt.getText(_columnIndexOf家族史);
          }
          final String _tmp特殊嗜好;
          if (_stmt.isNull(_columnIndexOf特殊嗜好)) {
            _tmp特殊嗜好 = null;
          } else {
            _tmp特殊嗜好 = _stmt.getText(_columnIndexOf特殊嗜好);
          }
          final String _tmp职业风险;
          if (_stmt.isNull(_columnIndexOf职业风险)) {
            _tmp职业风险 = null;
          } else {
            _tmp职业风险 = _stmt.getText(_columnIndexOf职业风险);
          }
          final String _tmp症状体征;
          if (_stmt.isNull(_columnIndexOf症状体征)) {
            _tmp症状体征 = null;
          } else {
            _tmp症状体征 = _stmt.getText(_columnIndexOf症状体征);
          }
          final String _tmp实验室检查结果;
          if (_stmt.isNull(_columnIndexOf实验室检查结果)) {
            _tmp实验室检查结果 = null;
          } else {
            _tmp实验室检查结果 = _stmt.getText(_columnIndexOf实验室检查结果);
          }
          final String _tmp影像学检查结果;
          if (_stmt.isNull(_columnIndexOf影像学检查结果)) {
            _tmp影像学检查结果 = null;
          } else {
            _tmp影像学检查结果 = _stmt.getText(_columnIndexOf影像学检查结果);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final boolean _tmpIsActive;
          final int _tmp;
          // The flag is read as a long and narrowed to int, and any non-zero value counts as true,
          // although the WHERE clause already lets only 1 through.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          // The arguments follow the constructor's parameter order, which matches the column order
          // of the insert statement.
          _item = new DiseaseEntity(_tmpId,_tmp疾病名称,_tmp年龄,_tmp性别,_tmp职业,_tmp既往病史,_tmp个人史,_tmp月经史,_tmp家族史,_tmp特殊嗜好,_tmp职业风险,_tmp症状体征,_tmp实验室检查结果,_tmp影像学检查结果,_tmpUrgencyLevel,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Uses the same mapping as getAllDiseases, filtered by a LIKE match on 疾病名称. The argument is
  // bound as given, so the caller supplies any % or _ wildcards: "%flu%" matches names containing
  // flu, while "flu" matches only a name equal to it, with SQLite's default LIKE folding case for
  // ASCII letters only.
  @Override
  public Flow<List<DiseaseEntity>> searchDiseasesByName(final String name) {
    final String _sql = "SELECT * FROM diseases WHERE 疾病名称 LIKE ? AND isActive = 1 ORDER BY 疾病名称";
    return FlowUtil.createFlow(__db, false, new String[] {"diseases"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds SQL NULL, and LIKE NULL is never true, so the Flow then emits only
        // empty lists.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOf疾病名称 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "疾病名称");
        final int _columnIndexOf年龄 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "年龄");
        final int _columnIndexOf性别 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "性别");
        final int _columnIndexOf职业 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业");
        final int _columnIndexOf既往病史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "既往病史");
        final int _columnIndexOf个人史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "个人史");
        final int _columnIndexOf月经史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "月经史");
        final int _columnIndexOf家族史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "家族史");
        final int _columnIndexOf特殊嗜好 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "特殊嗜好");
        final int _columnIndexOf职业风险 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业风险");
        final int _columnIndexOf症状体征 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "症状体征");
        final int _columnIndexOf实验室检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "实验室检查结果");
        final int _columnIndexOf影像学检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "影像学检查结果");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        // Rows are mapped exactly as in getAllDiseases, so a change to the DiseaseEntity columns
        // must be repeated in each disease query.
        final List<DiseaseEntity> _result = new ArrayList<DiseaseEntity>();
        while (_stmt.step()) {
          final DiseaseEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp疾病名称;
          if (_stmt.isNull(_columnIndexOf疾病名称)) {
            _tmp疾病名称 = null;
          } else {
            _tmp疾病名称 = _stmt.getText(_columnIndexOf疾病名称);
          }
          final String _tmp年龄;
          if (_stmt.isNull(_columnIndexOf年龄)) {
            _tmp年龄 = null;
          } else {
            _tmp年龄 = _stmt.getText(_columnIndexOf年龄);
          }
          final String _tmp性别;
          if (_stmt.isNull(_columnIndexOf性别)) {
            _tmp性别 = null;
          } else {
            _tmp性别 = _stmt.getText(_columnIndexOf性别);
          }
          final String _tmp职业;
          if (_stmt.isNull(_columnIndexOf职业)) {
            _tmp职业 = null;
          } else {
            _tmp职业 = _stmt.getText(_columnIndexOf职业);
          }
          final String _tmp既往病史;
          if (_stmt.isNull(_columnIndexOf既往病史)) {
            _tmp既往病史 = null;
          } else {
            _tmp既往病史 = _stmt.getText(_columnIndexOf既往病史);
          }
          final String _tmp个人史;
          if (_stmt.isNull(_columnIndexOf个人史)) {
            _tmp个人史 = null;
          } else {
            _tmp个人史 = _stmt.getText(_columnIndexOf个人史);
          }
          final String _tmp月经史;
          if (_stmt.isNull(_columnIndexOf月经史)) {
            _tmp月经史 = null;
          } else {
            _tmp月经史 = _stmt.getText(_columnIndexOf月经史);
          }
          final String _tmp家族史;
          if (_stmt.isNull(_columnIndexOf家族史)) {
            _tmp家族史 = null;
          } else {
            _tmp家族史 = _stmt.getText(_columnIndexOf家族史);
          }
          final String _tmp特殊嗜好;
          if (_stmt.isNull(_columnIndexOf特殊嗜好)) {
            _tmp特殊嗜好 = null;
          } else {
            _tmp特殊嗜好 = _stmt.getText(_columnIndexOf特殊嗜好);
          }
          final String _tmp职业风险;
          if (_stmt.isNull(_columnIndexOf职业风险)) {
            _tmp职业风险 = null;
          } else {
            _tmp职业风险 = _stmt.getText(_columnIndexOf职业风险);
          }
          final String _tmp症状体征;
          if (_stmt.isNull(_columnIndexOf症状体征)) {
            _tmp症状体征 = null;
          } else {
            _tmp症状体征 = _stmt.getText(_columnIndexOf症状体征);
          }
          final String _tmp实验室检查结果;
          if (_stmt.isNull(_columnIndexOf实验室检查结果)) {
            _tmp实验室检查结果 = null;
          } else {
            _tmp实验室检查结果 = _stmt.getText(_columnIndexOf实验室检查结果);
          }
          final String _tmp影像学检查结果;
          if (_stmt.isNull(_columnIndexOf影像学检查结果)) {
            _tmp影像学检查结果 = null;
          } else {
            _tmp影像学检查结果 = _stmt.getText(_columnIndexOf影像学检查结果);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final boolean _tmpIsActive;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item = new DiseaseEntity(_tmpId,_tmp疾病名称,_tmp年龄,_tmp性别,_tmp职业,_tmp既往病史,_tmp个人史,_tmp月经史,_tmp家族史,_tmp特殊嗜好,_tmp职业风险,_tmp症状体征,_tmp实验室检查结果,_tmp影像学检查结果,_tmpUrgencyLevel,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Matches the LIKE pattern against 症状体征 but still sorts by 疾病名称. The caller supplies the
  // wildcards, so "%fever%" finds any active row whose symptom text contains fever.
  @Override
  public Flow<List<DiseaseEntity>> searchDiseasesBySymptom(final String symptom) {
    final String _sql = "SELECT * FROM diseases WHERE 症状体征 LIKE ? AND isActive = 1 ORDER BY 疾病名称";
    return FlowUtil.createFlow(__db, false, new String[] {"diseases"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null symptom binds NULL and matches nothing. Rows whose 症状体征 is NULL are never matched
        // either.
        if (symptom == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, symptom);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOf疾病名称 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "疾病名称");
        final int _columnIndexOf年龄 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "年龄");
        final int _columnIndexOf性别 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "性别");
        final int _columnIndexOf职业 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业");
        final int _columnIndexOf既往病史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "既往病史");
        final int _columnIndexOf个人史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "个人史");
        final int _columnIndexOf月经史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "月经史");
        final int _columnIndexOf家族史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "家族史");
        final int _columnIndexOf特殊嗜好 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "特殊嗜好");
        final int _columnIndexOf职业风险 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业风险");
        final int _columnIndexOf症状体征 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "症状体征");
        final int _columnIndexOf实验室检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "实验室检查结果");
        final int _columnIndexOf影像学检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "影像学检查结果");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<DiseaseEntity> _result = new ArrayList<DiseaseEntity>();
        while (_stmt.step()) {
          final DiseaseEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp疾病名称;
          if (_stmt.isNull(_columnIndexOf疾病名称)) {
            _tmp疾病名称 = null;
          } else {
            _tmp疾病名称 = _stmt.getText(_columnIndexOf疾病名称);
          }
          final String _tmp年龄;
          if (_stmt.isNull(_columnIndexOf年龄)) {
            _tmp年龄 = null;
          } else {
            _tmp年龄 = _stmt.getText(_columnIndexOf年龄);
          }
          final String _tmp性别;
          if (_stmt.isNull(_columnIndexOf性别)) {
            _tmp性别 = null;
          } else {
            _tmp性别 = _stmt.getText(_columnIndexOf性别);
          }
          final String _tmp职业;
          if (_stmt.isNull(_columnIndexOf职业)) {
            _tmp职业 = null;
          } else {
            _tmp职业 = _stmt.getText(_columnIndexOf职业);
          }
          final String _tmp既往病史;
          if (_stmt.isNull(_columnIndexOf既往病史)) {
            _tmp既往病史 = null;
          } else {
            _tmp既往病史 = _stmt.getText(_columnIndexOf既往病史);
          }
          final String _tmp个人史;
          if (_stmt.isNull(_columnIndexOf个人史)) {
            _tmp个人史 = null;
          } else {
            _tmp个人史 = _stmt.getText(_columnIndexOf个人史);
          }
          final String _tmp月经史;
          if (_stmt.isNull(_columnIndexOf月经史)) {
            _tmp月经史 = null;
          } else {
            _tmp月经史 = _stmt.getText(_columnIndexOf月经史);
          }
          final String _tmp家族史;
          if (_stmt.isNull(_columnIndexOf家族史)) {
            _tmp家族史 = null;
          } else {
            _tmp家族史 = _stmt.getText(_columnIndexOf家族史);
          }
          final String _tmp特殊嗜好;
          if (_stmt.isNull(_columnIndexOf特殊嗜好)) {
            _tmp特殊嗜好 = null;
          } else {
            _tmp特殊嗜好 = _stmt.getText(_columnIndexOf特殊嗜好);
          }
          final String _tmp职业风险;
          if (_stmt.isNull(_columnIndexOf职业风险)) {
            _tmp职业风险 = null;
          } else {
            _tmp职业风险 = _stmt.getText(_columnIndexOf职业风险);
          }
          final String _tmp症状体征;
          if (_stmt.isNull(_columnIndexOf症状体征)) {
            _tmp症状体征 = null;
          } else {
            _tmp症状体征 = _stmt.getText(_columnIndexOf症状体征);
          }
          final String _tmp实验室检查结果;
          if (_stmt.isNull(_columnIndexOf实验室检查结果)) {
            _tmp实验室检查结果 = null;
          } else {
            _tmp实验室检查结果 = _stmt.getText(_columnIndexOf实验室检查结果);
          }
          final String _tmp影像学检查结果;
          if (_stmt.isNull(_columnIndexOf影像学检查结果)) {
            _tmp影像学检查结果 = null;
          } else {
            _tmp影像学检查结果 = _stmt.getText(_columnIndexOf影像学检查结果);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final boolean _tmpIsActive;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item = new DiseaseEntity(_tmpId,_tmp疾病名称,_tmp年龄,_tmp性别,_tmp职业,_tmp既往病史,_tmp个人史,_tmp月经史,_tmp家族史,_tmp特殊嗜好,_tmp职业风险,_tmp症状体征,_tmp实验室检查结果,_tmp影像学检查结果,_tmpUrgencyLevel,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Keeps only active rows whose urgencyLevel exactly equals one of the two literals in the IN
  // clause, so any other spelling or a NULL level is left out. Rows are ordered by urgencyLevel in
  // text order and then by 疾病名称, so the order of the two levels follows string comparison, not
  // their order in the IN list.
  @Override
  public Flow<List<DiseaseEntity>> getEmergencyDiseases() {
    final String _sql = "SELECT * FROM diseases WHERE urgencyLevel IN ('急危重症', '急症') AND isActive = 1 ORDER BY urgencyLevel, 疾病名称";
    // Watches only the diseases table, so changing a row's urgencyLevel or isActive through any
    // write here causes a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"diseases"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOf疾病名称 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "疾病名称");
        final int _columnIndexOf年龄 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "年龄");
        final int _columnIndexOf性别 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "性别");
        final int _columnIndexOf职业 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业");
        final int _columnIndexOf既往病史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "既往病史");
        final int _columnIndexOf个人史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "个人史");
        final int _columnIndexOf月经史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "月经史");
        final int _columnIndexOf家族史 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "家族史");
        final int _columnIndexOf特殊嗜好 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "特殊嗜好");
        final int _columnIndexOf职业风险 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "职业风险");
        final int _columnIndexOf症状体征 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "症状体征");
        final int _columnIndexOf实验室检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "实验室检查结果");
        final int _columnIndexOf影像学检查结果 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "影像学检查结果");
        final int _columnIndexOfUrgencyLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "urgencyLevel");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final List<DiseaseEntity> _result = new ArrayList<DiseaseEntity>();
        while (_stmt.step()) {
          final DiseaseEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmp疾病名称;
          if (_stmt.isNull(_columnIndexOf疾病名称)) {
            _tmp疾病名称 = null;
          } else {
            _tmp疾病名称 = _stmt.getText(_columnIndexOf疾病名称);
          }
          final String _tmp年龄;
          if (_stmt.isNull(_columnIndexOf年龄)) {
            _tmp年龄 = null;
          } else {
            _tmp年龄 = _stmt.getText(_columnIndexOf年龄);
          }
          final String _tmp性别;
          if (_stmt.isNull(_columnIndexOf性别)) {
            _tmp性别 = null;
          } else {
            _tmp性别 = _stmt.getText(_columnIndexOf性别);
          }
          final String _tmp职业;
          if (_stmt.isNull(_columnIndexOf职业)) {
            _tmp职业 = null;
          } else {
            _tmp职业 = _stmt.getText(_columnIndexOf职业);
          }
          final String _tmp既往病史;
          if (_stmt.isNull(_columnIndexOf既往病史)) {
            _tmp既往病史 = null;
          } else {
            _tmp既往病史 = _stmt.getText(_columnIndexOf既往病史);
          }
          final String _tmp个人史;
          if (_stmt.isNull(_columnIndexOf个人史)) {
            _tmp个人史 = null;
          } else {
            _tmp个人史 = _stmt.getText(_columnIndexOf个人史);
          }
          final String _tmp月经史;
          if (_stmt.isNull(_columnIndexOf月经史)) {
            _tmp月经史 = null;
          } else {
            _tmp月经史 = _stmt.getText(_columnIndexOf月经史);
          }
          final String _tmp家族史;
          if (_stmt.isNull(_columnIndexOf家族史)) {
            _tmp家族史 = null;
          } else {
            _tmp家族史 = _stmt.getText(_columnIndexOf家族史);
          }
          final String _tmp特殊嗜好;
          if (_stmt.isNull(_columnIndexOf特殊嗜好)) {
            _tmp特殊嗜好 = null;
          } else {
            _tmp特殊嗜好 = _stmt.getText(_columnIndexOf特殊嗜好);
          }
          final String _tmp职业风险;
          if (_stmt.isNull(_columnIndexOf职业风险)) {
            _tmp职业风险 = null;
          } else {
            _tmp职业风险 = _stmt.getText(_columnIndexOf职业风险);
          }
          final String _tmp症状体征;
          if (_stmt.isNull(_columnIndexOf症状体征)) {
            _tmp症状体征 = null;
          } else {
            _tmp症状体征 = _stmt.getText(_columnIndexOf症状体征);
          }
          final String _tmp实验室检查结果;
          if (_stmt.isNull(_columnIndexOf实验室检查结果)) {
            _tmp实验室检查结果 = null;
          } else {
            _tmp实验室检查结果 = _stmt.getText(_columnIndexOf实验室检查结果);
          }
          final String _tmp影像学检查结果;
          if (_stmt.isNull(_columnIndexOf影像学检查结果)) {
            _tmp影像学检查结果 = null;
          } else {
            _tmp影像学检查结果 = _stmt.getText(_columnIndexOf影像学检查结果);
          }
          final String _tmpUrgencyLevel;
          if (_stmt.isNull(_columnIndexOfUrgencyLevel)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(_columnIndexOfUrgencyLevel);
          }
          final boolean _tmpIsActive;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          _item = new DiseaseEntity(_tmpId,_tmp疾病名称,_tmp年龄,_tmp性别,_tmp职业,_tmp既往病史,_tmp个人史,_tmp月经史,_tmp家族史,_tmp特殊嗜好,_tmp职业风险,_tmp症状体征,_tmp实验室检查结果,_tmp影像学检查结果,_tmpUrgencyLevel,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits active specialties sorted by displayOrder, with name breaking ties. Rows with orders 2,
  // 1, 1 and names B, C, A come out as A (1), C (1), B (2).
  @Override
  public Flow<List<SpecialtyEntity>> getAllSpecialties() {
    final String _sql = "SELECT * FROM specialties WHERE isActive = 1 ORDER BY displayOrder, name";
    // Watches the specialties table only, so disease writes do not rerun this query.
    return FlowUtil.createFlow(__db, false, new String[] {"specialties"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Specialty rows carry no id column, so the entity is built from these six columns alone.
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsEmergency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEmergency");
        final int _columnIndexOfParentSpecialty = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentSpecialty");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<SpecialtyEntity> _result = new ArrayList<SpecialtyEntity>();
        while (_stmt.step()) {
          final SpecialtyEntity _item;
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final boolean _tmpIsEmergency;
          // Both booleans go through an int and a != 0 test, matching the 1 or 0 that the insert
          // adapter writes.
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEmergency));
          _tmpIsEmergency = _tmp != 0;
          final String _tmpParentSpecialty;
          if (_stmt.isNull(_columnIndexOfParentSpecialty)) {
            _tmpParentSpecialty = null;
          } else {
            _tmpParentSpecialty = _stmt.getText(_columnIndexOfParentSpecialty);
          }
          final int _tmpDisplayOrder;
          // displayOrder is narrowed from long to int, so a stored value outside the int range
          // would wrap.
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item = new SpecialtyEntity(_tmpName,_tmpIsEmergency,_tmpParentSpecialty,_tmpDisplayOrder,_tmpIsActive,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits active specialties whose isEmergency flag is 1, sorted by name only, with displayOrder
  // ignored.
  @Override
  public Flow<List<SpecialtyEntity>> getEmergencySpecialties() {
    final String _sql = "SELECT * FROM specialties WHERE isEmergency = 1 AND isActive = 1 ORDER BY name";
    return FlowUtil.createFlow(__db, false, new String[] {"specialties"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsEmergency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isEmergency");
        final int _columnIndexOfParentSpecialty = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "parentSpecialty");
        final int _columnIndexOfDisplayOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayOrder");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isActive");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final List<SpecialtyEntity> _result = new ArrayList<SpecialtyEntity>();
        while (_stmt.step()) {
          final SpecialtyEntity _item;
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final boolean _tmpIsEmergency;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEmergency));
          _tmpIsEmergency = _tmp != 0;
          final String _tmpParentSpecialty;
          if (_stmt.isNull(_columnIndexOfParentSpecialty)) {
            _tmpParentSpecialty = null;
          } else {
            _tmpParentSpecialty = _stmt.getText(_columnIndexOfParentSpecialty);
          }
          final int _tmpDisplayOrder;
          _tmpDisplayOrder = (int) (_stmt.getLong(_columnIndexOfDisplayOrder));
          final boolean _tmpIsActive;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_1 != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item = new SpecialtyEntity(_tmpName,_tmpIsEmergency,_tmpParentSpecialty,_tmpDisplayOrder,_tmpIsActive,_tmpCreatedAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits every import record with the newest importTime first. The table has no active flag, so
  // nothing is filtered out, and the query does not fix the order of records with equal
  // importTime.
  @Override
  public Flow<List<ImportRecord>> getAllImportRecords() {
    final String _sql = "SELECT * FROM import_records ORDER BY importTime DESC";
    // Reruns after writes to import_records, such as insertImportRecord.
    return FlowUtil.createFlow(__db, false, new String[] {"import_records"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfImportTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "importTime");
        final int _columnIndexOfTotalDiseases = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalDiseases");
        final int _columnIndexOfTotalSpecialties = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalSpecialties");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfErrorMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorMessage");
        final int _columnIndexOfImportedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "importedBy");
        final List<ImportRecord> _result = new ArrayList<ImportRecord>();
        while (_stmt.step()) {
          final ImportRecord _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final long _tmpImportTime;
          _tmpImportTime = _stmt.getLong(_columnIndexOfImportTime);
          final int _tmpTotalDiseases;
          // Stored counts are narrowed from long to int to fit the entity's fields.
          _tmpTotalDiseases = (int) (_stmt.getLong(_columnIndexOfTotalDiseases));
          final int _tmpTotalSpecialties;
          _tmpTotalSpecialties = (int) (_stmt.getLong(_columnIndexOfTotalSpecialties));
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final String _tmpErrorMessage;
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null;
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage);
          }
          final String _tmpImportedBy;
          if (_stmt.isNull(_columnIndexOfImportedBy)) {
            _tmpImportedBy = null;
          } else {
            _tmpImportedBy = _stmt.getText(_columnIndexOfImportedBy);
          }
          _item = new ImportRecord(_tmpId,_tmpFileName,_tmpImportTime,_tmpTotalDiseases,_tmpTotalSpecialties,_tmpStatus,_tmpErrorMessage,_tmpImportedBy);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot read that returns the record with the greatest importTime, or null when the table is
  // empty. The true and false flags request a read-only connection without a transaction.
  @Override
  public Object getLatestImportRecord(final Continuation<? super ImportRecord> $completion) {
    // DESC with LIMIT 1 picks a single newest row. If two rows share the top importTime, the query
    // does not fix which one comes back.
    final String _sql = "SELECT * FROM import_records ORDER BY importTime DESC LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileName");
        final int _columnIndexOfImportTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "importTime");
        final int _columnIndexOfTotalDiseases = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalDiseases");
        final int _columnIndexOfTotalSpecialties = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalSpecialties");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfErrorMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorMessage");
        final int _columnIndexOfImportedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "importedBy");
        final ImportRecord _result;
        // An if replaces the loop because at most one row can come back.
        if (_stmt.step()) {
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final String _tmpFileName;
          if (_stmt.isNull(_columnIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _stmt.getText(_columnIndexOfFileName);
          }
          final long _tmpImportTime;
          _tmpImportTime = _stmt.getLong(_columnIndexOfImportTime);
          final int _tmpTotalDiseases;
          _tmpTotalDiseases = (int) (_stmt.getLong(_columnIndexOfTotalDiseases));
          final int _tmpTotalSpecialties;
          _tmpTotalSpecialties = (int) (_stmt.getLong(_columnIndexOfTotalSpecialties));
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final String _tmpErrorMessage;
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null;
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage);
          }
          final String _tmpImportedBy;
          if (_stmt.isNull(_columnIndexOfImportedBy)) {
            _tmpImportedBy = null;
          } else {
            _tmpImportedBy = _stmt.getText(_columnIndexOfImportedBy);
          }
          // The record is built the same way as each row in getAllImportRecords.
          _result = new ImportRecord(_tmpId,_tmpFileName,_tmpImportTime,_tmpTotalDiseases,_tmpTotalSpecialties,_tmpStatus,_tmpErrorMessage,_tmpImportedBy);
        } else {
          // When no rows come back, the continuation receives null, so callers must handle an
          // empty table.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts active diseases in a read-only call. Soft-deleted rows are excluded, and rows removed
  // by deleteDisease or clearAllDiseases no longer exist at all.
  @Override
  public Object getDiseaseCount(final Continuation<? super Integer> $completion) {
    // COUNT(*) always yields exactly one row, so an empty or fully inactive table gives 0, not
    // null.
    final String _sql = "SELECT COUNT(*) FROM diseases WHERE isActive = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // Column 0 is read by position because the query returns a single column; the count is
            // narrowed to int.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Works like getDiseaseCount but for the specialties table, counting only rows with isActive =
  // 1.
  @Override
  public Object getSpecialtyCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM specialties WHERE isActive = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Groups active diseases by urgencyLevel and returns one UrgencyCount per distinct level, and
  // all rows with a NULL level form one group reported with a null level. Levels "a", "a", "b" and
  // one NULL give (a, 2), (b, 1) and (null, 1), in an order the query does not fix since it has no
  // ORDER BY.
  @Override
  public Object getDiseaseCountByUrgency(final Continuation<? super List<UrgencyCount>> $completion) {
    // This is a one-shot read, not a Flow, so callers see the counts as of the call and must ask
    // again after changes.
    final String _sql = "SELECT urgencyLevel, COUNT(*) as count FROM diseases WHERE isActive = 1 GROUP BY urgencyLevel";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<UrgencyCount> _result = new ArrayList<UrgencyCount>();
        while (_stmt.step()) {
          final UrgencyCount _item;
          final String _tmpUrgencyLevel;
          // Column 0 is urgencyLevel and column 1 is the count, taken by position from the SELECT
          // list, so reordering that list would swap them.
          if (_stmt.isNull(0)) {
            _tmpUrgencyLevel = null;
          } else {
            _tmpUrgencyLevel = _stmt.getText(0);
          }
          final int _tmpCount;
          // The count is read as a long and narrowed to int.
          _tmpCount = (int) (_stmt.getLong(1));
          _item = new UrgencyCount(_tmpUrgencyLevel,_tmpCount);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Hides a disease without removing it: in a write transaction, it sets isActive to 0 and stamps
  // updatedAt with the caller's timestamp. The row stays in the table, so the disease Flows drop
  // it on their next emission and the counts exclude it. Passing an entity with isActive true to
  // updateDisease makes it visible again.
  @Override
  public Object softDeleteDisease(final long id, final long timestamp,
      final Continuation<? super Unit> $completion) {
    // isActive = 0 uses the same encoding the insert adapter writes for false.
    final String _sql = "UPDATE diseases SET isActive = 0, updatedAt = ? WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameter 1 is the timestamp and parameter 2 the id, matching the order of the ? marks
        // in the SQL. Swapping them would match the wrong row.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // A single step executes the UPDATE. An id that matches no row changes nothing and raises
        // no error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Unlike softDeleteDisease, removes the row for good. Passing an id that matches no row changes
  // nothing and raises no error.
  @Override
  public Object deleteDisease(final long id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM diseases WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every disease row, active or not, in one write transaction, and each open disease Flow
  // then emits an empty list.
  @Override
  public Object clearAllDiseases(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM diseases";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The statement has no parameters, so it is stepped once right after being prepared.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every specialty row, active or not. Import records are left as they are, so the counts
  // stored in them no longer match the tables.
  @Override
  public Object clearAllSpecialties(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM specialties";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because every column here is bound and read directly as text or integer,
  // so no type converter is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
