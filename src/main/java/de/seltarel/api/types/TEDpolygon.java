package de.seltarel.api.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A translatable polygon that informs its parent about changes.
 */
public class TEDpolygon implements Serializable
{
    /**
     * Serialization also writes parent, so a parent that is not Serializable makes writing fail
     * with NotSerializableException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Underlying polygon
     */
    private Polygon2DInt poly2DInt;

    /**
     * Direct parent
     */
    private final PolygonParent parent;

    /**
     * Create new TEDpolygon based on the given polygon.
     *
     * @param poly2d The underlying polygon to use.
     * @param parent The parent to notify
     */
    public TEDpolygon(final Polygon2DInt poly2d, final PolygonParent parent)
    {
        // Keeps the given polygon without copying, so translate and movePoint change the caller's
        // object too.
        this.poly2DInt = poly2d;
        this.parent = parent;
    }

    /**
     * Get a copy of the underlying polygon.
     *
     * @return the underlying polygon
     */
    public Polygon2DInt getPolygon()
    {
        // Copies point by point, so callers can change the result without affecting this polygon
        // or notifying the parent.
        Polygon2DInt resultPoly = new Polygon2DInt();
        for (int i = 0; i < poly2DInt.npoints; i++)
        {
            resultPoly.addPoint(poly2DInt.xpoints[i], poly2DInt.ypoints[i]);
        }
        return resultPoly;
    }

    /**
     * Get a copy of the underlying polygon translated relatively to the bounds of the parent polygon ({@link
     * TEDpolygon#parent}).
     *
     * @return the underlying polygon with coordinates relative to the upper left corner of the parent's bounds
     */
    public Polygon2DInt getPolygonTrans()
    {
        // prepare result
        Polygon2DInt resultPoly = getPolygon();
        // prepare translation
        final Rectangle2DInt parentBounds = parent.getPolygon().getPolygon().getBounds();
        // Shifts points by the negated origin of the parent bounds. For example, parent bounds at
        // (100, 40) turn point (130, 55) into (30, 15).
        final double[] translateArray =
        {-parentBounds.x, -parentBounds.y};
        final double[] from = new double[2];
        final double[] to = new double[2];
        for (int i = 0; i < resultPoly.npoints; i++)
        {
            // original point
            from[0] = resultPoly.xpoints[i];
            from[1] = resultPoly.ypoints[i];
            // translate coordinates
            for (int j = 0; j < 2; j++)
            {
                to[j] = from[j] + translateArray[j];
            }
            // The inputs are whole numbers, so rounding returns them unchanged.
            resultPoly.xpoints[i] = (int) Math.round(to[0]);
            resultPoly.ypoints[i] = (int) Math.round(to[1]);
        }
        // update polygon
        resultPoly.invalidate();
        return resultPoly;
    }

    /**
     * Translates this polygon for the given offsets.
     *
     * @param deltaX x offset
     * @param deltaY y offset
     */
    public void translate(final int deltaX, final int deltaY)
    {
        // Zero offsets do nothing, so the parent is not notified for a no-op.
        if (deltaX != 0 || deltaY != 0)
        {
            poly2DInt.translate(deltaX, deltaY);
            // The parent is notified after the move, so it sees the new coordinates.
            parent.polygonChanged(this);
        }
    }

    /**
     * Moves the first point with the given source coordinates to the given destination coordinates.
     *
     * @param srcX source x coordinate
     * @param srcY source y coordinate
     * @param dstX destination x coordinate
     * @param dstY destination y coordinate
     *
     * @return {@code true} if a point was moved
     */
    public boolean movePoint(final int srcX, final int srcY, final int dstX, final int dstY)
    {
        // Equal source and destination return false without scanning or notifying.
        if (srcX != dstX || srcY != dstY)
        {
            for (int i = 0; i < poly2DInt.npoints; i++)
            {
                // Only the first matching vertex moves. With two vertices at (5, 5), the second
                // stays where it is.
                if (poly2DInt.xpoints[i] == srcX && poly2DInt.ypoints[i] == srcY)
                {
                    poly2DInt.xpoints[i] = dstX;
                    poly2DInt.ypoints[i] = dstY;
                    // inform parent
                    parent.polygonChanged(this);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the given points to the given new x and y coordinates, stopping after the first source point that
     * matched any point of the polygon.
     *
     * @param srcXs source x coordinates
     * @param srcYs source y coordinates
     * @param dstXs destination x coordinates
     * @param dstYs destination y coordinates
     *
     * @return {@code true} if points were moved
     */
    public boolean movePoints(final int[] srcXs, final int[] srcYs, final int[] dstXs, final int[] dstYs)
    {
        boolean success = false;
        // All four arrays must have the same length, otherwise IllegalArgumentException is thrown
        // before any point moves.
        if (srcXs.length != srcYs.length || dstXs.length != dstYs.length || srcXs.length != dstXs.length)
        {
            throw new IllegalArgumentException(
                    "number of x and y part of source and destination points does not fit");
        }
        for (int i = 0; i < srcXs.length; i++)
        {
            // Pairs whose source equals their destination are skipped.
            if (!(srcXs[i] == dstXs[i] && srcYs[i] == dstYs[i]))
            {
                success = false;
                // Unlike movePoint, every vertex matching this source moves.
                for (int j = 0; j < poly2DInt.npoints; j++)
                {
                    if (poly2DInt.xpoints[j] == srcXs[i] && poly2DInt.ypoints[j] == srcYs[i])
                    {
                        poly2DInt.xpoints[j] = dstXs[i];
                        poly2DInt.ypoints[j] = dstYs[i];
                        success = true;
                    }
                }
                if (success)
                {
                    // inform parent
                    parent.polygonChanged(this);
                    // Stops at the first pair that moved anything and notifies the parent once. If
                    // pair 0 matches, pairs 1 and 2 are never applied. Empty arrays return false.
                    break;
                }
            }
        }
        return success;
    }

    private void readObject(final ObjectInputStream aInputStream) throws IOException, ClassNotFoundException
    {
        // Default deserialization only, so fields are restored as they were written.
        aInputStream.defaultReadObject();
    }

}
