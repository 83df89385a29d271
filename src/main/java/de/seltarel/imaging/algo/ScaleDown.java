package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.SparseBinaryImage;
import de.seltarel.imaging.types.Tagged;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformScale;
import de.seltarel.math.trafo.TransformUtil;

import java.util.Arrays;

/**
 * simple image scaling (or resizing as mostly meant) brute force using
 * nearest-neighbour sampling.
 * appends a scaling transformation on the scaled images
 */
public class ScaleDown implements ITransform {
	private static final long	serialVersionUID	= 1L;
	/**
	 * Both factors are integer divisors of width and height, so zero makes the static scaling
	 * methods throw ArithmeticException.
	 */
	public int factor_x = 1;
	public int factor_y = 1;

	public ScaleDown() {}
	public ScaleDown(int scale_x, int scale_y) {
		factor_x = scale_x;
		factor_y = scale_y;
	}

	public ByteImage scale(ByteImage src) {
		return scale(src, factor_x, factor_y);
	}

	public ByteImage erode(ByteImage src) {
		return erode(src, factor_x, factor_y);
	}

	public ByteImage dilate(ByteImage src) {
		return dilate(src, factor_x, factor_y);
	}

	/**
	 * kind selects the operation: 0 for scale, 1 for erode and 2 for dilate, as used by getScaler,
	 * getEroder and getDilater.
	 */
	public Tagged getScaler(final int kind) {
		return new Scaler(kind);
	}

	public Tagged getScaler() {
		return getScaler(0);
	}

	public Tagged getEroder() {
		return getScaler(1);
	}

	public Tagged getDilater() {
		return getScaler(2);
	}

	private final class Scaler implements Tagged {
		private final int op;
		public Scaler(final int op) {
			this.op = op;
		}
	}


	/**
	 * just scale an image in a very stupid way: divide by the factor
	 * without any form of averaging or interpolation.
	 * @param src image to scale
	 * @param factor how much to scale by
	 * @return new image
	 */
	public static ByteImage scale(ByteImage src, int factor) {
		return scale(src, factor, factor);
	}
	public static ByteImage scale(ByteImage src, int factor_x, int factor_y) {
		if (src.channels != 1) {
			throw new IllegalArgumentException("scale works on single channel images only");
		}
		// Output size rounds down, so source columns and rows that do not fill a whole block are
		// dropped. For example, width 10 with factor 3 gives 3 columns, sampled from x 0, 3 and 6.
		final int w2=src.width/factor_x, h2=src.height/factor_y;
		ByteImage ret = new ByteImage(w2, h2);
		// The appended transform maps source coordinates to result coordinates by dividing by the
		// factors, as transform() below does.
		ret.appendTransform(src.getTransform(), new TransformScale(1.d/factor_x, 1.d/factor_y));
		for (int ys=0, yd=0; yd<h2; yd++, ys+=factor_y) {
			byte[] line_s = src.planes[0][ys];
			byte[] line_d = ret.planes[0][yd];
			for (int xs=0, xd=0; xd<w2; xd++, xs+=factor_x) {
				// Each output pixel is the top-left sample of its block.
				line_d[xd] = line_s[xs];
			}
		}
		return ret;
	}


	/**
	 * just scale an image in a very stupid way: divide by the factor
	 * without any form of averaging or interpolation.
	 * @param src image to scale
	 * @param factor how much to scale by
	 * @return new array
	 */
	public static byte[][] scale(byte[][] src, int factor) {
		return scale(src, factor, factor);
	}
	public static byte[][] scale(byte[][] src, int factor_x, int factor_y) {
		// Width is taken from the first row, so every row must be at least that long.
		final int w1=src[0].length, h1=src.length;
		final int w2=w1/factor_x, h2=h1/factor_y;
		byte[][] ret = new byte[h2][w2];
		for (int ys=0, yd=0; yd<h2; yd++, ys+=factor_y) {
			byte[] line_s = src[ys];
			byte[] line_d = ret[yd];
			for (int xs=0, xd=0; xd<w2; xd++, xs+=factor_x) {
				line_d[xd] = line_s[xs];
			}
		}
		return ret;
	}


	/** scale an image */
	public static SparseBinaryImage scale(final SparseBinaryImage img, int scale_x, int scale_y) {
		if (img.channels != 1) {
			throw new IllegalArgumentException("scale works on single channel images only");
		}
		// Adding half the factor before the integer division rounds each vertex to the nearest
		// output coordinate. For example, with factor 4, x 5 becomes 1 and x 6 becomes 2.
		final int bias_x = (scale_x/2), bias_y = (scale_y/2);
		SparseBinaryImage ret = new SparseBinaryImage(img.width/scale_x, img.height/scale_y);
		ret.resetPolygons();
		ret.appendTransform(img.getTransform(), new TransformScale(1.d/scale_x, 1.d/scale_y));
		for (Polygon2DInt poly : img.polygons.get(0)) {
			Polygon2DInt np = new Polygon2DInt(new int[poly.npoints], new int[poly.npoints], poly.npoints);
			for (int i=0; i<poly.npoints; i++) {
				np.xpoints[i] = (poly.xpoints[i]+bias_x)/scale_x;
				np.ypoints[i] = (poly.ypoints[i]+bias_y)/scale_y;
			}
			// The point arrays were filled directly, so the polygon is invalidated before it is
			// used.
			np.invalidate();
			ret.polygons.get(0).add(np);
		}
		return ret;
	}


