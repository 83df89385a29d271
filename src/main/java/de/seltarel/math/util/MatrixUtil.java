package de.seltarel.math.util;

import com.belmezo.misc.types.Pair;
import de.seltarel.math.vectorfunction.VectorFunction;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Random;

/**
 * matrix utility functions
 */
public abstract class MatrixUtil {

	/**
	 * Controls whether checkRectangular tests anything.
	 */
	private static boolean checkEnabled = true;

	/**
	 * applies {@code VectorUtil.orInPlace} on every pair of rows
	 * 
	 * @param a
	 *            first matrix (to be modified)
	 * @param b
	 *            second matrix
	 */
	public static void orRowsInPlace(boolean[][] a, boolean[][] b) {
		// Only row 0 widths are compared. An empty a or b throws ArrayIndexOutOfBoundsException at
		// a[0].
		if ((a.length != b.length) || (a[0].length != b[0].length)) {
			throw new IllegalArgumentException("dimension mismatch: " + a[0].length + "x" + a.length //$NON-NLS-1$ //$NON-NLS-2$
					+ " != " + b[0].length + "x" + b.length); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int idx = 0; idx < a.length; ++idx) {
			VectorUtil.orInPlace(a[idx], b[idx]);
		}
	}

	/**
	 * applies {@code VectorUtil.andInPlace} on every pair of rows
	 * 
	 * @param a
	 *            first matrix (to be modified)
	 * @param b
	 *            second matrix
	 */
	public static void andRowsInPlace(boolean[][] a, boolean[][] b) {
		// Only row 0 widths are compared. An empty a or b throws ArrayIndexOutOfBoundsException at
		// a[0].
		if ((a.length != b.length) || (a[0].length != b[0].length)) {
			throw new IllegalArgumentException("dimension mismatch: " + a[0].length + "x" + a.length //$NON-NLS-1$ //$NON-NLS-2$
					+ " != " + b[0].length + "x" + b.length); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int idx = 0; idx < a.length; ++idx) {
			VectorUtil.andInPlace(a[idx], b[idx]);
		}
	}

	/**
	 * pad a matrix with zeros
	 * 
	 * @param src
	 *            original matrix
	 * @param my
	 *            rows added on top
	 * @param My
	 *            rows added at the bottom
	 * @param mx
	 *            columns added on the left
	 * @param Mx
	 *            columns added on the right
	 * @return padded matrix or {@code null} for {@code src == null}
	 */
	public static double[][] padMatrix(double[][] src, int my, int My, int mx, int Mx) {
		double[][] ret = null;
		if (src != null) {
			int osize[] = MatrixUtil.sizeChecked(src, false);
			// A 2-row, 3-column src with my 1, My 2, mx 3 and Mx 0 becomes 5 rows of 6 columns.
			ret = new double[osize[1] + my + My][osize[0] + mx + Mx];
			MatrixUtil.fill(ret, 0.0);
			for (int y = 0; y < osize[1]; ++y) {
				// Source row y lands at row y+my, starting at column mx. The width comes from row
				// 0 only.
				System.arraycopy(src[y], 0, ret[y + my], mx, osize[0]);
			}
		}
		return ret;
	}

	/**
	 * pad a matrix with a border of zeros, one element wide
	 * 
	 * @param mat
	 *            original matrix
	 * @return padded matrix or {@code null} for {@code mat == null}
	 */
	public static double[][] padBorder(double[][] mat) {
		double[][] ret = null;
		if (mat != null) {
			int size[] = MatrixUtil.sizeChecked(mat, false);
			// A 3x4 matrix becomes 5x6, with the original at row 1, column 1.
			ret = new double[size[1] + 2][size[0] + 2];
			MatrixUtil.fill(ret, 0.0);
			for (int y = 0; y < size[1]; ++y) {
				System.arraycopy(mat[y], 0, ret[y + 1], 1, size[0]);
			}
		}
		return ret;
	}

	/**
	 * revert the order of the rows of the given matrix; every row is copied.
	 * 
	 * @param mat
	 *            original matrix
	 * @return matrix with rows in reverse order
	 */
	public static double[][] reverseRows(final double[][] mat) {
		final int h = mat.length;
		final double[][] ret = new double[h][];

		for (int idx = 0; idx < h; ++idx) {
			// This reads from the end: with h=4, result row 0 copies row 3.
			ret[idx] = VectorUtil.copyDoubles(mat[(h - 1) - idx]);
		}
		return ret;
	}

	/**
	 * revert the order of the rows of the given matrix
	 * 
	 * @param mat
	 *            original matrix
	 * @return matrix with rows in reverse order
	 */
	public static boolean[][] reverseRows(final boolean[][] mat) {
		final int h = mat.length;
		final boolean[][] ret = new boolean[h][];

		for (int idx = 0; idx < h; ++idx) {
			ret[idx] = VectorUtil.copyBooleans(mat[(h - 1) - idx]);
		}
		return ret;
	}

	/**
	 * apply {@code VectorUtil.copyDoubles} on every row of the given matrix
	 * 
	 * @param m
	 *            the original matrix
	 * @return a new matrix
	 */
	public static double[][] copyRows(final double[][] m) {
		final int h = m.length;
		final double[][] ret = new double[h][];
		for (int idx = 0; idx < h; ++idx) {
			ret[idx] = VectorUtil.copyDoubles(m[idx]);
		}
		return ret;
	}

	/**
	 * apply {@code VectorUtil.copyBooleans} on every row of the given matrix
	 * 
	 * @param m
	 *            the original matrix
	 * @return a new matrix
	 */
	public static boolean[][] copyRows(final boolean[][] m) {
		final int h = m.length;
		final boolean[][] ret = new boolean[h][];
		for (int idx = 0; idx < h; ++idx) {
			ret[idx] = VectorUtil.copyBooleans(m[idx]);
		}
		return ret;
	}

	/**
	 * sum up all values in the matrix
	 * 
	 * @param mat
	 *            the matrix
	 * @return the sum
	 */
	public static double sum(final double[][] mat) {
		double ret = 0.0;

		for (final double d[] : mat) {
			for (final double c : d) {
				ret += c;
			}
		}
		return ret;
	}

	/**
	 * sum up all values in the matrix
	 * 
	 * @param mat
	 *            the matrix
	 * @return the sum
	 */
	public static float sum(final float[][] mat) {
		float ret = 0.0f;

		for (final float d[] : mat) {
			for (final float c : d) {
				ret += c;
			}
		}
		return ret;
	}

	/**
	 * test if point is within matrix dimensions
	 * 
	 * @param m
	 *            the matrix
	 * @param x
	 *            x coordinate to test
	 * @param y
	 *            y coordinate to test
	 * @return true if point is inside
	 */
	public static boolean isInBounds(final double[][] m, final int x, final int y) {
		final int s[] = MatrixUtil.sizeOf(m);
		// The width of row 0 is used; an empty matrix gives {0, 0}, so nothing is inside.
		return (x >= 0) && (x < s[0]) && (y >= 0) && (y < s[1]);
	}

	/**
	 * test if point is within matrix dimensions
	 * 
	 * @param m
	 *            the matrix
	 * @param x
	 *            x coordinate to test
	 * @param y
	 *            y coordinate to test
	 * @return true if point is inside
	 */
	public static boolean isInBounds(final float[][] m, final int x, final int y) {
		final int s[] = MatrixUtil.sizeOf(m);
		return (x >= 0) && (x < s[0]) && (y >= 0) && (y < s[1]);
	}

	/**
	 * test if point is within matrix dimensions
	 * 
	 * @param m
	 *            the matrix
	 * @param x
	 *            x coordinate to test
	 * @param y
	 *            y coordinate to test
	 * @return true if point is inside
	 */
	private static boolean isInBounds(final boolean[][] m, final int x, final int y) {
		final int s[] = MatrixUtil.sizeOf(m);
		return (x >= 0) && (x < s[0]) && (y >= 0) && (y < s[1]);
	}

	/**
	 * fill matrix with a constant value
	 * 
	 * @param m
	 *            the matrix (may be jagged)
	 * @param val
	 *            fill value
	 */
	public static void fill(final double[][] m, double val) {
		for (double[] v : m) {
			Arrays.fill(v, val);
		}
	}

	/**
	 * fill matrix with a constant value
	 * 
	 * @param m
	 *            the matrix (may be jagged)
	 * @param val
	 *            fill value
	 */
	public static void fill(final float[][] m, float val) {
		for (float[] v : m) {
			Arrays.fill(v, val);
		}
	}

	// set every element to 0xFF
	public static void fillOnes(byte[][] m) {
		// (byte) 0xFF is -1 signed and 255 when read unsigned.
		for (byte[] a : m)
			Arrays.fill(a, (byte) 0xFF);
	}

	/**
	 * create copy of y if it is not {@code null}
	 * 
	 * @param y
	 *            source matrix
	 * @return copy or {@code null} for {@code y == null}
	 */
	public static float[][] copyRows(final float[][] y) {
		float[][] res = null;
		if (y != null) {
			res = new float[y.length][];
			for (int idy = 0; idy < res.length; ++idy) {
				res[idy] = VectorUtil.copyFloats(y[idy]);
			}
		}
		return res;
	}

	/**
	 * create copy of y if it is not {@code null}
	 * 
	 * @param y
	 *            source matrix
	 * @return copy or {@code null} for {@code y == null}
	 */
	public static double[][] copyMatrix(final double[][] y) {
		double[][] res = null;
		if (y != null) {
			res = new double[y.length][];
			for (int idy = 0; idy < res.length; ++idy) {
				res[idy] = VectorUtil.copyDoubles(y[idy]);
			}
		}
		return res;
	}

	// copy of y, or null for y == null
	public static byte[][] copyMatrix(byte[][] y) {
		byte[][] s = null;
		if (y != null) {
			s = new byte[y.length][];
			for (int i = 0; i < s.length; ++i) {
				s[i] = VectorUtil.copyBytes(y[i]);
			}
		}
		return s;
	}

	/**
	 * determine range of a matrix, meaning minimum and maximum over all elements
	 * 
	 * @param vec
	 *            matrix of reals
	 * @return minimum and maximum value
	 */
	public static Pair<Double, Double> minMax(final double[][] vec) {
		// Seeding from the first element makes an empty matrix throw. A NaN in any other cell is
		// never chosen, since comparisons with NaN are false.
		double min = vec[0][0];
		double max = vec[0][0];
		for (final double[] f : vec) {
			for (final double d : f) {
				min = ((d < min) ? d : min);
				max = ((max < d) ? d : max);
			}
		}

		return new Pair<Double, Double>(min, max);
	}

	/**
	 * transform matrix such that all elements lie in [0.0, 1.0]
	 * 
	 * @param mat
	 *            matrix to scale
	 * @return scaled matrix
	 */
	public static double[][] normalize(final double[][] mat) {
		double[][] vec = null;
		final Pair<Double, Double> range = MatrixUtil.minMax(mat);
		final double min = range.first;
		final double max = range.second;

		// A constant matrix, or a NaN minimum or maximum, fails this test and goes to the constant
		// branch.
		if (min < max) {
			final double scale = 1.0 / (max - min);
			// Each value v becomes (v-min)/(max-min). For min 2 and max 6, scale is 0.25, offset
			// is -0.5, and 4 maps to 0.5.
			final double offset = 0.0 - (scale * min);
			vec = new double[mat.length][];
			for (int idx = 0; idx < mat.length; ++idx) {
				vec[idx] = VectorUtil.affine(mat[idx], scale, offset);
			}
		} else {
			// With no range to scale, every element gets one value passed through
			// Clamp.clampDouble.
			vec = MatrixUtil.constantLike(mat, Clamp.clampDouble(0, min, 1.0));
		}
		return vec;
	}

	/**
	 * transform matrix such that all elements lie in [0.0, 1.0]
	 * 
	 * @param vec
	 *            matrix to be scaled
	 * @return scaled matrix
	 */
	public static float[][] normalize(final float[][] vec) {
		float[][] ret;
		float min = vec[0][0];
		float max = vec[0][0];
		for (final float[] f : vec) {
			for (final float d : f) {
				min = (d < min) ? d : min;
				max = (max < d) ? d : max;
			}
		}

		final Pair<Float, Float> range = new Pair<Float, Float>(min, max);
		min = range.first;
		max = range.second;

		// Same mapping as the double version: (v-min)/(max-min); a constant matrix skips scaling.
		if (min < max) {
			final float scale = 1.0f / (max - min);
			final float offset = 0.0f - (scale * min);
			ret = new float[vec.length][];
			for (int idx = 0; idx < vec.length; ++idx) {
				ret[idx] = VectorUtil.affineFloats(vec[idx], scale, offset);
			}
		} else {
			final float val = Clamp.clampFloat(min, 1.0f);
			ret = new float[vec.length][];
			for (int idx = 0; idx < ret.length; ++idx) {
				ret[idx] = VectorUtil.filledFloats(vec[idx].length, val);
			}
		}
		return ret;
	}

	/**
	 * create a copy of the matrix {@code mat} with all elements clamped into {@code [min...max]}
	 * 
	 * @param mat
	 *            source or original matrix (will not be changed)
	 * @param min
	 *            lower bound for all array elements
	 * @param max
	 *            upper bound for all array elements
	 * @return clamped matrix
	 */
	public static double[][] clamped(final double[][] mat, final double min, final double max) {
		final double[][] ret = MatrixUtil.copyMatrix(mat);
		MatrixUtil.clamp(ret, min, max);
		return ret;
	}

