/*
 * Network-level counterpart of the layer contract, with weights and gradients as one flat array
 * per layer and logits as one three-dimensional array per layer. It also takes a target, reports
 * an objective value, and carries key-value info such as the key below.
 */
package de.evdetix.citlab.dram.interfaces;

import java.io.Serializable;
import java.util.ArrayList;

public interface INet extends Serializable {
	public final static String KEY_SRC_LAY = "key_src_lay";

	public boolean adjustWeights(double[][] delta);

	public double[][] getGradient();

	public Object getInfo(String key);

	public ArrayList<ILayer> getLayer();

	public double[][][][] getLogit();

	public double getObjectiveValue();

	public double[][][] getOutput();

	public double[][][] getPropedError();

	public double[][] getWeights();

	public boolean propError();

	public boolean setError(double[][][] actError);

	public boolean setInfo(String key, Object val);

	public boolean setInput(double[][][] input);

	public void setLogit(double[][][][] logit);

	public boolean setMode(int mode);

	public boolean setTarget(double[] target);

	public boolean update();

}
