/*
 * Builds per-component shape data for RegionExtractor: a Component keeps its pixel list, bounding
 * box and a thickness used by the merge rules, and LabelledImage pairs a label array with its
 * label-to-component map.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.Arrays;
import java.util.HashMap;

public final class RegionMap {

    public interface LabelledImage {

        int[][] getLabels();

        HashMap<Integer, RegionMap.Component> getLabelMap();
    }

    public static final class Component {

        public Component(Polygon2DInt polygon, boolean useAverageThickness) {
            this.polygon = polygon;
            this.bounds = this.polygon.getBounds();
            this.mask = new boolean[this.bounds.h][this.bounds.w];

            //compute thickness
            if (useAverageThickness) {
                // Thickness is measured per bounding-box column as the span from the first to the
                // last set pixel, gaps included; columns without pixels keep 0.
                int[] thickness = new int[this.bounds.w];

                //build mask
                for (int i = 0; i < polygon.npoints; ++i) {
                    this.mask[polygon.ypoints[i] - this.bounds.y][polygon.xpoints[i] - this.bounds.x] = true;
                }
                int[] topMap = new int[thickness.length];
                int[] botMap = new int[thickness.length];
                Arrays.fill(topMap, -1);
                Arrays.fill(botMap, -1);

                boolean[] cMask;
                boolean[] rMask;
                // One pass fills both maps: row y from the top sets topMap, and the mirrored row
                // mask.length-1-y sets botMap, each only at its first hit.
                for (int y = 0; y < this.mask.length; ++y) {
                    cMask = this.mask[y];
                    rMask = this.mask[this.mask.length - 1 - y];
                    for (int x = 0; x < cMask.length; ++x) {
                        if (cMask[x] && topMap[x] == -1) {
                            //add top pos
                            topMap[x] = y;
                        }
                        if (rMask[x] && botMap[x] == -1) {
                            //add bot pos
                            botMap[x] = (mask.length - 1) - y;
                        }
                    }
                }

                for (int i = 0; i < botMap.length; ++i) {
                    int top = topMap[i];
                    int bot = botMap[i];
                    if (top != -1 && bot != -1) {
                        thickness[i] = bot - top + 1;
                    }
                }

                //sort the thickness array and average its upper half
                Arrays.sort(thickness);
                // Example: spans 3, 5, 0, 4 sort to 0, 3, 4, 5; the upper half 4 and 5 averages
                // 4.5, rounded to 5, so small spans in the lower half are ignored.
                int average = 0;
                int intValue = 0;
                for (int i = thickness.length / 2; i < thickness.length; ++i) {
                    intValue = intValue + 1;
                    average = average + thickness[i];
                }
                this.thickness = (int) Math.round(average / (double) intValue);
            } //use thickness = height.
            else {
                this.thickness = bounds.h;
            }
        }
        /**
         * Package-private so RegionExtractor reads polygon, bounds and thickness directly; the
         * polygon holds every pixel of the component.
         */
        Polygon2DInt polygon;
        Rectangle2DInt bounds;
        private boolean[][] mask;

        int thickness;
    }

}
