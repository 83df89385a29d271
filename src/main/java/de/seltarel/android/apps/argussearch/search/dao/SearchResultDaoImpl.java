/*
 * Runs the result searches, which join QueryEntity, ResultEntity and MediaFileEntity rows for one
 * query id and expose them as LiveData lists of ArgusResult. Both search methods bind their
 * parameters once into a pooled statement and hand it to a ComputableLiveData. Its compute
 * registers a weak invalidation observer on all three tables and runs the join inside a
 * transaction. It turns each row into an ArgusResult and groups the results by media file id in a
 * map of shared lists. fetchRelationshipMediaFileEntity then loads those media files with one IN
 * query and fills the shared lists in place, so results already in the returned list see them. Any
 * write to the three tables re-runs the whole computation.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.search.codec.PolygonCodec;
import de.seltarel.android.apps.argussearch.search.entity.ResultEntity;
import de.seltarel.android.apps.argussearch.search.model.ArgusResult;
import de.seltarel.android.apps.argussearch.search.model.Polygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"Convert2Diamond", "TryFinallyCanBeTryWithResources"})
public final class SearchResultDaoImpl implements SearchRepository {
    // Read by each LiveData's compute through SearchResultDaoImpl.this, so every recomputation
    // uses the database this object was built with.
    final RoomDatabase database;

    public SearchResultDaoImpl(final RoomDatabase database) {
        this.database = database;
    }

    @Override
    public LiveData<List<ArgusResult>> searchNear(final String queryId, final long startTime,
                                                  final double minScore) {
        // The joins keep only results that belong to the query and whose media file row exists.
        // Both range tests are strict, so a score equal to minScore or a date taken equal to
        // startTime is left out.
        final String query =
                "SELECT * FROM QueryEntity, ResultEntity, MediaFileEntity "
                        + "WHERE QueryEntity.query_id=? "
                        + "AND ResultEntity.result_query_id=QueryEntity.query_id "
                        + "AND ResultEntity.result_media_file_id=MediaFileEntity.media_file_id "
                        + "AND ResultEntity.result_score>? "
                        + "AND MediaFileEntity.media_file_date_taken>?";
        // Three argument slots, bound in placeholder order: query id, then minScore, then
        // startTime.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query,
                3);
        if (queryId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, queryId);
        }
        statement.bindDouble(2, minScore);
        statement.bindLong(3, startTime);

        return new ComputableLiveData<List<ArgusResult>>() {
            // Kept in a field because the tracker holds observers only weakly. Without it the
            // observer could be collected and the list would stop updating.
            private InvalidationTracker.Observer invalidationObserver;

            @Override
            protected List<ArgusResult> compute() {
                // Set up once, on the first compute. Because it names all three tables, a write to
                // any of them re-runs the whole search, even a write to another query's results.
                if (invalidationObserver == null) {
                    invalidationObserver =
                            new InvalidationTracker.Observer("MediaFileEntity", "QueryEntity", "ResultEntity") {
                                @Override
                                public void onInvalidated(final Set<String> _tables) {
                                    invalidate();
                                }
                            };
                    database.getInvalidationTracker().addWeakObserver(invalidationObserver);
                }
                final RoomDatabase database = SearchResultDaoImpl.this.database;
                // The transaction keeps the join and the follow-up media file query on one
                // consistent view of the data. It commits only after both succeed; otherwise
                // endTransaction rolls it back.
                database.beginTransaction();
                try {
                    final Cursor cursor = database.query(statement);
                    try {
                        // Only the eight ResultEntity columns are located. The QueryEntity and
                        // MediaFileEntity columns that SELECT * also returns are not read here.
                        final int _cursorIndexOfId_result_id = cursor.getColumnIndexOrThrow("result_id");
                        final int _cursorIndexOfQueryId = cursor.getColumnIndexOrThrow("result_query_id");
                        final int _cursorIndexOfMediaFileId = cursor.getColumnIndexOrThrow("result_media_file_id");
                        final int _cursorIndexOfScore = cursor.getColumnIndexOrThrow("result_score");
                        final int _cursorIndexOfTextType = cursor.getColumnIndexOrThrow("result_text_type");
                        final int _cursorIndexOfTextTypeScore = cursor.getColumnIndexOrThrow("result_text_type_score");
                        final int _cursorIndexOfMatchPolygon = cursor.getColumnIndexOrThrow("result_match_polygon");
                        final int _cursorIndexOfLinePolygon = cursor.getColumnIndexOrThrow("result_linePolygon");
                        // Maps each distinct media file id to a single list. Results with the same
                        // id share that list, which fetchRelationshipMediaFileEntity fills after
                        // the loop.
                        final ArrayMap<String, ArrayList<MediaFileEntity>> _collectionMediaFiles = new ArrayMap<String, ArrayList<MediaFileEntity>>();
                        final List<ArgusResult> _result;
                        // Sized to the row count, since every joined row adds exactly one
                        // ArgusResult.
                        _result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final String tmpId;
                            final String tmpQueryId;
                            final String tmpMediaFileId;
                            final double tmpScore;
                            final int tmpTextType;
                            final double tmpTextTypeScore;
                            final Polygon tmpMatchPolygon;
                            final Polygon tmpLinePolygon;
                            final ResultEntity _item;
                            // A ResultEntity is built unless all eight result columns are NULL. If
                            // even one is set, the entity is built, NULL strings stay null and
                            // NULL numbers read as 0.
                            if (!(cursor.isNull(_cursorIndexOfId_result_id) && cursor
                                    .isNull(_cursorIndexOfQueryId) && cursor
                                    .isNull(_cursorIndexOfMediaFileId)
                                    && cursor.isNull(_cursorIndexOfScore)
                                    && cursor.isNull(_cursorIndexOfTextType)
                                    && cursor.isNull(_cursorIndexOfTextTypeScore)
                                    && cursor.isNull(_cursorIndexOfMatchPolygon)
                                    && cursor
                                    .isNull(_cursorIndexOfLinePolygon))) {
                                tmpId = cursor.getString(_cursorIndexOfId_result_id);
                                tmpQueryId = cursor.getString(_cursorIndexOfQueryId);
                                tmpMediaFileId = cursor.getString(_cursorIndexOfMediaFileId);
                                tmpScore = cursor.getDouble(_cursorIndexOfScore);
                                tmpTextType = cursor.getInt(_cursorIndexOfTextType);
                                tmpTextTypeScore = cursor
                                        .getDouble(_cursorIndexOfTextTypeScore);
                                // Stored polygon strings are turned back into Polygon objects by
                                // PolygonCodec.parsePolygon, the counterpart of the formatPolygon
                                // used when results are written.
                                tmpMatchPolygon = PolygonCodec
                                        .parsePolygon(cursor.getString(_cursorIndexOfMatchPolygon));
                                tmpLinePolygon = PolygonCodec
                                        .parsePolygon(cursor.getString(_cursorIndexOfLinePolygon));
                                _item = new ResultEntity(tmpId, tmpQueryId, tmpMediaFileId, tmpScore, tmpTextType, tmpTextTypeScore, tmpMatchPolygon,
                                        tmpLinePolygon);
                            } else {
                                _item = null;
                            }
                            final ArgusResult _temp = new ArgusResult();
                            // Only a non-NULL media file id gets a list. For example, two rows
                            // with id m1 receive the same list object, so one media file loaded
                            // later appears in both results.
                            if (!cursor.isNull(_cursorIndexOfMediaFileId)) {
                                final String _tmpKey = cursor.getString(_cursorIndexOfMediaFileId);
                                ArrayList<MediaFileEntity> _tmpMediaFilesCollection = _collectionMediaFiles
                                        .get(_tmpKey);
                                if (_tmpMediaFilesCollection == null) {
                                    _tmpMediaFilesCollection = new ArrayList<>();
                                    _collectionMediaFiles.put(_tmpKey, _tmpMediaFilesCollection);
                                }
                                _temp.mediaFiles = _tmpMediaFilesCollection;
                            }
                            // Assigned even when null, so every row still yields an ArgusResult in
                            // the list.
                            _temp.resultEntity = _item;
                            _result.add(_temp);
                        }
                        // Called before the commit and before returning, so the shared lists are
                        // already filled when the LiveData emits.
                        fetchRelationshipMediaFileEntity(
                                _collectionMediaFiles);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor is closed before the enclosing finally ends the transaction.
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound statement to the pool only when this object is
                // garbage-collected, so every recomputation can reuse it until then.
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<ArgusResult>> searchWithin(final String queryId, final int textType,
                                                    final long startTime, final double minScore) {
        // Same join and filters as searchNear, plus a text type test: a row passes if its type
        // equals textType or equals 1. With textType 3, rows of type 3 and of type 1 are both
        // kept.
        final String query =
                "SELECT * FROM QueryEntity, ResultEntity, MediaFileEntity "
                        + "WHERE QueryEntity.query_id=? "
                        + "AND ResultEntity.result_query_id=QueryEntity.query_id "
                        + "AND ResultEntity.result_media_file_id=MediaFileEntity.media_file_id "
                        + "AND ResultEntity.result_score>? "
                        + "AND MediaFileEntity.media_file_date_taken>? "
                        + "AND (ResultEntity.result_text_type=? OR ResultEntity.result_text_type=1)";
        // Four argument slots, bound in placeholder order: query id, minScore, startTime, then
        // textType.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query,
                4);
        if (queryId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, queryId);
        }
        statement.bindDouble(2, minScore);
        statement.bindLong(3, startTime);
        statement.bindLong(4, textType);

        // The compute below repeats searchNear's steps one by one, so both searches yield
        // ArgusResult lists of the same shape and refresh on the same tables.
        return new ComputableLiveData<List<ArgusResult>>() {
            private InvalidationTracker.Observer invalidationObserver;

            @Override
            protected List<ArgusResult> compute() {
                if (invalidationObserver == null) {
                    invalidationObserver =
                            new InvalidationTracker.Observer("MediaFileEntity", "QueryEntity", "ResultEntity") {
                                @Override
                                public void onInvalidated(final Set<String> _tables) {
                                    invalidate();
                                }
                            };
                    database.getInvalidationTracker().addWeakObserver(invalidationObserver);
                }
                final RoomDatabase database = SearchResultDaoImpl.this.database;
                // As in searchNear, the join and the media file lookup share one transaction,
                // which commits only after both succeed.
                database.beginTransaction();
                try {
                    final Cursor cursor = database.query(statement);
                    try {
                        final int _cursorIndexOfId_result_id = cursor.getColumnIndexOrThrow("result_id");
                        final int _cursorIndexOfQueryId = cursor.getColumnIndexOrThrow("result_query_id");
                        final int _cursorIndexOfMediaFileId = cursor.getColumnIndexOrThrow("result_media_file_id");
                        final int _cursorIndexOfScore = cursor.getColumnIndexOrThrow("result_score");
                        final int _cursorIndexOfTextType = cursor.getColumnIndexOrThrow("result_text_type");
                        final int _cursorIndexOfTextTypeScore = cursor.getColumnIndexOrThrow("result_text_type_score");
                        final int _cursorIndexOfMatchPolygon = cursor.getColumnIndexOrThrow("result_match_polygon");
                        final int _cursorIndexOfLinePolygon = cursor.getColumnIndexOrThrow("result_linePolygon");
                        // One shared list per distinct media file id, filled after the loop by
                        // fetchRelationshipMediaFileEntity.
                        final ArrayMap<String, ArrayList<MediaFileEntity>> _collectionMediaFiles = new ArrayMap<String, ArrayList<MediaFileEntity>>();
                        final List<ArgusResult> _result;
                        _result = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final String tmpId;
                            final String tmpQueryId;
                            final String tmpMediaFileId;
                            final double tmpScore;
                            final int tmpTextType;
                            final double tmpTextTypeScore;
                            final Polygon tmpMatchPolygon;
                            final Polygon tmpLinePolygon;
                            final ResultEntity _item;
                            // The entity is left null only when every one of the eight result
                            // columns is NULL.
                            if (!(cursor.isNull(_cursorIndexOfId_result_id) && cursor
                                    .isNull(_cursorIndexOfQueryId) && cursor
                                    .isNull(_cursorIndexOfMediaFileId)
                                    && cursor.isNull(_cursorIndexOfScore)
                                    && cursor.isNull(_cursorIndexOfTextType)
                                    && cursor.isNull(_cursorIndexOfTextTypeScore)
                                    && cursor.isNull(_cursorIndexOfMatchPolygon)
                                    && cursor
                                    .isNull(_cursorIndexOfLinePolygon))) {
                                tmpId = cursor.getString(_cursorIndexOfId_result_id);
                                tmpQueryId = cursor.getString(_cursorIndexOfQueryId);
                                tmpMediaFileId = cursor.getString(_cursorIndexOfMediaFileId);
                                tmpScore = cursor.getDouble(_cursorIndexOfScore);
                                tmpTextType = cursor.getInt(_cursorIndexOfTextType);
                                tmpTextTypeScore = cursor
                                        .getDouble(_cursorIndexOfTextTypeScore);
                                tmpMatchPolygon = PolygonCodec
                                        .parsePolygon(cursor.getString(_cursorIndexOfMatchPolygon));
                                tmpLinePolygon = PolygonCodec
                                        .parsePolygon(cursor.getString(_cursorIndexOfLinePolygon));
                                _item = new ResultEntity(tmpId, tmpQueryId, tmpMediaFileId, tmpScore, tmpTextType, tmpTextTypeScore, tmpMatchPolygon,
                                        tmpLinePolygon);
                            } else {
                                _item = null;
                            }
                            final ArgusResult _temp = new ArgusResult();
                            // Rows with the same media file id get the same list object. A NULL id
                            // leaves mediaFiles unassigned.
                            if (!cursor.isNull(_cursorIndexOfMediaFileId)) {
                                final String _tmpKey = cursor.getString(_cursorIndexOfMediaFileId);
                                ArrayList<MediaFileEntity> _tmpMediaFilesCollection = _collectionMediaFiles
                                        .get(_tmpKey);
                                if (_tmpMediaFilesCollection == null) {
                                    _tmpMediaFilesCollection = new ArrayList<>();
                                    _collectionMediaFiles.put(_tmpKey, _tmpMediaFilesCollection);
                                }
                                _temp.mediaFiles = _tmpMediaFilesCollection;
                            }
                            _temp.resultEntity = _item;
                            _result.add(_temp);
                        }
                        // Fills the shared lists inside the open transaction, before the list is
                        // returned.
                        fetchRelationshipMediaFileEntity(
                                _collectionMediaFiles);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                // Releases the pooled statement only once this LiveData's computable is collected.
                statement.release();
            }
        }.getLiveData();
    }

    /**
     * Loads the media files whose ids are the keys of the map and adds each one to the list stored under its id.
     */
    private void fetchRelationshipMediaFileEntity(
            final ArrayMap<String, ArrayList<MediaFileEntity>> _map) {
        // The keys are the distinct media file ids gathered by the search loop. With no keys there
        // are no lists to fill, so no query is run.
        final Set<String> _keySet = _map.keySet();
        if (_keySet.isEmpty()) {
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT media_file_id,media_file_version,media_file_uri,media_file_mime_type,media_file_display_name,media_file_date_modified,media_file_date_taken,media_file_width,media_file_height,media_file_orientation FROM `MediaFileEntity` WHERE media_file_id IN (");
        final int _inputSize = _keySet.size();
        // One placeholder per key. For example, three ids give IN (?,?,?), bound from index 1 in
        // key-set iteration order.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // The argument count equals the key count, so every placeholder has a slot.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(),
                _inputSize);
        int _argIndex = 1;
        for (final String _key : _keySet) {
            if (_key == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _key);
            }
            _argIndex++;
        }
        // Runs inside the caller's open transaction, so it sees the same data as the join that
        // produced the keys.
        final Cursor cursor = database.query(_statement);
        try {
            final int _cursorIndexOfKey = cursor.getColumnIndex("media_file_id");
            // If the id column is absent, the method returns without filling any list, and the
            // finally block still closes the cursor.
            if (_cursorIndexOfKey == -1) {
                return;
            }
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("media_file_id");
            final int _cursorIndexOfVersion = cursor.getColumnIndexOrThrow("media_file_version");
            final int _cursorIndexOfUri = cursor.getColumnIndexOrThrow("media_file_uri");
            final int _cursorIndexOfMimeType = cursor.getColumnIndexOrThrow("media_file_mime_type");
            final int _cursorIndexOfDisplayName = cursor.getColumnIndexOrThrow("media_file_display_name");
            final int _cursorIndexOfDateModified = cursor.getColumnIndexOrThrow("media_file_date_modified");
            final int _cursorIndexOfDateTaken = cursor.getColumnIndexOrThrow("media_file_date_taken");
            final int _cursorIndexOfWidth = cursor.getColumnIndexOrThrow("media_file_width");
            final int _cursorIndexOfHeight = cursor.getColumnIndexOrThrow("media_file_height");
            final int _cursorIndexOfOrientation = cursor.getColumnIndexOrThrow("media_file_orientation");
            while (cursor.moveToNext()) {
                // Rows with a NULL id, or with an id that is not a key, are skipped. Each matching
                // row is appended to its id's shared list, so every ArgusResult holding that list
                // sees the new entity.
                if (!cursor.isNull(_cursorIndexOfKey)) {
                    final ArrayList<MediaFileEntity> _mediaFiles = _map.get(cursor.getString(_cursorIndexOfKey));
                    if (_mediaFiles != null) {
                        final String tmpId = cursor.getString(_cursorIndexOfId);
                        final int tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                        final String tmpUri = cursor.getString(_cursorIndexOfUri);
                        final String tmpMimeType = cursor.getString(_cursorIndexOfMimeType);
                        final String tmpDisplayName = cursor.getString(_cursorIndexOfDisplayName);
                        // Both dates are read as long values. media_file_date_taken is the column
                        // the searches compare with startTime.
                        final long tmpDateModified = cursor.getLong(_cursorIndexOfDateModified);
                        final long tmpDateTaken = cursor.getLong(_cursorIndexOfDateTaken);
                        final int tmpWidth = cursor.getInt(_cursorIndexOfWidth);
                        final int tmpHeight = cursor.getInt(_cursorIndexOfHeight);
                        final int tmpOrientation = cursor.getInt(_cursorIndexOfOrientation);
                        _mediaFiles.add(new MediaFileEntity(tmpId, tmpVersion, tmpUri, tmpMimeType, tmpDisplayName,
                                tmpDateModified, tmpDateTaken, tmpWidth, tmpHeight, tmpOrientation));
                    }
                }
            }
        } finally {
            // Closed in every outcome, including the early return and a thrown column lookup.
            cursor.close();
        }
    }
}
