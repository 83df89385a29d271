/*
 * Computes per-axis strides for an array whose axes are stored in a permuted order.
 */
package de.seltarel.math.util;

import java.io.PrintStream;

/**
 *
 * Computation of strides.
 *
 */
public final class Strides
{
    static PrintStream out = System.out;

    /**
     * permutation[0] is the slowest axis and the last entry gets stride 1, while strides stay
     * indexed by the original axes. For example, dimensions {2, 3, 4} with permutation {2, 0, 1}
     * give strides {3, 1, 6}.
     */
    public static int[] inverseStrides(int[] dimensions, int[] permutation)
    {
        int[] permutedDimensions = new int[dimensions.length];
        for (int i = 0; i < dimensions.length; ++i)
        {
            permutedDimensions[i] = dimensions[permutation[i]];
        }
        int[] strides = new int[dimensions.length];
        int b = 1;
        for (int i = dimensions.length - 1; i >= 0; --i)
        {
            strides[permutation[i]] = b;
            b *= permutedDimensions[i];
        }
        return strides;
    }
}
