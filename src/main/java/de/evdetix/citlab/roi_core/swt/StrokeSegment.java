package de.evdetix.citlab.roi_core.swt;

import de.seltarel.imaging.types.Shapes.Coordinates;
import de.seltarel.math.geom2d.types.Point2DInt;

/**
 * One edge between two kept contour points. getX is its length, used as grouping weight. getY is
 * its opposite distance, used as sort key.
 */
public final class StrokeSegment implements Coordinates {

    /**
     * steps along the normal to the opposite edge (10000 if none was found)
     */
    public int oppositeDistance = 10000;

    /**
     * position on the original contour
     */
    public final int index;
    /**
     * first element of this segment
     */
    public int startX, startY;

    /**
     * second element of this segment
     */
    public int endX, endY;
    /**
     * median point between startpoint and endpoint (subpixel accuracy)
     */
    public double midX, midY;
    /**
     * arclength of this segment
     */
    double length;
    /**
     * normalized direction vector (= contour along this segment)
     */
    private Direction direction;
    /**
     * normalized normal vector (= normal along the contour within this segment)
     */
    Direction normal;

    public double halfLength;

    public StrokeSegment(Point2DInt p1, Point2DInt p2, int index) {
        this.index = index;

        // midpoint and length of the contour edge
        this.startX = p1.x;
        this.startY = p1.y;

        this.endX = p2.x;
        this.endY = p2.y;

        this.midX = (this.endX + this.startX) / 2.0;
        this.midY = (this.endY + this.startY) / 2.0;

        this.length = Math.sqrt(Math.pow(this.endX - this.startX, 2) + Math.pow(this.endY - this.startY, 2));

        // normalized direction and normal vector between the two points
        double normLength = Math.sqrt(Math.pow(this.startX - this.endX, 2) + Math.pow(this.startY - this.endY, 2));
        // The direction points from end to start, and the normal is that vector turned by 90
        // degrees. Points from StrokeWidthAnalyzer are distinct and at least 1.5 apart, so
        // normLength is never 0 there.
        this.direction = new Direction((this.startX - this.endX) / normLength, (this.startY - this.endY) / normLength);

        this.normal = new Direction(-this.direction.dirY, this.direction.dirX);


        // This equals length / 2. For example, from (0,0) to (3,4) the length is 5 and halfLength
        // is 2.5.
        if (this.direction.dirX != 0) {
            this.halfLength = Math.abs((this.endX - this.midX) / this.direction.dirX);
        } else {
            this.halfLength = Math.abs((this.endY - this.midY) / this.direction.dirY);
        }
    }

    @Override
    public final double getX() {
        return this.length;
    }

    @Override
    public final double getY() {
        return this.oppositeDistance;
    }
}
