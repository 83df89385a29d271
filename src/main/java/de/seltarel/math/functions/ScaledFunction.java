package de.seltarel.math.functions;

/**
 * simple real function which multiplies the y values evaluated from an inner
 * real function by a fixed factor of -1, thus y = f( x ) * -1.
 *
 */
public final class ScaledFunction implements RealFunction
{
	private final RealFunction inner;
	/**
	 * The constructor always sets this to -1, so results match NegatedFunction. Keeping a double
	 * and a float copy lets each path multiply without a cast.
	 */
	private final double factor;
	private final float floatFactor;

	/**
	 * Creates instance for given inner function. The result will be
	 * y = f( x ) * -1.
	 * 
	 * @param rf inner function that will be multiplied with the factor
	 */
	public ScaledFunction( final RealFunction rf )
	{
		super();
		
		this.inner = rf;
		this.factor = -1.0;
		this.floatFactor = -1.0f;
	}
	
	@Override
	public final double valueAt( final double xval )
	{
		return this.inner.valueAt( xval ) * this.factor;
	}
	
	@Override
	public final double[] valuesAt( final double ... xvalues )
	{
		// The array returned by the inner function is scaled in place and returned, and no copy is
		// made here.
		final double[] retval = this.inner.valuesAt( xvalues );
		
		for( int i = 0 ; i < retval.length ; i ++ )
		{
			retval[i] *= this.factor;
		}
		
		return retval;
	}
	
	@Override
	public final float[] valuesAt( final float ... xvalues )
	{
		final float[] retval = this.inner.valuesAt( xvalues );
		
		for( int i = 0 ; i < retval.length ; i ++ )
		{
			retval[i] *= this.floatFactor;
		}
		
		return retval;
	}
	
	@Override
	public final double[] sampleRange( final int startIndex, final int step, final int count )
	{
		// Sampled arrays are scaled in place the same way.
		final double[] retval = this.inner.sampleRange( startIndex, step, count );
		
		for( int i = 0 ; i < retval.length ; i ++ )
		{
			retval[i] *= this.factor;
		}
		
		return retval;
	}
	
	@Override
	public final float[] sampleRangeFloat( final int startIndex, final int step, final int count )
	{
		final float[] retval = this.inner.sampleRangeFloat( startIndex, step, count );
		
		for( int i = 0 ; i < retval.length ; i ++ )
		{
			retval[i] *= this.floatFactor;
		}
		
		return retval;
	}
}
