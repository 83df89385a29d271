/*
 * Implements suggestion storage through Room with inserts, updates, a full clear, an exact lookup
 * by expression and a live prefix search. Each write runs in its own transaction, which is rolled
 * back if the statement throws. The lookup releases its query at once, while the live search hands
 * its query to SuggestionListLiveData to rerun.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.List;

@SuppressWarnings("unchecked")
public final class SuggestionDaoImpl implements SuggestionDao {
  /**
   * Package-visible so that SuggestionListLiveData can query through it and reach its invalidation
   * tracker.
   */
  final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public SuggestionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SuggestionEntity>(database) {
      @Override
  public String createQuery() {
        // OR ABORT makes an insert with an existing suggestion_id fail with a constraint error
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `SuggestionEntity`(`suggestion_id`,`suggestion_expression`,`suggestion_date_modified`) VALUES (?,?,?)";
      }

      @Override
  public void bind(SupportSQLiteStatement stmt, SuggestionEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.expression == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.expression);
        }
        stmt.bindLong(3, value.dateModified);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SuggestionEntity>(database) {
      @Override
  public String createQuery() {
        // The id is bound twice, at position 1 as the new value and at position 4 to select the
        // row. An entity therefore rewrites the row with its own id, and an unknown id changes
        // nothing.
        return "UPDATE OR ABORT `SuggestionEntity` SET `suggestion_id` = ?,`suggestion_expression` = ?,`suggestion_date_modified` = ? WHERE `suggestion_id` = ?";
      }

      @Override
  public void bind(SupportSQLiteStatement stmt, SuggestionEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.expression == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.expression);
        }
        stmt.bindLong(3, value.dateModified);
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.id);
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
  public String createQuery() {
        final String _query = "DELETE FROM SuggestionEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(SuggestionEntity suggestion) {
    database.beginTransaction();
    // endTransaction() sits in finally and runs even when the insert throws; setTransactionSuccessful() is reached only after the
    // insert returned.
    try {
      insertionAdapter.insert(suggestion);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no row has the entity's id.
   */
  @Override
  public int update(SuggestionEntity suggestion) {
    database.beginTransaction();
    int _total = 0;
    try {
      _total += updateAdapter.handle(suggestion);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return _total;
  }

  @Override
  public void clear() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SuggestionEntity>> searchLive(String value) {
    // The LIKE pattern is the bound text followed by '%'. For example, "ca" matches "cat" and
    // "cable" but not "scan". A % or _ inside the text acts as a wildcard, and a NULL argument
    // makes the whole pattern NULL, so no row matches. Rows come newest first.
    final String _sql = "SELECT * FROM SuggestionEntity WHERE SuggestionEntity.suggestion_expression LIKE ? || '%' ORDER BY SuggestionEntity.suggestion_date_modified DESC LIMIT ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (value == null) {
      // binds NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    _argIndex = 2;
    // row limit
    _statement.bindLong(_argIndex, 3L);
    // The statement is not released here, because SuggestionListLiveData reuses it on every
    // recompute.
    return new SuggestionListLiveData(this, _statement).getLiveData();
  }

  @Override
  public SuggestionEntity findByExpression(String value) {
    // Matches the expression exactly. The schema has no unique constraint on expression, so with
    // duplicates only the row the cursor yields first is returned, and null is returned when
    // nothing matches.
    final String _sql = "SELECT * FROM SuggestionEntity WHERE SuggestionEntity.suggestion_expression=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (value == null) {
      // binds NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    // Runs on the calling thread. The cursor and statement are freed in finally, even if
    // getColumnIndexOrThrow throws.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("suggestion_id");
      final int _cursorIndexOfExpression = _cursor.getColumnIndexOrThrow("suggestion_expression");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("suggestion_date_modified");
      final SuggestionEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpExpression;
        _tmpExpression = _cursor.getString(_cursorIndexOfExpression);
        final long _tmpDateModified;
        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        _result = new SuggestionEntity(_tmpId,_tmpExpression,_tmpDateModified);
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
