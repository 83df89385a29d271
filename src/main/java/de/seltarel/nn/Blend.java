/*
 * Blends two sources with a per-element factor at one (x, y) position of the output: out =
 * alternative * (1 - f) + target * f. apply reads three inputs (factor, target, alternative) whose
 * shapes may differ from the output's. An input with a smaller last axis is stretched by repeating
 * each of its values. Strides for all four shapes and the repeat tables are built on the first
 * call and cached in strideCache, so later calls must keep the same shapes. run rejects
 * whole-tensor calls.
 */
package de.seltarel.nn;

import de.seltarel.math.util.Strides;
import java.util.List;

public final class Blend extends Action {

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
        float[] g1 = (float[]) inputs.get(0).data; // blend factor
        float[] g2 = (float[]) inputs.get(1).data; // target
        float[] g3 = (float[]) inputs.get(2).data; // alternative
        float[] g4 = (float[]) out.data; // output

        Dimension shape = out.shape;

        Dimension s1 = inputs.get(0).shape; // blend factor
        Dimension s2 = inputs.get(1).shape; // target source
        Dimension s3 = inputs.get(2).shape; // alternative source

        final int d0 = shape.dims[0];
        final int d1 = shape.dims[1];
        final int d2 = shape.dims[2];
        final int a0 = s1.dims[0];
        final int a1 = s1.dims[1];
        final int a2 = s1.dims[2];
        final int b0 = s2.dims[0];
        final int b1 = s2.dims[1];
        final int b2 = s2.dims[2];
        final int c0 = s3.dims[0];
        final int c1 = s3.dims[1];
        final int c2 = s3.dims[2];

        int[][] shapes = this.strideCache;
        if (shapes == null) {
            // Slots 0 to 3 hold the strides of the output, factor, target and alternative; slots 4
            // to 6 hold per-z offsets into the three inputs.
            shapes = new int[7][];
            shapes[0] = Strides.inverseStrides(new int[]{d0, d1, d2}, AXES_3D);
            int[] s_a = Strides.inverseStrides(new int[]{a0, a1, a2}, AXES_3D);
            int[] s_b = Strides.inverseStrides(new int[]{b0, b1, b2}, AXES_3D);
            int[] s_c = Strides.inverseStrides(new int[]{c0, c1, c2}, AXES_3D);
            shapes[1] = s_a;
            shapes[2] = s_b;
            shapes[3] = s_c;

            // inputs with a smaller last axis are repeated along the output's last axis
            int s_d0 = d2 / a2;
            int s_d1 = d2 / b2;
            int s_d2 = d2 / c2;
            // With d2 = 6 and a2 = 2, s_d0 = 3, so m1 is 0, 0, 0 followed by s_a[2] three times:
            // each factor value covers three output channels. The mapping stays inside an input's
            // last axis only when d2 is a multiple of it.
            int[] m1 = new int[d2];
            int[] m2 = new int[d2];
            int[] m3 = new int[d2];

            for (int z = 0; z < d2; ++z) {
                m1[z] = (z / s_d0) * s_a[2];
                m2[z] = (z / s_d1) * s_b[2];
                m3[z] = (z / s_d2) * s_c[2];
            }
            shapes[4] = m1;
            shapes[5] = m2;
            shapes[6] = m3;
            this.strideCache = shapes;
        }

        final int[] inverseStrides = shapes[0];
        final int[] s_a = shapes[1];
        final int[] s_b = shapes[2];
        final int[] s_c = shapes[3];

        final int stepS = inverseStrides[2];

        final int[] m_a = shapes[4];
        final int[] m_b = shapes[5];
        final int[] m_c = shapes[6];

        final int is0 = inverseStrides[0] * x;
        final int is1 = inverseStrides[1] * y;
        int i = is0 + is1;
        // Each input gets its base index from its own strides, so the inputs may lay out axes 0
        // and 1 differently from the output.
        int i1 = s_a[0] * x + s_a[1] * y;
        int i2 = s_b[0] * x + s_b[1] * y;
        int i3 = s_c[0] * x + s_c[1] * y;

        for (int z = 0; z < d2; ++z) {
            float f1 = g1[i1 + m_a[z]];
            float f2 = g2[i2 + m_b[z]];
            float f3 = g3[i3 + m_c[z]];
            // With f1 = 0.25, target 8 and alternative 4, the result is 4 * 0.75 + 8 * 0.25 = 5.
            g4[i] = (f3 * (1 - f1) + f2 * f1);
            i += stepS;
        }
    }

}
