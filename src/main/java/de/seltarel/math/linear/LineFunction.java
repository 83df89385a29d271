/*
 * Builds the line through two points and evaluates it as y = slope*x + intercept, sampling it the
 * same way the constant function does. The constructor also stores the direction, a signed inverse
 * length, a cross product and the x-intercept form.
 */
package de.seltarel.math.linear;

/**
 * Simple linear function y=slope*x+intercept
 */
public final class LineFunction implements LinearFunction {

	private final double dx;
	private final double dy;
	private final double normScale;
	private final double cross;

	private final double slope;
	private final double inverseSlope;

	private final double intercept;
	private final double xIntercept;

	/**
	 * create a function for points (x1|y1) and (x2|y2)
	 *
	 * @param x1 first x-coordinate
	 * @param y1 first y-coordinate
	 * @param x2 second x-coordinate
	 * @param y2 second y-coordinate
	 */
	public LineFunction(double x1, double y1, double x2, double y2) {
		dx=x2-x1;
		dy=y2-y1;
		// The sign comes from x2*y1-x1*y2. If that is zero or NaN (the negated comparison catches
		// NaN), it falls back to the sign of dx and then of dy. Two identical points give 0/0, so
		// every fallback is zero and the constructor throws. For example, (0,0)-(1,1) has a cross
		// term of 0, so the sign falls back to signum(dx), which is 1.
		double sign=Math.signum((x2*y1-x1*y2)/Math.sqrt(dx*dx+dy*dy));
		if (!(Math.abs(sign)>=0.5)) {
			sign=Math.signum(dx);
		}
		if (Math.abs(sign)<0.5) {
			sign=Math.signum(dy);
		}
		if (Math.abs(sign)<0.5) {
			throw new IllegalArgumentException("invalid point pair");
		}
		// For (0,1)-(1,1): dx=1, dy=0, the sign is signum(1)=1 and the length is 1, so normScale
		// is 1.
		normScale=sign*1.0/Math.sqrt(dx*dx+dy*dy);
		// This is the negation of the term whose sign was taken above.
		cross=x1*y2-x2*y1;

		// A vertical pair (dx=0) makes slope infinite and intercept non-finite, and a horizontal
		// pair makes inverseSlope infinite. For (1,2)-(3,6): slope is 2, intercept is 0,
		// inverseSlope is 0.5 and xIntercept is 0.
		slope=dy/dx;
		inverseSlope=dx/dy;

		intercept=y1-slope*x1;
		xIntercept=x1-inverseSlope*y1;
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
			values[i]=(float)(slope*positions[i]+intercept);
		}
		return values;
	}

	@Override
	public final double[] sampleRange(int start, int step, int count) {
		final double[] values=new double[count];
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
