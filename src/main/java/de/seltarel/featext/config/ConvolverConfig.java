/*
 * Mutable holder of public settings for a subsampling convolver: sizes, x and y strides, numeric
 * parameters, kernel row and column counts, and the OptMode, which defaults to MODE2, the
 * separable pass that runs vertically first.
 */
package de.seltarel.featext.config;

import de.seltarel.featext.interfaces.Kernel2dSetSubsamplingConvolver;

/** config parameters for a SubsamplingConvolver */
public final class ConvolverConfig {
	
	public int sizeX = 32, sizeY = 32;

	public int strideX = 2;

	public int strideY = 4;

	
	public double sigma = 2.5;
	
	public double logOffset = -2.0;
	public double scale = 1;
	public double bias = 0.0;
	
	public int kernelRows = 3, kernelCols = 3; 
	public Kernel2dSetSubsamplingConvolver.OptMode optMode = Kernel2dSetSubsamplingConvolver.OptMode.MODE2;
}
