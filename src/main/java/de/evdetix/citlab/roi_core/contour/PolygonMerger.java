/*
 * Merges and compares regions stored as column strips: one y value per integer column along a top
 * run and a bottom run, or a rectangle when a polygon has at most four points. merge takes per
 * column the widest span covered by either region and emits a strip polygon in the same layout, so
 * its result can be passed to merge again. overlapRatio walks the columns shared by two regions
 * and sums how much of the shorter vertical span in each column lies inside the other.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

public class PolygonMerger {

    private static final Logger2 LOG = Logger2.forTag( PolygonMerger.class.getName() );

    /**
     * @param zone1 region of interest 1
     * @param zone2 region of interest 2
     * @return the merge polygon
     */
    public static Polygon2DInt merge( Polygon2DInt zone1, Polygon2DInt zone2 ) {

        //Helper Arrays
        int[] upper, lower;
        // reco1_* and reco2_* keep each zone's column range once xmin and xmax are reused for the
        // second zone and for the union.
        int xmax, xmin, reco1_xmin, reco1_xmax, reco2_xmin, reco2_xmax;
        upper = new int[zone1.npoints / 2];
        lower = new int[zone1.npoints / 2];
        xmin = 100000;
        xmax = 0;
        // More than four points means a strip: the first npoints/2 points must hold one point per
        // consecutive column, so index k of upper and lower maps to column xmin + k.
        if( zone1.npoints > 4 ) {
            // If the first run goes left to right, point k pairs with its mirror npoints-1-k;
            // otherwise arrays fill from the middle outwards so index 0 stays leftmost. With 6
            // points at x = 2,1,0,0,1,2, upper takes points 2,1,0 and lower points 3,4,5.
            if( zone1.xpoints[1] > zone1.xpoints[0] ) {
                for( int k = 0; k < zone1.npoints / 2; k++ ) {
                    if( zone1.xpoints[k] < xmin ) {
                        xmin = zone1.xpoints[k];
                    }
                    if( zone1.xpoints[k] > xmax ) {
                        xmax = zone1.xpoints[k];
                    }
                    upper[k] = zone1.ypoints[k];
                    lower[k] = zone1.ypoints[zone1.npoints - 1 - k];
                }
            } else {
                for( int k = 0; k < zone1.npoints / 2; k++ ) {
                    if( zone1.xpoints[k] < xmin ) {
                        xmin = zone1.xpoints[k];
                    }
                    if( zone1.xpoints[k] > xmax ) {
                        xmax = zone1.xpoints[k];
                    }
                    upper[k] = zone1.ypoints[zone1.npoints / 2 - 1 - k];
                    lower[k] = zone1.ypoints[zone1.npoints / 2 + k];
                }

            }
            // After the swap upper holds the larger y, whichever run came first; the merge loop
            // relies on this when it takes max of uppers and min of lowers.
            if( upper[0] <= lower[0] ) {
                //swap
                int[] temp = upper;
                upper = lower;
                lower = temp;
            }
        } else {
            // With four or fewer points the zone is an axis-aligned rectangle given by opposite
            // corners 0 and 2, and one y pair stands for every column.
            upper[0] = Math.max( zone1.ypoints[0], zone1.ypoints[2] );
            upper[1] = upper[0];
            lower[0] = Math.min( zone1.ypoints[0], zone1.ypoints[2] );
            lower[1] = lower[0];
            if( upper[0] <= lower[0] ) {
                //swap
                int[] temp = upper;
                upper = lower;
                lower = temp;
            }
            xmin = Math.min( zone1.xpoints[0], zone1.xpoints[2] );
            xmax = Math.max( zone1.xpoints[0], zone1.xpoints[2] );
        }
        reco1_xmin = xmin;
        reco1_xmax = xmax;

        //Helper Arrays
        int[] upper1 = new int[zone2.npoints / 2];
        int[] lower1 = new int[zone2.npoints / 2];
        xmin = 100000;
        xmax = 0;

        if( zone2.npoints > 4 ) {
            if( zone2.xpoints[1] > zone2.xpoints[0] ) {
                for( int k = 0; k < zone2.npoints / 2; k++ ) {
                    if( zone2.xpoints[k] < xmin ) {
                        xmin = zone2.xpoints[k];
                    }
                    if( zone2.xpoints[k] > xmax ) {
                        xmax = zone2.xpoints[k];
                    }
                    upper1[k] = zone2.ypoints[k];
                    lower1[k] = zone2.ypoints[zone2.npoints - 1 - k];
                }
            } else {
                for( int k = 0; k < zone2.npoints / 2; k++ ) {
                    if( zone2.xpoints[k] < xmin ) {
                        xmin = zone2.xpoints[k];
                    }
                    if( zone2.xpoints[k] > xmax ) {
                        xmax = zone2.xpoints[k];
                    }
                    upper1[k] = zone2.ypoints[zone2.npoints / 2 - 1 - k];
                    lower1[k] = zone2.ypoints[zone2.npoints / 2 + k];
                }
            }
            if( upper1[0] <= lower1[0] ) {
                //swap
                int[] temp = upper1;
                upper1 = lower1;
                lower1 = temp;
            }
        } else {
            upper1[0] = Math.max( zone2.ypoints[0], zone2.ypoints[2] );
            upper1[1] = upper1[0];
            lower1[0] = Math.min( zone2.ypoints[0], zone2.ypoints[2] );
            lower1[1] = lower1[0];
            if( upper1[0] <= lower1[0] ) {
                //swap
                int[] temp = upper1;
                upper1 = lower1;
                lower1 = temp;
            }
            xmin = Math.min( zone2.xpoints[0], zone2.xpoints[2] );
            xmax = Math.max( zone2.xpoints[0], zone2.xpoints[2] );
        }
        reco2_xmin = xmin;
        reco2_xmax = xmax;

        xmin = Math.min( reco1_xmin, reco2_xmin );
        xmax = Math.max( reco1_xmax, reco2_xmax );
        // One entry per integer column of the union range; ranges 0..2 and 5..6 give 7 columns.
        int[] xpoints = new int[xmax - xmin + 1];
        int[] mergedLower = new int[xmax - xmin + 1];
        int[] mergedUpper = new int[xmax - xmin + 1];

        for( int k = 0; k < xpoints.length; k++ ) {
            // These sentinels mark a zone that misses this column, so min and max pick the other
            // zone's value.
            int lower1_k = 100000;
            int upper1_k = -1;
            int lower2_k = 100000;
            int upper2_k = -1;
            xpoints[k] = xmin + k;

            if( reco1_xmin <= xmin + k && reco1_xmax >= xmin + k ) {
                if( zone1.npoints > 4 ) {
                    lower1_k = lower[xmin + k - reco1_xmin];
                    upper1_k = upper[xmin + k - reco1_xmin];
                } else {
                    lower1_k = lower[0];
                    upper1_k = upper[0];
                }
            }
            if( reco2_xmin <= xmin + k && reco2_xmax >= xmin + k ) {
                if( zone2.npoints > 4 ) {
                    lower2_k = lower1[xmin + k - reco2_xmin];
                    upper2_k = upper1[xmin + k - reco2_xmin];
                } else {
                    lower2_k = lower1[0];
                    upper2_k = upper1[0];
                }
            }

            mergedLower[k] = Math.min( lower1_k, lower2_k );
            mergedUpper[k] = Math.max( upper1_k, upper2_k );
            // Columns covered by neither zone inherit the previous column's span. Tracing
            // rectangles x 0..2, y 10..20 and x 5..6, y 15..30: columns 3 and 4 keep 10..20,
            // columns 5 and 6 get 15..30. Column 0 always lies in a zone.
            if( k > 0 && mergedLower[k] == 100000 ) {
                mergedLower[k] = mergedLower[k - 1];
            }
            if( k > 0 && mergedUpper[k] == -1 ) {
                mergedUpper[k] = mergedUpper[k - 1];
            }
        }
        // Points run left to right along mergedUpper and back along mergedLower, the layout the
        // strip branch above reads.
        Polygon2DInt result = new Polygon2DInt();
        for( int i = 0; i < mergedUpper.length; i++ ) {
            result.addPoint( xpoints[i], mergedUpper[i] );
        }
        for( int i = mergedUpper.length - 1; i >= 0; i-- ) {
            result.addPoint( xpoints[i], mergedLower[i] );
        }
        return result;
    }

    /**
     * Only Working with Seam Mask
     *
     * @param poly1 region of interest 1
     * @param poly2 region of interest 2
     * @return ratio of overlapping area ({@code double})
     */
    public static double overlapRatio( Polygon2DInt poly1, Polygon2DInt poly2 ) {

        // Compared columns are the intersection of both bounding boxes, x + w - 1 being the last
        // column; without overlap the loop never runs and 0.0 is returned.
        Rectangle2DInt bounds1 = poly1.getBounds();
        Rectangle2DInt bounds2 = poly2.getBounds();
        int xmax = Math.min( bounds1.x + bounds1.w - 1, bounds2.x + bounds2.w - 1 );
        int xmin = Math.max( bounds1.x, bounds2.x );
        int help1, help2, help3;
        int[] upper1 = new int[2];
        int[] upper2 = new int[2];
        int[] lower1 = new int[2];
        int[] lower2 = new int[2];
        // Compare x coordinates from left to right
        long fullArea = 0;
        long cutArea = 0;
        for( int k = xmin; k <= xmax; k++ ) {
            int l = 0;
            //Detect y coordinate of k
            if( poly1.npoints > 4 ) {
                // In a seam polygon the first two points with x equal to k give that column's
                // span; upper1 and upper2 hold only their indices, lower1 and lower2 the resulting
                // [min, max].
                for( int i = 0; i < poly1.npoints; i++ ) {
                    if( poly1.xpoints[i] == k ) {
                        upper1[l] = i;
                        l++;
                        if( l == 2 ) {
                            break;
                        }
                    }
                }
                // Fewer than two points in any column aborts the whole comparison with 0.0 instead
                // of a partial ratio.
                if( l < 2 ) {
                    LOG.log( Logger2.ASSERT, "Not a Seam Poly" );
                    return 0.0;
                }
                help1 = poly1.ypoints[upper1[0]];
                help2 = poly1.ypoints[upper1[1]];
                lower1[0] = Math.min( help1, help2 );
                lower1[1] = Math.max( help1, help2 );
            } else {
                lower1[0] = bounds1.y;
                lower1[1] = bounds1.y + bounds1.h - 1;
            }
            if( poly2.npoints > 4 ) {
                l = 0;
                for( int i = 0; i < poly2.npoints; i++ ) {
                    if( poly2.xpoints[i] == k ) {
                        upper2[l] = i;
                        l++;
                        if( l == 2 ) {
                            break;
                        }
                    }
                }
                if( l < 2 ) {
                    LOG.log( Logger2.ASSERT, "Not a Seam Poly" );
                    return 0.0;
                }
                help1 = poly2.ypoints[upper2[0]];
                help2 = poly2.ypoints[upper2[1]];
                lower2[0] = Math.min( help1, help2 );
                lower2[1] = Math.max( help1, help2 );
            } else {
                lower2[0] = bounds2.y;
                lower2[1] = bounds2.y + bounds2.h - 1;
            }
            // fullArea adds the shorter span height, cutArea the intersection length clamped at
            // zero. Spans 10..20 and 15..30 add 10 and 5, so that column alone gives 0.5; a span
            // inside the other gives 1.0.
            fullArea += Math.min( lower2[1] - lower2[0], lower1[1] - lower1[0] );
            help1 = Math.min( lower2[1], lower1[1] );
            help2 = Math.max( lower2[0], lower1[0] );
            help3 = help1 - help2;
            if( help3 < 0 ) {
                help3 = 0;
            }
            cutArea += help3;

        }
        return fullArea == 0 ? 0.0 : cutArea / (double) fullArea;
    }

}
