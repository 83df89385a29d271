package de.seltarel.nn;

import de.seltarel.math.util.Strides;

/**
 * Adds the input vectors found at the relative offsets (offsetX, offsetY) to the output vector at the current
 * position. Offsets outside of the input are skipped.
 */
public final class ScatterAdd extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};

    public int offsetX[];
    public int offsetY[];

    final int height;
    final int width;
    final int channels;

    public ScatterAdd() {
        this((byte) 0);
    }

    private ScatterAdd(byte dummy) {
        this.height = 0;
        this.width = 0;
        this.channels = 0;
    }

    @Override
    public final void run() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void applyRecurrent(int xPos, int yPos) {
        
        DataObject input = inputs.get(0);
        DataObject output = outputs.get(0);

        if (output.data == null) {
            output.data = new float[output.size];
        }

        Dimension d1 = input.shape;
        final int r1 = d1.dims[0];
        final int c1 = d1.dims[1];
        final int ch1 = d1.dims[2];

        // Only offsetX fixes the count, so offsetY needs at least as many entries.
        final int m = offsetX.length;

        /* offsets in arrays */
        int[][] offs = strideCache;
        // Built once and kept in strideCache, including the relative offsets, so changes to offsetX
        // or offsetY need the cache cleared. Offset (1, -1) is stored as p[0] - p[1].
        if (offs == null) {

            offs = new int[2][];

            int[] p = Strides.inverseStrides(new int[]{r1, c1, ch1}, PERM_SWAP01);

            /* strides of the tile */
            offs[0] = p;

            /* offsets of the relative positions */
            int[] strides2 = new int[m];
            for (int i = 0; i < m; i++) {
                strides2[i] = p[0] * offsetX[i] + p[1] * offsetY[i];
            }
            offs[1] = strides2;

            strideCache = offs;

        }

        final int[] p1 = offs[0];
        final int[] f = offs[1];

        final int l = p1[2];
        // The output is indexed with the input's strides, so both must share one layout.
        final int w = p1[0] * xPos + p1[1] * yPos;

        final float[] a = (float[]) input.data;
        final float[] b = (float[]) output.data;

        for (int it = 0; it < m; ++it) {
            int vx = offsetX[it] + xPos;
            int vy = offsetY[it] + yPos;

            // Neighbours outside the grid are skipped; with none in range the output stays
            // unchanged.
            if (vx < 0 || vx >= r1 || vy < 0 || vy >= c1) {
                continue;
            }

            int k = f[it] + w;
            for (int j = 0, w0 = w; j < ch1; ++j, w0 += l, k += l) {
                // Adds onto the existing output, which is zero only when just allocated.
                b[w0] += a[k];
            }
        }
    }

}
