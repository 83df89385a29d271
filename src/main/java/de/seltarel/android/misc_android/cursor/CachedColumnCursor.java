/*
 * Wraps a Cursor so columns can be read by name. Each name is resolved to an index once and kept
 * in a per-instance map, so repeated reads on any row skip the lookup.
 */
package de.seltarel.android.misc_android.cursor;

import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;

import java.util.HashMap;

public class CachedColumnCursor extends CrossProcessCursorWrapper {

    private HashMap<String, Integer> columnIndexCache;

    public CachedColumnCursor(Cursor cursor) {
        super(cursor);
        this.columnIndexCache = new HashMap<>();
    }

    /**
     * Checks the cache first. On a miss it asks getColumnIndexOrThrow, so an unknown name throws
     * IllegalArgumentException and nothing is cached for it.
     */
    private int findColumnIndex(String columnName) {
        Integer index = this.columnIndexCache.get(columnName);
        if (index == null) {
            index = getColumnIndexOrThrow(columnName);
            this.columnIndexCache.put(columnName, index);
        }

        //noinspection ConstantConditions
        return index;
    }

    public final String getStringByName(String columnName) {
        return getString(findColumnIndex(columnName));
    }

    public final int getIntByName(String columnName) {
        return getInt(findColumnIndex(columnName));
    }

    public final long getLongByName(String columnName) {
        return getLong(findColumnIndex(columnName));
    }
}
