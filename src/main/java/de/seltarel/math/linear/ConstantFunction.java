/*
 * Evaluates a line whose slope is fixed at zero, using the same slope*x+intercept formula as the
 * general line. For finite positions the result is the constructor's constant, while infinite or
 * NaN positions give NaN because 0*infinity is NaN.
 */
package de.seltarel.math.linear;

/**
 * Constant (value) function.
 */
public final class ConstantFunction implements LinearFunction {

	private final double slope;
	private final double intercept;

	/**
	 * create function representing an constant value
	 *
	 * @param c the constant value
	 */
	public ConstantFunction(double c) {
		slope=0;
		intercept=c;
	}

	@Override
	public final double valueAt(double position) {
		return slope*position+intercept;
	}

	@Override
	public final double[] valuesAt(double... positions) {
		final double[] values=new double[positions.length];
		for (int i=0;i<values.length;++i) {
			values[i]=slope*positions[i]+intercept;
		}
		return values;
	}

	@Override
	public final float[] valuesAt(float... positions) {
		final float[] values=new float[positions.length];
		for (int i=0;i<values.length;++i) {
			// The value is computed in double and then cast, so the constant is rounded to float.
			values[i]=(float)(slope*positions[i]+intercept);
		}
		return values;
	}

	@Override
	public final double[] sampleRange(int start, int step, int count) {
		final double[] values=new double[count];
		// x is an int that steps by step. For example, start 2, step 3, count 3 samples 2, 5 and
		// 8. A count of 0 gives an empty array, and a negative count makes the allocation throw
		// NegativeArraySizeException.
		int x=start;
		for (int i=0;i<values.length;++i,x+=step) {
			values[i]=slope*x+intercept;
		}
		return values;
	}

	@Override
	public final float[] sampleRangeFloat(int start, int step, int count) {
		final float[] values=new float[count];
		int x=start;
		for (int i=0;i<values.length;++i,x+=step) {
			values[i]=(float)(slope*x+intercept);
		}
		return values;
	}
}
