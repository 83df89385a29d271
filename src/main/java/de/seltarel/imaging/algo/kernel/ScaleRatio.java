package de.seltarel.imaging.algo.kernel;

/**
 * Kernel whose values are all equal.
 */
public final class ScaleRatio
    implements Kernel
{
  /** Kernel size */
  private final int size;
  /** Divisor, always 1 */
  private final int divisor; // = 1;
  /** Common kernel value */
  private final int offset;

  public ScaleRatio (final int size,
                     final int offset)
  {
    this.size = size;
    // The divisor is fixed at 1. The common kernel value is held in offset.
    this.divisor = 1;
    this.offset = offset;
  }

}
