/*
 * Holds one run of an analyzer's stroke segments with their summed length; the analyzer's
 * computeAverageWidth later fills center, bounds, length-weighted mean width and variance.
 */
package de.evdetix.citlab.roi_core.swt;

import de.seltarel.imaging.types.Shapes.Anchor;
import de.seltarel.imaging.types.Shapes.Coordinates;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SegmentGroup implements Anchor {
    List<Coordinates> segments;
    double totalWeight = 0;
    Point2DInt center = new Point2DInt();
    public Rectangle2DInt bounds;
    public double averageWidth = 0;
    double variance = 0;
    public boolean valid = true;
    public int contourIndex = -1;

    public SegmentGroup(ArrayList<Coordinates> segments, int from, int to, double totalWeight, int contourIndex) {
        // subList returns a view, so sorting this group's segments reorders that range of the
        // caller's list in place.
        this.segments = segments.subList(from, to);
        this.totalWeight = totalWeight;
        this.contourIndex = contourIndex;
    }

    /**
     * Inner, non-static class, so it is created through a group instance; it orders segments by
     * getY, the opposite distance, largest first.
     */
    public final class WeightComparator implements Comparator<Coordinates> {

        @Override
        public final int compare(Coordinates seg1, Coordinates seg2) {
            return -Double.compare(seg1.getY(), seg2.getY());
        }
    }
}
