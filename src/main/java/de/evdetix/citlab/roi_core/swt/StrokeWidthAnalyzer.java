/*
 * Measures stroke width along one contour. The constructor turns the OpenCV contour into an
 * ordered, deduplicated, thinned point list plus its bounds. findSegments turns adjacent point
 * pairs into StrokeSegments and marches along each normal through the edge image to record the
 * distance to the opposite edge. groupSegments splits the segments into runs by summed length, and
 * computeAverageWidth fills each SegmentGroup's center, bounds, trimmed mean width and variance
 * plus the contour's overall width. The detector calls these four steps in this order, and each
 * reads what the previous one filled.
 */
package de.evdetix.citlab.roi_core.swt;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Shapes.Anchor;
import de.seltarel.imaging.types.Shapes.Coordinates;
import de.seltarel.imaging.types.Shapes.RectProvider;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public class StrokeWidthAnalyzer implements RectProvider {
    /**
     * Holds SWTOrderedPoint instances in contour order; the casts in the constructor and
     * findSegments rely on that.
     */
    private ArrayList<Point2DInt> points = new ArrayList<Point2DInt>();
    /**
     * Filled with StrokeSegments, whose getX is their length and getY their opposite distance.
     */
    public ArrayList<Coordinates> segments = new ArrayList<Coordinates>();
    public ArrayList<Anchor> groups = new ArrayList<Anchor>();
    private double minSpacing = 1.5; // minimal space between two consecutive points
    /**
     * Sum of all segment lengths; it is the divisor for the overall averageWidth.
     */
    private double totalLength = 0;
    public double averageWidth = 0;
    /**
     * Position of the contour in the detector's contour list, which is also its column in the
     * OpenCV hierarchy.
     */
    public int contourIndex = -1;

    public MatOfPoint contour;
    private Rectangle2DInt bounds;

    public StrokeWidthAnalyzer(MatOfPoint contour, int contourIndex) {
        this.contour = contour;
        this.contourIndex = contourIndex;

        final Point[] contourPoints = contour.toArray();

        {
            // Drops repeated coordinates, for example where a contour runs out and back along a
            // one-pixel-wide stroke.
            HashSet<Point2DInt> set = new HashSet<Point2DInt>();
            // Sentinels so the first kept point sets all four bounds.
            int left = 100000, top = 100000;
            int right = -100000, bottom = -100000;

            for (int i = 0; i < contourPoints.length; i++) {
                Point opencvPoint = contourPoints[i];
                int x = (int) opencvPoint.x;
                int y = (int) opencvPoint.y;

                Point2DInt p = new Point2DInt(x, y);

                if (!set.contains(p)) {
                    set.add(p);
                    // The index is the position in the full contour array, so a skipped duplicate
                    // leaves a jump; for example, kept array positions 0 and 2 give indices 0 and
                    // 2, which findSegments treats as not adjacent.
                    points.add(new SWTOrderedPoint(p, i));

                    left = Math.min(x, left);
                    top = Math.min(y, top);
                    right = Math.max(x, right);
                    bottom = Math.max(y, bottom);
                }
            }
            // Width and height are inclusive pixel counts: x from 3 to 7 gives width 5.
            this.bounds = new Rectangle2DInt(left, top, right - left + 1, bottom - top + 1);
        }


        // make the contour less dense and index the smaller list
        {
            // remove too close points
            int offset = 0;
            Iterator<Point2DInt> iterator = points.iterator();

            // The first point is always kept and starts the spacing comparison.
            SWTOrderedPoint prev = (SWTOrderedPoint) iterator.next();

            while (iterator.hasNext()) {
                SWTOrderedPoint currentPoint = (SWTOrderedPoint) iterator.next();

                // Each point's index is lowered by the number of points removed before it, so kept
                // points stay consecutive. Example: indices 0,1,2 with point 1 too close to point
                // 0; point 1 is removed and point 2 becomes index 1.
                currentPoint.index -= offset;

                // The distance is measured to the last kept point, not to the removed one, so a
                // chain of close points collapses until one lies at least minSpacing away.
                if (prev.distance(currentPoint) < minSpacing) {
                    iterator.remove();
                    offset++;  // reduce index of following points by 1
                } else {
                    prev = currentPoint;
                }
            }
        }
    }

    /**
     * Builds a segment for each pair of consecutive kept points, points its normal toward the side
     * with lower gray values, and records how many steps along that normal reach a nonzero edge
     * pixel.
     */
    protected final void findSegments(int maxSearchSteps, HybridImage swtGrayscaleImage, HybridImage swtEdgeImage) {
        ByteImage imgGray = swtGrayscaleImage.getByteImage();
        ByteImage imgEdge = swtEdgeImage.getByteImage();

        StrokeSegment segment;
        double xShift1, yShift1, xShift2, yShift2, colorSum1, colorSum2;
        int currentWidthSteps1, currentWidthSteps2;

        // bounds to detect further steps lead to the background
        int maxX = imgEdge.planes[0][0].length - 1;
        // Planes are indexed [y][x], so row count gives the y limit and row length the x limit.
        int maxY = imgEdge.planes[0].length - 1;
        byte[][] imgEdgePlane = imgEdge.planes[0];

        Iterator<Point2DInt> iterator = points.iterator();
        if (!iterator.hasNext()) {
            // ups.. no outline!
            Logger2.forTag(StrokeWidthAnalyzer.class.getName()).log(Logger2.ASSERT, "Empty Points List!");
        }

        SWTOrderedPoint prev = (SWTOrderedPoint) iterator.next();

        while (iterator.hasNext()) {
            SWTOrderedPoint p = (SWTOrderedPoint) iterator.next();

            // Only index-adjacent points form a segment; duplicate jumps are skipped, and no
            // segment joins the last point back to the first.
            if (p.index - prev.index == 1) {
                // Passing p as start and prev as end makes the segment direction point from prev
                // toward p.
                segment = new StrokeSegment(p, prev, p.index);
                this.totalLength += segment.length;

                // move out along the normal from the median point of every segment
                colorSum1 = colorSum2 = 0;
                xShift1 = xShift2 = segment.midX;
                yShift1 = yShift2 = segment.midY;

                // Near the image border the orientation sampling is skipped and the normal keeps
                // the orientation StrokeSegment gave it; the 4 and 5 pixel margins cover three
                // unit steps plus rounding.
                if (segment.midX <= 4 || segment.midY <= 4 ||
                    segment.midX + 5 >= imgGray.planes[0][0].length || segment.midY + 5 >= imgGray.planes[0].length) {
                    // prevents index out of range exceptions at the next step
                } else {
                    // Sums three gray samples on each side of the midpoint; & 0xff reads the bytes
                    // as 0..255.
                    for (int i = 0; i < 3; ++i) {
                        xShift1 += segment.normal.dirX;
                        yShift1 += segment.normal.dirY;

                        xShift2 -= segment.normal.dirX;
                        yShift2 -= segment.normal.dirY;

                        colorSum1 += imgGray.planes[0][(int) Math.round(yShift1)][(int) Math.round(xShift1)] & 0xff;
                        colorSum2 += imgGray.planes[0][(int) Math.round(yShift2)][(int) Math.round(xShift2)] & 0xff;
                    }

                    // Flips the normal toward the lower sum; ties keep it. Example: 300 on the
                    // normal side and 90 opposite gives a flip.
                    if (colorSum2 < colorSum1) {
                        segment.normal.dirX = -segment.normal.dirX;
                        segment.normal.dirY = -segment.normal.dirY;
                    }
                }

                // Counters start at 1 and grow before each check, so a hit at step s records s +
                // 1.
                currentWidthSteps1 = currentWidthSteps2 = 1;

                for (int steps = 1; steps <= maxSearchSteps; ++steps) {
                    xShift1 = segment.midX + steps * segment.normal.dirX;
                    yShift1 = segment.midY + steps * segment.normal.dirY;

                    // check if we are running above the background
                    if (((int) Math.round(xShift1) < 0) || ((int) Math.round(yShift1) < 0)) {
                        break;
                    }
                    if (((int) Math.round(xShift1) > maxX) || ((int) Math.round(yShift1) > maxY)) {
                        break;
                    }

                    ++currentWidthSteps1;

                    // The short cast leaves counts below 32768 unchanged, which covers every count
                    // up to maxSearchSteps + 1 at the default of 25.
                    currentWidthSteps1 = (short) currentWidthSteps1;
                    if (imgEdgePlane[(int) Math.round(yShift1)][(int) Math.round(xShift1)] != 0) {
                        // Example: an edge pixel at step 1 gives 2 and is passed over, while one
                        // at step 2 gives 3 and is recorded.
                        if (currentWidthSteps1 > 2) { // more than 2 steps
                            // go no further because we run against our own edge
                            segment.oppositeDistance = currentWidthSteps1;
                            break;
                        }
                    }
                }

                // search again from the two quarter points of the segment
                if (segment.length > 3) {
                    for (int steps = 1; steps <= maxSearchSteps; ++steps) {

                        // Example: start (0,0) and end (8,0) give mid (4,0), quarter points (6,0)
                        // and (2,0).
                        double x1 = (segment.endX + segment.midX) / 2;
                        double y1 = (segment.endY + segment.midY) / 2;

                        double x2 = (segment.startX + segment.midX) / 2;
                        double y2 = (segment.startY + segment.midY) / 2;

                        xShift1 = x1 + steps * segment.normal.dirX;
                        yShift1 = y1 + steps * segment.normal.dirY;

                        xShift2 = x2 + steps * segment.normal.dirX;
                        yShift2 = y2 + steps * segment.normal.dirY;

                        ++currentWidthSteps2;


                        currentWidthSteps2 = (short) currentWidthSteps2;

                        // Unlike the midpoint march, the counter is raised before this bounds
                        // test, and stepping out on either ray ends both.
                        if (((int) Math.round(xShift1) < 0) || ((int) Math.round(yShift1) < 0) || ((int) Math.round(xShift1) > maxX) || ((int) Math.round(yShift1) > maxY) || ((int) Math.round(xShift2) < 0) || ((int) Math.round(yShift2) < 0) || ((int) Math.round(xShift2) > maxX) || ((int) Math.round(yShift2) > maxY)) {
                            break;
                        }
                        if ((imgEdgePlane[(int) Math.round(yShift1)][(int) Math.round(xShift1)] != 0) || (imgEdgePlane[(int) Math.round(yShift2)][(int) Math.round(xShift2)] != 0)) {
                            if (currentWidthSteps2 > 2) {
                                // The shortest of the midpoint and quarter-point hits wins; a
                                // missing midpoint hit (10000) is replaced.
                                segment.oppositeDistance = Math.min(currentWidthSteps2, segment.oppositeDistance);
                                break;
                            }
                        }
                    }
                }
                // Segments are kept even without a hit, so 10000 can enter the averages unless
                // trimming skips it.
                this.segments.add(segment);
            }
            prev = p;
        }
    }

    /**
     * Cuts the segments, in order, into groups whose lengths sum past groupWeight and that hold at
     * least groupMinCount segments. Example: weight 25, min 5, lengths of 10 each: after three
     * segments the weight is 30 but the count is 3, so the group closes after five with weight 50.
     */
    protected final void groupSegments(int groupWeight, int groupMinCount) {

        // A non-positive weight makes one group of all segments with totalLength as its weight.
        if (groupWeight <= 0) { // just take all elements
            Anchor g = new SegmentGroup(this.segments, 0, this.segments.size(),
                this.totalLength,
                this.contourIndex);
            this.groups.add(g);

        } else {
            int groupStartIndex = 0;
            int currentIndex = 0;
            double currentGroupWeight = 0;

            for (Coordinates p : segments) {
                ++currentIndex;
                currentGroupWeight += p.getX();

                if (currentGroupWeight > groupWeight && (currentIndex - groupStartIndex) >= groupMinCount) {
                    SegmentGroup g = new SegmentGroup(this.segments, groupStartIndex, currentIndex, currentGroupWeight,
                        this.contourIndex);
                    this.groups.add(g);

                    currentGroupWeight = 0;
                    groupStartIndex = currentIndex;
                }
            }

            // get the remaining segments
            if (currentIndex > groupStartIndex) {
                SegmentGroup g = new SegmentGroup(this.segments, groupStartIndex, currentIndex, currentGroupWeight,
                    this.contourIndex);
                this.groups.add(g);
            }
        }
    }

    /**
     * For each group, sorts segments widest first, skips the widest ones up to trimFraction of the
     * group's length, and averages the rest by length.
     */
    protected final void computeAverageWidth(double trimFraction) {
        double trimRemains;

        for (Anchor iSegmentGroup : this.groups) {
            final SegmentGroup group = (SegmentGroup) iSegmentGroup;

            double totalWidth = 0;
            // sort the segments by their opposite width, biggest first
            Collections.sort(group.segments, group.new WeightComparator());

            // skip the biggest widths up to trimFraction of the total length
            trimRemains = group.totalWeight * trimFraction;

            // calculate region bounds on the way
            int left = ((StrokeSegment) group.segments.get(0)).endX;
            // Bounds start from the first sorted segment's end point and widen by each segment's
            // start point; inside a run each segment's end is the previous segment's start.
            int right = ((StrokeSegment) group.segments.get(0)).endX;
            int top = ((StrokeSegment) group.segments.get(0)).endY;
            int bottom = ((StrokeSegment) group.segments.get(0)).endY;

            double avgX = 0;
            double avgY = 0;
            double useableLength = 0d;

            for (Coordinates iSeg : group.segments) {
                StrokeSegment segment = (StrokeSegment) iSeg;
                double segLength = segment.length;

                left = Math.min(left, segment.startX);
                right = Math.max(right, segment.startX);
                top = Math.min(top, segment.startY);
                bottom = Math.max(bottom, segment.startY);

                // Length-weighted center; the divisor totalWeight equals the group's summed
                // segment lengths.
                avgX += segment.midX * segment.length;
                avgY += segment.midY * segment.length;

                // calculate the length weighted average width within region, skipping the biggest widths
                if (segLength < trimRemains) {
                    trimRemains -= segLength;
                } else {
                    useableLength += segLength;
                    totalWidth += segment.length * segment.oppositeDistance;
                }
            }

            // The casts truncate toward zero.
            group.center.x = (int) (avgX / group.totalWeight);
            group.center.y = (int) (avgY / group.totalWeight);
            group.bounds = new Rectangle2DInt(left, top, right - left + 1, bottom - top + 1);

            // Example: counted lengths 10 and 20 with widths 4 and 7 give (40 + 140) / 30 = 6.
            group.averageWidth = totalWidth / useableLength;

            // calculate the variance within region, skipping the biggest widths
            trimRemains = group.totalWeight * trimFraction;

            double quadError = 0;
            for (Coordinates iSegment : group.segments) {
                StrokeSegment segment = (StrokeSegment) iSegment;
                double segLength = segment.length;

                if (segLength < trimRemains) {
                    trimRemains -= segLength;
                    continue;
                } else {
                    quadError += segLength * Math.pow(group.averageWidth - segment.oppositeDistance, 2);
                }
            }
            group.variance = quadError / useableLength;

            // accumulate the weighted width
            this.averageWidth += (group.averageWidth * group.totalWeight);
        }

        // Summing group means times group weights and dividing by totalLength gives a
        // length-weighted mean over groups, since the group weights add up to totalLength.
        this.averageWidth /= this.totalLength;
    }

    @Override
    public final Rectangle2DInt getBounds() {
        // Bounds of the deduplicated points, taken before thinning.
        return bounds;
    }
}
