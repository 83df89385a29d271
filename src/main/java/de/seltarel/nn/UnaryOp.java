/*
 * Base class for element-wise actions with one source and one output. run takes its source from
 * constInput or the single input and checks that the types match. It sizes an unallocated output
 * to match, allocates the output array, and dispatches to computeFloats or computeDoubles. apply
 * instead builds a Mapping indexer from both shapes and calls computeStrided for one x,y position
 * across the input depth. Subclasses override the compute methods they support.
 */
package de.seltarel.nn;

import de.seltarel.binding.Mapping;
import de.seltarel.binding.Mapping.Indexer;
import de.seltarel.binding.DataInfo;

public abstract class UnaryOp extends Action {

    /**
     * When set, run() reads this object instead of the first input.
     */
    private DataObject constInput;

    @Override
    public final void run() {
        final DataObject in;
        if (constInput != null) {
            // When constInput is set, any entry in inputs is an error rather than being ignored.
            if (inputs.size() != 0 || outputs.size() != 1) {
                throw new IllegalArgumentException("exactly 0 input and 1 output arguments are required");
            }
            in = constInput;
        } else {
            if (inputs.size() != 1 || outputs.size() != 1) {
                throw new IllegalArgumentException("exactly 1 input and output argument are required");
            }
            in = inputs.get(0);
        }

        final DataObject out = outputs.get(0);
        if (in.type != out.type) {
            throw new UnsupportedOperationException("input and output type differ, must be both " + DataInfo.Type.FLOAT_32 + " or " + DataInfo.Type.FLOAT_64);
        }
        // An unallocated output takes the larger size, so in 10 and out 0 gives 10. In 10 and out
        // 12 gives 12, which then fails the check below.
        if (out.data == null) {
            out.size = Math.max(in.size, out.size);
        }

        if (in.size != out.size) {
            throw new IllegalArgumentException("in/out differ in size: " + in.size + "/" + out.size);
        }

        if (in.type == DataInfo.Type.FLOAT_32.value) {
            if (out.data == null) {
                out.data = new float[out.size];
            }
            // The length passed is in.size, which the check above has made equal to out.size.
            computeFloats((float[]) in.data, (float[]) out.data, in.size);
        } else if (in.type == DataInfo.Type.FLOAT_64.value) {
            if (out.data == null) {
                out.data = new double[out.size];
            }
            computeDoubles((double[]) in.data, (double[]) out.data, in.size);
        } else {
            throw new UnsupportedOperationException("unsupported type " + in.type + ", use " + DataInfo.Type.FLOAT_32 + " or " + DataInfo.Type.FLOAT_64);
        }
    }

    /**
     * Declared final, so no unary op can support recurrent application.
     */
    @Override
    public final void applyRecurrent(int from, int to) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    @Override
    public final void apply(int from, int to) {
        // Unlike run, apply checks neither argument counts nor types and assumes float arrays; an
        // empty inputs list throws IndexOutOfBoundsException.
        DataObject in = inputs.get(0);
        DataObject out = outputs.get(0);

        if (out.data == null) {
            out.data = new float[out.size];
        }

        final Dimension inDims = in.shape;
        final Dimension outDims = out.shape;

        // The first three arguments are the output dims and the next three are the input dims; a
        // new indexer is built on every call.
        Indexer idx = Mapping.create(outDims.dims[0], outDims.dims[1], outDims.dims[2], inDims.dims[0], inDims.dims[1], inDims.dims[2], 1);
        // from and to become the x and y coordinates for computeStrided, and the input's third
        // dimension sets how many depth steps run.
        computeStrided((float[]) in.data, (float[]) out.data, from, to, inDims.dims[2], idx);
    }

    protected void computeFloats(float[] in, float[] out, int size) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    protected void computeDoubles(double[] in, double[] out, int size) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    protected void computeStrided(float[] in, float[] out, int x, int y, int depth, Indexer idx) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }
}
