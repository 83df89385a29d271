/*
 * Applies the sigmoid element by element. The double path computes 1/(1+e^-x), so x=0 gives 0.5.
 * The float and strided paths call Sigmoid.sigmoid.
 */
package de.seltarel.nn;

import de.seltarel.binding.Mapping.Indexer;

public class SigmoidOp extends UnaryOp {

    @Override
    protected final void computeFloats(float[] in, float[] out, int size) {
        for (int i = 0; i < size; i++) {
            out[i] = Sigmoid.sigmoid(in[i]);
        }
    }
    @Override
    protected final void computeDoubles(double[] in, double[] out, int size) {
        for (int i = 0; i < size; i++) {
            out[i] = 1.0f / (1 + Math.exp(-in[i]));
        }
    }

    /**
     * Width and height act as fixed coordinates while depth is walked. Any failure is rethrown as
     * ArrayIndexOutOfBoundsException naming the coordinates.
     */
    @Override
    protected final void computeStrided(float[] in, float[] out, int outWidth, int outHeight, int inDepth, Indexer idx) {
        for (int i = 0; i < inDepth; ++i) {
            try {
                out[idx.forward(outWidth, outHeight, i)] = Sigmoid.sigmoid(in[idx.inverse(outWidth, outHeight, i)]);
            } catch (Exception e) {
                throw new ArrayIndexOutOfBoundsException("x,y,z:" + outWidth + "," + outHeight + "," + i + " -> idx:" + idx.forward(outWidth, outHeight, i));
            }
        }
    }
}
