package de.seltarel.ocrtech.normalization.shape;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.ImageListUtil;
import de.seltarel.math.util.MatrixUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for tangens hyperbolicus based scaling on matrices.<br/>
 *     The scaler takes a 2d double, float or byte array and duplicates or reduces the size along a selected axis. The TanHScale will
 *     keep as much data as possible at the beginning of the target vector and reduce the distance in between as the index
 *     gets higher and higher. See {@link TanHScalingLUT}.
 * 
 */
public class TanHMatScaler implements Serializable {

	/**
	 * Part of the serialized form; bump it when the fields change.
	 */
	private static final long serialVersionUID = 1L;

	private final TanHVecScaler vecScaler;

	/**
	 * targetSize is the length of the scaled axis; maxSize is the longest source axis the table
	 * covers before lookups fall back to the last target index.
	 */
	public TanHMatScaler(final int targetSize, final int maxSize) {
		vecScaler = new TanHVecScaler(targetSize, maxSize);
	}

	public int getTargetSize() {
		return vecScaler.getTargetSize();
	}

	@Override
	public String toString() {
		return "TanHMatScaler{" +
				"vecScaler=" + vecScaler +
				'}';
	}

	/**
	 * convert general direction to lut direction.
	 * 
	 * @param dir
	 *            general direction
	 * @return lut direction
	 */
	private static TanHScalingLUT.ScalingDirection toLutDirection(final TanHMatScaler.ScalingDirection dir) {
		// Horizontal and vertical share one table; only the end that keeps full resolution
		// differs.
		switch (dir) {
			case HORIZONTAL_POSITIVE:
			case VERTICAL_POSITIVE:
				return TanHScalingLUT.ScalingDirection.POSITIVE;
			case HORIZONTAL_NEGATIVE:
			case VERTICAL_NEGATIVE:
				return TanHScalingLUT.ScalingDirection.NEGATIVE;
		}
		// Only reached for a constant without a case above; a null direction throws
		// NullPointerException at the switch itself.
		throw new IllegalArgumentException("invalid scaling direction:" + dir.name());
	}

	/**
	 * select axis length depending on direction.
	 * 
	 * @param width
	 *            matrix's width
	 * @param height
	 *            matrix's height
	 * @param direction
	 *            scaling direction
	 * @return vector length
	 */
	private static int selectAxisLength(final int width, final int height, final TanHMatScaler.ScalingDirection direction) {
		switch (direction) {
			case HORIZONTAL_POSITIVE:
			case HORIZONTAL_NEGATIVE:
				return width;
			case VERTICAL_POSITIVE:
			case VERTICAL_NEGATIVE:
				return height;

		}
		throw new IllegalArgumentException("invalid scaling direction:" + direction.name());
	}

	/**
	 * scale 2d double array.
	 * 
	 * @param data
	 *            input matrix
	 * @param direction
	 *            scaling direction
	 * @return scaled matrix
	 */
	public double[][] scale(final double[][] data, final TanHMatScaler.ScalingDirection direction) {
		double[][] result = null;
		// Null, zero rows or an empty first row return null, not an empty matrix. Width comes from
		// the first row only, so every row must be at least that long; extra entries are ignored.
		if (data != null && data.length > 0 && data[0].length > 0) {
			final int width = data[0].length;
			final int height = data.length;
			// One entry per source index along the scaled axis, each in 0..targetSize-1, so it
			// always indexes into result.
			final int[] lut = vecScaler.createLUT(selectAxisLength(width, height, direction), toLutDirection(direction));

			switch (direction) {
				case VERTICAL_POSITIVE:
				case VERTICAL_NEGATIVE:
					// Cells start at 0 and keep the maximum of every source cell mapped to them.
					// Negative inputs therefore come out as 0, and target rows that no source row
					// maps to stay 0.
					result = new double[vecScaler.getTargetSize()][width];
					for (int y = 0; y < data.length; y++) {
						final double[] dstRow = result[lut[y]];
						final double[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							dstRow[x] = Math.max(dstRow[x], srcRow[x]);
						}
					}
					break;
				case HORIZONTAL_POSITIVE:
				case HORIZONTAL_NEGATIVE:
					// The same max merge runs along columns, and every result row has length
					// targetSize.
					result = new double[height][vecScaler.getTargetSize()];
					for (int y = 0; y < data.length; y++) {
						final double[] dstRow = result[y];
						final double[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							dstRow[lut[x]] = Math.max(dstRow[lut[x]], srcRow[x]);
						}
					}
					break;
			}
		}
		return result;
	}

