/*
 * Turns one page of joined media file and process rows into ProcessedMediaFileItem objects and
 * attaches each item's processes. The paging base class runs the bound query with a limit and
 * offset and passes the cursor to convertRows. The table names given to the constructor are the
 * ones whose changes invalidate this source. convertRows first builds the items and a map from
 * media file id to a shared process list. It then fills those lists with one extra IN query, so
 * each page costs two queries rather than one per item.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class ProcessDao2DataSource extends android.arch.persistence.room.paging.LimitOffsetDataSource<ProcessedMediaFileItem> {

    /**
     * The provider that created this source, used to reach the DAO's database for the process
     * query.
     */
    final ProcessDao2PageProvider owner;

    ProcessDao2DataSource(ProcessDao2PageProvider owner, RoomDatabase db, RoomSQLiteQuery query, String... inTables) {
        // false means the base class does not wrap its count and page queries in a transaction.
        super(db, query, false, inTables);
        this.owner = owner;
    }

    @Override
    protected List<ProcessedMediaFileItem> convertRows(Cursor cursor) {
        // Maps each distinct media file id on the page to one list, so items that repeat an id
        // share the same list object.
        final android.support.v4.util.ArrayMap<String, ArrayList<ProcessEntity>> _collectionProcesses = new android.support.v4.util.ArrayMap<String, ArrayList<ProcessEntity>>();
        // Only media_file_* columns are read by name. The process columns of the joined SELECT *
        // are ignored here and loaded again by the second query.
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
        final List<ProcessedMediaFileItem> _result = new ArrayList<ProcessedMediaFileItem>(cursor.getCount());
        while(cursor.moveToNext()) {
            final ProcessedMediaFileItem _item;
            final MediaFileEntity _tmpMediaFileEntityItem;
            // The media file is built only if at least one of its ten columns is non-null. A row
            // with all ten null gives an item whose mediaFile is null.
            if (! (cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfVersion) && cursor.isNull(_cursorIndexOfUri) && cursor.isNull(_cursorIndexOfMimeType) && cursor.isNull(_cursorIndexOfDisplayName) && cursor.isNull(_cursorIndexOfDateModified) && cursor.isNull(_cursorIndexOfDateTaken) && cursor.isNull(_cursorIndexOfWidth) && cursor.isNull(_cursorIndexOfHeight) && cursor.isNull(_cursorIndexOfOrientation))) {
                final String _tmpId;
                _tmpId = cursor.getString(_cursorIndexOfId);
                final int _tmpVersion;
                _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                final String _tmpUri;
                _tmpUri = cursor.getString(_cursorIndexOfUri);
                final String _tmpMime_type;
                _tmpMime_type = cursor.getString(_cursorIndexOfMimeType);
                final String _tmpDisplay_name;
                _tmpDisplay_name = cursor.getString(_cursorIndexOfDisplayName);
                final long _tmpDate_modified;
                _tmpDate_modified = cursor.getLong(_cursorIndexOfDateModified);
                final long _tmpDate_taken;
                _tmpDate_taken = cursor.getLong(_cursorIndexOfDateTaken);
                final int _tmpWith;
                _tmpWith = cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = cursor.getInt(_cursorIndexOfHeight);
                final int _tmpOrientation;
                _tmpOrientation = cursor.getInt(_cursorIndexOfOrientation);
                _tmpMediaFileEntityItem = new MediaFileEntity(_tmpId, _tmpVersion, _tmpUri, _tmpMime_type, _tmpDisplay_name, _tmpDate_modified, _tmpDate_taken, _tmpWith, _tmpHeight, _tmpOrientation);
            } else {
                _tmpMediaFileEntityItem = null;
            }
            _item = new ProcessedMediaFileItem();
            // Items with a null id get no processes list assigned and no processes loaded. For
            // page ids A, B, A, the map ends as {A, B} and both A items point at the same list.
            if (!cursor.isNull(_cursorIndexOfId)) {
                final String _tmpKey;
                _tmpKey = cursor.getString(_cursorIndexOfId);
                ArrayList<ProcessEntity> _tmpProcessesEntityItem = _collectionProcesses.get(_tmpKey);
                if (_tmpProcessesEntityItem == null) {
                    _tmpProcessesEntityItem = new ArrayList<ProcessEntity>();
                    _collectionProcesses.put(_tmpKey, _tmpProcessesEntityItem);
                }
                // The list is still empty here. The second query fills it in place, and the item
                // sees the entries because it holds the same reference.
                _item.processes = _tmpProcessesEntityItem;
            }
            _item.mediaFile = _tmpMediaFileEntityItem;
            _result.add(_item);
        }
        // Load the processes of all collected media files in a single query.
        final Set<String> _processesItemKeys = _collectionProcesses.keySet();
        // An empty page, or one whose ids are all null, skips the second query.
        if (!_processesItemKeys.isEmpty()) {
            final StringBuilder _stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
            _stringBuilder.append("SELECT process_id,process_version,process_hash_code,process_process_type,process_media_file_id,process_to_process,process_to_search,process_process_status,process_worker_id,process_to_delete FROM `ProcessEntity` WHERE process_media_file_id IN (");
            final int _inputSize = _processesItemKeys.size();
            // Adds one ? per distinct id, so two ids give IN (?,?). _argCount equals that
            // placeholder count, which acquire uses to size its bindings.
            android.arch.persistence.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
            _stringBuilder.append(")");
            final int _argCount = 0 + _inputSize;
            final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
            int _argIndex = 1;
            // Arguments are bound from index 1 in the key set's iteration order; the order does
            // not change the result of IN.
            for (String _item_1 : _processesItemKeys) {
                if (_item_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _item_1);
                }
                _argIndex ++;
            }
            final Cursor _cursor = owner.dao.database.query(_stmt);
            try {
                // getColumnIndex returns -1 instead of throwing. In that case the items are
                // returned with their lists still empty.
                final int _itemKeyIndex = _cursor.getColumnIndex("process_media_file_id");
                if (_itemKeyIndex == -1) {
                    return _result;
                }
                final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("process_id");
                final int _cursorIndexOfVersion_1 = _cursor.getColumnIndexOrThrow("process_version");
                final int _cursorIndexOfHashCode = _cursor.getColumnIndexOrThrow("process_hash_code");
                final int _cursorIndexOfProcessType = _cursor.getColumnIndexOrThrow("process_process_type");
                final int _cursorIndexOfMediaFileId = _cursor.getColumnIndexOrThrow("process_media_file_id");
                final int _cursorIndexOfToProcess = _cursor.getColumnIndexOrThrow("process_to_process");
                final int _cursorIndexOfToSearch = _cursor.getColumnIndexOrThrow("process_to_search");
                final int _cursorIndexOfProcessStatus = _cursor.getColumnIndexOrThrow("process_process_status");
                final int _cursorIndexOfWorkerId = _cursor.getColumnIndexOrThrow("process_worker_id");
                final int _cursorIndexOfToDelete = _cursor.getColumnIndexOrThrow("process_to_delete");
                while (_cursor.moveToNext()) {
                    if (!_cursor.isNull(_itemKeyIndex)) {
                        final String _tmpKey_1 = _cursor.getString(_itemKeyIndex);
                        final ArrayList<ProcessEntity> _tmpProcessesEntityItem_1 = _collectionProcesses.get(_tmpKey_1);
                        // A process row whose media file id is not a key in the map is skipped.
                        if (_tmpProcessesEntityItem_1 != null) {
                            final ProcessEntity _item_2;
                            final String _tmpId_1;
                            _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
                            final int _tmpVersion_1;
                            _tmpVersion_1 = _cursor.getInt(_cursorIndexOfVersion_1);
                            final String _tmpHashCode;
                            _tmpHashCode = _cursor.getString(_cursorIndexOfHashCode);
                            final String _tmpProcessType;
                            _tmpProcessType = _cursor.getString(_cursorIndexOfProcessType);
                            final String _tmpMediaFileId;
                            _tmpMediaFileId = _cursor.getString(_cursorIndexOfMediaFileId);
                            final int _tmpToProcess;
                            _tmpToProcess = _cursor.getInt(_cursorIndexOfToProcess);
                            final int _tmpToSearch;
                            _tmpToSearch = _cursor.getInt(_cursorIndexOfToSearch);
                            final int _tmpProcessStatus;
                            _tmpProcessStatus = _cursor.getInt(_cursorIndexOfProcessStatus);
                            final String _tmpWorkerId;
                            _tmpWorkerId = _cursor.getString(_cursorIndexOfWorkerId);
                            final boolean _tmpToDelete;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfToDelete);
                            // process_to_delete is stored as an integer, and any nonzero value
                            // reads as true.
                            _tmpToDelete = _tmp != 0;
                            // Argument order must match the ProcessEntity constructor. Processes
                            // are added in cursor order, which this query does not sort.
                            _item_2 = new ProcessEntity(_tmpId_1, _tmpVersion_1, _tmpHashCode, _tmpProcessType, _tmpMediaFileId, _tmpToProcess, _tmpToSearch, _tmpProcessStatus, _tmpWorkerId, _tmpToDelete);
                            _tmpProcessesEntityItem_1.add(_item_2);
                        }
                    }
                }
            } finally {
                _cursor.close();
            }
        }
        return _result;
    }

}
