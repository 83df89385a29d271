package de.nortetro.sprnn.conv.filter;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.conv.unit.UnitConvSrcFilter;

import java.io.Serializable;

/**
 * A convolution kernel shared by UnitConvSrcFilter units: the filter computes its coefficients in
 * initWeights, and copyValues2Unit hands them (shared, not copied) with the kernel geometry to a
 * unit.
 */
public abstract class FilterAbstract implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kernel, indexed [y][x].
	 */
	protected double[][] coeffs;
	protected int middleY;
	protected int middleX;

	/**
	 * Computes coeffs, middleY and middleX.
	 */
	public abstract void initWeights(RandomDistribution rnd);

	/**
	 * Sets the unit's kernel to this filter's coefficients; every row is used over its full width.
	 */
	public void copyValues2Unit(UnitConvSrcFilter unit) {
		unit.convCoeffs = coeffs;
		unit.convSizeY = coeffs.length;
		unit.convSizeX = coeffs.length == 0 ? 0 : coeffs[0].length;
		unit.setConvMiddle(middleY, middleX);
		unit.convStartX = new int[unit.convSizeY];
		unit.convEndX = new int[unit.convSizeY];
		for (int y = 0; y < unit.convSizeY; y++) {
			unit.convEndX[y] = coeffs[y].length;
		}
	}
}
