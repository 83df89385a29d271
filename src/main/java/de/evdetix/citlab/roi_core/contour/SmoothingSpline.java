package de.evdetix.citlab.roi_core.contour;

import java.util.Arrays;

/**
 * Smooths equidistant samples with a cubic smoothing spline.
 */
public final class SmoothingSpline {

    /**
     * p should lie in (0, 1]. p=1 gives c=0 and returns the input unchanged, and smaller p smooths
     * harder; p=0.5 gives c=2/3. Needs at least 4 samples, since indices such as y[length-4] are
     * used.
     */
    public static double[] smoothSpline(double[] array, double p) {
        // 1. build equation system r = B * x:
        //    r = vector of second differences (times 3) for i=2...m-1
        double[] r = new double[array.length - 2];
        double c = 2 * (1 - p) / (3 * p);
        for (int i = 1; i < array.length - 1; i++) {
            double dXplus = array[i + 1] - array[i];
            double dXminus = array[i] - array[i - 1];
            // The samples are assumed to be spaced 1 apart.
            r[i - 1] = 3 * dXplus / 1 - 3 * dXminus / 1;
        }
        //    B = pentadiagonal matrix (sparse)
        double[] dm2 = new double[r.length];
        // The five arrays are the constant diagonals of B. Trailing entries are zeroed where a
        // diagonal runs past the matrix edge.
        Arrays.fill(dm2, c * 3 * 3);
        dm2[dm2.length - 1] = 0;
        dm2[dm2.length - 2] = 0;
        double[] dm1 = new double[r.length];
        Arrays.fill(dm1, 1 + c * (-6 * 6));
        dm1[dm1.length - 1] = 0;
        double[] dz = new double[r.length];
        Arrays.fill(dz, 4 + c * (9 * 6));
        double[] dp1 = new double[r.length];
        Arrays.fill(dp1, 1 + c * (-6 * 6));
        dp1[dp1.length - 1] = 0;
        double[] dp2 = new double[r.length];
        Arrays.fill(dp2, c * 3 * 3);
        dp2[dp2.length - 1] = 0;
        dp2[dp2.length - 2] = 0;

        // mat holds the same arrays, not copies, so after the in-place factorisation below h_* see
        // the factored values.
        double[][] mat = new double[][]{dm2, dm1, dz, dp1, dp2};

        // 2. solve equation system such that B * x = r (for x):
        //    B = U * V  (U sparse lower triangle matrix, V sparse upper triangle matrix)
        //    ( U * V * x = r )
        //    U * y = r    (y = help variable, sparse lower triangle matrix)
        //    V * x = y    (x = solution of the equation system)
        // 2a. resolve U:
        for (int i = 0; i < dm2.length - 1; i++) {
            dm1[i] /= dz[i];                      // modify row 1 (center)
            dz[i + 1] = dz[i + 1] - dm1[i] * dp1[i];// modify row 2 (row 1+1)
            dp1[i + 1] = dp1[i + 1] - dm1[i] * dp2[i];// -- " --
            // row 0 is untouched

            dm2[i] /= dz[i];                      // modify row 0 (row 1-1)
            dm1[i + 1] = dm1[i + 1] - dm2[i] * dp1[i];// modify row 2 (center)
            if (i + 2 < dm2.length) // avoid applying for last few elements
            {
                dz[i + 2] = dz[i + 2] - dm2[i] * dp2[i];// modify row 3 (row 2+1)
            }
        }
        // 2b. solve U * y = r  (y not yet calculated)
        double[] h_dm2 = mat[0];
        double[] h_dm1 = mat[1];
        double[] h_dz = mat[2];
        double[] h_dp1 = mat[3];
        double[] h_dp2 = mat[4];
        double[] help = new double[r.length];
        help[0] = r[0];
        help[1] = r[1] - h_dm1[0] * r[0];
        for (int i = 2; i < help.length; i++) {
            help[i] = r[i] - h_dm1[i - 1] * help[i - 1] - h_dm2[i - 2] * help[i - 2];
        }
        // 2c. solve V * x = y  (= solution of equation system with help vector y)
        double[] y = new double[r.length];
        y[r.length - 1] = help[r.length - 1] / h_dz[r.length - 1];
        y[r.length - 2] = (help[r.length - 2] - h_dp1[r.length - 2] * y[r.length - 1]) / h_dz[r.length - 2];
        for (int i = r.length - 3; i >= 0; i--) {
            y[i] = (help[i] - y[i + 1] * h_dp1[i] - y[i + 2] * h_dp2[i]) / h_dz[i];
        }

        // y is now the solution (= corrections)
        double[] newData = new double[array.length];
        // Subtracts c times the transposed (3, -6, 3) stencil applied to y. The first two and last
        // two samples use the truncated stencil.
        for (int i = 2; i < newData.length - 2; i++) {
            newData[i] = array[i] - c * (y[i - 2] * 3 + y[i - 1] * -6 + y[i] * 3);
        }
        newData[0] = array[0] - c * 3 * y[0];
        newData[1] = array[1] - c * (y[0] * -6 + y[1] * 3);
        newData[newData.length - 2] = array[newData.length - 2] - c * (y[newData.length - 4] * 3 + y[newData.length - 3] * -6);
        newData[newData.length - 1] = array[newData.length - 1] - c * 3 * y[newData.length - 3];
        return newData;
    }

}
