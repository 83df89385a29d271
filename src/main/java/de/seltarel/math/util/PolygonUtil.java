/*
 * Static helpers for Polygon2DInt. Some edit coordinates in place (scale, transform,
 * inverseTransform) and end with invalidate(); others give a text form shared by toText and parse,
 * copies, concatenation, mirrors, the centroid and the convex hull, and there are two rasterizers.
 * fillPolygon walks both chains of a convex polygon upward from its lowest vertex and emits
 * horizontal spans to a SpanConsumer. scanFill cuts the y range at every distinct vertex y and
 * finds the edges crossing each slice. It pairs the sorted scanline intersections into lines for a
 * LineConsumer, then draws the outline. The public static useArrayPath flag is shared by all
 * callers and picks between an array-based and a tuple-based form of the same tables.
 */
package de.seltarel.math.util;

import com.belmezo.misc.exception.InvalidArgumentException;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;
import com.belmezo.misc.util.SoftPool;
import com.belmezo.misc.util.Tuples;

import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.polygon.PolygonWrapper;
import de.seltarel.math.trafo.ITransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Support for several polygon operations including rasterization, ...
 */
public final class PolygonUtil {
    /**
     * Static, so one instance is shared by every caller; the factory supplies a
     * default-constructed Point2DInt whenever the pool needs a new one.
     */
    private final static SoftPool<Point2DInt> pointCache = new SoftPool<Point2DInt>(new SoftPool.Factory<Point2DInt>() {
        @Override
        public Point2DInt createNew() {
            return new Point2DInt();
        }

    }); // cache to reduce garbage

    // selects the array based scan fill instead of the tuple based one
    public static boolean useArrayPath = true;

    /**
     * Adds toAppend's first npoints vertices to the end of poly in order and returns poly itself,
     * not a copy, so the caller's polygon changes; union builds on this. For example,
     * [(0,0),(1,0)] plus [(5,5)] becomes [(0,0),(1,0),(5,5)].
     */
    public static Polygon2DInt append2(final Polygon2DInt poly, final Polygon2DInt toAppend) {
        for (int i = 0; i < toAppend.npoints; i++) {
            poly.addPoint(toAppend.xpoints[i], toAppend.ypoints[i]);
        }
        return poly;
    }

    /**
     * scales polygon (around origin).
     */
    public static void scale(final Polygon2DInt poly, final double sx, final double sy) {
        // Each axis is scaled on its own and rounded by Math.round, so halves round up: x = 3 with
        // sx = 0.5 gives 1.5 and becomes 2, while -3 gives -1.5 and becomes -1.
        for (int i = 0; i < poly.npoints; i++) {
            poly.xpoints[i] = (int) Math.round(poly.xpoints[i] * sx);
            poly.ypoints[i] = (int) Math.round(poly.ypoints[i] * sy);
        }
        // The coordinate arrays were written directly rather than through addPoint, so
        // invalidate() is called afterwards to tell the polygon that its vertices changed.
        poly.invalidate();
    }

    /**
     * transforms polygon by transform (in forward, will affect outline, not coords.system!)
     */
    public static void transform(final Polygon2DInt poly, final ITransform trafo) {
        // Two scratch buffers are allocated once and reused for every vertex; trafo.transform
        // fills its first argument, tmp, from the source in src.
        double[] tmp = new double[2];
        double[] src = new double[2];
        for (int i = 0; i < poly.npoints; i++) {
            src[0] = poly.xpoints[i];
            src[1] = poly.ypoints[i];
            trafo.transform(tmp, src);
            // Rounding happens per vertex after the mapping, so transform followed by
            // inverseTransform need not restore the original integers: halving x = 3 gives 2, and
            // doubling that gives 4.
            poly.xpoints[i] = (int) Math.round(tmp[0]);
            poly.ypoints[i] = (int) Math.round(tmp[1]);
        }
        poly.invalidate();
    }

    /**
     * see {@link #transform(Polygon2DInt, ITransform)}
     */
    public static void inverseTransform(final Polygon2DInt poly, final ITransform trafo) {
        double[] tmp = new double[2];
        double[] src = new double[2];
        for (int i = 0; i < poly.npoints; i++) {
            src[0] = poly.xpoints[i];
            src[1] = poly.ypoints[i];
            // Same loop as transform, but each vertex goes through trafo.invert, again rounded to
            // the nearest integer.
            trafo.invert(tmp, src);
            poly.xpoints[i] = (int) Math.round(tmp[0]);
            poly.ypoints[i] = (int) Math.round(tmp[1]);
        }
        poly.invalidate();
    }

    @Deprecated
    public static Polygon2DInt fromRectangle(final Rectangle2DInt rect) {
        // Deprecated; returns whatever rect.getPolygon() yields, and no copy is made here.
        return rect.getPolygon();
    }

