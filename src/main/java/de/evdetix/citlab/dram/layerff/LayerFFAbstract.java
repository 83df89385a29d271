/*
 * Holds the state shared by feed-forward layers: input, incoming error, output and back-propagated
 * error arrays, which are stored and returned as the same references the caller passes, plus the
 * map counts and the mode. Subclasses compute the forward and backward passes. The default
 * getWeights throws, and the layer never reports itself as normed.
 */
package de.evdetix.citlab.dram.layerff;

import de.evdetix.citlab.dram.interfaces.ILayer;

public abstract class LayerFFAbstract implements ILayer {

	private static final long serialVersionUID = 7273543410282764973l;

	protected double[][][] actError;
	protected double[][][] input;
	protected int numFeatIn, numFeatOut;
	protected double[][][] output;
	protected double[][][] propedError;
	/**
	 * Starts in init mode, so no training state is kept until setMode switches to train.
	 */
	protected int layer_mode = ILayer.LAYER_MODE_INIT;

	@Override
	public void setInput(double[][][] input) {
		this.input = input;
	}

	@Override
	public void setError(double[][][] actError) {
		this.actError = actError;
	}

	public double[][][] getActError() {
		return actError;
	}

	@Override
	public double[][][] getPropedError() {
		return propedError;
	}

	@Override
	public double[][][] getOutput() {
		return output;
	}

	@Override
	public double[] getWeights() {
		throw new UnsupportedOperationException("not yet supported");
	}

	@Override
	public boolean isNormedLayer() {
		return false;
	}

	public int getLayerMode() {
		return layer_mode;
	}
}
