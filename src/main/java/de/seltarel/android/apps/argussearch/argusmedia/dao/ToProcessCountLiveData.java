/*
 * Backs observeToProcessCount: the DAO passes a count query already bound to a mime type, and
 * compute() queries it again on every recomputation. The ToProcessCountObserver registered during
 * the first compute() calls invalidate() on table changes, which schedules the next computation.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

/**
 * Runs the count query of the DAO and
 * runs it again whenever ProcessEntity
 * or MediaFileEntity change.
 */
@SuppressWarnings("ALL")
final class ToProcessCountLiveData extends ComputableLiveData<Integer> {
    /**
     * The tracker holds observers weakly, so this field is what keeps the observer alive for as
     * long as this LiveData exists.
     */
    private InvalidationTracker.Observer _observer;
    final ProcessDaoImpl dao;
    final RoomSQLiteQuery statement;

    ToProcessCountLiveData(ProcessDaoImpl dao, RoomSQLiteQuery statement) {
        super();
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    protected final Integer compute() {
        Integer result;
        if (this._observer == null) {
            this._observer = new ToProcessCountObserver(this, "ProcessEntity", "MediaFileEntity");
            dao.database.getInvalidationTracker().addWeakObserver(this._observer);
        }
        Cursor cursor = dao.database.query(statement);
        try {
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    result = null;
                }
                else {
                    result = Integer.valueOf(cursor.getInt(0));
                }
            }
            else {
                result = null;
            }
            return result;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    protected final void finalize() {
        // The bound statement serves every compute() call and is handed back to Room's pool only
        // when this object is collected.
        statement.release();
    }
}
