/*
 * Resizes 2D gray matrices of double, float or byte values by a factor. Factors above 1 go to
 * GrayMatrixScaler, a factor of exactly 1 returns a MatrixUtil copy, and smaller factors are
 * handled here. Each source pixel is sent to its rounded target position, and pixels landing on
 * the same target are combined. The target size per axis is round((n - 1) * factor) + 1, so the
 * first and last source pixels map onto the first and last target pixels. Every method reads
 * m[0].length and so needs at least one row.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import de.seltarel.math.util.MatrixUtil;

public final class ImageScaler {

    // downscaling keeps the maximum of all source pixels that fall onto one target pixel
    public static double[][] scale(final double[][] m, final double factor) {
        final int w = m[0].length;
        final int h = m.length;
        final double[][] scaled;
        if (factor > 1.0) {
            // A 1x1 matrix is refused because the axis factors below divide by n - 1, which would
            // be zero. A single row or a single column is handled separately, so only the axis
            // longer than 1 gets scaled.
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                scaled = GrayMatrixScaler.scaleHeight(m, factor, true);
            } else if (h == 1) {
                scaled = GrayMatrixScaler.scaleWidth(m, factor, true);
            } else {
                scaled = GrayMatrixScaler.scale(m, factor);
            }
        } else if (factor == 1.0) {
            scaled = MatrixUtil.copyMatrix(m);
        } else {
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                final int wn = 1;
                // E.g. h = 10 and factor 0.5 give hn = round(4.5) + 1 = 6.
                final int hn = (int) Math.round((h - 1) * factor) + 1;
                scaled = new double[hn][wn];
                // factorAxis is at most 1, so neighbouring source rows land on the same or the
                // next target row, and every target row receives at least one source value. With h
                // = 10 and hn = 6 it is 5/9, so rows 1 and 2 both map to target row 1.
                final double factorAxis = (double) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = (int) Math.round(y * factorAxis);
                    // New cells start at 0.0, so each holds the maximum of 0.0 and the source
                    // values mapped onto it.
                    scaled[yi][0] = Math.max(scaled[yi][0], m[y][0]);
                }
            } else if (h == 1) {
                final int hn = 1;
                final int wn = (int) Math.round((w - 1) * factor) + 1;
                scaled = new double[hn][wn];
                final double factorAxis = (double) (wn - 1) / (w - 1);
                for (int x = 0; x < w; x++) {
                    final int xi = (int) Math.round(x * factorAxis);
                    scaled[0][xi] = Math.max(scaled[0][xi], m[0][x]);
                }
            } else {
                // Both axes use the same factor, but factorX and factorY are recomputed from the
                // rounded sizes so that the last column and row land exactly on the last target
                // index.
                final int wn = (int) Math.round((w - 1) * factor) + 1;
                final int hn = (int) Math.round((h - 1) * factor) + 1;
                scaled = new double[hn][wn];
                final double factorX = (double) (wn - 1) / (w - 1);
                final double factorY = (double) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = (int) Math.round(y * factorY);
                    final double[] mLine = m[y];
                    final double[] scaledLine = scaled[yi];
                    for (int x = 0; x < w; x++) {
                        final int xi = (int) Math.round(x * factorX);
                        scaledLine[xi] = Math.max(scaledLine[xi], mLine[x]);
                    }
                }
            }
        }
        return scaled;
    }

    /**
     * The float version of the same scaling. Math.round on a float returns an int directly, and a
     * factor of 1 uses MatrixUtil.copyRows.
     */
    public static float[][] scale(final float[][] m, final float factor) {
        final int w = m[0].length;
        final int h = m.length;
        final float[][] scaled;
        if (factor > 1.0f) {
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                scaled = GrayMatrixScaler.scaleHeight(m, factor);
            } else if (h == 1) {
                scaled = GrayMatrixScaler.scaleWidth(m, factor);
            } else {
                scaled = GrayMatrixScaler.scale(m, factor);
            }
        } else if (factor == 1.0f) {
            scaled = MatrixUtil.copyRows(m);
        } else {
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                final int wn = 1;
                final int hn = Math.round((h - 1) * factor) + 1;
                scaled = new float[hn][wn];
                final float factorAxis = (float) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = Math.round(y * factorAxis);
                    scaled[yi][0] = Math.max(scaled[yi][0], m[y][0]);
                }
            } else if (h == 1) {
                final int hn = 1;
                final int wn = Math.round((w - 1) * factor) + 1;
                scaled = new float[hn][wn];
                final float factorAxis = (float) (wn - 1) / (w - 1);
                for (int x = 0; x < w; x++) {
                    final int xi = Math.round(x * factorAxis);
                    scaled[0][xi] = Math.max(scaled[0][xi], m[0][x]);
                }
            } else {
                final int wn = Math.round((w - 1) * factor) + 1;
                final int hn = Math.round((h - 1) * factor) + 1;
                scaled = new float[hn][wn];
                final float factorX = (float) (wn - 1) / (w - 1);
                final float factorY = (float) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = Math.round(y * factorY);
                    final float[] mLine = m[y];
                    final float[] scaledLine = scaled[yi];
                    for (int x = 0; x < w; x++) {
                        final int xi = Math.round(x * factorX);
                        scaledLine[xi] = Math.max(scaledLine[xi], mLine[x]);
                    }
                }
            }
        }
        return scaled;
    }

    // for bytes downscaling keeps the minimum (unsigned) of the source pixels
    public static byte[][] scale(final byte[][] bbAA, final float factor) {
        final int w = bbAA[0].length;
        final int h = bbAA.length;
        final byte[][] bbScaledAA;
        if (factor > 1) {
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                bbScaledAA = GrayMatrixScaler.scaleHeight(bbAA, factor);
            } else if (h == 1) {
                bbScaledAA = GrayMatrixScaler.scaleWidth(bbAA, factor);
            } else {
                bbScaledAA = GrayMatrixScaler.scale(bbAA, factor);
            }
        } else if (factor == 1) {
            bbScaledAA = MatrixUtil.copyMatrix(bbAA);
        } else {
            if (w < 2 && h < 2) {
                throw new IllegalArgumentException("illegal image dimension (w < 2 and h < 2)");
            }
            if (w == 1) {
                final int wn = 1;
                final int hn = Math.round((h - 1) * factor) + 1;
                bbScaledAA = new byte[hn][wn];
                // MatrixUtil.fillOnes sets the starting value each cell's minimum is taken
                // against; a zero start would win every unsigned minimum.
                MatrixUtil.fillOnes(bbScaledAA);
                final float factorAxis = (float) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = Math.round(y * factorAxis);
                    // Bytes are compared as unsigned values through & 0xFF, so a byte of -1 counts
                    // as 255 and loses to 200 in the minimum. The result is then cast back to
                    // byte.
                    bbScaledAA[yi][0] = (byte) Math.min(bbScaledAA[yi][0] & 0xFF, bbAA[y][0] & 0xFF);
                }
            } else if (h == 1) {
                final int hn = 1;
                final int wn = Math.round((w - 1) * factor) + 1;
                bbScaledAA = new byte[hn][wn];
                MatrixUtil.fillOnes(bbScaledAA);
                final float factorAxis = (float) (wn - 1) / (w - 1);
                for (int x = 0; x < w; x++) {
                    final int xi = Math.round(x * factorAxis);
                    bbScaledAA[0][xi] = (byte) Math.min(bbScaledAA[0][xi] & 0xFF, bbAA[0][x] & 0xFF);
                }
            } else {
                final int wn = Math.round((w - 1) * factor) + 1;
                final int hn = Math.round((h - 1) * factor) + 1;
                bbScaledAA = new byte[hn][wn];
                MatrixUtil.fillOnes(bbScaledAA);
                final float factorX = (float) (wn - 1) / (w - 1);
                final float factorY = (float) (hn - 1) / (h - 1);
                for (int y = 0; y < h; y++) {
                    final int yi = Math.round(y * factorY);
                    final byte[] mLine = bbAA[y];
                    final byte[] scaledLine = bbScaledAA[yi];
                    for (int x = 0; x < w; x++) {
                        final int xi = Math.round(x * factorX);
                        scaledLine[xi] = (byte) Math.min(scaledLine[xi] & 0xFF, mLine[x] & 0xFF);
                    }
                }
            }
        }
        return bbScaledAA;
    }

    /**
     * Chooses factor = (maxHeight1 - 1) / (h - 1), so that a downscaled height of round((h - 1) *
     * factor) + 1 equals maxHeight1. Width is scaled by the same factor: h = 101 and maxHeight1 =
     * 51 give factor 0.5, height 51 and, for width 201, width 101. h below 2 is refused because it
     * would divide by zero.
     */
    public static double[][] scaleToHeight(final double[][] m, final int maxHeight1) {
        final int h = m.length;
        if (h < 2) {
            throw new IllegalArgumentException("illegal image dimension (h < 2)");
        }
        return scale(m, (double) (maxHeight1 - 1) / (h - 1));
    }

}
