package de.seltarel.imaging.algo.inverse_gray_matrix;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.trafo.TransformTarget;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.transform.base.AbstractTransform;
import de.seltarel.transform.base.MatrixHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A TransformObject to rescale a gray matrix by a specified factor in each
 * dimension. The scaling transform can be performed by either using a weighted
 * interpolation within a one pixel border radius or the bi-linear
 * interpolation.
 * 
 * <p>
 * In mode 0 scaleX and scaleY are taken as scaling factors.
 * 
 * <p>
 * In mode 1 (the default) scaleX and scaleY are taken as target dimensions
 * and the scaling factors needed to reach a matrix of that size are
 * calculated.
 * </p>
 */
public final class GrayMatrixScaler
		extends AbstractTransform
{
	/* 0: scaleX and scaleY are scaling factors, 1: they are target dimensions */
	private int	mode = 1;

	/**
	 * With the defaults (mode 1, scaleY -1) the transform scales to a width of 24 and takes the
	 * height from keepAspect.
	 */
	private double scaleX = 24;

	private double	scaleY	= -1;
	private boolean	bilinear	= true;

	/** if true the aspect ratio is kept when only one target size is given */
	public boolean keepAspect = true;


	@Override
	public final MatrixHolder transform(MatrixHolder data) {
		// A disabled scaler returns the holder untouched and registers no transform.
		if (!enabled)
			return data;
		
		// Every later factor divides by size minus one, so a one pixel wide or high input is
		// widened to two first.
		final double[][] mx    = expandDegenerate(data.getMatrix());
		double[][]       scale = null; // just to make compiler happy

		switch (mode) {
			/* type of scaling */
			case 0:
				// Both factors must be positive to scale both axes. Otherwise the first positive
				// one is used alone.
				if (scaleX > 0 && scaleY > 0) {
					// take this as scale
					try {
						if (bilinear)
							scale = MatrixUtil.rescale(mx, scaleX, scaleY);
						else
							scale = resampleWeighted(mx, scaleX, scaleY);
					} catch (IllegalArgumentException iae) {
						Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
								Logger2.ERROR, null, iae);
						scale = null;
					}
				} else
				if (scaleX > 0) {
					try {
						// The bilinear flag is passed as isotrope. When it is set, scaleByWidth
						// scales both axes; otherwise only x is resampled with the weighted method
						// and the height stays.
						scale = scaleWidth(mx, scaleX, bilinear);
					} catch (IllegalArgumentException iae) {
						Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
								Logger2.ERROR, null, iae);
						scale = null;
					}
				} else if (scaleY > 0) {
					try {
						scale = scaleHeight(mx, scaleY, bilinear);
					} catch (IllegalArgumentException iae) {
						scale = null;
						Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
								Logger2.ERROR, null, iae);
					}
				} else {
					scale = null;
				}
				break;
			/* the type of scaling */
			case 1:

				/*
				 * first case both target dimensions are given, so really
				 * scale-to-dimension
				 */
				final int scW1 = (int) Math.round(scaleX);
				// Targets are rounded to whole pixels. A value that rounds to zero or below, such
				// as the default -1, leaves that axis unspecified.
				final int scH1 = (int) Math.round(scaleY);
				if (scW1 > 0 && scH1 > 0) {
					try {
						if (bilinear) {
							// mx is already expanded, so this returns mx itself.
							final double[][] work      = expandDegenerate(mx);
							final Pair       wdata     = MatrixUtil.dimensions(work);
							final int        mxW       = (Integer) wdata.first;
							final int        mxH       = (Integer) wdata.second;
							// This zero-based factor maps the first and last pixel onto those of
							// the target. A width of 10 to 24 gives 23/9 ≈ 2.556, and
							// resampleWeighted then yields round(9 * 2.556) + 1 = 24 columns.
							final double     distFactX = (scW1 - 1d) / (mxW - 1d);
							final double     distFactY = (scH1 - 1d) / (mxH - 1d);
							scale = MatrixUtil.rescale(work, distFactX, distFactY);
						} else { // weighted resample to target size
							final double[][] work      = expandDegenerate(mx);
							final Pair       wdata     = MatrixUtil.dimensions(work);
							final int        mxW       = (Integer) wdata.first;
							final int        mxH       = (Integer) wdata.second;
							final double     distFactX = (scW1 - 1d) / (mxW - 1d);
							final double     distFactY = (scH1 - 1d) / (mxH - 1d);
							scale = resampleWeighted(work, distFactX, distFactY);
						}
					} catch (IllegalArgumentException iae) {
						scale = null;
						Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
								Logger2.ERROR, null, iae);
					}
				} else {
					/* seems to be we have just a target size on one axis (dim) */
					if (scW1 > 0) {
						try {
							final boolean  bil  = bilinear;
							final boolean  aspe = keepAspect;
							final int      mxW  = MatrixUtil.dimensions(mx).first;
							final double[][] tmp;
							if (bil) {
								// An equal width means no resampling, only a copy, even when
								// keepAspect is set.
								if (scW1 == mxW) {
									scale = MatrixUtil.copyMatrix(mx);
								} else {
									// Example: width 50 to target 24 gives s = 23/49 ≈ 0.469.
									final double s = (scW1 - 1d) / (mxW - 1d);
									if (aspe) {
										scale = MatrixUtil.rescaleUniform(mx, s);
									} else {
										tmp = MatrixUtil.rescale(mx, s, 1);
										scale = tmp;
									}
								}
							} else {
								/* no bl resampling using weightning */
								if (scW1 == mxW) {
									scale = MatrixUtil.copyMatrix(mx);
								} else {
									final double s = (scW1 - 1d) / (mxW - 1d);
									if (aspe)
										tmp = resampleWeighted(mx, s, s);
									else
										tmp = resampleWeighted(mx, s, 1);	
									scale = tmp;
								}
							}
						} catch (IllegalArgumentException iae) {
							scale = null;
							Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
									Logger2.ERROR, null, iae);
						}
					} else if (scH1 > 0) {
						try {
							final boolean  bil  = bilinear;
							final boolean  aspe = keepAspect;
							if (bil) {
								// mx is already expanded, so the height passed on is at least two
								// and the factor in resizeSecondAxis has a non-zero denominator.
								scale = resizeSecondAxis(mx, scH1, aspe);
							} else {
								/* no bl resampling using weightning */
								final int      mxH  = MatrixUtil.dimensions(mx).second;
								final double[][] tmp;
								if (scH1 == mxH) {
									scale = MatrixUtil.copyMatrix(mx);
								} else {
									final double s = (scH1 - 1d) / (mxH - 1d);
									if (aspe) {
										tmp = resampleWeighted(mx, s, s);
									} else {
										tmp = resampleWeighted(mx, 1, s);
									}
									scale = tmp;
								}
							}
						} catch (IllegalArgumentException iae) {
							scale = null;
							Logger2.forTag(GrayMatrixScaler.class.getName()).logThrowable(
									Logger2.ERROR, null, iae);
						}
					} else {
						scale = null;
					}
				}
				break;
			default:
				scale = null;
				break;
		}

		// Every failing branch leaves scale null, and that is what the holder receives.
		data.setMatrix( scale);
		/*
		 * register the scaling as affine transform; the factors are zero based,
		 * so they map first and last pixel of source and result onto each other
		 */
		try {
			// The sizes come from the expanded matrix, so the denominators are at least one. Width
			// 10 scaled to 24 registers the factor 23/9, taking column 9 onto column 23.
			final int f_sh = mx.length;
			final int f_sw = mx[0].length;
			final int t_sh = scale.length;
			final int t_sw = scale[0].length;
			TransformAffine ta_t = new TransformAffine(
					((double) (t_sw - 1)) / ((double) (f_sw - 1)), 0, 0,
					((double) (t_sh - 1)) / ((double) (f_sh - 1)), 0, 0);
			((TransformTarget)data).accept(ta_t);
			
		} catch (IllegalArgumentException iae) {
			Logger2.forTag(GrayMatrixScaler.class.getName())
					.logThrowable(Logger2.ERROR, null, iae);
		}
		return data;
	}

	/**
	 * weighted resampling - every target point is the distance weighted mean
	 * of the source points within a one pixel border around its position.
	 * 
	 * @param sR
	 *            a valid source
	 * @param scaleW
	 *            the scale in x
	 * @param scaleH
	 *            in y
	 * @return the resampled matrix
	 * 
	 */

	private static double[][] resampleWeighted(final double[][] sR, final double scaleW,
			final double scaleH) {
		// Written negated so that NaN factors are rejected as well as zero and negative ones.
		if (!(scaleW > 0) || !(scaleH > 0)) {
			throw new IllegalArgumentException("invalid scale factor(s)");
		}
		/* unit scale: plain copy */
		if (scaleW == 1 && scaleH == 1) {
			return MatrixUtil.copyMatrix(sR);
		}
		/* target size and grid distances */
		final Pair iSizes = MatrixUtil.dimensions(sR);

		final int    instW    = (Integer) iSizes.first;
		final int    instH    = (Integer) iSizes.second;
		// Sizes are zero based: the span between first and last pixel is scaled and one is added.
		// Example: width 5 at scale 1.3 gives round(5.2) + 1 = 6.
		final int    targetX  = (int) Math.round((instW - 1) * scaleW) + 1;
		final int    targetY  = (int) Math.round((instH - 1) * scaleH) + 1;
		// The factor is recomputed from the rounded size so that the last target column maps
		// exactly onto the last source column. In the example this is 5 / 4 = 1.25.
		final double targFacX = (targetX - 1) / (double) (instW - 1);
		final double targFacY = (targetY - 1) / (double) (instH - 1);
		final double[][]    res = new double[targetY][targetX];
		MatrixUtil.fill(res, 0.0);
		/*
		 * precalculated the grid-locations lists each of this locations in the
		 * list is identified by a maximum 1 pixel border to the most probably
		 * interpolation targets adress to a grid position
		 */
		final ArrayList glocs = new ArrayList();
		// There is one entry per target point: glocs holds a TreeSet of source ids and afvals its
		// source coordinates. The TreeSet keeps each id once.
		final ArrayList afvals = new ArrayList();
		for (int y = 0; y < targetY; y++) {
			final List currentRow = new ArrayList(targetX);
			final List valRow = new ArrayList(targetX);
			for (int x = 0; x < targetX; x++) {
				currentRow.add(new TreeSet());
				valRow.add(new double[]{0, 0});
			}
			glocs.add(currentRow);
			afvals.add(valRow);
		}
		/*
		 * write the id's
		 */
		final int[]   iax    = new int[instW * instH];
		// Ids run row by row, id = y * instW + x. iax and iay map an id back to its column and
		// row.
		final int[]   iay    = new int[instW * instH];
		final int[][] idInfo = new int[instH][instW];
		int           i      = 0;
		for (int y = 0; y < instH; y++) {
			final int[] row = idInfo[y];
			for (int x = 0; x < instW; x++) {
				iax[i] = x;
				iay[i] = y;
				row[x] = i++;
			}
		}
		/* fill the grid lists */
		for (int y = 0; y < targetY; y++) {
			// dy and dx are the target point's position in source pixel units. Rounding picks the
			// nearest source pixel, and its 3x3 neighbourhood becomes the support set.
			final double dy  = targetY > 1 ? y / targFacY : 0;
			final int    msy = (int) Math.round(dy);
			final int[]    isy = new int[]{msy - 1, msy, msy + 1};
			for (int x = 0; x < targetX; x++) {
				final double dx = targetX > 1 ? x / targFacX : 0;
				final int mex = (int) Math.round(dx);
				final int[] isx = new int[]{mex - 1, mex, mex + 1};
				((ArrayList) afvals.get(y)).set(x, new double[]{dy, dx});
				// sx indexes the row offsets in isy and sy the column offsets in isx. Together the
				// loops visit all nine neighbours and drop those outside the source.
				for (int sx = 0; sx < 3; sx++) {
					for (int sy = 0; sy < 3; sy++) {
						if (isy[sx] < 0 || isx[sy] < 0 || isy[sx] >= instH
								|| isx[sy] >= instW) {
							// the support point is a virtual one, leave it
							continue;
						}
						((TreeSet)((ArrayList)glocs.get(y)).get(x)).add(Integer.valueOf(idInfo[isy[sx]][isx[sy]]));
					}
				}
			}
		}
		/* map the original ones */
		for (int cy = 0; cy < instH; cy++) {
			// Each source pixel is also added to the target cell it lands on when mapped forward,
			// so no source pixel is left out of every support set. The TreeSet keeps it once if it
			// is already there. The last source row maps onto targetY - 1, so the index stays in
			// range.
			final int iy = (int) Math.round(targFacY * cy);
			for (int cx = 0; cx < instW; cx++) {
				final int x = (int) Math.round(targFacX * cx);
				((TreeSet)((ArrayList)glocs.get(iy)).get(x)).add(Integer.valueOf(idInfo[cy][cx]));
			}
		}
		/*
		 * now process the list
		 */
		for (int y = 0; y < targetY; y++) {
			for (int x = 0; x < targetX; x++) {
				final TreeSet   entryIds = (TreeSet)((ArrayList)glocs.get(y)).get(x);
				final double[]   centerP = ((double[])((ArrayList)afvals.get(y)).get(x)).clone();
				double           sumw    = 0;
				double           sumval  = 0;
				// every grid point needs at least one support point
				if (entryIds.isEmpty()) {
					// The nearest source pixel lies within the source, so a set can only be empty
					// if the mapping above is broken.
					throw new RuntimeException("algorithm error");
				}
				for ( final Iterator itids = entryIds.iterator(); itids.hasNext();) {
					final Integer iid  = (Integer) itids.next();

					final double  iiy  = iay[iid];
					final double  iix  = iax[iid];
					final double  dist = Math.sqrt(((iiy - centerP[0]) * (iiy - centerP[0]))
							+ ((iix - centerP[1]) * (iix - centerP[1])));
					/*
					 * use distance dependency as weight on the target point
					 */
					final double weight = Math.exp(-2 * dist);
					// The weight falls with distance: 1 at distance 0, about 0.135 at 1 and about
					// 0.059 at the diagonal. The result is a weighted mean, so a constant image
					// stays constant. sumw is positive because every weight is.
					sumval += sR[iay[iid]][iax[iid]] * weight;
					sumw += weight;
				}
				res[y][x] = sumval / sumw;
			}
		}
		return res;
	}

	/**
	 * scales any gray image of type double
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 */
	public static double[][] scale(final double[][] in, final double scale) {

		return MatrixUtil.rescaleUniform(in, scale);
	}

	/**
	 * scales any gray image of type float
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 */
	public static float[][] scale(final float[][] in, final float scale) {

		return MatrixUtil.rescale(in, scale);
	}

	/**
	 * scales any gray image of type byte
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 */
	public static byte[][] scale(final byte[][] in, final float scale) {

		return MatrixUtil.rescale(in, scale);
	}

	/**
	 * scales the x axis of a two dimensional double image. Unless isotrope is
	 * set the other axis keeps its size.
	 * 
	 * @param in_a
	 *            input matrix of type double
	 * @param scale
	 *            the scale factor in x direction
	 * @param isotrope
	 *            if true both axes are scaled
	 * @see #scale
	 * @see #scaleHeight
	 */
	public static double[][] scaleWidth(final double[][] in_a,
			final double scale, final boolean isotrope) {
		if (isotrope) {
			// do an isotrope fast scale
			return MatrixUtil.rescaleWidth(in_a, scale);
		}
		if (scale == 1) {
			return MatrixUtil.copyMatrix(in_a);
		}
		/* do an scale on one axis with weighted sum */
		return resampleWeighted(in_a, scale, 1);
	}

	/**
	 * scales any gray image of type float
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 * @see #scaleWidth
	 */
	public static float[][] scaleWidth(final float[][] in, final float scale) {

		return MatrixUtil.rescaleWidth(in, scale);
	}

	/**
	 * scales any gray image of type byte
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 */
	public static byte[][] scaleWidth(final byte[][] in, final float scale) {

		return MatrixUtil.rescaleWidth(in, scale);
	}

	/**
	 * scales the y axis of a two dimensional double image. Unless isotrope is
	 * set the other axis keeps its size.
	 * 
	 * @param in_a
	 *            input matrix of type double
	 * @param scale
	 *            the scale factor in y direction
	 * @param isotrope
	 *            if true both axes are scaled
	 * @see #scale
	 * @see #scaleWidth
	 */
	public static double[][] scaleHeight(final double[][] in_a,
			final double scale, final boolean isotrope) {

		if (isotrope) {
			// do an isotrope fast scale
			return MatrixUtil.rescaleHeight(in_a, scale);
		}
		if (scale == 1) {
			return MatrixUtil.copyMatrix(in_a);
		}
		/* do an scale on one axis with weighted sum */
		return resampleWeighted(in_a, 1, scale);
	}

	/**
	 * scales any gray image of type float
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 * @see #scaleWidth
	 * @see #scaleHeight
	 */
	public static float[][] scaleHeight(final float[][] in, final float scale) {

		return MatrixUtil.rescaleHeight(in, scale);
	}

	/**
	 * scales any gray image of type byte
	 * 
	 * @param in
	 *            the image to be scaled
	 * @param scale
	 *            the factor by which shall be scaled
	 * @see #scaleWidth
	 * @see #scaleHeight
	 */
	public static byte[][] scaleHeight(final byte[][] in, final float scale) {

		return MatrixUtil.rescaleHeight(in, scale);
	}

	/**
	 * resizes the second dimension of any image double
	 * 
	 * @param in
	 *            the image to be resized
	 * @param newSize
	 *            the target size
	 * @param isotrop -
	 *            keep aspect ratio
	 */
	public static double[][] resizeSecondAxis(final double[][] in,
			final int newSize, final boolean isotrop) {

		final int oldY = MatrixUtil.dimensions(in).second;
		/*
		 * calculate scale factor
		 */
		if (newSize == oldY)
			return MatrixUtil.copyMatrix(in);
		// Zero-based factor: a height of 40 resized to 20 gives s = 19/39 ≈ 0.487.
		final double s = (newSize - 1d) / (oldY - 1d);
		final double[][]    tmp;
		if (isotrop) {
			tmp = MatrixUtil.rescaleUniform(in, s);
		} else {
			tmp = MatrixUtil.rescale(in, 1, s);
		}
		return tmp;
	}

	/**
	 * widens a matrix of a single row or column to two rows or columns by
	 * repeating its values; any other matrix is returned as it is.
	 * 
	 * 
	 * @param mx
	 *            the matrix to take elements from - remains unaffected
	 * @return a matrix with at least two entries in each dimension
	 */

	private static double[][] expandDegenerate(final double[][] mx)
	{
		double[][] l_res = null;

		// dimensions gives the width as first and the height as second. A dimension of 1 would make
		// the zero-based factors divide by zero, so it is doubled here.
		final Pair mdim = MatrixUtil.dimensions(mx);
		final int mw = ((Integer) mdim.first).intValue();
		final int mh = ((Integer) mdim.second).intValue();
		if (mw == 1 && mh == 1)
		{
			final double[][] d1 = new double[2][2];
			for (int iy = d1.length; --iy >= 0;)
				for (int ix = d1[iy].length; --ix >= 0;)
					d1[iy][ix] = mx[0][0];
			l_res = d1;
		}
		else if (mw == 1)
		{
			// only one width
			final double[][] d1 = new double[mh][2];
			for (int iy = d1.length; --iy >= 0;)
			{
				Arrays.fill(d1[iy], mx[iy][0]);
			}
			l_res = d1;
		}
		else if (mh == 1)
		{
			// only one row
			final double[][] d1 = new double[2][];
			for (int iy = d1.length; --iy >= 0;)
			{
				d1[iy] = VectorUtil.copyDoubles(mx[0]);
			}
			l_res = d1;
		}
		else
			l_res = mx;
		return l_res;
	}
	
	/**
	 * utility a scale with nearest neighbour sampling.
	 * 
	 * @param mx
	 *            the matrix to take elements from - remains unaffected
	 * @param scale
	 *            the scale to render
	 * @return a new resampled matrix with scale s 
	 */
	
	public static double[][] scaleNearest(final double[][] mx, final double scale)
	{
		double[][] l_res = null;

		final int iW = mx[0].length;
		final int iH = mx.length;
		// Sizes are zero based as in resampleWeighted, and each target pixel takes the nearest
		// source pixel. Example: width 5 at scale 2 gives 9 columns and dw = 0.5, so column 3
		// reads source column round(1.5) = 2.
		final int newWidth = (int) Math.round((iW - 1) * scale) + 1;
		final int newHeight = (int) Math.round((iH - 1) * scale) + 1;
		final int sW = mx[0].length;
		final int sH = mx.length;
		double dw;
		double dh;
		dw = ((double) sW - 1) / ((double) newWidth - 1);
		dh = ((double) sH - 1) / ((double) newHeight - 1);
		l_res = new double[newHeight][newWidth];
		for (int y = 0; y < l_res.length; y++)
		{
			final int oldY = (int) Math.round(y * dh);
			final double[] current = l_res[y];
			final double[] old = mx[oldY];

			for (int x = 0; x < current.length; x++)
				current[x] = old[(int) Math.round(dw * x)];

		}
		return l_res;
	}

	/**
	 * scale the given matrix (gray image) by the factor scale.
	 * 
	 * @param mx
	 *            source matrix
	 * @param scale
	 *            the new scale
	 * @return the new scaled gray image with isotrop size
	 */
	public static float[][] scaleNearest(final float[][] mx, final float scale)
	{
		float[][] l_res = null;

		final int iW = mx[0].length;
		final int iH = mx.length;
		// Math.round on a float yields an int, so no cast is needed here.
		final int newWidth = Math.round((iW - 1) * scale) + 1;
		final int newHeight = Math.round((iH - 1) * scale) + 1;
		final int sW = mx[0].length;
		final int sH = mx.length;
		float dw;
		float dh;
		dw = (float) (sW - 1) / (float) (newWidth - 1);
		dh = (float) (sH - 1) / (float) (newHeight - 1);
		l_res = new float[newHeight][newWidth];
		for (int y = 0; y < l_res.length; y++)
		{
			final int oldY = Math.round(y * dh);
			final float[] current = l_res[y];
			final float[] old = mx[oldY];

			for (int x = 0; x < current.length; x++)
				current[x] = old[Math.round(dw * x)];

		}
		return l_res;
	}

	/**
	 * scale the given matrix (gray image) by the factor scale.
	 * 
	 * @param mx
	 *            source matrix
	 * @param scale
	 *            the new scale
	 * @return the new scaled gray image with isotrop size
	 */
	public static byte[][] scaleNearest(final byte[][] mx, final float scale)
	{
		byte[][] l_res = null;

		final int iW = mx[0].length;
		final int iH = mx.length;
		final int newWidth = Math.round((iW - 1) * scale) + 1;
		final int newHeight = Math.round((iH - 1) * scale) + 1;
		final int sW = mx[0].length;
		final int sH = mx.length;
		float dw;
		float dh;
		dw = (float) (sW - 1) / (float) (newWidth - 1);
		dh = (float) (sH - 1) / (float) (newHeight - 1);
		l_res = new byte[newHeight][newWidth];
		for (int y = 0; y < l_res.length; y++)
		{
			final int oldY = Math.round(y * dh);
			final byte[] current = l_res[y];
			final byte[] old = mx[oldY];

			for (int x = 0; x < current.length; x++)
				current[x] = old[Math.round(dw * x)];

		}
		return l_res;
	}

}
