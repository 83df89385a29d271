/*
 * Draws straight lines into 2D matrices indexed m[y][x]. The double overload joins two points and
 * writes a fixed value z; when z lies outside [0, 1] it writes a checkerboard of 1.0 where x + y
 * is even and 0.0 where it is odd. The float overload always draws that pattern, from column 0 of
 * row y1 to (x2, y2). Both pick a case (single point, horizontal, vertical, flat, steep) and walk
 * the longer axis one cell at a time, both endpoints included. Cells outside the matrix are
 * clipped or skipped through MatrixUtil.isInBounds, so lines may start or end outside it.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import de.seltarel.math.util.MatrixUtil;

import java.util.Arrays;

public final class LineDrawer {

    // a value z outside [0, 1] draws a checkered line
    public static void drawLine(final double[][] m, int x1, int y1, int x2, int y2, final double z) {
        // A degenerate line: only the one cell is written, either with z or with its pattern
        // value.
        if (x1 == x2 && y1 == y2) {
            if (z < 0.0 || z > 1.0) {
                if (MatrixUtil.isInBounds(m, x1, y1)) {
                    m[y1][x1] = (x1 + y1) % 2 == 0 ? 1.0 : 0.0;
                }
            } else {
                if (MatrixUtil.isInBounds(m, x1, y1)) {
                    m[y1][x1] = z;
                }
            }
        } else if (y2 == y1) {
            final int xa;
            final int xb;
            if (x2 < x1) {
                xa = x2;
                xb = x1;
            } else {
                xa = x1;
                xb = x2;
            }
            if (z < 0.0 || z > 1.0) {
                for (int x = xa; x <= xb; x++) {
                    if (MatrixUtil.isInBounds(m, x, y1)) {
                        m[y1][x] = (x + y1) % 2 == 0 ? 1.0 : 0.0;
                    }
                }
            } else {
                // Clipping the range to the row keeps Arrays.fill from throwing on negative or
                // too-large indices. The from < to test skips lines lying wholly left or right of
                // the row, since fill also throws when from exceeds to.
                if (y1 >= 0 && y1 < m.length) {
                    final double[] mLine = m[y1];
                    final int from = Math.max(0, xa);
                    final int to = Math.min(mLine.length, xb + 1);
                    if (from < to) {
                        Arrays.fill(mLine, from, to, z);
                    }
                }
            }
        } else if (x2 == x1) {
            final int ya;
            final int yb;
            if (y2 < y1) {
                ya = y2;
                yb = y1;
            } else {
                ya = y1;
                yb = y2;
            }
            if (z < 0.0 || z > 1.0) {
                for (int y = ya; y <= yb; y++) {
                    if (MatrixUtil.isInBounds(m, x1, y)) {
                        m[y][x1] = (x1 + y) % 2 == 0 ? 1.0 : 0.0;
                    }
                }
            } else {
                // The y range is clipped to the existing rows, and isInBounds still guards x1 in
                // each row.
                final int ylim = Math.min(m.length, yb + 1);
                for (int y = Math.max(0, ya); y < ylim; y++) {
                    if (MatrixUtil.isInBounds(m, x1, y)) {
                        m[y][x1] = z;
                    }
                }
            }
        } else if (Math.abs(y2 - y1) < Math.abs(x2 - x1)) {
            // flat line: step along x
            final double b = (double) (y2 - y1) / (x2 - x1);
            // Endpoints are ordered so that x runs upward; u is the y of the left endpoint and b
            // the slope dy/dx, at most 1 in size, so each column gets exactly one cell. E.g. (0,0)
            // to (4,2) gives b = 0.5, and x = 0..4 gives y = 0, 1, 1, 2, 2, because Math.round
            // rounds halves up.
            final int a;
            final int e;
            final int u;
            if (x2 < x1) {
                a = x2;
                e = x1;
                u = y2;
            } else {
                a = x1;
                e = x2;
                u = y1;
            }
            if (z < 0.0 || z > 1.0) {
                for (int x = a; x <= e; x++) {
                    final int y = (int) Math.round(u + (x - a) * b);
                    if (MatrixUtil.isInBounds(m, x, y)) {
                        m[y][x] = (x + y) % 2 == 0 ? 1.0 : 0.0;
                    }
                }
            } else {
                for (int x = a; x <= e; x++) {
                    final int y = (int) Math.round(u + (x - a) * b);
                    if (MatrixUtil.isInBounds(m, x, y)) {
                        m[y][x] = z;
                    }
                }
            }
        } else {
            // steep line: step along y
            final double b = (double) (x2 - x1) / (y2 - y1);
            // The flat case mirrored with the axes swapped: y runs upward from the lower endpoint,
            // u is that endpoint's x and b = dx/dy.
            final int a;
            final int e;
            final int u;
            if (y2 < y1) {
                a = y2;
                e = y1;
                u = x2;
            } else {
                a = y1;
                e = y2;
                u = x1;
            }
            if (z < 0.0 || z > 1.0) {
                for (int y = a; y <= e; y++) {
                    final int x = (int) Math.round(u + (y - a) * b);
                    if (MatrixUtil.isInBounds(m, x, y)) {
                        m[y][x] = (x + y) % 2 == 0 ? 1.0 : 0.0;
                    }
                }
            } else {
                for (int y = a; y <= e; y++) {
                    final int x = (int) Math.round(u + (y - a) * b);
                    if (MatrixUtil.isInBounds(m, x, y)) {
                        m[y][x] = z;
                    }
                }
            }
        }
    }

    // draws a checkered line from (0, y1) to (x2, y2)
    public static void drawLine(final float[][] m, int y1, int x2, int y2) {
        // The start is fixed at x = 0, so the pattern for the single cell depends only on the
        // parity of y1.
        if (x2 == 0 && y1 == y2) {
            if (MatrixUtil.isInBounds(m, 0, y1)) {
                m[y1][0] = y1 % 2 == 0 ? 1f : 0f;
            }
        } else if (y2 == y1) {
            final int xa;
            final int xb;
            if (x2 < 0) {
                xa = x2;
                xb = 0;
            } else {
                xa = 0;
                xb = x2;
            }
            for (int x = xa; x <= xb; x++) {
                if (MatrixUtil.isInBounds(m, x, y1)) {
                    m[y1][x] = (x + y1) % 2 == 0 ? 1f : 0f;
                }
            }
        } else if (x2 == 0) {
            final int ya;
            final int yb;
            if (y2 < y1) {
                ya = y2;
                yb = y1;
            } else {
                ya = y1;
                yb = y2;
            }
            for (int y = ya; y <= yb; y++) {
                if (MatrixUtil.isInBounds(m, 0, y)) {
                    m[y][0] = y % 2 == 0 ? 1f : 0f;
                }
            }
        } else if (Math.abs(y2 - y1) < Math.abs(x2)) {
            // flat line: step along x
            final double b = (double) (y2 - y1) / x2;
            final int xa;
            final int xb;
            final int u;
            // When x2 is negative the walk starts at x2 with u = y2, so cells are always visited
            // from left to right.
            if (x2 < 0) {
                xa = x2;
                xb = 0;
                u = y2;
            } else {
                xa = 0;
                xb = x2;
                u = y1;
            }
            for (int x = xa; x <= xb; x++) {
                final int y = (int) Math.round(u + (x - xa) * b);
                if (MatrixUtil.isInBounds(m, x, y)) {
                    m[y][x] = (x + y) % 2 == 0 ? 1f : 0f;
                }
            }
        } else {
            // steep line: step along y
            final double b = (double) x2 / (y2 - y1);
            final int ya;
            final int yb;
            final int u;
            // Steep lines start from the lower row: u is x2 when y2 is the lower endpoint and 0
            // otherwise, and b = x2 / (y2 - y1).
            if (y2 < y1) {
                ya = y2;
                yb = y1;
                u = x2;
            } else {
                ya = y1;
                yb = y2;
                u = 0;
            }
            for (int y = ya; y <= yb; y++) {
                final int x = (int) Math.round(u + (y - ya) * b);
                if (MatrixUtil.isInBounds(m, x, y)) {
                    m[y][x] = (x + y) % 2 == 0 ? 1f : 0f;
                }
            }
        }
    }

}
