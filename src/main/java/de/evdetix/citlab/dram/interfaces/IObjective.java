package de.evdetix.citlab.dram.interfaces;

import java.io.Serializable;

public interface IObjective extends Serializable {

	public double getObjectiveValue();

	/**
	 * 
	 * @param target Must be normalized, to be probabilities, i.e. all positive
	 *               and sum is 1.0.
	 */
	public boolean setTarget(double[] target);
}