	/**
	 * create copy of y with all elements in range [min...max]
	 * 
	 * @param m
	 *            original matrix
	 * @param min
	 *            lowest possible value of a result
	 * @param max
	 *            greatest allowed element of a result
	 * @return clamped matrix
	 */
	public static float[][] clamped(final float[][] m, final float min, final float max) {
		final float[][] ret = MatrixUtil.copyRows(m);
		MatrixUtil.clamp(ret, min, max);
		return ret;
	}

	/**
	 * Clamped copy of a byte matrix. Bounds and elements are compared as unsigned values 0..255.
	 */
	public static byte[][] clamped(byte[][] m, byte min, byte max) {
		byte[][] s = MatrixUtil.copyMatrix(m);
		final int min2 = 0xff & (int) min;
		final int max2 = 0xff & (int) max;
		for (byte[] a : s) {
			for (int i = 0; i < a.length; ++i) {
				// With min 0x10 and max 0xF0, a byte 0xFF (255) becomes 240.
				a[i] = (byte) Math.max(min2, Math.min(0xff & (int) a[i], max2));
			}
		}
		return s;
	}

	/**
	 * uniform rescaling using {@link #rescale(double[][], double, double)}
	 * 
	 * @param mat
	 *            original matrix
	 * @param scale
	 *            scaling factor
	 * @return scaled matrix
	 */
	public static double[][] rescaleUniform(final double[][] mat, final double scale) {
		return rescale(mat, scale, scale);
	}

