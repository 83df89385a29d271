/*
 * Stores and reads ProcessLimitEntity rows through a Room database, where each row holds an id, a
 * version, a process type and an integer limit. The constructor builds three statement adapters
 * (insert, delete by id, update by id) that copy entity fields into SQL placeholders, and the
 * write methods run those adapters inside a transaction. Four reads filter on
 * process_limit_process_type: one returns the limit as a plain int, one returns the whole row, and
 * two wrap the same query in LiveData or an RxJava Flowable that re-run it when the table changes.
 * The one-shot reads release their pooled statement at once, while the observable ones keep it
 * until finalization.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.database.Cursor;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessLimitEntity;

import io.reactivex.Flowable;

import java.util.Set;
import java.util.concurrent.Callable;

public final class ProcessLimitDaoImpl implements ProcessDao  {
  /**
   * Every adapter and query in this class runs against this database.
   */
  final android.arch.persistence.room.RoomDatabase __db;

  /**
   * INSERT OR ABORT makes an insert whose id already exists fail with a constraint error instead
   * of replacing the row.
   */
  private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfProcessLimitEntity;

  /**
   * Matches on process_limit_id alone, so its bind only fills placeholder 1.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProcessLimitEntity;

  /**
   * Rewrites all four columns of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfProcessLimitEntity;

  public ProcessLimitDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProcessLimitEntity = new android.arch.persistence.room.EntityInsertionAdapter<ProcessLimitEntity>(__db) {
      @Override
      public final String createQuery() {
        return "INSERT OR ABORT INTO `ProcessLimitEntity`(`process_limit_id`,`process_limit_version`,`process_limit_process_type`,`process_limit_limit`) VALUES (?,?,?,?)";
      }

      @Override
      public final void bind(android.arch.persistence.db.SupportSQLiteStatement __stmt, ProcessLimitEntity value) {
        // Placeholders are 1-based and follow the column list; the String fields are checked for
        // null and bound with bindNull, while version and limit are ints bound as longs.
        if (value.id == null) {
          __stmt.bindNull(1);
        } else {
          __stmt.bindString(1, value.id);
        }
        __stmt.bindLong(2, value.version);
        if (value.processType == null) {
          __stmt.bindNull(3);
        } else {
          __stmt.bindString(3, value.processType);
        }
        __stmt.bindLong(4, value.limit);
      }
    };
    this.__deletionAdapterOfProcessLimitEntity = new EntityDeletionOrUpdateAdapter<ProcessLimitEntity>(__db) {
      @Override
      public final String createQuery() {
        return "DELETE FROM `ProcessLimitEntity` WHERE `process_limit_id` = ?";
      }

      @Override
      public final void bind(android.arch.persistence.db.SupportSQLiteStatement __stmt, ProcessLimitEntity value) {
        if (value.id == null) {
          __stmt.bindNull(1);
        } else {
          __stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfProcessLimitEntity = new EntityDeletionOrUpdateAdapter<ProcessLimitEntity>(__db) {
      @Override
      public final String createQuery() {
        return "UPDATE OR ABORT `ProcessLimitEntity` SET `process_limit_id` = ?,`process_limit_version` = ?,`process_limit_process_type` = ?,`process_limit_limit` = ? WHERE `process_limit_id` = ?";
      }

      @Override
      public final void bind(android.arch.persistence.db.SupportSQLiteStatement __stmt, ProcessLimitEntity value) {
        if (value.id == null) {
          __stmt.bindNull(1);
        } else {
          __stmt.bindString(1, value.id);
        }
        __stmt.bindLong(2, value.version);
        if (value.processType == null) {
          __stmt.bindNull(3);
        } else {
          __stmt.bindString(3, value.processType);
        }
        __stmt.bindLong(4, value.limit);
        // Placeholder 5 feeds the WHERE clause with the same id written to column 1, so this
        // adapter can change every column except the key itself.
        if (value.id == null) {
          __stmt.bindNull(5);
        } else {
          __stmt.bindString(5, value.id);
        }
      }
    };
  }

  @Override
  public long insertEntity(ProcessLimitEntity processLimitEntity) {
    // insertAndReturnId returns the SQLite rowid of the new row.
    __db.beginTransaction();
    try {
      // setTransactionSuccessful() is reached only when the insert returns without throwing, while endTransaction() runs on every
      // path.
      long _result = __insertionAdapterOfProcessLimitEntity.insertAndReturnId(processLimitEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateEntity(ProcessLimitEntity processLimitEntity) {
    // handle returns the number of rows changed, so the result is 0 when no row has this entity's
    // id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfProcessLimitEntity.handle(processLimitEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Integer> observeProcessingCount(final String mimeType) {
    // Only the limit column is selected; if several rows share the type, the first row the cursor
    // yields is used.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT ProcessLimitEntity.process_limit_limit FROM ProcessLimitEntity WHERE ProcessLimitEntity.process_limit_process_type=?", 1);
    if (mimeType == null) {
      // binding type 1 marks the argument as NULL
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, mimeType);
    }
    // compute() runs when the LiveData becomes active and again after each invalidate(), and its
    // result becomes the LiveData's new value.
    return new android.arch.lifecycle.ComputableLiveData<Integer>() {
      private android.arch.persistence.room.InvalidationTracker.Observer _observer;

      @Override
      protected final Integer compute() {
        // The table observer is created and registered once, on the first compute; being a weak
        // observer, the registration alone does not keep this LiveData reachable.
        if (_observer == null) {
          final android.arch.lifecycle.ComputableLiveData<Integer> liveData = this;
          _observer = new android.arch.persistence.room.InvalidationTracker.Observer("ProcessLimitEntity") {
            @Override
            public final void onInvalidated(Set<String> tables) {
              // table changed, recompute the value
              liveData.invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // A missing row and a NULL limit column both yield null, so for an unknown type
          // observers receive null rather than 0.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every recompute reuses the bound statement, so release() waits until this object is finalized.
      @Override
      protected final void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int getProcessingCount(String mimeType) {
    // Same query as the LiveData variant, but run once on the calling thread.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT ProcessLimitEntity.process_limit_limit FROM ProcessLimitEntity WHERE ProcessLimitEntity.process_limit_process_type=?", 1);
    if (mimeType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, mimeType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // When no row has this type, the result is 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because the statement serves this single query only.
      _statement.release();
    }
  }

  @Override
  public Flowable<Integer> countPending(final String mimeType) {
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT ProcessLimitEntity.process_limit_limit FROM ProcessLimitEntity WHERE ProcessLimitEntity.process_limit_process_type=?", 1);
    if (mimeType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, mimeType);
    }
    // RxRoom re-invokes call() each time ProcessLimitEntity is reported changed; the statement
    // bound above is reused for every run.
    return android.arch.persistence.room.RxRoom.createFlowable(__db, new String[]{"ProcessLimitEntity"}, new Callable<Integer>() {
      @Override
      public final Integer call() {
        return readCount();
      }

      private Integer readCount() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // As in the LiveData variant, a missing row and a NULL column both give a null Integer.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement lives as long as this callable, so it is released only on finalization.
      @Override
      protected final void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ProcessLimitEntity findMediaFileByProcessId(String mimeType) {
    // Reads the whole first row for the given type instead of only the limit column.
    final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM ProcessLimitEntity WHERE ProcessLimitEntity.process_limit_process_type=?", 1);
    if (mimeType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, mimeType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is absent from the result, so a schema that lacks
      // one of these columns fails here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("process_limit_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("process_limit_version");
      final int _cursorIndexOfProcessType = _cursor.getColumnIndexOrThrow("process_limit_process_type");
      final int _cursorIndexOfLimit = _cursor.getColumnIndexOrThrow("process_limit_limit");
      final ProcessLimitEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final String _tmpProcessType;
        _tmpProcessType = _cursor.getString(_cursorIndexOfProcessType);
        final int _tmpLimit;
        _tmpLimit = _cursor.getInt(_cursorIndexOfLimit);
        // Constructor arguments follow the order id, version, process type, limit.
        _result = new ProcessLimitEntity(_tmpId,_tmpVersion,_tmpProcessType,_tmpLimit);
      } else {
        // null means no row has this process type.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
