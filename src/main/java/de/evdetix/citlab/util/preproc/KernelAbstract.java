/*
 * Base for 2-D kernels applied by direct sliding-window summation. A subclass supplies the weight
 * at each offset through value and the offset rectangle through getBounds. Both convolve methods
 * read the bounds once, then for each target pixel add value(dy, dx) times the source pixel at
 * that offset. Offsets falling outside the image are skipped, which acts like zero padding, and
 * the kernel is applied unflipped.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.io.Serializable;

public abstract class KernelAbstract implements Serializable {
    /**
     * default version id for a serializable object
     */
    private static final long serialVersionUID = 1L;

    /**
     * logger
     */
    private static final Logger2 logger = Logger2
            .forTag(KernelAbstract.class.getName());

    /**
     * Weight for a source pixel dy rows and dx columns away from the target; called only with dy
     * in [y, y+h) and dx in [x, x+w) of getBounds, clipped to the image.
     */
    abstract double value(int dy, int dx);

    /**
     * x and y are the smallest offsets, possibly negative, and w and h the window size, so the
     * upper offset bounds are exclusive.
     */
    protected abstract Rectangle2DInt getBounds();

    /**
     * Expects a non-empty rectangular matrix and returns a new one of the same size; with bounds
     * (-1,-1,3,3) the target at row 0 only sums source rows 0 and 1.
     */
    public double[][] convolve(final double[][] src) {
        final int rows = src.length;
        final int cols = src[0].length;
        final double[][] dst = new double[rows][cols];
        final Rectangle2DInt rect = getBounds();
        final int x = rect.x;
        final int y = rect.y;
        final int w = rect.w;
        final int h = rect.h;
        final int w_w = x + w;
        final int w_h = y + h;
        for (int r = 0; r < rows; ++r) {
            final int w0y = Math.max(0, r + y);
            final int w1y = Math.min(rows, r + w_h);
            final double[] dstr = dst[r];
            for (int c = 0; c < cols; ++c) {
                double sum = 0d;
                for (int yy = w0y; yy < w1y; ++yy) {
                    final int rrr = yy - r;
                    final int w0x = Math.max(0, c + x);
                    final int w1x = Math.min(cols, c + w_w);
                    final double[] srcr = src[yy];
                    for (int xx = w0x; xx < w1x; ++xx) {
                        sum += value(rrr, xx - c) * srcr[xx];
                    }
                }
                dstr[c] = sum;
            }
        }
        return dst;
    }

    public double[][] convolve(final double[][] src, final int skipRows,
            final int skipCols) {
        final int rows = src.length;
        final int cols = src[0].length;
        // Ceiling division keeps the last partial step: 10 rows with skipRows 3 give 4 output
        // rows, taken at rows 0, 3, 6 and 9; a skip of 0 throws ArithmeticException.
        final int newRows = (rows + skipRows - 1) / skipRows;
        final int newCols = (cols + skipCols - 1) / skipCols;
        final double[][] dst = new double[newRows][newCols];
        final Rectangle2DInt rect = getBounds();
        final int x = rect.x;
        final int y = rect.y;
        final int w = rect.w;
        final int h = rect.h;
        final int w_w = x + w;
        final int w_h = y + h;
        int dr = 0;
        for (int r = 0; r < rows; r += skipRows, ++dr) {
            final int w0y = Math.max(0, r + y);
            final int w1y = Math.min(rows, r + w_h);
            final double[] dstr = dst[dr];
            int dc = 0;
            for (int c = 0; c < cols; c += skipCols, ++dc) {
                double sum = 0d;
                for (int yy = w0y; yy < w1y; ++yy) {
                    final int rrr = yy - r;
                    final int w0x = Math.max(0, c + x);
                    final int w1x = Math.min(cols, c + w_w);
                    final double[] srcr = src[yy];
                    for (int xx = w0x; xx < w1x; ++xx) {
                        sum += value(rrr, xx - c) * srcr[xx];
                    }
                }
                dstr[dc] = sum;
            }
        }
        return dst;
    }

}
