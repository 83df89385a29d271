package de.seltarel.math.vectorfunction;

/**
 * VectorFunction interface is a simple scalar to scalar function.
 * Each scalar value is transformed by {@link #apply(double)}.
 */
public interface VectorFunction {

	/**
	 * Apply the function to a single value.
	 *
	 * @param coord the coordinate to apply
	 * @return result of the function
	 */
	double apply(double coord);

	/**
	 * Apply the function to each value.
	 *
	 * @param coords the coordinates to apply
	 * @return array of results of the function
	 */
	double[] applyAll(double... coords);
}
