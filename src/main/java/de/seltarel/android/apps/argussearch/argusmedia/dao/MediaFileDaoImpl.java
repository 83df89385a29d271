/*
 * Maps MediaFileEntity rows to and from SQL for MediaEntityDao: ten-column insert and update
 * adapters, two shared delete statements, single-row lookups by id or uri, a LiveData that re-runs
 * its query when the table changes, and prefix-matching queries that return an id list or a raw
 * Cursor. Each write runs inside a beginTransaction/setTransactionSuccessful/endTransaction block
 * on the shared RoomDatabase, so a throw rolls that write back. Reads bind parameters by position
 * starting at 1 into a pooled RoomSQLiteQuery, then close the cursor and release the query in
 * finally, except where the cursor or LiveData is handed to the caller.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MediaFileDaoImpl implements MediaEntityDao {
    /**
     * Shared by all four statement adapters, and read from the anonymous ComputableLiveData in
     * observeMedia through MediaFileDaoImpl.this.database.
     */
    final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * SharedSQLiteStatement hands out one statement for its SQL through acquire and release; the
     * delete-all statement takes no parameters.
     */
    private final SharedSQLiteStatement deleteAllAdapter;
    private final SharedSQLiteStatement deleteAdapter;

    /**
     * Builds all four adapters up front against the same database; each gets its SQL from its own
     * createQuery().
     */
    public MediaFileDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                // Bind positions must follow the column list in createQuery exactly: 1 id, 2
                // version, 3 uri, 4 mime type, 5 display name, 6 date modified, 7 date taken, 8
                // width, 9 height, 10 orientation. Reordering either side stores values in the
                // wrong columns, and null strings are bound as SQL NULL.
                MediaFileEntity entity = (MediaFileEntity) value;
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }

                statement.bindLong(2, entity.version);
                if (entity.uri == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.uri);
                }

                if (entity.mimeType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.mimeType);
                }

                if (entity.displayName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.displayName);
                }

                statement.bindLong(6, entity.dateModified);
                statement.bindLong(7, entity.dateTaken);
                statement.bindLong(8, entity.width);
                statement.bindLong(9, entity.height);
                statement.bindLong(10, entity.orientation);
            }

            @Override
            public String createQuery() {
                // OR ABORT: a constraint violation stops this statement and throws out of
                // insertMedia, so setTransactionSuccessful() is never reached for that row.
                return "INSERT OR ABORT INTO `MediaFileEntity`(`media_file_id`,`media_file_version`,`media_file_uri`,`media_file_mime_type`,`media_file_display_name`,`media_file_date_modified`,`media_file_date_taken`,`media_file_width`,`media_file_height`,`media_file_orientation`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                // Binds the same ten SET values in the same order as the insert adapter, then the
                // id again at position 11 for the WHERE clause, so the row changed is the one
                // whose id equals the entity's id. A null id binds NULL there, and since = NULL is
                // never true, no row is updated.
                MediaFileEntity entity = (MediaFileEntity) value;
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }

                statement.bindLong(2, entity.version);
                if (entity.uri == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.uri);
                }

                if (entity.mimeType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.mimeType);
                }

                if (entity.displayName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.displayName);
                }

                statement.bindLong(6, entity.dateModified);
                statement.bindLong(7, entity.dateTaken);
                statement.bindLong(8, entity.width);
                statement.bindLong(9, entity.height);
                statement.bindLong(10, entity.orientation);
                if (entity.id == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.id);
                }

            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MediaFileEntity` SET `media_file_id` = ?,`media_file_version` = ?,`media_file_uri` = ?,`media_file_mime_type` = ?,`media_file_display_name` = ?,`media_file_date_modified` = ?,`media_file_date_taken` = ?,`media_file_width` = ?,`media_file_height` = ?,`media_file_orientation` = ? WHERE `media_file_id` = ?";
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row in one statement; there is no WHERE clause and nothing to
                // bind.
                return "DELETE FROM MediaFileEntity";
            }
        };
        this.deleteAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // One parameter at position 1, bound on each call in deleteMedia.
                return "DELETE FROM MediaFileEntity WHERE MediaFileEntity.media_file_id = ?";
            }
        };
    }

    @Override
    public void insertMedia(MediaFileEntity entity) {
        // setTransactionSuccessful() is reached only when the write did not throw, and endTransaction() runs in finally on both paths.
        // Keep this order when adding work inside the try.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public int updateMedia(MediaFileEntity entity) {
        this.database.beginTransaction();

        int total;
        try {
            // handle binds the entity and returns how many rows the UPDATE changed, so an id with
            // no row gives 0 rather than an exception; the 0 + leaves that count unchanged.
            total = 0 + this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        // Reached only after endTransaction; if handle throws, the exception propagates and
        // nothing is returned.
        return total;
    }

    @Override
    public void deleteMedia(String mediaFileId) {
        // The shared statement is acquired before the transaction starts and released in finally
        // after endTransaction, so it goes back even if binding or executing throws.
        SupportSQLiteStatement statement = this.deleteAdapter.acquire();
        this.database.beginTransaction();

        try {
            // A null id binds NULL, and media_file_id = NULL matches no row, so the call deletes
            // nothing.
            if (mediaFileId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, mediaFileId);
            }

            // The deleted-row count from executeUpdateDelete is dropped, so deleting an id that
            // has no row is not an error.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(statement);
        }

    }

    @Override
    public MediaFileEntity findMedia(String mediaFileId) {
        // Returns the first row whose id matches, or null when none does; a null id matches
        // nothing under =, so it also yields null.
        String _sql = "SELECT * FROM MediaFileEntity WHERE MediaFileEntity.media_file_id=?";
        // Takes a pooled query with room for one argument; the finally below releases it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (mediaFileId == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, mediaFileId);
        }

        Cursor _cursor = this.database.query(_statement);

        MediaFileEntity _result;

        int _tmpVersion1;
        String _tmpUri;
        String _tmpMimeType;
        String _tmpDisplayName;
        long _tmpDateModified;
        long _tmpDateTaken;
        int _tmpWidth;
        int _tmpHeight;
        int _tmpOrientation;
        try {
            // Each column is resolved by name once before reading; getColumnIndexOrThrow throws
            // IllegalArgumentException if the SELECT * result lacks that column.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_file_id");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("media_file_version");
            int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("media_file_uri");
            int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_file_mime_type");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("media_file_display_name");
            int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("media_file_date_modified");
            int _cursorIndexOfDateTaken = _cursor.getColumnIndexOrThrow("media_file_date_taken");
            int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("media_file_width");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("media_file_height");
            int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("media_file_orientation");
            // Only the first row is mapped; if several rows share the id, the others are ignored.
            if (_cursor.moveToFirst()) {
                String _tmpId = _cursor.getString(_cursorIndexOfId);
                _tmpVersion1 = _cursor.getInt(_cursorIndexOfVersion);
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
                _result = new MediaFileEntity(_tmpId, _tmpVersion1, _tmpUri, _tmpMimeType, _tmpDisplayName, _tmpDateModified, _tmpDateTaken, _tmpWidth, _tmpHeight, _tmpOrientation);
            } else {
                _result = null;
            }
        } finally {
            // Runs even when reading throws; after release the pooled query must not be used
            // again.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public MediaFileEntity loadMedia(String uri) {
        // Same mapping as findMedia, keyed on media_file_uri instead of the id; returns null when
        // no row has this uri.
        String _sql = "SELECT * FROM MediaFileEntity WHERE MediaFileEntity.media_file_uri=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, uri);

        Cursor _cursor = this.database.query(_statement);

        MediaFileEntity _result;

        String _tmpId;
        int _tmpVersion;
        String _tmpUri;
        String _tmpMimeType;
        String _tmpDisplayName;
        long _tmpDateModified;
        long _tmpDateTaken;
        int _tmpWidth;
        int _tmpHeight;
        int _tmpOrientation;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_file_id");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("media_file_version");
            int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("media_file_uri");
            int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_file_mime_type");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("media_file_display_name");
            int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("media_file_date_modified");
            int _cursorIndexOfDateTaken = _cursor.getColumnIndexOrThrow("media_file_date_taken");
            int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("media_file_width");
            int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("media_file_height");
            int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("media_file_orientation");
            if (_cursor.moveToFirst()) {
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
                _result = new MediaFileEntity(_tmpId, _tmpVersion, _tmpUri, _tmpMimeType, _tmpDisplayName, _tmpDateModified, _tmpDateTaken, _tmpWidth, _tmpHeight, _tmpOrientation);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public LiveData<MediaFileEntity> observeMedia(String uri) {
        // The query is bound once here and reused by every compute() call, so the uri stays fixed
        // for the lifetime of the returned LiveData.
        final String _sql = "SELECT * FROM MediaFileEntity WHERE MediaFileEntity.media_file_uri=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (uri == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, uri);
        }

        return (new ComputableLiveData() {
            private InvalidationTracker.Observer observer;

            @Override
            protected MediaFileEntity compute() {
                Cursor _cursor;
                // The observer is built and registered only on the first compute(); later
                // recomputes reuse it, so each LiveData registers one observer.
                if (this.observer == null) {
                    final ComputableLiveData liveData = this;
                    // recompute whenever the MediaFileEntity table changes
                    this.observer = new InvalidationTracker.Observer("MediaFileEntity") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // invalidate() marks the value stale so compute() runs the query again
                            // and delivers the new entity, or null once the row is gone.
                            liveData.invalidate();
                        }
                    };
                    // The tracker keeps only a weak reference; the observer field holds it
                    // strongly, so it stays registered as long as this ComputableLiveData is
                    // reachable.
                    MediaFileDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                _cursor = MediaFileDaoImpl.this.database.query(_statement);

                MediaFileEntity _result;

                String _tmpId;
                int _tmpVersion;
                String _tmpUri1;
                String _tmpMimeType;
                String _tmpDisplayName;
                long _tmpDateModified;
                long _tmpDateTaken;
                int _tmpWidth;
                int _tmpHeight;
                int _tmpOrientation;
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_file_id");
                    int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("media_file_version");
                    int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("media_file_uri");
                    int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("media_file_mime_type");
                    int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("media_file_display_name");
                    int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("media_file_date_modified");
                    int _cursorIndexOfDateTaken = _cursor.getColumnIndexOrThrow("media_file_date_taken");
                    int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("media_file_width");
                    int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("media_file_height");
                    int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("media_file_orientation");
                    if (_cursor.moveToFirst()) {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                        _tmpUri1 = _cursor.getString(_cursorIndexOfUri);
                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                        _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
                        _result = new MediaFileEntity(_tmpId, _tmpVersion, _tmpUri1, _tmpMimeType, _tmpDisplayName, _tmpDateModified, _tmpDateTaken, _tmpWidth, _tmpHeight, _tmpOrientation);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Only the cursor is closed here; the query stays acquired because later
                    // recomputes run it again.
                    _cursor.close();
                }

                return _result;

            }

            @Override
            protected void finalize() {
                // The pooled query is released only when this object is finalized by the garbage
                // collector.
                _statement.release();
            }
        }).getLiveData();

    }

    @Override
    public List<String> listNames(String uri, String mimeType) {
        // Returns ids of entities listed in MediaFileRelation as descendants of the id passed as
        // uri and whose mime type starts with mimeType: LIKE ? || '%' appends a wildcard, so
        // "image/" matches "image/jpeg" and "image/png". SQLite's LIKE ignores ASCII case, and %
        // or _ inside mimeType also act as wildcards.
        String _sql = "SELECT media_file_id FROM MediaFileEntity INNER JOIN MediaFileRelation ON MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id WHERE MediaFileRelation.ancestor_media_file_id=? AND MediaFileEntity.media_file_mime_type LIKE ? || '%'";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null value binds NULL, and ancestor_media_file_id = NULL matches no row, giving an
        // empty list.
        if (uri == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, uri);
        }

        _statement.bindString(2, mimeType);
        Cursor _cursor = this.database.query(_statement);

        ArrayList<String> _result;
        try {
            // Sized to the row count; no matches give an empty list, never null.
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public Cursor openCursor(String query, String mime) {
        String _sql = "SELECT * FROM MediaFileEntity WHERE MediaFileEntity.media_file_mime_type LIKE ? || '%' AND MediaFileEntity.media_file_uri LIKE ? || '%' ORDER BY MediaFileEntity.media_file_uri";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, mime);
        if (query == null) {
            _statement.bindNull(2); // bind NULL
        } else {
            _statement.bindString(2, query);
        }

        // The cursor is returned open and positioned before the first row; the caller owns it and
        // must close it.
        return this.database.query(_statement);
    }
}
