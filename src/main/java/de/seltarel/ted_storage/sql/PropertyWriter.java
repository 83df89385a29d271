/*
 * Collects column values by column name for Connection.insertRow and Connection.executeUpdate,
 * with one put method per supported type, including polygons and byte arrays.
 */
package de.seltarel.ted_storage.sql;

import de.seltarel.math.geom2d.types.Polygon2DInt;

public interface PropertyWriter {

	void clear();

	void remove(String column);

	void putPolygon(String column, Polygon2DInt polygon);

	void putBoolean(String column, Boolean value);

	void putDouble(String column, Double value);

	void putInt(String column, Integer value);

	void putString(String column, String value);

	void putBytes(String column, byte[] value);
}
