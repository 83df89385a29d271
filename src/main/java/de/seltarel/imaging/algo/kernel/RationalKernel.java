package de.seltarel.imaging.algo.kernel;

/**
 * Kernel given as the product of a row vector and a column vector.
 */
final class RationalKernel
    implements Kernel
{

  /** Kernel size */
  private final int size;
  /** Divisor, always 1 */
  private final int divisor; // = 1;
  /** Stride */
  private final int stride; // = 1;

  /** Row vector */
  private final int[] numerators;

  /** Column vector */
  private final int[] denominators;

  /**
   * @param size kernel size
   * @param numerators row vector
   * @param denominators column vector
   */
  public RationalKernel (final int size,
                         final int[] numerators,
                         final int[] denominators)
  {
    this.size = size;
    this.divisor = 1;
    this.stride = 1;
    // From KernelFactory, numerators is the kernel's found row and denominators holds each row's
    // integer factor relative to it.
    this.numerators = numerators;
    this.denominators = denominators;
  }

}
