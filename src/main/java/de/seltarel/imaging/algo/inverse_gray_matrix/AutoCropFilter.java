package de.seltarel.imaging.algo.inverse_gray_matrix;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.util.Tuples;

import de.seltarel.imaging.types.RectCoordType;
import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.trafo.TransformTarget;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.transform.base.AbstractTransform;
import de.seltarel.transform.base.MatrixHolder;

public class AutoCropFilter extends AbstractTransform {

	private double threshold = 0.5d;
	private boolean verbose = false;

	@Override
	public final MatrixHolder transform(MatrixHolder in) {

		// Crops to the values strictly above threshold, then shifts by (-sx, -sy) so that
		// coordinates refer to the cropped origin.
		if (enabled) {

			double[][] grayMatrix = in.getMatrix();

			int dimens[] = MatrixUtil.sizeChecked(grayMatrix, false);

			// x,y == [column][row]
			int width = dimens[0];
			int height = dimens[1];

			RectCoordType rect = findContentBounds(grayMatrix, threshold);

			int sx = rect.xMin;
			int sy = rect.yMin;
			int ex = rect.xMax;
			int ey = rect.yMax;

			if (verbose) {
				System.out.println("AutoCrop: w:" + width + " h:" + height + " sub:(" + sx + "," + ex + "," + sy + "," + ey + ")");
			}

			// The matrix is replaced before the shift. If accept throws
			// IllegalArgumentException, the cropped matrix stays and only a log entry is written.
			// A holder that is not a TransformTarget fails with a ClassCastException, which is not
			// caught.
			in.setMatrix(MatrixUtil.subMatrix(grayMatrix, sx, ex, sy, ey));

			try {

				TransformAffine crop = new TransformAffine(1, 0, 0, 1, -sx, -sy);
				((TransformTarget) in).accept(crop);

			} catch (IllegalArgumentException e) {

				Logger2.forTag(AutoCropFilter.class.getName()).logThrowable(Logger2.ERROR, null, e);
			}
		}

		return in;
	}

	/**
	 * Cut out part with some content (size depending on photo in the matrix)
	 */
	public static double[][] cropTight(double[][] m) {

		// Content is any value strictly above 0.001, and without content the whole matrix is kept.
		// Only the sub-matrix is returned; the offset in the pair is dropped.
		RectCoordType rect = findContentBounds(m, 0.001);

		// reassign for easy reading
		int sx = rect.xMin;
		int sy = rect.yMin;
		int ex = rect.xMax;
		int ey = rect.yMax;

		return Tuples.pair(MatrixUtil.subMatrix(m, sx, ex, sy, ey), new int[] { sx, sy }).first;
	}

	/**
	 * Cut out part with some content plus a margin of two pixels
	 */
	public static double[][] cropWithMargin(double[][] m) {

		int dimens[] = MatrixUtil.sizeChecked(m, false);

		// x,y == [column][row]
		int width = dimens[0];
		int height = dimens[1];

		RectCoordType rect = findContentBounds(m, 0.001);

		// reassign for easy reading
		int sx = rect.xMin;
		int sy = rect.yMin;
		int ex = rect.xMax;
		int ey = rect.yMax;

		// add margin
		sx = Math.max(0, sx - 2);
		sy = Math.max(0, sy - 2);
		ex = Math.min(width - 1, ex + 2);
		ey = Math.min(height - 1, ey + 2);

		return Tuples.pair(MatrixUtil.subMatrix(m, sx, ex, sy, ey), new int[] { sx, sy }).first;
	}

	/**
	 * Cut out part with some content plus a margin of two pixels
	 */
	public static float[][] cropWithMargin(float[][] m) {

		int dimens[] = MatrixUtil.sizeOf2(m);

		// x,y == [column][row]
		int width = dimens[0];
		int height = dimens[1];

		dimens = MatrixUtil.sizeOf2(m);

		int w = dimens[0];
		int h = dimens[1];

		int sx, sy, ex, ey, x, y;

		// without content the whole matrix is kept
		sx = 0;
		sy = 0;
		ex = w - 1;
		ey = h - 1;

		// The same four scans as findContentBounds, with a fixed threshold of 0.001f.
		topSearch: for (y = 0; y < h; ++y) {
			for (x = 0; x < w; ++x) {
				if (m[y][x] > 0.001f) {
					sy = y;
					break topSearch;
				}
			}
		}

		bottomSearch : for (y = h - 1; y >= 0; --y) {
			for (x = 0; x < w; ++x) {
				if (m[y][x] > 0.001f) {
					ey = y;
					break bottomSearch;
				}
			}
		}

		leftSearch : for (x = 0; x < w; ++x) {
			for (y = 0; y < h; ++y) {
				if (m[y][x] > 0.001f) {
					sx = x;
					break leftSearch;
				}
			}
		}

		rightSearch : for (x = w - 1; x >= 0; --x) {
			for (y = 0; y < h; ++y) {
				if (m[y][x] > 0.001f) {
					ex = x;
					break rightSearch;
				}
			}
		}

		RectCoordType rect = new RectCoordType(sx, ex, sy, ey);

		sx = rect.xMin;
		sy = rect.yMin;
		ex = rect.xMax;
		ey = rect.yMax;

		// add margin
		sx = Math.max(0, sx - 2);
		sy = Math.max(0, sy - 2);
		ex = Math.min(width - 1, ex + 2);
		ey = Math.min(height - 1, ey + 2);

		return Tuples.pair(MatrixUtil.subMatrix(m, sx, ex, sy, ey), new int[] { sx, sy }).first;
	}

