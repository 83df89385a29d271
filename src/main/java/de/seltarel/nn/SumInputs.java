/*
 * Adds every input element-wise into the single output, walking all three axes in storage order.
 * run allocates the output if needed and checks each input's shape against the output's. It then
 * adds the inputs one after another, using the same index for input and output.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.util.ArrayList;
import java.util.List;

public final class SumInputs extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};

    private final int dim0;
    private final int dim1;
    private final int dim2;

    /**
     * Create a new sum input operation.
     *
     */
    public SumInputs() {
        this.dim0 = 0;
        this.dim1 = 0;
        this.dim2 = 0;
    }

    @Override
    public final void run() {
        List<DataObject> inputs = this.inputs;
        DataObject out = this.outputs.get(0);
        if (out.data == null) {
            out.data = new float[out.size];
        }
        List<float[]> list = new ArrayList<>();
        for (DataObject in : inputs) {
            list.add((float[]) in.data);
        }
        float[] g_out = (float[]) out.data;

        Dimension shape = out.shape;
        // All shapes are checked before any addition, so a mismatch leaves the output values
        // unchanged.
        for (DataObject in : inputs) {
            if (!in.shape.equals(shape)) {
                throw new IllegalArgumentException("input dimensions don't match output dimensions: " + in.shape + " != " + shape);
            }
        }
        final int d0 = shape.dims[0];
        final int d1 = shape.dims[1];
        final int d2 = shape.dims[2];

        int[] inverseStrides = Strides.inverseStrides(new int[]{d0, d1, d2}, AXES_3D);
        // Jumps applied after each full axis-0 pass and after each last-axis run, as the loops
        // below need.
        int offset1 = inverseStrides[1] - inverseStrides[0] * d0;
        int offset0 = inverseStrides[0] - inverseStrides[2] * d2;
        int stepS = inverseStrides[2];

        // The output is added to with += and is not cleared first, so its existing values are part
        // of the sum: an output holding 1 with inputs holding 2 and 3 ends at 6.
        for (float[] g_in : list) {
            int i = 0;
            for (int z = 0; z < d1; ++z) {
                for (int y = 0; y < d0; ++y) {
                    for (int x = 0; x < d2; ++x) {
                        g_out[i] += g_in[i];
                        i += stepS;
                    }
                    i += offset0;
                }
                i += offset1;
            }
        }
    }
}
