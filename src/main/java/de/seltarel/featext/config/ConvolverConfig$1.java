package de.seltarel.featext.config;

import de.seltarel.featext.convolution.SubsamplingConvolver;

/**
 * keeps the given config; the inherited convolver fields stay at their defaults
 */
public final class ConvolverConfig$1 extends SubsamplingConvolver {
	final ConvolverConfig config;
	public ConvolverConfig$1(ConvolverConfig config) {
		this.config = config;
	}
	
}
