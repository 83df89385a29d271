/*
 * Shears 2-D gray matrices of double, float or inverse-coded byte values horizontally. Each row
 * shifts right by a row-dependent sub-pixel offset, and each pixel is split linearly between the
 * two nearest columns. The output keeps the height and gains ceil(|slope|*(height-1)) columns.
 * Cells that no row reaches are set to a fill value, or, when fillValue is below -0.5, estimated:
 * a histogram threshold on the input gives a background mean, and the gaps are filled column by
 * column from the adjacent, already filled column. The angle methods turn an angle into a slope
 * with tan, and shearTransform builds an affine transform from the same tangent.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import com.belmezo.misc.types.Pair;

import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.ThresholdSelector;
import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.Arrays;

/**
 * Holds only static methods. The three slope methods follow one algorithm and differ in element
 * type and in how not-yet-known output cells are marked: a -1 sentinel for double and float, a
 * separate boolean matrix for byte.
 */
public abstract class MatrixShear {
    /**
     * Positive slopes move lower rows further right and negative slopes move upper rows further
     * right; in both cases the row with offset 0 stays at column 0. A new matrix is returned, and
     * each row of m is read up to width.
     */
    public static double[][] shearBySlope(final double[][] m, final double slope, final double fillValue) {
	// dimensions gives width as first and height as second, so m and out are indexed [row][column]
	// throughout.
	final Pair<Integer, Integer> dim = MatrixUtil.dimensions(m);
	final int width = dim.first;
	final int height = dim.second;

	// The extra columns hold the largest shift: height 11 and slope 0.25 give ceil(2.5) = 3, so a
	// 20-wide input becomes 23 wide.
	final double[][] out = new double[height][width
		+ (int) Math.ceil(Math.abs(slope * (height - 1)))];
	// In interpolation mode every cell starts at -1, which no value in [0,1] can take, and any
	// cell below -0.5 is treated as not yet known. Otherwise the fill value is first clamped to
	// [0,1].
	if (fillValue < -.5) {
	    MatrixUtil.fill(out, -1);
	} else {
	    MatrixUtil.fill(out, Clamp.clampDouble(0, fillValue, 1));
	}

	// Largest whole-column shift, with the sign of slope: slope -0.25 and height 11 give
	// floor(-2.5) = -3, so the negative branch bounds offsets by -maxOffset = 3.
	final double maxOffset = slope < 0 ? Math.floor(slope * (height - 1)) : Math.ceil(slope * (height - 1));

	// With a negative slope the offset counts from the bottom row, so the last row stays at column
	// 0 and the first row moves furthest right.
	if (slope < 0) {
	    final double realslope = -slope;
	    double offset;
	    for (int y = 0; y < height; y++) {
		final double[] mIn = m[y];
		final double[] outM = out[y];

		// Example: slope -0.25 and height 11 give offset 2.5 for y = 0 and 0 for y = 10.
		offset = realslope * (height - 1 - y);

		double offsetBelow = Math.floor(offset);
		double offsetAbove = Math.ceil(offset);

		// Bounding both offsets to [0, -maxOffset] keeps x + offset within the out row, whose last
		// index is width - 1 + |maxOffset|.
		if (offsetBelow < 0) {
		    offsetBelow = 0;
		} else if (offsetBelow > -maxOffset) {
		    offsetBelow = -maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		} else if (offsetAbove > -maxOffset) {
		    offsetAbove = -maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		// Linear split between the two target columns: offset 2.25 sends 0.75 of pixel x to column
		// x+2 and 0.25 to column x+3, and offset 2.5 sends 0.5 to each.
		final double fractionBelow = offsetAbove - offset;
		final double fractionAbove = offset - offsetBelow;

		// An integral offset makes both fractions 0, so the pixel is copied directly; the weighted
		// path would write only zeros.
		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetBelow] = mIn[x];
		    }
		} else {
		    // The span from below to below+width was prefilled with -1 or the fill value, and the
		    // next loop accumulates with +=, so the span is zeroed first.
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetAbove] = 0;
			outM[x + intOffsetBelow] = 0;
		    }

