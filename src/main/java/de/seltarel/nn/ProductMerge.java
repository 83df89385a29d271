package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merges two or more tiles at a single position by element-wise multiplication. The channels of each input are
 * repeated to cover the channels of the output.
 */
public final class ProductMerge extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};

    @Override
    public final void run() {
        // Only the per-position apply is implemented.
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

        List<Dimension> d1 = new ArrayList<>();
        for (DataObject input : inputs) {
            d1.add(input.shape);
        }
        final int p = d2.dims[2];

        int[][] offs = strideCache;
        // Built once and kept in strideCache: entry 0 holds the output strides, entries 1 to n the
        // strides of each input, and entries n + 1 to 2n the per-channel read offsets of each
        // input.
        if (offs == null) {

            offs = new int[inputs.size() * 2 + 1][];

            /* offsets in a */
            offs[0] = Strides.inverseStrides(new int[]{d2.dims[0], d2.dims[1], d2.dims[2]}, PERM_SWAP01);

            int[] p1 = new int[]{inputs.size(), p};
            int[][] o0 = (int[][]) Array.newInstance(int.class, p1);

            /* offsets in inputs */
            for (int i = 0; i < inputs.size(); ++i) {
                offs[i + 1] = Strides.inverseStrides(new int[]{d1.get(i).dims[0], d1.get(i).dims[1], d1.get(i).dims[2]}, PERM_SWAP01);
                for (int k = 0; k < p; ++k) {
                    // Each input channel covers p2 consecutive output channels; with 6 output and
                    // 2 input channels p2 is 3, so output channels 0 to 2 read input channel 0 and
                    // 3 to 5 read channel 1. An input with more channels than the output makes p2
                    // zero and throws ArithmeticException.
                    final int p2 = p / d1.get(i).dims[2];
                    o0[i][k] = k / p2 * offs[i + 1][2];
                }
            }

            for (int i = 0, v = inputs.size() + 1; i < o0.length; ++i) {
                offs[i + v] = o0[i];
            }

            strideCache = offs;

        }
        final int[] q = offs[0];
        int l = q[2];
        int[][] o = new int[inputs.size()][];
        for (int i = 0; i < o.length; ++i) {
            o[i] = offs[i + 1];
        }
        int[][] y = Arrays.copyOfRange(offs, inputs.size() + 1, offs.length);

        final int d0 = q[0] * xPos + q[1] * yPos;
        // Setting the vector to 1 discards earlier contents; with no inputs it stays all ones.
        for (int i = 0, w = d0; i < p; ++i, w += l) {
            a[w] = 1f;
        }
        for (int it = 0; it < g.size(); ++it) {
            final float[] b = g.get(it);
            int u = o[it][0] * xPos + o[it][1] * yPos;
            final int[] yi = y[it];
            for (int i = 0, w = d0; i < p; ++i, w += l) {
                a[w] *= b[yi[i] + u];
            }
        }
    }
}
