/*
 * Collects the column values of one row into an Android ContentValues for SqliteStorage to insert
 * or update. Every null argument becomes an explicit NULL entry, so the key is never skipped.
 * Polygons are written as their PolygonUtil text form, which puts them in a string column.
 * SqliteStorage reads the wrapped values straight from the field, so this is the only writer type
 * it can use.
 */
package de.seltarel.android.database;

import android.content.ContentValues;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.ted_storage.sql.PropertyWriter;

/**
 * Wrapper implementation of the PropertyWriter using the ContentValues of
 * android.
 * 
 */
public final class ContentValuesWrapper implements PropertyWriter {
    
    /**
     * Package-visible so SqliteStorage can pass this exact object to insert and update. It is the
     * instance the caller handed in, because the constructor only stores the reference.
     */
    ContentValues values;
    
    /**
     * Constructor.
     * 
     * @param contentValues the content values
     */
    public ContentValuesWrapper(ContentValues contentValues) {
        this.values = contentValues;
    }

    /**
     * Two wrappers are equal when their ContentValues are equal, so equality and the hash follow
     * the current contents and change as keys are put.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ContentValuesWrapper
                && values.equals(((ContentValuesWrapper) obj).values);
    }

    @Override
    public final int hashCode() {
        return values.hashCode();
    }

    @Override
    public final void putInt(String key, Integer value) {
        if(value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public final void putDouble(String key, Double value) {
        if(value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public final void putBoolean(String key, Boolean value) {
        if(value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public final void putBytes(String key, byte[] value) {
        if(value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
    @Override
    public final void putPolygon(String key, Polygon2DInt poly) {
        if(poly == null) {
            values.putNull(key);
        } else {
            // Goes through putString, so the polygon text is stored in the same way as any other
            // string value.
            putString(key, PolygonUtil.toText(poly));
        }
    }

    @Override
    public final void remove(String key) {
        // The key stays in the values with a NULL, so an update that uses this writer sets that
        // column to NULL.
        values.putNull(key);
    }

    @Override
    public final void clear() {
        values.clear();
    }

    @Override
    public final void putString(String key, String value) {
        if(value == null) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }
    
}
