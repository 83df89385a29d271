/*
 * Writes and reads MediaFileRelation rows, each pairing an ancestor media file id with a
 * descendant id. An insert call binds every relation into the same INSERT inside one transaction,
 * so a failure on any relation rolls back the whole batch. Lookups bind ids to a pooled
 * RoomSQLiteQuery, read the cursor, and close the cursor and release the query in finally. A null
 * id is bound as NULL, which matches no row under =.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileRelation;

import java.util.ArrayList;
import java.util.List;

public final class RelationDaoImpl implements RelationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public RelationDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds position 1 to ancestorId and position 2 to descendantId, matching the column order
        // in createQuery; null ids become SQL NULL.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                MediaFileRelation relation = (MediaFileRelation) value;
                if (relation.ancestorId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, relation.ancestorId);
                }

                if (relation.descendantId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, relation.descendantId);
                }

            }

            @Override
            public String createQuery() {
                // OR ABORT: a constraint violation throws out of insert before setTransactionSuccessful() is reached.
                return "INSERT OR ABORT INTO `MediaFileRelation`(`ancestor_media_file_id`,`descendant_media_file_id`) VALUES (?,?)";
            }
        };
    }

    @Override
    public void insert(MediaFileRelation... relation) {
        int index = 0;
        // An empty array inserts nothing; endTransaction() in finally still runs.
        this.database.beginTransaction();

        try {
            EntityInsertionAdapter adapter = this.insertionAdapter;
            // each relation of the array is inserted
            while (index < relation.length) {
                // Each insert binds and executes the INSERT for one relation; if relation[2]
                // breaks a constraint it throws before setTransactionSuccessful, so relation[0]
                // and relation[1] roll back with it.
                adapter.insert(relation[index]);
                index++;
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public MediaFileRelation findRelation(String ancestorMediaFileId, String descendantMediaFileId) {
        // Returns the first row with both ids equal, or null when none matches; a null for either
        // id always yields null.
        String _sql = "SELECT * FROM MediaFileRelation WHERE MediaFileRelation.ancestor_media_file_id=? AND MediaFileRelation.descendant_media_file_id=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (ancestorMediaFileId == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, ancestorMediaFileId);
        }

        if (descendantMediaFileId == null) {
            _statement.bindNull(2); // bind NULL
        } else {
            _statement.bindString(2, descendantMediaFileId);
        }

        Cursor _cursor = this.database.query(_statement);

        MediaFileRelation _result;
        try {
            int _cursorIndexOfAncestorMediaFileId = _cursor.getColumnIndexOrThrow("ancestor_media_file_id");
            int _cursorIndexOfDescendantMediaFileId = _cursor.getColumnIndexOrThrow("descendant_media_file_id");
            // Only the first row is mapped; if the same pair was stored more than once, the extra
            // rows are ignored.
            if (_cursor.moveToFirst()) {
                String _tmpAncestorMediaFileId = _cursor.getString(_cursorIndexOfAncestorMediaFileId);
                String _tmpDescendantMediaFileId = _cursor.getString(_cursorIndexOfDescendantMediaFileId);
                _result = new MediaFileRelation(_tmpAncestorMediaFileId, _tmpDescendantMediaFileId);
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
    public List<String> findDescendants(String ancestorMediaFileId) {
        // Returns every descendant id of the ancestor in the order SQLite yields the rows; no rows
        // give an empty list.
        String _sql = "SELECT MediaFileRelation.descendant_media_file_id FROM MediaFileRelation WHERE MediaFileRelation.ancestor_media_file_id=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (ancestorMediaFileId == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, ancestorMediaFileId);
        }

        Cursor _cursor = this.database.query(_statement);

        ArrayList<String> _result;
        try {
            // Sized by getCount; column 0 is read by position because the SELECT names just that
            // one column.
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
    public List<String> findAncestors(String descendantMediaFileId) {
        // Mirror of findDescendants with the columns swapped: returns every ancestor id recorded
        // for one descendant.
        String _sql = "SELECT MediaFileRelation.ancestor_media_file_id FROM MediaFileRelation WHERE MediaFileRelation.descendant_media_file_id=?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (descendantMediaFileId == null) {
            _statement.bindNull(1); // bind NULL
        } else {
            _statement.bindString(1, descendantMediaFileId);
        }

        Cursor _cursor = this.database.query(_statement);

        ArrayList<String> _result;
        try {
            _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
        } finally {
            // Cursor and query are cleaned up even if reading throws, so the pooled query goes
            // back on every path.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
