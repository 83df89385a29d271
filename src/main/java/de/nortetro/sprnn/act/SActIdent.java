package de.nortetro.sprnn.act;

/**
 * Identity: f(x) = x, f' = 1, f'' = 0. The default activation of SUnitDft and SUnitAF.
 */
public class SActIdent extends SActStd {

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
