/*
 * Mirrors 2D points so x becomes w1 - x while y stays. A second flip restores the point, so the
 * invert methods reuse the forward mapping and invert() returns this object itself.
 */
package de.seltarel.imaging.util;

import de.seltarel.math.trafo.ITransform;

final class FlipXTransform implements ITransform {
	final double w1;

	FlipXTransform(double d)  {
		w1 = d;
	}

	public final boolean supportsDim(int i) {
		return i == 2;
	}

	/**
	 * Mirrors x at w1 and keeps y, e.g. w1=99 maps 10 to 89.
	 */
	public final void transform(double ad[], double... ad1) {
		ad[0] = w1 - ad1[0];
		ad[1] = ad1[1];
	}

	/**
	 * Allocates a fresh two-element result; the input must hold at least two entries, since only
	 * the first two are read.
	 */
	public final double[] transform(double... ad) {
		double ad1[] = new double[2];
		transform(ad1, ad);
		return ad1;
	}

	public final void invert(double ad[], double... ad1) {
		transform(ad, ad1);
	}

	public final double[] invert(double... ad) {
		return transform(ad);
	}

	public final ITransform invert() {
		return this;
	}

	public final boolean isInvertible() {
		return true;
	}
}
