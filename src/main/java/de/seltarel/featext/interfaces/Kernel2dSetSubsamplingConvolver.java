package de.seltarel.featext.interfaces;

/** convolves a 2d array with a set of filters (called: kernels)
 * at equal (subsampled) locations. */
public interface Kernel2dSetSubsamplingConvolver {
	/** @return the responses of all kernels, indexed [kernel][y][x] 
	 * over the subsampled positions */
	double[][][] convolve(double[][] in);
	
	/**
	 * selects the path in SubsamplingConvolver.convolve; only OFF is shown returning magnitudes of
	 * the complex responses
	 */
	enum OptMode {
		  /** direct 2d convolution of each kernel at each position */
		  OFF
		, /** separable convolution, horizontal pass first */
		  MODE1
	    , /** separable convolution, vertical pass first */
		  MODE2 };
	

}
