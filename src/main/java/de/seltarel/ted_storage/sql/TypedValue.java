/*
 * Wraps one query argument with a kind code; each constructor fills its matching field and kind,
 * while a null argument or no argument gives kind 10 with every value field null.
 */
package de.seltarel.ted_storage.sql;

import de.seltarel.math.geom2d.types.Polygon2DInt;

public final class TypedValue {
	public Byte byteValue;
	public Short shortValue;
	public Long longValue;
	public Float floatValue;
	public Double doubleValue;
	public Polygon2DInt polygon;
	// 0 = string, 3 = integer, 2 = boolean, 10 = null
	public final int kind;
	public Boolean booleanValue;
	public Integer integerValue;
	public String stringValue;

	public TypedValue() {
		this.kind = 10;
	}

	public TypedValue(String s) {
		if (s == null) {
			kind = 10;
		} else {
			stringValue = s;
			kind = 0;
		}
	}

	public TypedValue(Integer i) {
		if (i == null) {
			kind = 10;
		} else {
			integerValue = i;
			kind = 3;
		}
	}

	public TypedValue(Boolean b) {
		if (b == null) {
			kind = 10;
		} else {
			booleanValue = b;
			kind = 2;
		}
	}

}
