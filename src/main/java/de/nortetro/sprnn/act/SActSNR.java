package de.nortetro.sprnn.act;

/**
 * Pass-through activation (f(x) = x) of single-input SUnitAF units; SNetUtils.pruneLayers
 * rewires the weights reading such a unit to the unit's own source and drops its layer.
 */
public class SActSNR extends SActStd {

	private static final long serialVersionUID = 1L;

	@Override
	public double activate(double net) {
		return net;
	}

	@Override
	public double derivateAct(double act) {
		return 1.0;
	}

	@Override
	public double derivate2Act(double act) {
		return 0.0;
	}
}
