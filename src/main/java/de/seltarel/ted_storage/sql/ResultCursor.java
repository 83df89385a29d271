/*
 * Reads query results row by row through typed getters by column index; being AutoCloseable, it
 * fits try-with-resources.
 */
package de.seltarel.ted_storage.sql;

import de.seltarel.math.geom2d.types.Polygon2DInt;

public interface ResultCursor extends AutoCloseable {
    boolean next();

    boolean isNull(int index);

    String getString(int index);

    int getInt(int i);

    double getDouble(int i);

    byte[] getBytes(int i);

    boolean getBoolean(int i);
    
    Polygon2DInt getPolygon(int i);
}
