/*
 * Computes the count query of observeLimit and keeps it current. The first compute registers an
 * invalidation observer on MediaFileEntity, ProcessEntity and MediaFileRelation. Each change to
 * those tables makes that observer call invalidate, which runs compute again on the same bound
 * query.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

final class ProcessDao2CountLiveData extends android.arch.lifecycle.ComputableLiveData {

    final ProcessDao2 dao;

    final RoomSQLiteQuery query;

    /**
     * Held in a field because the tracker keeps only a weak reference to it; without this field
     * the observer could be collected and updates would stop.
     */
    private android.arch.persistence.room.InvalidationTracker.Observer observer;

    ProcessDao2CountLiveData(ProcessDao2 dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    protected Integer compute() {
        return computeCount();
    }

    @Override
    protected void finalize() {
        // Returns the shared query to Room's pool once this object is garbage collected.
        query.release();
    }

    private Integer computeCount() {
        if (observer == null) {
            observer = new ProcessDao2CountObserver(this, "MediaFileEntity", "ProcessEntity", "MediaFileRelation");
            dao.database.getInvalidationTracker().addWeakObserver(observer);
        }
        dao.database.beginTransaction();
        try {
            final Cursor cursor = dao.database.query(query);
            try {
                final Integer _result;
                // If there is no row, or the first column is NULL, the result is null instead of a
                // number.
                if (cursor.moveToFirst()) {
                    final Integer _tmp;
                    if (!cursor.isNull(0)) {
                        _tmp = cursor.getInt(0);
                    } else {
                        _tmp = null;
                    }
                    _result = _tmp;
                } else {
                    _result = null;
                }
                // setTransactionSuccessful() is reached only after the value was read. A throw skips it, while endTransaction() still
                // runs.
                dao.database.setTransactionSuccessful();
                return _result;
            } finally {
                cursor.close();
            }
        } finally {
            dao.database.endTransaction();
        }
    }

}
