/*
 * Joins polygons whose bounding boxes are no wider than tall and lie close side by side. The input
 * list is sorted in place by bounding-box centre x and then copied into a working list. That list
 * is scanned repeatedly. The first qualifying pair is merged into the left polygon's slot, the
 * right polygon is removed, and the scan restarts from the beginning. It stops once a full pass
 * finds no merge.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public final class PolygonMerger2 {

    /**
     * Orders polygons by the integer centre of their bounding box, x + w/2 with integer division.
     * For example, x=10 and w=5 give 12.
     */
    private static final class CenterXComparator implements Comparator<Polygon2DInt> {

        private CenterXComparator() {
        }

        @Override
        public final int compare(Polygon2DInt p1, Polygon2DInt p2) {
            Rectangle2DInt b1 = p1.getBounds();
            Rectangle2DInt b2 = p2.getBounds();
            return Integer.compare(b1.x + (b1.w / 2), b2.x + (b2.w / 2));
        }
    }

    public static ArrayList<Polygon2DInt> mergeNarrowPolygons(ArrayList<Polygon2DInt> polygons) {
        // sort by center X
        Collections.sort(polygons, new CenterXComparator());
        // Merges happen on this copy, so the caller's list keeps all its polygons but is left
        // sorted.
        ArrayList<Polygon2DInt> mergedPolys = new ArrayList<>();
        for (Polygon2DInt temp : polygons) {
            mergedPolys.add(temp);
        }
        boolean valid = true;
        while (valid) {
            valid = false;
            outer:
            for (int i = 0; i < mergedPolys.size() - 1; i++) {
                Polygon2DInt self = mergedPolys.get(i);
                // Only boxes at most as wide as they are tall can take part. A zero-height box is
                // skipped before the ratio is taken. For example, w=10 and h=20 give 0.5, which
                // qualifies.
                if (self.getBounds().h == 0 || (double) self.getBounds().w / self.getBounds().h > 1) {
                    continue;
                }
                ListIterator<Polygon2DInt> li = mergedPolys.listIterator(i + 1);
                while (li.hasNext()) {
                    Polygon2DInt other = li.next();
                    if ((double) other.getBounds().w / other.getBounds().h > 1) {
                        continue;
                    }
                    // The first candidate that starts more than 25 px right of self's right edge
                    // ends the search for partners of self.
                    if (other.getBounds().x > self.getBounds().x + self.getBounds().w + 25) {
                        break;
                    }
                    // vertical gap between both boxes (negative if they overlap)
                    int sY = Math.max(self.getBounds().y, other.getBounds().y);
                    int eY = Math.min(self.getBounds().y + self.getBounds().h - 1,
                            other.getBounds().y + other.getBounds().h - 1);
                    int val = sY - eY;
                    // Boxes merge only if the vertical gap is under a quarter of the taller box's
                    // height, and any overlap passes. For example, heights 40 and 60 with a gap of
                    // 12 pass, since 12 < 15.
                    if (val < .25 * Math.max(self.getBounds().h, other.getBounds().h)) 
                    {
                        // horizontal gap between both boxes (negative if they overlap)
                        int ex = Math.max(self.getBounds().x, other.getBounds().x);
                        int sx = Math.min(self.getBounds().x + self.getBounds().w - 1,
                                other.getBounds().x + other.getBounds().w - 1);
                        // The horizontal gap must be below 5. For example, with self spanning x
                        // 10..19 and other spanning 22..30, ex=22 and sx=19, giving a gap of 3.
                        if (ex - sx < 5) {
                            Polygon2DInt merge = PolygonUtil.copy(self);
                            PolygonUtil.append2(merge, other);
                            // Adds one point per row of the vertical gap, placed in the middle of
                            // the horizontal gap. When the boxes overlap vertically, eY is at
                            // least sY and no points are added.
                            for (int y = eY; y < sY; y++) {
                                merge.addPoint((sx + ex) / 2, y);
                            }
                            // Removing through the iterator shifts later indices, so the scan
                            // breaks out and restarts with valid set to true.
                            mergedPolys.set(i, merge);
                            li.remove();
                            valid = true;
                            break outer;
                        }
                    }
                }
            }
        }
        return mergedPolys;
    }

}
