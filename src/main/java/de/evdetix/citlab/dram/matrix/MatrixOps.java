/*
 * Static helpers on two-dimensional arrays: a valid-region convolution that adds its sums into an
 * existing output, a fill that skips null rows, and an element-wise copy that checks dimensions.
 */
package de.evdetix.citlab.dram.matrix;

import java.util.Arrays;

public final class MatrixOps {

	/**
	 * The kernel slides without flipping, and only over positions where it fits inside the input.
	 * For example, with an input 6 wide, a filter 3 wide and step 2, x takes 0 and 2, giving 2
	 * output columns, which matches (6-3)/2+1. out must already be that size.
	 */
	public static void convolve(double[][] out, double[][] in, double[][] filt, int stepX, int stepY,
			int border_mode) {
		if (border_mode == 0)
			for (int y = 0, i = 0; y + filt.length <= in.length; y += stepY, i++)
				for (int x = 0, j = 0; x + filt[0].length <= in[0].length; x += stepX, j++) {
					double sum = 0;
					for (int v = 0; v < filt.length; v++) {
						double[] filtRow = filt[v];
						double[] inRow = in[y + v];
						for (int u = 0; u < filtRow.length; u++)
							sum += filtRow[u] * inRow[x + u];
					}
					out[i][j] += sum;
				}
		if (border_mode == 1)
			throw new UnsupportedOperationException("Not supported yet.");
	}

	public static void fill(double[][] mat, double val) {
		for (double[] row : mat)
			if (row != null)
				Arrays.fill(row, val);
	}

	public static void copy(double[][] source, double[][] dest) {
		// Both the row count and each row's length must match, or an exception is thrown.
		if (source.length != dest.length)
			throw new IllegalArgumentException("Dimension mismatch");
		for (int i = 0; i < dest.length; i++)
			copyRow(source[i], dest[i]);
	}

	private static void copyRow(double[] source, double[] dest) {
		if (source.length != dest.length)
			throw new IllegalArgumentException("Dimension mismatch");
		for (int i = 0; i < dest.length; i++)
			dest[i] = source[i];
	}

}
