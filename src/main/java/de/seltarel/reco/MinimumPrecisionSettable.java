package de.seltarel.reco;

/**
 * accepts a minimum Precision setting
 */
public interface MinimumPrecisionSettable {
	/**
	 * Implementations use this precision from now on.
	 */
	void setMinimumPrecision(RecoGlobals.Precision p);
}
