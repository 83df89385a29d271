package de.seltarel.reco.types;

import com.belmezo.misc.types.IParamSetHandler;

/**
 * this interface provides a filter() method
 */
public interface ImageFilter extends IParamSetHandler {

	/**
	 * this method filters the data
	 * 
	 * @param image
	 *            the input data
	 * @return the filtered data
	 */
	public double[][][] filter(double[][] image);
}
