package de.seltarel.math.vectorfunction;

/**
 * Abstract class (default) implementation for the {@link VectorFunction} interface,
 * usefull functions for some implementation can be implemented here.
 */
public abstract class AbstractVectorFunction implements VectorFunction {

	@Override
	public final double[] applyAll(double... points) {
		double[] values=new double[points.length];
		for (int i=0;i<values.length;++i) {
			values[i]=apply(points[i]);
		}
		return values;
	}
}
