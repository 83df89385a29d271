/*
 * Maps ProcessEntity rows to and from SQLite through Room. One insertion adapter, one update
 * adapter and a set of shared statements are built once in the constructor and reused by the write
 * methods. Each write acquires its statement, binds its arguments (null Strings become SQL NULL),
 * executes it and hands the statement back. Reads acquire a pooled RoomSQLiteQuery per call:
 * one-shot reads release it in finally, while the observe methods pass it to a count LiveData and
 * getProcessesByAncestor passes it to an RxRoom Flowable, which keep it until finalized.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the ProcessEntity table. Every write runs its statement after database.beginTransaction(),
 * calls database.setTransactionSuccessful() only if the statement returned without throwing, and always calls
 * database.endTransaction() in finally.
 */
@SuppressWarnings("ALL")
public final class ProcessDaoImpl extends TaskDao {
    /**
     * Package-private so the count LiveData classes in this package can query it and reach its
     * invalidation tracker.
     */
    final RoomDatabase database;
    /**
     * Compiles the INSERT once and binds one ProcessEntity per insert() call.
     */
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement updateToProcessStatement;
    private final SharedSQLiteStatement updateWorkerIdStatement;
    private final SharedSQLiteStatement updateStatusStatement;
    private final SharedSQLiteStatement updateStatusByStatusStatement;
    private final SharedSQLiteStatement clearWorkerIdStatement;
    private final SharedSQLiteStatement clearAllWorkerIdStatement;
    private final SharedSQLiteStatement updateStatusByMediaAndTypeStatement;
    private final SharedSQLiteStatement updateAllToProcessStatement;

