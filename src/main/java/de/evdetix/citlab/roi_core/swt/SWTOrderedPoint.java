/*
 * Integer contour point that also carries its position in the contour sequence, which the analyzer
 * renumbers during thinning and then uses to find adjacent points.
 */
package de.evdetix.citlab.roi_core.swt;

import de.seltarel.math.geom2d.types.Point2DInt;

public class SWTOrderedPoint extends Point2DInt {
    public int index;

    public SWTOrderedPoint(Point2DInt pos, int index) {
        this.x = pos.x;
        this.y = pos.y;
        this.index = index;
    }

    /**
     * Rotates about the origin in a y-up frame by the angle whose cosine and sine are given,
     * truncating results toward zero.
     */
    public void rotate(double cosWiggleAngle, double sinWiggleAngle) {
        int x = this.x;
        int y = -this.y;

        this.x = (int) (x * cosWiggleAngle - y * sinWiggleAngle);
        this.y = -(int) (y * cosWiggleAngle + x * sinWiggleAngle);
    }
}
