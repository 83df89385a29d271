/*
 * Writes search results into the ResultEntity table of a RoomDatabase. The constructor prepares
 * two statements against that database: a full-row insert and a delete of every row. insertResult
 * runs the insert inside its own transaction. Before binding, each polygon field is turned into a
 * string by PolygonCodec.formatPolygon. SearchResultDaoImpl reads these strings back with
 * parsePolygon.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import de.seltarel.android.apps.argussearch.search.codec.PolygonCodec;
import de.seltarel.android.apps.argussearch.search.entity.ResultEntity;

@SuppressWarnings({"Convert2Diamond", "TryFinallyCanBeTryWithResources"})
public final class ResultDaoImpl implements ResultDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    public ResultDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter(database) {
                    @Override
                    public String createQuery() {
                        // OR ABORT makes a constraint violation throw and leaves existing rows
                        // unchanged. The eight placeholders set the indexes used in bind.
                        return "INSERT OR ABORT INTO `ResultEntity`(`result_id`,`result_query_id`,`result_media_file_id`,`result_score`,`result_text_type`,`result_text_type_score`,`result_match_polygon`,`result_linePolygon`) VALUES (?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(final SupportSQLiteStatement stmt, final Object o) {
                        final ResultEntity value = (ResultEntity) o;
                        // The three id columns are nullable strings, so a null id binds SQL NULL
                        // instead of going to bindString.
                        if (value.id == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.id);
                        }
                        if (value.queryId == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.queryId);
                        }
                        if (value.mediaFileId == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.mediaFileId);
                        }
                        // Scores are bound as REAL values and textType as an integer. The search
                        // side reads them back with getDouble and getInt.
                        stmt.bindDouble(4, value.score);
                        stmt.bindLong(5, value.textType);
                        stmt.bindDouble(6, value.textTypeScore);
                        final String _tmpMatchPolygon;
                        // Each polygon is stored as the string formatPolygon returns. If that
                        // string is null, the column holds SQL NULL.
                        _tmpMatchPolygon = PolygonCodec.formatPolygon(value.matchPolygon);
                        if (_tmpMatchPolygon == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, _tmpMatchPolygon);
                        }
                        final String _tmpLinePolygon;
                        _tmpLinePolygon = PolygonCodec.formatPolygon(value.linePolygon);
                        if (_tmpLinePolygon == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, _tmpLinePolygon);
                        }
                    }
                };
        this.deleteAllAdapter =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM ResultEntity";
                    }
                };
    }

    @Override
    public void insertResult(final ResultEntity result) {
        // Wrapping the single insert in a transaction means a thrown insert is rolled back. The
        // commit happens only after setTransactionSuccessful.
        database.beginTransaction();
        try {
            insertionAdapter.insert(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
