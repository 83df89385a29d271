package de.seltarel.imaging.algo.kernel;

/**
 * Definition of kernels that are used to calculate a convolution processing.
 */
public interface Kernel
{

}
