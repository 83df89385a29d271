/*
 * Turns a tensor of interleaved complex values into their magnitudes. run takes exactly one input
 * and one output and walks the output in storage order. For each output element it reads a real
 * part and the neighbouring imaginary part along the input's last axis, so the input's last axis
 * is expected to be twice as long as the output's. Index steps for both shapes come from
 * Strides.inverseStrides with the same axis order.
 */
package de.seltarel.nn;

import de.seltarel.binding.Mapping;
import de.seltarel.math.util.Strides;

public final class ComplexMagnitude extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};

    @Override
    public final void run() {
        // The count check comes before any allocation, so a bad call leaves the output untouched.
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
        final int d2 = inShape.dims[2];

        final int o0 = outShape.dims[0];
        final int o1 = outShape.dims[1];
        final int o2 = outShape.dims[2];

        Mapping.createSimple(d0, d1, d2);
        Mapping.createSimple(o0, o1, o2);

        final int[] inverseStrides = Strides.inverseStrides(new int[]{inShape.dims[0], inShape.dims[1], inShape.dims[2]}, AXES_3D);
        final int offset1 = inverseStrides[1] - inverseStrides[0] * d0;
        final int offset0 = inverseStrides[0] - inverseStrides[2] * d2;
        final int stepS = inverseStrides[2];
        // The input advances two elements for each output element because each magnitude consumes
        // one (re, im) pair.
        final int stepSi = 2 * inverseStrides[2];

        final int[] inverseStridesOut = Strides.inverseStrides(new int[]{outShape.dims[0], outShape.dims[1], outShape.dims[2]}, AXES_3D);
        final int offsetO1 = inverseStridesOut[1] - inverseStridesOut[0] * o0;
        final int offsetO0 = inverseStridesOut[0] - inverseStridesOut[2] * o2;
        final int stepSo = inverseStridesOut[2];

        // out = sqrt(re * re + im * im), re and im are neighbours along the last axis
        int i = 0;
        int o = 0;
        // Loop bounds come from the output shape while the input jumps come from the input shape,
        // so the two shapes must cover the same number of rows and slices.
        for (int z = 0; z < o1; z++) {
            for (int y = 0; y < o0; y++) {
                for (int x = 0; x < o2; ++x) {
                    // magnitude
                    final float re = input[i];
                    final float im = input[i + stepS];
                    // For example, re = 3 and im = 4 give sqrt(9 + 16) = 5.
                    output[o] = (float) Math.sqrt(re * re + im * im);
                    o += stepSo;
                    i += stepSi;
                }
                o += offsetO0;
                i += offset0;
            }
            o += offsetO1;
            i += offset1;
        }
    }
}
