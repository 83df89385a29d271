package de.seltarel.imaging.algo.kernel;

/**
 * Factory that generates kernels depending on the content of the data.
 */
public final class KernelFactory
{

  /**
   * Generates a kernel depending on the content of the table.
   * <ul>
   * <li>TableKernel : default version that contains the whole table</li>
   * <li>RationalKernel : when the table is the product of a row and a column vector</li>
   * <li>ScaleRatio : when all values of such vectors are equal</li>
   * </ul>
   *
   * @param size of kernelmatrix
   * @param table kernel values
   * @return new kernel instance
   */
  public static Kernel createKernel (final int size, final int[][] table)
  {
    Kernel result = null;

    // find the first non-zero value in the table
    int[] row = null;
    int nonZeroCol = 0; // by default
    search:
    for (int idxV = 0; idxV < table.length; idxV++) {
      final int[] candidate = table[idxV];
      for (int idxC = 0; idxC < candidate.length; idxC++) {
        if (candidate[idxC] != 0) {
          row = candidate;
          nonZeroCol = idxC;
          break search;
        }
      }
    }

    // calculate the factor of each row relative to the found row
    int[][] divs = null;
    if (row != null) {
      final int base = row[nonZeroCol];
      final int[] col = new int[table.length];
      for (int idxD = 0; idxD < table.length; idxD++) {
        // Integer division truncates, so rows that are not exact multiples of the found row fail
        // the check below.
        col[idxD] = table[idxD][nonZeroCol] / base;
      }

      boolean fits = true;
      check:
      for (int idxD = 1; idxD < table.length; idxD++) {
        final int[] rowL = table[idxD];
        for (int idxC = 0; idxC < row.length; idxC++) {
          // verify that the other values fit
          if ((row[idxC] * col[idxD]) != rowL[idxC]) {
            fits = false;
            break check;
          }
        }
      }
      if (fits) {
        divs = new int[][] { row, col };
      }
    }

    // detect if ratio or size
    if (divs != null) {
      // check for sizes
      final int[] rows = divs[0];
      final int[] cols = divs[1];
      detect:
      do {
        // only odd lengths
        if ((rows.length % 2 != 1) || (cols.length % 2 != 1)) {
          break;
        }
        // check filter size
        if (size != rows.length / 2 || size != cols.length / 2) {
          break;
        }
        final int baseX = rows[0];
        for (final int vX : rows) {
          if (vX != baseX) {
            break detect;
          }
        }
        final int baseY = cols[0];
        for (final int vY : cols) {
          if (vY != baseY) {
            break detect;
          }
        }
        // the common value must divide 1
        if (1 % (baseX * baseY) != 0) {
          break;
        }
        // use scaling operation
        result = new ScaleRatio (size, 1 / (baseX * baseY));
      } while (false);
      // rational will be by default
      if (result == null) {
        result = new RationalKernel (size, rows, cols);
      }
    } else {
      result = new TableKernel (size, table);
    }
    return result;
  }

}
