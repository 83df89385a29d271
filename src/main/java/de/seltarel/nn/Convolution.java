/*
 * Computes a 2-D convolution for each output channel, reading the input as a 2-D plane, with fixed
 * strides and per-channel kernel sizes, offsets and row bounds. run checks for one input and one
 * output. Then, for each output channel, it walks output rows y and columns x and clips the kernel
 * window to the input edges. Each kernel row is further clipped to its stored start and end, and
 * input times kernel values are summed. The kernel fields must be set before run; per-channel
 * kernel steps are cached in kernelOffsetCache on first use.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;

public final class Convolution extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};
    static final int[] AXES_2D = new int[]{1, 0};
    static final int[] AXES_2D_ALT = new int[]{1, 0};

    // per output channel: kernel data, kernel sizes, offsets and kernel row bounds
    public TensorVector kernels;
    /**
     * kernelSizesX and kernelSizesY hold per-channel kernel sizes, and offsetX and offsetY hold per-channel
     * start offsets, all as int[]. rowStarts and rowEnds hold per-kernel-row x bounds.
     */
    public DataObject kernelSizesX;
    public DataObject kernelSizesY;
    public DataObject offsetX;
    public DataObject offsetY;
    public TensorVector rowStarts;
    public TensorVector rowEnds;
    /**
     * Spacing, in input positions, between neighbouring output positions along axis 0 (strideX)
     * and axis 1 (strideY).
     */
    private final int strideX;
    private final int strideY;

    public Convolution(final int strideX, final int strideY) {
        this.strideX = strideX;
        this.strideY = strideY;
    }

    @Override
    public final void run() {
        if (this.inputs.size() != 1 || this.outputs.size() != 1) {
            throw new IllegalArgumentException("input.size() != 1 || output.size() != 1");
        }

        DataObject input0 = this.inputs.get(0);
        DataObject output0 = this.outputs.get(0);
        if (output0.data == null) {
            output0.data = new float[output0.size];
        }
        float[] input = (float[]) input0.data;
        float[] output = (float[]) output0.data;

        Dimension inShape = input0.shape;
        Dimension outShape = output0.shape;

        final int d0 = inShape.dims[0];
        final int d1 = inShape.dims[1];
        final int o0 = outShape.dims[0];
        final int o1 = outShape.dims[1];
        final int o2 = outShape.dims[2];

        final int[] inverseStrides = Strides.inverseStrides(new int[]{o0, o1, o2}, AXES_3D);
        // Output is written channel by channel, then row by row, then x. These jumps fix the index
        // after each full row of x and after each full channel.
        final int offsetO2 = inverseStrides[2] - inverseStrides[1] * o1;
        final int offsetO1 = inverseStrides[1] - inverseStrides[0] * o0;
        // Step between neighbouring x outputs.
        final int stepSo = inverseStrides[0];
        final int[] inputStrides = Strides.inverseStrides(new int[]{d0, d1}, AXES_2D);
        final int inStepX = inputStrides[0];
        final int inStepY = inputStrides[1];

        // caching of kernel strides per output channel
        int[][] cache = this.kernelOffsetCache;
        if (cache == null) {
            // The cache is sized by the output channel count on the first run; later runs assume
            // the same count.
            cache = new int[o2][];
            this.kernelOffsetCache = cache;
        }

        int offset = 0;
        for (int z2 = 0; z2 < o2; ++z2) {
            // kernelSizeX bounds the kernel along axis 0 (kx) and kernelSizeY along axis 1 (ky).
            final int kernelSizeX = ((int[]) this.kernelSizesX.data)[z2];
            final int kernelSizeY = ((int[]) this.kernelSizesY.data)[z2];
            int[] tmp = cache[z2];
            if (tmp == null) {
                tmp = Strides.inverseStrides(new int[]{kernelSizeX, kernelSizeY}, AXES_2D_ALT);
                // Only the first two entries are kept: the steps along kx and ky within the kernel
                // data.
                tmp = new int[]{tmp[0], tmp[1]};
                cache[z2] = tmp;
            }
            final int is1_x = tmp[0];
            final int is1_y = tmp[1];

            final int offset_y = ((int[]) this.offsetY.data)[z2];
            final int offset_x = ((int[]) this.offsetX.data)[z2];

            final int[] kernelRowStart = (int[]) this.rowStarts.get(z2).data;
            final int[] kernelRowEnd = (int[]) this.rowEnds.get(z2).data;

            final float[] p_kernel = (float[]) this.kernels.get(z2).data;

            for (int y = 0; y < o1; ++y) {
                // Input row that kernel row 0 lines up with for output row y.
                int startOffsetY = strideY * y - offset_y;
                // Kernel rows are clipped to those inside the input. For example, strideY = 1,
                // offset_y = 1 and y = 0 give startOffsetY = -1, so startKernelY = 1.
                final int startKernelY = Math.max(0, -startOffsetY);
                final int endKernelY = Math.min(kernelSizeY, d1 - startOffsetY);
                for (int x = 0; x < o0; ++x) {
                    int startOffsetX = strideX * x - offset_x;

                    // row boundaries
                    int startKernelX = Math.max(0, -startOffsetX);
                    // For example, kernelSizeX = 3, d0 = 5 and startOffsetX = 4 give endKernelX =
                    // 1, so only kernel column 0 falls inside the input.
                    final int endKernelX = Math.min(kernelSizeX, d0 - startOffsetX);
                    float out_pixel = 0;

                    // Running input-row base and kernel-row base; both advance once per kernel row
                    // at the end of the ky loop.
                    int cp1 = (startKernelY + startOffsetY) * inStepY;
                    int cp0 = startKernelY * is1_y;
                    for (int ky = startKernelY; ky < endKernelY; ++ky) {
                        // access to pre-calculated row boundaries
                        final int startInputX = Math.max(startKernelX, kernelRowStart[ky]);
                        final int endInputX = Math.min(endKernelX, kernelRowEnd[ky]);

                        int i1 = startInputX * is1_x + cp0; // kernel index
                        int i = (startInputX + startOffsetX) * inStepX + cp1; // input index

                        // When startInputX >= endInputX, the row adds nothing.
                        for (int kx = startInputX; kx < endInputX; ++kx) {
                            float pix = input[i];
                            float fval = p_kernel[i1];
                            out_pixel += pix * fval;
                            i1 += is1_x;
                            i += inStepX;
                        }
                        cp1 += inStepY;
                        cp0 += is1_y;
                    }
                    // Every output position is written, even when the clipped window is empty, in
                    // which case it gets 0.
                    output[offset] = out_pixel;
                    offset += stepSo;
                }
                offset += offsetO1;
            }
            offset += offsetO2;
        }
    }
}
