package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges two or more tiles of the same layout at a single position by element-wise multiplication.
 */
public final class ProductSame extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};

    @Override
    public final void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void apply(int xPos, int yPos) {
        
        final List<DataObject> inputs = this.inputs;
        DataObject output = outputs.get(0);
        
        if (output.data == null) {
            output.data = new float[output.size];
        }

        List<float[]> g = new ArrayList<>();
        for (DataObject input : inputs) {
            g.add((float[]) input.data);
        }

        final float[] a = (float[]) output.data;
        Dimension d2 = output.shape;

        // Inputs are read at the output's offsets, so every input must share the output's layout
        // and be at least its size.
        final int p = d2.dims[0];
        final int q = d2.dims[1];
        final int r = d2.dims[2];

        
        int[][] offs = strideCache;
        // The output strides are computed once and kept in strideCache, so a new output shape needs
        // that cache cleared.
        if (offs == null) {
            
            offs = new int[1][];
            
            /* offsets in a */
            offs[0] = Strides.inverseStrides(new int[]{p, q, r}, PERM_SWAP01);
            
            strideCache = offs;

        }
        
        final int[] t = offs[0];
        final int l = t[2];
        final int w = t[0] * xPos + t[1] * yPos;

        // Setting the vector to 1 discards earlier contents; with no inputs it stays all ones.
        for (int i = 0, d0 = w; i < r; ++i, d0 += l) {
            a[d0] = 1f;
        }

        for (float[] b : g) {
            for (int i = 0, d0 = w; i < r; ++i, d0 += l) {
                a[d0] *= b[d0];
            }
        }
    }

}
