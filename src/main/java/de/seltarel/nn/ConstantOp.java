/*
 * A generator that fills the first size output elements with value, cast to float for float
 * outputs.
 */
package de.seltarel.nn;

import java.util.Arrays;

public final class ConstantOp extends GeneratorOp {

    private double value = 0;
    
    private ConstantOp() {    }
    /**
     * The byte argument is ignored; this constructor only runs the private no-argument
     * constructor.
     */
    public ConstantOp(byte marker) {
        this();
    }

    @Override
    protected final void computeFloats(float[] out, int size) {
        Arrays.fill(out, 0, size, (float) value);
    }

    @Override
    protected final void computeDoubles(double[] out, int size) {
        Arrays.fill(out, 0, size, value);
    }
}
