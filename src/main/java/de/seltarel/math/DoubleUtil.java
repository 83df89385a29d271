package de.seltarel.math;

/**
 * Double operations that respect rounding
 */
public final class DoubleUtil {

	/**
	 * are values equal?
	 * works also when values are NaN,
	 * but -0 != +0
	 *
	 * @param first first value
	 * @param second second value
	 * @return equality
	 */
	public static boolean areEqual(double first, double second) {
		// Comparing bit patterns makes NaN equal to NaN and +0.0 unequal to -0.0, which plain ==
		// does not.
		return Double.isNaN(first) && Double.isNaN(second) || Double.doubleToLongBits(first) == Double.doubleToLongBits(second);
	}
}