	/**
	 * works like scale, but picks the smallest value out of each
	 * neighbourhood to ensure that zero values are retained if
	 * at least one source pixels is zero.
	 * @param src image to scale
	 * @param factor how much to scale by
	 * @return new image
	 */
	public static ByteImage erode(ByteImage src, int factor) {
		return erode(src, factor, factor);
	}
	public static ByteImage erode(ByteImage src, int factor_x, int factor_y) {
		if (src.channels != 1) {
			throw new IllegalArgumentException("scale works on single channel images only");
		}
		final int w2=src.width/factor_x, h2=src.height/factor_y;
		// The intermediate image keeps the full source height. The horizontal pass fills one row
		// per source row, and the vertical pass then folds those rows in place.
		ByteImage ret = new ByteImage(w2, src.height);
		ret.appendTransform(src.getTransform(), new TransformScale(1.d/factor_x, 1.d/factor_y));
		if (w2 > 0  &&  h2 > 0) {
			// first do the line scaling which does not involve any shifting
			byte[] line_s, line_d;
			int val, ys, yd, xs, xd, left;
			for (ys=0; ys<src.height; ys++) {
				line_s = src.planes[0][ys];
				line_d = ret.planes[0][ys];
				xd = 0;
				for (xs=0; xd<w2; xd++) {
					val = line_s[xs++] & 255;
					left = factor_x - 1;
					while (left-- > 0  &&  xs < src.width) {
						int n = line_s[xs++] & 255;
						if (n < val) val = n;
					}
					line_d[xd] = (byte)val;
				}
			}
			// now scale in vertical direction, overwriting the already existing
			// lines (without retaining the original)
			byte[][] lines_d = ret.planes[0];
			for (int x=0; x<w2; x++) {
				yd = 0;
				// Folding in place works because output row yd is written only after its own block
				// is read, and later blocks only read rows beyond yd.
				for (ys=0; yd<h2; yd++) {
					val = lines_d[ys][x] & 255;
					ys++;
					left = factor_y - 1;
					while (left-- > 0  &&  ys < src.height) {
						int n = lines_d[ys][x] & 255;
						if (n < val) val = n;
						ys++;
					}
					lines_d[yd][x] = (byte)val;
				}
			}
			// Rows from h2 on still hold intermediate data, so the height is cut and their
			// references are dropped.
			ret.height = h2;
			Arrays.fill(ret.planes[0], h2, ret.planes[0].length, null);
		}
		return ret;
	}


	/**
	 * works like scale, but picks the largest value out of each
	 * neighbourhood to ensure that nonzero values are retained if
	 * at least one source pixels is not zero.
	 * @param src image to scale
	 * @param factor how much to scale by
	 * @return new image
	 */
	public static ByteImage dilate(ByteImage src, int factor) {
		return dilate(src, factor, factor);
	}
	public static ByteImage dilate(ByteImage src, int factor_x, int factor_y) {
		if (src.channels != 1) {
			throw new IllegalArgumentException("scale works on single channel images only");
		}
		final int w2=src.width/factor_x, h2=src.height/factor_y;
		// This uses the same two-pass layout as erode but keeps the maximum, so any nonzero sample
		// in a block survives.
		ByteImage ret = new ByteImage(w2, src.height);
		ret.appendTransform(src.getTransform(), new TransformScale(1.d/factor_x, 1.d/factor_y));
		if (w2 > 0  &&  h2 > 0) {
			// first do the line scaling which does not involve any shifting
			byte[] line_s, line_d;
			int val, ys, yd, xs, xd, left;
			for (ys=0; ys<src.height; ys++) {
				line_s = src.planes[0][ys];
				line_d = ret.planes[0][ys];
				xd = 0;
				for (xs=0; xd<w2; xd++) {
					val = line_s[xs++] & 255;
					left = factor_x - 1;
					while (left-- > 0  &&  xs < src.width) {
						int n = line_s[xs++] & 255;
						if (n > val) val = n;
					}
					line_d[xd] = (byte)val;
				}
			}
			// now scale in vertical direction, overwriting the already existing
			// lines (without retaining the original)
			byte[][] lines_d = ret.planes[0];
			for (int x=0; x<w2; x++) {
				yd = 0;
				for (ys=0; yd<h2; yd++) {
					val = lines_d[ys][x] & 255;
					ys++;
					left = factor_y - 1;
					while (left-- > 0  &&  ys < src.height) {
						int n = lines_d[ys][x] & 255;
						if (n > val) val = n;
						ys++;
					}
					lines_d[yd][x] = (byte)val;
				}
			}
			ret.height = h2;
			Arrays.fill(ret.planes[0], h2, ret.planes[0].length, null);
		}
		return ret;
	}

	//-------------------------------------------------------------------------
	// interface implementations

	@Override public boolean supportsDim(int dim) {return (dim == 2);}
	/**
	 * Only the first two coordinates are mapped. invert() multiplies them back by the same
	 * factors.
	 */
	@Override public void transform(double[] dst, double... src) {
		dst[0] = src[0] / factor_x;
		dst[1] = src[1] / factor_y;
	}
	@Override public void invert(double[] dst, double... src) {
		dst[0] = src[0] * factor_x;
		dst[1] = src[1] * factor_y;
	}
	@Override public ITransform invert() {return TransformUtil.inverse(this);}
	@Override public double[] transform(double[] point) {double[] ret=new double[2]; transform(ret, point); return ret;}
	@Override public double[] invert(double... point) {double[] ret=new double[point.length]; invert(ret, point); return ret;}
	@Override public boolean isInvertible() {return true;}
}
