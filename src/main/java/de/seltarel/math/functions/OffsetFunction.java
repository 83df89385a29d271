package de.seltarel.math.functions;

import de.seltarel.math.util.VectorUtil;

/**
 * this function is useful for adding an offset to an evaluation y = f( x ) + o. Thus
 * it wraps an inner function, which will have it's output value added to given
 * offset number.
 *
 */
public final class OffsetFunction implements RealFunction
{
	private final RealFunction inner;
	private final double offset;
	/**
	 * Holds the offset rounded to float once at construction. The float paths add this value, so
	 * their results can differ from the double paths by that rounding, for example 0.1f versus
	 * 0.1.
	 */
	private final float floatOffset;

	/**
	 * Creates instance with given inner function and offset to be used for
	 * calculation of final results. 
	 * 
	 * @param rf inner real function to be used for calculation
	 * @param o offset to be added to y = f( x ) functionality
	 */
	public OffsetFunction( final RealFunction rf, final double o )
	{
		super();
		
		this.inner = rf;
		this.offset = o;
		this.floatOffset = (float)o;
	}
	
	@Override
	public final double valueAt( final double xval )
	{
		// Example: f(x) = 2 and o = 0.5 give 2.5.
		return this.inner.valueAt( xval ) + this.offset;
	}
	
	@Override
	public final double[] valuesAt( final double ... xvalues )
	{
		return VectorUtil.addScalar( this.inner.valuesAt( xvalues ), this.offset );
	}
	
	@Override
	public final float[] valuesAt( final float ... xvalues )
	{
		return VectorUtil.addScalarFloats( this.inner.valuesAt( xvalues ), this.floatOffset );
	}
	
	@Override
	public final double[] sampleRange( final int startIndex, final int step, final int count )
	{
		return VectorUtil.addScalar( this.inner.sampleRange( startIndex, step, count ), this.offset );
	}
	
	@Override
	public final float[] sampleRangeFloat( final int startIndex, final int step, final int count )
	{
		return VectorUtil.addScalarFloats( this.inner.sampleRangeFloat( startIndex, step, count ), this.floatOffset );
	}
}
