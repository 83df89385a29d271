package de.seltarel.reco.preproc;

import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.io.Serializable;

/**
 * A Kernel is a two dimensional convolution filter.
 */
public abstract class KernelAbstract implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Convolve an input image with this kernel: out[i][j] is the sum of value(ii - i, jj - j) * in[ii][jj] over all
     * positions (ii, jj) inside the image whose offsets lie within the kernel bounds.
     *
     * @param in the input image (a two dimensional double array with at least one row).
     * @return a convolved image with the same dimensions.
     */
    public double[][] convolve(final double[][] in) {
        // Prepare the resulting array.
        final double[][] out = new double[in.length][in[0].length];
        // Loop over the input array.
        final Rectangle2DInt bounds = getBounds();
        // bounds.x and bounds.w limit the column offset, bounds.y and bounds.h the row offset;
        // e.g. x=-1, y=-1, w=3, h=3 covers offsets -1..1 both ways, a centred 3x3 kernel.
        final int x0 = bounds.x;
        final int y0 = bounds.y;
        final int x1 = x0 + bounds.w;
        final int y1 = y0 + bounds.h;
        final int rowCount = in.length;
        // Column count is taken from the first row, so all rows are assumed to have this length.
        final int columnCount = in[0].length;
        for (int i = 0; i < rowCount; i++) {
            // Calculate the valid y range [boundYlower, boundYupper)
            final int boundYlower = Math.max(0, i + y0);
            final int boundYupper = Math.min(rowCount, i + y1);
            final double[] outi = out[i];
            for (int j = 0; j < columnCount; j++) {
                double sum = 0.0;
                for (int ii = boundYlower; ii < boundYupper; ii++) {
                    // Calculate the valid x range [boundXlower, boundXupper)
                    final int boundXlower = Math.max(0, j + x0);
                    final int boundXupper = Math.min(columnCount, j + x1);
                    final int bound_i = ii - i;
                    final double[] inii = in[ii];
                    for (int jj = boundXlower; jj < boundXupper; jj++) {
                        sum += value(bound_i, jj - j) * inii[jj];
                    }
                }
                outi[j] = sum;
            }
        }
        return out;
    }

    /**
     * @return the bounds in which individual kernel values are non-zero.
     */
    protected abstract Rectangle2DInt getBounds();

    /**
     * This will only be called for offsets within the bounds.
     *
     * @param x row offset (within the vertical range of the bounds).
     * @param y column offset (within the horizontal range of the bounds).
     * @return the value of the kernel function.
     */
    abstract double value(int x, int y);

}
