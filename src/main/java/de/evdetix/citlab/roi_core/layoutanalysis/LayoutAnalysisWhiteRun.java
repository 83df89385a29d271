/*
 * Turns cut polygons into a filtered set of obstacle polygons. Narrow input polygons are merged,
 * and those taller than 5% of the binary image are kept. RegionExtractor then cuts the binary
 * image along the kept polygons. Long runs found in the cut image that touch enough foreground
 * rows are returned together with the kept polygons.
 */
package de.evdetix.citlab.roi_core.layoutanalysis;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.PolygonRefiner;
import de.evdetix.citlab.roi_core.contour.PolygonMerger2;
import de.evdetix.citlab.roi_core.contour.RegionExtractor;
import de.evdetix.citlab.roi_core.contour.RunPolygonExtractor;

import java.util.ArrayList;
import java.util.Iterator;

public class LayoutAnalysisWhiteRun extends ParamSetOrganizer implements PolygonRefiner {
    public static Logger2 LOG = Logger2.forTag(LayoutAnalysisWhiteRun.class.getName());

    /**
     * minRatio goes to extractLongRuns; a and th go to RegionExtractor.extract along with the
     * fixed values 0.4, 6 and false.
     */
    @ParamAnnotation(description = "Minimum ratio of white run with respect to the image height")
    private double minRatio = 0.75;
    @ParamAnnotation(description = "Minimal ratio gap/PolyonHeight to separate polygons")
    private double a = 2;
    @ParamAnnotation(description = "threshold to see a gap")
    private double th = 3;


    /**
     * Registers the annotated fields of this class with the ParamSetOrganizer base.
     */
    public LayoutAnalysisWhiteRun() {
        addReflection(this, LayoutAnalysisWhiteRun.class);
    }

    @Override
    public void init() {
        super.init();
        LOG.log(Logger2.TRACE, "parameter of module '" + getParamPrefix() + "': minRatio = " + minRatio + " a = " + a + " th = " + th);
    }


    @Override
    public ArrayList<Polygon2DInt> process(final HybridImage input, final HybridImage binary, ArrayList<Polygon2DInt> cutPolygons) {
        ArrayList<Polygon2DInt> result = new ArrayList<>();
        ArrayList<Polygon2DInt> bigOnes = new ArrayList<>();
        if (LOG.isTraceEnabled()) {
            LOG.log(Logger2.TRACE, "number of cutLines = " + cutPolygons.size());
            LOG.log(Logger2.TRACE, AppenderFactory.createAppender(input.copy(), "StrokeReUnion Input",
                    PolygonUtil.wrapAll(PolygonUtil.copyAll(cutPolygons))));
        }

        ArrayList<Polygon2DInt> merged = PolygonMerger2.mergeNarrowPolygons(cutPolygons);

        if (LOG.isTraceEnabled()) {
            LOG.log(Logger2.TRACE, AppenderFactory.createAppender(input.copy(), "StrokeReUnion Output",
                    PolygonUtil.wrapAll(PolygonUtil.copyAll(merged))));
        }
        for (Polygon2DInt polygon : merged) {
            // Keeps only merged polygons taller than 5% of the binary height; for a 2000-row
            // image, the bounds must exceed 100 rows.
            if (polygon.getBounds().h > 0.05 * binary.getHeight()) {
                bigOnes.add(polygon);
            }
        }


        RegionExtractor.ExtractionResult re = RegionExtractor.extract(binary, bigOnes, a, th, 0.4, 6, false);
        HybridImage cut = re.getImage();
        ArrayList<Polygon2DInt> polygons = RunPolygonExtractor.extractLongRuns(cut, minRatio);
        // filterPolygonsByInk removes entries from the list it is given, so it works on this copy
        // and leaves polygons intact.
        ArrayList<Polygon2DInt> polygons2 = new ArrayList<>();
        polygons2.addAll(polygons);
        ArrayList<Polygon2DInt> runs = filterPolygonsByInk(polygons2, cut);
        result.addAll(runs);
        // The filtered runs come first in the result, then the tall merged polygons.
        result.addAll(bigOnes);
        if (LOG.isTraceEnabled()) {
            LOG.log(Logger2.TRACE, AppenderFactory.createAppender(cut.copy(), "ARLS1",
                    PolygonUtil.wrapAll(PolygonUtil.copyAll(result))));
        }
        // The cut image is released only after the trace output that draws on it.
        cut.releaseSlots(-1, false);
        LOG.log(Logger2.TRACE, "number of found obsticals = " + result.size());
        return result;
    }


    /**
     * Marks the rows with at least a twentieth of the image width as foreground and removes the polygons from the
     * input list that have less than a fifth of their points on such rows.
     *
     * @param polygons polygons to filter
     * @param img      image to count the foreground in
     * @return list of polygons (as input)
     */
    private static ArrayList<Polygon2DInt> filterPolygonsByInk(ArrayList<Polygon2DInt> polygons, HybridImage img) {
        byte[][] values = img.getByteImage().planes[0];
        int[] rows = new int[img.getHeight()];
        // A row counts as foreground once it has width/20 non-zero pixels; for width 1000 that is
        // 50, and the scan of that row stops at the fiftieth.
        int threshold = img.getWidth() / 20;
        for (int y = 0; y < values.length; y++) {
            byte[] line = values[y];
            int sum = 0;
            for (byte pix : line) {
                if (pix != 0) {
                    sum++;
                    if (sum >= threshold) {
                        rows[y] = 1;
                        break;
                    }
                }
            }
        }

        // Each polygon point's y indexes rows directly, so every point must lie inside the image
        // height.
        for (Iterator<Polygon2DInt> iter = polygons.iterator(); iter.hasNext(); ){
            Polygon2DInt polygon = iter.next();
            int cnt = 0;
            for (int i = 0; i < polygon.npoints; i++) {
                int y = polygon.ypoints[i];
                if (rows[y] == 1) {
                    cnt++;
                }
            }
            // Integer division means polygons with fewer than 5 points are never removed, while a
            // 12-point polygon needs at least 2 points on marked rows.
            if (cnt < polygon.npoints / 5) {
                iter.remove();
            }
        }
        return polygons;
    }

}
