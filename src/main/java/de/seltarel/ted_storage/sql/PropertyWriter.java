package de.seltarel.ted_storage.sql;

import de.seltarel.math.geom2d.types.Polygon2DInt;

/**
 * Collects column-name-to-value pairs for Connection writes such as insertRow and executeUpdate.
 */
public interface PropertyWriter {

	void clear();

	void remove(String string);

	void putPolygon(String string, Polygon2DInt polygon);

	void putBoolean(String string, Boolean bool);

	void putDouble(String string, Double double1);

	void putInt(String string, Integer int1);

	void putString(String string, String string2);

	void putBytes(String string, byte[] cm);
}
