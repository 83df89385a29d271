/*
 * Adds a per-channel bias to a three-axis float tensor and writes input plus bias into the output.
 * The constructor checks the bias type. run checks the input, allocates the output, takes the
 * dimensions from the input shape and walks every element in storage order. For each element it
 * adds the bias value chosen by the element's last-axis index.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;

public final class BiasAdd extends Action {

    static final int[] AXES_3D = new int[]{1, 0, 2};

    private final DataObject bias;
    private int dim0;
    private int dim1;
    private int dim2;

    /**
     * Create new bias add operation.
     *
     * @param bias bias values, indexed along the last axis
     */
    public BiasAdd(DataObject bias) {
        // The bias type is checked once at construction, so run can cast bias.data to float[]
        // without checking again.
        checkType("bias must of type Float_32", new DataObject[]{bias});
        this.dim0 = 0;
        this.dim1 = 0;
        this.dim2 = 0;
        this.bias = bias;
    }

    @Override
    public final void run() {
        DataObject in = this.inputs.get(0);
        DataObject out = this.outputs.get(0);
        checkFloat32(in);
        allocFloat(out);

        // The dimensions are taken from the input only when it has a shape; otherwise the values
        // already held in dim0 to dim2 are used.
        if (in.shape != null) {
            if (!in.shape.equals(out.shape)) {
                throw new IllegalArgumentException("in and out must have the same dimension");
            }
            this.dim0 = in.shape.dims[0];
            this.dim1 = in.shape.dims[1];
            this.dim2 = in.shape.dims[2];
        }

        int[] inverseStrides = Strides.inverseStrides(new int[]{dim0, dim1, dim2}, AXES_3D);
        // After a full pass over axis 0, this jump moves the index to the start of the next axis-1
        // slice.
        int offset1 = inverseStrides[1] - inverseStrides[0] * dim0;
        // Correction applied after each run of dim2 elements along the last axis.
        int offset0 = inverseStrides[0] - inverseStrides[2] * dim2;
        int stepS = inverseStrides[2];

        float[] g_in = (float[]) in.data;
        float[] g_out = (float[]) out.data;
        float[] g_bias = (float[]) bias.data;

        if (bias != null) {
            int i = 0;
            for (int z = 0; z < dim1; ++z) {
                for (int y = 0; y < dim0; ++y) {
                    for (int x = 0; x < dim2; ++x) {
                        // The bias index is the last-axis position, so bias needs at least dim2
                        // values. With dim2 = 3, every row adds bias[0], bias[1] and bias[2] in
                        // turn.
                        g_out[i] = g_in[i] + g_bias[x];
                        i += stepS;
                    }
                    i += offset0;
                }
                i += offset1;
            }
        }

    }
}
