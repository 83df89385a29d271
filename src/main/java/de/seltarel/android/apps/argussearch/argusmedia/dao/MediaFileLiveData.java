/*
 * Keeps the single item behind MediaFileProcessDao.observeById current. Each compute runs the
 * bound LIMIT 1 join, builds at most one MediaFileItem from its first row, and fills its processes
 * through attachProcesses in the same transaction. MediaFileTableObserver calls invalidate when
 * MediaFileEntity or ProcessEntity change, and ComputableLiveData then computes again on its
 * background thread. A file with no process row produces no join row, so the value becomes null.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.ArrayList;

/**
 * Holds the single item for observeById and recomputes it from the same query object on each compute()
 * call. The query is never replaced, so every run binds the same id.
 */
final class MediaFileLiveData extends android.arch.lifecycle.ComputableLiveData {
    /**
     * Supplies the database, its invalidation tracker and attachProcesses for every run.
     */
    final MediaFileProcessDao dao;
    final android.arch.persistence.room.RoomSQLiteQuery query;
    /**
     * Invalidates this live data when the observed tables change.
     */
    private android.arch.persistence.room.InvalidationTracker.Observer observer;

    /**
     * Constructs a new live data object, listening to media files.
     */
    MediaFileLiveData(final MediaFileProcessDao mediaFileDao,
                      final android.arch.persistence.room.RoomSQLiteQuery query) {
        super();
        this.dao = mediaFileDao;
        this.query = query;
    }

    @Override
    protected final Object compute() {
        // The returned item becomes the next LiveData value; it is null when no row matched.
        return queryMediaFile();
    }

    private MediaFileItem queryMediaFile() {
        if (this.observer == null) {
            // Registered lazily on the first run. Only these two tables are watched, so a change
            // to any other table triggers no recompute.
            this.observer = new MediaFileTableObserver(this, "ProcessEntity", "MediaFileEntity");
            // The observer field keeps the weakly held observer reachable while this object lives.
            this.dao.db.getInvalidationTracker().addWeakObserver(this.observer);
        }

        final MediaFileItem media;
        final Cursor cursor;
        // One transaction covers the lookup and attachProcesses, so both read the same database
        // state. cursor.close runs in the inner finally, before endTransaction.
        this.dao.db.beginTransaction();
        try {
            cursor = this.dao.db.query(this.query);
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

                // Only the first row is read, and the query's LIMIT 1 leaves at most one.
                if (cursor.moveToFirst()) {
                    final MediaFileEntity mediaFile;
                    // All ten media columns null is the only case that leaves mediaFile null.
                    if (cursor.isNull(columnIndexMediaFileId) && cursor.isNull(columnIndexMediaFileVersion) &&
                            cursor.isNull(columnIndexMediaFileUri) && cursor.isNull(columnIndexMediaFileMimeType) &&
                            cursor.isNull(columnIndexMediaFileDisplayName) && cursor.isNull(columnIndexMediaFileDateModified) &&
                            cursor.isNull(columnIndexMediaFileDateTaken) && cursor.isNull(columnIndexMediaFileWidth) &&
                            cursor.isNull(columnIndexMediaFileHeight) && cursor.isNull(columnIndexMediaFileOrientation)) {
                        mediaFile = null;
                    } else {
                        final String id;
                        id = cursor.getString(columnIndexMediaFileId);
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
                    final String key;
                    // With a single row the map gets at most one key, so attachProcesses binds one
                    // placeholder. A null id skips the map, and the item gets no list here.
                    if (!cursor.isNull(columnIndexMediaFileId)) {
                        key = cursor.getString(columnIndexMediaFileId);
                        ArrayList<ProcessEntity> processesCollection = processesMap.get(key);
                        if (null == processesCollection) {
                            processesCollection = new ArrayList<>();
                            processesMap.put(key, processesCollection);
                        }
                        media.processes = processesCollection;
                    }
                    media.mediaFile = mediaFile;
                } else {
                    // No matching row gives a null item. attachProcesses then sees an empty map
                    // and runs no query.
                    media = null;
                }

                dao.attachProcesses(processesMap);
                // Reached only when attachProcesses returned normally.
                this.dao.db.setTransactionSuccessful();
            } finally {
                cursor.close();
            }
        } finally {
            this.dao.db.endTransaction();
        }

        return media;
    }

    /**
     * Runs only when the collector finalizes this object, so the time of query.release() is not fixed.
     * It cannot follow each run because the same query is run again on the next compute() call.
     */
    @Override
    protected final void finalize() {
        this.query.release();
    }
}
