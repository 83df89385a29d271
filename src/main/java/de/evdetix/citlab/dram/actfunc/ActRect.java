/*
 * Rectified linear activation: non-positive logits become 0, positive ones pass unchanged, and the
 * derivative is 1 above zero and 0 otherwise.
 */
package de.evdetix.citlab.dram.actfunc;

public class ActRect extends ActAbstract {
	private static final long serialVersionUID = 1l;

	@Override
	public double activate(double logit) {
		return (logit <= 0) ? 0 : logit;
	}

	@Override
	public double derivate(double logit) {
		return !(logit <= 0) ? 1 : 0;
	}
}
