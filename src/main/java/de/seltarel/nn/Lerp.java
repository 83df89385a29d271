/*
 * Interpolates three same-layout inputs at one (x, y) position of the output: out = a * b + c * (1
 * - a). apply walks the last axis with the output's steps and uses that same index for every
 * input. Strides are cached on the first call, and run rejects whole-tensor calls.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.util.List;

public final class Lerp extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};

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
        float[] _g1 = (float[]) inputs.get(0).data;
        float[] _g2 = (float[]) inputs.get(1).data;
        float[] _g3 = (float[]) inputs.get(2).data;
        float[] _g4 = (float[]) out.data;

        Dimension shape = out.shape;

        final int d0 = shape.dims[0];
        final int d1 = shape.dims[1];
        final int d2 = shape.dims[2];

        int[][] shapes = this.strideCache;
        // Strides are computed on the first call and cached in strideCache. Later calls assume the
        // same output shape.
        if (shapes == null) {
            shapes = new int[][]{Strides.inverseStrides(new int[]{d0, d1, d2}, AXES_3D)};
            this.strideCache = shapes;
        }

        final int[] inverseStrides = shapes[0];

        final int is_d0 = inverseStrides[0];
        final int is_d1 = inverseStrides[1];
        final int stepS = inverseStrides[2];

        // One index serves all four arrays, so unlike Blend every input must match the output's
        // shape exactly.
        int i = is_d0 * x + is_d1 * y;
        for (int z = 0; z < d2; ++z) {
            float f1 = _g1[i];
            float f2 = _g2[i];
            float f3 = _g3[i];
            // For example, a = 0.5, b = 10 and c = 2 give 5 + 1 = 6.
            _g4[i] = (f1 * f2 + f3 * (1 - f1));
            i += stepS;
        }
    }
}
