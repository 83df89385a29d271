/*
 * Stores and reads query rows in the QueryEntity table of a RoomDatabase. The constructor prepares
 * three reusable write statements: a full-row insert, a status update keyed by query id, and a
 * delete of every row. Each write method runs its statement inside its own transaction, so a
 * thrown failure rolls the change back. observeQuery instead builds a freshly bound select on each
 * call and wraps it in a ComputableLiveData. That LiveData registers with the database's
 * invalidation tracker on its first computation and re-runs the select whenever the QueryEntity
 * table changes.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;

import java.util.Set;

@SuppressWarnings({"Convert2Diamond", "TryFinallyCanBeTryWithResources"})
public final class QueryDaoImpl implements QueryDao {
    // Shared by every statement built in the constructor and read again by the LiveData from
    // observeQuery on each recomputation.
    final RoomDatabase database;

    // Writes a whole QueryEntity row, binding nine columns in the order listed in its SQL.
    private final EntityInsertionAdapter insertionAdapter;

    // Compiled once and reused: acquire hands the statement out and release gives it back for the
    // next call.
    private final SharedSQLiteStatement updateStatusAdapter;

    // Takes no parameters and removes every row in the table, not only the rows of one query.
    private final SharedSQLiteStatement deleteAllAdapter;

    public QueryDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter(database) {
                    @Override
                    public String createQuery() {
                        // OR ABORT makes any constraint violation abort this statement and throw,
                        // so an existing row is never overwritten. The placeholder order fixes the
                        // indexes used in bind.
                        return "INSERT OR ABORT INTO `QueryEntity`(`query_id`,`query_version`,`query_expression`,`query_status`,`query_regex_mode`,`query_whole_word`,`query_case_sensitive`,`query_max_results`,`threshold`) VALUES (?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(final SupportSQLiteStatement stmt, final Object o) {
                        // Indexes 1 to 9 follow the column list in createQuery. The nullable
                        // strings go through bindNull because bindString rejects null.
                        final QueryEntity value = (QueryEntity) o;
                        if (value.id == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.id);
                        }
                        stmt.bindLong(2, value.version);
                        if (value.expression == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.expression);
                        }
                        stmt.bindLong(4, value.status);
                        // Booleans are stored as 1 or 0, and observeQuery reads any nonzero value
                        // back as true.
                        stmt.bindLong(5, value.regexMode ? 1 : 0);
                        stmt.bindLong(6, value.wholeWord ? 1 : 0);
                        stmt.bindLong(7, value.caseSensitive ? 1 : 0);
                        stmt.bindLong(8, value.maxResults);
                        stmt.bindDouble(9, value.threshold);
                    }
                };
        this.updateStatusAdapter =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "UPDATE QueryEntity SET query_status=? WHERE QueryEntity.query_id=?";
                    }
                };
        this.deleteAllAdapter =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM QueryEntity";
                    }
                };
    }

    @Override
    public void insertQuery(final QueryEntity query) {
        // The insert is all-or-nothing: if insert throws, endTransaction runs without
        // setTransactionSuccessful and the transaction is rolled back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(query);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateQueryStatus(final String queryId, final int status) {
        // The statement is acquired before the transaction starts, so the finally block can
        // release it even when binding or the update throws.
        final SupportSQLiteStatement stmt = updateStatusAdapter.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, status);
            // A null id binds SQL NULL, and query_id=NULL is never true in SQL, so the update then
            // changes no rows.
            if (queryId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, queryId);
            }
            // The affected-row count is ignored, so an id that matches no row is not reported and
            // nothing changes.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after endTransaction, so it goes back for reuse whether
            // the update succeeded or threw.
            updateStatusAdapter.release(stmt);
        }
    }

    @Override
    public void deleteAllQueries() {
        // As in updateQueryStatus, the statement is acquired first so the finally block can always
        // release it.
        final SupportSQLiteStatement stmt = deleteAllAdapter.acquire();
        database.beginTransaction();
        try {
            // Deletes every row in QueryEntity. An empty table just deletes nothing and raises no
            // error.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllAdapter.release(stmt);
        }
    }

    @Override
    public LiveData<QueryEntity> observeQuery(final String queryId) {
        final String query =
                "SELECT * FROM QueryEntity "
                        + "WHERE QueryEntity.query_id=?";
        // Taken from a shared pool with one argument slot. It stays bound to queryId for the life
        // of the returned LiveData and goes back to the pool only in finalize.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query,
                1);
        if (queryId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, queryId);
        }

        return new ComputableLiveData<QueryEntity>() {
            // Held in a field because the tracker keeps only a weak reference to it. Without this
            // strong reference the observer could be garbage-collected and updates would stop.
            private InvalidationTracker.Observer invalidationObserver;

            @Override
            protected QueryEntity compute() {
                // Registered lazily on the first compute. The null check limits it to a single
                // registration however often compute runs.
                if (invalidationObserver == null) {
                    invalidationObserver =
                            new InvalidationTracker.Observer("QueryEntity") {
                                @Override
                                public void onInvalidated(final Set<String> _tables) {
                                    // invalidate() marks the value stale and schedules compute
                                    // again, so any change to QueryEntity re-runs the select, even
                                    // a change to another id's row.
                                    invalidate();
                                }
                            };
                    database.getInvalidationTracker().addWeakObserver(invalidationObserver);
                }
                // Runs on the background executor that ComputableLiveData computes on, not on the
                // caller's thread.
                final Cursor cursor = database.query(statement);
                try {
                    // Columns are located by name, and getColumnIndexOrThrow throws if any of
                    // these nine is missing from the result.
                    final int _cursorIndexOfIdQueryId = cursor.getColumnIndexOrThrow("query_id");
                    final int _cursorIndexOfVersionQueryVersion =
                            cursor.getColumnIndexOrThrow("query_version");
                    final int _cursorIndexOfExpressionQueryExpression =
                            cursor.getColumnIndexOrThrow("query_expression");
                    final int _cursorIndexOfStatusQueryStatus =
                            cursor.getColumnIndexOrThrow("query_status");
                    final int _cursorIndexOfRegexModeQueryRegexMode =
                            cursor.getColumnIndexOrThrow("query_regex_mode");
                    final int _cursorIndexOfWholeWordQueryWholeWord =
                            cursor.getColumnIndexOrThrow("query_whole_word");
                    final int _cursorIndexOfCaseSensitiveQueryCaseSensitive =
                            cursor.getColumnIndexOrThrow("query_case_sensitive");
                    final int _cursorIndexOfMaxResultsQueryMaxResults =
                            cursor.getColumnIndexOrThrow("query_max_results");
                    final int _cursorIndexOfThreshold = cursor.getColumnIndexOrThrow("threshold");
                    final QueryEntity _result;
                    // Only the first matching row is read. With no match, the LiveData emits null.
                    if (cursor.moveToFirst()) {
                        final String tmpId;
                        tmpId = cursor.getString(_cursorIndexOfIdQueryId);
                        final int tmpVersion;
                        tmpVersion = cursor.getInt(_cursorIndexOfVersionQueryVersion);
                        final String tmpExpression;
                        tmpExpression = cursor.getString(_cursorIndexOfExpressionQueryExpression);
                        final int tmpStatus;
                        tmpStatus = cursor.getInt(_cursorIndexOfStatusQueryStatus);
                        final boolean tmpRegexMode;
                        final int _tmpRegexModeValue;
                        _tmpRegexModeValue = cursor.getInt(_cursorIndexOfRegexModeQueryRegexMode);
                        // Any nonzero stored value counts as true: 1 becomes true and 0 becomes
                        // false.
                        tmpRegexMode = _tmpRegexModeValue != 0;
                        final boolean tmpWholeWord;
                        final int _tmpWholeWordValue;
                        _tmpWholeWordValue = cursor.getInt(_cursorIndexOfWholeWordQueryWholeWord);
                        tmpWholeWord = _tmpWholeWordValue != 0;
                        final boolean tmpCaseSensitive;
                        final int _tmpCaseSensitiveValue;
                        _tmpCaseSensitiveValue = cursor.getInt(_cursorIndexOfCaseSensitiveQueryCaseSensitive);
                        tmpCaseSensitive = _tmpCaseSensitiveValue != 0;
                        final int tmpMaxResults;
                        tmpMaxResults = cursor.getInt(_cursorIndexOfMaxResultsQueryMaxResults);
                        final double tmpThreshold;
                        tmpThreshold = cursor.getDouble(_cursorIndexOfThreshold);
                        _result =
                                new QueryEntity(tmpId, tmpVersion, tmpExpression, tmpStatus,
                                        tmpRegexMode, tmpWholeWord, tmpCaseSensitive, tmpMaxResults,
                                        tmpThreshold);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in every outcome, including when a column lookup throws.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound statement to the pool only once this object is
                // garbage-collected, so every recomputation until then can reuse it.
                statement.release();
            }
        }.getLiveData();
    }
}
