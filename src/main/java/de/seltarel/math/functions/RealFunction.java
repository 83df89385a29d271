/*
 * Declares a real function y = f(x) that can be evaluated at one point, at many double or float
 * points, or at evenly stepped integer points.
 */
package de.seltarel.math.functions;

/**
 * completely numerically oriented real function. Computes y = f(x) 
 *
 */
public interface RealFunction
{
	public double valueAt( final double xval );
	
	public double[] sampleRange( final int index, final int step, final int count );

	public double[] valuesAt( final double ... xvalues );
	
	public float[] valuesAt( final float ... xvalues );
	
	public float[] sampleRangeFloat( final int index, final int step, final int count );
}
