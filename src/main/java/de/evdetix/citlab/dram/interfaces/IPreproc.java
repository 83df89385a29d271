/*
 * Transforms a three-dimensional image array into a processed array.
 */
package de.evdetix.citlab.dram.interfaces;

import java.io.Serializable;

public interface IPreproc extends Serializable {
	public double[][][] process(double[][][] imgArr);
}
