/*
 * Adapts an Android Cursor to ResultCursor, whose column indexes start at 1. Every getter
 * subtracts one before it asks the cursor, so index 1 reads cursor column 0. The string, blob and
 * polygon reads check for NULL first and return null, while the int, double and boolean reads
 * return whatever the cursor converts.
 */
package de.seltarel.android.database;

import android.database.Cursor;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.ted_storage.sql.ResultCursor;

/**
 * Implementation of the result wrapper for a SQLite cursor.
 */
final class CursorWrapper implements ResultCursor {

    private final Cursor cursor;

    /**
     * Constructor.
     */
    CursorWrapper(Cursor cursor) {
        super();
        this.cursor = cursor;
    }

    @Override
    public final boolean next() {
        return cursor.moveToNext();
    }
    
    
    @Override
    public final boolean isNull(int index) {
        return cursor.isNull(index - 1);
    }
    
    
    @Override
    public final String getString(int index) {
        return (cursor.isNull(index - 1)) ? null : cursor.getString(index - 1);
    }
    
    @Override
    public final int getInt(int index) {
        return cursor.getInt(index - 1);
    }
    
    @Override
    public final double getDouble(int index) {
        return cursor.getDouble(index - 1);
    }
    
    @Override
    public final byte[] getBytes(int index) {
        return (cursor.isNull(index - 1)) ? null : cursor.getBlob(index - 1);
    }
    
    @Override
    public final boolean getBoolean(int index) {
        // Only a stored 1 reads as true; 0, 2 or any other value gives false.
        return cursor.getInt(index - 1) == 1;
    }
    
    @Override
    public final Polygon2DInt getPolygon(int index) {
        // The stored text is turned back into a polygon by PolygonUtil.parse, which reverses the
        // toText form that ContentValuesWrapper.putPolygon writes.
        return (cursor.isNull(index - 1)) ? null : PolygonUtil.parse(cursor.getString(index - 1));
    }

    @Override
    public final void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
