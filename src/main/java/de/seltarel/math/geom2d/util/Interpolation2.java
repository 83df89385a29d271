package de.seltarel.math.geom2d.util;

/**
 * Linear Interpolation;
 */
public final class Interpolation2 {

	/**
	 * scales the span end - start by percent and offsets the result by base
	 * 
	 */

	public static int scaleFromSecondBase(double percent, int start, int base,
			int end) {
		// Example: percent 0.5, start 10, base 100, end 30 gives round(20 * 0.5) + 100 = 110.
		double span = end - start;
		return ((int) Math.round(span * percent)) + base;
	}

	/**
	 * scales the span end - base by percent and offsets the result by start
	 * 
	 */

	public static int scaleFromFirstBase(double percent, int start, int base,
			int end) {
		// Same as above with base and start swapped in roles.
		double span = end - base;
		return ((int) Math.round(span * percent)) + start;
	}

}
