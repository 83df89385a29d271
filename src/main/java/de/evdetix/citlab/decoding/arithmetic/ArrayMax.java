/*
 * Finds the largest entry of a double array in one scan.
 */
package de.evdetix.citlab.decoding.arithmetic;

public final class ArrayMax {
	public static double max(double[] row) {
		// An empty array throws here; any NaN entry makes the result NaN.
		double result = row[0];
		for (double v : row){
			result = Math.max(result, v);
		}
		return result;
	}
}