	/**
	 * scale 2d float array.
	 * 
	 * @param data
	 *            input matrix
	 * @param direction
	 *            scaling direction
	 * @return scaled matrix
	 */
	public float[][] scale(final float[][] data, final TanHMatScaler.ScalingDirection direction) {
		// Float variant of the double scale, with the same rules.
		float[][] result = null;
		if (data != null && data.length > 0 && data[0].length > 0) {
			final int width = data[0].length;
			final int height = data.length;
			final int[] lut = vecScaler.createLUT(selectAxisLength(width, height, direction), toLutDirection(direction));

			switch (direction) {
				case VERTICAL_POSITIVE:
				case VERTICAL_NEGATIVE:
					result = new float[vecScaler.getTargetSize()][width];
					for (int y = 0; y < data.length; y++) {
						final float[] dstRow = result[lut[y]];
						final float[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							dstRow[x] = Math.max(dstRow[x], srcRow[x]);
						}
					}
					break;
				case HORIZONTAL_POSITIVE:
				case HORIZONTAL_NEGATIVE:
					result = new float[height][vecScaler.getTargetSize()];
					for (int y = 0; y < data.length; y++) {
						final float[] dstRow = result[y];
						final float[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							dstRow[lut[x]] = Math.max(dstRow[lut[x]], srcRow[x]);
						}
					}
					break;
			}
		}
		return result;
	}

	/**
	 * scale 2d byte array.
	 * 
	 * @param data
	 *            input matrix
	 * @param direction
	 *            scaling direction
	 * @return scaled matrix
	 */
	public byte[][] scale(final byte[][] data, final TanHMatScaler.ScalingDirection direction) {
		byte[][] result = null;
		if (data != null && data.length > 0 && data[0].length > 0) {
			final int width = data[0].length;
			final int height = data.length;
			final int[] lut = vecScaler.createLUT(selectAxisLength(width, height, direction), toLutDirection(direction));

			switch (direction) {
				case VERTICAL_POSITIVE:
				case VERTICAL_NEGATIVE:
					result = new byte[vecScaler.getTargetSize()][width];
					// Unlike the double and float variants, bytes merge by minimum, and cells
					// start from fillOnes rather than 0.
					MatrixUtil.fillOnes(result);
					for (int y = 0; y < data.length; y++) {
						final byte[] dstRow = result[lut[y]];
						final byte[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							// & 0xFF compares bytes as unsigned 0..255, so a stored -1 counts as
							// 255. The cast keeps the low eight bits, so 255 is stored as -1
							// again.
							dstRow[x] = (byte) Math.min(dstRow[x] & 0xFF, srcRow[x] & 0xFF);
						}
					}
					break;
				case HORIZONTAL_POSITIVE:
				case HORIZONTAL_NEGATIVE:
					result = new byte[height][vecScaler.getTargetSize()];
					MatrixUtil.fillOnes(result);
					for (int y = 0; y < data.length; y++) {
						final byte[] dstRow = result[y];
						final byte[] srcRow = data[y];
						for (int x = 0; x < width; x++) {
							dstRow[lut[x]] = (byte) Math.min(dstRow[lut[x]] & 0xFF, srcRow[x] & 0xFF);
						}
					}
					break;
			}
		}
		return result;
	}