	/**
	 * Cut out part with some content plus a margin of two pixels
	 */
	public static byte[][] cropWithMargin(byte[][] m) {

		int dimens[] = MatrixUtil.sizeOf2(m);

		// x,y == [column][row]
		int width = dimens[0];
		int height = dimens[1];

		dimens = MatrixUtil.sizeOf2(m);

		int w = dimens[0];
		int h = dimens[1];

		int sx, sy, ex, ey, x, y;

		// without content the whole matrix is kept
		sx = 0;
		sy = 0;
		ex = w - 1;
		ey = h - 1;

		topSearch: for (y = 0; y < h; ++y) {
			for (x = 0; x < w; ++x) {

				// Here content means any non-white pixel (unsigned value below 255), the opposite
				// sense to the float and double variants.
				if ((m[y][x] & 0xff) < 255) {
					sy = y;
					break topSearch;
				}
			}
		}

		bottomSearch : for (y = h - 1; y >= 0; --y) {
			for (x = 0; x < w; ++x) {

				if ((m[y][x] & 0xff) < 255) {
					ey = y;
					break bottomSearch;
				}
			}
		}

		leftSearch : for (x = 0; x < w; ++x) {
			for (y = 0; y < h; ++y) {

				if ((m[y][x] & 0xff) < 255) {
					sx = x;
					break leftSearch;
				}
			}
		}

		rightSearch : for (x = w - 1; x >= 0; --x) {
			for (y = 0; y < h; ++y) {

				if ((m[y][x] & 0xff) < 255) {
					ex = x;
					break rightSearch;
				}
			}
		}

		RectCoordType rect = new RectCoordType(sx, ex, sy, ey);

		sx = rect.xMin;
		sy = rect.yMin;
		ex = rect.xMax;
		ey = rect.yMax;

		// add margin
		sx = Math.max(0, sx - 2);
		sy = Math.max(0, sy - 2);
		ex = Math.min(width - 1, ex + 2);
		ey = Math.min(height - 1, ey + 2);

		return Tuples.pair(MatrixUtil.subMatrix(m, sx, ex, sy, ey), new int[] { sx, sy }).first;
	}

	/**
	 * Find content bounds (split by intensity threshold)
	 */
	public static RectCoordType findContentBounds(double[][] matrix, double threshold) {

		// Each of the four scans stops at its first value strictly above threshold, and the bounds
		// are inclusive indices. If nothing exceeds the threshold, every scan misses and the
		// full-matrix defaults remain.
		int dimens[] = MatrixUtil.sizeChecked(matrix, false);

		// x,y == [column][row]
		int width = dimens[0];
		int height = dimens[1];

		int sx, sy, ex, ey, x, y;

		// without content the whole matrix is returned
		sx = 0;
		sy = 0;
		ex = width - 1;
		ey = height - 1;

		topSearch : for (y = 0; y < height; ++y) {
			for (x = 0; x < width; ++x) {
				if (matrix[y][x] > threshold) {
					sy = y;
					break topSearch;
				}
			}
		}

		bottomSearch : for (y = height - 1; y >= 0; --y) {
			for (x = 0; x < width; ++x) {
				if (matrix[y][x] > threshold) {
					ey = y;
					break bottomSearch;
				}
			}
		}

		leftSearch : for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if (matrix[y][x] > threshold) {
					sx = x;
					break leftSearch;
				}
			}
		}

		rightSearch : for (x = width - 1; x >= 0; --x) {
			for (y = 0; y < height; ++y) {
				if (matrix[y][x] > threshold) {
					ex = x;
					break rightSearch;
				}
			}
		}

		return new RectCoordType(sx, ex, sy, ey);
	}
}
