/*
 * A SubsamplingConvolver that holds a ConvolverConfig, which is stored by reference and not
 * copied.
 */
package de.seltarel.featext.config;

import de.seltarel.featext.convolution.SubsamplingConvolver;

public final class ConfigSubsamplingConvolver extends SubsamplingConvolver {
	final ConvolverConfig config;
	public ConfigSubsamplingConvolver(ConvolverConfig config) {
		this.config = config;
	}
	
}
