/*
 * Smooths equidistant samples y with spacing h in three steps. It builds a symmetric pentadiagonal
 * system from the second differences of y, factors it in place with decomposePentadiagonal and
 * solves it with solvePentadiagonal. It then subtracts a correction from each sample. The
 * factorization overwrites its five diagonal arrays, and solvePentadiagonal reads them back from
 * the array it returns, so the two must be called in that order on the same arrays. y_ scales each
 * point's correction and must be at least as long as y, which needs four or more points.
 */
package de.evdetix.citlab.util;

/**
 * Smoothing cubic spline on an equidistant grid, solved via a pentadiagonal
 * linear system.
 */
public final class CubicSplineSolver {

    public static double[] computeSmoothSpline(final double h, final double[] y, final double[] y_, final double lambda) {
        final double a = 3 / h;
        final double c = -6. / h;
        final double d = 4 * h;
        double[] qtwy = new double[y.length - 2];
        // p weights the correction: lambda = 1 gives p = 0, so the diagonals reduce to 4h and h
        // and u equals y, while lambda = 0.5 gives p = 2/3.
        final double p = 2 * (1 - lambda) / (3 * lambda);

        for (int i = 1; i < y.length - 1; i++) {
            qtwy[i - 1] = (3 * (y[i + 1] - y[i]) / h - 3 * (y[i] - y[i - 1]) / h);
        }
        final double[] connSpline1merge = new double[y.length - 2];
        for (int i = 0; i < y.length - 2; i++) {
            connSpline1merge[i] = a * a * y_[i] + c * c * y_[i + 1] + a * a * y_[i + 2];
            connSpline1merge[i] = connSpline1merge[i] * p + d;
        }
        final double[] connSpline2merge = new double[y.length - 2];
        // Each off-diagonal gets a separate copy because the factorization rewrites its lower
        // diagonals in place, and one array shared as a lower and an upper diagonal would corrupt
        // the upper one.
        final double[] connSpline2mergeCopy = new double[y.length - 2];

        for (int i = 0; i < y.length - 3; i++) {
            connSpline2merge[i] = y_[i + 1] * c * a + y_[i + 2] * a * c;
            connSpline2merge[i] = connSpline2merge[i] * p + h;
            connSpline2mergeCopy[i] = connSpline2merge[i];
        }

        final double[] connSpline3merge = new double[y.length - 2];
        final double[] connSpline3mergeCopy = new double[y.length - 2];

        for (int i = 0; i < y.length - 4; i++) {
            connSpline3merge[i] = y_[i + 2] * p * a * a;
            connSpline3mergeCopy[i] = connSpline3merge[i];
        }


        final double[][] U = decomposePentadiagonal(connSpline3mergeCopy, connSpline2mergeCopy, connSpline1merge, connSpline2merge, connSpline3merge);
        double[] solvePentadiagonal = solvePentadiagonal(U, qtwy);

        final double[] u = new double[y.length];
        for (int i = 2; i < u.length - 2; i++) {
            u[i] = y[i] - p * y_[i] * (a * solvePentadiagonal[i - 2] + c * solvePentadiagonal[i - 1] + a * solvePentadiagonal[i]);
        }
        u[0] = y[0] - p * y_[0] * a * solvePentadiagonal[0];
        u[1] = y[1] - p * y_[1] * (c * solvePentadiagonal[0] + a * solvePentadiagonal[1]);
        u[u.length - 2] = y[u.length - 2] - p * y_[u.length - 2] * (a * solvePentadiagonal[u.length - 4] + c * solvePentadiagonal[u.length - 3]);
        u[u.length - 1] = y[u.length - 1] - p * y_[u.length - 1] * a * solvePentadiagonal[u.length - 3];
        return u;
    }

    public static double[][] decomposePentadiagonal(double[] j, double[] k, double[] l, double[] m, double[] n) {
        double[] a = j;
        double[] b = k;
        double[] c = l;
        double[] d = m;
        double[] e = n;

        double[][] abcde = new double[][]{a, b, c, d, e};
        // Eliminates the two sub-diagonals row by row without pivoting: b and a become the row
        // multipliers, c keeps the pivots, and d and c further down are reduced to match; the
        // returned array holds the same five arrays.
        for (int i = 0; i < abcde[0].length - 1; i++) {
            b[i] = b[i] / c[i];
            c[i + 1] = c[i + 1] - b[i] * d[i];
            d[i + 1] = d[i + 1] - b[i] * e[i];
            a[i] = a[i] / c[i];
            b[i + 1] = b[i + 1] - a[i] * d[i];
            if (i + 2 < a.length) {
                c[i + 2] = c[i + 2] - a[i] * e[i];
            }
        }
        return abcde;

    }

    public static double[] solvePentadiagonal(double[][] abcde, double[] b) {

        double[] a = abcde[0];
        double[] b_ = abcde[1];
        double[] c = abcde[2];
        double[] d = abcde[3];
        double[] e = abcde[4];

        double[] y = new double[b.length];
        // A forward pass applies the stored multipliers, then back substitution runs from the last
        // row using the pivots in c and the upper diagonals d and e; b needs at least two entries.
        y[0] = b[0];
        y[1] = b[1] - b_[0] * b[0];
        for (int i = 2; i < y.length; i++) {
            y[i] = b[i] - b_[i - 1] * y[i - 1] - a[i - 2] * y[i - 2];
        }
        double[] x = new double[b.length];
        x[b.length - 1] = y[b.length - 1] / c[b.length - 1];
        x[b.length - 2] = (y[b.length - 2] - d[b.length - 2] * x[b.length - 1]) / c[b.length - 2];
        for (int i = b.length - 3; i >= 0; i--) {
            x[i] = (y[i] - x[i + 1] * d[i] - x[i + 2] * e[i]) / c[i];
        }
        return x;
    }
}
