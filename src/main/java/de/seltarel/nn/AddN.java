/*
 * Sums all inputs element-wise into the single output, one (x, y) position at a time, along the
 * last axis of the output's three-axis shape. apply first zeroes the output values at that
 * position and then adds each input's values at the same indices. run rejects whole-tensor calls,
 * so callers have to drive the operation position by position. Index steps come from the output
 * shape and are cached across calls.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.util.ArrayList;
import java.util.List;

public final class AddN
extends Action {

    /**
     * Axis order passed to Strides.inverseStrides for the output shape.
     */
    static final int[] compute = new int[]{1, 0, 2};

    @Override
    public final void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void apply(int x, int y) {
        List<DataObject> inputs = this.inputs;
        DataObject out = this.outputs.get(0);
        if (out.data == null) {
            out.data = new float[out.size];
        }
        // The input arrays are collected before the loops so each one is cast once per call.
        List<float[]> list = new ArrayList<>();
        for (DataObject in : inputs) {
            list.add((float[]) in.data);
        }
        float[] g = (float[]) out.data;

        Dimension shape = out.shape;
        final int d0 = shape.dims[0];
        final int d1 = shape.dims[1];
        final int d2 = shape.dims[2];

        int[][] inShape = this.strideCache;
        // Strides are computed on the first call and cached in strideCache. Later calls reuse them,
        // so the output shape must not change between calls.
        if (inShape == null) {
            inShape = new int[1][];
            int[] inverseStrides = Strides.inverseStrides(new int[]{d0, d1, d2}, compute);
            inShape[0] = inverseStrides;
            this.strideCache = inShape;
        }

        int stride_2 = inShape[0][2];
        int offset_x = inShape[0][0];
        int offset_y = inShape[0][1];
        // Start index of the run at (x, y). For example, steps of 12 and 3 with x = 1 and y = 2
        // give 18.
        int i = offset_x * x + offset_y * y;
        // Zeroing comes first because the next loop adds with +=; otherwise the old contents of
        // the output array would be part of the sum.
        for (int z5 = 0; z5 < d2; ++z5) {
            g[i] = 0;
            i += stride_2;
        }
        for (float[] g2 : list) {
            i = offset_x * x + offset_y * y;
            // Inputs are read with the output's offsets and steps, so every input is assumed to
            // have the output's layout.
            int k = i;
            for (int z5 = 0; z5 < d2; ++z5) {
                g[i] += g2[k];
                i += stride_2;
                k += stride_2;
            }
        }
    }

}
