/*
 * Contract for a serializable network layer: callers set input and error maps, update computes the
 * forward output, propError sends error back to the input, and getGradient and adjustWeights read
 * and change the flat weight vector. The mode constants select whether forward passes keep the
 * state that backpropagation needs.
 */
package de.evdetix.citlab.dram.interfaces;

import java.io.Serializable;

public interface ILayer extends Serializable {

	public final static int LAYER_MODE_TRAIN = 0;
	public final static int LAYER_MODE_UPDATE = 1;
	public final static int LAYER_MODE_INIT = 2;

	public boolean adjustWeights(double[] delta);

	public double[] getGradient();

	public double[][][] getLogit();

	public double[][][] getOutput();

	public double[][][] getPropedError();

	public double[] getWeights();

	public boolean isNormedLayer();

	public boolean propError();

	public void setError(double[][][] actError);

	public void setInput(double[][][] input);

	public void setLogit(double[][][] logit);

	public void setMode(int mode);

	public boolean update();

}
