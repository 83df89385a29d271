/*
 * Tests MatrixUtil's resampling and element-wise row operations on matrices small enough to work
 * out by hand.
 */
package de.seltarel.math.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MatrixUtilTest {

	private static final double EPS = 1e-9;

	@Test
	public void rescaleInterpolatesAndKeepsEndSamples() {
		final double[][] m = { { 0, 2, 4 }, { 10, 12, 14 } };

		// Doubling turns 3 columns into 5 and 2 rows into 3, with new samples halfway between old
		// ones, so the middle row is 5..9.
		final double[][] up = MatrixUtil.rescale(m, 2, 2);
		assertEquals(3, up.length);
		assertArrayEquals(new double[] { 0, 1, 2, 3, 4 }, up[0], EPS);
		assertArrayEquals(new double[] { 5, 6, 7, 8, 9 }, up[1], EPS);
		assertArrayEquals(new double[] { 10, 11, 12, 13, 14 }, up[2], EPS);

		// shrinking spreads each source column onto its neighbours and normalises the weights
		final double[][] down = MatrixUtil.rescale(new double[][] { { 0, 1, 2, 3, 4 } }, 0.5, 1);
		// The first value weighs sources 0 and 1 by 1 and 0.5. The middle one weighs 1, 2 and 3 by
		// 0.5, 1 and 0.5, giving 4 / 2 = 2.
		assertArrayEquals(new double[] { 0.5 / 1.5, 2, 5.5 / 1.5 }, down[0], EPS);

		try {
			MatrixUtil.rescale(m, 0, 1);
			fail("a zero scale must be rejected");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void resizeLinearAveragesSpans() {
		final double[][] r = MatrixUtil.resizeLinear(new double[][] { { 1, 3, 5, 7 }, { 1, 3, 5, 7 } }, 2, 1);
		assertEquals(1, r.length);
		// Column pairs average to (1+3)/2 = 2 and (5+7)/2 = 6, and the two equal rows merge into
		// one.
		assertArrayEquals(new double[] { 2, 6 }, r[0], EPS);
	}

	@Test
	public void rowwiseDifferenceClipAndSquare() {
		final double[][] a = { { 5, 1, 9 } };
		final double[][] b = { { 2, 4 }, { 0, 0 } };
		final double[][] diff = MatrixUtil.rowwiseSubtract(a, b);
		assertEquals(1, diff.length);
		// The 1x3 and 2x2 inputs give a 1x2 result: 5 - 2 = 3 and 1 - 4 = -3.
		assertArrayEquals(new double[] { 3, -3 }, diff[0], EPS);
		assertArrayEquals(new double[] { 3, 0 }, MatrixUtil.rowwiseMax(new double[1][2], diff)[0], EPS);
		assertArrayEquals(new double[] { 9, 9 }, MatrixUtil.rowwiseMultiply(diff, diff)[0], EPS);
	}
}
