package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.Region;
import de.seltarel.imaging.types.Tagged;

/**
 * Adaptive thresholder: a pixel stays black when the window sums around it are brighter
 * than the pixel by more than a threshold, otherwise it becomes white.
 */
public final class AdaptiveThresholder
        implements Tagged {

    private int doubleRadius, doubleMargin, sumRadius, sumEnd, sumCount, diffOffset, diagOffset,
            windowArea, localThreshold, lowerBound, upperBound;


    // ---------------------------------------------------------------------------------------------
    // members

    // public config values
    /**
     * Dilate radius, default is 8
     */
    public int radius = 8;
    /**
     * Error margin, default is 4
     */
    public int margin = 4;
    /**
     * Brightness difference that triggers a threshold, default is 10
     */
    public int threshold = 10;
    /**
     * Pixels at or below this value always stay black, default is 100
     */
    public int minValue = 100;
    /**
     * Pixels above this value always become white, default is 240
     * <p>
     * Set this to 255 to disable it.
     */
    public int maxValue = 240;

    /**
     * 0.0 the bounds are used as configured
     * <p>
     * x > 0.0 - a fraction of the pixels is sampled to find the min/max intensity of the image
     * and the bounds are scaled to it.
     */
    public double sampleFraction = 0;

    /**
     * if {@link #sampleFraction} is greater than 0 then this parameter sets the maximum image intensity value that is considered towards the computation of min/max intensity
     */
    public int maxIntensity = 255;

    /**
     * if {@link #sampleFraction} is greater than 0 then this parameter sets the minimum image intensity value that is considered towards the computation of min/max intensity
     */
    public int minIntensity = 0;

    /**
     * Extent of the summed window on each side of its center
     */
    private final Region windowOffsets = new Region();

    // ---------------------------------------------------------------------------------------------
    // methods

    @Override
    public final String toString() {
        return "d: " + radius + " w: " + margin
                + " t: " + threshold
                + " min: " + minValue + " max: " + maxValue;
    }

    /**
     * Determine if the given pixel is darker than the block around the given center.
     *
     * @param pixel the pixel to classify
     * @param x     the x-center of the block
     * @param y     the y-center of the block
     * @return
     *         <ul>
     *         <li><i>true</i> if the block sum exceeds the weighted pixel by more than the threshold</li>
     *         <li><i>false</i> otherwise</li>
     *         </ul>
     */
    private boolean isForeground(final ByteImage grayScale, final int pixel, final int x, final int y) {
        // The window is 2*margin+1 pixels square around (x, y); with margin 4 it holds 81 pixels.
        // The result is true when the window mean exceeds the pixel by more than localThreshold.
        // For pixel 100 and threshold 10 the sum must be above 81 * 110 = 8910.
        final Region o = windowOffsets;
        // sum all pixels of the block and compare the difference to the
        // pixel weighted by the block area with the weighted threshold

        final int left = o.left;
        final int top = o.top;
        final int right = o.right;
        final int bottom = o.bottom;

        if (grayScale.channels != 1) {
            throw new IllegalArgumentException("sum works on single channel images only");
        }
        final int xx1 = x - left;
        final int xx2 = x + top;
        final int yy1 = y - right;
        final int yy2 = y + bottom;
        int r2 = 0;
        for (int yy = yy1; yy <= yy2; yy++) {
            for (int xx = xx1; xx <= xx2; xx++) {
                r2 += grayScale.getPixel(xx, yy);
            }
        }
        return !((r2 - windowArea * pixel) <= windowArea * localThreshold);
    }

    /**
     * Setup default values if required and configure tables.
     *
     * @throws IllegalArgumentException is not single channel
     */
    private void configure(final ByteImage grayScale) {
        // Clamps the public margin and radius fields in place: a negative margin becomes 0 and a
        // radius of 0 or less becomes 1. Calling this again gives the same result.
        if (grayScale.channels != 1) {
            throw new IllegalArgumentException("binarise works on single channel images only");
        }
        if (margin < 0) {
            margin = 0;
        }
        if (radius <= 0) {
            radius = 1;
        }

        // fill diagonal offset
        diagOffset = (int) (Math.sin(Math.toRadians(45)) * radius + 0.5);

        // the window extends by margin on every side
        windowOffsets.right = windowOffsets.bottom = windowOffsets.left = windowOffsets.top = margin;
        doubleRadius = radius * 2;
        doubleMargin = margin * 2;
        sumRadius = radius + margin;
        sumEnd = sumRadius + 1;
        sumCount = sumRadius * 2;

        diffOffset = radius - margin;

        final int windowSide = doubleMargin + 1;
        windowArea = windowSide * windowSide;
        localThreshold = threshold;
        lowerBound = minValue;
        upperBound = maxValue;
        if (sampleFraction > 0) {
            // the x (and y) steps are chosen so the sampleFraction is respected
            // note that this is valid even if sampleFraction > 1
            final int skip_y = (int) Math.max(1, Math.round(1.0 / Math.sqrt(sampleFraction)));
            // Every skip_x-th column of every skip_y-th row is read; for height 1000 and
            // sampleFraction 0.01 that is every 10th row.
            final int skip_x = (int) Math.max(1, Math.round(1.0 / Math.sqrt(sampleFraction)));
            final byte[][] grayScalePlane = grayScale.planes[0];
            int foregroundMax = 0;
            int min = 255;
            int pixel;
            byte[] grayScaleRow;
            for (int y = 0; y < grayScale.height; y += skip_y) {
                grayScaleRow = grayScalePlane[y];
                for (int x = 0; x < grayScale.width; x += skip_x) {
                    pixel = 0xFF & grayScaleRow[x];
                    if (pixel < minIntensity || pixel > maxIntensity) {
                        // not considered - pixel is out of range
                        continue;
                    }
                    if (pixel < min) {
                        min = pixel;
                    }
                    if (pixel > foregroundMax) {
                        foregroundMax = pixel;
                    }
                }
            }
            // If no sampled pixel lies within [minIntensity, maxIntensity], min stays 255 and
            // foregroundMax 0, so the configured bounds are kept; a flat image keeps them too. For
            // min 20 and max 220 the delta is 200 / 255, about 0.784: threshold 10 becomes 8,
            // lowerBound 20 + 78 = 98, upperBound 20 + 188 = 208.
            if (min < foregroundMax) {
                //intensity delta with 256 levels
                final double intensityDelta = (double) (foregroundMax - min) / 255;
                //set threshold according to the actual intensity delta
                localThreshold = (int) Math.round(threshold * intensityDelta);
                //shift minValue with the level found in image
                lowerBound = min + (int) Math.round(minValue * intensityDelta);
                //shift maxValue with the level found in image
                upperBound = min + (int) Math.round(maxValue * intensityDelta);
            }
        }
    }

    /**
     * Compute the horizontal window sums of row y into {@code sums[sumRadius + y]}.
     * Rows below the image repeat the previous sums.
     */
    private void computeRowSums(final ByteImage grayScale, final int[][] sums, final int y) {
        // sums[sumRadius + y] holds image row y, so indices below sumRadius are rows above the
        // image. Entry i is the 2*margin+1 wide sum centered on column i - radius, so column x
        // sits at index x + radius. Rows at or past the image height share the previous row's
        // array instead of copying it.
        final int[] sumsY;
        if (y >= grayScale.height) {
            sums[sumRadius + y] = sums[sumRadius + y - 1];
        } else {
            final byte[] row = grayScale.planes[0][y];
            sumsY = sums[sumRadius + y];
            final Region o = windowOffsets;
            final int xImg = -radius;
            final int yImg = y;
            final int fromLeft = o.left;
            final int toTop = o.top;

            if (grayScale.channels != 1) {
                throw new IllegalArgumentException("sum works on single channel images only");
            }
            final int xx2 = xImg + toTop;
            int r = 0;
            for (int xx = xImg - fromLeft; xx <= xx2; xx++) {
                r += grayScale.getPixel(xx, yImg);
            }
            sumsY[0] = r;

            // Each step adds the column entering at i - diffOffset and drops the one leaving at i
            // - sumEnd. The middle loop starts at maxEndIdx, which is at least sumEnd, so its left
            // index is never negative.
            int maxEndIdx = Math.max(diffOffset, sumEnd);

            // near the borders use the bounds-aware pixel access, in between read the row directly
            for (int i = 1; i < maxEndIdx; i++) {
                r = r + grayScale.getPixel(i - diffOffset, y) - grayScale.getPixel(i - sumEnd, y);
                sumsY[i] = r;
            }
            final int minStartIdx = grayScale.width - Math.min(diffOffset, sumEnd);
            for (int i = maxEndIdx; i < minStartIdx; i++) {
                r = (0xFF & row[i - diffOffset]) - (0xFF & row[i - sumEnd]) + r;
                sumsY[i] = r;
            }
            for (int i = minStartIdx; i < sumsY.length; i++) {
                r = r + grayScale.getPixel(i - diffOffset, y) - grayScale.getPixel(i - sumEnd, y);
                sumsY[i] = r;
            }
        }
    }

    /**
     * Compute the window sums of row y from the previous row by adding the new and removing the old row sums.
     */
    private void updateColumnSums(final int[][] sums, final int[][] rowSums, final int y) {
        // sums[y] is the sum of rowSums[y] to rowSums[y + doubleMargin], so sums[y + radius] is
        // the full window centered on image row y. Each row is derived from the one above, so rows
        // must be filled in increasing order.
        final int[] sumsY = sums[y];
        final int[] sumsYOld = sums[y - 1];
        final int[] rowSumsNewY = rowSums[doubleMargin + y];
        final int[] rowSumsOldY = rowSums[y - 1];
        final int lim = sumsY.length;
        for (int x = 0; x < lim; x++) {
            sumsY[x] = sumsYOld[x] + rowSumsNewY[x] - rowSumsOldY[x];
        }
    }

    /**
     * Executes the algorithm. Returns binarized destination image.
     * <p>
     * Large images use running window sums, small images sum every window directly.
     *
     * @return new ByteImage with {0x0, 0xFF} as pixel values
     */
    public final ByteImage binarize(final ByteImage image) {
        // Pixels at or below lowerBound are black and pixels above upperBound are white. A pixel
        // in between is black only when one pair of windows at distance radius is brighter than
        // it, both horizontal or both vertical. One diagonal pair at distance diagOffset must be
        // brighter too. Both branches apply the same test.
        final ByteImage binarized;
        configure(image);
        final int width = image.width;
        final int height = image.height;

        // The running sums need more than sumCount columns and rows (24 with the defaults);
        // smaller images sum each window directly.
        if (width <= sumCount || height <= sumCount) {
            // small image: sum every window directly
            binarized = new ByteImage(width, height);
            configure(image);
            int p;
            final int lim = height;
            binarized.setTransform(image.getTransform());
            final int wid = width;
            for (int y = 0; y < lim; y++) {
                for (int x = 0; x < wid; x++) {
                    p = image.getPixel(x, y);

                    // pixels at or below the lower bound are black, above the upper bound white
                    if (p <= lowerBound) {
                        binarized.setPixel(x, y, 0);
                        continue;
                    }
                    if (p > upperBound) {
                        binarized.setPixel(x, y, 255);
                        continue;
                    }
                    if (((isForeground(image, p, x - radius, y) && isForeground(image, p, x + radius, y))
                            || (isForeground(image, p, x, y - radius) && isForeground(image, p, x, y + radius)))
                            && ((isForeground(image, p, x - diagOffset, y - diagOffset) && isForeground(image, p, x + diagOffset, y + diagOffset))
                            || (isForeground(image, p, x + diagOffset, y - diagOffset) && isForeground(image, p, x - diagOffset, y + diagOffset)))
                    ) {
                        binarized.setPixel(x, y, 0);
                    } else {
                        binarized.setPixel(x, y, 255);
                    }
                }
            }
            return binarized;
        } else {
            binarized = new ByteImage(width, height);
            binarized.copyPropertiesFrom(image);
            // -1 as a byte is 0xFF.
            final byte white = -1;
            final byte[][] destData;
            int p;

            // rolling buffer of the horizontal window sums per row
            final int[][] rowSums = new int[height + sumCount][];

            // Only sumCount + 1 rows are allocated; later rows reuse arrays released as the window
            // moves down. width + 2 * radius entries cover window centers from -radius to width +
            // radius - 1.
            for (int y = 0; y <= sumCount; y++) {
                rowSums[y] = new int[width + 2 * radius];
            }
            // the rows above the image repeat the first row
            computeRowSums(image, rowSums, 0);
            // Copies values instead of sharing the array, because rowSums[y - 1] is later recycled
            // and overwritten.
            for (int y = 0; y < sumRadius; y++) {
                System.arraycopy(rowSums[sumRadius], 0, rowSums[y], 0, rowSums[sumRadius].length);
            }
            for (int y = 1; y < sumRadius + 1; y++) {
                computeRowSums(image, rowSums, y);
            }

            // rolling buffer of the full window sums per row
            final int[][] sums = new int[height + radius * 2][];

            for (int y = 0; y <= doubleRadius; y++) {
                sums[y] = new int[width + doubleRadius];
            }
            // sums[0] adds rowSums[0] to rowSums[doubleMargin] directly; every later row is
            // derived from it.
            for (int x = 0; x < sums[0].length; x++) {
                sums[0][x] = 0;
                for (int y = 0; y <= 0 + doubleMargin; y++) {
                    sums[0][x] += rowSums[y][x];
                }
            }

            for (int y = 1; y <= radius * 2; y++) {
                updateColumnSums(sums, rowSums, y);
            }

            final int lim = height;
            final byte[][] srcImg = image.planes[0];
            destData = binarized.planes[0];
            final int wid = width;
            for (int y = 0; y < lim; y++) {
                if (y > 0) {
                    // Order matters: the new row sums must be in rowSums[sumCount + y] before
                    // updateColumnSums reads them, since doubleMargin + 2 * radius equals
                    // sumCount. The arrays of row y - 1 are no longer read and are reused.
                    rowSums[sumCount + y] = rowSums[y - 1];
                    rowSums[y - 1] = null;
                    computeRowSums(image, rowSums, sumRadius + y);
                    sums[radius * 2 + y] = sums[y - 1];
                    sums[y - 1] = null;
                    updateColumnSums(sums, rowSums, radius * 2 + y);
                }
                // sumsY is the window row centered on y, sumUp and sumDwn lie radius above and
                // below, and the cross rows lie diagOffset above and below. Column indices are
                // shifted by radius.
                final int[] sumsY = sums[y + radius];
                final int[] sumUp = sums[y];
                final int[] sumDwn = sums[y + doubleRadius];

                final int[] sumUpCross = sums[y + radius - diagOffset];
                final int[] sumDwnCross = sums[y + radius + diagOffset];

                {
                    final byte[] srcRow = srcImg[y];
                    final byte[] destRow = destData[y];
                    for (int x = 0; x < wid; x++) {
                        p = 0xFF & srcRow[x];
                        // pixels at or below the lower bound stay black, above the upper bound become white
                        if (p > lowerBound) {
                            final int xRadius = x + radius;
                            // With len = windowArea * (p + localThreshold), sum > len is the same
                            // test as isForeground.
                            final int len = windowArea * (p + localThreshold);
                            if (p > upperBound
                                    || !((sumsY[xRadius - radius] > len && sumsY[xRadius + radius] > len)
                                    || (sumUp[xRadius] > len && sumDwn[xRadius] > len))
                                    || !((sumUpCross[x + radius - diagOffset] > len && sumDwnCross[x + radius + diagOffset] > len)
                                    || (sumUpCross[x + radius + diagOffset] > len && sumDwnCross[x + radius - diagOffset] > len))) {
                                // Only white is written; every other pixel keeps the value the new
                                // image was created with.
                                destRow[x] = white;
                            }
                        }
                    }
                }
            }
        }

        return binarized;
    }


}
