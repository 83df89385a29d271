package de.seltarel.nn;

import de.seltarel.math.util.Strides;

/**
 * Adds, for every relative offset (offsetX, offsetY) inside the grid, the input vector at that offset multiplied by
 * the matching kernel to the output vector at the current position.
 */
public final class WeightedSum extends Action {

    static final int[] PERM_CHW = new int[]{1, 0, 2};
    static final int[] PERM_HW = new int[]{0, 1};

    public float kernels[][];
    public int offsetX[];
    public int offsetY[];

    final int height;
    final int width;
    final int channels;

    public WeightedSum() {
        this((byte) 0);
    }

    private WeightedSum(byte dummy) {
        this.height = 0;
        this.width = 0;
        this.channels = 0;
    }

    @Override
    public final void apply(int xPos, int yPos) {
        // Only applyRecurrent is implemented; apply and run throw.
        throw new UnsupportedOperationException("Not supported yet.");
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

        final float[] a = (float[]) input.data;
        final float[] b = (float[]) output.data;

        Dimension d1 = input.shape;
        // These fields are always zero, so with no input shape every neighbour fails the bounds
        // check and nothing is added.
        int r1 = this.height;
        int c1 = this.width;
        int ch1 = this.channels;
        int ch2 = this.channels;
        // The kernel count fixes the number of neighbours; offsetX and offsetY need at least that
        // many entries.
        final int n = kernels.length;

        if (d1 != null) {
            r1 = d1.dims[0];
            c1 = d1.dims[1];
            ch1 = d1.dims[2];
            ch2 = output.shape.dims[2];
        }

        int[][] offs = strideCache;
        // Built once and kept in strideCache: output strides, input strides, and each neighbour's
        // offset in input strides, e.g. p[0] - p[1] for offset (1, -1).
        if (offs == null) {

            offs = new int[3][];

            /* offsets in b */
            offs[0] = Strides.inverseStrides(new int[]{r1, c1, ch2}, PERM_CHW);

            /* offsets in a */
            int[] p = Strides.inverseStrides(new int[]{r1, c1, ch1}, PERM_CHW);

            offs[1] = p;

            /* offsets of the relative positions */
            int[] strides2 = new int[n];
            for (int i = 0; i < n; i++) {
                strides2[i] = p[0] * offsetX[i] + p[1] * offsetY[i];
            }
            offs[2] = strides2;

            strideCache = offs;

        }

        final int[] p = offs[0];
        final int[] q = offs[1];
        final int[] s = offs[2];

        int[][] offs2 = this.kernelOffsetCache;
        if (offs2 == null) {
            offs2 = new int[1][];

            /* stride in filter */
            int[] strideK = Strides.inverseStrides(new int[]{ch2, ch1}, PERM_HW);
            offs2[0] = new int[]{
                strideK[0] - strideK[1] * ch1,
                strideK[1]
            };

        }

        final int[] t = offs2[0];

        final int l = p[2];
        final int w = p[0] * xPos + p[1] * yPos;
        // Per output channel ki advances v for each of ch1 input channels and then u, a net step
        // of strideK[0]; each kernel holds ch2 rows of ch1 weights.
        final int u = t[0];

        final int y = q[2];
        final int h = q[0] * xPos + q[1] * yPos;
        final int v = t[1];

        for (int it = 0; it < n; ++it) {
            int vx = this.offsetX[it] + xPos;
            int vy = this.offsetY[it] + yPos;

            if (vx < 0 || vx >= r1 || vy < 0 || vy >= c1) {
                continue;
            }

            final float[] f = this.kernels[it];
            final int m = s[it];
            // ki restarts at zero for every neighbour, so each neighbour reads its own kernel from
            // the start.
            for (int j = 0, w0 = w, ki = 0; j < ch2; ++j, w0 += l, ki += u) {
                // The weighted sum is added onto the existing output value.
                float accum = b[w0];

                for (int p1 = 0, y0 = h + m; p1 < ch1; ++p1, y0 += y, ki += v) {
                    accum += a[y0] * f[ki];
                }
                b[w0] = accum;
            }
        }
    }
}
