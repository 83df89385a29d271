package de.seltarel.nn;

import de.seltarel.math.util.Strides;

/**
 * A two-dimensional discrete convolution with stride and padding offsets. The kernel is read from {@link #weights},
 * positions outside of the input are skipped.
 */
public final class Conv extends Action {

    static final int[] PERM_SWAP01 = new int[]{1, 0, 2};
    static final int[] PERM_4D = new int[]{2, 1, 0, 3};

    private final int strideX;
    private final int strideY;
    private final int kernelW;
    private final int kernelH;
    private final int padX;
    private final int padY;
    private final int inputW;
    private final int inputH;
    private final int channels;
    private final int batch;

    public DataObject weights;

    public Conv(int strideX, int strideY, int kernelW, int kernelH, int padX, int padY, int inputW, int inputH, int channels, int batch) {
        this.strideX = strideX;
        this.strideY = strideY;
        this.kernelW = kernelW;
        this.kernelH = kernelH;
        this.padX = padX;
        this.padY = padY;
        this.inputW = inputW;
        this.inputH = inputH;
        this.channels = channels;
        this.batch = batch;
    }

    @Override
    public final void run() {

        // The kernel walk below reads one input tile and writes one output tile, so exactly one of
        // each is accepted.
        if (inputs.size() != 1 || outputs.size() != 1) {
            throw new IllegalArgumentException("input.size() != 1 || output.size() != 1");
        }

        DataObject input = inputs.get(0);
        DataObject output = outputs.get(0);

        // A newly allocated output starts at zero; an existing one is kept, and the sums below are
        // added onto its values.
        if (output.data == null) {
            output.data = new float[output.size];
        }
        // Input, output and weights must all hold float arrays, or these casts throw
        // ClassCastException.
        final float[] a = (float[]) input.data;
        final float[] b = (float[]) output.data;
        float[] k = (float[]) weights.data;

        final Dimension d1 = input.shape;
        final Dimension d2 = output.shape;
        final int r1 = d1.dims[0];
        final int c1 = d1.dims[1];
        final int ch = d1.dims[2];
        final int r2 = d2.dims[0];
        final int c2 = d2.dims[1];
        final int ch2 = d2.dims[2];

        /* offsets in b */
        int[] strides = Strides.inverseStrides(new int[]{r2, c2, ch2}, PERM_SWAP01);
        final int n = strides[1];
        final int i = strides[0];
        final int l = strides[2];
        // Per x position the channel loop advances kv by l * ch2, so adding q makes the total step
        // i; after r2 such steps, adding o brings the total per y to n.
        final int q = i - l * ch2;
        final int o = n - r2 * i;

        /* offsets in a */
        strides = Strides.inverseStrides(new int[]{r1, c1, ch}, PERM_SWAP01);
        final int p = strides[1];
        final int j = strides[0];
        final int m = strides[2];

        /* strides and offsets in the kernel */
        int[][] s = kernelOffsetCache;
        // The kernel offsets are computed on the first run and kept in kernelOffsetCache; later runs
        // reuse them, so they stay tied to the first kernel size and channel counts.
        if (s == null) {
            s = new int[1][];
            strides = Strides.inverseStrides(new int[]{kernelW, kernelH, ch2, ch}, PERM_4D);
            final int w = strides[1];
            final int u = strides[0];
            final int t = strides[3];
            /* s[0]: stride in y direction */
            /* s[1]: stride in x direction */
            /* s[2]: stride for input channels */
            /* s[3]: offset in kernel window after x loop */
            /* s[4]: offset in kernel window after input channel loop */
            /* s[5]: offset in kernel window after y loop */
            s[0] = new int[]{w, u, t, -u * kernelW, -t * ch, strides[2] - w * kernelH};
            kernelOffsetCache = s;
        }
        final int s0 = s[0][0];
        final int s1 = s[0][1];
        final int s2 = s[0][2];
        final int s3 = s[0][3];
        final int s4 = s[0][4];
        final int s5 = s[0][5];


        int kv = 0;

        for (int y = 0; y < c2; ++y, kv += o) {
            // padY and padX are added to the window origin, so a negative value starts the window
            // before the first input row or column.
            final int y1 = strideY * y + padY;
            for (int x = 0; x < r2; ++x, kv += q) {
                final int x1 = padX + strideX * x;
                // kc restarts at zero for every output position and walks the kernel once per
                // output channel.
                for (int u = 0, kc = 0; u < ch2; ++u, kv += l) {
                    float accum = b[kv];
                    for (int ky = 0, y2 = y1, ay = y1 * p; ky < kernelH; ++ky, ++y2, kc += s0, ay += p) {
                        // Window rows and columns outside the input add nothing to the sum.
                        if (y2 >= 0 && y2 < c1) {
                            for (int kx = 0, x2 = x1, ai = x1 * j + ay; kx < kernelW; ++kx, ++x2, kc += s1, ai += j) {
                                if (x2 >= 0 && x2 < r1) {
                                    for (int c = 0, bi = ai; c < ch; ++c, kc += s2, bi += m) {
                                        accum = k[kc] * a[bi] + accum;
                                    }
                                    kc += s4;
                                }
                            }
                            kc += s3;
                        }
                    }
                    b[kv] = accum;
                    kc += s5;
                }
            }
        }
    }
}
