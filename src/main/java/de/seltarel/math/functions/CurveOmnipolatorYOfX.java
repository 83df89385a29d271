package de.seltarel.math.functions;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.ArrayUtil;
import com.belmezo.misc.util.Tuples;

import de.seltarel.math.linear.ConstantFunction;
import de.seltarel.math.linear.LineFunction;
import de.seltarel.math.util.VectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A real function which approximates a curve in the xy plane. To do so, it accepts
 * a set of data points and computes a covering set of pieces that will be evaluated
 * independently for input coordinates. It uses linear functions between each pair
 * of points.
 */
public final class CurveOmnipolatorYOfX implements RealFunction
{
	/**
	 * Keys are midpoints of consecutive input x values, in ascending order. Each value is the line
	 * through those two input points. A single input point instead gives one constant function
	 * keyed at its own x.
	 */
	private final TreeMap<Double, RealFunction> segmentMap;
	/**
	 * Static and shared by every instance, and read on each batch call. It selects the batch
	 * evaluator. NEW_VERIFY runs both evaluators and throws if their results differ in any bit.
	 */
	public enum CalcMode { OLD, NEW, NEW_VERIFY };
	public static CalcMode calcMode = CalcMode.NEW;
	/**
	 * Smallest key. Batch inputs below it are evaluated by the first segment alone.
	 */
	private final double minX;
	/**
	 * Exponent of the distance weights used to blend neighbouring segments. It is always 2.
	 */
	private final int degree;
	
	// x, segment function
	private final ArrayList<Pair<Double, RealFunction>> segments;
	
	/**
	 * xvals need not be sorted, because segments are keyed by midpoint and the map orders them.
	 * Two point pairs with the same midpoint share one key, and the later pair replaces the
	 * earlier one. Mismatched lengths or empty input throw.
	 */
	public CurveOmnipolatorYOfX( final double[] xvals, final double[] yvals )
	{
		super();
		
		if( xvals.length != yvals.length ) throw new IllegalArgumentException( "xvals.length != yvals.length" );
		if( xvals.length == 0 ) throw new IllegalArgumentException( "xvals and yvals are empty" );
		
		final TreeMap<Double, RealFunction> realFunctionMapLocal = new TreeMap<Double, RealFunction>();
		
		final int count = xvals.length;
		
		if( count == 1 )
		{
			realFunctionMapLocal.put( xvals[0], new ConstantFunction( yvals[0] ) );
		}
		else
		{
			for( int i = 1 ; i < count ; i ++ )
			{
				final double x1 = xvals[ i-1 ];
				final double x2 = xvals[ i ];
				final double y1 = yvals[ i-1 ];
				final double y2 = yvals[ i ];
				
				// Example: points (0, 0) and (2, 4) give key 1.0 and the line through both points.
				final double xmid_i = ( x1 + x2 ) / 2.0;
				
				realFunctionMapLocal.put( xmid_i, new LineFunction( x1, y1, x2, y2 ) );
			}
		}
		this.segmentMap = new TreeMap<Double, RealFunction>( realFunctionMapLocal );
		// For one point this is that point's x. Otherwise it is the lowest midpoint, which need
		// not be the lowest input x.
		this.minX = this.segmentMap.firstKey();
		this.degree = 2;
		
		// Indexed copy of the map in ascending key order, used by the batch evaluators.
		this.segments = new ArrayList<Pair<Double,RealFunction>>();
		
		for( final Map.Entry<Double, RealFunction> entry : this.segmentMap.entrySet() )
		{
			this.segments.add( Tuples.<Double,RealFunction>pair( entry.getKey(), entry.getValue() ) );
		}
	}
	
