/*
 * Computes filter responses at one sample point from the separable 1d factors of its kernel. Each
 * response method takes one complex image line, a column or a row, and lays the kernel's y or x
 * factor over it with the kernel center at the given position. It sums the complex products over
 * the cells where both overlap and returns the magnitude of that sum. appendTo describes the point
 * and then its kernel.
 */
package de.seltarel.featext;

import de.seltarel.featext.convolution.AbstractConvolver;

public final class FoldingSamplePoint2d extends AbstractConvolver {

    /**
     * Image coordinates of the sample point; kernel must be initialized and separable, since both
     * response methods read its sep arrays.
     */
    public int pointX = 0;
    public int pointY = 0;

    public FilterKernel2d kernel = null;

    @Override
    public final void appendTo(StringBuilder buffer) {
        buffer.append("FoldingSamplePoint2d\n");
        buffer.append("pointX:");
        buffer.append(pointX);
        buffer.append("\npointY:");
        buffer.append(pointY);
        buffer.append("\n");

        // Without a kernel, the notice goes to standard output and not into the buffer.
        if (kernel != null) {
            kernel.dump(buffer);
        } else {
            System.out.println("kernel is null");
        }
    }

    public final double verticalResponse(double image_re[], double image_im[], int startY, boolean dbg_ifaceChecks) {

        // The whole array is the column, and its length bounds the window.
        final int biggestBlockHeight = image_re.length;

        double real = 0;
        double imag = 0;

        if (dbg_ifaceChecks) {
            if (image_re.length != image_im.length) {
                throw new RuntimeException("invalid complex vector input");
            }
        }

        // Image index i pairs with kernel index i + i_test = i - startY + centerY. Example:
        // centerY 24, height 49, startY 10 and length 100 give i_start 0, i_end 35 and i_test 14,
        // so image cell 0 meets kernel cell 14 and image cell 34 meets kernel cell 48.
        final int i_start = Math.max(0, startY - kernel.centerY);
        final int i_end = Math.min(biggestBlockHeight, startY - kernel.centerY + kernel.height);
        final int i_end_minusOne = i_end - 1;

        final int i_test = -startY + kernel.centerY;

        final double[] textReSub = kernel.sep_y_re;
        final double[] textImSub = kernel.sep_y_im;

        //odd number of elements: the first one is handled separately, the rest in pairs
        final boolean oddLoop = ((i_end - i_start) % 2) != 0;

        // In the example, the 35 cells are an odd count, so the first cell is taken alone and 34
        // are left for the paired loop.
        int arrInd = i_start;
        if (oddLoop) {
            // Complex product (a+ib)(c+id) gives real ac - bd and imaginary ad + bc; the kernel
            // value is not conjugated.
            real += image_re[arrInd] * textReSub[arrInd + i_test] - image_im[arrInd] * textImSub[arrInd + i_test];
            imag += image_re[arrInd] * textImSub[arrInd + i_test] + image_im[arrInd] * textReSub[arrInd + i_test];
            arrInd++;
        }

        // Stopping before i_end - 1 keeps arrInd + 1 inside the window, and each pass adds two
        // cells.
        for (; arrInd < i_end_minusOne; arrInd += 2) {
            real += image_re[arrInd] *
                    textReSub[arrInd + i_test] - image_im[arrInd] * textImSub[arrInd + i_test] + image_re[arrInd + 1] *
                    textReSub[arrInd + i_test + 1] - image_im[arrInd + 1] * textImSub[arrInd + i_test + 1];

            imag += image_re[arrInd] * textImSub[arrInd + i_test] + image_im[arrInd] * textReSub[arrInd + i_test] +
                    image_re[arrInd + 1] * textImSub[arrInd + i_test + 1] + image_im[arrInd + 1] *
                    textReSub[arrInd + i_test + 1];

        }

        //abs of complex (real plus imag)
        return Math.sqrt(imag * imag + real * real);
    }

    /**
     * Same computation along a row, using centerX, width and the sep_x factor.
     */
    public final double horizontalResponse(double image_re[], double image_im[], int startX, boolean dbg_ifaceChecks) {

        final int biggestBlockWidth = image_re.length;

        double real = 0;
        double imag = 0;

        if (dbg_ifaceChecks) {
            if (image_re.length != image_im.length) {
                throw new RuntimeException("invalid complex vector input");
            }
        }

        final int i_start = Math.max(0, startX - kernel.centerX);
        final int i_end = Math.min(biggestBlockWidth, startX - kernel.centerX + kernel.width);
        final int i_end_minusOne = i_end - 1;

        final int i_test = -startX + kernel.centerX;

        final double[] textReSub = kernel.sep_x_re;
        final double[] textImSub = kernel.sep_x_im;

        //odd number of elements: the first one is handled separately, the rest in pairs
        final boolean oddLoop = ((i_end - i_start) % 2) != 0;

        int arrInd = i_start;
        if (oddLoop) {
            real += image_re[arrInd] * textReSub[arrInd + i_test] - image_im[arrInd] * textImSub[arrInd + i_test];
            imag += image_re[arrInd] * textImSub[arrInd + i_test] + image_im[arrInd] * textReSub[arrInd + i_test];
            arrInd++;
        }

        for (; arrInd < i_end_minusOne; arrInd += 2) {
            real += image_re[arrInd] *
                    textReSub[arrInd + i_test] -
                    image_im[arrInd] * textImSub[arrInd + i_test] +
                    image_re[arrInd + 1] * textReSub[arrInd + i_test + 1] -
                    image_im[arrInd + 1] * textImSub[arrInd + i_test + 1];

            imag += image_re[arrInd] * textImSub[arrInd + i_test] + image_im[arrInd] * textReSub[arrInd + i_test] + image_re[arrInd + 1] * textImSub[arrInd + i_test + 1] + image_im[arrInd + 1] * textReSub[arrInd + i_test + 1];
        }

        //abs of complex (real plus imag)
        return Math.sqrt(imag * imag + real * real);
    }
}
