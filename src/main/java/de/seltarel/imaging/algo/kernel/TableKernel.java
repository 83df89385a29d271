package de.seltarel.imaging.algo.kernel;

/**
 * Kernel implementation that works on integer values.
 */
final class TableKernel
    implements Kernel
{
  /** Kernel size */
  private final int size;
  /** Divisor, always 1 */
  private final int divisor; // = 1;
  /** Stride */
  private final int stride; // = 1;

  /** Kernel table */
  private final int[][] table;

  public TableKernel (final int size, final int[][] table)
  {
    this.size = size;
    this.divisor = 1;
    this.stride = 1;
    // The caller's array is stored by reference, so later changes to it show through.
    this.table = table;
  }

}
