package de.seltarel.math.vectorfunction;

import java.util.Arrays;

/**
 * Scale function for vector of double values.
 * Each value of the vector is transformed by a factor,
 * it is also possible to supply an negative factor.
 */
public final class ScaleFunction implements VectorFunction {

	private double factor;

	/**
	 * Create a new ScaleFunction with the given scale factor.
	 *
	 * @param scaleFactor the factor to scale the values
	 */
	public ScaleFunction(double scaleFactor) {
		factor=scaleFactor;
	}

	@Override
	public final double apply(double value) {
		return factor*value;
	}

	@Override
	public final double[] applyAll(double... values) {
		// Works on a copy, so the caller's array is left unchanged. For example, factor -2 maps
		// {1, 3} to {-2, -6}.
		double[] elements=Arrays.copyOf(values,values.length);
		for (int i=0;i<elements.length;++i) {
			elements[i]*=factor;
		}
		return elements;
	}
}