	/**
	 * Blends the two segments whose keys bracket x. Each segment is weighted by the squared
	 * distance from x to the other key, so a segment dominates near its own key. Exactly at a key,
	 * or outside the key range, only one segment is evaluated, and outside the range its line
	 * extends beyond the points.
	 */
	@Override
	public double valueAt( double x )
	{
		final double retval;
		
		if( this.segmentMap.size() <= 0 )
		{
			retval = Double.NaN;
		}
		else if( this.segmentMap.size() < 2 )
		{
			retval = this.segmentMap.firstEntry().getValue().valueAt( x );
		}
		else
		{
			final Map.Entry<Double,RealFunction> below, above;
			
			final boolean hasBelow;
			final boolean hasAbove;
			
			below = this.segmentMap.floorEntry( x );
			above = this.segmentMap.ceilingEntry( x );
			
			hasBelow = below != null;
			hasAbove = above != null;
			
			// floorEntry equals ceilingEntry only when x is itself a key.
			if( !hasBelow || !hasAbove || below.equals( above ) )
			{
				if( below != null )
				{
					retval = below.getValue().valueAt( x );
				}
				else if( above != null )
				{
					retval = above.getValue().valueAt( x );
				}
				else
				{
					throw new RuntimeException( "algorithm error" );
				}
			}
			else
			{
				final double x1;
				final double x2;
				
				x1 = below.getKey();
				x2 = above.getKey();
				
				final double x_00 = x - x1;
				final double x_01 = x2 - x;
				
				double x_00_pow = 1.0;
				double x_01_pow = 1.0;
				
				// power this.degree
				
				for( int i = 0 ; i < this.degree ; i ++ )
				{
					x_00_pow *= x_00;
					x_01_pow *= x_01;
				}
				
				final double y_above = x_00_pow * above.getValue().valueAt( x );
				
				final double y_mix = below.getValue().valueAt( x ) * x_01_pow + y_above;
				
				// Example: keys 1 and 3 with x = 1.5 give weight 2.25 for below and 0.25 for
				// above, so the result is 0.9 * below + 0.1 * above. Both distances are positive
				// here because x lies strictly between the keys.
				retval = y_mix / ( x_01_pow + x_00_pow );
			}
		}
		
		return retval;
	}

/**
 * Requires xvalues in ascending order. The result has the same length and order as the input.
 */
private double[] dispatchDouble( final double ... xvalues )
	{
		final double[] retval;

		switch( CurveOmnipolatorYOfX.calcMode )
		{
			case OLD:
			{
				retval = this.evaluateOld( xvalues );
				
				break;
			}
			
			case NEW:
			{
				retval = this.evaluateNew( xvalues );
				
				break;
			}
			
			case NEW_VERIFY:
			{
				final double[] debugArr = this.evaluateOld( xvalues );
				
				retval = this.evaluateNew( xvalues );
				
				// Arrays.equals compares bit patterns, so NaN matches NaN but 0.0 and -0.0 do not
				// match.
				if( !Arrays.equals( debugArr, retval ) )
				{
					throw new RuntimeException( "new algorithm error" );
				}
				
				break;
			}
			
			default:
			{
				throw new IllegalArgumentException( "invalid calc mode" );
			}
		}//end switch statement
		
		return retval;
	}
	
	/**
	 * Walks the sorted x values once. A leading run below minX goes to the first segment. Each run
	 * in [key(i-1), key(i)) is blended between segments i-1 and i. The remainder, at or above the
	 * last key, goes to the last segment.
	 */
	private double[] evaluateOld( final double ... xvalues )
	{
		final List<Double> retval = new ArrayList<Double>();
		
		int last_index = 0;
		
		// if the x coordinate given is smaller than minX we will use segmentEndpointFunctions of
		// the first segment for evaluation
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			// Stops at the first value at or above minX, so only a leading run is counted.
			if( xvalues[i] < this.minX )
			{
				last_index ++;
			}
			else break;
		}
		
		if( last_index > 0 )
		{
			// evaluate endpointFunction of first segment
			
			retval.addAll( ArrayUtil.toDoubleList( this.segments.get( 0 ).second.valuesAt( Arrays.copyOf( xvalues, last_index ) ) ) );
		}
		
		for( int i = 1 ; i < this.segments.size() ; i ++ )
		{
			final Pair<Double,RealFunction> p1 = this.segments.get( i-1 );
			final Pair<Double,RealFunction> p2 = this.segments.get( i );
			
			final double f1 = p1.first;
			final double f2 = p2.first;
			
			// detect indices in group between current segment
			
			final int first_index = last_index;
			
			int second_index = first_index;
			
			// Collects the run of values below the next key. A value equal to that key belongs to
			// the following pair.
			for( int j = first_index ; j < xvalues.length ; j ++ )
			{
				if( xvalues[j] < f2 )
				{
					second_index ++;
				}
				else break;
			}
			
			if( second_index > first_index )
			{
				// compute average between both
				
				final List<Double> y1 = ArrayUtil.toDoubleList( this.segments.get( i-1 ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) ) );
				final List<Double> y2 = ArrayUtil.toDoubleList( this.segments.get( i ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) ) );
				
