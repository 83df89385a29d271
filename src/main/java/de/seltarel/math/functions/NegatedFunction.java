/*
 * Wraps another RealFunction and negates its output. Every call, single or batch, goes straight to
 * the inner function, and the batch results are passed to VectorUtil with factor -1.
 */
package de.seltarel.math.functions;

import de.seltarel.math.util.VectorUtil;

/**
 * negates a real function (simply computes y = -f(x) ).
 *
 */
public final class NegatedFunction implements RealFunction
{
	/**
	 * Set only in the constructor and dereferenced by every method, so it must not be null.
	 */
	final private RealFunction inner;

	/**
	 * Creates instance for given inner function.
	 * 
	 * @param rf inner real function whose result is negated
	 */
	public NegatedFunction( final RealFunction rf )
	{
		super();
		
		this.inner = rf;
	}
	
	@Override
	public final double valueAt( final double xval )
	{
		return -this.inner.valueAt( xval );
	}
	
	@Override
	public final double[] valuesAt( final double ... xvalues )
	{
		return VectorUtil.scale( this.inner.valuesAt( xvalues ), -1.0 );
	}
	
	@Override
	public final float[] valuesAt( final float ... xvalues )
	{
		return VectorUtil.scaleFloats( this.inner.valuesAt( xvalues ), (float)-1.0 );
	}
	
	@Override
	public final double[] sampleRange( final int startIndex, final int step, final int count )
	{
		// The inner function picks the sample points; only its outputs change sign, so an inner
		// value of 5 becomes -5.
		return VectorUtil.scale( this.inner.sampleRange( startIndex, step, count ), -1.0 );
	}
	
	@Override
	public final float[] sampleRangeFloat( final int startIndex, final int step, final int count )
	{
		return VectorUtil.scaleFloats( this.inner.sampleRangeFloat( startIndex, step, count ), (float)-1.0 );
	}
}
