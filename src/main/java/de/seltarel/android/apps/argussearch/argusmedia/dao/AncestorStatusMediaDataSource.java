/*
 * Converts one page of joined media-file and process rows into MediaFileItem objects for the list
 * built from an AncestorStatusMediaFactory's query. MediaFileProcessDao.queryPagedFiltered creates
 * that query for the descendants of one ancestor, restricted to a set of process statuses.
 * LimitOffsetDataSource runs the query one window at a time and calls convertRows with each
 * window's cursor. Rows for the same media file id share one processes list. That list stays empty
 * until the factory's dao.attachProcesses fills all lists of the page in one extra query.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.ArrayList;
import java.util.List;

final class AncestorStatusMediaDataSource extends android.arch.persistence.room.paging.LimitOffsetDataSource<MediaFileItem> {
    /**
     * Gives access to the dao, which holds both the database and attachProcesses. Every data
     * source made by the same factory uses the same dao.
     */
    final AncestorStatusMediaFactory factory;

    AncestorStatusMediaDataSource(AncestorStatusMediaFactory factory, android.arch.persistence.room.RoomDatabase db, android.arch.persistence.room.RoomSQLiteQuery query, String... tableNames) {
        // Room invalidates this data source when any of the named tables changes. With false, a
        // page load is not run inside a transaction, so the process lookup reads on its own.
        super(db, query, false, tableNames);
        this.factory = factory;
    }

    @Override
    protected final List<MediaFileItem> convertRows(Cursor cursor) {
        ArrayList<ProcessEntity> processesCollection;
        android.support.v4.util.ArrayMap<String, ArrayList<ProcessEntity>> processesMap = new android.support.v4.util.ArrayMap<>();
        int columnIndexMediaFileId = cursor.getColumnIndexOrThrow("media_file_id");
        int columnIndexMediaFileVersion = cursor.getColumnIndexOrThrow("media_file_version");
        int columnIndexMediaFileUri = cursor.getColumnIndexOrThrow("media_file_uri");
        int columnIndexMediaFileMimeType = cursor.getColumnIndexOrThrow("media_file_mime_type");
        int columnIndexMediaFileDisplayName = cursor.getColumnIndexOrThrow("media_file_display_name");
        int columnIndexMediaFileDateModified = cursor.getColumnIndexOrThrow("media_file_date_modified");
        int columnIndexMediaFileDateTaken = cursor.getColumnIndexOrThrow("media_file_date_taken");
        int columnIndexMediaFileWidth = cursor.getColumnIndexOrThrow("media_file_width");
        int columnIndexMediaFileHeight = cursor.getColumnIndexOrThrow("media_file_height");
        int columnIndexMediaFileOrientation = cursor.getColumnIndexOrThrow("media_file_orientation");
        // Capacity covers only the rows of the current window.
        List<MediaFileItem> ret = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            MediaFileEntity mediaFile;
            String key;
            MediaFileItem media;
            // Only a row with all ten media columns null produces a null mediaFile. Otherwise the
            // entity is built from whatever the getters return.
            if (cursor.isNull(columnIndexMediaFileId) && cursor.isNull(columnIndexMediaFileVersion) && cursor.isNull(columnIndexMediaFileUri) && cursor.isNull(columnIndexMediaFileMimeType) && cursor.isNull(columnIndexMediaFileDisplayName) && cursor.isNull(columnIndexMediaFileDateModified) && cursor.isNull(columnIndexMediaFileDateTaken) && cursor.isNull(columnIndexMediaFileWidth) && cursor.isNull(columnIndexMediaFileHeight) && cursor.isNull(columnIndexMediaFileOrientation)) {
                mediaFile = null;
            } else {
                key = cursor.getString(columnIndexMediaFileId);
                int version = cursor.getInt(columnIndexMediaFileVersion);
                String uri = cursor.getString(columnIndexMediaFileUri);
                String mimeType = cursor.getString(columnIndexMediaFileMimeType);
                String displayName = cursor.getString(columnIndexMediaFileDisplayName);
                mediaFile = new MediaFileEntity(key, version, uri, mimeType, displayName, cursor.getLong(columnIndexMediaFileDateModified), cursor.getLong(columnIndexMediaFileDateTaken), cursor.getInt(columnIndexMediaFileWidth), cursor.getInt(columnIndexMediaFileHeight), cursor.getInt(columnIndexMediaFileOrientation));
            }
            media = new MediaFileItem();
            // For example, file a with two process rows gives two items sharing one list. A row
            // whose id is null is not entered in the map and gets no list here.
            if (!cursor.isNull(columnIndexMediaFileId)) {
                key = cursor.getString(columnIndexMediaFileId);
                processesCollection = processesMap.get(key);
                if (null == processesCollection) {
                    processesCollection = new ArrayList<>();
                    processesMap.put(key, processesCollection);
                }
                media.processes = processesCollection;
            }
            media.mediaFile = mediaFile;
            ret.add(media);
        }
        // Runs after the loop on purpose: the items already reference these lists, so the appended
        // processes become visible through them. An empty map means no query.
        this.factory.dao.attachProcesses(processesMap);
        return ret;
    }
}
