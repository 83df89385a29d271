/*
 * Applies the hyperbolic tangent element by element; float paths narrow the double result of
 * Math.tanh.
 */
package de.seltarel.nn;

import de.seltarel.binding.Mapping.Indexer;

public final class TanhOp extends UnaryOp {

    @Override
    protected final void computeFloats(float[] in, float[] out, int size) {
        for (int i = 0; i < size; i++) {
            out[i] = (float) (Math.tanh(in[i]));
        }
    }
    @Override
    protected final void computeDoubles(double[] in, double[] out, int size) {
        for (int i = 0; i < size; i++) {
            out[i] = Math.tanh(in[i]);
        }
    }

    /**
     * For each depth index i, reads the element at idx.inverse(x, y, i) and writes its tanh at
     * idx.forward(x, y, i).
     */
    @Override
    protected final void computeStrided(float[] in, float[] out, int outWidth, int outHeight, int inDepth, Indexer idx) {
        for (int i = 0; i < inDepth; ++i) {
            out[idx.forward(outWidth, outHeight, i)] = (float) (Math.tanh(in[idx.inverse(outWidth, outHeight, i)]));
        }
    }
}
