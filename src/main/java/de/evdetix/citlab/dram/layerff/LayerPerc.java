/*
 * Fully connected layer: every input cell, flattened in channel, row, column order, feeds every
 * output through its own weight row, then a bias is added and the activation is applied in place.
 * Training needs the call order update, setError, propError, getGradient, adjustWeights. In mode
 * 0, update keeps the pre-activation values in logit, and propError later scales the stored error
 * by the activation derivative at those values. Gradients, parameter vectors and deltas all share
 * one layout: every bias first, then weights[k][o] row by row.
 */
package de.evdetix.citlab.dram.layerff;

import de.evdetix.citlab.dram.interfaces.IActivation;
import de.evdetix.citlab.dram.matrix.MatrixOps;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LayerPerc extends LayerFFAbstract {

    private static final long serialVersionUID = 1L;
    /**
     * Pre-activation sums, kept only in mode 0 or supplied through setLogit; propError cannot run
     * without them.
     */
    protected transient double[] logit;
    protected transient double[] gradient;
    protected IActivation actFunc;
    /**
     * One row per flattened input cell and one column per output, so index k of an input cell
     * picks weights[k].
     */
    private double[][] weights;
    private double[] bias;
    /**
     * Reused buffer returned by getWeights, so each call overwrites what the previous call
     * returned.
     */
    protected transient double[] getWeights;

    public LayerPerc(int numFeatIn, int numFeatOut, IActivation actFunc) {
        super();
        this.numFeatIn = numFeatIn;
        this.numFeatOut = numFeatOut;
        this.actFunc = actFunc;
        weights = new double[numFeatIn][numFeatOut];
        bias = new double[numFeatOut];
    }

    @Override
    public boolean update() {
        // The input may have any 3-D shape as long as its cell count equals numFeatIn, e.g. 2x1x3
        // input for numFeatIn 6; a null input is reported as "null" rather than failing on the
        // size product.
        if (input == null || input.length * input[0].length * input[0][0].length != numFeatIn) {
            String inSum = input == null ? "null" : String.valueOf(input.length * input[0].length * input[0][0].length);
            throw new IllegalArgumentException("Dimension mismatch; got: " + inSum);
        }
        if (output == null || output[0] == null || output[0][0] == null || output[0][0].length != numFeatOut) {
            output = new double[1][1][numFeatOut];
        }
        // Other modes skip storing logits, so propError throws after an update outside mode 0
        // unless setLogit supplied them.
        if (layer_mode == 0 && logit== null) {
            logit = new double[output[0][0].length];
        }
        double[] out = output[0][0];
        // clear output
        Arrays.fill(out, 0);
        // Flat index of the current input cell; it reaches numFeatIn once all three loops finish.
        int count = 0;
        // sum weighted input to output
        for (int x_c = 0; x_c < input.length; x_c++) {
            for (int x_y = 0; x_y < input[x_c].length; x_y++) {
                for (int x_x = 0; x_x < input[x_c][x_y].length; x_x++) {
                    double in = input[x_c][x_y][x_x];
                    double[] weightPart = weights[count];
                    for (int o = 0; o < weightPart.length; o++) {
                        double weight = weightPart[o];
                        out[o] = out[o] + weight * in;
                    }
                    count++;
                }
            }
        }
        for (int o = 0; o < out.length; o++) {
            out[o] += bias[o];
            if (layer_mode==0) { // training
                logit[o]=out[o];
            }

        }
        // The activation replaces the sums in place, which is why logit holds a separate copy for
        // the derivative.
        actFunc.activate(out);
        return true;
    }

    @Override
    public boolean propError() {
        // The error must have been set as a [1][1][numFeatOut] array matching the stored logits.
        if (logit== null || logit.length != numFeatOut || getActError()== null ||
                getActError().length != 1 || getActError()[0].length != 1
                || getActError()[0][0].length != numFeatOut) {
            throw new IllegalArgumentException("Dimension mismatch");
        }
        // calculate new errors
        double[] out = getActError()[0][0];
        for (int o = 0; o < out.length; o++) {
            // Scales the error array in place, so getGradient afterwards reads the error
            // multiplied by the derivative.
            out[o] *= actFunc.derivate(logit[o]);
        }
        int disAct = 0;
        if (propedError == null || propedError.length != input.length) {
            propedError = new double[input.length][][];
        }
        for (int x_c = 0; x_c < input.length; x_c++) {
            double[][] inp_c = input[x_c];
            double[][] out_c = propedError[x_c];
            // check dimension
            if (out_c == null || out_c.length != inp_c.length || out_c[0].length != inp_c[0].length) {
                propedError[x_c] = new double[inp_c.length][inp_c[0].length];
                out_c = propedError[x_c];
            }else{
                MatrixOps.fill(out_c, 0);
            }
            // calculate new errors
            for (int x_y = 0; x_y < inp_c.length; x_y++) {
                double[] out_y = out_c[x_y];
                for (int x_x = 0; x_x < out_y.length; x_x++) {
                    double val = 0;
                    // Error for input cell k is the sum over outputs of weights[k][o] times output
                    // error o, with k advancing in the same order as in update.
                    for (int o = 0; o < weights[disAct].length; o++) {
                        double weight = weights[disAct][o];
                        val += weight * out[o];
                    }
                    out_y[x_x] = val;
                    disAct++;
                }
            }

        }
        return true;
    }

    @Override
    public double[] getGradient() {
        // For numFeatIn 6 and numFeatOut 2 this is 2 + 12 = 14, and the weight for cell k and
        // output o sits at 2 + 2k + o.
        int size = numFeatOut + numFeatOut * numFeatIn;
        if (gradient == null || gradient.length != size) {
            gradient = new double[size];
        }
        if (logit != null && getActError() != null) {
            int g=0;
            for (int o = 0; o < numFeatOut; o++) {
                gradient[g++] = getActError()[0][0][o];
            }

            for (int c = 0; c < input.length; c++) {
                for (int y = 0; y < input[c].length; y++) {
                    for (int x = 0; x < input[c][y].length; x++) {
                        double val = input[c][y][x];
                        for (int e = 0; e < getActError()[0][0].length; e++) {
                            double err = getActError()[0][0][e];
                            // Weight gradient is output error times the input value that fed that
                            // weight.
                            gradient[g++] = err* val;
                        }
                    }
                }
            }
        } else {
            // With no logits or error the buffer is returned as it stands, zeros when freshly
            // allocated.
            Logger.getLogger(getClass().getName()).log(Level.FINE, "No update done, no gradient calculated.");
        }
        return gradient;
    }

    @Override
    public boolean adjustWeights(double[] delta) {
        int count = 0;
        for (int o = 0; o < bias.length; o++) {
            // Deltas are added, so the caller supplies an already signed step, e.g. minus learning
            // rate times gradient.
            bias[o] += delta[count++];
        }
        for (int x_c = 0; x_c < numFeatIn; x_c++) {
            for (int o = 0; o < numFeatOut; o++) {
                weights[x_c][o] += delta[count++];
            }
        }
        // The length check runs after all additions, so a longer delta still changes every
        // parameter before the exception, and a shorter one stops partway with an index exception.
        if (count != delta.length) {
            throw new IllegalArgumentException("Dimension mismatch");
        }
        return true;
    }

    @Override
    public void setMode(int i) {
        layer_mode = i;
        // Clearing the cached buffers makes the next update and propError reallocate them for the
        // new mode.
        logit = null;
        gradient = null;
        propedError = null;
        actError = null;
    }

    @Override
    public double[][][] getLogit() {
        double[][][] result = new double[1][1][];
        // Returns the internal array, not a copy; setLogit likewise keeps a reference to [0][0] of
        // its argument.
        result[0][0] = logit;
        return result;
    }

    @Override
    public void setLogit(double[][][] logit) {
        this.logit = logit[0][0];
    }

    @Override
    public double[] getWeights() {
        int size = numFeatOut + numFeatOut * numFeatIn;
        if (getWeights == null || getWeights.length!=size) {
            getWeights = new double[size];
         }

        int count = 0;
        for (int o = 0; o < numFeatOut; o++) {
            getWeights[count++] = bias[o];
        }
        for (int x_c = 0; x_c < numFeatIn; x_c++) {
            for (int o = 0; o < numFeatOut; o++) {
                getWeights[count++] = weights[x_c][o];
            }
        }
        return getWeights;
    }

}
