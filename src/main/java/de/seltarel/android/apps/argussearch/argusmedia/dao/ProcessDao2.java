/*
 * Reads and updates the media file and process tables of a Room database. Each query binds a MIME
 * type prefix into a LIKE pattern and joins MediaFileEntity with ProcessEntity. The rows are then
 * mapped to MediaFileEntity lists on the calling thread, wrapped in a count LiveData, or handed to
 * a paging provider. setLimit is the one writer: it changes process_to_search inside a
 * transaction. The live count and the paged list watch the same tables, so they re-run after such
 * a write. The helper classes share the database through a package-visible field.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

import java.util.ArrayList;
import java.util.List;

public final class ProcessDao2 extends ProcessLimitRepository {

    /**
     * Keeps the database and prepares the update statement once. SharedSQLiteStatement compiles
     * the SQL on first acquire and lends the same compiled statement out again while it is free,
     * so setLimit does not recompile it on each call.
     */
    public ProcessDao2(RoomDatabase __db) {
        super();
        database = __db;
        __preparedStmtOfUpdateSearch = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE ProcessEntity SET process_to_search=? WHERE ProcessEntity.process_media_file_id=?";
                return _query;
            }
        };
    }

    /**
     * Package-visible so that the count live data and the paging data source run their queries on
     * this same database.
     */
    final RoomDatabase database;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSearch;

    /**
     * Sets process_to_search on every ProcessEntity row of the given media file id. Binding index
     * 1 before 2 follows the placeholder order in the UPDATE. For example, setLimit("f1", 1) marks
     * each process of f1, which lets f1 enter the count of observeLimit.
     */
    @Override
    public void setLimit(String id, int search) {
        final RoomDatabase __db = this.database;
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSearch.acquire();
        // beginTransaction() opens the span that endTransaction() closes in finally. setTransactionSuccessful() runs only after the update returned
        // without throwing, while endTransaction() runs on every path.
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, search);
            // A null id is bound as SQL NULL. Since NULL = NULL is not true in SQL, the WHERE
            // clause then matches no rows.
            if (id == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, id);
            }
            // The number of changed rows is not used, so an id with no process rows passes without
            // any signal.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back through release() even when the update throws, so the next call
            // can borrow it again.
            __preparedStmtOfUpdateSearch.release(_stmt);
        }
    }

    /**
     * Counts joined rows whose MIME type starts with the argument, whose process_to_search is 1,
     * and whose media file is not listed as a descendant in MediaFileRelation. A file with two
     * such process rows counts twice.
     */
    @Override
    public LiveData<Integer> observeLimit(String mimestType) {
        // The pattern is the argument followed by %, so "image/" matches "image/jpeg". A % or _
        // inside the argument also acts as a wildcard, and SQLite's LIKE ignores ASCII case by
        // default.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' AND ProcessEntity.process_to_search =1 AND NOT EXISTS (SELECT NULL FROM MediaFileRelation WHERE MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id) ORDER BY MediaFileEntity.media_file_display_name", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, mimestType);
        // The bound query is handed over to the live data, which reuses it on every recompute, so
        // it is not released here.
        return new ProcessDao2CountLiveData(this, _statement).getLiveData();
    }

    /**
     * Pages the same top-level joined rows as observeLimit, but without the process_to_search
     * filter. Each page item also gets all processes of its media file.
     */
    @Override
    public android.arch.paging.DataSource.Factory<Integer, ProcessedMediaFileItem> getLimitsFactory(String mimestType) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' AND NOT EXISTS (SELECT NULL FROM MediaFileRelation WHERE MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id) ORDER BY MediaFileEntity.media_file_display_name", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, mimestType);
        return new ProcessDao2PageProvider(this, _statement);
    }

    /**
     * Returns media files whose MIME type starts with the argument and that have a process with
     * process_process_status 2, ordered by URI. There is no DISTINCT, so a file with two such
     * processes appears twice. Runs synchronously on the calling thread.
     */
    @Override
    public List<MediaFileEntity> getLimitsByType(String mimestType) {
        final String _sql = "SELECT MediaFileEntity.* FROM MediaFileEntity AS MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_mime_type LIKE ? || '%' AND ProcessEntity.process_process_status=2 AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id ORDER BY MediaFileEntity.media_file_uri";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, mimestType);
        // The cursor and the pooled query are both freed in finally, even when a column lookup
        // throws.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are looked up once by name. getColumnIndexOrThrow fails if the SELECT
            // stops returning one of these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_file_id");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("media_file_version");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("media_file_uri");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_file_mime_type");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("media_file_display_name");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("media_file_date_modified");
            final int _cursorIndexOfDateTaken = _cursor.getColumnIndexOrThrow("media_file_date_taken");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("media_file_width");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("media_file_height");
            final int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("media_file_orientation");
            final List<MediaFileEntity> _result = new ArrayList<MediaFileEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MediaFileEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpMime_type;
                _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpDisplay_name;
                _tmpDisplay_name = _cursor.getString(_cursorIndexOfDisplayName);
                final long _tmpDate_modified;
                _tmpDate_modified = _cursor.getLong(_cursorIndexOfDateModified);
                final long _tmpDate_taken;
                _tmpDate_taken = _cursor.getLong(_cursorIndexOfDateTaken);
                final int _tmpWith;
                _tmpWith = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpOrientation;
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
                // Argument order must match the MediaFileEntity constructor. A swapped pair of
                // same-typed values, such as width and height, would still compile but store wrong
                // data.
                _item = new MediaFileEntity(_tmpId, _tmpVersion, _tmpUri, _tmpMime_type, _tmpDisplay_name, _tmpDate_modified, _tmpDate_taken, _tmpWith, _tmpHeight, _tmpOrientation);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Starts from every asset_collection media file that has a process with process_to_search 1.
     * It follows MediaFileRelation from ancestor to descendant through all levels and returns each
     * reached file whose MIME type starts with the argument. The roots are part of the walk, so a
     * collection is returned when its own type matches.
     */
    @Override
    public List<MediaFileEntity> getActiveLimits(String mimestType) {
        // UNION ALL keeps an id once per path that reaches it. For example, collection C with
        // children A and B that both contain D yields D twice, and DISTINCT in the final select
        // returns D once.
        final String _sql = "WITH RECURSIVE children(x) AS ( SELECT MediaFileEntity.media_file_id FROM ProcessEntity, MediaFileEntity WHERE ProcessEntity.process_to_search=1 AND ProcessEntity.process_media_file_id=MediaFileEntity.media_file_id AND MediaFileEntity.media_file_mime_type='asset_collection' UNION ALL SELECT MediaFileRelation.descendant_media_file_id FROM MediaFileRelation, children WHERE MediaFileRelation.ancestor_media_file_id = children.x ) SELECT DISTINCT MF.* FROM MediaFileEntity AS MF, children WHERE MF.media_file_id = children.x AND MF.media_file_mime_type LIKE ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, mimestType);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_file_id");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("media_file_version");
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("media_file_uri");
            final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_file_mime_type");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("media_file_display_name");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("media_file_date_modified");
            final int _cursorIndexOfDateTaken = _cursor.getColumnIndexOrThrow("media_file_date_taken");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("media_file_width");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("media_file_height");
            final int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("media_file_orientation");
            final List<MediaFileEntity> _result = new ArrayList<MediaFileEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MediaFileEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpMime_type;
                _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
                final String _tmpDisplay_name;
                _tmpDisplay_name = _cursor.getString(_cursorIndexOfDisplayName);
                final long _tmpDate_modified;
                _tmpDate_modified = _cursor.getLong(_cursorIndexOfDateModified);
                final long _tmpDate_taken;
                _tmpDate_taken = _cursor.getLong(_cursorIndexOfDateTaken);
                final int _tmpWith;
                _tmpWith = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpOrientation;
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
                _item = new MediaFileEntity(_tmpId, _tmpVersion, _tmpUri, _tmpMime_type, _tmpDisplay_name, _tmpDate_modified, _tmpDate_taken, _tmpWith, _tmpHeight, _tmpOrientation);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
