/*
 * Supplies the batch methods of RealFunction by calling the subclass's single-value valueAt once
 * per element, in index order. Each batch method returns a new array whose length equals the input
 * length or count.
 */
package de.seltarel.math.functions;

/**
 * simple base implementation of a real function. This class implements the array
 * and sampling methods by evaluating the single value function for each element.
 *
 */
public abstract class AbstractRealFunction implements RealFunction
{
	public AbstractRealFunction()
	{
		super();
	}
	
	@Override
	public final double[] valuesAt( final double ... xvalues )
	{
		final double[] retval = new double[xvalues.length];
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			retval[i] = this.valueAt( xvalues[i] );
		}
		
		return retval;
	}
	
	@Override
	public final float[] valuesAt( final float ... xvalues )
	{
		final float[] retval = new float[xvalues.length];
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			// Each float is widened to double for valueAt, and the result is narrowed back to
			// float.
			retval[i] = (float)this.valueAt( xvalues[i] );
		}
		
		return retval;
	}
		
	
	@Override
	public final double[] sampleRange( final int startIndex, final int step, final int count )
	{
		// A count of zero yields an empty array; a negative count makes this allocation throw
		// NegativeArraySizeException.
		final double[] retval = new double[count];
		
		int x = startIndex;
		
		for( int i = 0 ; i < count ; i ++ )
		{
			// Evaluates at startIndex + i*step, so startIndex 2, step 3, count 3 samples x = 2, 5
			// and 8.
			retval[i] = this.valueAt( (double)x );
			
			x += step;
		}
		
		return retval;
	}
	
	@Override
	public final float[] sampleRangeFloat( final int startIndex, final int step, final int count )
	{
		final float[] retval = new float[count];
		
		int x = startIndex;
		
		for( int i = 0 ; i < count ; i ++ )
		{
			retval[i] = (float)this.valueAt( (float)x );
			
			x += step;
		}
		
		return retval;
	}
}