    /**
     * Writes each vertex as [x,y], joined by semicolons inside one outer pair of brackets. The
     * triangle (0,0),(4,0),(0,3) becomes "[[0,0];[4,0];[0,3]]", and a polygon without points
     * becomes "[]". parse reads this exact form back.
     */
    public static String toText(final Polygon2DInt polygon) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (polygon.npoints > 0) {
            sb.append("[").append(polygon.xpoints[0]).append(",").append(polygon.ypoints[0]).append("]");
            for (int i = 1; i < polygon.npoints; i++) {
                sb.append(";[").append(polygon.xpoints[i]).append(",").append(polygon.ypoints[i]).append("]");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Reverses toText. Null or empty text gives null rather than an exception, and "[]" gives a
     * polygon with zero points. Any other malformed text (missing brackets, non-numbers, spaces,
     * fewer than two coordinates) is rethrown as InvalidArgumentException carrying the underlying
     * message.
     */
    public static Polygon2DInt parse(String text) {
        Polygon2DInt result = null;
        if (text != null && !text.isEmpty()) {
            try {
                // Strips the first and last character without checking that they are brackets, so
                // "[[1,2];[3,4]]" becomes "[1,2];[3,4]" before the split on ";".
                text = text.substring(1, text.length() - 1); // remove [ and ]
                String[] strPoints = text.isEmpty() ? new String[0] : text.split(";");
                int npoints = strPoints.length;
                int[] xpoints = new int[strPoints.length];
                int[] ypoints = new int[strPoints.length];
                for (int i = 0; i < npoints; i++) {
                    // An entry such as "[1,2]" loses its outer characters to give "1,2"; any
                    // coordinates after the second are ignored.
                    String strPoint = strPoints[i].substring(1, strPoints[i].length() - 1); // remove [ and ]
                    String[] coordinates = strPoint.split(",");
                    xpoints[i] = Integer.valueOf(coordinates[0]);
                    ypoints[i] = Integer.valueOf(coordinates[1]);
                }
                result = new Polygon2DInt(xpoints, ypoints, npoints);
            } catch (Exception e) {
                throw new InvalidArgumentException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Area-weighted centroid of the outline, rounded to integers. The first pass gets the signed
     * area from cross products of a triangle fan anchored at vertex 0. The second applies the
     * shoelace centroid sums over every edge and divides by 6 times that area. For the square
     * (0,0),(2,0),(2,2),(0,2), the fan gives 4 + 4 = 8, halved to an area of 4. The edge sums give
     * resx = resy = 24, and 24 / 24 yields (1,1).
     */
    public static Point2DInt centroid(final Polygon2DInt poly) {
        int i;
        /*
         * algorithm for arbitrary polygons
         */
        double a = 0.0; // Flächeninhalt
        double ta1 = 0.0, ta2 = 0.0, ta3 = 0.0;
        if (poly.npoints <= 2) {
            a = 0;
        } else {
            ta1 = poly.xpoints[0];
            ta2 = poly.ypoints[0];
            ta3 = poly.xpoints[1] - ta1;
            double ta4 = poly.ypoints[1] - ta2;
            for (i = 2; i < poly.npoints; ++i) {
                double ta5 = poly.xpoints[i] - ta1;
                double ta6 = poly.ypoints[i] - ta2;
                a += ta3 * ta6 - ta4 * ta5;
                ta3 = ta5;
                ta4 = ta6;
            }
            a /= 2;
        }
        float aFloat = (float) a;
        // insert virtual segment between start and end
        float res = 0;
        float resx = 0;
        float resy = 0;
        Point2DInt result = new Point2DInt();
        for (i = 0; i < poly.npoints; i++) {
            // j wraps to 0 on the last vertex, so the closing edge from the last point back to the
            // first is included without being stored.
            int j = (i + 1) % poly.npoints;
            res = poly.xpoints[i] * poly.ypoints[j] - poly.xpoints[j] * poly.ypoints[i];
            resx += (poly.xpoints[i] + poly.xpoints[j]) * res;
            resy += (poly.ypoints[i] + poly.ypoints[j]) * res;
        }
        // A clockwise vertex order gives a negative area and equally negated sums, so the signs
        // cancel and either winding yields the same point.
        resx *= 1 / (6 * aFloat);
        resy *= 1 / (6 * aFloat);
        result.x = Math.round(resx);
        result.y = Math.round(resy);
        return result;
    }

    /**
     * simply adds all points
     */
    public static Polygon2DInt union(final List<? extends Polygon2DInt> polygons) {
        Polygon2DInt result = new Polygon2DInt();
        for (final Polygon2DInt polygon : polygons) {
            append2(result, polygon);
        }
        return result;
    }

    /**
     * Null gives null. The copy gets new arrays trimmed to npoints, so spare capacity is dropped
     * and later edits to one polygon do not reach the other; null coordinate arrays stay null.
     */
    public static Polygon2DInt copy(final Polygon2DInt poly) {
        Polygon2DInt result = null;
        if (poly != null) {
            result = new Polygon2DInt();
            result.xpoints = poly.xpoints == null ? null : Arrays.copyOf(poly.xpoints, poly.npoints);
            result.ypoints = poly.ypoints == null ? null : Arrays.copyOf(poly.ypoints, poly.npoints);
            result.npoints = poly.npoints;
            result.invalidate();
        }
        return result;
    }

    /**
     * Copies each element through copy and keeps list order; null elements stay null in their
     * positions.
     */
    public static ArrayList<Polygon2DInt> copyAll(final List<? extends Polygon2DInt> polygons) {
        ArrayList<Polygon2DInt> result = new ArrayList<Polygon2DInt>();
        for (final Polygon2DInt poly : polygons) {
            result.add(copy(poly));
        }
        return result;
    }

    /**
     * Graham scan. It picks the lowest, then leftmost, point as the pivot and sorts all points by
     * a pseudo-angle around it. A sweep then drops every point that does not make a strict left
     * turn. The hull comes back as a new polygon; an input with fewer than three points is copied
     * instead.
     */
    @SuppressWarnings("boxing")
    public static Polygon2DInt convexHull(final Polygon2DInt poly) {
        if (poly.npoints >= 3) {
            // Find the lower-most, left-most starting point {lx, ly}.
            int lx = Integer.MAX_VALUE;
            int ly = Integer.MAX_VALUE;
            for (int i = 0; i < poly.npoints; i += 1) {
                int x = poly.xpoints[i];
                int y = poly.ypoints[i];
                // Skips points that are higher, or on the same row and not further left, so ties
                // in y go to the smaller x: among (3,0), (1,0) and (2,5) the pivot is (1,0).
                if (y > ly || (y >= ly && x >= lx)) {
                    continue;
                }
                lx = x;
                ly = y;
            }
            ;

            // Sort the corner points by angle from {lx, ly}.
            @SuppressWarnings("hiding")
    class AngledPoint extends Point2DInt implements Comparable<AngledPoint> {
                private static final long serialVersionUID = 1L;
                /**
                 * Pseudo-angle around the pivot, which grows with the true angle but needs no
                 * trigonometry.
                 */
                double angle;

                AngledPoint(int x, int y, double angle) {
                    this.x = x;
                    this.y = y;
                    this.angle = angle;
                }

                /**
                 * Orders by pseudo-angle, then by x, then by y, so the sort is total; points equal
                 * in all three compare as 0.
                 */
                @Override
                public int compareTo(AngledPoint o) {
                    if (angle < o.angle) {
                        return -1;
                    }
                    if (angle > o.angle) {
                        return +1;
                    }
                    // If the angles are equal, order by x, then by y.

                    if (x < o.x) {
                        return -1;
                    }
                    if (x > o.x) {
                        return +1;
                    }
                    if (y < o.y) {
                        return -1;
                    }
                    if (y > o.y) {
                        return +1;
                    }
                    return 0;
                }

            }
            AngledPoint[] points = new AngledPoint[poly.npoints];
            for (int i = 0; i < poly.npoints; i += 1) {
                int x = poly.xpoints[i];
                int y = poly.ypoints[i];
                int dx = poly.xpoints[i];
                int dy = poly.ypoints[i];
                dx -= lx;
                dy -= ly;
                double a;
                // The pivot, and any duplicate of it, gets -1 so it sorts first; other points on
                // the pivot's row lie to its right and get 0.
                if (dy == 0) {
                    if (dx == 0) {
                        a = -1;
                    } else {
                        a = 0;
                    }
                } else {
                    // dy / (|dx| + |dy|) rises from 0 to 1 as the direction turns from right to
                    // straight up, and 2 - a carries it on from 1 to 2 for points left of the
                    // pivot. Relative to the pivot, (3,1) gives 0.25, (0,2) gives 1 and (-1,1)
                    // gives 2 - 0.5 = 1.5.
                    a = dy / (Math.abs((double) dx) + Math.abs((double) dy));
                    if (dx < 0) {
                        a = 2.0 - a;
                    } else if (dy < 0) {
                        a += 4.0;
                    }
                }
                points[i] = new AngledPoint(x, y, a);
            }
            ;

            Arrays.sort(points);

            // Process the remaining points.
            int k = 2;
            // points[0..k] is the hull so far. Each new point pops the top while it fails the turn
            // test, then is placed at k + 1. For the sorted points (0,0),(2,0),(1,1),(2,2),(0,2),
            // point (2,2) makes (1,1) a right turn and pops it. (0,2) turns left after (2,2), so
            // the hull is (0,0),(2,0),(2,2),(0,2).
            for (int i = 2 + 1; i < points.length; i += 1) {
                while (k > 0) {
                    Point2DInt p = points[k];
                    Point2DInt p_k1 = points[k - 1];
                    Point2DInt p_i = points[i];

                    int x = p.x;
                    int y = p.y;
                    int x_k1 = p_k1.x;
                    int y_k1 = p_k1.y;
                    int x_i = p_i.x;
                    int y_i = p_i.y;
                    int ay = y_k1 - y;
                    int ax = x_k1 - x;
                    int by = y_i - y;
                    int bx = x_i - x;
                    // Cross product of a = points[k-1] - points[k] and b = points[i] - points[k];
                    // a positive value is a right turn at points[k], so that point is popped. With
                    // collinear points, points[k] is also popped when a and b point the same way.
                    // It is kept when they point in opposite directions, that is, when points[k]
                    // lies between the other two.
                    int dot = ax * by - ay * bx;
                    int cmp;
                    if (dot > 0) {
                        cmp = 1;
                    } else if (dot < 0) {
                        cmp = -1;
                    } else if (ax * bx >= 0 && ay * by >= 0) {
                        int a = ay * ay + ax * ax;
                        int b = by * by + bx * bx;
                        cmp = a < b ? 1 : 0;
                    } else {
                        cmp = -1;
                    }
                    if (cmp < 0) {
                        break;
                    }
                    k -= 1;
                }
                ;
                k += 1;
                // Moves points[i] into hull slot k; the displaced point lands at index i, which
                // the sweep has already passed.
                if (k != i) {
                    AngledPoint tmp = points[k];
                    points[k] = points[i];
                    points[i] = tmp;
                }
            }
            ;
            // Copy the result to a new Polygon2DInt object.

            int count = k + 1;
            // points[0..k] hold the hull in sorted angular order, starting at the pivot.
            int[] xpoints2 = new int[count];
            int[] ypoints2 = new int[count];
            for (int i = 0; i <= k; i += 1) {
                xpoints2[i] = points[i].x;
                ypoints2[i] = points[i].y;
            }
            return new Polygon2DInt(xpoints2, ypoints2);
        } else {
            // The hull either does not exist or cannot be convex. Just
            // return a copy of the argument polygon.
            return copy(poly);
        }
    }

    /**
     * computes slope m and offset b (x = m*y + b) of the edge v->w; a horizontal edge is drawn directly
     */
    @SuppressWarnings("boxing")
    private static void computeEdgeSlope(final Polygon2DInt poly, final int v, final int w, final double[] slope, final SpanConsumer consumer) {
        int v_x = poly.xpoints[v];
        int v_y = poly.ypoints[v];
        int w_x = poly.xpoints[w];
        int w_y = poly.ypoints[w];
        // For a horizontal edge, the whole run is emitted at once as one span from v_x to w_x + 1.
        // The slope stays 0 and b = v_x, so later evaluations of x = m*y + b return v_x.
        if (v_y == w_y) {
            slope[0] = 0;
            slope[1] = v_x;
            consumer.drawSpan(v_y, v_x, w_x + 1);
        } else {
            double wy = w_y;
            double vy = v_y;
            // m = dx/dy, and b is chosen so that x(v_y) = v_x. For v = (0,0) and w = (4,2), m = 2
            // and b = 0, so y = 1 gives x = 2; the double operands avoid integer division.
            slope[0] = (w_x - v_x) / (wy - vy);
            slope[1] = (v_x * w_y - v_y * w_x) / (wy - vy);
        }
    }

    /**
     * Fills a convex polygon row by row, passing each row's span to spans; an empty polygon draws
     * nothing. Vertices must run in the order of (0,0),(1,0),(1,1),(0,1). The reverse winding, or
     * a real concave corner, fails the turn test with "polygon is concave", while collinear
     * corners pass.
     */
    @SuppressWarnings({ "boxing" })
    public static void fillPolygon(final Polygon2DInt poly, final SpanConsumer spans) {
        if (poly.npoints > 0) {
            if (poly == null) {
                throw new IllegalArgumentException("polygon == null");
            }
            if (poly.npoints == 0) {
                throw new IllegalArgumentException("polygon is empty");
            }
            // Appends the first two vertices to the copies so the turn loop also checks the two
            // corners that wrap around the end.
            int[] xpoints2 = Arrays.copyOf(poly.xpoints, poly.npoints + 2);
            xpoints2[poly.npoints] = xpoints2[0];
            xpoints2[poly.npoints + 1] = xpoints2[1];
            int[] ypoints2 = Arrays.copyOf(poly.ypoints, poly.npoints + 2);
            ypoints2[poly.npoints] = ypoints2[0];
            ypoints2[poly.npoints + 1] = ypoints2[1];
            boolean convex = true;
            for (int i = 2; i < xpoints2.length; i++) {
                int ax = xpoints2[i - 2] - xpoints2[i - 1];
                int ay = ypoints2[i - 2] - ypoints2[i - 1];
                int bx = xpoints2[i] - xpoints2[i - 1];
                int by = ypoints2[i] - ypoints2[i - 1];
                // a points from the middle vertex back to the previous one, and b points to the
                // next. For the square above at (1,0), a = (-1,0) and b = (0,1), giving 0*0 -
                // (-1)*1 = 1, which passes.
                if (ay * bx - ax * by < 0) { // concave
                    convex = false;
                    break;
                }
            }
            if (!convex) {
                throw new IllegalArgumentException("polygon is concave");
            }
            final SpanConsumer tmpSpans = spans;
            // Swaps x0 and x1 when needed, so spans reach the caller ordered left to right
            // whichever chain lies on the left.
            SpanConsumer consumer = new SpanConsumer() {
                @Override
                public final void drawSpan(int y, int x0, int x1) {
                    tmpSpans.drawSpan(y, Math.min(x0, x1), Math.max(x0, x1));
                }
            };

            // find indices of  lowest and highest point
            int lowest = 0;
            int highest = 0;
            // Strict comparisons keep the first index holding the minimum and the maximum y when
            // several vertices share them.
            for (int i = 1; i < poly.npoints; i++) {
                if (poly.ypoints[i] < poly.ypoints[lowest]) {
                    lowest = i;
                }
                if (poly.ypoints[i] > poly.ypoints[highest]) {
                    highest = i;
                }
            }

            int v;
            int w;
            // v walks the chain of decreasing indices from the lowest vertex. From here on, lowest
            // is reused as the cursor for the chain of increasing indices, so after the first step
            // it no longer names the lowest vertex. The initial slope arrays are placeholders: y
            // starts at both cursors' y, so both slopes are recomputed on the first pass.
            v = lowest;
            double[] slopeLeft = { 0, poly.ypoints[lowest] }; // first entry is slope m, second b of x=my+b
            w = lowest;
            double[] slopeRight = { 0, poly.ypoints[lowest] };
            // scanning fun
            int y = poly.ypoints[lowest];
            while (y < poly.ypoints[highest]) {
                // When the row reaches the current left end vertex, the cursor steps to the
                // previous index (0 wraps to npoints - 1) and takes that edge's slope; a
                // horizontal edge is drawn right away inside computeEdgeSlope.
                if (y >= poly.ypoints[v]) { // left side
                    w = (v == 0) ? (poly.npoints - 1) : (v - 1);
                    computeEdgeSlope(poly, v, w, slopeLeft, consumer);
                    v = w;
                }
                ;
                // Same step for the right chain, moving to the next index, with npoints wrapping
                // to 0.
                if (y >= poly.ypoints[lowest]) { // right side
                    w = lowest + 1;
                    if (w == poly.npoints) {
                        w = 0;
                    }
                    computeEdgeSlope(poly, lowest, w, slopeRight, consumer);
                    lowest = w;
                }
                ;
                // Rows are filled up to and including the lower of the two chain ends, leaving y
                // one past it so the next pass switches edges. For the triangle (0,0),(4,0),(2,2),
                // the first pass draws the base as the span (0,5) and row 0 as (0,1). Rows 1 and 2
                // then use x = y and x = 4 - y, giving the spans (1,4) and (2,3).
                int endY = Math.min(poly.ypoints[v], poly.ypoints[lowest]);
                for (; y <= endY; y++) {
                    // draw line
                    int leftX = (int) Math.round(y * slopeLeft[0] + slopeLeft[1]);
                    int rightX = (int) Math.round(y * slopeRight[0] + slopeRight[1]);
                    consumer.drawSpan(y, leftX, rightX + 1);
                }
            }
        }
    }

    /**
     * Wraps only polys[0] in a PolygonWrapper and returns a one-element list; any further
     * arguments are left out, and a call with no arguments throws ArrayIndexOutOfBoundsException.
     */
    public static List<Object> wrap(final Polygon2DInt... polys) {
        ArrayList<Object> result = new ArrayList<Object>(1);
        for (int i = 0; i <= 0; i++) {
            final Polygon2DInt polygon = polys[0];
            result.add(new PolygonWrapper(polygon));
        }
        return result;
    }

    /**
     * One PolygonWrapper per polygon in list order, typed as Object in the result, which is sized
     * up front to polys.size().
     */
    public static List<Object> wrapAll(final List<? extends Polygon2DInt> polys) {
        ArrayList<Object> result = new ArrayList<Object>(polys.size());
        for (final Polygon2DInt polygon : polys) {
            result.add(new PolygonWrapper(polygon));
        }
        return (result);
    }

    /**
     * Receives one horizontal span on row y; fillPolygon passes the right end as x + 1 and always
     * sends x0 <= x1.
     */
    public interface SpanConsumer {
        public void drawSpan(int y, int x0, int x1);
    }

    /**
     * Receives one segment; scanFill uses it both for the horizontal fill lines and for the
     * outline edges.
     */
    public interface LineConsumer {
        public void drawLine(int x0, int y0, int x1, int y1);
    }

    /**
     * Draws the edges between consecutive vertices, then the closing edge from the last vertex
     * back to the first, so the polygon needs at least one point; scanFill calls validate
     * beforehand.
     */
    private static void drawOutline(final LineConsumer lc, final Polygon2DInt poly) {
        int v = 0;
        for (int w = 1; w < poly.npoints; w++) {
            lc.drawLine(poly.xpoints[v], poly.ypoints[v], poly.xpoints[w], poly.ypoints[w]);
            v++;
        }
        lc.drawLine(poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1], poly.xpoints[0], poly.ypoints[0]);
    }

    /**
     * Requires at least three vertices and an open point list, because the callers add the closing
     * edge from last to first themselves; a list that repeats its first point at the end is
     * rejected.
     */
    private static void validate(final Polygon2DInt poly) {
        if (poly.npoints == 0) {
            throw new IllegalArgumentException("empty polygon");
        }
        if (poly.npoints < 3) {
            throw new IllegalArgumentException("deteriorated polygon: npoints < 3");
        }
        if (poly.xpoints[0] == poly.xpoints[poly.npoints - 1] && poly.ypoints[0] == poly.ypoints[poly.npoints - 1]) {
            throw new IllegalArgumentException("closed polygon (start point == end point)");
        }
    }

    /**
     * Each triple holds an edge's lower-y start index, its upper-y end index and its dx/dy slope.
     * The crossing at row y is startX + (y - startY) * slope, rounded; an edge from (0,0) to (4,2)
     * has slope 2 and crosses row 1 at 2. Sorting puts the crossings left to right, so consecutive
     * pairs bound the inside runs.
     */
    @SuppressWarnings("boxing")
    private static int[] intersectionsAt(final List<Triple<Integer, Integer, Double>> edges, final int y, final Polygon2DInt poly) { // O(m*nʟᴏɢ(n)), mMax = 2
        int[] result = new int[edges.size()];
        int c = 0;
        for (Triple<Integer, Integer, Double> edge : edges) {
            int startX = poly.xpoints[edge.first];
            int startY = poly.ypoints[edge.first];

            result[c] = (int) Math.round((y - startY) * edge.third + startX);
            c++;
        }
        Arrays.sort(result);
        return result;
    }

    /**
     * Even-odd scanline fill over the slices between distinct vertex y values, followed by the
     * outline. Within a slice only rows with startY <= y < endY are filled, so the topmost vertex
     * row is covered only by the outline. Both branches build the same tables, and y values must
     * be non-negative because they index ytab directly.
     */
    @SuppressWarnings({ "unused", "rawtypes", "boxing", "unchecked" })
    public static void scanFill(final LineConsumer lc, final Polygon2DInt poly) {
        if (useArrayPath) { // do not use edge tables
            validate(poly);
            Rectangle2DInt bounds = poly.getBounds();

            // find all distinvt y-values used already (b)
            int[] ytab = new int[bounds.y + bounds.h + 1]; // for each is 1 element in polygon
            // ytab counts the vertices at each y value; it is sized from the bounds, so it serves
            // as a direct lookup instead of a sort.
            for (int i = 0; i < poly.npoints; i++) {
                ytab[poly.ypoints[i]]++; // count occurrences
            }
            ;
            // select only non-zero occurrences
            int nyvals = 0;
            int[] yvals = new int[ytab.length];
            // Scanning ytab in index order leaves the distinct y values, ascending, in the first
            // nyvals slots of yvals.
            for (int i = 0; i < ytab.length; i++) {
                if (ytab[i] > 0) {
                    yvals[nyvals] = i;
                    nyvals++;
                }
            }

            // edge table (a)
            int[][] edges = new int[Arrays.copyOf(yvals, nyvals).length - 1][2]; // start/end y-value
            // Each slice runs between two neighbouring distinct y values, so nyvals values give
            // nyvals - 1 slices. For (0,0),(4,2),(0,4) the slices are [0,2] and [2,4]; a polygon
            // with all its vertices on one row gets none and only its outline is drawn.
            for (int i = 0; i < edges.length; i++) {
                edges[i][0] = yvals[i]; // min
                edges[i][1] = yvals[i + 1]; // max
            }
            ;

            // all edges (c)
            int[][] allEdges = new int[poly.npoints][2]; // start/end index
            int nEdges = 0;
            {
                // Each edge, including the closing one, is stored as [lower-y index, higher-y
                // index]. Horizontal edges are skipped, since they never meet a scanline at a
                // single x. The example yields [0,1], [1,2] and [0,2].
                int i0 = 0;
                for (int i = 1; i < poly.npoints; i++) {
                    int y0 = poly.ypoints[i0];
                    int y1 = poly.ypoints[i];
                    if (y0 > y1) {
                        allEdges[nEdges][0] = i;
                        allEdges[nEdges][1] = i0;
                        nEdges++;
                    } else if (y0 < y1) {
                        allEdges[nEdges][0] = i0;
                        allEdges[nEdges][1] = i;
                        nEdges++;
                    }
                    i0++;
                }
                // add first segment (from last to first index)
                int i = poly.npoints - 1;
                int y0 = poly.ypoints[i];
                int y1 = poly.ypoints[0];
                if (y0 > y1) {
                    allEdges[nEdges][0] = 0;
                    allEdges[nEdges][1] = i;
                    nEdges++;
                } else if (y0 < y1) {
                    allEdges[nEdges][0] = i;
                    allEdges[nEdges][1] = 0;
                    nEdges++;
                }
            }

            // slope table (d)
            double[] slopes = new double[nEdges];
            // dx/dy for each stored edge; with horizontal edges left out there is no division by
            // zero. The example gives 2, -2 and 0.
            for (int i = 0; i < nEdges; i++) {
                int[] edge = allEdges[i];
                int x0 = poly.xpoints[edge[0]];
                int y0 = poly.ypoints[edge[0]];
                int x1 = poly.xpoints[edge[1]];
                int y1 = poly.ypoints[edge[1]];
                slopes[i] = (x1 - x0) / (double) (y1 - y0);
            }

            // value table (b)
            EdgeTable edgeTab = new EdgeTable(edges.length);
            // For each slice, marks the edges whose y range overlaps the open interval between its
            // ends. In slice [0,2], edge [1,2] spans 2..4 and is left out, leaving [0,1] and
            // [0,2].
            for (int i = 0; i < edges.length; i++) {
                int[] edge = edges[i];
                boolean[] eActive = new boolean[nEdges];
                int nEActive = 0;
                for (int i2 = 0; i2 < nEdges; i2++) {
                    int[] eGlob = allEdges[i2];
                    int y0 = poly.ypoints[eGlob[0]];
                    int y1 = poly.ypoints[eGlob[1]];
                    if (y1 > edge[0] && y0 < edge[1]) {
                        eActive[i2] = true;
                        nEActive++;
                    } else {
                        eActive[i2] = false;
                    }
                }
                // A second pass copies the marked edges and their slopes into an EdgeList sized by
                // the count from the first pass.
                EdgeList edgeSet = new EdgeList(nEActive);
                int k = 0;
                for (int i2 = 0; i2 < nEdges; i2++) {
                    int[] edge2 = allEdges[i2];
                    int y0 = poly.ypoints[edge2[0]];
                    int y1 = poly.ypoints[edge2[1]];
                    if (eActive[i2]) {
                        edgeSet.pairs[k] = edge2;
                        edgeSet.slopes[k] = slopes[i2];
                        k++;
                    }
                }
                edgeTab.edges[i] = edge;
                edgeTab.activeLists[i] = edgeSet;
            }

            for (int i = 0; i < edgeTab.edgeCount; i++) {
                final int[] interval = edgeTab.edges[i];
                int startY = interval[0];
                int endY = interval[1];
                EdgeList activeList = edgeTab.activeLists[i]; // active list AL at run time is a subset of a scanning plane;
                // Row 1 of slice [0,2] meets [0,1] at 0 + 2*1 = 2 and [0,2] at 0; sorted to [0,2],
                // these are drawn as one line. An odd count leaves the last crossing unpaired and
                // undrawn.
                for (int y = startY; y < endY; y++) {
                    // compute intersections with scanline y
                    int[] interSections = new int[activeList.count];
                    for (int j = 0; j < activeList.count; j++) {
                        int[] currentEdge = activeList.pairs[j];
                        int x = poly.xpoints[currentEdge[0]];
                        int ystart = poly.ypoints[currentEdge[0]];
                        double deltaY = y - ystart;
                        interSections[j] = (int) Math.round(x + activeList.slopes[j] * deltaY);
                    }
                    ;
                    // draw between pairs of intersections
                    Arrays.sort(interSections); // O(m*nʟᴏɢ(n)), mMax = 2
                    int c = 0;
                    for (int k = 1; k < interSections.length; k += 2) {
                        int x0 = interSections[c];
                        int x1 = interSections[k];
                        lc.drawLine(x0, y, x1, y);
                        c += 2;
                    }
                }
            }
            drawOutline(lc, poly);
        } else {
            // Tuple form: each slice becomes a Pair of its [min,max] interval and a list of
            // Triple(start index, end index, slope). The pairs are kept in a raw list and cast
            // back when drawing, and the crossings come from intersectionsAt.
            validate(poly);
            // 1. scan convert vertices using linetable approach (y-values must be disjunct)
            @SuppressWarnings("rawtypes")
            List span1 = new ArrayList();

            Rectangle2DInt bounds = poly.getBounds();

            // find all distinvt y-values used already (b)
            int[] ytab = new int[bounds.y + bounds.h + 1]; // for each is 1 element in polygon
            for (int i = 0; i < poly.npoints; i++) {
                ytab[poly.ypoints[i]]++; // count occurrences
            }
            ;
            // select only non-zero occurrences
            int nyvals = 0;
            int[] yvals = new int[ytab.length];
            for (int i = 0; i < ytab.length; i++) {
                if (ytab[i] > 0) {
                    yvals[nyvals] = i;
                    nyvals++;
                }
            }

            // edge table (a1)
            int[][] edges = new int[Arrays.copyOf(yvals, nyvals).length - 1][2]; // start/end y-value
            for (int i = 0; i < edges.length; i++) {
                edges[i][0] = yvals[i]; // min
                edges[i][1] = yvals[i + 1]; // max
            }
            ;

            // all edges (b1)
            int[][] allEdges = new int[poly.npoints][2]; // start/end index
            int nEdges = 0;
            {
                int i0 = 0;
                for (int i = 1; i < poly.npoints; i++) {
                    int y0 = poly.ypoints[i0];
                    int y1 = poly.ypoints[i];
                    if (y0 > y1) {
                        allEdges[nEdges][0] = i;
                        allEdges[nEdges][1] = i0;
                        nEdges++;
                    } else if (y0 < y1) {
                        allEdges[nEdges][0] = i0;
                        allEdges[nEdges][1] = i;
                        nEdges++;
                    }
                    i0++;
                }
                // add first segment (from last to first index)
                int i = poly.npoints - 1;
                int y0 = poly.ypoints[i];
                int y1 = poly.ypoints[0];
                if (y0 > y1) {
                    allEdges[nEdges][0] = 0;
                    allEdges[nEdges][1] = i;
                    nEdges++;
                } else if (y0 < y1) {
                    allEdges[nEdges][0] = i;
                    allEdges[nEdges][1] = 0;
                    nEdges++;
                }
            }

            // slope table (B1) (only used to avoid recomputing slops for every line)
            double[] slopes = new double[nEdges];
            for (int i = 0; i < nEdges; i++) {
                int[] edge = allEdges[i];
                int x0 = poly.xpoints[edge[0]];
                int y0 = poly.ypoints[edge[0]];
                int x1 = poly.xpoints[edge[1]];
                int y1 = poly.ypoints[edge[1]];
                slopes[i] = (x1 - x0) / (double) (y1 - y0);
            }

            // value table (B2)
            for (int[] interval : edges) {
                List valSet = new ArrayList();
                for (int i = 0; i < nEdges; i++) {
                    int[] edge = allEdges[i];
                    int y0 = poly.ypoints[edge[0]];
                    int y1 = poly.ypoints[edge[1]];
                    if (y1 > interval[0] && y0 < interval[1]) {
                        valSet.add(Tuples.triple(edge[0], edge[1], slopes[i]));
                    }
                }
                span1.add(Tuples.pair(interval, valSet));
            }

            // draw line loop
            for (Object o : span1) {
                // Restores the pair type that the build loop above added to the untyped list.
                Pair<int[], List<Triple<Integer, Integer, Double>>> p = (Pair<int[], List<Triple<Integer, Integer, Double>>>) o;
                int startY = p.first[0];
                int endY = p.first[1];
                List<Triple<Integer, Integer, Double>> valSet = p.second;
                for (int y = startY; y < endY; y++) {
                    // compute intersections
                    int[] interSections = PolygonUtil.intersectionsAt(valSet, y, poly);
                    // draw between pairs of intersections
                    int c = 0;
                    for (int i = 1; i < interSections.length; i += 2) {
                        int x0 = interSections[c];
                        int x1 = interSections[i];
                        lc.drawLine(x0, y, x1, y);
                        c += 2;
                    }
                }
            }
            drawOutline(lc, poly);
        }
    }

    /**
     * Builds a new polygon whose x values come from the original y values and whose y values come
     * from the x values. Each set passes through VectorUtil.reverseInts as a copy trimmed to
     * npoints, so the source arrays themselves are never handed over.
     */
    public static Polygon2DInt swapAxes(final Polygon2DInt poly) {
        return new Polygon2DInt(VectorUtil.reverseInts(Arrays.copyOf(poly.ypoints, poly.npoints)),
                VectorUtil.reverseInts(Arrays.copyOf(poly.xpoints, poly.npoints)), poly.npoints);
    }

    /**
     * New polygon mirrored by y' = height - y, so with height 10 a y of 3 becomes 7; the input is
     * left unchanged because both arrays are copied first.
     */
    public static Polygon2DInt flipY(final Polygon2DInt poly, final int height) {
        Polygon2DInt result = new Polygon2DInt(Arrays.copyOf(poly.xpoints, poly.npoints), Arrays.copyOf(poly.ypoints, poly.npoints), poly.npoints);
        for (int i = 0; i < result.npoints; i++) {
            result.ypoints[i] = height - result.ypoints[i];
        }
        return result;
    }

    /**
     * Same mirror on x: with width 10, x = 3 becomes 7; the input stays unchanged.
     */
    public static Polygon2DInt flipX(final Polygon2DInt poly, final int width) {
        Polygon2DInt result = new Polygon2DInt(Arrays.copyOf(poly.xpoints, poly.npoints), Arrays.copyOf(poly.ypoints, poly.npoints), poly.npoints);
        for (int i = 0; i < result.npoints; i++) {
            result.xpoints[i] = width - result.xpoints[i];
        }
        return result;
    }

    /**
     * Per-slice table for the array branch of scanFill. Slot i holds the slice's [minY, maxY] and
     * the EdgeList of the edges active in it, and every slot is filled before drawing starts.
     */
    @SuppressWarnings("synthetic-access")
    private static final class EdgeTable {

        public final int edgeCount;
        public final int[][] edges; // first 2 values are y(start,end)
        /**
         * activeLists[i] belongs to the interval in edges[i].
         */
        public final EdgeList[] activeLists;

        public EdgeTable(final int size) {
            edgeCount = size;
            edges = new int[size][];
            activeLists = new EdgeList[size];

        }

    }

    /**
     * Parallel arrays: slot k holds one edge's [lower-y index, higher-y index] pair and its dx/dy
     * slope, and count equals the length of both arrays.
     */
    @SuppressWarnings("synthetic-access")
    private static final class EdgeList {

        public final int count;
        public final int[][] pairs; // start/end point indices of each edge
        public final double[] slopes;

        public EdgeList(final int size) {
            count = size;
            pairs = new int[size][];
            slopes = new double[size];

        }

    }

}
