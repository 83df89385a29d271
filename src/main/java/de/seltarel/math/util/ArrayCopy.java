/*
 * Deep-copies 2D double arrays row by row and reorders the four axes of rectangular 4D double
 * arrays; both methods return freshly allocated arrays and leave their input unchanged.
 */
package de.seltarel.math.util;

/**
 *
 * Functional wrapper around System.arraycopy
 *
 */
public final class ArrayCopy
{
    /**
     * A null matrix returns null. Otherwise each row gets its own copy of its own length, so
     * jagged rows stay jagged, and a null row throws NullPointerException.
     */
    public static double[][] copy2D(final double[][] matrix)
    {
        double[][] result = matrix == null ? null : new double[matrix.length][];
        if (result == null)
        {
            return null;
        }
        for (int i = 0; i < result.length; ++i)
        {
            final double[] row = matrix[i];
            final double[] dst = new double[row.length];
            System.arraycopy(row, 0, dst, 0, dst.length);
            result[i] = dst;
        }
        return result;
    }

    /**
     * Output axis k takes the size of input axis permutation[k], and a[i0][i1][i2][i3] lands at
     * r[i_p0][i_p1][i_p2][i_p3]. With {1, 0, 2, 3}, a 2x3x4x5 input becomes 3x2x4x5, where
     * r[j][i][k][l] = a[i][j][k][l]. Sizes are read from element 0 of each level, so the input
     * must be rectangular and non-empty.
     */
    public static double[][][][] permute4D(
            double[][][][] array, int[] permutation)
    {
        int[] permuASize =
        {   array.length, array[0].length, array[0][0].length, array[0][0][0].length};
        double[][][][] r = new double[permuASize[permutation[0]]][permuASize[permutation[1]]][permuASize[permutation[2]]][permuASize[permutation[3]]];
        int[] sizes =
        {   array.length, array[0].length, array[0][0].length, array[0][0][0].length};
        int[] iPermu = new int[4];
        for (iPermu[0] = 0; iPermu[0] < sizes[0]; ++iPermu[0])
        {
            for (iPermu[1] = 0; iPermu[1] < sizes[1]; ++iPermu[1])
            {
                for (iPermu[2] = 0; iPermu[2] < sizes[2]; ++iPermu[2])
                {
                    for (iPermu[3] = 0; iPermu[3] < sizes[3]; ++iPermu[3])
                    {
                        r[iPermu[permutation[0]]][iPermu[permutation[1]]][iPermu[permutation[2]]][iPermu[permutation[3]]] = array[iPermu[0]][iPermu[1]][iPermu[2]][iPermu[3]];
                    }
                }
            }
        }
        return r;
    }
}