		    double thisVal;
		    // Each inner column x+above ends up with fractionAbove of pixel x plus fractionBelow
		    // of pixel x+1; only the two end columns of the span get a single partial share.
		    for (int x = 0; x < width; x++) {
			thisVal = mIn[x];
			outM[x + intOffsetBelow] += thisVal * fractionBelow;
			outM[x + intOffsetAbove] += thisVal * fractionAbove;
		    }

		}
	    }
	} else {
	    double offset;
	    for (int y = 0; y < height; y++) {
		final double[] mIn = m[y];
		final double[] outM = out[y];

		// Positive slope counts the offset from the top row: row 10 of 11 moves 0.25 * 10 = 2.5
		// columns.
		offset = slope * y;

		double offsetBelow = Math.floor(offset);
		double offsetAbove = Math.ceil(offset);

		// Same bounding as in the negative branch, here to [0, maxOffset].
		if (offsetBelow < 0) {
		    offsetBelow = 0;
		}
		if (offsetBelow > maxOffset) {
		    offsetBelow = maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		}
		if (offsetAbove > maxOffset) {
		    offsetAbove = maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		final double fractionBelow = offsetAbove - offset;
		final double fractionAbove = offset - offsetBelow;

		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetBelow] = mIn[x];
		    }
		} else {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetAbove] = 0;
			outM[x + intOffsetBelow] = 0;
		    }

		    double thisVal;
		    for (int x = 0; x < width; x++) {
			thisVal = mIn[x];
			outM[x + intOffsetBelow] += thisVal * fractionBelow;
			outM[x + intOffsetAbove] += thisVal * fractionAbove;
		    }
		}
	    }
	}

	// m itself, not out, is clamped to [0,1] here, after out has been written; the histogram below
	// is taken from these clamped input values.
	MatrixUtil.clamp(m, 0, 1);

	if (fillValue < -.5) {
	    // 256 bins; the threshold is scaled by 255 and rounded to a bin index, so a threshold of
	    // 0.4 gives bin 102.
	    final MatrixStatistics.DoubleStatistics dstats = MatrixStatistics.statsWithBins(m,
		    256);
	    final int intThresh = (int) Math.round(ThresholdSelector
		    .isodataThreshold(dstats.rhist) * 255);

	    double bgThreshSum = 0;
	    double bgThreshFrequencySum = 0;
	    // Builds the mean of the bins below the threshold: bins 10 and 20 with counts 3 and 1 give
	    // (30 + 20) / 4 = 12.5, which becomes 12.5 / 255 ≈ 0.049 after normalizing.
	    for (int i = 0; i < intThresh; i++) {
		// Weighted sum of the bin indices below the threshold:
		bgThreshSum += i * dstats.rhist[i];
		bgThreshFrequencySum += dstats.rhist[i];
	    }

	    // Normalize the bgThreshSum and put it into [0,1]:
	    if (bgThreshFrequencySum > 0) {
		// With no mass below the threshold, or a threshold of 0, the background mean stays 0.
		bgThreshSum /= 255 * bgThreshFrequencySum;
	    }

	    // Only the output width is needed, since the height equals the input height.
	    final Pair<Integer, Integer> odim = MatrixUtil.dimensions(out);
	    final int owidth = odim.first;

	    // unknownFront becomes the rightmost first-known column over all rows and unknownRear the
	    // leftmost last-known column, so each fill pass starts at a column that covers the gap of
	    // every row.
	    int unknownFront = 0;
	    int unknownRear = owidth - 1;
	    double[] thisLine;
	    for (int row = 0; row < height; row++) {
		thisLine = out[row];

		// The first known cell of a row holds only a partial share of a pixel, so it is set back
		// to -1 and estimated with the gap. This scan stops before the last index, and the scan
		// from the right stops before index 0.
		for (int i = 0; i < thisLine.length - 1; i++) {
		    if (thisLine[i] > -.5) {

			thisLine[i] = -1;
			if (i > unknownFront) {
			    unknownFront = i;
			}
			break;
		    }
		}
		// Same from the right end, for the last known cell of the row.
		for (int i = thisLine.length - 1; i > 0; i--) {
		    if (thisLine[i] > -.5) {

			thisLine[i] = -1;
			if (i < unknownRear) {
			    unknownRear = i;
			}
			break;
		    }
		}
	    }

	    // Neighbours are weighted by the squared difference of their value
	    // to this offset:
	    final double resolution = 1.01;

	    // Fill unknown pixels by weighted interpolation from the neighbouring
	    // column, backwards from the front:
	    for (int row = unknownFront; row >= 0; row--) {

		// In these passes row walks the columns of out and col walks its rows. Each unknown cell
		// is computed from column row + 1, which the leftward walk has already filled or which was
		// known.
		for (int col = 0; col < height; col++) {
		    final double xValue = out[col][row];
		    try {
			if (xValue < -.5) {
			    // The top row has no row above it, so only the straight and the lower diagonal
			    // neighbour are used.
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final double px0 = out[col][row + 1];
				final double px1 = out[col + 1][row + 1];
				// Weights are (1.01 - p)^2, so dark neighbours dominate: p = 0 weighs 1.0201 and p
				// = 1 weighs only 0.0001.
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				// Diagonal neighbours count twice, and the background mean enters with weight 0.5.
				// Example: px0 = 0.2, px1 = 0.8, background 0.1 give weights 0.6561 and 0.0441,
				// and the result is 0.2518 / 1.2443 ≈ 0.202.
				out[col][row] = (px0 * wx_squared0 + px1 * 2 * wx_squared1 + .5 * bgThreshSum)
					/ (2 * wx_squared1 + wx_squared0 + .5);
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final double px0 = out[col][row + 1];
				final double px1 = out[col - 1][row + 1];
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0 + px1 * 2 * wx_squared1 + .5 * bgThreshSum)
					/ (2 * wx_squared1 + wx_squared0 + .5);
			    } else {
				// Interior rows use the three cells of the neighbouring column: both diagonals
				// with weight 2 and the straight one with weight 1.
				final double px0 = out[col - 1][row + 1];
				final double px1 = out[col][row + 1];
				final double px2 = out[col + 1][row + 1];
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx2 = resolution - px2;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				final double wx_squared2 = wx2 * wx2;
				out[col][row] = (px0 * 2 * wx_squared0 + px1
					* wx_squared1 + 2 * wx_squared2 * px2 + .5
					* bgThreshSum)
					/ (2 * wx_squared0 + wx_squared1 + 2
						* wx_squared2 + .5);
			    }
			}
		    } catch (final Exception e) {
			// Reached when a neighbour index leaves the matrix, such as row + 1 past the last
			// column or col + 1 in a one-row matrix, where col 0 is also the last row. The cell
			// then takes the background mean.
			out[col][row] = bgThreshSum;
		    }
		}
	    }
	    // Forwards from the rear:
	    for (int row = unknownRear; row < owidth; row++) {
		// The forward pass mirrors the backward one: it moves rightwards from unknownRear and
		// reads column row - 1, which was filled on the previous step.
		for (int col = 0; col < height; col++) {
		    final double xValue = out[col][row];
		    try {
			if (xValue < -.5) {
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final double px0 = out[col][row - 1];
				// The same weighting as the backward pass applies, with the neighbours taken from
				// the column on the left.
				final double px1 = out[col + 1][row - 1];
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0 + px1 * 2 * wx_squared1 + .5 * bgThreshSum)
					/ (2 * wx_squared1 + wx_squared0 + .5);
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final double px0 = out[col][row - 1];
				final double px1 = out[col - 1][row - 1];
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0 + px1 * 2 * wx_squared1 + .5 * bgThreshSum)
					/ (2 * wx_squared1 + wx_squared0 + .5);
			    } else {
				final double px0 = out[col - 1][row - 1];
				final double px1 = out[col][row - 1];
				final double px2 = out[col + 1][row - 1];
				final double wx0 = resolution - px0;
				final double wx1 = resolution - px1;
				final double wx2 = resolution - px2;
				final double wx_squared0 = wx0 * wx0;
				final double wx_squared1 = wx1 * wx1;
				final double wx_squared2 = wx2 * wx2;
				out[col][row] = (px0 * 2 * wx_squared0 + px1
					* wx_squared1 + 2 * wx_squared2 * px2 + .5
					* bgThreshSum)
					/ (2 * wx_squared0 + wx_squared1 + 2
						* wx_squared2 + .5);
			    }
			}
		    } catch (final Exception e) {
			out[col][row] = bgThreshSum;
		    }
		}
	    }
	}

	// Bounds the result to [0,1]; pixels copied from m before m was clamped can lie outside that
	// range, and a cell still at -1 becomes 0.
	MatrixUtil.clamp(out, 0, 1);

	return out;
    }

    /**
     * Float counterpart of shearBySlope with the same steps, reached through shearFloatByAngle.
     */
    private static float[][] shearFloatBySlope(final float[][] m, final float slope, final float fillValue) {
	final Pair<Integer, Integer> dim = MatrixUtil.dimensions(m);
	final int width = dim.first;
	final int height = dim.second;

	final float[][] out = new float[height][width
		+ (int) Math.ceil(Math.abs(slope * (height - 1)))];
	if (fillValue < -.5) {
	    MatrixUtil.fill(out, -1);
	} else {
	    MatrixUtil.fill(out, Clamp.clampFloat(fillValue, 1));
	}

	// Math.floor and Math.ceil work in double, so the float product is widened and the bound is
	// cast back to float.
	final float maxOffset = (float) (slope < 0 ? Math.floor(slope * (height - 1)) : Math.ceil(slope * (height - 1)));

	if (slope < 0) {
	    final float realslope = -slope;
	    float offset;
	    for (int y = 0; y < height; y++) {
		final float[] mIn = m[y];
		final float[] outM = out[y];

		// Same offset rule as the double version, bottom row at 0: slope -0.25 with height 11
		// gives 2.5 for row 0.
		offset = realslope * (height - 1 - y);

		float offsetBelow = (float) Math.floor(offset);
		float offsetAbove = (float) Math.ceil(offset);

		if (offsetBelow < 0) {
		    offsetBelow = 0;
		} else if (offsetBelow > -maxOffset) {
		    offsetBelow = -maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		} else if (offsetAbove > -maxOffset) {
		    offsetAbove = -maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		final float fractionBelow = offsetAbove - offset;
		final float fractionAbove = offset - offsetBelow;

		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetBelow] = mIn[x];
		    }
		} else {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetAbove] = 0;
			outM[x + intOffsetBelow] = 0;
		    }

		    float thisVal;
		    for (int x = 0; x < width; x++) {
			thisVal = mIn[x];
			outM[x + intOffsetBelow] += thisVal * fractionBelow;
			outM[x + intOffsetAbove] += thisVal * fractionAbove;
		    }

		}
	    }
	} else {
	    float offset;
	    for (int y = 0; y < height; y++) {
		final float[] mIn = m[y];
		final float[] outM = out[y];

		// Top row at 0; row y moves slope * y columns.
		offset = slope * y;

		float offsetBelow = (float) Math.floor(offset);
		float offsetAbove = (float) Math.ceil(offset);

		if (offsetBelow < 0) {
		    offsetBelow = 0;
		}
		if (offsetBelow > maxOffset) {
		    offsetBelow = maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		}
		if (offsetAbove > maxOffset) {
		    offsetAbove = maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		final float fractionBelow = offsetAbove - offset;
		final float fractionAbove = offset - offsetBelow;

		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetBelow] = mIn[x];
		    }
		} else {
		    for (int x = 0; x < width; x++) {
			outM[x + intOffsetAbove] = 0;
			outM[x + intOffsetBelow] = 0;
		    }

		    float thisVal;
		    for (int x = 0; x < width; x++) {
			thisVal = mIn[x];
			outM[x + intOffsetBelow] += thisVal * fractionBelow;
			outM[x + intOffsetAbove] += thisVal * fractionAbove;
		    }
		}
	    }
	}

	// As in the double version, the input is clamped only after out has been written, and before
	// its statistics are taken.
	MatrixUtil.clamp(m, (float) 0, (float) 1);

	if (fillValue < -.5) {
	    // The histogram comes from floatStatistics, and its rhist is read by bin index up to
	    // intThresh.
	    final MatrixStatistics.FloatStatistics dstats = MatrixStatistics.floatStatistics(m);
	    // The threshold is scaled by 255 and rounded to a bin index, as in the double version.
	    final int intThresh = (int) Math.round(ThresholdSelector
		    .isodataThreshold(dstats.rhist) * 255.0);
	    float bgThreshSum = 0;
	    float bgThreshFrequencySum = 0;
	    for (int i = 0; i < intThresh; i++) {
		// Weighted sum of the bin indices below the threshold:
		bgThreshSum += (double) dstats.rhist[i] * i;
		// The compound += narrows the double product back to float on each step.
		bgThreshFrequencySum += dstats.rhist[i];
	    }

	    // Normalize the bgThreshSum and put it into [0,1]:
	    if (bgThreshFrequencySum > 0) {
		// This divides the same mean bin index by 255 as in the double version; it stays 0 when
		// nothing lies below the threshold.
		bgThreshSum = (float) (bgThreshSum / (bgThreshFrequencySum * 255.0));
	    }

	    final Pair<Integer, Integer> odim = MatrixUtil.dimensions(out);
	    final int owidth = odim.first;

	    int unknownFront = 0;
	    int unknownRear = owidth - 1;
	    float[] thisLine;
	    for (int row = 0; row < height; row++) {
		thisLine = out[row];

		// Re-marks the partially weighted first and last known cells of each row as -1 and tracks
		// unknownFront and unknownRear, as in the double version.
		for (int i = 0; i < thisLine.length - 1; i++) {
		    if (thisLine[i] > -.5) {
			thisLine[i] = -1;
			if (i > unknownFront) {
			    unknownFront = i;
			}
			break;
		    }
		}
		for (int i = thisLine.length - 1; i > 0; i--) {
		    if (thisLine[i] > -.5) {
			thisLine[i] = -1;
			if (i < unknownRear) {
			    unknownRear = i;
			}
			break;
		    }
		}
	    }

	    // Neighbours are weighted by the squared difference of their value
	    // to this offset:
	    final float resolution = 1.01F;

	    // Fill unknown pixels by weighted interpolation from the neighbouring
	    // column, backwards from the front:
	    for (int row = unknownFront; row >= 0; row--) {

		// row indexes columns and col indexes rows, and the pass moves leftwards from
		// unknownFront.
		for (int col = 0; col < height; col++) {
		    final float xValue = out[col][row];
		    try {
			if (xValue < -.5) {
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final float px0 = out[col][row + 1];
				final float px1 = out[col + 1][row + 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0
					+ (float) 2 * wx_squared1 * px1 + (float) .5
					* bgThreshSum)
					/ ((float) 2 * wx_squared1
						+ wx_squared0 + (float) .5);
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final float px0 = out[col][row + 1];
				final float px1 = out[col - 1][row + 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0
					+ (float) 2 * wx_squared1 * px1 + (float) .5
					* bgThreshSum)
					/ ((float) 2 * wx_squared1
						+ wx_squared0 + (float) .5);
			    } else {
				final float px0 = out[col - 1][row + 1];
				final float px1 = out[col][row + 1];
				final float px2 = out[col + 1][row + 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx2 = resolution - px2;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				final float wx_squared2 = wx2 * wx2;
				out[col][row] = (px0
					* (float) 2
					* wx_squared0
					+ px1
					* wx_squared1
					+ (float) 2 * wx_squared2 * px2 + (float) .5 * bgThreshSum)
					/ ((float) 2 * wx_squared0 + wx_squared1
						+ (float) 2 * wx_squared2 + (float) .5);
			    }
			}
		    } catch (final Exception e) {
			out[col][row] = bgThreshSum;
		    }
		}
	    }
	    // Forwards from the rear:
	    for (int row = unknownRear; row < owidth; row++) {
		for (int col = 0; col < height; col++) {
		    // xValue is widened to double here, which does not change the comparison with -0.5.
		    final double xValue = out[col][row];
		    try {
			if (xValue < -.5) {
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final float px0 = out[col][row - 1];
				final float px1 = out[col + 1][row - 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0
					+ (float) 2 * wx_squared1 * px1 + (float) .5
					* bgThreshSum)
					/ ((float) 2 * wx_squared1
						+ wx_squared0 + (float) .5);
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final float px0 = out[col][row - 1];
				final float px1 = out[col - 1][row - 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = (px0 * wx_squared0
					+ (float) 2 * wx_squared1 * px1 + (float) .5
					* bgThreshSum)
					/ ((float) 2 * wx_squared1
						+ wx_squared0 + (float) .5);
			    } else {
				final float px0 = out[col - 1][row - 1];
				final float px1 = out[col][row - 1];
				final float px2 = out[col + 1][row - 1];
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx2 = resolution - px2;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				final float wx_squared2 = wx2 * wx2;
				out[col][row] = (px0
					* (float) 2
					* wx_squared0
					+ px1
					* wx_squared1
					+ (float) 2 * wx_squared2 * px2 + (float) .5 * bgThreshSum)
					/ ((float) 2 * wx_squared0 + wx_squared1
						+ (float) 2 * wx_squared2 + (float) .5);
			    }
			}
		    } catch (final Exception e) {
			// An out-of-range neighbour index leads here, and the cell takes the background mean.
			out[col][row] = bgThreshSum;
		    }
		}
	    }
	}

	// Bounds every output cell to [0,1], turning any remaining -1 into 0.
	MatrixUtil.clamp(out, (float) 0, (float) 1);

	return out;
    }

    /**
     * Normalized 'inverse' coding of float values into a byte.
     * It is 'reverse' coded, so a float of 1 becomes 0 and a float of 0
     * becomes 255.
     */
    private static byte encodeByte(final float f) {
	// Example: f = 0.2 gives 51, which is stored as 204 (byte -52). Out-of-range input is bounded,
	// so 1.3 gives 0 and -0.1 gives 255.
	final int tmp = Math.round(255 * f);
	final int tmpClamped = Clamp.clampInt(0, tmp, 255);
	return (byte) (255 - tmpClamped);
    }

    /**
     * Normalized 'inverse' decoding of byte values into a float. It is
     * 'reverse' coded, so min (=0) for byte is max for float (=1) and reverse.
     */
    private static float decodeByte(final byte b) {
	// b & 0xFF reads the signed byte as 0..255 first, so byte -52 (204) decodes to 51 / 255 = 0.2,
	// reversing encodeByte up to rounding.
	return (255 - (b & 0xFF)) / (float) 255.0;
    }

    /**
     * Byte counterpart: each row is sheared in decoded floats and written back encoded. Because a
     * byte cannot hold the -1 sentinel, the boolean matrix known records which cells received
     * source pixels.
     */
    private static byte[][] shearByteBySlope(final byte[][] m, final float slope, final float fillValue) {
	final Pair<Integer, Integer> dim = MatrixUtil.dimensions(m);
	final int width = dim.first;
	final int height = dim.second;

	final byte[][] out = new byte[height][width
		+ (int) Math.ceil(Math.abs(slope * (height - 1)))];
	// Only cells inside a row's shifted span are set to true; those left false are the gap cells
	// filled later.
	final boolean[][] known = new boolean[height][width
		+ (int) Math.ceil(Math.abs(slope * (height - 1)))];
	MatrixUtil.fillOnes(out);

	final float maxOffset = (float) (slope < 0 ? Math.floor(slope * (height - 1)) : Math.ceil(slope * (height - 1)));

	if (slope < 0) {
	    final float realslope = -slope;
	    float offset;
	    for (int y = 0; y < height; y++) {
		final byte[] mIn = m[y];
		final byte[] outM = out[y];
		final boolean[] knownM = known[y];

		// A per-row float buffer; in interpolation mode it stays 0, so gap cells are encoded as
		// 255 until they are filled.
		final float[] outF = new float[outM.length];
		// fillValue is not clamped here; encodeByte bounds it when the row is written.
		if (fillValue > -.5) {
		    Arrays.fill(outF, fillValue);
		}

		offset = realslope * (height - 1 - y);

		float offsetBelow = (float) Math.floor(offset);
		float offsetAbove = (float) Math.ceil(offset);

		if (offsetBelow < 0) {
		    offsetBelow = 0;
		} else if (offsetBelow > -maxOffset) {
		    offsetBelow = -maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		} else if (offsetAbove > -maxOffset) {
		    offsetAbove = -maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		final float fractionBelow = offsetAbove - offset;
		final float fractionAbove = offset - offsetBelow;

		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			// Same copy and split as the float version, on decoded values, while the target cells
			// are marked as known.
			outF[x + intOffsetBelow] = decodeByte(mIn[x]);
			knownM[x + intOffsetBelow] = true;
		    }
		} else {
		    for (int x = 0; x < width; x++) {
			outF[x + intOffsetAbove] = 0;
			outF[x + intOffsetBelow] = 0;
			knownM[x + intOffsetAbove] = true;
			knownM[x + intOffsetBelow] = true;
		    }

		    float thisVal;
		    for (int x = 0; x < width; x++) {
			thisVal = decodeByte(mIn[x]);
			outF[x + intOffsetBelow] += thisVal * fractionBelow;
			outF[x + intOffsetAbove] += thisVal * fractionAbove;
		    }

		}

		// Encodes the whole row, including the filled or zero gap cells.
		for (int x = 0; x < outF.length; x++) {
		    outM[x] = encodeByte(outF[x]);
		}

	    }
	} else {
	    float offset;
	    for (int y = 0; y < height; y++) {
		final byte[] mIn = m[y];
		final byte[] outM = out[y];
		final boolean[] knownM = known[y];

		final float[] outF = new float[outM.length];
		// Positive-slope branch: the row buffer is prepared the same way, and the top row is at
		// offset 0.
		if (fillValue > -.5) {
		    Arrays.fill(outF, fillValue);
		}

		offset = slope * y;

		float offsetBelow = (float) Math.floor(offset);
		float offsetAbove = (float) Math.ceil(offset);

		if (offsetBelow < 0) {
		    offsetBelow = 0;
		}
		if (offsetBelow > maxOffset) {
		    offsetBelow = maxOffset;
		}
		if (offsetAbove < 0) {
		    offsetAbove = 0;
		}
		if (offsetAbove > maxOffset) {
		    offsetAbove = maxOffset;
		}

		final int intOffsetBelow = (int) offsetBelow;
		final int intOffsetAbove = (int) offsetAbove;

		final float fractionBelow = offsetAbove - offset;
		final float fractionAbove = offset - offsetBelow;

		if (intOffsetBelow == intOffsetAbove) {
		    for (int x = 0; x < width; x++) {
			outF[x + intOffsetBelow] = decodeByte(mIn[x]);
			knownM[x + intOffsetBelow] = true;
		    }
		} else {
		    for (int x = 0; x < width; x++) {
			outF[x + intOffsetAbove] = 0;
			outF[x + intOffsetBelow] = 0;
			knownM[x + intOffsetAbove] = true;
			knownM[x + intOffsetBelow] = true;
		    }

		    float thisVal;
		    for (int x = 0; x < width; x++) {
			thisVal = decodeByte(mIn[x]);
			outF[x + intOffsetBelow] += thisVal * fractionBelow;
			outF[x + intOffsetAbove] += thisVal * fractionAbove;
		    }
		}

		for (int x = 0; x < outF.length; x++) {
		    outM[x] = encodeByte(outF[x]);
		}

	    }
	}

	if (fillValue < -.5) {
	    final MatrixStatistics.ByteStatistics bstats = MatrixStatistics.byteStatistics(m);
	    // Raw byte bins are reversed so that their order follows the decoded scale, where byte 255
	    // stands for value 0 and bin i matches i/255 as in the other versions.
	    final float[] rhist = VectorUtil.reverseFloats(bstats.rhist);
	    // Same mean-below-threshold background estimate as the float version, on the reversed
	    // histogram.
	    final int intThresh = Math.round(ThresholdSelector
		    .isodataThreshold(rhist) * 255);
	    float bgThreshSum = 0;
	    float bgThreshFrequencySum = 0;
	    for (int i = 0; i < intThresh; i++) {
		// Weighted sum of the bin indices below the threshold:
		bgThreshSum += (double) rhist[i] * i;
		bgThreshFrequencySum += rhist[i];
	    }

	    // Normalize the bgThreshSum and put it into [0,1]:
	    if (bgThreshFrequencySum > 0) {
		bgThreshSum = (float) (bgThreshSum / (bgThreshFrequencySum * 255.0));
	    }

	    final Pair<Integer, Integer> odim = MatrixUtil.dimensions(out);
	    final int owidth = odim.first;

	    int unknownFront = 0;
	    int unknownRear = owidth - 1;
	    boolean[] thisLine;
	    for (int row = 0; row < height; row++) {
		// The first and last true cells of each row are set to false, so that the partially
		// weighted edge cells are re-estimated.
		thisLine = known[row];

		for (int i = 0; i < thisLine.length - 1; i++) {
		    if (thisLine[i]) {

			thisLine[i] = false;
			if (i > unknownFront) {
			    unknownFront = i;
			}
			break;
		    }
		}
		for (int i = thisLine.length - 1; i > 0; i--) {
		    if (thisLine[i]) {

			thisLine[i] = false;
			if (i < unknownRear) {
			    unknownRear = i;
			}
			break;
		    }
		}
	    }

	    // Neighbours are weighted by the squared difference of their value
	    // to this offset:
	    final float resolution = 1.01f;

	    // Fill unknown pixels by weighted interpolation from the neighbouring
	    // column, backwards from the front:
	    for (int row = unknownFront; row >= 0; row--) {

		for (int col = 0; col < height; col++) {
		    // Gap cells are found through known, while neighbours are decoded from out. known is
		    // never set back to true, so a cell filled earlier is read through its encoded
		    // estimate.
		    final boolean xKnownValue = known[col][row];
		    try {
			if (!xKnownValue) {
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final float px0 = decodeByte(out[col][row + 1]);
				final float px1 = decodeByte(out[col + 1][row + 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				// Same weighting as the double version, and the result is encoded; encodeByte
				// bounds it to 0..255, so no final clamp pass is needed.
				out[col][row] = encodeByte((px0 * wx_squared0
					+ 2f * wx_squared1 * px1 + .5f
					* bgThreshSum)
					/ (2f * wx_squared1 + wx_squared0 + .5f));
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final float px0 = decodeByte(out[col][row + 1]);
				final float px1 = decodeByte(out[col - 1][row + 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = encodeByte((px0 * wx_squared0
					+ 2f * wx_squared1 * px1 + .5f
					* bgThreshSum)
					/ (2f * wx_squared1 + wx_squared0 + .5f));
			    } else {
				final float px0 = decodeByte(out[col - 1][row + 1]);
				final float px1 = decodeByte(out[col][row + 1]);
				final float px2 = decodeByte(out[col + 1][row + 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx2 = resolution - px2;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				final float wx_squared2 = wx2 * wx2;
				out[col][row] = encodeByte((px0
					* 2f
					* wx_squared0
					+ px1
					* wx_squared1
					+ 2f * wx_squared2 * px2 + .5f * bgThreshSum)
					/ (2f * wx_squared0 + wx_squared1
						+ 2f * wx_squared2 + .5f));
			    }
			}
		    } catch (final Exception e) {
			// An out-of-range neighbour index leads here, and the cell takes the encoded
			// background mean.
			out[col][row] = encodeByte(bgThreshSum);
		    }
		}
	    }
	    // Forwards from the rear:
	    for (int row = unknownRear; row < owidth; row++) {
		// The forward pass moves rightwards from unknownRear and reads column row - 1.
		for (int col = 0; col < height; col++) {
		    final boolean xKnownValue = known[col][row];
		    try {
			if (!xKnownValue) {
			    if (col == 0) {
				// First row is interpolated from two neighbours:
				final float px0 = decodeByte(out[col][row - 1]);
				final float px1 = decodeByte(out[col + 1][row - 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = encodeByte((px0 * wx_squared0
					+ 2f * wx_squared1 * px1 + .5f
					* bgThreshSum)
					/ (2f * wx_squared1 + wx_squared0 + .5f));
			    } else if (col == height - 1) {
				// Last row is interpolated from two neighbours:
				final float px0 = decodeByte(out[col][row - 1]);
				final float px1 = decodeByte(out[col - 1][row - 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				out[col][row] = encodeByte((px0 * wx_squared0
					+ 2f * wx_squared1 * px1 + .5f
					* bgThreshSum)
					/ (2f * wx_squared1 + wx_squared0 + .5f));
			    } else {
				final float px0 = decodeByte(out[col - 1][row - 1]);
				final float px1 = decodeByte(out[col][row - 1]);
				final float px2 = decodeByte(out[col + 1][row - 1]);
				final float wx0 = resolution - px0;
				final float wx1 = resolution - px1;
				final float wx2 = resolution - px2;
				final float wx_squared0 = wx0 * wx0;
				final float wx_squared1 = wx1 * wx1;
				final float wx_squared2 = wx2 * wx2;
				out[col][row] = encodeByte((px0
					* 2f
					* wx_squared0
					+ px1
					* wx_squared1
					+ 2f * wx_squared2 * px2 + .5f * bgThreshSum)
					/ (2f * wx_squared0 + wx_squared1
						+ 2f * wx_squared2 + .5f));
			    }
			}
		    } catch (final Exception e) {
			out[col][row] = encodeByte(bgThreshSum);
		    }
		}
	    }
	}

	// Every cell was written through encodeByte, so all values already lie in 0..255.
	return out;
    }

    /**
         * Shears the matrix 'm' by a given shear angle 'angle' and 'fills' the
         * new corners with given 'fillValue' (instead of zero). A 'fillValue'
         * below -0.5 makes the corners be interpolated from their neighbours.
         * 
         * @param m
         *                The matrix to shear.
         * @param angle
         *                The shear angle (in RAD).
         * @param fillValue
         *                Value, with which new "corners" should be filled.
         * @return A new matrix as high as the original and wider by the shear
         *         offset.
         */
    public static double[][] shearByAngle(final double[][] m, final double angle, final double fillValue) {
	// The slope is tan(angle): π/4 gives one column per row, and angles near ±π/2 give very large
	// slopes and very wide outputs.
	return shearBySlope(m, Math.tan(angle), fillValue);
    }

    public static float[][] shearFloatByAngle(final float[][] m, final float angle, final float fillValue) {
	// The tangent is computed in double and cast to float.
	return shearFloatBySlope(m, (float) Math.tan(angle), fillValue);
    }

    public static byte[][] shearByteByAngle(final byte[][] m, final float angle, final float fillValue) {
	// Byte variant; the tangent is computed in double and cast to float, and the bytes use the
	// inverse coding of encodeByte.
	return shearByteBySlope(m, (float) Math.tan(angle), fillValue);
    }

    /**
             * Returns an affine shear transform for the given angle.
             * 
             * @param angle
             *                    shear angle in RAD
             * @param x
             *                    extent used for the horizontal shift when the
             *                    angle is negative
             * @return the shear transform
             */
    public static TransformAffine shearTransform(final double angle, final double x) {
	// a is the same tangent that the shear methods use as slope.
	final double a = Math.tan(angle);
	// For a negative angle the translation -x*a is positive: angle -π/4 with x = 100 gives a = -1
	// and a shift of 100. Angles of 0 or more get no shift.
	return new TransformAffine(1, a, 0, 1, (angle < 0) ? -x * a : 0, 0);
    }
}
