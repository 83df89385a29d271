package de.evdetix.citlab.decoding.arithmetic;

import com.belmezo.misc.logging.Logger2;

public class LogMath {
	private final static Logger2 log = Logger2.forTag(LogMath.class.getName());

	/**
	 *
	 * @param x ln p
	 * @param y ln q
	 *
	 * @return ln (p + q)
	 */
	public static double logAddExp(double x, double y) {
		// Factoring out the larger value keeps the exp argument at or below 0. If both are
		// negative infinity, a is returned instead of the NaN from their difference. Example: ln
		// 0.5 and ln 0.5 give ln 1 = 0.
		final double a =  Math.max(x, y);
		final double b =  Math.min(x, y);
		return  (b != Double.NEGATIVE_INFINITY) ? (a + Math.log(1+ Math.exp(b-a))) : a;
	}

	/**
	 * adds without overflow
	 * @param linedIntro added value (short)
	 * @param base base value (in int)
	 * @return the sum, or Integer.MAX_VALUE if base is Integer.MAX_VALUE or the sum would overflow
	 */
	public static int saturatedAddShort(short linedIntro, int base) {
		// Integer.MAX_VALUE acts as an absorbing infinity. Sums that would reach
		// Integer.MAX_VALUE, or Integer.MIN_VALUE or below, also return Integer.MAX_VALUE; e.g.
		// 2147483000 + 1000 gives Integer.MAX_VALUE.
		return (base != Integer.MAX_VALUE &&
				((linedIntro > 0 && (Integer.MAX_VALUE - linedIntro > base)) ||
				(linedIntro <= 0 && (Integer.MIN_VALUE - linedIntro) < base))) ? (base + linedIntro) : Integer.MAX_VALUE;
	}
	/**
	 * adds without overflow
	 * @param linedIntro added value (in int)
	 * @param base base value (in int)
	 * @return the sum, or Integer.MAX_VALUE if base is Integer.MAX_VALUE or the sum would overflow
	 */
	public static int saturatedAdd(int linedIntro, int base) {
		return (base != Integer.MAX_VALUE &&
				((linedIntro > 0 && (Integer.MAX_VALUE - linedIntro > base)) ||
				(linedIntro <= 0 && (Integer.MIN_VALUE - linedIntro) < base))) ? (base + linedIntro) : Integer.MAX_VALUE;
	}



}
