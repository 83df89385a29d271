/*
 * Reads media files joined with their processes from the Room database held in db. Results come in
 * four shapes: raw cursors, one-off lookups, LiveData that recomputes on table changes, and paging
 * factories. Each method acquires a RoomSQLiteQuery and binds its arguments by position. It either
 * runs the query here or passes it to a LiveData or factory class of this package, which keeps it
 * and runs it again later. Each path that turns rows into items leaves the process lists empty
 * during the cursor pass, then calls attachProcesses with a map from media file id to list so that
 * a second query fills them.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MediaFileProcessDao extends BaseMediaDao {
    /**
     * Read through the dao field by the LiveData and data source classes to run their queries and
     * register observers.
     */
    final android.arch.persistence.room.RoomDatabase db;

    public MediaFileProcessDao(final android.arch.persistence.room.RoomDatabase db) {
        this.db = db;
    }

    /**
     * Returns the cross join of one media file and one process, picked by their two ids. The query
     * does not require the process to belong to that file. The cursor is returned open, so the
     * caller must close it.
     */
    @Override
    public final Cursor queryCursor(final String mediaId, final String processId) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=? AND ProcessEntity.process_id=?",
                2);
        // A null id is bound as SQL NULL, and media_file_id=NULL is never true, so the cursor is
        // then empty.
        if (mediaId == null) {
            // marks the argument as bound to NULL
            statement.bindNull(1);
        } else {
            statement.bindString(1, mediaId);
        }
        if (processId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, processId);
        }
        // db.setTransactionSuccessful() is reached only when db.a returns without throwing. db.endTransaction() in the finally runs on
        // both paths.
        db.beginTransaction();
        final Cursor cursor;
        try {
            cursor = db.query(statement);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The transaction has already ended, but the cursor is still open and remains the caller's
        // to close.
        return cursor;
    }

    /**
     * Returns an open cursor over files whose mime type starts with fileType, joined with their
     * process rows of one type and excluding process status 1, ordered by uri. For example,
     * fileType image/ matches image/png.
     */
    @Override
    public final Cursor queryCursorByType(final String processType,
                                          final String fileType) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE ProcessEntity.process_process_type=? AND ProcessEntity.process_media_file_id=MediaFileEntity.media_file_id AND ProcessEntity.process_process_status!=1 AND MediaFileEntity.media_file_mime_type LIKE ? || '%' ORDER BY MediaFileEntity.media_file_uri",
                2);
        statement.bindString(1, processType);
        statement.bindString(2, fileType);
        db.beginTransaction();
        final Cursor cursor;
        try {
            cursor = db.query(statement);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return cursor;
    }

    /**
     * Because of the join, only files with at least one process row can match. MediaFileLiveData
     * reads the LIMIT 1 row, keeps this statement and releases it in its finalize.
     */
    @Override
    public final LiveData<MediaFileItem> observeById(final String id) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=? AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id LIMIT 1",
                1);
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        return new MediaFileLiveData(this, statement).getLiveData();
    }

    /**
     * Picks the file with the newest date taken whose process of the given type passes the query's
     * flag, status and worker filters and whose mime type starts with fileType. It returns that
     * file with all its processes loaded, or null when no row matches.
     */
    @Override
    public final MediaFileItem findOne(final String processType,
                                       final String fileType) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE ProcessEntity.process_to_process=1 AND ProcessEntity.process_process_status=0 AND ProcessEntity.process_worker_id='' AND ProcessEntity.process_process_type=? AND ProcessEntity.process_media_file_id=MediaFileEntity.media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' ORDER BY MediaFileEntity.media_file_date_taken DESC LIMIT 1",
                2);
        if (processType == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, processType);
        }
        statement.bindString(2, fileType);
        // The transaction covers the lookup and attachProcesses, so the processes come from the
        // same state as the chosen row.
        db.beginTransaction();
        final MediaFileItem media;
        try {
            final Cursor cursor = db.query(statement);
            try {
                final android.support.v4.util.ArrayMap<String, ArrayList<ProcessEntity>> processesMap =
                        new android.support.v4.util.ArrayMap<>();
                final int columnIndexMediaFileId = cursor.getColumnIndexOrThrow("media_file_id");
                final int columnIndexMediaFileVersion = cursor.getColumnIndexOrThrow("media_file_version");
                final int columnIndexMediaFileUri = cursor.getColumnIndexOrThrow("media_file_uri");
                final int columnIndexMediaFileMimeType = cursor.getColumnIndexOrThrow("media_file_mime_type");
                final int columnIndexMediaFileDisplayName = cursor.getColumnIndexOrThrow("media_file_display_name");
                final int columnIndexMediaFileDateModified = cursor.getColumnIndexOrThrow("media_file_date_modified");
                final int columnIndexMediaFileDateTaken = cursor.getColumnIndexOrThrow("media_file_date_taken");
                final int columnIndexMediaFileWidth = cursor.getColumnIndexOrThrow("media_file_width");
                final int columnIndexMediaFileHeight = cursor.getColumnIndexOrThrow("media_file_height");
                final int columnIndexMediaFileOrientation = cursor.getColumnIndexOrThrow("media_file_orientation");

                // Only the first row is used, and LIMIT 1 leaves at most one.
                if (cursor.moveToFirst()) {
                    final MediaFileEntity mediaFile;
                    if (cursor.isNull(columnIndexMediaFileId) && cursor.isNull(columnIndexMediaFileVersion) &&
                            cursor.isNull(columnIndexMediaFileUri) && cursor.isNull(columnIndexMediaFileMimeType) &&
                            cursor.isNull(columnIndexMediaFileDisplayName) && cursor.isNull(columnIndexMediaFileDateModified) &&
                            cursor.isNull(columnIndexMediaFileDateTaken) && cursor.isNull(columnIndexMediaFileWidth) &&
                            cursor.isNull(columnIndexMediaFileHeight) && cursor.isNull(columnIndexMediaFileOrientation)) {
                        mediaFile = null;
                    } else {
                        final String id = cursor.getString(columnIndexMediaFileId);
                        final int version = cursor.getInt(columnIndexMediaFileVersion);
                        final String uri = cursor.getString(columnIndexMediaFileUri);
                        final String mimeType = cursor.getString(columnIndexMediaFileMimeType);
                        final String displayName = cursor.getString(columnIndexMediaFileDisplayName);
                        final long dateModified = cursor.getLong(columnIndexMediaFileDateModified);
                        final long dateTaken = cursor.getLong(columnIndexMediaFileDateTaken);
                        final int width = cursor.getInt(columnIndexMediaFileWidth);
                        final int height = cursor.getInt(columnIndexMediaFileHeight);
                        final int orientation = cursor.getInt(columnIndexMediaFileOrientation);
                        mediaFile = new MediaFileEntity(id, version, uri, mimeType, displayName, dateModified, dateTaken, width, height, orientation);
                    }
                    media = new MediaFileItem();
                    // One row puts at most one key in the map, so attachProcesses binds a single
                    // id. A null id leaves the item without a list from this method.
                    if (!cursor.isNull(columnIndexMediaFileId)) {
                        final String key = cursor.getString(columnIndexMediaFileId);
                        ArrayList<ProcessEntity> processesCollection = processesMap.get(key);
                        if (null == processesCollection) {
                            processesCollection = new ArrayList<>();
                            processesMap.put(key, processesCollection);
                        }
                        media.processes = processesCollection;
                    }
                    media.mediaFile = mediaFile;
                } else {
                    // With no match, null is returned after an empty map is passed to
                    // attachProcesses, which then runs no query.
                    media = null;
                }
                attachProcesses(processesMap);
                // Placed after attachProcesses so the process lookup finishes before db.setTransactionSuccessful(). If
                // either step throws, db.setTransactionSuccessful() is skipped and only db.endTransaction() runs.
                db.setTransactionSuccessful();
            } finally {
                // The cursor is closed before statement.release(), and both happen before db.endTransaction() in the
                // outer finally.
                cursor.close();
                // Released here because findOne runs this statement only once, unlike the LiveData
                // classes that keep theirs.
                statement.release();
            }
        } finally {
            db.endTransaction();
        }
        return media;
    }

    /**
     * Lists top-level files whose mime type starts with mimeType, sorted by display name;
     * top-level means the file never appears as a descendant in MediaFileRelation. The join
     * repeats a file once per process row, so a file with two processes gives two items sharing
     * one list.
     */
    @Override
    public final LiveData<List<MediaFileItem>> observeAll(final String mimeType) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' AND NOT EXISTS (SELECT NULL FROM MediaFileRelation WHERE MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id) ORDER BY MediaFileEntity.media_file_display_name",
                1);
        statement.bindString(1, mimeType);
        // The LiveData object keeps this statement for its whole life and runs it again on every
        // invalidation.
        return new MediaFileListLiveData(this, statement).getLiveData();
    }

    /**
     * Pages the top-level files as observeAll does, but also requires the display name to contain
     * keyword. A null keyword or fileType makes the LIKE pattern NULL, so no row matches.
     */
    @Override
    public final android.arch.paging.DataSource.Factory<Integer, MediaFileItem> queryPagedByAlbum(final String fileType,
                                                                              final String keyword) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' AND MediaFileEntity.media_file_display_name LIKE '%' || ? || '%' AND NOT EXISTS (SELECT NULL FROM MediaFileRelation WHERE MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id) ORDER BY MediaFileEntity.media_file_display_name",
                2);
        if (fileType == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fileType);
        }
        if (keyword == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, keyword);
        }
        // RootMediaFactory also watches MediaFileRelation, because the NOT EXISTS subquery reads
        // it.
        return new RootMediaFactory(this, statement);
    }

    /**
     * Pages the descendants of rootId through MediaFileRelation, filtered by mime prefix and a
     * display-name substring, newest date taken first. Each file appears once per joined process
     * row.
     */
    @Override
    public final android.arch.paging.DataSource.Factory<Integer, MediaFileItem> queryPaged(final String rootId,
                                                                       final String fileType,
                                                                       final String query) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity INNER JOIN MediaFileRelation ON MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id WHERE MediaFileRelation.ancestor_media_file_id=?  AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' AND MediaFileEntity.media_file_display_name LIKE '%' || ? || '%' ORDER BY MediaFileEntity.media_file_date_taken DESC",
                3);
        if (rootId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, rootId);
        }
        if (fileType == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fileType);
        }
        if (query == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, query);
        }
        // The factory reuses this one statement for every data source it creates after an
        // invalidation.
        return new AncestorMediaFactory(this, statement);
    }

    /**
     * Works like queryPaged, but also keeps only rows whose process status is in statusValues.
     * statusValues must not be null, because its size is read before any binding.
     */
    @Override
    public final android.arch.paging.DataSource.Factory<Integer, MediaFileItem> queryPagedFiltered(final String rootId,
                                                                               final String fileType,
                                                                               List<Integer> statusValues,
                                                                               final String query) {
        final StringBuilder builder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MediaFileEntity, ProcessEntity INNER JOIN MediaFileRelation ON MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id WHERE MediaFileRelation.ancestor_media_file_id=");
        builder.append("?");
        builder.append("  AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ");
        builder.append("?");
        builder.append(" || '%' AND MediaFileEntity.media_file_display_name LIKE '%' || ");
        builder.append("?");
        builder.append(" || '%' AND ProcessEntity.process_process_status IN (");
        // Example: statusValues [0, 2] writes IN (?,?) and creates a statement with 5 arguments.
        // rootId, fileType and query take positions 1 to 3, and the statuses take 4 and 5.
        final int size = statusValues.size();
        // one placeholder per status value
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(builder, size);
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(builder.append(") ORDER BY MediaFileEntity.media_file_date_taken DESC")
                .toString(), size + 3);
        if (rootId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, rootId);
        }
        if (fileType == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, fileType);
        }
        if (query == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, query);
        }
        // Status placeholders start after the three fixed ones and follow list order. A null
        // element is bound as NULL, which matches no status.
        int argIndex = 4;
        for (Integer status : statusValues) {
            if (status == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindLong(argIndex, status.intValue());
            }
            argIndex++;
        }
        return new AncestorStatusMediaFactory(this, statement);
    }

    /**
     * Pages all files with the given mime prefix, one of the given process statuses and a
     * display-name substring, newest date taken first. statusValues must not be null.
     */
    @Override
    public final android.arch.paging.DataSource.Factory<Integer, MediaFileItem> queryPagedByIds(final String fileType,
                                                                            List<Integer> statusValues,
                                                                            final String query) {
        final StringBuilder builder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_mime_type LIKE ");
        builder.append("?");
        builder.append(" || '%' AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND ProcessEntity.process_process_status IN (");
        final int size = statusValues.size();
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(builder, size);
        final String sql = builder.append(") AND MediaFileEntity.media_file_display_name LIKE '%' || ").append("?")
                .append(" || '%' ORDER BY MediaFileEntity.media_file_date_taken DESC").toString();
        // the query argument comes after the status values
        final int queryArgIndex = size + 2;
        // queryArgIndex is also the argument count. With statusValues [0, 2], fileType takes 1,
        // the statuses take 2 and 3, and query takes 4, for 4 arguments.
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(sql, queryArgIndex);
        if (fileType == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fileType);
        }
        // Statuses are bound in list order, right after fileType.
        int argIndex = 2;
        for (Integer status : statusValues) {
            if (status == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindLong(argIndex, status.intValue());
            }
            argIndex++;
        }
        if (query == null) {
            statement.bindNull(queryArgIndex);
        } else {
            statement.bindString(queryArgIndex, query);
        }
        // MimeStatusMediaFactory watches only MediaFileEntity and ProcessEntity, the two tables
        // this query reads.
        return new MimeStatusMediaFactory(this, statement);
    }

    /**
     * Pages all files with a mime prefix and a display-name substring, newest date taken first,
     * one item per joined process row.
     */
    @Override
    public final android.arch.paging.DataSource.Factory<Integer, MediaFileItem> queryPagedSorted(final String fileType,
                                                                             final String query) {
        final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM MediaFileEntity, ProcessEntity WHERE MediaFileEntity.media_file_mime_type LIKE ? || '%' AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_display_name LIKE '%' || ? || '%' ORDER BY MediaFileEntity.media_file_date_taken DESC",
                2);
        if (fileType == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fileType);
        }
        if (query == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, query);
        }
        return new MimeMediaFactory(this, statement);
    }

    /**
     * Loads the processes of the media files keyed in the map and adds them to the lists of the map.
     */
    void attachProcesses(final android.support.v4.util.ArrayMap<String, ArrayList<ProcessEntity>> processesMap) {
        // Each key is a media file id already mapped to the list the caller's items hold.
        // Appending to these lists is how the results reach those items.
        final Set<String> keys = processesMap.keySet();
        // An empty map means no query at all, which also avoids building an empty IN list.
        if (!keys.isEmpty()) {
            final StringBuilder builder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
            builder.append("SELECT process_id,process_version,process_hash_code,process_process_type,process_media_file_id,process_to_process,process_to_search,process_process_status,process_worker_id,process_to_delete FROM `ProcessEntity` WHERE process_media_file_id IN (");
            final int size = keys.size();
            android.arch.persistence.room.util.StringUtil.appendPlaceholders(builder, size);
            // One placeholder per key: keys a and b give IN (?,?), with a bound at 1 and b at 2 in
            // the key set's iteration order.
            final android.arch.persistence.room.RoomSQLiteQuery statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(builder.append(")").toString(),
                    size + 0);
            int argIndex = 1;
            for (String key : keys) {
                if (key == null) {
                    statement.bindNull(argIndex);
                } else {
                    statement.bindString(argIndex, key);
                }
                argIndex++;
            }
            // Opens no transaction of its own. Callers that need a consistent read wrap this call
            // in theirs.
            final Cursor cursor = db.query(statement);
            try {
                final int columnIndexKey = cursor.getColumnIndex("process_media_file_id");
                // Without the key column no row can be matched to a list, so the method returns
                // early; the finally still closes the cursor.
                if (columnIndexKey == -1) {
                    return;
                }
                final int columnIndexProcessId = cursor.getColumnIndexOrThrow("process_id");
                final int columnIndexProcessVersion = cursor.getColumnIndexOrThrow("process_version");
                final int columnIndexProcessHashCode = cursor.getColumnIndexOrThrow("process_hash_code");
                final int columnIndexProcessType = cursor.getColumnIndexOrThrow("process_process_type");
                final int columnIndexProcessMediaFileId = cursor.getColumnIndexOrThrow("process_media_file_id");
                final int columnIndexProcessToProcess = cursor.getColumnIndexOrThrow("process_to_process");
                final int columnIndexProcessToSearch = cursor.getColumnIndexOrThrow("process_to_search");
                final int columnIndexProcessStatus = cursor.getColumnIndexOrThrow("process_process_status");
                final int columnIndexProcessWorkerId = cursor.getColumnIndexOrThrow("process_worker_id");
                final int columnIndexProcessToDelete = cursor.getColumnIndexOrThrow("process_to_delete");
                while (cursor.moveToNext()) {
                    // Rows are matched to lists by media file id. A row whose id is null or absent
                    // from the map is skipped.
                    if (!cursor.isNull(columnIndexKey)) {
                        final ArrayList<ProcessEntity> processesCollection = processesMap.get(cursor.getString(columnIndexKey));
                        if (processesCollection != null) {
                            final String id = cursor.getString(columnIndexProcessId);
                            final int version = cursor.getInt(columnIndexProcessVersion);
                            final String hashCode = cursor.getString(columnIndexProcessHashCode);
                            final String processType = cursor.getString(columnIndexProcessType);
                            final String mediaFileId = cursor.getString(columnIndexProcessMediaFileId);
                            final int toProcess = cursor.getInt(columnIndexProcessToProcess);
                            final int toSearch = cursor.getInt(columnIndexProcessToSearch);
                            final int processStatus = cursor.getInt(columnIndexProcessStatus);
                            final String workerId = cursor.getString(columnIndexProcessWorkerId);
                            // Any stored value other than 0 maps to true.
                            final boolean toDelete = cursor.getInt(columnIndexProcessToDelete) != 0;
                            processesCollection.add(new ProcessEntity(id, version, hashCode,
                                    processType, mediaFileId, toProcess, toSearch, processStatus, workerId, toDelete));
                        }
                    }
                }
            } finally {
                // Closes the cursor on every path, including the early return.
                cursor.close();
            }
        }
    }
}
