/*
 * Copies every input element into the output, with each array indexed through its own strides from
 * Strides.inverseStrides. Both walks visit positions in the same column, row, channel order.
 * Element (row i, column x, channel j) of the input therefore lands at that same position in the
 * output's layout.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;

/**
 * Copies the input tile element by element into the output tile, converting between their memory layouts.
 */
public final class Transpose extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};

    @Override
    public final void run() {
        DataObject input = inputs.get(0);
        DataObject output = outputs.get(0);

        if (output.data == null) {
            output.data = new float[output.size];
        }
        final float[] a = (float[]) input.data;
        final float[] b = (float[]) output.data;

        Dimension d1 = input.shape;
        Dimension d2 = output.shape;

        /* offsets in a */
        int[] strides = Strides.inverseStrides(new int[] { d1.dims[0], d1.dims[1], d1.dims[2] }, PERM_SWAP01);
        final int s = strides[1] - strides[0] * d1.dims[0];
        final int p = strides[0] - strides[2] * d1.dims[2];
        final int r = strides[2];

        /* offsets in b */
        strides = Strides.inverseStrides(new int[] { d2.dims[0], d2.dims[1], d2.dims[2] }, PERM_SWAP01);
        // u and t use the input's row and channel counts, so l equals x·strides[1] + i·strides[0]
        // + j·strides[2] of b over the input's extents.
        final int u = strides[1] - strides[0] * d1.dims[0];
        final int t = strides[0] - strides[2] * d1.dims[2];
        final int n = strides[2];

        int k = 0;
        int l = 0;
        for (int x = 0; x < d1.dims[1]; ++x, k += s, l += u) {
            for (int i = 0; i < d1.dims[0]; ++i, k += p, l += t) {
                for (int j = 0; j < d1.dims[2]; ++j, k += r, l += n) {
                    b[l] = a[k];
                }
            }
        }
    }

}
