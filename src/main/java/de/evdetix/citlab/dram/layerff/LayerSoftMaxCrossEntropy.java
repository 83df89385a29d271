/*
 * Softmax output layer with a cross-entropy objective, built by delegating every layer operation
 * to a LayerPerc whose activation is a softmax. The objective computes its own output error as
 * output minus target; the softmax derivative reports 1, so propError passes this error unchanged
 * into the weight gradient. A target can only be set after update has produced an output of
 * matching length.
 */
package de.evdetix.citlab.dram.layerff;

import de.evdetix.citlab.dram.interfaces.IActivation;
import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.interfaces.IObjective;

/**
 * this layer implements an softmax layer with cross entropy objective
 * the last layer has to implement the IObjective interface.
 *
 */
public class LayerSoftMaxCrossEntropy implements ILayer, IObjective {

    private static final long serialVersionUID = 1L;
    protected ILayer layer;
    /**
     * Target distribution; it must be set before getObjectiveValue or setError.
     */
    protected double[] target;

    public LayerSoftMaxCrossEntropy(int numFeatIn, int numFeatOut) {
        IActivation actFunc = new ActSoftMaxForCrossEntropy();
        layer = new LayerPerc(numFeatIn, numFeatOut, actFunc);
    }

    @Override
    public boolean setTarget(double[] target) {
        double[][][] output = layer.getOutput();
        // Requires a prior update, since the output length is what the target is checked against.
        if (output == null || output[0] == null || output[0][0] == null || output[0][0].length != target.length) {
            throw new IllegalArgumentException("Dimension mismatch");
        }
        this.target = target;
        return true;
    }

    @Override
    public double getObjectiveValue() {
        double[][][] output = layer.getOutput();
        if (output == null || output[0] == null || output[0][0] == null || target == null || output[0][0].length != target.length) {
            throw new IllegalArgumentException("Dimension mismatch");
        }
        double[] out = output[0][0];
        double obj = 0;
        for (int o = 0; o < out.length; o++) {
            double val = out[o];
            double tval = target[o];
            // An output of 0 gives log = -infinity, so terms whose target is 0 are skipped.
            if (tval != 0) {
                obj += Math.log(val) * tval;
            }
        }
        // Negated sum of target times log output, e.g. output [0.7, 0.2, 0.1] with target [1, 0,
        // 0] gives -ln 0.7 ≈ 0.357.
        return -obj;
    }

    @Override
    public void setMode(int i) {
        layer.setMode(i);
    }

    @Override
    public double[][][] getOutput() {
        return layer.getOutput();
    }

    @Override
    public void setInput(double[][][] input) {
        layer.setInput(input);
    }

    @Override
    public boolean update() {
        return layer.update();
    }

    @Override
    public void setError(double[][][] error) {
        double[][][] output = layer.getOutput();
        // Only a null error is accepted, because the error is derived from the stored target; the
        // network's setTarget calls this with null.
        if (error != null || output == null || output[0] == null || output[0][0] == null || target == null || output[0][0].length != target.length) {
            throw new IllegalArgumentException("Dimension mismatch");
        }
        // calculate new error
        double[][][] e = new double[1][1][target.length];
        double[] out = output[0][0];
        double[] outerr = e[0][0];
        for (int o = 0; o < target.length; o++) {
            // Cross-entropy gradient with respect to the softmax inputs, e.g. output [0.7, 0.2,
            // 0.1] against target [1, 0, 0] yields [-0.3, 0.2, 0.1].
            outerr[o] = out[o] - target[o];

        }
        layer.setError(e);
    }

    @Override
    public boolean propError() {
        return layer.propError();
    }

    @Override
    public double[][][] getPropedError() {
        return layer.getPropedError();
    }

    @Override
    public double[] getGradient() {
        return layer.getGradient();
    }

    @Override
    public boolean adjustWeights(double[] delta) {
        return layer.adjustWeights(delta);
    }

    @Override
    public double[][][] getLogit() {
        return layer.getLogit();
    }

    @Override
    public void setLogit(double[][][] logit) {
        layer.setLogit(logit);
    }

    @Override
    public double[] getWeights() {
        return layer.getWeights();
    }

    @Override
    public boolean isNormedLayer() {
        return false;
    }

    /**
     * Softmax for the wrapped layer; LayerPerc.update calls only the one-dimensional array form.
     */
    private class ActSoftMaxForCrossEntropy implements IActivation {

        private static final long serialVersionUID = 7765843716461675793L;

        @Override
        public double activate(double x) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public double derivate(double x) {
            // Returning 1 keeps LayerPerc.propError from rescaling the error, which setError
            // already computed against the softmax output.
            return 1;
        }

        @Override
        public void activate(double[] inout) {
            // The maximum is subtracted first, so exp cannot overflow to infinity.
            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < inout.length; i++) {
                max = Math.max(max, inout[i]);
            }
            double sum = 0;
            for (int i = 0; i < inout.length; i++) {
                // E.g. inputs [1, 2, 3] minus max 3 give exponentials ≈ [0.135, 0.368, 1], sum
                // 1.503, so results ≈ [0.090, 0.245, 0.665].
                inout[i] = Math.exp(inout[i] - max);
                sum += inout[i];
            }
            for (int i = 0; i < inout.length; i++) {
                inout[i] /= sum;
            }
        }

        @Override
        public void activate(double[][] inout) {
            // Normalises across every cell of the 2-D array together, so the whole grid sums to 1,
            // not each row.
            double sum = 0;
            for (int y = 0; y < inout.length; y++) {
                double[] inouty = inout[y];
                for (int x = 0; x < inouty.length; x++) {
                    inouty[x] = Math.exp(inouty[x]);
                    sum += inouty[x];
                }
            }
            for (int y = 0; y < inout.length; y++) {
                double[] inouty = inout[y];
                for (int x = 0; x < inouty.length; x++) {
                    inouty[x] /= sum;
                }
            }
        }

    }
}
