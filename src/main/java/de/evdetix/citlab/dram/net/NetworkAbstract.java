/*
 * Shared base for networks: holds the ordered layer list and routes network-level calls to its
 * first or last layer. Output, target, error and objective go to the last layer, the propagated
 * input error comes from the first layer, and mode changes, logits and weights go through every
 * layer in list order. A write-once info map carries extra named values.
 */
package de.evdetix.citlab.dram.net;

import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.interfaces.INet;
import de.evdetix.citlab.dram.interfaces.IObjective;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetworkAbstract implements INet{

    private static final long serialVersionUID = 1L;
    protected double[][][] input;
    protected ArrayList<ILayer> layer = null;
    HashMap<String, Object> info = new HashMap<String, Object>();
    protected ILayer lastLayer;
    protected ILayer firstLayer;

    /**
     * The list must be non-empty; first and last layer are cached here, so later edits to the list
     * do not move them.
     */
    public NetworkAbstract(ArrayList<ILayer> layer) {
        this.layer = layer;
        lastLayer = layer.get(layer.size() - 1);
        firstLayer = layer.get(0);
    }

    @Override
    public boolean setInput(double[][][] input) {
        this.input = input;
        return true;
    }

    @Override
    public double[][][] getOutput() {
        return lastLayer.getOutput();
    }

    @Override
    public ArrayList<ILayer> getLayer() {
        return layer;
    }

    @Override
    public boolean setMode(int i) {
        for (ILayer l : layer) {
            l.setMode(i);
        }
        return true;
    }

    @Override
    public boolean setTarget(double[] target) {
        if (!(lastLayer instanceof IObjective)) {
            throw new IllegalArgumentException("LastLayer not of type IObjective");
        }
        ((IObjective) lastLayer).setTarget(target);
        // A null error tells the objective layer to derive its own error from the new target.
        lastLayer.setError(null);
        return true;
    }

    @Override
    public boolean setError(double[][][] error) {
        lastLayer.setError(error);
        return true;
    }

    @Override
    public double[][][] getPropedError() {
        return firstLayer.getPropedError();
    }

    @Override
    public double getObjectiveValue() {
        if (!(lastLayer instanceof IObjective)) {
            throw new IllegalArgumentException("LastLayer not of type IObjective");
        }
        return ((IObjective) lastLayer).getObjectiveValue();
    }

    @Override
    public boolean setInfo(String s, Object o) {
        boolean success = true;
        // Keys are write-once: a duplicate key returns false and keeps the stored value.
        if (info.containsKey(s)) {
            success = false;
        } else {
            info.put(s, o);
        }
        return success;
    }

    @Override
    public Object getInfo(String s) {
        // Missing keys throw rather than return null, so a null can only come from a stored null
        // value.
        if (!info.containsKey(s)) {
            throw new IllegalArgumentException("Info not available.");
        }
        return info.get(s);
    }

    @Override
    public double[][][][] getLogit() {
        // One entry per layer in list order, matching the length setLogit demands.
        double[][][][] logits = new double[layer.size()][][][];
        for (int i = 0; i < logits.length; i++) {
            logits[i] = layer.get(i).getLogit();
        }
        return logits;
    }

    @Override
    public void setLogit(double[][][][] logit) {
        if (logit.length != layer.size()) {
            throw new IllegalArgumentException("Dimension mismatch.");
        }
        for (int i = 0; i < logit.length; i++) {
            double[][][] tLogit = logit[i];
            layer.get(i).setLogit(tLogit);
        }
    }

    @Override
    public double[][] getWeights() {
        double[][] weights = new double[layer.size()][];
        for (int i = 0; i < weights.length; i++) {
            ILayer l = layer.get(i);
            try {
                weights[i] = l.getWeights();
            } catch (Exception e) {
                System.out.println("layer " + l.getClass().getSimpleName() + " does not return weights" + e);
                throw new RuntimeException("layer " + l.getClass().getSimpleName() + " does not return weights", e);
            }
        }
        return weights;
    }
}
