/*
 * Averages a three-axis input over axis 1 and writes one value per (axis 0, last axis) pair. run
 * zeroes the output, adds every axis-1 slice of the input onto it, and then scales the sums by 1 /
 * d1. Input and output index steps come separately from Strides.inverseStrides with the same axis
 * order.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;

public final class Mean extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};

    @Override
    public final void run() {
        DataObject in = this.inputs.get(0);
        DataObject out = this.outputs.get(0);
        if (out.data == null) {
            out.data = new float[out.size];
        }
        float[] g1 = (float[]) in.data;
        float[] g2 = (float[]) out.data;

        Dimension inShape = in.shape;
        Dimension outShape = out.shape;

        final int d0 = inShape.dims[0];
        final int d1 = inShape.dims[1];
        final int d2 = inShape.dims[2];

        {
            final int[] inverseStrides = Strides.inverseStrides(new int[]{inShape.dims[0], inShape.dims[1], inShape.dims[2]}, Mean.AXES_3D);
            final int offset1 = inverseStrides[1] - inverseStrides[0] * d0;
            final int offset0 = inverseStrides[0] - inverseStrides[2] * d2;
            final int stepS = inverseStrides[2];

            final int[] inverseStridesOut = Strides.inverseStrides(new int[]{outShape.dims[0], outShape.dims[1], outShape.dims[2]}, Mean.AXES_3D);
            final int offsetOut0 = inverseStridesOut[0];
            final int is_o = inverseStridesOut[2];
            // Jump that moves the output index from the end of one last-axis run to the start of
            // the next axis-0 row.
            final int offsetO0 = offsetOut0 - outShape.dims[2] * is_o;
            final int stepSo = inverseStridesOut[2];

            // Initialize data
            int ix = 0;
            // The zeroing pass uses the same steps and jumps as the accumulation below, so it
            // clears exactly the entries that are later summed.
            for (int y = 0; y < d0; ++y) {
                for (int x = 0; x < d2; ++x) {
                    g2[ix] = 0f;
                    ix += stepSo;
                }
                ix += offsetO0;
            }

            // Add up the frames
            int i = 0;
            for (int z = 0; z < d1; ++z) {
                // The output index restarts at 0 for each slice z, so every slice adds onto the
                // same output entries.
                int io_ix = 0;
                for (int y = 0; y < d0; ++y) {
                    for (int x = 0; x < d2; ++x) {
                        g2[io_ix] += g1[i];
                        i += stepS;
                        io_ix += stepSo;
                    }
                    i += offset0;
                    io_ix += offsetO0;
                }
                i += offset1;
            }

            // Divide by the number of frames to get the mean
            double denominator = 1d / d1;
            ix = 0;
            for (int y = 0; y < d0; ++y) {
                for (int x = 0; x < d2; ++x) {
                    g2[ix] = (float) ((double) g2[ix] * denominator);
                    ix += stepSo;
                }
                ix += offsetO0;
            }
        }
    }
}
