/*
 * Implements ApplicantDao directly against Room's SQLite layer for the Applicant table. Write
 * paths run inside a database transaction. Read paths bind one argument to a pooled query, map the
 * first matching row column by column into an Applicant, and return null when nothing matches.
 * Compiled statements and query objects are pooled, and each method releases what it acquired in a
 * finally block.
 */
package app.evrinor.incase.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.evrinor.incase.roommodel.Applicant;

@SuppressWarnings("unchecked")
public final class ApplicantDao_Impl implements ApplicantDao {
  /**
   * Used for transactions and queries, and to own the pooled statements below.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE statement and binds one Applicant into its seven
   * placeholders.
   */
  private final EntityInsertionAdapter<Applicant> __insertionAdapterOfApplicant;

  /**
   * Holds one compiled DELETE that is reused across calls. It must be acquired and released around
   * each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApplicants;

  public ApplicantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApplicant = new EntityInsertionAdapter<Applicant>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that inserting an Applicant that conflicts with an existing row deletes
        // that row and writes the new one, rather than failing.
        return "INSERT OR REPLACE INTO `Applicant` (`id`,`applicant_id`,`token`,`info`,`review_status`,`user_id`,`questionnaire_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Applicant value) {
        // Placeholder positions follow the column list in the INSERT: 1 id, 2 applicant_id, 3
        // token, 4 info, 5 review_status, 6 user_id, 7 questionnaire_id. Reordering either side
        // mismatches the columns.
        stmt.bindLong(1, value.getId());
        // The four String columns bind SQL NULL when the getter returns null, because bindString
        // does not accept null.
        if (value.getApplicant_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApplicant_id());
        }
        if (value.getToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToken());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInfo());
        }
        if (value.getReview_status() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReview_status());
        }
        // user_id and questionnaire_id are primitive longs, so they are always bound as numbers.
        stmt.bindLong(6, value.getUser_id());
        stmt.bindLong(7, value.getQuestionnaire_id());
      }
    };
    this.__preparedStmtOfDeleteAllApplicants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from `Applicant`";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Applicant applicant) {
    // This is Room's check against running blocking work while a coroutine-based transaction holds
    // the connection. It throws if that is the case.
    __db.assertNotSuspendingTransaction();
    // Each insert commits in its own transaction. setTransactionSuccessful must run before
    // endTransaction, or the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfApplicant.insert(applicant);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllApplicants() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction. It is released in the finally block after
    // endTransaction so the pooled statement returns even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApplicants.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllApplicants.release(_stmt);
    }
  }

  @Override
  public Applicant getApplicantByQuestionnaireId(long id) {
    // If several rows share a questionnaire_id, only the first row the cursor returns is used.
    final String _sql = "select * from Applicant where questionnaire_id=?";
    // A pooled query with one argument slot. Releasing it in the finally block returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping does not depend on the order of columns in
      // select *. getColumnIndexOrThrow throws if a column is missing from the table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      // With no matching row, moveToFirst is false and the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpApplicant_id;
        // SQL NULL maps to a Java null for each String field.
        if (_cursor.isNull(_cursorIndexOfApplicantId)) {
          _tmpApplicant_id = null;
        } else {
          _tmpApplicant_id = _cursor.getString(_cursorIndexOfApplicantId);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpInfo;
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        }
        final String _tmpReview_status;
        if (_cursor.isNull(_cursorIndexOfReviewStatus)) {
          _tmpReview_status = null;
        } else {
          _tmpReview_status = _cursor.getString(_cursorIndexOfReviewStatus);
        }
        final long _tmpUser_id;
        // The long columns are read with getLong without a null check.
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpQuestionnaire_id;
        _tmpQuestionnaire_id = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        _result = new Applicant(_tmpId,_tmpApplicant_id,_tmpToken,_tmpInfo,_tmpReview_status,_tmpUser_id,_tmpQuestionnaire_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Applicant getApplicantByApplicantId(String id) {
    final String _sql = "select * from Applicant where applicant_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL. Because applicant_id = NULL is never true in SQL, a null id always
    // returns null here.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      // As in the questionnaire lookup, only the first matching row is mapped. No row gives null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpApplicant_id;
        if (_cursor.isNull(_cursorIndexOfApplicantId)) {
          _tmpApplicant_id = null;
        } else {
          _tmpApplicant_id = _cursor.getString(_cursorIndexOfApplicantId);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpInfo;
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        }
        final String _tmpReview_status;
        if (_cursor.isNull(_cursorIndexOfReviewStatus)) {
          _tmpReview_status = null;
        } else {
          _tmpReview_status = _cursor.getString(_cursorIndexOfReviewStatus);
        }
        final long _tmpUser_id;
        _tmpUser_id = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpQuestionnaire_id;
        _tmpQuestionnaire_id = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        _result = new Applicant(_tmpId,_tmpApplicant_id,_tmpToken,_tmpInfo,_tmpReview_status,_tmpUser_id,_tmpQuestionnaire_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