	/**
	 * scale 2d byte array - flat vector in one dimension expected.
	 * 
	 * @param src
	 *            flat input matrix
	 * @param dst
	 *            flat output matrix
	 * @param direction
	 *            only negative or positive vertical direction supported
	 */
	public void scaleVerticalFlat(final byte[][] src, final byte[][] dst, final TanHMatScaler.ScalingDirection direction) {
		// The direction is checked before the null and empty test, so a horizontal direction
		// throws even for empty input.
		switch (direction) {
			case VERTICAL_POSITIVE:
			case VERTICAL_NEGATIVE:
				break;
			case HORIZONTAL_POSITIVE:
			case HORIZONTAL_NEGATIVE:
				throw new IllegalArgumentException("only vertical scaling supported");

		}
		// Null or empty src or dst is skipped silently and dst keeps its contents.
		if (src != null && src.length > 0 && src[0].length > 0 && dst != null && dst.length > 0 && dst[0].length > 0) {
			// dst must already have targetSize rows and the width of src. Only the first rows'
			// widths are compared.
			if (dst.length != vecScaler.getTargetSize()) {
				throw new IllegalArgumentException("dst height(" + dst.length + ") != target size(" + vecScaler.getTargetSize() + ")");
			}
			if (dst[0].length != src[0].length) {
				throw new IllegalArgumentException("dst width(" + dst[0].length + ") != src width(" + src[0].length + ")");
			}
			// backLut[y] is the first source row the table maps to target row y. This is the
			// cached array itself, so it must not be written to.
			final int[] backLut = vecScaler.getBackLUT();
			switch (direction) {
				case VERTICAL_POSITIVE:
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							// Copies the row reference, not its values, so dst rows share storage
							// with src rows afterwards. Rows are picked, not merged.
							dst[y] = src[backLut[y]];
						} else {
							// Back indices grow with y, so once one passes the source height all
							// later ones do too. The remaining dst rows keep their earlier
							// contents.
							break;
						}
					}
					break;
				case VERTICAL_NEGATIVE:
					// Mirror of the positive case: the last dst row takes the last src row, so the
					// bottom keeps full resolution and any untouched rows are at the top.
					final int lutEndIdx = dst.length - 1;
					final int srcEndIdx = src.length - 1;
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							dst[lutEndIdx - y] = src[srcEndIdx - backLut[y]];
						} else {
							break;
						}
					}
					break;

			}
		}
	}

	/**
	 * scale 2d double array - flat vector in one dimension expected.
	 * 
	 * @param src
	 *            flat input matrix
	 * @param dst
	 *            flat output matrix
	 * @param direction
	 *            only negative or positive vertical direction supported
	 */
	public void scaleVerticalFlat(final double[][] src, final double[][] dst, final TanHMatScaler.ScalingDirection direction) {
		// Double variant of the byte method above; rows are shared, not copied.
		switch (direction) {
			case VERTICAL_POSITIVE:
			case VERTICAL_NEGATIVE:
				break;
			case HORIZONTAL_POSITIVE:
			case HORIZONTAL_NEGATIVE:
				throw new IllegalArgumentException("only vertical scaling supported");
		}
		if (src != null && src.length > 0 && src[0].length > 0 && dst != null && dst.length > 0 && dst[0].length > 0) {
			if (dst.length != vecScaler.getTargetSize()) {
				throw new IllegalArgumentException("dst height(" + dst.length + ") != target size(" + vecScaler.getTargetSize() + ")");
			}
			if (dst[0].length != src[0].length) {
				throw new IllegalArgumentException("dst width(" + dst[0].length + ") != src width(" + src[0].length + ")");
			}
			final int[] backLut = vecScaler.getBackLUT();
			switch (direction) {
				case VERTICAL_POSITIVE:
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							dst[y] = src[backLut[y]];
						} else {
							break;
						}
					}
					break;
				case VERTICAL_NEGATIVE:
					final int lutEndIdx = dst.length - 1;
					final int srcEndIdx = src.length - 1;
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							dst[lutEndIdx - y] = src[srcEndIdx - backLut[y]];
						} else {
							break;
						}
					}
					break;

			}
		}
	}

	/**
	 * scale 2d float array - flat vector in one dimension expected.
	 * 
	 * @param src
	 *            flat input matrix
	 * @param dst
	 *            flat output matrix
	 * @param direction
	 *            only negative or positive vertical direction supported
	 */
	public void scaleVerticalFlat(final float[][] src, final float[][] dst, final TanHMatScaler.ScalingDirection direction) {
		// Float variant of the byte method above; rows are shared, not copied.
		switch (direction) {
			case VERTICAL_POSITIVE:
			case VERTICAL_NEGATIVE:
				break;
			case HORIZONTAL_POSITIVE:
			case HORIZONTAL_NEGATIVE:
				throw new IllegalArgumentException("only vertical scaling supported");
		}
		if (src != null && src.length > 0 && src[0].length > 0 && dst != null && dst.length > 0 && dst[0].length > 0) {
			if (dst.length != vecScaler.getTargetSize()) {
				throw new IllegalArgumentException("dst height(" + dst.length + ") != target size(" + vecScaler.getTargetSize() + ")");
			}
			if (dst[0].length != src[0].length) {
				throw new IllegalArgumentException("dst width(" + dst[0].length + ") != src width(" + src[0].length + ")");
			}
			final int[] backLut = vecScaler.getBackLUT();
			switch (direction) {
				case VERTICAL_POSITIVE:
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							dst[y] = src[backLut[y]];
						} else {
							break;
						}
					}
					break;
				case VERTICAL_NEGATIVE:
					final int lutEndIdx = dst.length - 1;
					final int srcEndIdx = src.length - 1;
					for (int y = 0; y < dst.length; y++) {
						if (backLut[y] < src.length) {
							dst[lutEndIdx - y] = src[srcEndIdx - backLut[y]];
						} else {
							break;
						}
					}
					break;
			}
		}
	}

	/**
	 * Demo: a 100 by 500 checkerboard of 25-cell squares is scaled to 50 rows in both vertical
	 * directions, by max merge and by row picking, and all images are saved combined to scale.png.
	 */
	public static void main(final String[] args) {
		final double[][] data = new double[100][500];
		for (int i = 0; i < data.length; i++) {
			for (int n = 0; n < data[0].length; n++) {
				data[i][n] = (n / 25 + i / 25) % 2 == 0 ? 0 : 1;
			}
		}
		final List<HybridImage> files = new ArrayList<>();
		files.add(HybridImage.fromDoubles(data));
		final TanHMatScaler scaler = new TanHMatScaler(50, 1000);
		for (final ScalingDirection dir : Arrays.asList(ScalingDirection.VERTICAL_NEGATIVE, ScalingDirection.VERTICAL_POSITIVE)) {
			final double[][] scaled = scaler.scale(data, dir);
			files.add(HybridImage.fromDoubles(scaled));
			final double[][] flatMatrix = new double[scaler.getTargetSize()][data[0].length];
			scaler.scaleVerticalFlat(data, flatMatrix, dir);
			files.add(HybridImage.fromDoubles(flatMatrix));
		}
		ImageListUtil.combine(files)
				.save("scale.png");
	}

	/**
	 * scaling directions.
	 */
	public enum ScalingDirection {
		/**
		 * NEGATIVE keeps full resolution at the end of the axis, POSITIVE at its start.
		 */
		HORIZONTAL_NEGATIVE, HORIZONTAL_POSITIVE, VERTICAL_NEGATIVE, VERTICAL_POSITIVE
	}

}
