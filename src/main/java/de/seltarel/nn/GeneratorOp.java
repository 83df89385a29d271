/*
 * Base class for actions that produce output without reading inputs. run requires zero inputs and
 * exactly one output with positive size. It allocates a float or double array on first use and
 * passes it to computeFloats or computeDoubles according to the output type.
 */
package de.seltarel.nn;

import de.seltarel.binding.DataInfo;

public abstract class GeneratorOp extends Action {

    @Override
    public final void run() {
        if (!inputs.isEmpty() || outputs.size() != 1) {
            throw new IllegalArgumentException("exactly 0 input and 1 output arguments are required");
        }

        final DataObject out = outputs.get(0);
        if (out.size <= 0) {
            throw new IllegalArgumentException("output size <= 0");
        }

        // An existing data array is reused and must already match the type; otherwise the cast
        // throws ClassCastException.
        if (out.type == DataInfo.Type.FLOAT_32.value) {
            if (out.data == null) {
                out.data = new float[out.size];
            }
            computeFloats((float[]) out.data, out.size);
        } else if (out.type == DataInfo.Type.FLOAT_64.value) {
            if (out.data == null) {
                out.data = new double[out.size];
            }
            computeDoubles((double[]) out.data, out.size);
        } else {
            throw new UnsupportedOperationException("unsupported type " + out.type + ", use " + DataInfo.Type.FLOAT_32 + " or " + DataInfo.Type.FLOAT_64);
        }
    }

    /**
     * Subclasses override the compute method for each type they support; the defaults throw.
     */
    protected void computeFloats(float[] out, int size) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void computeDoubles(double[] out, int size) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