				for( int j = 0 ; j < y1.size() ; j ++ )
				{
					final double xval = xvalues[ j + first_index ];
					
					// Same weighting as valueAt. At xval = f1 the weight of y2 is zero, so the
					// result is y1.
					final double x1 = xval - f1;
					final double x2 = f2 - xval;
					
					double x1_pow = 1.0;
					double x2_pow = 1.0;
					
					for( int k = 0 ; k < this.degree ; k ++ )
					{
						x1_pow *= x1;
						x2_pow *= x2;
					}
					
					final double yval =
							(
									( y2.get( j ) * x1_pow ) +
									( y1.get( j ) * x2_pow )
							) / ( x2_pow + x1_pow );
					
					retval.add( yval );
				}
			}
			
			// The next pair starts where this run ended, so every input is used once and the
			// output keeps the input order.
			last_index = second_index;
		}
		
		// if some evaluation set has left, evaluate with last segment
		
		if( last_index < xvalues.length )
		{
			// sequence: ( last_index, length )
			
			retval.addAll( ArrayUtil.toDoubleList( this.segments.get( this.segments.size() - 1 ).second.valuesAt( Arrays.copyOfRange( xvalues, last_index, xvalues.length ) ) ) );
		}
		
		return ArrayUtil.toDoubleArray( retval, new double[ retval.size() ] );
	}
	
	/**
	 * Same partition and formula as evaluateOld, but it writes into a preallocated array instead
	 * of a boxed list. NEW_VERIFY expects identical bits from both evaluators.
	 */
	private double[] evaluateNew( final double ... xvalues )
	{
		final double[] retval = new double[ xvalues.length ];
		
		int last_index = 0;
		
		// if the x coordinate given is smaller than minX we will use segmentEndpointFunctions of
		// the first segment for evaluation
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			if( xvalues[i] < this.minX )
			{
				last_index ++;
			}
			else break;
		}
		
		int index = 0;
		
		if( last_index > 0 )
		{
			// evaluate endpointFunction of first segment
			
			final double[] values = this.segments.get( 0 ).second.valuesAt( Arrays.copyOf( xvalues, last_index ) );
			
			System.arraycopy( values, 0, retval, 0, last_index );
			
			// From here on, index marks the next output slot and keeps pace with last_index.
			index = last_index;
		}
		
		for( int i = 1 ; i < this.segments.size() ; i ++ )
		{
			final Pair<Double,RealFunction> p1 = this.segments.get( i-1 );
			final Pair<Double,RealFunction> p2 = this.segments.get( i );
			
			final double f1 = p1.first;
			final double f2 = p2.first;
			
			// detect indices in group between current segment
			
			final int first_index = last_index;
			
			int second_index = first_index;
			
			for( int j = first_index ; j < xvalues.length ; j ++ )
			{
				if( xvalues[j] < f2 )
				{
					second_index ++;
				}
				else break;
			}
			
			if( second_index > first_index )
			{
				// compute average between both
				
				final double[] y1 = this.segments.get( i-1 ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) );
				final double[] y2 = this.segments.get( i ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) );
				
				for( int j = 0 ; j < y1.length ; j ++ )
				{
					final double xval = xvalues[ j + first_index ];
					
					final double x1 = xval - f1;
					final double x2 = f2 - xval;
					
					double x1_pow = 1.0;
					double x2_pow = 1.0;
					
					for( int k = 0 ; k < this.degree ; k ++ )
					{
						x1_pow *= x1;
						x2_pow *= x2;
					}
					
					final double yval =
							(
									( y2[ j ] * x1_pow ) +
									( y1[ j ] * x2_pow )
							) / ( x2_pow + x1_pow );
					
					retval[ index ] = yval;
					index ++;
				}
			}
			
			last_index = second_index;
		}
		
		// if some evaluation set has left, evaluate with last segment
		
		if( last_index < xvalues.length )
		{
			// sequence: ( last_index, length )
			
			final double[] values = this.segments.get( this.segments.size() - 1 ).second.valuesAt( Arrays.copyOfRange( xvalues, last_index, xvalues.length ) );
			
			// Fills the tail, so together with the earlier writes every slot is set once.
			System.arraycopy( values, 0, retval, index, values.length );
		}
		
		return retval;
	}
	
	private float[] dispatchFloat( final float ... xvalues )
	{
		final float[] retval;

		switch( CurveOmnipolatorYOfX.calcMode )
		{
			case OLD:
			{
				retval = this.evaluateOldFloat( xvalues );
				
				break;
			}
			
			case NEW:
			{
				retval = this.evaluateNewFloat( xvalues );
				
				break;
			}
			
			case NEW_VERIFY:
			{
				final float[] debugArr = this.evaluateOldFloat( xvalues );
				
				retval = this.evaluateNewFloat( xvalues );
				
				if( !Arrays.equals( debugArr, retval ) )
				{
					throw new RuntimeException( "new algorithm error" );
				}
				
				break;
			}
			
			default:
			{
				throw new IllegalArgumentException( "invalid calc mode" );
			}
		}//end switch statement
		
		return retval;
	}
	
	/**
	 * Float counterpart of evaluateOld. Segment keys are rounded to float for the run bounds and
	 * weights, while the minX scan compares in double.
	 */
	private float[] evaluateOldFloat( final float ... xvalues )
	{
		final List<Float> retval = new ArrayList<Float>();
		
		int last_index = 0;
		
		// if the x coordinate given is smaller than minX we will use segmentEndpointFunctions of
		// the first segment for evaluation
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			if( xvalues[i] < this.minX )
			{
				last_index ++;
			}
			else break;
		}
		
		if( last_index > 0 )
		{
			// evaluate endpointFunction of first segment
			
			retval.addAll( ArrayUtil.toFloatList( this.segments.get( 0 ).second.valuesAt( Arrays.copyOf( xvalues, last_index ) ) ) );
		}
		
		for( int i = 1 ; i < this.segments.size() ; i ++ )
		{
			final Pair<Double,RealFunction> p1 = this.segments.get( i-1 );
			final Pair<Double,RealFunction> p2 = this.segments.get( i );
			
			final float f1 = (float)p1.first.doubleValue();
			final float f2 = (float)p2.first.doubleValue();
			
			// detect indices in group between current segment
			
			final int first_index = last_index;
			
			int second_index = first_index;
			
			for( int j = first_index ; j < xvalues.length ; j ++ )
			{
				if( xvalues[j] < f2 )
				{
					second_index ++;
				}
				else break;
			}
			
			if( second_index > first_index )
			{
				// compute average between both
				
				final List<Float> y1 = ArrayUtil.toFloatList( this.segments.get( i-1 ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) ) );
				final List<Float> y2 = ArrayUtil.toFloatList( this.segments.get( i ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) ) );
				
				for( int j = 0 ; j < y1.size() ; j ++ )
				{
					final float xval = xvalues[ j + first_index ];
					
					final float x1 = xval - f1;
					final float x2 = f2 - xval;
					
					float x1_pow = 1.0f;
					float x2_pow = 1.0f;
					
					for( int k = 0 ; k < this.degree ; k ++ )
					{
						x1_pow *= x1;
						x2_pow *= x2;
					}
					
					final float yval =
							(
									( y2.get( j ) * x1_pow ) +
									( y1.get( j ) * x2_pow )
							) / ( x2_pow + x1_pow );
					
					retval.add( yval );
				}
			}
			
			last_index = second_index;
		}
		
		// if some evaluation set has left, evaluate with last segment
		
		if( last_index < xvalues.length )
		{
			// sequence: ( last_index, length )
			
			retval.addAll( ArrayUtil.toFloatList( this.segments.get( this.segments.size() - 1 ).second.valuesAt( Arrays.copyOfRange( xvalues, last_index, xvalues.length ) ) ) );
		}
		
		return ArrayUtil.toFloatArray( retval, new float[ retval.size() ] );
	}
	
	/**
	 * Float counterpart of evaluateNew, with the same key rounding as evaluateOldFloat.
	 */
	private float[] evaluateNewFloat( final float ... xvalues )
	{
		final float[] retval = new float[ xvalues.length ];
		
		int last_index = 0;
		
		// if the x coordinate given is smaller than minX we will use segmentEndpointFunctions of
		// the first segment for evaluation
		
		for( int i = 0 ; i < xvalues.length ; i ++ )
		{
			if( xvalues[i] < this.minX )
			{
				last_index ++;
			}
			else break;
		}
		
		int index = 0;
		
		if( last_index > 0 )
		{
			// evaluate endpointFunction of first segment
			
			final float[] values = this.segments.get( 0 ).second.valuesAt( Arrays.copyOf( xvalues, last_index ) );
			
			System.arraycopy( values, 0, retval, 0, last_index );
			
			index = last_index;
		}
		
		for( int i = 1 ; i < this.segments.size() ; i ++ )
		{
			final Pair<Double,RealFunction> p1 = this.segments.get( i-1 );
			final Pair<Double,RealFunction> p2 = this.segments.get( i );
			
			final float f1 = (float)p1.first.doubleValue();
			final float f2 = (float)p2.first.doubleValue();
			
			// detect indices in group between current segment
			
			final int first_index = last_index;
			
			int second_index = first_index;
			
			for( int j = first_index ; j < xvalues.length ; j ++ )
			{
				if( xvalues[j] < f2 )
				{
					second_index ++;
				}
				else break;
			}
			
			if( second_index > first_index )
			{
				// compute average between both
				
				final float[] y1 = this.segments.get( i-1 ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) );
				final float[] y2 = this.segments.get( i ).second.valuesAt( Arrays.copyOfRange( xvalues, first_index, second_index ) );
				
				for( int j = 0 ; j < y1.length ; j ++ )
				{
					final float xval = xvalues[ j + first_index ];
					
					final float x1 = xval - f1;
					final float x2 = f2 - xval;
					
					float x1_pow = 1.0f;
					float x2_pow = 1.0f;
					
					for( int k = 0 ; k < this.degree ; k ++ )
					{
						x1_pow *= x1;
						x2_pow *= x2;
					}
					
					final float yval =
							(
									( y2[ j ] * x1_pow ) +
									( y1[ j ] * x2_pow )
							) / ( x2_pow + x1_pow );
					
					retval[ index ] = yval;
					index ++;
				}
			}
			
			last_index = second_index;
		}
		
		// if some evaluation set has left, evaluate with last segment
		
		if( last_index < xvalues.length )
		{
			// sequence: ( last_index, length )
			
			final float[] values = this.segments.get( this.segments.size() - 1 ).second.valuesAt( Arrays.copyOfRange( xvalues, last_index, xvalues.length ) );
			
			System.arraycopy( values, 0, retval, index, values.length );
		}
		
		return retval;
	}
	
	/**
	 * Evaluates each distinct x once. The inputs are sorted and de-duplicated through a TreeMap,
	 * evaluated as an ascending set, and each result is copied back to every original position.
	 * Example: {3, 1, 3} gives evalset {1, 3} and mapping {[1], [0, 2]}. Empty input gives an
	 * empty array.
	 */
	@Override
	public double[] valuesAt( final double ... xvalues )
	{
		final double[] retval;
		
		if( this.segmentMap.size() <= 0 )
		{
			retval = null;
		}
		else if( this.segmentMap.size() < 2 )
		{
			// A single segment needs no blending or sorting, so the call goes straight to it. This
			// covers one input point and also two input points.
			retval = this.segmentMap.firstEntry().getValue().valuesAt( xvalues );
		}
		else
		{
			// we sort that array by identifying all different value in it and the indices they occurred
			
			@SuppressWarnings( "unchecked" )
			final Map<Double, List<Integer>> indexMap = new TreeMap<Double, List<Integer>>();
			
			for( int i = 0 ; i < xvalues.length ; i ++ )
			{
				// Keys compare with Double.compareTo, so 0.0 and -0.0 become separate entries.
				if ( !indexMap.containsKey( xvalues[i] ) ) indexMap.put( xvalues[i], new ArrayList<Integer>() );
				
				indexMap.get( xvalues[i] ).add( i );
			}
			
			// build evalset and mapping structure
			
			final double[] evalset = new double[ indexMap.size() ];
			final int[][] mapping = new int[ indexMap.size() ][];
			
			// right currently the map is sorted ascending, so when writing down those
			// values when iterating the values will be ascending, too
			
			int j = 0;
			for( final Map.Entry<Double, List<Integer>> entry : indexMap.entrySet() )
			{
				evalset[j] = entry.getKey();
				
				mapping[j] = ArrayUtil.toIntArray( entry.getValue(), new int[ entry.getValue().size() ] );
				
				j ++;
			}

			// compute result array either with old or new mode
			
			double[] computed = this.dispatchDouble( evalset );
			
			// reorder computed values in correct order
			
			retval = new double[ xvalues.length ];
			
			// this routine decompact the transient array by redistributing already computed values to the corresponding place in the
			// right order
			
			for( int i = 0 ; i < computed.length ; i ++ )
			{
				// mapping[i] lists every original position of evalset[i].
				for( final int index : mapping[i] )
				{
					retval[ index ] = computed[i];
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Float counterpart of the double valuesAt, with the same sort, de-duplicate and scatter
	 * steps.
	 */
	@Override
	public float[] valuesAt( final float ... xvalues )
	{
		final float[] retval;
		
		if( this.segmentMap.size() <= 0 )
		{
			retval = null;
		}
		else if( this.segmentMap.size() < 2 )
		{
			retval = this.segmentMap.firstEntry().getValue().valuesAt( xvalues );
		}
		else
		{
			// we sort that array by identifying all different value in it and the indices they occurred
			
			@SuppressWarnings( "unchecked" )
			final Map<Float, List<Integer>> indexMap = new TreeMap<Float, List<Integer>>();
			
			for( int i = 0 ; i < xvalues.length ; i ++ )
			{
				if ( !indexMap.containsKey( xvalues[i] ) ) indexMap.put( xvalues[i], new ArrayList<Integer>() );
				
				indexMap.get( xvalues[i] ).add( i );
			}
			
			// build evalset and mapping structure
			
			final float[] evalset = new float[ indexMap.size() ];
			final int[][] mapping = new int[ indexMap.size() ][];
			
			// right currently the map is sorted ascending, so when writing down those
			// values when iterating the values will be ascending, too
			
			int j = 0;
			for( final Map.Entry<Float, List<Integer>> entry : indexMap.entrySet() )
			{
				evalset[j] = entry.getKey();
				
				mapping[j] = ArrayUtil.toIntArray( entry.getValue(), new int[ entry.getValue().size() ] );
				
				j ++;
			}

			// compute result array either with old or new mode
			
			float[] computed = this.dispatchFloat( evalset );
			
			// reorder computed values in correct order
			
			retval = new float[ xvalues.length ];
			
			// this routine decompact the transient array by redistributing already computed values to the corresponding place in the
			// right order
			
			for( int i = 0 ; i < computed.length ; i ++ )
			{
				for( final int index : mapping[i] )
				{
					retval[ index ] = computed[i];
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Evaluates the progression directly, without de-duplication. A zero step throws.
	 */
	@Override
	public double[] sampleRange( final int startIndex, final int step, final int count )
	{
		final double[] retval;

		if( step > 0 )
		{
			retval = this.dispatchDouble( VectorUtil.progression( startIndex, step, count ) );
		}
		else if( step < 0 )
		{
			// A negative step gives descending x, but the evaluators need ascending input. The
			// sequence is therefore reversed before evaluation and the results reversed back.
			retval = VectorUtil.reverseDoubles( this.dispatchDouble( VectorUtil.reverseDoubles( VectorUtil.progression( startIndex, step, count ) ) ) );
		}
		else
		{
			throw new IllegalArgumentException( "step size == 0" );
		}
		
		return retval;
	}
	
	@Override
	public float[] sampleRangeFloat( final int startIndex, final int step, final int count )
	{
		final float[] retval;

		if( step > 0 )
		{
			retval = this.dispatchFloat( VectorUtil.progressionFloats( startIndex, step, count ) );
		}
		else if( step < 0 )
		{
			retval = VectorUtil.reverseFloats( this.dispatchFloat( VectorUtil.reverseFloats( VectorUtil.progressionFloats( startIndex, step, count ) ) ) );
		}
		else
		{
			throw new IllegalArgumentException( "step size == 0" );
		}
		
		return retval;
	}
}
