/*
 * Computes grey-level erosion and dilation of a rectangular double matrix. minFilter and maxFilter
 * use a full 3x3 window, and minFilterAlt and maxFilterAlt use a cross made of the cell and its
 * four direct neighbours. Each filter is separable: a row helper first reduces rows horizontally,
 * with the single-, double- or general-width variant chosen by the column count, and the reduced
 * rows are then combined vertically. Positions outside the matrix act as 1 for minimum and 0 for
 * maximum, so only border cells are bounded by that value, while interior values pass through
 * unchanged. Each method returns a newly allocated matrix and leaves the input untouched.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

public final class GrayMorphology {

	/**
	 * Width-1 case: no left or right neighbour exists, so the single cell is bounded only by the
	 * outside value 1.
	 */
	private static void minSingleEdge(double[] newRow, double[] row) {
		newRow[0] = Math.min(1d, row[0]);
	}

	/**
	 * Width-2 case: each of the two cells sees the other cell plus one outside position, so both
	 * get the same value, min(1, row[0], row[1]).
	 */
	private static void minDoubleEdge(double[] newRow, double[] row) {
		newRow[1] = newRow[0] = Math.min(1d, Math.min(row[0], row[1]));
	}

	// horizontal 3-neighbourhood minimum; positions outside the row count as 1
	private static void minRow(double[] newRow, double[] row, int length) {
		// Needs a length of at least 2, and the callers pass it only for 3 or more. Only the edge
		// cells fold in the outside value 1. For example, the row [1.5, 2.0, 1.8] becomes [1, 1.5,
		// 1].
		int l = length - 1, ll = length - 2;
		newRow[0] = Math.min(1d, Math.min(row[0], row[1]));
		for (int j = 1; j < l; j++) {
			newRow[j] = Math.min(row[j - 1], Math.min(row[j], row[j + 1]));
		}
		newRow[l] = Math.min(1d, Math.min(row[ll], row[l]));
	}

	// 3x3 minimum filter; cells outside the matrix count as 1
	public static double[][] minFilter(double[][] m) {
		// Assumes at least one row and that every row has at least m[0].length entries; otherwise
		// an ArrayIndexOutOfBoundsException is thrown.
		int l = m[0].length;
		int rows = m.length;
		int last = rows - 1;
		double[][] ret;
		if (l == 1 && rows == 1) {
			ret = new double[][]{{Math.min(1d, m[0][0])}};
		} else if (rows == 1) {
			// With a single row, the cells above and below are outside, so every output, not just
			// the ends, is also bounded by 1.
			ret = new double[m.length][l];
			double[] newRow = ret[0], row = m[0];
			// For l == 2 this loop runs zero times, and both ends are then set from the same two
			// values.
			for (int i = 0, j = 1, k = 2, end = l - 1; j < end; i++, j++, k++) {
				newRow[j] = Math.min(1d, Math.min(row[i], Math.min(row[j], row[k])));
			}
			newRow[0] = Math.min(1d, Math.min(row[0], row[1]));
			newRow[l - 1] = Math.min(1d, Math.min(row[l - 1], row[l - 2]));
		} else if (l == 1) {
			// Single column with two or more rows: this is the vertical mirror of the single-row
			// case, where ip trails i by one so that each interior cell takes rows i-1, i and i+1.
			ret = new double[m.length][m[0].length];
			int i, ip, end;
			for (i = 1, ip = 0, end = ret.length - 1; i < end; i++) {
				ret[i][0] = Math.min(1d, Math.min(m[ip++][0], Math.min(m[i][0], m[i + 1][0])));
			}
			ret[0][0] = Math.min(1d, Math.min(m[0][0], m[1][0]));
			// The index in ret[end] is evaluated before the right side, and m[end] is read before
			// --end. With 5 rows this writes ret[4] from m[4] and m[3].
			ret[end][0] = Math.min(1d, Math.min(m[end][0], m[--end][0]));
		} else {
			// General case, with at least two rows and two columns: tmpRows is a window of three
			// horizontally reduced rows, so only three scratch rows are kept whatever the height.
			ret = new double[rows][l];
			double[][] tmpRows = new double[3][l];
			// Slots 1 and 2 start with reduced rows 0 and 1, and slot 0 is the free buffer that
			// the first rotation refills.
			switch (l) {
				case 1:
					minSingleEdge(tmpRows[1], m[0]);
					minSingleEdge(tmpRows[2], m[1]);
					break;
				case 2:
					minDoubleEdge(tmpRows[1], m[0]);
					minDoubleEdge(tmpRows[2], m[1]);
					break;
				default:
					minRow(tmpRows[1], m[0], l);
					minRow(tmpRows[2], m[1], l);
					break;
			}
			double[] tmpRow;
			double[] newRow = ret[0];
			// The top output row has no row above it, so it is the minimum of reduced rows 0 and
			// 1, bounded by 1.
			for (int i = 0; i < l; i++) {
				newRow[i] = Math.min(1d, Math.min(tmpRows[1][i], tmpRows[2][i]));
			}
			// rotate the three filtered rows and combine them vertically
			switch (l) {
				case 1:
					for (int i = 1; i < last; i++) {
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						minSingleEdge(tmpRows[2], m[i + 1]);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.min(tmpRows[0][k], Math.min(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
				case 2:
					for (int i = 1; i < last; i++) {
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						minDoubleEdge(tmpRows[2], m[i + 1]);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.min(tmpRows[0][k], Math.min(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
				default:
					for (int i = 1; i < last; i++) {
						// The oldest buffer moves to slot 2 and is overwritten with reduced row
						// i+1, so slots 0, 1 and 2 hold rows i-1, i and i+1. Refilling any other
						// slot would destroy a row that is still needed.
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						minRow(tmpRows[2], m[i + 1], l);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.min(tmpRows[0][k], Math.min(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
			}
			// After the loop, slots 1 and 2 hold reduced rows last-1 and last. With two rows the
			// loop never runs, and this step pairs rows 0 and 1 directly.
			tmpRows[0] = tmpRows[1];
			tmpRows[1] = tmpRows[2];
			newRow = ret[last];
			for (int k = 0; k < l; k++) {
				newRow[k] = Math.min(1d, Math.min(tmpRows[0][k], tmpRows[1][k]));
			}
		}
		return ret;
	}

	// minimum over the cell and its four direct neighbours; cells outside the matrix count as 1
	public static double[][] minFilterAlt(double[][] m) {
		// Each output takes the horizontal reduction of its own row plus the raw cells directly
		// above and below, which forms the five-cell cross. The diagonal neighbours are never
		// read.
		int l = m[0].length;
		int rows = m.length;
		double[][] ret;
		if (rows == 1) {
			// A single row has no vertical neighbours, so the cross reduces to the horizontal
			// three-cell window that minFilter already bounds by 1.
			ret = minFilter(m);
		} else {
			int tmpRowCount = m.length;
			int tmpLength = m[0].length;
			// Unlike minFilter, every row is reduced up front, which costs one extra matrix the
			// size of the input.
			double[][] tmp = new double[tmpRowCount][tmpLength];
			switch (tmpLength) {
				case 1:
					for (int i = 0; i < tmpRowCount; i++) {
						minSingleEdge(tmp[i], m[i]);
					}
					break;
				case 2:
					for (int i = 0; i < tmpRowCount; i++) {
						minDoubleEdge(tmp[i], m[i]);
					}
					break;
				default:
					for (int i = 0; i < tmpRowCount; i++) {
						minRow(tmp[i], m[i], tmpLength);
					}
					break;
			}
			ret = new double[rows][l];
			double[] newRow = ret[0];
			for (int k = 0; k < l; k++) {
				// Row 0 has no row above it, so the outside value 1 stands in for that neighbour.
				newRow[k] = Math.min(tmp[0][k], Math.min(m[1][k], 1d));
			}
			int last = rows - 1;
			int beforeLast = rows - 2;
			// a, b and c advance together as the row above, the current row and the row below.
			// With two rows this loop is skipped.
			for (int b = 1, a = 0, c = 2; b < last; b++, a++, c++) {
				double[] retRow = ret[b];
				double[] above = m[a];
				double[] tmpRow = tmp[b];
				double[] below = m[c];
				for (int k = 0; k < l; k++) {
					retRow[k] = Math.min(above[k], Math.min(tmpRow[k], below[k]));
				}
			}
			newRow = ret[last];
			for (int k = 0; k < l; k++) {
				// The last row has no row below it, so 1 stands in for the missing neighbour.
				newRow[k] = Math.min(m[beforeLast][k], Math.min(tmp[last][k], 1d));
			}
		}
		return ret;
	}

	/**
	 * Mirror of minSingleEdge using the maximum, with 0 as the outside value.
	 */
	private static void maxSingleEdge(double[] newRow, double[] row) {
		newRow[0] = Math.max(0d, row[0]);
	}

	private static void maxDoubleEdge(double[] newRow, double[] row) {
		newRow[1] = newRow[0] = Math.max(0d, Math.max(row[0], row[1]));
	}

	// horizontal 3-neighbourhood maximum; positions outside the row count as 0
	private static void maxRow(double[] newRow, double[] row, int length) {
		// Same shape as minRow. For example, the row [-0.5, -2.0, -0.3] becomes [0, -0.3, 0],
		// because only the ends meet the outside value 0.
		int l = length - 1, ll = length - 2;
		newRow[0] = Math.max(0d, Math.max(row[0], row[1]));
		for (int j = 1; j < l; j++) {
			newRow[j] = Math.max(row[j - 1], Math.max(row[j], row[j + 1]));
		}
		newRow[l] = Math.max(0d, Math.max(row[ll], row[l]));
	}

	// 3x3 maximum filter; cells outside the matrix count as 0
	public static double[][] maxFilter(double[][] m) {
		// Mirrors minFilter with Math.max and 0 as the outside value, under the same shape
		// preconditions and the same branches.
		int l = m[0].length;
		int rows = m.length;
		int last = rows - 1;
		double[][] ret;
		if (l == 1 && rows == 1) {
			ret = new double[][]{{Math.max(0d, m[0][0])}};
		} else if (rows == 1) {
			ret = new double[m.length][l];
			double[] newRow = ret[0], row = m[0];
			for (int i = 0, j = 1, k = 2, end = l - 1; j < end; i++, j++, k++) {
				newRow[j] = Math.max(0d, Math.max(row[i], Math.max(row[j], row[k])));
			}
			newRow[0] = Math.max(0d, Math.max(row[0], row[1]));
			newRow[l - 1] = Math.max(0d, Math.max(row[l - 1], row[l - 2]));
		} else if (l == 1) {
			ret = new double[m.length][m[0].length];
			int i, ip, end;
			for (i = 1, ip = 0, end = ret.length - 1; i < end; i++) {
				ret[i][0] = Math.max(0d, Math.max(m[ip++][0], Math.max(m[i][0], m[i + 1][0])));
			}
			ret[0][0] = Math.max(0d, Math.max(m[0][0], m[1][0]));
			ret[end][0] = Math.max(0d, Math.max(m[end][0], m[--end][0]));
		} else {
			ret = new double[rows][l];
			double[][] tmpRows = new double[3][l];
			switch (l) {
				case 1:
					maxSingleEdge(tmpRows[1], m[0]);
					maxSingleEdge(tmpRows[2], m[1]);
					break;
				case 2:
					maxDoubleEdge(tmpRows[1], m[0]);
					maxDoubleEdge(tmpRows[2], m[1]);
					break;
				default:
					maxRow(tmpRows[1], m[0], l);
					maxRow(tmpRows[2], m[1], l);
					break;
			}
			double[] tmpRow;
			double[] newRow = ret[0];
			for (int i = 0; i < l; i++) {
				newRow[i] = Math.max(0d, Math.max(tmpRows[1][i], tmpRows[2][i]));
			}
			// rotate the three filtered rows and combine them vertically
			switch (l) {
				case 1:
					for (int i = 1; i < last; i++) {
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						maxSingleEdge(tmpRows[2], m[i + 1]);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.max(tmpRows[0][k], Math.max(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
				case 2:
					for (int i = 1; i < last; i++) {
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						maxDoubleEdge(tmpRows[2], m[i + 1]);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.max(tmpRows[0][k], Math.max(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
				default:
					for (int i = 1; i < last; i++) {
						// Rotates the oldest buffer into slot 2 before refilling it with reduced
						// row i+1, keeping rows i-1, i and i+1 in slots 0 to 2.
						tmpRow = tmpRows[0];
						tmpRows[0] = tmpRows[1];
						tmpRows[1] = tmpRows[2];
						tmpRows[2] = tmpRow;
						maxRow(tmpRows[2], m[i + 1], l);
						newRow = ret[i];
						for (int k = 0; k < l; k++) {
							newRow[k] = Math.max(tmpRows[0][k], Math.max(tmpRows[1][k], tmpRows[2][k]));
						}
					}
					break;
			}
			// Slots 1 and 2 hold reduced rows last-1 and last, and the bottom row combines only
			// those with 0.
			tmpRows[0] = tmpRows[1];
			tmpRows[1] = tmpRows[2];
			newRow = ret[last];
			for (int k = 0; k < l; k++) {
				newRow[k] = Math.max(0d, Math.max(tmpRows[0][k], tmpRows[1][k]));
			}
		}
		return ret;
	}

	// maximum over the cell and its four direct neighbours; cells outside the matrix count as 0
	public static double[][] maxFilterAlt(double[][] m) {
		// Mirrors minFilterAlt: a single row delegates to maxFilter, and otherwise every row is
		// reduced horizontally before the cells above and below are added.
		int l = m[0].length;
		int rows = m.length;
		double[][] ret;
		if (rows == 1) {
			ret = maxFilter(m);
		} else {
			int tmpRowCount = m.length;
			int tmpLength = m[0].length;
			double[][] tmp = new double[tmpRowCount][tmpLength];
			switch (tmpLength) {
				case 1:
					for (int i = 0; i < tmpRowCount; i++) {
						maxSingleEdge(tmp[i], m[i]);
					}
					break;
				case 2:
					for (int i = 0; i < tmpRowCount; i++) {
						maxDoubleEdge(tmp[i], m[i]);
					}
					break;
				default:
					for (int i = 0; i < tmpRowCount; i++) {
						maxRow(tmp[i], m[i], tmpLength);
					}
					break;
			}
			ret = new double[rows][l];
			double[] newRow = ret[0];
			for (int k = 0; k < l; k++) {
				// Row 0 has no row above it, so 0 stands in for that neighbour.
				newRow[k] = Math.max(tmp[0][k], Math.max(m[1][k], 0d));
			}
			int last = rows - 1;
			int beforeLast = rows - 2;
			for (int b = 1, a = 0, c = 2; b < last; b++, a++, c++) {
				double[] retRow = ret[b];
				double[] above = m[a];
				double[] tmpRow = tmp[b];
				double[] below = m[c];
				for (int k = 0; k < l; k++) {
					retRow[k] = Math.max(above[k], Math.max(tmpRow[k], below[k]));
				}
			}
			newRow = ret[last];
			for (int k = 0; k < l; k++) {
				// The last row has no row below it, so 0 stands in for the missing neighbour.
				newRow[k] = Math.max(m[beforeLast][k], Math.max(tmp[last][k], 0d));
			}
		}
		return ret;
	}
}
