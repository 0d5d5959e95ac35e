/*
 * Implements the Witness data-access calls on top of Room: one upsert, one delete-all, a LiveData
 * lookup, a blocking lookup and three count queries over the Witness table. Writes run inside a
 * transaction on the shared RoomDatabase. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, run it through DBUtil and map the first row's eleven columns into a Witness,
 * turning signed_at from epoch milliseconds into a Date via DateTypeConverter. Every blocking
 * method asserts it is not inside a suspending transaction before touching the database.
 */
package app.evrinor.incase.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.evrinor.incase.database.RoomTypeConverters.DateTypeConverter;
import app.evrinor.incase.roommodel.Witness;

import java.util.Date;
import java.util.concurrent.Callable;

public final class WitnessDao_Impl implements WitnessDao {
  /**
   * Database every statement runs against; it also supplies the transactions and the invalidation
   * tracker that drives the LiveData query.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and binds one Witness into it per call.
   */
  private final EntityInsertionAdapter<Witness> __insertionAdapterOfWitness;

  /**
   * Single reusable DELETE statement shared by all callers, so each use must acquire it and
   * release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWitnesses;

  public WitnessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWitness = new EntityInsertionAdapter<Witness>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts with an existing one on a key or unique
        // constraint replace it instead of failing; the eleven placeholders are filled by position
        // in bind().
        return "INSERT OR REPLACE INTO `Witness` (`id`,`name`,`email`,`telephone_number`,`address`,`tag`,`document_id`,`update_id`,`user_id`,`signature_id`,`signed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Indexes are 1-based and must follow the column order of the INSERT above; each nullable
      // String field binds SQL NULL instead of a string when absent.
      @Override
      public void bind(SupportSQLiteStatement stmt, Witness value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getTelephone_number() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTelephone_number());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getTag() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTag());
        }
        // The three ids are bound as numbers without a null check, unlike the text columns.
        stmt.bindLong(7, value.getDocument_id());
        stmt.bindLong(8, value.getUpdate_id());
        stmt.bindLong(9, value.getUser_id());
        if (value.getSignature_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSignature_id());
        }
        // signed_at goes through DateTypeConverter, so a Date 1500 ms after the epoch is stored as
        // 1500 and a null Date as SQL NULL.
        final Long _tmp = DateTypeConverter.toLong(value.getSigned_at());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAllWitnesses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every Witness row; it takes no arguments, so one compiled statement can be
        // shared.
        final String _query = "delete from `Witness`";
        return _query;
      }
    };
  }

  /**
   * Wraps the single insert in its own transaction; if the insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls it back.
   */
  @Override
  public void insert(final Witness applicant) {
    // Fails fast when the calling thread is inside a suspending transaction, where this blocking
    // call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWitness.insert(applicant);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWitnesses() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWitnesses.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWitnesses.release(_stmt);
    }
  }

  /**
   * Returns LiveData that re-runs the query whenever the Witness table changes and emits the first
   * matching row, or null when none match. If several rows share both ids, only the first row the
   * database returns is used.
   */
  @Override
  public LiveData<Witness> getWitnessByDocumentIdAndSignatoryId(final long documentId,
      final String signatureId) {
    final String _sql = "select * from Witness where document_id=? and signature_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 2;
    // A null signatureId binds NULL, and because signature_id=NULL is never true in SQL, such a
    // lookup emits null.
    if (signatureId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, signatureId);
    }
    // The table-name array tells the invalidation tracker which writes trigger a re-query, and
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Witness"}, false, new Callable<Witness>() {
      // Runs each time the LiveData needs fresh data, reusing the same bound statement on every
      // run.
      @Override
      public Witness call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run; getColumnIndexOrThrow throws if
          // the table lacks a column, for example after a schema change.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfTelephoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone_number");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "update_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_id");
          final int _cursorIndexOfSignedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_at");
          final Witness _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpTelephone_number;
            _tmpTelephone_number = _cursor.getString(_cursorIndexOfTelephoneNumber);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpTag;
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
            final long _tmpDocument_id;
            _tmpDocument_id = _cursor.getLong(_cursorIndexOfDocumentId);
            final long _tmpUpdate_id;
            _tmpUpdate_id = _cursor.getLong(_cursorIndexOfUpdateId);
            final long _tmpUser_id;
            _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpSignature_id;
            _tmpSignature_id = _cursor.getString(_cursorIndexOfSignatureId);
            final Date _tmpSigned_at;
            final Long _tmp;
            // getLong cannot report NULL, so this check keeps an unsigned witness's signed_at as
            // null instead of a numeric timestamp.
            if (_cursor.isNull(_cursorIndexOfSignedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSignedAt);
            }
            _tmpSigned_at = DateTypeConverter.toDate(_tmp);
            _result = new Witness(_tmpId,_tmpName,_tmpEmail,_tmpTelephone_number,_tmpAddress,_tmpTag,_tmpDocument_id,_tmpUpdate_id,_tmpUser_id,_tmpSignature_id,_tmpSigned_at);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including when mapping throws, while the statement
          // stays acquired for later runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking lookup keyed by user_id instead of signature_id; it returns the first matching row or
   * null, and it releases its statement in finally because the statement is not reused.
   */
  @Override
  public Witness getWitnessByDocumentIdAndUserIdSync(final long documentId, final long userId) {
    final String _sql = "select * from Witness where document_id=? and user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfTelephoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone_number");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "update_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_id");
      final int _cursorIndexOfSignedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_at");
      final Witness _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpTelephone_number;
        _tmpTelephone_number = _cursor.getString(_cursorIndexOfTelephoneNumber);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final long _tmpDocument_id;
        _tmpDocument_id = _cursor.getLong(_cursorIndexOfDocumentId);
        final long _tmpUpdate_id;
        _tmpUpdate_id = _cursor.getLong(_cursorIndexOfUpdateId);
        final long _tmpUser_id;
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final String _tmpSignature_id;
        _tmpSignature_id = _cursor.getString(_cursorIndexOfSignatureId);
        final Date _tmpSigned_at;
        final Long _tmp;
        // Same NULL guard as the LiveData query: a NULL signed_at maps to a null Date.
        if (_cursor.isNull(_cursorIndexOfSignedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSignedAt);
        }
        _tmpSigned_at = DateTypeConverter.toDate(_tmp);
        _result = new Witness(_tmpId,_tmpName,_tmpEmail,_tmpTelephone_number,_tmpAddress,_tmpTag,_tmpDocument_id,_tmpUpdate_id,_tmpUser_id,_tmpSignature_id,_tmpSigned_at);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts every witness row for the update, signed or not; three rows for an update return 3.
   */
  @Override
  public long countRequiredWitnessSignaturesNumberForUpdate(final long updateId) {
    final String _sql = "select count(*) from Witness where update_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, updateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // count(*) without GROUP BY yields exactly one row, so the 0 fallback only covers an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts only rows whose signed_at is not NULL; subtracting this from the previous count for the
   * same update gives the unsigned rows, for example 3 - 2 = 1.
   */
  @Override
  public long countWitnessCompletedSignaturesForUpdate(final long updateId) {
    final String _sql = "select count(*) from Witness where update_id=? and signed_at IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, updateId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same count pattern keyed by document_id, but read with getInt to match the int return type,
   * unlike the two long-returning counts.
   */
  @Override
  public int countWitnessesForDocumentId(final long documentId) {
    final String _sql = "select count(*) from Witness where document_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, documentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