    public ProcessDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<ProcessEntity>(__db) {
            @Override
            public final String createQuery() {
                // OR ABORT: a constraint violation aborts the statement and throws, so insert()
                // skips setTransactionSuccessful and the transaction rolls back.
                return "INSERT OR ABORT INTO `ProcessEntity`(`process_id`,`process_version`,`process_hash_code`,`process_process_type`,`process_media_file_id`,`process_to_process`,`process_to_search`,`process_process_status`,`process_worker_id`,`process_to_delete`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, ProcessEntity value) {
                // Placeholders are 1-based and follow the column list of the query; each nullable
                // String becomes bindNull, and numbers are bound as longs.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                stmt.bindLong(2, value.version);
                if (value.contentHash == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.contentHash);
                }
                if (value.processType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.processType);
                }
                if (value.mediaFileId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.mediaFileId);
                }
                stmt.bindLong(6, value.toProcess);
                stmt.bindLong(7, value.toSearch);
                stmt.bindLong(8, value.processStatus);
                if (value.workerId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.workerId);
                }
                // The boolean is stored as 1 or 0; the readers below turn it back with getInt(...)
                // != 0.
                stmt.bindLong(10, value.toDelete ? 1 : 0);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProcessEntity>(__db) {
            @Override
            public final String createQuery() {
                // Rewrites every column, the key included, and finds the row by process_id in the
                // eleventh placeholder; when no row has that id, zero rows change and nothing
                // throws.
                return "UPDATE OR ABORT `ProcessEntity` SET `process_id` = ?,`process_version` = ?,`process_hash_code` = ?,`process_process_type` = ?,`process_media_file_id` = ?,`process_to_process` = ?,`process_to_search` = ?,`process_process_status` = ?,`process_worker_id` = ?,`process_to_delete` = ? WHERE `process_id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, ProcessEntity value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                stmt.bindLong(2, value.version);
                if (value.contentHash == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.contentHash);
                }
                if (value.processType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.processType);
                }
                if (value.mediaFileId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.mediaFileId);
                }
                stmt.bindLong(6, value.toProcess);
                stmt.bindLong(7, value.toSearch);
                stmt.bindLong(8, value.processStatus);
                if (value.workerId == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.workerId);
                }
                stmt.bindLong(10, value.toDelete ? 1 : 0);
                // Placeholder 11 is the WHERE key and binds the same id as placeholder 1, so
                // process_id keeps its value; a null id binds NULL, and process_id = NULL matches
                // no row.
                if (value.id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.id);
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM ProcessEntity";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "DELETE FROM ProcessEntity WHERE ProcessEntity.process_id = ?";
            }
        };
        this.updateToProcessStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Keyed by media file, not by process, so one call changes every process row of
                // that media file.
                return "UPDATE ProcessEntity SET process_to_process=? WHERE ProcessEntity.process_media_file_id=?";
            }
        };
        this.updateWorkerIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                return "UPDATE ProcessEntity SET process_worker_id=? WHERE ProcessEntity.process_id=?";
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Changes a single row by process_id; markProcessing uses it with status 1.
                return "UPDATE ProcessEntity SET process_process_status=? WHERE ProcessEntity.process_id=?";
            }
        };
        this.updateStatusByStatusStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Moves every row from one status to another in one statement; resetStatus always
                // binds 0 as the target.
                return "UPDATE ProcessEntity SET process_process_status=? WHERE ProcessEntity.process_process_status=?";
            }
        };
        this.clearWorkerIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Frees all rows held by one worker: the worker id becomes the empty string and
                // the status 0, the same values the statement below writes.
                return "UPDATE ProcessEntity SET process_worker_id='', process_process_status=0 WHERE ProcessEntity.process_worker_id=?";
            }
        };
        this.clearAllWorkerIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Matches only non-empty worker ids; rows whose process_worker_id is NULL are not
                // touched, because NULL != '' is not true in SQL.
                return "UPDATE ProcessEntity SET process_worker_id='', process_process_status=0 WHERE process_worker_id!=''";
            }
        };
        this.updateStatusByMediaAndTypeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // Both the media file id and the process type must match for a row to change.
                return "UPDATE ProcessEntity SET process_process_status=? WHERE ProcessEntity.process_media_file_id=? AND ProcessEntity.process_process_type=?";
            }
        };
        this.updateAllToProcessStatement = new SharedSQLiteStatement(__db) {
            @Override
            public final String createQuery() {
                // No WHERE clause: every row of the table gets the bound value.
                return "UPDATE ProcessEntity SET process_to_process=?";
            }
        };
    }

    @Override
    public final void insert(ProcessEntity task) {
        // Same transaction bracket as the other writes, but the adapter acquires and releases its
        // own statement inside insert().
        database.beginTransaction();
        try {
            insertAdapter.insert(task);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void setToProcess(String mediaFileId, int toProcess) {
        // The shared statement is taken before the beginTransaction()/endTransaction() bracket and released in finally after
        // endTransaction(), whether or not the update threw.
        SupportSQLiteStatement stmt = this.updateToProcessStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.bindLong(1, toProcess);
            if (mediaFileId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, mediaFileId);
            }
            // The affected row count is dropped, so zero matching rows is not reported as an
            // error.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateToProcessStatement.release(stmt);
        }
    }

    @Override
    public final void setWorkerId(String processId, String workerId) {
        SupportSQLiteStatement stmt = this.updateWorkerIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null workerId stores SQL NULL, which the != '' filter of releaseAllWorkers skips;
            // the release statements write an empty string instead.
            if (workerId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, workerId);
            }
            // A null processId binds NULL, and process_id=NULL matches nothing, so the update
            // changes zero rows.
            if (processId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, processId);
            }
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateWorkerIdStatement.release(stmt);
        }
    }

    @Override
    public final void markProcessing(String processId) {
        SupportSQLiteStatement stmt = this.updateStatusStatement.acquire();
        this.database.beginTransaction();
        try {
            // Status 1 is the value findProcessing searches for.
            stmt.bindLong(1, 1);
            if (processId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, processId);
            }
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStatusStatement.release(stmt);
        }
    }

    @Override
    public final void resetStatus(int processStatus) {
        SupportSQLiteStatement stmt = this.updateStatusByStatusStatement.acquire();
        this.database.beginTransaction();
        try {
            // The target is fixed at 0 and only the source status comes from the caller; for
            // example, resetStatus(1) turns every row at status 1 into status 0.
            stmt.bindLong(1, 0L);
            stmt.bindLong(2, processStatus);
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStatusByStatusStatement.release(stmt);
        }
    }

    @Override
    public final void releaseWorker(String workerId) {
        SupportSQLiteStatement stmt = this.clearWorkerIdStatement.acquire();
        this.database.beginTransaction();
        try {
            if (workerId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, workerId);
            }
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearWorkerIdStatement.release(stmt);
        }
    }

    @Override
    public final void releaseAllWorkers() {
        SupportSQLiteStatement stmt = this.clearAllWorkerIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // The statement has no placeholders, so nothing is bound before executing.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearAllWorkerIdStatement.release(stmt);
        }
    }

    @Override
    public final void setStatus(String mediaFileId, String processType, int processStatus) {
        SupportSQLiteStatement stmt = this.updateStatusByMediaAndTypeStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.bindLong(1, processStatus);
            if (mediaFileId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, mediaFileId);
            }
            // process_process_type=NULL never matches in SQL, so a null processType updates no
            // rows.
            if (processType == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, processType);
            }
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateStatusByMediaAndTypeStatement.release(stmt);
        }
    }

    @Override
    public final void setAllToProcess(int toProcess) {
        SupportSQLiteStatement stmt = this.updateAllToProcessStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.bindLong(1, toProcess);
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateAllToProcessStatement.release(stmt);
        }
    }

    @Override
    public final LiveData<Integer> observeProcessedCount(String mimeType) {
        // Counts process rows joined to their media file, with the status bound to 2; LIKE ? ||
        // '%' is a prefix match, so a mimeType of "image/" counts files of type "image/jpeg" and
        // "image/png".
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(ProcessEntity.process_process_status) FROM ProcessEntity, MediaFileEntity WHERE process_process_status=? AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%'", 2);
        statement.bindLong(1, 2L);
        statement.bindString(2, mimeType);
        // The query stays unreleased here; ProcessingCountLiveData reuses it for every
        // recomputation and releases it when finalized.
        return new ProcessingCountLiveData(this, statement).getLiveData();
    }

    @Override
    public final Integer getProcessedCount(String mimeType) {
        Integer result;
        // Same query as observeProcessedCount, run once on the calling thread.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(ProcessEntity.process_process_status) FROM ProcessEntity, MediaFileEntity WHERE process_process_status=? AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%'", 2);
        statement.bindLong(1, 2L);
        statement.bindString(2, mimeType);
        Cursor cursor = this.database.query(statement);
        try {
            // A missing row or a NULL value yields null rather than 0, so callers get a boxed
            // Integer that may be null.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                result = null;
            } else {
                result = Integer.valueOf(cursor.getInt(0));
            }
            return result;
        } finally {
            cursor.close();
            // Nothing reuses this query, so it is released right after the cursor closes.
            statement.release();
        }
    }

    @Override
    public final LiveData<Integer> observePendingCount(String mimeType) {
        // Counts process rows not at status 2 whose process_to_process is 1, joined to their media
        // file and filtered by the mime type prefix.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ProcessEntity, MediaFileEntity WHERE ProcessEntity.process_process_status!=2 AND ProcessEntity.process_to_process=1 AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%'", 1);
        // With a null mimeType, NULL || '%' is NULL and LIKE NULL is never true, so the count
        // comes out as 0.
        if (mimeType == null) {
            // NULL binding
            statement.bindNull(1);
        } else {
            statement.bindString(1, mimeType);
        }
        // Returns at once; the count is computed on a background executor once the LiveData gets
        // an active observer.
        return new PendingCountLiveData(this, statement).getLiveData();
    }

    @Override
    public final LiveData<Integer> observeToProcessCount(String mimeType) {
        // Same as the pending query without the status filter, so it counts every flagged row
        // whatever its status; the pending count is never larger.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ProcessEntity, MediaFileEntity WHERE ProcessEntity.process_to_process=1 AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%'", 1);
        if (mimeType == null) {
            // NULL binding
            statement.bindNull(1);
        } else {
            statement.bindString(1, mimeType);
        }
        return new ToProcessCountLiveData(this, statement).getLiveData();
    }

    @Override
    public final ProcessEntity findProcessing(String mediaFileId) {
        ProcessEntity result;
        // Looks for a row of the media file at status 1, the value markProcessing writes; with no
        // ORDER BY, SQLite decides which of several matching rows comes first.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ProcessEntity WHERE ProcessEntity.process_media_file_id=? AND ProcessEntity.process_process_status=?", 2);
        if (mediaFileId == null) {
            // NULL binding
            statement.bindNull(1);
        } else {
            statement.bindString(1, mediaFileId);
        }
        statement.bindLong(2, 1L);
        Cursor cursor = this.database.query(statement);
        try {
            // Indices are looked up by name, so the column order of SELECT * does not matter; a
            // missing column throws IllegalArgumentException.
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("process_id");
            int _cursorIndexOfVersion = cursor.getColumnIndexOrThrow("process_version");
            int _cursorIndexOfContentHash = cursor.getColumnIndexOrThrow("process_hash_code");
            int _cursorIndexOfProcessType = cursor.getColumnIndexOrThrow("process_process_type");
            int _cursorIndexOfMediaFileId = cursor.getColumnIndexOrThrow("process_media_file_id");
            int _cursorIndexOfToProcess = cursor.getColumnIndexOrThrow("process_to_process");
            int _cursorIndexOfToSearch = cursor.getColumnIndexOrThrow("process_to_search");
            int _cursorIndexOfProcessStatus = cursor.getColumnIndexOrThrow("process_process_status");
            int _cursorIndexOfWorkerId = cursor.getColumnIndexOrThrow("process_worker_id");
            int _cursorIndexOfToDelete = cursor.getColumnIndexOrThrow("process_to_delete");
            // Only the first matching row is mapped; when nothing matches, the method returns
            // null.
            if (cursor.moveToFirst()) {
                // The constructor arguments follow the column order of the INSERT, and
                // process_to_delete is read back as getInt != 0.
                result = new ProcessEntity(cursor.getString(_cursorIndexOfId), cursor.getInt(_cursorIndexOfVersion), cursor.getString(_cursorIndexOfContentHash), cursor.getString(_cursorIndexOfProcessType), cursor.getString(_cursorIndexOfMediaFileId), cursor.getInt(_cursorIndexOfToProcess), cursor.getInt(_cursorIndexOfToSearch), cursor.getInt(_cursorIndexOfProcessStatus), cursor.getString(_cursorIndexOfWorkerId), cursor.getInt(_cursorIndexOfToDelete) != 0);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public final Flowable<List<ProcessEntity>> getProcessesByAncestor(String parentId, String mimeType) {
        // Lists process rows whose media file is a descendant of parentId in MediaFileRelation,
        // filtered by the mime type prefix and ordered by date taken, newest first. ProcessEntity
        // is joined to MediaFileEntity through the WHERE clause.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT ProcessEntity.* FROM MediaFileEntity, ProcessEntity INNER JOIN MediaFileRelation ON MediaFileEntity.media_file_id = MediaFileRelation.descendant_media_file_id WHERE MediaFileRelation.ancestor_media_file_id=? AND MediaFileEntity.media_file_id=ProcessEntity.process_media_file_id AND MediaFileEntity.media_file_mime_type LIKE ? || '%' ORDER BY MediaFileEntity.media_file_date_taken DESC", 2);
        if (parentId == null) {
            // NULL binding
            statement.bindNull(1);
        } else {
            statement.bindString(1, parentId);
        }
        statement.bindString(2, mimeType);
        // RxRoom runs call() again whenever any of the three listed tables changes and emits a
        // fresh list each time, reusing the same bound statement.
        return RxRoom.createFlowable(this.database, new String[]{"MediaFileEntity", "ProcessEntity", "MediaFileRelation"}, new Callable<List<ProcessEntity>>() {
            @Override
            protected final void finalize() {
                // Every run needs the bound query, so it is released only when the Callable is
                // garbage collected.
                statement.release();
            }

            @Override
            public final List<ProcessEntity> call() throws Exception {
                List<ProcessEntity> _result;
                Cursor cursor = ProcessDaoImpl.this.database.query(statement);
                try {
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("process_id");
                    int _cursorIndexOfVersion = cursor.getColumnIndexOrThrow("process_version");
                    int _cursorIndexOfContentHash = cursor.getColumnIndexOrThrow("process_hash_code");
                    int _cursorIndexOfProcessType = cursor.getColumnIndexOrThrow("process_process_type");
                    int _cursorIndexOfMediaFileId = cursor.getColumnIndexOrThrow("process_media_file_id");
                    int _cursorIndexOfToProcess = cursor.getColumnIndexOrThrow("process_to_process");
                    int _cursorIndexOfToSearch = cursor.getColumnIndexOrThrow("process_to_search");
                    int _cursorIndexOfProcessStatus = cursor.getColumnIndexOrThrow("process_process_status");
                    int _cursorIndexOfWorkerId = cursor.getColumnIndexOrThrow("process_worker_id");
                    int _cursorIndexOfToDelete = cursor.getColumnIndexOrThrow("process_to_delete");
                    // Presized to the row count; an empty result gives an empty list, never null.
                    _result = new ArrayList<>(cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row,
                    // including the first.
                    while (cursor.moveToNext()) {
                        _result.add(new ProcessEntity(cursor.getString(_cursorIndexOfId), cursor.getInt(_cursorIndexOfVersion), cursor.getString(_cursorIndexOfContentHash), cursor.getString(_cursorIndexOfProcessType), cursor.getString(_cursorIndexOfMediaFileId), cursor.getInt(_cursorIndexOfToProcess), cursor.getInt(_cursorIndexOfToSearch), cursor.getInt(_cursorIndexOfProcessStatus), cursor.getString(_cursorIndexOfWorkerId), cursor.getInt(_cursorIndexOfToDelete) != 0));
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public final int getToProcess(String mediaFileId) {
        int result;
        // A media file can have several process rows; only the flag of the first row returned is
        // used.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT ProcessEntity.process_to_process FROM ProcessEntity WHERE ProcessEntity.process_media_file_id=?", 1);
        if (mediaFileId == null) {
            // NULL binding
            statement.bindNull(1);
        } else {
            statement.bindString(1, mediaFileId);
        }
        Cursor cursor = this.database.query(statement);
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                // A media file with no row reads as 0, the same as a stored 0, so callers cannot
                // tell the two cases apart.
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
