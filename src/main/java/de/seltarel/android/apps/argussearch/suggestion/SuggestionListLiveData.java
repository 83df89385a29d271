/*
 * Backs the LiveData returned by the live suggestion search. compute() runs the stored prefix
 * query and maps each row to a SuggestionEntity. The first compute registers a table observer,
 * whose callback calls invalidate() so the query runs again after the table changes.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the searchLive statement and reruns it each time compute() is called.
 */
final class SuggestionListLiveData extends ComputableLiveData<List<SuggestionEntity>> {
  final SuggestionDaoImpl dao;

  final RoomSQLiteQuery statement;

  SuggestionListLiveData(SuggestionDaoImpl dao,
      RoomSQLiteQuery statement) {
    super();
    this.dao = dao;
    this.statement = statement;
  }

  private InvalidationTracker.Observer observer;

  @Override
  protected List<SuggestionEntity> compute() {
    // The tracker keeps only a weak reference to the observer, so this field keeps it alive.
    // Registering just once stops later computes from adding duplicate observers.
    if (observer == null) {
      observer = new SuggestionTableObserver(this, "SuggestionEntity");
      dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.database.query(statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("suggestion_id");
      final int _cursorIndexOfExpression = _cursor.getColumnIndexOrThrow("suggestion_expression");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("suggestion_date_modified");
      // The list holds at most 3 entries, given the bound limit. An empty table yields an empty
      // list, not null.
      final List<SuggestionEntity> _result = new ArrayList<SuggestionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SuggestionEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpExpression;
        _tmpExpression = _cursor.getString(_cursorIndexOfExpression);
        final long _tmpDateModified;
        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
        _item = new SuggestionEntity(_tmpId,_tmpExpression,_tmpDateModified);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
