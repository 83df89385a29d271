/*
 * Feed-forward network over a fixed input shape given at construction. update runs the layers in
 * list order, feeding each output as the next input; propError walks them backwards, passing each
 * propagated error to the preceding layer. The constructor puts every layer in mode 1, so
 * setMode(0) is needed before training a LayerPerc-based stack.
 */
package de.evdetix.citlab.dram.net;

import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.interfaces.IObjective;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkFF extends NetworkAbstract {

    private static final long serialVersionUID = 1L;
    private final int inpZ;
    private final int inpY;
    private final int inpX;

    public NetworkFF(ArrayList<ILayer> list, int inpZ, int inpY, int inpX) {
        super(list);
        if (!(lastLayer instanceof IObjective)) {
            Logger.getLogger(getClass().getName()).log(Level.INFO, "WARN: LastLayer is not implementing IObjective");
        }
        this.inpZ = inpZ;
        this.inpY = inpY;
        this.inpX = inpX;
        setMode(1);
    }

    @Override
    public boolean setInput(double[][][] input) {
        if (input.length != inpZ) {
            throw new IllegalArgumentException("Dimension Mismatch");
        }
        for (int i = 0; i < input.length; i++) {
            double[][] inZ = input[i];
            // Only the first row of each channel is checked against inpX.
            if (inZ.length != inpY || inZ[0].length != inpX) {
                throw new IllegalArgumentException("Dimension Mismatch");
            }
        }
        this.input = input;
        return true;
    }

    @Override
    public boolean update() {
        double[][][] in = this.input;
        for (ILayer l : layer) {
            l.setInput(in);
            l.update();
            in = l.getOutput();
        }
        return true;
    }

    @Override
    public boolean propError() {
        double[][][] err = null;
        for (int i = layer.size(); --i >= 0;) {
            ILayer l = layer.get(i);
            // The last layer's error is left as set earlier through setTarget or setError.
            if (err!= null)
                l.setError(err);
            l.propError();
            err = l.getPropedError();
        }
        return true;
    }

    @Override
    public double[][] getGradient() {
        double[][] gradient = new double[layer.size()][];
        for (int i = 0; i < layer.size(); i++) {
            ILayer l = layer.get(i);
            try {
                // Entry i belongs to layer i, matching the delta index in adjustWeights.
                gradient[i] = l.getGradient();
            } catch (Exception e) {
                System.out.println("layer " + l.getClass().getSimpleName() + " does not return a Gradient" + e);
                throw new RuntimeException("layer " + l.getClass().getSimpleName() + " does not return a Gradient", e);
            }
        }
        return gradient;
    }

    @Override
    public boolean adjustWeights(double[][] delta) {
        if (delta.length != layer.size()) {
            throw new IllegalArgumentException("LastLayer not of type IObjective");
        }
        for (int i = 0; i < delta.length; i++) {
            double[] ds = delta[i];
            ILayer l = layer.get(i);
            // A null entry leaves that layer's weights unchanged, e.g. for layers that have none.
            if (ds != null) {
                l.adjustWeights(ds);
            }
        }
        return true;
    }
}
