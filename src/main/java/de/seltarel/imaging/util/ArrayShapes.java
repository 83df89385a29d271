package de.seltarel.imaging.util;

/**
 * Helpers for the shape of 2dim arrays.
 */
public final class ArrayShapes {

	/**
	 * Checks all "rows" of the provided 2dim array to have the same length. If so
	 * returns the array dimensions in an integer array of size 2, with element 0
	 * being the x size (number of columns) and element 1 being the y size (number
	 * of rows).
	 * 
	 * @throws IllegalArgumentException
	 *             if there are rows with different sizes
	 */
	public static int[] getWidthAndHeight(float[][] data) {
		int y = data.length;
		if (y == 0)
			return new int[] { 0, 0 };

		// The first row sets the expected width, and every row is compared with it. A null row
		// throws NullPointerException.
		int x = data[0].length;
		for (float[] line : data) {
			if (line.length != x) {
				throw new IllegalArgumentException("getWidthAndHeight: different line lengths");
			}
		}
		// Rows of length zero still count, so three empty rows give {0, 3}.
		return new int[] { x, y };
	}

	/**
	 * Checks all "rows" of the provided 2dim array to have the same length. If so
	 * returns the array dimensions in an integer array of size 2, with element 0
	 * being the x size (number of columns) and element 1 being the y size (number
	 * of rows).
	 * 
	 * @throws IllegalArgumentException
	 *             if there are rows with different sizes
	 */
	public static int[] getWidthAndHeight(double[][] data) {
		int y = data.length;
		if (y == 0)
			return new int[] { 0, 0 };

		int x = data[0].length;
		for (double[] line : data) {
			if (line.length != x) {
				throw new IllegalArgumentException("getWidthAndHeight: different line lengths");
			}
		}
		return new int[] { x, y };
	}

	/**
	 * Returns a 1dimensional array from a 2dim
	 */
	public static float[] flatten(float[][] data) {
		// Width comes only from the first row, and the array is assumed rectangular. Longer rows
		// are cut to that width, and a shorter row makes arraycopy throw.
		int[] dims = (data.length == 0) ? new int[] { 0, 0 } : new int[] { data[0].length, data.length };
		int dimX = dims[0];
		int dimY = dims[1];
		float[] flat = new float[dimX * dimY];

		// Row y lands at offset y * dimX. With 2 rows of 3, data[1][0] goes to flat[3] and
		// data[1][2] to flat[5].
		for (int y = 0; y < dimY; ++y)
			System.arraycopy(data[y], 0, flat, y * dimX, dimX);

		return flat;
	}

	/**
	 * Returns a 1dimensional array from a 2dim
	 */
	public static double[] flatten(double[][] data) {
		// Same rectangular assumption as the float version.
		int[] dims = (data.length == 0) ? new int[] { 0, 0 } : new int[] { data[0].length, data.length };
		int dimX = dims[0];
		int dimY = dims[1];
		double[] flat = new double[dimX * dimY];

		for (int y = 0; y < dimY; ++y)
			System.arraycopy(data[y], 0, flat, y * dimX, dimX);

		return flat;
	}

}