	/**
	 * scale matrix width (example: 0.5 reduces width by half)
	 * 
	 * @param mat
	 *            the source matrix
	 * @param scale_x
	 *            positive scaling factor
	 * @return scaled matrix
	 */
	public static double[][] rescaleWidth(final double[][] mat, final double scale_x) {
		double[][] ret = null;
		if (scale_x > 0.0) {
			if (scale_x == 1.0) {
				// A scale of exactly 1 only copies the input. dimensions() is skipped here, so
				// jagged input passes through unchanged and null yields null.
				ret = MatrixUtil.copyMatrix(mat);
			} else {

				// dimensions() throws for null, empty or jagged input before any table is built.
				final Pair<Integer, Integer> d = MatrixUtil.dimensions(mat);
				final int w = d.first;
				final int h = d.second;

				// The first and last samples stay aligned, so the new width is
				// round(scale_x*(w-1))+1. Example: w=5 gives 9 for scale_x 2 and 3 for scale_x
				// 0.5; scale_x 0.6 also gives round(2.4)+1 = 3.
				final int newW = (int) Math.round(scale_x * (w - 1)) + 1;
				ret = new double[h][newW];
				MatrixUtil.fill(ret, 0.0);

				// compute coefficients in advance
				final double factor = (double) (newW - 1) / (w - 1);

				// factor is the actual spacing ratio after rounding, not scale_x. Above 1, each
				// output column is interpolated from its two nearest source columns. At 1 or
				// below, each source column is spread onto its two nearest output columns, and the
				// sums are then normalized. A factor of exactly 1 (w=5, scale_x 1.1 gives newW 5)
				// takes the shrink path and reproduces the input, because every position is whole
				// and gets weight 0.5+0.5.
				if (factor > 1.0) { // expand width
					final double[] coeff_1 = new double[newW];
					final double[] coeff_2 = new double[newW];
					Arrays.fill(coeff_1, 0.0);
					Arrays.fill(coeff_2, 0.0);
					final int[] target_x_idx1 = new int[newW];
					final int[] target_x_idx2 = new int[newW];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final double xuchr = w - 1.0;

					for (int idx = 0; idx < newW; ++idx) {
						// This is the source position of output column idx. With factor 2, idx 3
						// maps to sx 1.5, between columns 1 and 2.
						final double sx = idx / factor;
						double xu = Math.floor(sx);
						double xo = Math.ceil(sx);
						// The clamps keep both neighbours inside [0, w-1], even when rounding puts
						// sx a little past the last column.
						xu = (xu < 0.0) ? 0.0 : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0 : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[idx] = (int) xu;
						target_x_idx2[idx] = (int) xo;
						final double op = xo - sx;
						final double up = sx - xu;

						// On an exact hit both neighbours are the same column and op and up are
						// both 0. Weights of 0.5 and 0.5 on that column reproduce the sample.
						if (target_x_idx1[idx] == target_x_idx2[idx]) {
							coeff_1[idx] = 0.5;
							coeff_2[idx] = 0.5;
						} else {
							// Each neighbour is weighted by its distance to the other one, so the
							// two weights add up to 1. For sx 1.25, column 1 gets 0.75 and column
							// 2 gets 0.25.
							coeff_1[idx] = op;
							coeff_2[idx] = up;
						}
					}

					// aufsummieren
					for (int y = 0; y < h; ++y) {
						final double[] retY = ret[y];
						final double[] matY = mat[y];
						for (int target_x = 0; target_x < newW; ++target_x) {
							// The index and weight tables depend only on the column, so they are
							// built once and reused for every row.
							retY[target_x] = (matY[target_x_idx1[target_x]] * coeff_1[target_x])
									+ (matY[target_x_idx2[target_x]] * coeff_2[target_x]);
						}
					}
				} else { // shrink width
					// The tables here are indexed by source column. coeff_3 collects the total
					// weight each output column receives.
					final double[] coeff_1 = new double[w];
					final double[] coeff_2 = new double[w];
					final double[] coeff_3 = new double[newW];
					Arrays.fill(coeff_1, 0.0);
					Arrays.fill(coeff_2, 0.0);
					Arrays.fill(coeff_3, 0.0);

					final int[] target_x_idx1 = new int[w];
					final int[] target_x_idx2 = new int[w];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final double xuchr = newW - 1.0;

					for (int sx_idx = 0; sx_idx < w; ++sx_idx) {
						// A source column maps to output position sx_idx*factor. With w=5 and
						// factor 0.5, column 1 lands at 0.5 and is split 0.5/0.5 onto outputs 0
						// and 1. Column 2 lands at 1.0 and goes wholly to output 1.
						final double sx = sx_idx * factor;
						double xu = Math.floor(sx);
						double xo = Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0 : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0 : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						double cp = xo - sx;
						double umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							cp = 0.5;
							umf = 0.5;
						}

						coeff_1[sx_idx] = cp;
						coeff_2[sx_idx] = umf;
						// In the w=5, newW=3 example, output 0 collects 1 + 0.5 = 1.5, output 1
						// collects 0.5 + 1 + 0.5 = 2, and output 2 collects 1.5.
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					for (int y = 0; y < h; ++y) {
						final double[] retY = ret[y];
						final double[] matY = mat[y];
						// aufsummieren
						for (int sx_idx = 0; sx_idx < w; ++sx_idx) {
							// Sums accumulate directly in ret, so they start from the zero fill
							// done after allocation.
							retY[target_x_idx1[sx_idx]] += coeff_1[sx_idx] * matY[sx_idx];
							retY[target_x_idx2[sx_idx]] += coeff_2[sx_idx] * matY[sx_idx];
						}
						// normalisieren
						for (int x_idx = 0; x_idx < newW; ++x_idx) {
							// Dividing by the collected weight turns each sum into a weighted
							// mean, so a constant row stays constant. Source positions advance by
							// at most 1, so every output column lies between two of them and
							// receives weight.
							retY[x_idx] = retY[x_idx] / coeff_3[x_idx];
						}
					}
				}
			}
		} else {
			// Zero, negative and NaN factors all end here, because NaN > 0.0 is false.
			throw new IllegalArgumentException("invalid scale factor"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * change the dimensions of a matrix, producing new pixel values through interpolation.
	 * 
	 * @param mat
	 *            matrix
	 * @param scale_x
	 *            scale factor in x direction
	 * @param scale_y
	 *            scale factor in y direction
	 * @return a new matrix with dimensions scaled by the factors {@code scale_x} and {@code scale_y}
	 */
	public static double[][] rescale(final double[][] mat, final double scale_x, final double scale_y) {
		double[][] ret;

		// In both branches the width pass runs over the smaller row count. Ten rows with scale_y 2
		// are widened before they become round(2*9)+1 = 19 rows.
		if (scale_y > 1.0) {
			// width first
			final double[][] mx = MatrixUtil.rescaleWidth(mat, scale_x);
			ret = MatrixUtil.rescaleHeight(mx, scale_y);
		} else {
			// height first
			final double[][] mx = MatrixUtil.rescaleHeight(mat, scale_y);
			ret = MatrixUtil.rescaleWidth(mx, scale_x);
		}
		return ret;
	}

	/**
	 * scale matrix width (example: 0.5 reduces width by half)
	 * 
	 * @param m
	 *            template matrix
	 * @param scale_x
	 *            positive scaling factor
	 * @return scaled matrix
	 */
	public static float[][] rescaleWidth(final float[][] m, final float scale_x) {
		float[][] ret = null;

		if (scale_x > 0.0) {
			if (scale_x == 1.0) {
				ret = MatrixUtil.copyRows(m);
			} else {
				final Pair<Integer, Integer> p = MatrixUtil.dimensions(m);
				final int size_x = p.first;
				final int size_y = p.second;

				// This is the same scheme as the double version, in float precision;
				// Math.round(float) already returns an int.
				final int newSize = Math.round(scale_x * (size_x - 1)) + 1;
				ret = new float[size_y][newSize];
				MatrixUtil.fill(ret, 0.0f);
				// compute coefficients in advance
				final float factor = (float) (newSize - 1) / (size_x - 1);

				if (factor > 1.0) { // expand width
					final float[] coeff_1 = new float[newSize];
					final float[] coeff_2 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					final int[] target_x_idx1 = new int[newSize];
					final int[] target_x_idx2 = new int[newSize];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = size_x - 1;

					for (int target_x = 0; target_x < newSize; ++target_x) {
						final float sx = target_x / factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[target_x] = (int) xu;
						target_x_idx2[target_x] = (int) xo;
						final float op = xo - sx;
						final float up = sx - xu;

						if (target_x_idx1[target_x] == target_x_idx2[target_x]) {
							coeff_1[target_x] = 0.5f;
							coeff_2[target_x] = 0.5f;
						} else {
							coeff_1[target_x] = op; // koeffizienten 1+2 ergeben 1
							coeff_2[target_x] = up;
						}
					}

					// aufsummieren
					for (int y = 0; y < size_y; ++y) {
						final float[] retY = ret[y];
						final float[] matY = m[y];
						for (int target_x = 0; target_x < newSize; ++target_x) {
							retY[target_x] = matY[target_x_idx1[target_x]] * coeff_1[target_x]
									+ matY[target_x_idx2[target_x]] * coeff_2[target_x];
						}
					}
				} else { // shrink width
					final float[] coeff_1 = new float[size_x];
					final float[] coeff_2 = new float[size_x];
					final float[] coeff_3 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					Arrays.fill(coeff_3, 0f);

					final int[] target_x_idx1 = new int[size_x];
					final int[] target_x_idx2 = new int[size_x];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = newSize - 1;

					for (int sx_idx = 0; sx_idx < size_x; ++sx_idx) {
						final float sx = sx_idx * factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						float cp = xo - sx;
						float umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							// sx_idx ist genau getroffener punkt
							cp = 0.5f;
							umf = 0.5f;
						}

						coeff_1[sx_idx] = cp;
						coeff_2[sx_idx] = umf;
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					for (int y = 0; y < size_y; ++y) {
						final float[] ret_y = ret[y];
						final float[] mat_y = m[y];
						// aufsummieren
						for (int sx_idx = 0; sx_idx < size_x; ++sx_idx) {
							ret_y[target_x_idx1[sx_idx]] += coeff_1[sx_idx] * mat_y[sx_idx];
							ret_y[target_x_idx2[sx_idx]] += mat_y[sx_idx] * coeff_2[sx_idx];
						}
						// normalisieren
						for (int x_idx = 0; x_idx < newSize; ++x_idx) {
							ret_y[x_idx] = ret_y[x_idx] / coeff_3[x_idx];
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid scale factor"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Resamples the width like the double version. Bytes are read as unsigned values 0..255, and
	 * results are rounded and clamped back into that range.
	 */
	public static byte[][] rescaleWidth(byte[][] mat, float scale_x) {
		byte[][] ret = null;

		if (scale_x > 0.0) {
			if (scale_x == 1.0) {
				ret = MatrixUtil.copyMatrix(mat);
			} else {
				final Pair<Integer, Integer> p = MatrixUtil.dimensions(mat);
				final int size_x = p.first;
				final int size_y = p.second;

				final int newSize = Math.round(scale_x * (size_x - 1)) + 1;
				final float factor = (float) (newSize - 1) / (size_x - 1);

				ret = new byte[size_y][newSize];

				if (factor > 1.0f) { // expand width
					final float[] coeff_1 = new float[newSize];
					final float[] coeff_2 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					final int[] target_x_idx1 = new int[newSize];
					final int[] target_x_idx2 = new int[newSize];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = size_x - 1;

					for (int target_x = 0; target_x < newSize; ++target_x) {
						final float sx = target_x / factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0f) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[target_x] = (int) xu;
						target_x_idx2[target_x] = (int) xo;
						final float op = xo - sx;
						final float up = sx - xu;

						if (target_x_idx1[target_x] == target_x_idx2[target_x]) {
							coeff_1[target_x] = 0.5f;
							coeff_2[target_x] = 0.5f;
						} else {
							coeff_1[target_x] = op; // coeffs add up to 1
							coeff_2[target_x] = up;
						}
					}
					// sum up
					for (int y = 0; y < size_y; ++y) {
						final byte[] ret_y = ret[y];
						final byte[] mat_y = mat[y];

						for (int target_x = 0; target_x < newSize; ++target_x) {
							// 0xff & reads the byte unsigned, so (byte) 0xC8 counts as 200, not
							// -56. The clamp keeps the rounded value within 0..255 before the
							// narrowing cast.
							ret_y[target_x] = (byte) Clamp.clampInt(0,
									Math.round((0xff & (int) mat_y[target_x_idx1[target_x]]) * coeff_1[target_x]
											+ (0xff & (int) mat_y[target_x_idx2[target_x]]) * coeff_2[target_x]),
									0xff);
						}
					}
				} else { // shrink width
					final float[] coeff_1 = new float[size_x];
					final float[] coeff_2 = new float[size_x];
					final float[] coeff_3 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					Arrays.fill(coeff_3, 0f);

					final int[] target_x_idx1 = new int[size_x];
					final int[] target_x_idx2 = new int[size_x];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = newSize - 1;

					for (int sx_idx = 0; sx_idx < size_x; ++sx_idx) {
						final float sx = sx_idx * factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0f) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0f) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						float cp = xo - sx;
						float umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							// getroffener punkt
							cp = 0.5f;
							umf = 0.5f;
						}

						coeff_1[sx_idx] = cp; // coeffs add up to 1
						coeff_2[sx_idx] = umf;
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					// sum up
					for (int y = 0; y < size_y; ++y) {
						// Partial sums exceed the byte range, so they are kept in a float row. A
						// fresh row per matrix row keeps rows from mixing.
						final float acc[] = new float[newSize];
						final byte[] ret_y = ret[y];
						final byte[] mat_y = mat[y];

						for (int sx_idx = 0; sx_idx < size_x; ++sx_idx) {
							acc[target_x_idx1[sx_idx]] += (0xff & (int) mat_y[sx_idx]) * coeff_1[sx_idx];
							acc[target_x_idx2[sx_idx]] += (0xff & (int) mat_y[sx_idx]) * coeff_2[sx_idx];
						}
						for (int x = 0; x < newSize; ++x) {
							// Example: an accumulated 300 with total weight 1.5 becomes 200.
							ret_y[x] = (byte) Clamp.clampInt(0, Math.round(acc[x] / coeff_3[x]), 0xff);
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid scale factor"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * multiply all matrix elements by a factor
	 * 
	 * @param m
	 *            matrix
	 * @param factor
	 *            scale factor
	 * @return scaled matrix
	 */
	public static double[][] scale(final double[][] m, final double factor) {
		final double[][] ret = MatrixUtil.copyMatrix(m);
		MatrixUtil.scaleInPlace(ret, factor);
		return ret;
	}

	/**
	 * calculate half of every matrix element
	 * 
	 * @param mat
	 *            original matrix
	 * @return half matrix
	 */
	public static float[][] halve(final float[][] mat) {
		// The copy leaves the input unchanged.
		final float[][] ret = MatrixUtil.copyRows(mat);
		for (final float[] f : ret) {
			for (int idx = 0; idx < f.length; ++idx) {
				f[idx] *= 0.5f;
			}
		}
		return ret;
	}

	/**
	 * standard matrix operator
	 * 
	 * @param mat
	 *            m-times-n matrix
	 * @param vec
	 *            n-sized vector
	 * @return m-sized vector which is the result of multiplying {@code mat} with {@code vec}
	 */
	public static double[] multiply(final double[][] mat, final double[] vec) {
		// vec becomes an n x 1 column matrix, and the n x 1 result is flattened back into a
		// vector.
		return VectorUtil.fromColumnMatrix(MatrixUtil.multiply(mat, VectorUtil.toColumnMatrix(vec)));
	}

	/**
	 * get one value of every row
	 * 
	 * @param a
	 *            matrix
	 * @param col_idx
	 *            index of the column to extract
	 * @return the column as an array
	 */
	public static double[] column(final double[][] a, final int col_idx) {
		final double[] ret = new double[a.length];

		for (int idx = 0; idx < a.length; ++idx) {
			// A row shorter than col_idx+1 throws ArrayIndexOutOfBoundsException.
			ret[idx] = a[idx][col_idx];
		}
		return ret;
	}

	/**
	 * get one value of every row
	 * 
	 * @param a
	 *            m-times-n matrix
	 * @param col_idx
	 *            index of the column to look up
	 * @return the m-sized column as an array
	 */
	public static float[] column(final float[][] a, final int col_idx) {
		final float[] ret = new float[a.length];

		for (int idx = 0; idx < a.length; ++idx) {
			ret[idx] = a[idx][col_idx];
		}
		return ret;
	}

	public static byte[] column(byte[][] a, int col_idx) {
		byte[] ret = new byte[a.length];
		for (int i = 0; i < a.length; ++i) {
			ret[i] = a[i][col_idx];
		}
		return ret;
	}

	/**
	 * create a new matrix of bytes with all entries set to 0xFF
	 * 
	 * @param cols
	 *            number of columns (matrix width)
	 * @param rows
	 *            number of rows (matrix height)
	 * @return a {@code rows} * {@code cols} matrix with all entries set to 0xFF
	 */
	public static byte[][] newByteMatrix(int cols, int rows) {
		// The array is [rows][cols], the reverse of the argument order.
		byte[][] ret = new byte[rows][cols];
		MatrixUtil.fillOnes(ret);
		return ret;
	}

	/**
	 * matrix of random values
	 * 
	 * @param width
	 *            number of columns
	 * @param lines
	 *            number of rows
	 * @return randomly filled array
	 */
	public static double[][] randomMatrix(final int width, final int lines) {
		// A new unseeded Random per call gives a different matrix each time.
		final Random rand = new Random();
		final double[][] ret = new double[lines][];
		for (int i = 0; i < lines; ++i) {
			ret[i] = VectorUtil.randomVector(width, rand);
		}
		return ret;
	}

	/**
	 * create a copy of the argument {@code m} with every value set to a constant
	 * 
	 * @param m
	 *            template matrix
	 * @param val
	 *            the value to be used for all output elements
	 * @return an "all-filled" matrix
	 */
	public static double[][] constantLike(final double[][] m, final double val) {
		final double[][] res = new double[m.length][];
		for (int idx = 0; idx < res.length; ++idx) {
			res[idx] = VectorUtil.filledDoubles(m[idx].length, val);
		}
		return res;
	}

	/**
	 * create a new matrix by applying a vector function on every row
	 * 
	 * @param mat
	 *            matrix to map on
	 * @param vecFun
	 *            the vector function that will be applied to every row
	 * @return a new matrix
	 */
	public static double[][] map(final double[][] mat, final VectorFunction vecFun) {
		final int rows = mat.length;
		final double[][] ret = new double[rows][];
		for (int idx = 0; idx < rows; ++idx) {
			ret[idx] = vecFun.applyAll(mat[idx]);
		}
		return ret;
	}

	/**
	 * every value of the matrix is corrected in-place to lie within a given range
	 * 
	 * @param mat
	 *            the matrix
	 * @param min
	 *            lower bound
	 * @param max
	 *            upper bound
	 */
	public static void clamp(final double[][] mat, final double min, final double max) {
		for (final double[] m : mat) {
			for (int idx = 0; idx < m.length; ++idx) {
				// If min exceeds max, every element ends up as min.
				m[idx] = Math.max(min, Math.min(m[idx], max));
			}
		}
	}

	/**
	 * truncate all elements to lie in the given range
	 * 
	 * @param F
	 *            the matrix
	 * @param min
	 *            lower bound
	 * @param max
	 *            upper bound
	 */
	public static void clamp(final float[][] F, final float min, final float max) {
		for (final float[] b : F) {
			for (int idy = 0; idy < b.length; ++idy) {
				// If min exceeds max, every element ends up as min.
				b[idy] = Math.max(min, Math.min(b[idy], max));
			}
		}
	}

	/**
	 * apply {@code VectorUtil.subtract} on every pair of rows; the result has as many rows as the shorter matrix
	 * 
	 * @param m1
	 *            first template matrix
	 * @param m2
	 *            second matrix
	 * @return combined matrix
	 */
	public static double[][] rowwiseSubtract(final double[][] m1, final double[][] m2) {
		final int rows = Math.min(m1.length, m2.length);
		final double[][] res = new double[rows][];
		for (int idx = 0; idx < rows; ++idx) {
			res[idx] = VectorUtil.subtract(m1[idx], m2[idx]);
		}
		return res;
	}

	/**
	 * apply {@code VectorUtil.elementwiseMax} on every pair of rows
	 * 
	 * @param m1
	 *            first template matrix
	 * @param m2
	 *            second matrix with at least as many rows as {@code m1}
	 * @return combined matrix
	 */
	public static double[][] rowwiseMax(final double[][] m1, final double[][] m2) {
		final int rows = m1.length;
		final double[][] res = new double[rows][];
		for (int idx = 0; idx < rows; ++idx) {
			res[idx] = VectorUtil.elementwiseMax(m1[idx], m2[idx]);
		}
		return res;
	}

	/**
	 * apply {@code VectorUtil.multiply} on every pair of rows; the result has as many rows as the shorter matrix
	 * 
	 * @param m1
	 *            first template matrix
	 * @param m2
	 *            second matrix
	 * @return combined matrix
	 */
	public static double[][] rowwiseMultiply(final double[][] m1, final double[][] m2) {
		final int rows = Math.min(m1.length, m2.length);
		final double[][] res = new double[rows][];
		for (int idx = 0; idx < rows; ++idx) {
			res[idx] = VectorUtil.multiply(m1[idx], m2[idx]);
		}
		return res;
	}

	/**
	 * resize every row of a matrix to a new width
	 * 
	 * @param mt
	 *            matrix
	 * @param newWidth
	 *            new vector length (width) of every row
	 * @return resized matrix
	 */
	private static double[][] resizeRows(final double[][] mt, final int newWidth) {
		final double[][] out;
		out = new double[mt.length][];
		for (int idy = 0; idy < mt.length; ++idy) {
			out[idy] = VectorUtil.resample(mt[idy], newWidth);
		}
		return out;
	}

	/**
	 * linear {@code {w,h}} resizing
	 * 
	 * @param t
	 *            original matrix to rescale
	 * @param newWidth
	 *            new matrix width
	 * @param newHeight
	 *            new matrix height
	 * @return rescaled matrix
	 */
	public static double[][] resizeLinear(final double[][] t, final int newWidth, final int newHeight) {
		// resize the rows, then resize the columns via transposition
		final double[][] x = MatrixUtil.resizeRows(t, newWidth);
		// The columns of x become rows, so resizeRows changes the height; the second transpose
		// restores the orientation.
		final double[][] y = MatrixUtil.resizeRows(MatrixUtil.transpose(x), newHeight);
		// and turn back
		return MatrixUtil.transpose(y);
	}

	/**
	 * put a vector into a column of the given matrix, starting at a fractional row offset
	 * 
	 * @param mat
	 *            matrix to modify
	 * @param charvec
	 *            vector to place
	 * @param targetColumn
	 *            column to process
	 * @param pixelOffset
	 *            row offset of the first element
	 */
	public static void placeColumn(final double[][] mat, final double[] charvec, final int targetColumn,
			double pixelOffset) {
		final int inputLen = charvec.length;

		// ceil equals floor only for a whole-number offset. That case copies the vector unchanged,
		// and Math.round gives the exact row.
		if ((int) Math.ceil(pixelOffset) == (int) Math.floor(pixelOffset)) {
			final int tt_y = (int) Math.round(pixelOffset);
			for (int glyphY = 0, t_y = tt_y; glyphY < inputLen; ++glyphY, ++t_y) {
				mat[t_y][targetColumn] = charvec[glyphY];
			}
		} else {
			// l and h add up to 1. For offset 2.25, l is 0.75, h is 0.25 and the first row is 2.
			final double l = Math.ceil(pixelOffset) - pixelOffset;
			final double h = pixelOffset - Math.floor(pixelOffset);
			final int tt_y = (int) Math.floor(pixelOffset);
			// erstes/letztes element speziell
			final int gly = tt_y + inputLen;
			// The fractional case writes len+1 rows, from floor(offset) to floor(offset)+len, so
			// mat needs at least that many rows. Only the first and last of them mix in the
			// existing matrix content.
			mat[tt_y][targetColumn] = (charvec[0] * l) + (mat[tt_y][targetColumn] * h);
			mat[gly][targetColumn] = (charvec[charvec.length - 1] * h) + (mat[gly][targetColumn] * l);

			for (int glyphY2 = 1, t_y2 = tt_y + 1; glyphY2 < inputLen; ++glyphY2, ++t_y2) {
				// Inner rows blend two neighbouring vector elements. With offset 2.25, row 3 gets
				// charvec[1]*0.75 + charvec[0]*0.25.
				mat[t_y2][targetColumn] = (charvec[glyphY2] * l) + (charvec[glyphY2 - 1] * h);
			}
		}
	}

	/**
	 * put a vector into a column of the given matrix, starting at a fractional row offset
	 * 
	 * <p>
	 * this is a variant of {@link #placeColumn(double[][], double[], int, double)}.
	 * </p>
	 * 
	 * @param mat
	 *            matrix to modify
	 * @param charvec
	 *            vector to place
	 * @param targetColumn
	 *            insertion x coordinate
	 * @param pixelOffset
	 *            relative vertical offset
	 */
	public static void placeColumn(final float[][] mat, final float[] charvec, final int targetColumn,
			final float pixelOffset) {
		// Same placement rules as the double version: whole offsets copy, fractional offsets write
		// charvec.length+1 rows.
		if ((int) Math.ceil(pixelOffset) == (int) Math.floor(pixelOffset)) {
			int tt_y = Math.round(pixelOffset);
			for (int glyph_y = 0, t_y = tt_y; glyph_y < charvec.length; ++glyph_y, ++t_y) {
				mat[t_y][targetColumn] = charvec[glyph_y];
			}
		} else {
			final float l = (float) (Math.ceil(pixelOffset) - pixelOffset);
			final float h = (float) (pixelOffset - Math.floor(pixelOffset));
			final int tt_y = (int) Math.floor(pixelOffset);
			// erstes/letztes element speziell
			final int gly = tt_y + charvec.length;
			mat[tt_y][targetColumn] = (charvec[0] * l) + (mat[tt_y][targetColumn] * h);
			mat[gly][targetColumn] = (charvec[charvec.length - 1] * h) + (mat[gly][targetColumn] * l);

			for (int glyph_y = 1, t_y = tt_y + 1; glyph_y < charvec.length; ++glyph_y, ++t_y) {
				mat[t_y][targetColumn] = (charvec[glyph_y] * l) + (charvec[glyph_y - 1] * h);
			}
		}
	}

	/**
	 * put a vector into a column of the given matrix, starting at a fractional row offset
	 * 
	 * @param mat
	 *            original matrix
	 * @param charvec
	 *            vector to attach
	 * @param targetColumn
	 *            column in the original matrix
	 * @param pixelOffset
	 *            fractional offset in pixels where to place the column vector
	 */
	public static void placeColumn(final byte[][] mat, final byte[] charvec, final int targetColumn,
			final float pixelOffset) {
		// Same placement rules as the double version, with bytes read unsigned and blended values
		// rounded and clamped to 0..255.
		if ((int) Math.ceil(pixelOffset) == (int) Math.floor(pixelOffset)) {
			int tt_y = Math.round(pixelOffset);
			for (int glyph_y = 0, t_y = tt_y; glyph_y < charvec.length; ++glyph_y, ++t_y) {
				mat[t_y][targetColumn] = charvec[glyph_y];
			}
		} else {
			final float l = (float) (Math.ceil(pixelOffset) - pixelOffset);
			final float h = (float) (pixelOffset - Math.floor(pixelOffset));
			final int tt_y = (int) Math.floor(pixelOffset);
			// erstes/letztes element speziell
			final int gly = tt_y + charvec.length;
			// & 0xff reads both values unsigned before blending; the result is rounded and clamped
			// back into byte range.
			mat[tt_y][targetColumn] = (byte) Clamp.clampInt(0,
					Math.round((charvec[0] & 0xff) * l + (mat[tt_y][targetColumn] & 0xff) * h), 0xff);
			mat[gly][targetColumn] = (byte) Clamp.clampInt(0, Math.round((mat[gly][targetColumn] & 0xff) * l
					+ (charvec[charvec.length - 1] & 0xff) * h), 0xff);

			for (int glyph_y = 1, t_y = tt_y + 1; glyph_y < charvec.length; ++glyph_y, ++t_y) {
				mat[t_y][targetColumn] = (byte) Clamp.clampInt(0,
						Math.round((charvec[glyph_y] & 0xff) * l + (charvec[glyph_y - 1] & 0xff) * h), 0xff);
			}
		}
	}

	/**
	 * create copy of a submatrix
	 * 
	 * @param m
	 *            original matrix
	 * @param xmin
	 *            left x coordinate
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            top y coordinate
	 * @param ymax
	 *            bottom y coordinate
	 * @return the submatrix or {@code null} for {@code m == null}
	 */
	public static double[][] subMatrix(final double[][] m, final int xmin, final int xmax, final int ymin,
			final int ymax) {
		double[][] res = null;
		if (m != null) {
			// Reading m[0] makes an empty matrix throw here. h and w only feed the error message.
			final int h = m.length;
			final int w = m[0].length;
			// Both ranges are inclusive: xmin 2 to xmax 4 with ymin 0 to ymax 1 gives 2 rows of 3.
			// When xmax is less than xmin - 1, the allocation throws NegativeArraySizeException,
			// outside the try.
			res = new double[ymax - ymin + 1][xmax - xmin + 1];
			// Out-of-range rows or columns are rethrown with the requested bounds; the original
			// exception is not chained.
			try {
				for (int idy = 0; idy < res.length; ++idy) {
					final double[] resIdy = res[idy];
					System.arraycopy(m[ymin + idy], xmin, resIdy, 0, resIdy.length);
				}
			} catch (final ArrayIndexOutOfBoundsException eio) {
				throw new ArrayIndexOutOfBoundsException(
						"w=" + w + " h=" + h + " xmin=" + xmin + " xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return res;
	}

	/**
	 * create copy of a submatrix
	 * 
	 * @param m
	 *            original matrix
	 * @param xmin
	 *            left x coordinate
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            top y coordinate
	 * @param ymax
	 *            bottom y coordinate
	 * @return the submatrix or {@code null} for {@code m == null}
	 */
	public static float[][] subMatrix(final float[][] m, final int xmin, final int xmax, final int ymin,
			final int ymax) {
		float[][] res = null;
		if (m != null) {
			final int h = m.length;
			final int w = m[0].length;
			res = new float[ymax - ymin + 1][xmax - xmin + 1];
			try {
				for (int idy = 0; idy < res.length; ++idy) {
					final float[] resIdy = res[idy];
					System.arraycopy(m[ymin + idy], xmin, resIdy, 0, resIdy.length);
				}
			} catch (final ArrayIndexOutOfBoundsException eio) {
				throw new ArrayIndexOutOfBoundsException(
						"w=" + w + " h=" + h + " xmin=" + xmin + " xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax);
			}
		}
		return res;
	}

	/**
	 * create copy of a submatrix
	 * 
	 * @param m
	 *            original matrix
	 * @param xmin
	 *            left x coordinate
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            top y coordinate
	 * @param ymax
	 *            bottom y coordinate
	 * @return the submatrix or {@code null} for {@code m == null}
	 */
	public static byte[][] subMatrix(final byte[][] m, final int xmin, final int xmax, final int ymin,
			final int ymax) {
		byte[][] res = null;
		if (m != null) {
			final int h = m.length;
			final int w = m[0].length;
			res = new byte[ymax - ymin + 1][xmax - xmin + 1];
			try {
				for (int idy = 0; idy < res.length; ++idy) {
					final byte[] resIdy = res[idy];
					System.arraycopy(m[ymin + idy], xmin, resIdy, 0, resIdy.length);
				}
			} catch (final ArrayIndexOutOfBoundsException eio) {
				throw new ArrayIndexOutOfBoundsException(
						"w=" + w + " h=" + h + " xmin=" + xmin + " xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax);
			}
		}
		return res;
	}

	/**
	 * create copy of the region from column 0 to {@code xmax} and row {@code ymin} to {@code ymax}
	 * 
	 * <p>
	 * rows above the matrix and parts beyond its right or bottom edge stay zero.
	 * </p>
	 * 
	 * @param m
	 *            original matrix
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            top y coordinate
	 * @param ymax
	 *            bottom y coordinate
	 * @return a new matrix or {@code null} for {@code m == null}
	 */
	public static double[][] cropRegion(final double[][] m, final int xmax, final int ymin, final int ymax) {
		double[][] res = null;
		if (m != null) {
			final int h = m.length;
			final int w = m[0].length;
			// The bounds are inclusive and column 0 is always the left edge. xmax 9 gives 10
			// columns; ymin 2 and ymax 7 give 6 rows.
			int width = xmax + 1;
			int height = ymax - ymin + 1;
			res = new double[height][width];
			int idy = 0;
			// A negative ymin leaves the first -ymin result rows at zero. For ymin -2, result row
			// 2 receives source row 0.
			if (ymin < 0) {
				idy = -ymin;
			}
			// clip the copied range to the source matrix
			if (xmax >= w) {
				// This reduces width to exactly w: (xmax+1) - xmax + w - 1 = w. With xmax 9 and w
				// 6, six columns are copied and columns 6..9 stay zero.
				width = width - xmax + w - 1;
			}
			if (ymax >= h) {
				// height becomes h - ymin, so the loop stops after the last source row. With ymin
				// 2, ymax 7 and h 5, result rows 0..2 receive source rows 2..4, and rows 3..5 stay
				// zero.
				height = height - ymax + h - 1;
			}

			// idy counts result rows; the matching source row is ymin + idy.
			for (; idy < height; ++idy) {
				final double[] resIdy = res[idy];
				final double[] mYmin = m[ymin + idy];
				try {
					// The catch adds the sizes and bounds to the message; the original exception
					// is not chained.
					System.arraycopy(mYmin, 0, resIdy, 0, width);
				} catch (final ArrayIndexOutOfBoundsException eio) {
					throw new ArrayIndexOutOfBoundsException(
							"w=" + w + " h=" + h + " xmin=0 xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return res;
	}

	/**
	 * create copy of the region from column 0 to {@code xmax} and row {@code ymin} to {@code ymax}
	 * 
	 * @param mat
	 *            original matrix
	 * @param xmax
	 *            right x coordinate
	 * @param ymin
	 *            top y coordinate
	 * @param ymax
	 *            bottom y coordinate
	 * @return a new matrix or {@code null} for {@code mat == null}
	 */
	public static float[][] cropRegion(final float[][] mat, final int xmax, final int ymin, final int ymax) {
		float[][] ret = null;

		if (mat != null) {
			final int h = mat.length;
			final int w = mat[0].length;
			// Same clipping as the double version: width shrinks to w, and rows past the source
			// bottom or above row 0 stay zero.
			int width = xmax + 1;
			int height = ymax - ymin + 1;
			ret = new float[height][width];
			int idy = 0;
			if (ymin < 0) {
				idy = -ymin;
			}
			// clip the copied range to the source matrix
			if (xmax >= w) {
				width = width - xmax + w - 1;
			}
			if (ymax >= h) {
				height = height - ymax + h - 1;
			}

			for (; idy < height; ++idy) {
				final float[] retIdy = ret[idy];
				final float[] matRow = mat[ymin + idy];
				try {
					System.arraycopy(matRow, 0, retIdy, 0, width);
				} catch (ArrayIndexOutOfBoundsException eio) {
					throw new ArrayIndexOutOfBoundsException(
							"w=" + w + " h=" + h + " xmin=0 xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax);
				}
			}
		}
		return ret;
	}

	/**
	 * create copy of the region from column 0 to {@code xmax} and row {@code ymin} to {@code ymax}
	 * 
	 * @param lles
	 *            source matrix
	 * @param xmax
	 *            rightmost x
	 * @param ymin
	 *            topmost y
	 * @param ymax
	 *            bottommost y
	 * @return a new matrix or {@code null} for {@code lles == null}
	 */
	public static byte[][] cropRegion(final byte[][] lles, final int xmax, final int ymin, final int ymax) {
		byte[][] ret = null;

		if (lles != null) {
			final int h = lles.length;
			final int w = lles[0].length;
			// Same clipping as the double version: width shrinks to w, and rows past the source
			// bottom or above row 0 stay zero.
			int width = xmax + 1;
			int height = ymax - ymin + 1;
			ret = new byte[height][width];
			int idy = 0;
			if (ymin < 0) {
				idy = -ymin;
			}
			// clip the copied range to the source matrix
			if (xmax >= w) {
				width = width - xmax + w - 1;
			}
			if (ymax >= h) {
				height = height - ymax + h - 1;
			}

			for (; idy < height; ++idy) {
				final byte[] retIdy = ret[idy];
				final byte[] llesRow = lles[ymin + idy];
				try {
					System.arraycopy(llesRow, 0, retIdy, 0, width);
				} catch (ArrayIndexOutOfBoundsException eio) {
					throw new ArrayIndexOutOfBoundsException(
							"w=" + w + " h=" + h + " xmin=0 xmax=" + xmax + " ymin=" + ymin + " ymax=" + ymax);
				}
			}
		}
		return ret;
	}

	/**
	 * draw a line into a matrix; points outside the matrix are skipped
	 * 
	 * @param boolvec
	 *            the boolean 2d array that you want to modify (in-place) with lines
	 * @param line_x1
	 *            x coordinate of the first point
	 * @param line_y1
	 *            y coordinate of the first point
	 * @param line_x2
	 *            x coordinate of the second point
	 * @param line_y2
	 *            y coordinate of the second point
	 */
	public static void drawLine(final boolean[][] boolvec, final int line_x1, final int line_y1, final int line_x2,
			final int line_y2) { // draw only inside the array
		// A zero-length line sets a single cell, and only if it lies inside the matrix.
		if ((line_x1 == line_x2) && (line_y1 == line_y2)) {
			if (MatrixUtil.isInBounds(boolvec, line_x1, line_y1)) {
				boolvec[line_y1][line_x1] = true;
			}
		} else if (line_y2 == line_y1) {
			// horizontal line
			if ((line_y1 >= 0) && (line_y1 < boolvec.length)) {
				int maxxlin;
				int minxlin;
				if (line_x2 >= line_x1) {
					minxlin = line_x1;
					maxxlin = line_x2;
				} else {
					maxxlin = line_x1;
					minxlin = line_x2;
				}

				final boolean realdata[] = boolvec[line_y1];
				final int real_min = Math.max(0, minxlin);
				// The end point is inclusive, hence +1. Both ends are clipped to the row, so x
				// from -3 to 4 on a 3-wide row fills columns 0..2.
				final int real_max = Math.min(realdata.length, maxxlin + 1);
				// A line lying completely left or right of the matrix fills nothing.
				if (real_max > real_min) {
					Arrays.fill(realdata, real_min, real_max, true);
				}
			}
		} else if (line_x1 == line_x2) {
			// vertical line
			if ((line_x2 >= 0) && (line_x2 < boolvec[0].length)) {
				int maxylin;
				int minylin;
				if (line_y2 >= line_y1) {
					minylin = line_y1;
					maxylin = line_y2;
				} else {
					minylin = line_y2;
					maxylin = line_y1;
				}
				// The end point is inclusive; the range is clipped to the existing rows.
				final int real_min = Math.max(0, minylin);
				final int real_max = Math.min(boolvec.length, maxylin + 1);
				for (int realIndex = real_min; realIndex < real_max; ++realIndex) {
					boolvec[realIndex][line_x2] = true;
				}
			}
		} else {
			// diagonal
			if (Math.abs(line_y2 - line_y1) < Math.abs(line_x2 - line_x1)) {
				// flach
				final double d_slope = ((double) (line_y2 - line_y1)) / (line_x2 - line_x1);
				final int start_x;
				final int end_x;
				final int start_y;
				// A flat line steps along x, one cell per column, so it has no gaps. The endpoints
				// are ordered so the loop runs upward, and start_y comes from the same endpoint as
				// start_x.
				if (line_x2 >= line_x1) {
					start_x = line_x1;
					end_x = line_x2;
					start_y = line_y1;
				} else {
					start_x = line_x2;
					end_x = line_x1;
					start_y = line_y2;
				}

				for (int t_x = start_x; t_x <= end_x; ++t_x) {
					// From (0,0) to (4,2) the slope is 0.5, so x=1 gives round(0.5) = 1 and x=3
					// gives round(1.5) = 2.
					final int t_y = (int) Math.round(start_y + ((t_x - start_x) * d_slope));
					// Each point is bounds-checked on its own, so a line crossing the edge keeps
					// its visible part.
					if (MatrixUtil.isInBounds(boolvec, t_x, t_y)) {
						boolvec[t_y][t_x] = true;
					}
				}
			} else {
				// steil
				final double d_slope = ((double) (line_x2 - line_x1)) / (line_y2 - line_y1);
				final int start_y;
				final int end_y;
				final int start_x;
				// A steep line steps along y instead, one cell per row, with endpoints ordered so
				// y increases.
				if (line_y2 >= line_y1) {
					start_y = line_y1;
					end_y = line_y2;
					start_x = line_x1;
				} else {
					start_y = line_y2;
					end_y = line_y1;
					start_x = line_x2;
				}
				for (int t_y = start_y; t_y <= end_y; ++t_y) {
					final int t_x = (int) Math.round(start_x + ((t_y - start_y) * d_slope));
					if (MatrixUtil.isInBounds(boolvec, t_x, t_y)) {
						boolvec[t_y][t_x] = true;
					}
				}
			}
		}
	}

	/**
	 * Widens bytes to ints as unsigned values 0..255.
	 */
	public static int[][] bytesToInts(byte[][] tt) {
		int[] size = new int[2];
		size[0] = tt.length;
		size[1] = tt[0].length;
		// The width comes from row 0. Shorter rows leave zeros; longer rows throw.
		int[][] s = new int[size[0]][size[1]];
		for (int i = 0; i < tt.length; ++i) {
			int[] s0 = s[i];
			byte[] tt0 = tt[i];
			for (int j = 0; j < tt0.length; ++j) {
				s0[j] = 0xff & (int) tt0[j];
			}
		}
		return s;
	}

	/**
	 * create duplicate of the given matrix {@code m} as a matrix of type {@code float[][]}
	 * 
	 * @param m
	 *            original matrix
	 * @return copy of the given matrix {@code m} in 32 bit resolution
	 */
	public static float[][] toFloats(final double[][] m) {
		final float[][] ret = new float[m.length][];
		for (int idx = 0; idx < m.length; ++idx) {
			ret[idx] = VectorUtil.toFloats(m[idx]);
		}
		return ret;
	}

	/**
	 * converts a matrix into double values (duplicate)
	 * 
	 * @param m
	 *            original matrix
	 * @return duplicate as double matrix
	 */
	public static double[][] toDoubles(final float[][] m) {
		final double[][] ret = new double[m.length][];
		for (int idx = 0; idx < m.length; ++idx) {
			ret[idx] = VectorUtil.toDoubles(m[idx]);
		}
		return ret;
	}

	/**
	 * compute transpose of a matrix; the width is taken from row 0
	 * 
	 * @param mat
	 *            matrix
	 * @return transposed matrix
	 */
	public static double[][] transpose(final double[][] mat) {
		final int[] size = new int[2];
		final int ch = mat.length;
		// The width is taken from row 0. A shorter later row throws, and extra elements in a
		// longer row are dropped.
		final int cw = size[0] = mat[0].length;
		size[1] = ch;
		final double[][] ret = new double[size[0]][size[1]];
		for (int y = 0; y < ch; ++y) {
			final double[] matY = mat[y];
			for (int x = 0; x < cw; x++) {
				ret[x][y] = matY[x]; // koordinaten vertauschen
			}
		}

		return ret;
	}

	/**
	 * compute the transposed of a matrix
	 * 
	 * @param mat
	 *            matrix
	 * @return transposed but copied matrix
	 */
	public static float[][] transpose(final float[][] mat) {
		final int[] size = new int[2];
		final int ch = mat.length;
		// The width is taken from row 0; later rows must be at least that long.
		final int cw = size[0] = mat[0].length;
		size[1] = ch;

		final float[][] ret = new float[size[0]][size[1]];
		for (int y = 0; y < ch; ++y) {
			final float[] matY = mat[y];
			for (int x = 0; x < cw; ++x) {
				ret[x][y] = matY[x]; // koordinaten vertauschen
			}
		}
		return ret;
	}

	/**
	 * transpose matrix
	 * 
	 * @param mat
	 *            matrix to transpose
	 * @return the transposed matrix of {@code mat}
	 */
	public static int[][] transpose(final int[][] mat) {
		final int[] size = new int[2];
		final int ch = mat.length;
		// The width is taken from row 0; later rows must be at least that long.
		final int cw = size[0] = mat[0].length;
		size[1] = ch;

		final int[][] ret = new int[size[0]][size[1]];
		for (int y = 0; y < ch; ++y) {
			final int[] matY = mat[y];
			for (int x = 0; x < cw; x++) {
				ret[x][y] = matY[x]; // koordinaten vertauschen
			}
		}

		return ret;
	}

	/**
	 * transpose a boolean matrix
	 * 
	 * @param mat
	 *            the matrix to transpose
	 * @return the transposed matrix of {@code mat}
	 */
	public static boolean[][] transpose(final boolean[][] mat) {
		final int[] size = new int[2];
		final int ch = mat.length;
		// The width is taken from row 0; later rows must be at least that long.
		final int cw = size[0] = mat[0].length;
		size[1] = ch;

		final boolean[][] ret = new boolean[size[0]][size[1]];
		for (int y = 0; y < ch; ++y) {
			final boolean[] matY = mat[y];
			for (int x = 0; x < cw; ++x) {
				ret[x][y] = matY[x]; // koordinaten vertauschen
			}
		}

		return ret;
	}

	/**
	 * transpose a byte matrix
	 * 
	 * @param mat
	 *            the matrix to transpose
	 * @return the transposed matrix of {@code mat}
	 */
	public static byte[][] transpose(final byte[][] mat) {
		final int[] size = new int[2];
		final int ch = mat.length;
		// The width is taken from row 0; later rows must be at least that long.
		final int cw = size[0] = mat[0].length;
		size[1] = ch;

		final byte[][] ret = new byte[size[0]][size[1]];
		for (int y = 0; y < ch; ++y) {
			final byte[] matY = mat[y];
			for (int x = 0; x < cw; ++x) {
				ret[x][y] = matY[x]; // koordinaten vertauschen
			}
		}

		return ret;
	}

	/**
	 * test if all rows have the same length and get the dimensions of the matrix
	 * 
	 * @param mat
	 *            template matrix
	 * @return width and height of the given matrix
	 * @throws NullPointerException
	 *             for {@code mat == null}
	 * @throws IllegalArgumentException
	 *             for an empty or jagged matrix
	 */
	public static Pair<Integer, Integer> dimensions(final double[][] mat) {
		if (mat == null) {
			throw new NullPointerException("checkMatrix: mat == null"); //$NON-NLS-1$
		}
		if (mat.length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat.length == 0"); //$NON-NLS-1$
		}
		final int h = mat.length;
		if (mat[0].length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat[0].length == 0"); //$NON-NLS-1$
		}
		final int w = mat[0].length;
		for (final double[] f : mat) {
			if (f.length != w) {
				throw new IllegalArgumentException("checkMatrix: different line lengths"); //$NON-NLS-1$
			}
		}

		// The pair is (width, height), not (rows, columns).
		return new Pair<Integer, Integer>(w, h);
	}

	/**
	 * test if all rows have the same length; returns dimensions
	 * 
	 * @param y
	 *            the matrix
	 * @return returns width and height of the matrix as pair
	 */
	public static Pair<Integer, Integer> dimensions(final byte[][] y) {
		if (y == null) {
			throw new NullPointerException("checkMatrix: mat == null"); //$NON-NLS-1$
		}
		if (y.length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat.length == 0"); //$NON-NLS-1$
		}
		final int h = y.length;
		if (y[0].length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat[0].length == 0"); //$NON-NLS-1$
		}
		final int w = y[0].length;
		for (final byte[] f : y) {
			if (f.length != w) {
				throw new IllegalArgumentException("checkMatrix: different line lengths"); //$NON-NLS-1$
			}
		}

		return new Pair<Integer, Integer>(w, h);
	}

	/**
	 * test if matrix is rectangular; return dimensions
	 * 
	 * @param m
	 *            matrix
	 * @return the width and height of the matrix {@code m}
	 */
	public static Pair<Integer, Integer> dimensions(final float[][] m) {
		if (m == null) {
			throw new NullPointerException("checkMatrix: mat == null"); //$NON-NLS-1$
		}
		if (m.length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat.length == 0"); //$NON-NLS-1$
		}
		final int h = m.length;
		if (m[0].length == 0) {
			throw new IllegalArgumentException("checkMatrix: mat[0].length == 0"); //$NON-NLS-1$
		}
		final int w = m[0].length;
		for (final float[] f : m) {
			if (f.length != w) {
				throw new IllegalArgumentException("checkMatrix: different line lengths"); //$NON-NLS-1$
			}
		}

		return new Pair<Integer, Integer>(w, h);
	}

	/**
	 * get dimensions of a matrix without checking the rows
	 * 
	 * @param m
	 *            template matrix
	 * @return width of row 0 and height; {@code {0, 0}} for an empty matrix
	 */
	public static int[] sizeOf(final double[][] m) {
		int w;
		int h;
		int size[];
		// An empty matrix gives {0, 0}; otherwise the width of row 0 comes first and the height
		// second.
		if (m.length == 0) {
			size = new int[] { 0, 0 };
		} else {
			w = m[0].length;
			h = m.length;
			size = new int[] { w, h };
		}
		return size;
	}

	/**
	 * get dimensions of a matrix without checking the rows
	 * 
	 * @param m
	 *            the matrix
	 * @return width of row 0 and height; {@code {0, 0}} for an empty matrix
	 */
	public static int[] sizeOf(final float[][] m) {
		int w;
		int h;
		int size[];
		if (m.length == 0) {
			size = new int[] { 0, 0 };
		} else {
			w = m[0].length;
			h = m.length;
			size = new int[] { w, h };
		}
		return size;
	}

	/**
	 * get dimensions of a matrix without checking the rows
	 * 
	 * @param B
	 *            the matrix
	 * @return width of row 0 and height; {@code {0, 0}} for an empty matrix
	 */
	public static int[] sizeOf(final byte[][] B) {
		int w;
		int h;
		int size[];
		if (B.length == 0) {
			size = new int[] { 0, 0 };
		} else {
			w = B[0].length;
			h = B.length;
			size = new int[] { w, h };
		}
		return size;
	}

	/**
	 * get dimensions of a boolean matrix, based on line 0
	 * 
	 * @param B
	 *            the matrix
	 * @return the dimensions
	 */
	private static int[] sizeOf(final boolean[][] B) {
		int w;
		int h;
		int size[];
		if (B.length == 0) {
			size = new int[] { 0, 0 };
		} else {
			w = B[0].length;
			h = B.length;
			size = new int[] { w, h };
		}
		return size;
	}

	/**
	 * calculate dimensions / size of matrix array
	 * 
	 * @param y
	 *            place to look at
	 * @param calcAll
	 *            if true, all rows must have the width of row 0
	 * @return size of matrix
	 */
	public static int[] sizeChecked(final double[][] y, final boolean calcAll) {
		int w;
		int h;
		int[] size;
		// With calcAll, a jagged matrix throws RuntimeException. An empty one still gives {0, 0}.
		if (calcAll) {
			if (y.length == 0) {
				size = new int[] { 0, 0 };
			} else {
				w = y[0].length;
				h = y.length;
				for (final double[] element : y) {
					if (element.length != w) {
						throw new RuntimeException("invalid matrix"); //$NON-NLS-1$
					}
				}
				size = new int[] { w, h };
			}
		} else {
			size = MatrixUtil.sizeOf(y);
		}
		return size;
	}

	public static int[] sizeOf2(float[][] W) {
		return MatrixUtil.sizeOf(W);
	}

	public static int[] sizeOf2(byte[][] Y) {
		return MatrixUtil.sizeOf(Y);
	}

	/**
	 * Each byte becomes 255 minus its unsigned value, in place.
	 */
	public static void invertBytesInPlace(final byte[][] y) {
		int J;
		for (final byte[] b : y) {
			for (int idx = 0; idx < b.length; ++idx) {
				J = (0xff & (int) b[idx]);
				// 0x10 (16) becomes 239.
				b[idx] = (byte) (0xff - J);
			}
		}
	}

	// checks that the matrix is non-empty and rectangular, if checking is enabled
	public static void checkRectangular(double[][] y) {
		// When checkEnabled is false, no check runs at all.
		if (checkEnabled == true) {
			if (y == null) {
				throw new NullPointerException("checkMatrix: mat == null");
			}
			if (y.length == 0) {
				throw new IllegalArgumentException("checkMatrix: mat.length == 0");
			}
			if (y[0].length == 0) {
				throw new IllegalArgumentException("checkMatrix: mat[0].length == 0");
			}
			final int floatWidth = y[0].length;
			final int floatHeight = y.length;
			for (int i = 0; i < floatHeight; ++i) {
				if (y[i].length != floatWidth) {
					throw new IllegalArgumentException("checkMatrix: different line lengths");
				}
			}
		}
	}

	/**
	 * Every int converts to double exactly.
	 */
	public static double[][] intsToDoubles(final int[][] mat) {
		final double[][] ret = new double[mat.length][];
		for (int idx = 0; idx < mat.length; ++idx) {
			final int[] m = mat[idx];
			ret[idx] = new double[m.length];
			for (int i = 0; i < m.length; ++i) {
				ret[idx][i] = m[i];
			}
		}
		return ret;
	}

	// join the first three matrices side by side; all must have the same height
	public static double[][] concatColumns(double[][][] k) {
		// Only k[0], k[1] and k[2] are joined; k[0] is copied first, so no input changes.
		double[][] tsa;
		double[][] mat;
		int[] size;
		mat = MatrixUtil.copyMatrix(k[0]);
		for (int i = 1; i < 3; ++i) {

			tsa = k[0 + i];
			final int size2[] = MatrixUtil.sizeOf(mat);
			final int size3[] = MatrixUtil.sizeOf(tsa);
			// Row counts must match. Widths come from row 0, so heights 2 with widths 3, 2 and 4
			// give a 2x9 result.
			if (size2[1] != size3[1]) {
				throw new IllegalArgumentException("incompatible matrix dimensions (" + size2[1] + " " + size3[1] + ")");
			}
			size = new int[2];
			size[0] = size2[1]; // vertikal
			final int w2 = size2[0];
			final int w3 = size3[0];
			size[1] = size2[0] + size3[0]; // horizontal
			final double[][] tmp;
			tmp = new double[size[0]][size[1]];
			for (int idy = 0; idy < size[0]; ++idy) {
				for (int idx = 0; idx < w2; ++idx) {
					tmp[idy][idx] = mat[idy][idx];
				}
				for (int idx2 = 0; idx2 < w3; ++idx2) {
					tmp[idy][idx2 + w2] = tsa[idy][idx2];
				}
			}
			mat = tmp;
		}
		return mat;
	}

	/**
	 * concatenate the first three matrices vertically
	 * 
	 * <p>
	 * the rows are not copied, the result refers to the rows of the inputs.
	 * </p>
	 * 
	 * @param m
	 *            matrices to be processed
	 * @return concatenated matrix
	 */
	public static double[][] concatRows(final double[][]... m) {
		// Exactly m[0], m[1] and m[2] are used. Fewer than three arguments throw, and further ones
		// are ignored.
		final int rows = m[0].length + m[1].length + m[2].length;
		final double[][] res = new double[rows][];
		int col = 0;
		for (int part = 0; part < 3; ++part) {
			final double[][] src = m[part];
			final int len = src.length;
			// col is the running destination row. The row arrays themselves are shared, not
			// copied.
			System.arraycopy(src, 0, res, col, len);
			col += len;
		}
		return res;
	}

	/**
	 * concatenate the first three matrices vertically
	 * 
	 * <p>
	 * the rows are not copied, the result refers to the rows of the inputs.
	 * </p>
	 * 
	 * @param m
	 *            matrices to be concatenated
	 * @return combined array
	 */
	public static float[][] concatRows(final float[][]... m) {
		// Exactly three arguments are used; the rows stay shared with the inputs.
		final int rows = m[0].length + m[1].length + m[2].length;
		final float[][] res = new float[rows][];
		int col = 0;
		for (int part = 0; part < 3; ++part) {
			final float[][] src = m[part];
			final int len = src.length;
			System.arraycopy(src, 0, res, col, len);
			col += len;
		}
		return res;
	}

	/**
	 * concatenate the first three matrices vertically
	 * 
	 * <p>
	 * the rows are not copied, the result refers to the rows of the inputs.
	 * </p>
	 * 
	 * @param m
	 *            matrices to be concatenated
	 * @return concatenated array
	 */
	public static byte[][] concatRows(final byte[][]... m) {
		// Exactly three arguments are used; the rows stay shared with the inputs.
		final int rows = m[0].length + m[1].length + m[2].length;
		final byte[][] res = new byte[rows][];
		int col = 0;
		for (int part = 0; part < 3; ++part) {
			final byte[][] src = m[part];
			final int len = src.length;
			System.arraycopy(src, 0, res, col, len);
			col += len;
		}
		return res;
	}

	/**
	 * common implementation to join two matrices vertically
	 * 
	 * <p>
	 * if one input is {@code null}, the result is a copy of the other one.
	 * </p>
	 * 
	 * @param lles
	 *            upper matrix
	 * @param llas
	 *            lower matrix
	 * @param separatorY
	 *            number of separator rows between the matrices
	 * @param separatorIntensity
	 *            value of the separator rows
	 * @param separatorBetweenValue
	 *            value of all other elements not covered by the inputs
	 * @param separatorPadX
	 *            minimum width of the result
	 * @return combined matrix
	 */
	private static double[][] joinPaddedWith(final double[][] lles, final double[][] llas, final int separatorY,
			final double separatorIntensity, final double separatorBetweenValue, final int separatorPadX) {
		double[][] ret = null;
		int w, h, idy;

		// With one input null, the result is a copy of the other without a separator or padding.
		// Two nulls give null.
		if ((lles != null) && (llas == null)) {
			// mat2 ist nicht definiert -> original kopieren
			ret = MatrixUtil.copyMatrix(lles);
		} else if ((lles == null) && (llas != null)) {
			ret = MatrixUtil.copyMatrix(llas);
		} else if ((lles == null) && (llas == null)) {
			ret = null;
		} else {

			// default mode (lles != null && llas != null)

			final int size[] = new int[2];
			final int[] size1 = MatrixUtil.sizeOf(lles);
			final int[] size2 = MatrixUtil.sizeOf(llas);

			final int w1 = size1[0];
			final int h1 = size1[1];
			final int w2 = size2[0];
			final int h2 = size2[1];
			// The width is the widest of the two inputs and separatorPadX; the height adds the
			// separator rows. Example: 3 rows, 2 separator rows and 4 rows give 9 rows.
			w = Math.max(Math.max(w1, w2), separatorPadX);
			h = h1 + h2 + separatorY;
			size[0] = h;
			size[1] = w;

			ret = new double[size[0]][size[1]];
			// The fill provides the value to the right of any narrower input rows.
			MatrixUtil.fill(ret, separatorBetweenValue);

			// create separator
			final double[] sep_line = new double[w];
			Arrays.fill(sep_line, separatorIntensity);
			// Separator rows occupy rows h1 to h1+separatorY-1, between the two inputs.
			for (idy = 0; idy < separatorY; ++idy) {
				System.arraycopy(sep_line, 0, ret[idy + h1], 0, w);
			}
			// end create separator

			for (idy = 0; idy < h1; ++idy) {
				System.arraycopy(lles[idy], 0, ret[idy], 0, lles[idy].length);
			}

			for (idy = 0; idy < h2; ++idy) {
				// Lower rows start after the upper matrix and the separator, for example at row 5
				// for h1 3 and separatorY 2.
				System.arraycopy(llas[idy], 0, ret[idy + h1 + separatorY], 0, llas[idy].length);
			}
		}
		return ret;
	}

	/**
	 * join two matrices vertically
	 * 
	 * <p>
	 * if one input is {@code null}, the result is a copy of the other one.
	 * </p>
	 * 
	 * @param lles
	 *            upper matrix
	 * @param llas
	 *            lower matrix
	 * @param separatorY
	 *            number of separator rows between the matrices
	 * @param separatorIntensity
	 *            value of the separator rows
	 * @return combined matrix
	 */
	public static double[][] joinPadded(final double[][] lles, final double[][] llas, final int separatorY,
			final double separatorIntensity) {
		return MatrixUtil.joinPaddedWith(lles, llas, separatorY, separatorIntensity, 0.0, 0);
	}

	/**
	 * join several matrices horizontally
	 * 
	 * <p>
	 * the result height is the maximum height of all inputs; uncovered elements are set to 0.5. {@code null}
	 * inputs are skipped.
	 * </p>
	 * 
	 * @param m
	 *            original matrices
	 * @return stitched matrix or {@code null} for an empty array
	 */
	public static double[][] joinColumns(final double[][][] m) {
		double[][] mat = null;
		if (m.length == 0) {
			mat = null;
		} else {

			// get maximum height
			int max_h = 0;

			// The tallest non-null input sets the height of every joined result.
			for (final double[][] d : m) {
				int h = max_h;
				if (d != null) {
					final int d_s[] = MatrixUtil.sizeOf(d);

					final int d_h = d_s[1];
					if (d_h > max_h) {
						h = d_h;
					}
				}
				max_h = h;
			}

			// m[0] is copied, so the inputs are never changed. A null m[0] stays null until the
			// first non-null input, which is copied without height padding.
			mat = MatrixUtil.copyMatrix(m[0]);

			for (int idx = 1; idx < m.length; ++idx) {
				final double[][] lles = mat;
				final double[][] llas = m[idx];
				double[][] mat_2 = null;
				int w, h, idy;

				if ((lles != null) && (llas == null)) {
					mat_2 = MatrixUtil.copyMatrix(lles);
				} else if ((lles == null) && (llas != null)) {
					mat_2 = MatrixUtil.copyMatrix(llas);
				} else if ((lles == null) && (llas == null)) {
					mat_2 = null;
				} else {

					// default mode (lles != null && llas != null)

					final int size[] = new int[2];
					int[] size1 = MatrixUtil.sizeOf(lles);

					int[] size2 = MatrixUtil.sizeOf(llas);

					final int w1 = size1[0];
					final int h1 = size1[1];
					final int w2 = size2[0];
					final int h2 = size2[1];

					// When both sides are present, the height is the overall maximum and the
					// widths add up. Example: heights 2 and 4 with a maximum of 5, and widths 3
					// and 2, give a 5x5 result.
					mat_2 = new double[size[0] = ((h = (Math.max(Math.max(h1, h2), max_h))) /* y */
					)][size[1] = (w = w2 + w1 + (0)) /* x */
					];
					final double double_v = 0.5;
					// Cells not covered by either input keep 0.5, for example rows 2..4 under the
					// first 3 columns in the 5x5 case.
					MatrixUtil.fill(mat_2, double_v);
					// create separator
					final double[] sep_line = new double[(0)];
					final double std_sep1 = 0.5;
					Arrays.fill(sep_line, std_sep1);
					for (idy = 0; idy < h; ++idy) {
						System.arraycopy(sep_line, 0, mat_2[idy], w1, (0));
					}
					// end create separator

					for (idy = 0; idy < h1; ++idy) {
						System.arraycopy(lles[idy], 0, mat_2[idy], 0, lles[idy].length);
					}

					for (idy = 0; idy < h2; ++idy) {
						// The right matrix starts at column w1, directly after the accumulated
						// left part.
						System.arraycopy(llas[idy], 0, mat_2[idy], w1 + (0), llas[idy].length);
					}
				}

				mat = mat_2;
			}
		}
		return mat;
	}

	/**
	 * join several matrices vertically with separator rows in between
	 * 
	 * @param m
	 *            the matrices
	 * @param separatorY
	 *            number of separator rows between two matrices
	 * @param separatorIntensity
	 *            value of the separator rows
	 * @param separatorBetweenValue
	 *            value of all other elements not covered by the inputs
	 * @return joined matrix, as wide as the widest input, or {@code null} for an empty array
	 */
	public static double[][] joinRowsPadded(final double[][][] m, final int separatorY,
			final double separatorIntensity, final double separatorBetweenValue) {
		double[][] mat = null;

		if (m.length == 0) {
			mat = null;
		} else {

			// get maximum width
			int maxwidth = 0;

			// The widest input is passed on as separatorPadX, so every intermediate join already
			// has the final width.
			for (final double[][] d : m) {
				if (d != null) {
					final int d_s[] = MatrixUtil.sizeOf(d);

					final int d_width = d_s[0];
					if (d_width > maxwidth) {
						maxwidth = d_width;
					}
				}
			}

			mat = MatrixUtil.copyMatrix(m[0]);

			for (int idx = 1; idx < m.length; ++idx) {
				// Folding pairwise puts separatorY rows between each pair of consecutive inputs.
				// Heights 2, 3 and 1 with separatorY 1 give 8 rows.
				mat = MatrixUtil.joinPaddedWith(mat, m[idx], separatorY, separatorIntensity, separatorBetweenValue,
						maxwidth);
			}
		}

		return mat;
	}

	/**
	 * multiply two matrices
	 * 
	 * @param a
	 *            the left factor
	 * @param b
	 *            the right factor
	 * @return the product of the two matrices {@code a and b}
	 */
	public static double[][] multiply(final double[][] a, final double[][] b) {
		final int asize[] = MatrixUtil.sizeOf(a);
		final int bsize[] = MatrixUtil.sizeOf(b);
		final int w0 = asize[0];
		final int h0 = asize[1];
		final int w1 = bsize[0];

		// The width of a must equal the height of b. A 2x3 times a 3x4 gives a 2x4 result.
		if (w0 != bsize[1]) {
			throw new IllegalArgumentException("a.width != b.height"); //$NON-NLS-1$
		}
		final int size[] = new int[] { h0, w1 };
		final double[][] ret = new double[size[0]][size[1]];

		// tx walks the rows of a and ty the columns of b; sizes are read from row 0 of each.
		for (int tx = 0; tx < h0; ++tx) {
			final double[] retTx = ret[tx];
			for (int ty = 0; ty < w1; ++ty) {
				double su = 0;
				for (int xy = 0; xy < w0; ++xy) {
					su = su + (a[tx][xy] * b[xy][ty]);
				}
				retTx[ty] = su;
			}
		}
		return ret;
	}

	/**
	 * scale all matrix elements in-place
	 * 
	 * @param mat
	 *            matrix to scale in-place
	 * @param s
	 *            scale factor
	 */
	public static void scaleInPlace(final double[][] mat, final double s) {
		for (final double[] m : mat) {
			for (int idx = 0; idx < m.length; ++idx) {
				m[idx] *= s;
			}
		}
	}

	/**
	 * complement a matrix
	 * 
	 * <p>
	 * every element is subtracted from 1.0.
	 * </p>
	 * 
	 * @param Y
	 *            matrix to complement
	 * @return the complementary matrix
	 */
	public static float[][] complement(final float[][] Y) {
		final float[][] Z = MatrixUtil.copyRows(Y);
		MatrixUtil.complementInPlace(Z);
		return Z;
	}

	/**
	 * like {@code 1-} function on every element in the matrix
	 * 
	 * @param Y
	 *            matrix
	 * @return complemented matrix
	 */
	public static double[][] complement(final double[][] Y) {
		final double[][] Z = MatrixUtil.copyMatrix(Y);
		MatrixUtil.complementInPlace(Z);
		return Z;
	}

	/**
	 * subtract all components of the matrix from 1.0 (in-place)
	 * 
	 * @param m
	 *            original matrix
	 */
	public static void complementInPlace(final double[][] m) {
		for (final double[] b : m) {
			for (int idy = 0; idy < b.length; ++idy) {
				b[idy] = 1.0 - b[idy];
			}
		}
	}

	/**
	 * complement every value of the given matrix (in-place)
	 * 
	 * <p>
	 * values are subtracted from 1.0.
	 * </p>
	 * 
	 * @param m
	 *            original matrix
	 */
	public static void complementInPlace(final float[][] m) {
		for (final float[] b : m) {
			for (int idy = 0; idy < b.length; ++idy) {
				b[idy] = 1.0f - b[idy];
			}
		}
	}

	/**
	 * scale a matrix vertically (shrink or stretch its height)
	 * 
	 * @param X
	 *            the original matrix
	 * @param scale_y
	 *            positive vertical factor
	 * @return scaled matrix
	 */
	public static double[][] rescaleHeight(final double[][] X, final double scale_y) {
		// This mirrors rescaleWidth with rows in place of columns. Target rows are interpolated or
		// accumulated as whole rows.
		double[][] ret = null;
		if (scale_y > 0.0) {
			if (scale_y == 1.0) {
				ret = MatrixUtil.copyMatrix(X);
			} else {
				final Pair<Integer, Integer> d = MatrixUtil.dimensions(X);
				final int w = d.first;
				final int h = d.second;

				// Example: h=5 with scale_y 2 gives 9 rows; with scale_y 0.5 it gives 3.
				final int newH = (int) Math.round(scale_y * (h - 1)) + 1;
				final int size[] = new int[] { newH, w };
				ret = new double[size[0]][size[1]];
				MatrixUtil.fill(ret, 0.0);

				// compute coefficients in advance
				final double factor = (double) (newH - 1) / (h - 1);

				// As in rescaleWidth, a factor of exactly 1 after rounding takes the shrink path
				// and reproduces the rows.
				if (factor > 1.0) { // expand height
					final double[] coeff_1 = new double[newH];
					final double[] coeff_2 = new double[newH];
					Arrays.fill(coeff_1, 0.0);
					Arrays.fill(coeff_2, 0.0);
					final int[] target_x_idx1 = new int[newH];
					final int[] target_x_idx2 = new int[newH];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final double xuchr = h - 1.0;

					for (int idx = 0; idx < newH; ++idx) {
						final double sx = idx / factor;
						double xu = Math.floor(sx);
						double xo = Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0 : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0 : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[idx] = (int) xu;
						target_x_idx2[idx] = (int) xo;
						final double op = xo - sx;
						final double up = sx - xu;

						// Exact hit: both indices name one source row, and 0.5+0.5 copies it
						// unchanged.
						if (target_x_idx1[idx] == target_x_idx2[idx]) {
							coeff_1[idx] = 0.5;
							coeff_2[idx] = 0.5;
						} else {
							coeff_1[idx] = op; // koeffizienten 1+2 ergeben 1
							coeff_2[idx] = up;
						}
					}

					// aufsummieren
					for (int y = 0; y < newH; ++y) {
						final double c1 = coeff_1[y];
						final double c2 = coeff_2[y];
						final double[] retY = ret[y];
						// The two source rows for output row y are chosen once, then blended
						// element by element.
						final double[] tx1Array = X[target_x_idx1[y]];
						final double[] tx2Array = X[target_x_idx2[y]];

						for (int x = 0; x < w; ++x) {
							retY[x] = (tx1Array[x] * c1) + (tx2Array[x] * c2);
						}
					}
				} else { // shrink height
					final double[] coeff_1 = new double[h];
					final double[] coeff_2 = new double[h];
					final double[] coeff_3 = new double[newH];
					Arrays.fill(coeff_1, 0.0);
					Arrays.fill(coeff_2, 0.0);
					Arrays.fill(coeff_3, 0.0);

					final int[] target_x_idx1 = new int[h];
					final int[] target_x_idx2 = new int[h];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final double xuchr = newH - 1.0;

					for (int sx_idx = 0; sx_idx < h; ++sx_idx) {
						final double sx = sx_idx * factor;
						double xu = Math.floor(sx);
						double xo = Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0 : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0 : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						double cp = xo - sx;
						double umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							cp = 0.5;
							umf = 0.5;
						}

						coeff_1[sx_idx] = cp;
						coeff_2[sx_idx] = umf;
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					// aufsummieren
					for (int sx_idx = 0; sx_idx < h; ++sx_idx) {
						final int tx1 = target_x_idx1[sx_idx];
						final int tx2 = target_x_idx2[sx_idx];
						final double c1 = coeff_1[sx_idx];
						final double c2 = coeff_2[sx_idx];
						// Each source row is added into up to two output rows. This relies on the
						// zero fill of ret.
						final double[] retTx1 = ret[tx1];
						final double[] retTx2 = ret[tx2];
						final double[] sourceLine = X[sx_idx];

						for (int idy = 0; idy < w; ++idy) {
							retTx1[idy] += sourceLine[idy] * c1;
							retTx2[idy] += sourceLine[idy] * c2;
						}
					}
					// normalisieren
					for (int x_idx = 0; x_idx < newH; ++x_idx) {
						final double[] retXidx = ret[x_idx];
						final double h2 = coeff_3[x_idx];
						for (int idy = 0; idy < w; ++idy) {
							// Dividing by the total weight of the output row gives the weighted
							// mean. In the h=5, newH=3 case the totals are 1.5, 2 and 1.5.
							retXidx[idy] = retXidx[idy] / h2;
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid scale factor"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Float version of rescaleHeight: same index and weight tables, same zero-based accumulation
	 * and normalization.
	 */
	public static float[][] rescaleHeight(final float[][] mat, final float scale_y) {
		float[][] ret = null;
		if (scale_y > 0.0) {
			if (scale_y == 1.0) {
				ret = MatrixUtil.copyRows(mat);
			} else {
				final Pair<Integer, Integer> p = MatrixUtil.dimensions(mat);
				final int size_x = p.first;
				final int size_y = p.second;

				final int newSize = Math.round(scale_y * (size_y - 1)) + 1;
				final int size[] = new int[] { newSize, size_x };
				ret = new float[size[0]][size[1]];
				MatrixUtil.fill(ret, 0f);

				// compute coefficients in advance
				final float factor = (float) (newSize - 1) / (size_y - 1);

				if (factor > 1.0) { // expand height

					final float[] coeff_1 = new float[newSize];
					final float[] coeff_2 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					final int[] target_x_idx1 = new int[newSize];
					final int[] target_x_idx2 = new int[newSize];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = size_y - 1;

					for (int target_x = 0; target_x < newSize; ++target_x) {
						final float sx = target_x / factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[target_x] = (int) xu;
						target_x_idx2[target_x] = (int) xo;
						final float op = xo - sx;
						final float up = sx - xu;

						if (target_x_idx1[target_x] == target_x_idx2[target_x]) {
							coeff_1[target_x] = 0.5f;
							coeff_2[target_x] = 0.5f;
						} else {
							coeff_1[target_x] = op; // koeffizienten 1+2 ergeben 1
							coeff_2[target_x] = up;
						}
					}
					// aufsummieren
					for (int target_x = 0; target_x < newSize; ++target_x) {
						final float c1 = coeff_1[target_x];
						final float c2 = coeff_2[target_x];
						final float[] retTx = ret[target_x];
						final float[] tx1Array = mat[target_x_idx1[target_x]];
						final float[] tx2Array = mat[target_x_idx2[target_x]];

						for (int x = 0; x < size_x; ++x) {
							retTx[x] = (tx1Array[x] * c1) + (tx2Array[x] * c2);
						}
					}
				} else { // shrink height
					final float[] coeff_1 = new float[size_y];
					final float[] coeff_2 = new float[size_y];
					final float[] coeff_3 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					Arrays.fill(coeff_3, 0f);

					final int[] target_x_idx1 = new int[size_y];
					final int[] target_x_idx2 = new int[size_y];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = newSize - 1;

					for (int sx_idx = 0; sx_idx < size_y; ++sx_idx) {
						final float sx = sx_idx * factor;

						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0f) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						float cp = xo - sx;
						float umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							// getroffener punkt
							cp = 0.5f;
							umf = 0.5f;
						}

						coeff_1[sx_idx] = cp;
						coeff_2[sx_idx] = umf;
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					// aufsummieren
					for (int sx_idx = 0; sx_idx < size_y; ++sx_idx) {
						final int tx1 = target_x_idx1[sx_idx];
						final int tx2 = target_x_idx2[sx_idx];
						final float c1 = coeff_1[sx_idx];
						final float c2 = coeff_2[sx_idx];

						final float[] retTx1 = ret[tx1];
						final float[] retTx2 = ret[tx2];
						final float[] sourceLine = mat[sx_idx];

						for (int idy = 0; idy < size_x; ++idy) {
							retTx1[idy] += sourceLine[idy] * c1;
							retTx2[idy] += sourceLine[idy] * c2;
						}
					}

					// normalisieren
					for (int x_idx = 0; x_idx < newSize; ++x_idx) {
						final float[] retXidx = ret[x_idx];
						final float h = coeff_3[x_idx];
						for (int idy = 0; idy < size_x; ++idy) {
							retXidx[idy] = retXidx[idy] / h;
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid scale factor"); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Byte version of rescaleHeight. Values are read unsigned, and each result is rounded and
	 * clamped to 0..255.
	 */
	public static byte[][] rescaleHeight(byte[][] mat, float scale_y) {
		byte[][] ret = null;

		if (scale_y > 0.0) {
			if (scale_y == 1.0) {
				ret = MatrixUtil.copyMatrix(mat);
			} else {
				final Pair<Integer, Integer> p = MatrixUtil.dimensions(mat);
				final int size_x = p.first;
				final int size_y = p.second;

				final int newSize = Math.round(scale_y * (size_y - 1)) + 1;
				final int size[] = new int[] { newSize, size_x };
				final float factor = (float) (newSize - 1) / (size_y - 1);

				ret = new byte[size[0]][size[1]];

				if (factor > 1.0f) { // expand height
					final float[] coeff_1 = new float[newSize];
					final float[] coeff_2 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					final int[] target_x_idx1 = new int[newSize];
					final int[] target_x_idx2 = new int[newSize];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = size_y - 1;

					for (int target_x = 0; target_x < newSize; ++target_x) {
						final float sx = target_x / factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0f) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0f) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[target_x] = (int) xu;
						target_x_idx2[target_x] = (int) xo;
						final float op = xo - sx;
						final float up = sx - xu;

						if (target_x_idx1[target_x] == target_x_idx2[target_x]) {
							coeff_1[target_x] = 0.5f;
							coeff_2[target_x] = 0.5f;
						} else {
							coeff_1[target_x] = op; // coeffs add up to 1
							coeff_2[target_x] = up;
						}
					}

					// sum up
					for (int target_x = 0; target_x < newSize; ++target_x) {
						final byte[] ret_tx = ret[target_x];
						final byte[] mat_tx1 = mat[target_x_idx1[target_x]];
						final byte[] mat_tx2 = mat[target_x_idx2[target_x]];
						final float c1 = coeff_1[target_x];
						final float c2 = coeff_2[target_x];

						for (int y = 0; y < size_x; ++y) {
							ret_tx[y] = (byte) Clamp.clampInt(0, Math.round(
									(0xff & (int) mat_tx1[y]) * c1 + (0xff & (int) mat_tx2[y]) * c2), 0xff);
						}
					}
				} else { // shrink height
					final float[] coeff_1 = new float[size_y];
					final float[] coeff_2 = new float[size_y];
					final float[] coeff_3 = new float[newSize];
					Arrays.fill(coeff_1, 0f);
					Arrays.fill(coeff_2, 0f);
					Arrays.fill(coeff_3, 0f);

					final int[] target_x_idx1 = new int[size_y];
					final int[] target_x_idx2 = new int[size_y];
					Arrays.fill(target_x_idx1, -1);
					Arrays.fill(target_x_idx2, -1);

					final float xuchr = newSize - 1;

					for (int sx_idx = 0; sx_idx < size_y; ++sx_idx) {
						final float sx = sx_idx * factor;
						float xu = (float) Math.floor(sx);
						float xo = (float) Math.ceil(sx);
						xu = (xu < 0.0f) ? 0.0f : xu;
						xu = (xu > xuchr) ? xuchr : xu;
						xo = (xo < 0.0f) ? 0.0f : xo;
						xo = (xo > xuchr) ? xuchr : xo;

						target_x_idx1[sx_idx] = (int) xu;
						target_x_idx2[sx_idx] = (int) xo;
						float cp = xo - sx;
						float umf = sx - xu;

						if (target_x_idx1[sx_idx] == target_x_idx2[sx_idx]) {
							// getroffener punkt
							cp = 0.5f;
							umf = 0.5f;
						}

						coeff_1[sx_idx] = cp; // coeffs add up to 1
						coeff_2[sx_idx] = umf;
						coeff_3[target_x_idx1[sx_idx]] += cp;
						coeff_3[target_x_idx2[sx_idx]] += umf;
					}

					// sum up
					for (int x = 0; x < size_x; ++x) {
						// The shrink pass runs column by column, so one float accumulator of
						// newSize entries is enough. It is renewed for each column.
						final float acc[] = new float[newSize];

						for (int sx_idx = 0; sx_idx < size_y; ++sx_idx) {
							acc[target_x_idx1[sx_idx]] += coeff_1[sx_idx] * (0xff & (int) mat[sx_idx][x]);
							acc[target_x_idx2[sx_idx]] += coeff_2[sx_idx] * (0xff & (int) mat[sx_idx][x]);
						}
						for (int x_idx = 0; x_idx < newSize; ++x_idx) {
							// This writes a whole output column at a time, which is why ret is
							// indexed [x_idx][x].
							ret[x_idx][x] = (byte) Clamp.clampInt(0, Math.round(acc[x_idx] / coeff_3[x_idx]), 0xff);
						}
					}
				}
			}
		} else {
			throw new IllegalArgumentException("invalid scale factor");
		}
		return ret;
	}

	/**
	 * The same factor h scales both axes. The axis order follows the double rescale: width first
	 * when growing, height first otherwise.
	 */
	public static float[][] rescale(final float y[][], final float h) {
		// note: this will create two copies!
		if (h > 1.0f) {
			return MatrixUtil.rescaleHeight(MatrixUtil.rescaleWidth(y, h), h);
		} else {
			return MatrixUtil.rescaleWidth(MatrixUtil.rescaleHeight(y, h), h);
		}
	}

	/**
	 * The same factor h scales both axes of the byte matrix, in the same order as the float
	 * version.
	 */
	public static byte[][] rescale(byte[][] y, float h) {
		// note: this will create two copies!
		if (h > 1.0f) {
			return MatrixUtil.rescaleHeight(MatrixUtil.rescaleWidth(y, h), h);
		} else {
			return MatrixUtil.rescaleWidth(MatrixUtil.rescaleHeight(y, h), h);
		}
	}

	/**
	 * change matrix height
	 * 
	 * @param float_matrix
	 *            original matrix (not a jagged array, must have valid dimensions)
	 * @param new_height
	 *            new height, being a positive non-zero integer
	 * @return matrix with the new height
	 */
	private static double[][] resizeHeight(final double[][] float_matrix, final int new_height) {
		double[][] ret;
		int dim1;
		if ((float_matrix == null) || (float_matrix.length == 0) || (float_matrix[0].length == 0)) {
			throw new IllegalArgumentException("null or empty matrix"); //$NON-NLS-1$
		}
		dim1 /* height */ = float_matrix.length;

		// Zero or negative heights are rejected first. The one-row source and one-row target are
		// handled here because rescaleHeight divides by h-1 and rejects a zero scale.
		if (new_height <= 0) {
			throw new IllegalArgumentException("new_height < 1"); //$NON-NLS-1$
		} else if (dim1 == 1) {
			// only one source row: repeat it
			final int[] size = new int[2];
			// A single source row is repeated new_height times; this also covers a one-row target.
			size[0] = new_height;
			size[1] = float_matrix[0].length;
			ret = new double[size[0]][size[1]];
			final double[] incoming = float_matrix[0];
			for (int i = 0; i < new_height; ++i) {
				VectorUtil.copyInto(ret[i], incoming);
			}

		} else if (new_height == 1) {
			// result is the average of all rows
			final double[] avg_res = new double[float_matrix[0].length];
			for (final double[] d : float_matrix) {
				VectorUtil.addInPlace(avg_res, d);
			}
			// Example: rows 1, 3 and 8 in a column sum to 12 and average to 4.
			VectorUtil.scaleInPlace(avg_res, 1.0 / dim1);

			ret = new double[1][];
			ret[0] = avg_res;
		} else {
			// The scale is chosen so that rescaleHeight's round(scale*(h-1))+1 gives new_height
			// back. h 5 with new height 9 gives scale 2 and 9 rows.
			ret = MatrixUtil.rescaleHeight(float_matrix, (double) (new_height - 1) / (dim1 - 1));
		}
		return ret;
	}

	/**
	 * Width counterpart of resizeHeight. A one-column source repeats its value, and a one-column
	 * target takes each row's mean.
	 */
	private static double[][] resizeWidth(final double[][] mat, final int new_width) {
		if ((mat == null) || (mat.length == 0) || (mat[0].length == 0)) {
			throw new IllegalArgumentException("null or empty matrix"); //$NON-NLS-1$
		}
		double[][] ret;
		final int w = mat[0].length;

		if (new_width <= 0) {
			throw new IllegalArgumentException("new_height < 1"); //$NON-NLS-1$
		} else if (w == 1) {
			// only one source column: repeat it
			ret = new double[mat.length][new_width];
			for (int h = 0; h < mat.length; ++h) {
				Arrays.fill(ret[h], mat[h][0]);
			}
		} else if (new_width == 1) {
			// average of every row
			ret = new double[mat.length][1];
			for (int i = 0; i < mat.length; ++i) {
				// Each row's mean: 2, 4 and 9 become 5.
				ret[i][0] = VectorUtil.sum(mat[i]) / w;
			}
		} else {
			// The scale (new_width-1)/(w-1) makes rescaleWidth produce exactly new_width columns.
			ret = MatrixUtil.rescaleWidth(mat, (double) (new_width - 1) / (w - 1));
		}
		return ret;
	}

	/**
	 * resizing to wanted dimensions
	 * 
	 * <p>
	 * if the target height is greater than the input height, the width is changed first, else the height.
	 * </p>
	 * 
	 * @param mat
	 *            matrix
	 * @param newDimensionX
	 *            new width
	 * @param newDimensionY
	 *            new height
	 * @return resized matrix of double values
	 */
	public static double[][] resizeAdaptive(final double[][] mat, final int newDimensionX, final int newDimensionY) {
		double[][] ret;
		// In either branch the width pass runs over the smaller row count.
		if (newDimensionY > mat.length) {
			ret = MatrixUtil.resizeHeight(MatrixUtil.resizeWidth(mat, newDimensionX), newDimensionY);
		} else {
			ret = MatrixUtil.resizeWidth(MatrixUtil.resizeHeight(mat, newDimensionY), newDimensionX);
		}
		return ret;
	}

	/**
	 * Booleans become 1.0 and 0.0, are resized like doubles, and are turned back by threshold.
	 */
	public static boolean[][] resizeBooleans(final boolean[][] in, final int sizeX, final int sizeY) {
		final double[][] dsrc = new double[in.length][];
		for (int y = 0; y < in.length; ++y) {
			final boolean[] fy = in[y];
			final double[] dy = dsrc[y] = new double[fy.length];
			for (int x = 0; x < fy.length; ++x) {
				dy[x] = fy[x] ? 1.0 : 0.0;
			}
		}
		final double[][] dlessRet = MatrixUtil.resizeAdaptive(dsrc, sizeX, sizeY);
		final boolean[][] ret = new boolean[dlessRet.length][];
		for (int y = 0; y < dlessRet.length; ++y) {
			final double[] dy = dlessRet[y];
			final boolean[] fy = ret[y] = new boolean[dy.length];
			for (int x = 0; x < dy.length; ++x) {
				// Only values strictly above 0.5 become true, so a cell halfway between true and
				// false turns false.
				fy[x] = dy[x] > 0.5;
			}
		}
		return ret;
	}

	/**
	 * copy the top left {@code w} * {@code h} area of a source matrix into a destination matrix
	 * 
	 * @param X
	 *            source matrix
	 * @param Y
	 *            destination matrix
	 * @param startX
	 *            destination column
	 * @param startY
	 *            destination row
	 * @param w
	 *            width of the rectangle to paste
	 * @param h
	 *            height of the rectangle to paste
	 */
	public static void pasteSubMatrix(final double[][] X, final double[][] Y, final int startX, final int startY,
			final int w, final int h) {
		// A zero area returns before any validation, so zero-area calls with otherwise invalid
		// arguments never throw.
		if ((w * h) != 0) {
			final int[] fa_size = MatrixUtil.sizeChecked(Y, false);
			final int[] src_size = MatrixUtil.sizeChecked(X, false);
			// The rectangle must fit inside the destination and inside the top-left of the source.
			// Sizes come from row 0.
			if ((w < 0) || (h < 0) || (src_size[0] <= 0) || (src_size[1] <= 0) || (startX < 0)
					|| (startX >= fa_size[0]) || (startY < 0) || (startY >= fa_size[1])
					|| ((startX + w) > fa_size[0]) || ((w + 0) > src_size[0]) || ((startY + h) > fa_size[1])
					|| ((h + 0) > src_size[1])) {
				throw new IllegalArgumentException("inconsistent submatrix copy parameters"); //$NON-NLS-1$
			}
			for (int idx = 0; idx < h; ++idx) {
				// The source rectangle always starts at X[0][0]. With startX 2, startY 1 and
				// w=h=2, X rows 0..1 and columns 0..1 land at Y rows 1..2, columns 2..3.
				System.arraycopy(X[idx + 0], 0, Y[startY + idx], startX, w);
			}
		}
	}

	/**
	 * Boolean version with the same rules: zero area does nothing, and otherwise the rectangle
	 * must fit both matrices.
	 */
	public static void pasteSubMatrix(final boolean[][] X, final boolean[][] Y, final int startX, final int startY,
			final int w, final int h) {
		if ((w * h) != 0) {
			final int[] fa_size = MatrixUtil.sizeOf(Y);
			final int[] src_size = MatrixUtil.sizeOf(X);
			if ((w < 0) || (h < 0) || (src_size[0] <= 0) || (src_size[1] <= 0) || (startX < 0)
					|| (startX >= fa_size[0]) || (startY < 0) || (startY >= fa_size[1])
					|| ((startX + w) > fa_size[0]) || ((w + 0) > src_size[0]) || ((startY + h) > fa_size[1])
					|| ((h + 0) > src_size[1])) {
				throw new IllegalArgumentException("inconsistent submatrix copy parameters"); //$NON-NLS-1$
			}
			for (int idx = 0; idx < h; ++idx) {
				System.arraycopy(X[idx + 0], 0, Y[startY + idx], startX, w);
			}
		}
	}

}
