/*
 * Keeps the list behind MediaFileProcessDao.observeAll current. ComputableLiveData calls compute
 * on a background thread, which reads the top-level media files together with their processes.
 * MediaFileListTableObserver calls invalidate when a watched table changes, and that triggers
 * another compute. The bound query lives as long as this object. Each run executes it inside one
 * transaction together with the attachProcesses lookup, so the join rows and the process lists
 * come from the same database state.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list for observeAll and recomputes it from the same query object on each compute() call.
 */
final class MediaFileListLiveData extends android.arch.lifecycle.ComputableLiveData {
    /**
     * Supplies the database and attachProcesses for each compute run.
     */
    final MediaFileProcessDao dao;
    /**
     * Bound once by observeAll with the mime prefix and run again unchanged on every compute.
     */
    final android.arch.persistence.room.RoomSQLiteQuery query;
    /**
     * Invalidates this live data when the observed tables change.
     */
    private android.arch.persistence.room.InvalidationTracker.Observer observer;

    /**
     * Constructs a new live data object, listening to media files.
     */
    MediaFileListLiveData(final MediaFileProcessDao mediaFileDao,
                          final android.arch.persistence.room.RoomSQLiteQuery query) {
        super();
        this.dao = mediaFileDao;
        this.query = query;
    }

    @Override
    protected final Object compute() {
        // Runs on the executor ComputableLiveData uses, and the returned list is posted as the new
        // value.
        return queryMediaFileList();
    }

    private List<MediaFileItem> queryMediaFileList() {
        if (this.observer == null) {
            // MediaFileRelation is watched because observeAll's NOT EXISTS subquery reads it.
            // Without it, relation changes would not reach liveData.invalidate() through this observer.
            this.observer = new MediaFileListTableObserver(this, "ProcessEntity", "MediaFileEntity", "MediaFileRelation");
            // The tracker holds the observer only weakly, so the observer field is what keeps the
            // registration alive for as long as this object lives.
            this.dao.db.getInvalidationTracker().addWeakObserver(this.observer);
        }

        final List<MediaFileItem> childs;
        final Cursor cursor;
        // The transaction spans the join query and attachProcesses. The cursor is closed in the
        // inner finally, before endTransaction runs in the outer one.
        this.dao.db.beginTransaction();
        try {
            cursor = this.dao.db.query(query);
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
                // A query with no rows yields an empty list, not null.
                childs = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    final MediaFileEntity mediaFile;
                    // Only all ten columns null leaves mediaFile null; otherwise every column is
                    // read, even if some of them are null.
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
                    final MediaFileItem media = new MediaFileItem();
                    final String key;
                    // Lists are shared by id. If the join yields two rows for file a, one per
                    // process, the result holds two items pointing at the same processes list.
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
                    childs.add(media);
                }
                // Fills the shared lists before the transaction is marked successful. If it
                // throws, setTransactionSuccessful is skipped and the exception leaves compute.
                dao.attachProcesses(processesMap);
                dao.db.setTransactionSuccessful();
            } finally {
                cursor.close();
            }
        } finally {
            this.dao.db.endTransaction();
        }

        // Reached only after endTransaction. A thrown exception skips it, so that run produces no
        // value.
        return childs;
    }

    /**
     * Runs only when the collector finalizes this object. Each compute() call reuses the query, so
     * query.release() cannot follow a single run.
     */
    @Override
    protected final void finalize() {
        this.query.release();
    }
}
