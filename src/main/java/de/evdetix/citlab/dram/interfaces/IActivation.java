/*
 * Contract for a serializable activation function: a scalar value, in-place array variants, and
 * the derivative evaluated at the pre-activation logit.
 */
package de.evdetix.citlab.dram.interfaces;

import java.io.Serializable;

public interface IActivation extends Serializable {
	public double activate(double logit);

	public void activate(double[] logits);

	public void activate(double[][] logits);

	public double derivate(double logit);

}
