/*
 * Adapts a configurable region finder and a region provider to the LineFinder interface. The
 * findROIs variants run the finder on one image or on a map of images and wrap each region it
 * yields in an ImageRegion paired with its image. The findLines variants turn each bounding box of
 * a region into a LineResult labelled with the region name. Every public entry point catches any
 * Throwable, logs it at WARN and returns null. So null means failure or a missing provider, while
 * an empty list means that nothing was found.
 */
package de.evdetix.citlab.roi_core.itrtech;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.ValueSource;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamTreeOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.line.LineFinder.Line2;
import de.seltarel.itrtech.roi.RoiFinder.Candidate;
import de.seltarel.itrtech.roi.RoiFinder.Roi;
import de.seltarel.itrtech.roi.RoiFinder.RoiOptions;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.RegionIteratorProcessor;
import de.evdetix.citlab.roi_core.interfaces.RoiProvider;
import de.evdetix.citlab.roi_core.finder.FinderBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ITRFinder extends ParamTreeOrganizer implements LineFinder {

    public static final String KEY_XSTART = "xstart", KEY_XEND = "xend", KEY_YMID = "ymid", KEY_CCCNT = "cccnt", KEY_WHRATIO = "whratio", KEY_LINENUMBER = "linenum",
            KEY_MBH = "mbh", KEY_CCCNTMEAN = "cccntmean", KEY_MBHMEAN = "mbhmean", KEY_WIDTHMEAN = "widthmean", KEY_YDISTMEAN = "ydistmean", KEY_ADDCOSTMEAN = "addcostmean",
            KEY_CONF = "confidence", KEY_FIRSTGUESSBOUND = "firstbound", KEY_CCCNTDEV = "cccntdev", KEY_MBHDEV = "mbhdev", KEY_WIDTHDEV = "widthdev", KEY_YDISTDEV = "ydistdev",
            KEY_ADDCOSTDEC = "addcostdev", KEY_LINE = "line", KEY_LEFTDEV = "leftdev", KEY_RIGHTDEV = "rightdev";

    private final static Logger2 log = Logger2.forTag(ITRFinder.class.getName());
    /**
     * These parameters are bound to the member fields named in memberField; finder defaults to the
     * FinderBase class name, and finderField defaults to an empty name.
     */
    @ParamAnnotation(alias = "finder", description = "Name of Finder Class", memberField = "finder")
    protected String finderName = FinderBase.class.getName();

    @ParamAnnotation(alias = "finderField", description = "Name of FinderField Class", memberField = "finderField")
    protected String finderFieldName = "";

    /**
     * Used by every findROIs variant; if it is null, process throws, the exception is caught and
     * the method returns null.
     */
    private RegionIteratorProcessor finder;

    /**
     * Source of the single region used by findLinesROI and the three-argument findLines; when it
     * is null, those methods return null.
     */
    private RoiProvider finderField;

    /**
     * Registers this object's annotated parameter fields with the ParamTreeOrganizer base.
     */
    public ITRFinder() {
        addReflection(this, ITRFinder.class);
    }

    /**
     * Returns at most one ROI: the provider's current region wrapped with the given image;
     * pageBound and blockBounds are not read.
     */
    public List<Roi> findLinesROI(HybridImage image, Polygon2DInt pageBound, List<Polygon2DInt> blockBounds) {
        try {
            if (finderField == null) {
                return null;
            } else {
                de.evdetix.citlab.roi_core.interfaces.Region pois = finderField.getRoi();
                // A missing region yields an empty list rather than null, which keeps it apart
                // from the failure case.
                if (pois == null) {
                    return new ArrayList<>();
                } else {
                    List<Roi> res = new ArrayList<>();
                    res.add(new ImageRegion(pois, image));
                    return res;
                }
            }
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }

    }

    @Override
    public List<Line2> findLines(HybridImage image, Polygon2DInt pageBound, List<Polygon2DInt> blockBounds) {
        try {
            if (finderField == null) {
                return null;
            } else {
                de.evdetix.citlab.roi_core.interfaces.Region pois = finderField.getRoi();
                if (pois == null) {
                    return new ArrayList<>();
                } else {
                    // Each bounding box becomes one line, and all of them carry the same region
                    // name; a region with three boxes gives three LineResult entries.
                    ArrayList<BoundingBox> pts = pois.getPoints();
                    ArrayList<Line2> lines = new ArrayList<>();
                    for (BoundingBox bb : pts) {
                        lines.add(new LineResult(bb, pois.getName()));
                    }
                    return lines;
                }
            }
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }

    }

    @Override
    public List<Line2> findLines(HybridImage image, Roi pois) {
        try {
            // Only ROIs built by this class (BaseRegion subclasses) work here; any other Roi makes
            // the cast throw, which is caught and returned as null.
            de.evdetix.citlab.roi_core.interfaces.Region candidate = ((BaseRegion) pois).result;

            ArrayList<BoundingBox> pts = candidate.getPoints();
            ArrayList<Line2> lines = new ArrayList<>();
            for (BoundingBox bb : pts) {
                // The label comes from the ROI's text, which for a BaseRegion is the wrapped
                // region's name.
                lines.add(new LineResult(bb, pois.getText()));
            }
            return lines;
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }

    }

    public List<Roi> findROIs(Map<String, HybridImage> images) {
        try {
            // Regions are paired with the image for their side rather than with a single input
            // image.
            Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter = finder.process(images);
            return collectRegionsBySide(iter, images);
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }

    }

    @Override
    public ArrayList<Roi> findROIs(HybridImage input) {
        try {
            // Every region from this call shares the one input image.
            Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter = finder.process(input);
            return collectRegions(iter, input);
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }
    }

    @Override
    public List<Roi> findROIs(HybridImage input, List<Candidate> candidates,
            RoiOptions options) {
        try {
            // candidates and options are handed unchanged to the finder; the wrapping is the same
            // as in the single-image variant.
            Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter = finder.process(input, candidates, options);
            return collectRegions(iter, input);
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }
    }

    public List<Roi> findROIs(Map<String, HybridImage> images,
            Map<String, List<Candidate>> candidates, RoiOptions options) {
        try {
            Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter = finder.process(images, candidates, options);
            return collectRegionsBySide(iter, images);
        } catch (Throwable e) {
            log.logThrowable(Logger2.WARN, "itrfinder returns null, because", e);
            return null;
        }
    }

    /**
     * collect regions
     *
     * @param iter
     * @param input
     * @return
     */
    private static ArrayList<Roi> collectRegions(Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter,
            HybridImage input) {
        // A null iterator gives an empty list; regions keep the order in which the iterator yields
        // them.
        ArrayList<Roi> regions = new ArrayList<>();
        if (iter != null) {
            while (iter.hasNext()) {
                de.evdetix.citlab.roi_core.interfaces.Region r = iter.next();
                ImageRegion ir = new ImageRegion(r, input);
                regions.add(ir);
            }
        }
        return regions;
    }

    /**
     * collect regions, each with the image of the side named in its properties
     *
     * @param iter
     * @param input
     * @return
     */
    private static ArrayList<Roi> collectRegionsBySide(Iterator<de.evdetix.citlab.roi_core.interfaces.Region> iter,
            Map<String, HybridImage> input) {
        ArrayList<Roi> regions = new ArrayList<>();
        if (iter != null) {
            while (iter.hasNext()) {
                de.evdetix.citlab.roi_core.interfaces.Region r = iter.next();
                // The side value in the region's source properties selects the image; a side that
                // is not a key of the map gives an ImageRegion with a null image, since Map.get
                // returns null for unknown keys.
                HybridImage i = input.get(r.getSource().getVariant("side").getAsString());
                ImageRegion ir = new ImageRegion(r, i);
                regions.add(ir);
            }
        }
        return regions;
    }

    /**
     * A BaseRegion that also exposes the wrapped region's source properties as a ValueSource.
     */
    public static final class ImageRegion extends BaseRegion implements ValueSource {

        public ImageRegion(de.evdetix.citlab.roi_core.interfaces.Region result, HybridImage image) {
            super(result, image);
        }

        @Override
        public final PropertyMap getSource() {
            return result.getSource();
        }
    }

    /**
     * Candidate holding the polygon returned by PolygonUtil.copy for the given one; getName always
     * returns null.
     */
    public static final class PolygonRegion implements Candidate {

        private Polygon2DInt polygon = null;

        /**
         *
         * @param pdi
         */
        public PolygonRegion(Polygon2DInt pdi) {
            this.polygon = PolygonUtil.copy(pdi);
        }

        @Override
        public final String getName() {
            return null;
        }

        @Override
        public final Polygon2DInt getPolygon() {
            return polygon;
        }
    }

    /**
     * Roi view of a roi_core region together with an image; the polygon, text and string form are
     * read from the region on each call.
     */
    public static class BaseRegion implements Roi {

        protected final de.evdetix.citlab.roi_core.interfaces.Region result;

        protected final HybridImage image;

        /**
         * @param result
         * @param image
         */
        public BaseRegion(de.evdetix.citlab.roi_core.interfaces.Region result, HybridImage image) {
            this.result = result;
            this.image = image;
        }

        @Override
        public final Polygon2DInt getPolygon() {
            return result.getPolygon();
        }

        /**
         * The score reported is the region's angle value.
         */
        @Override
        public final double getScore() {
            return result.getAngle();
        }

        @Override
        public final String getText() {
            return result.getName();
        }

        @Override
        public String toString() {
            return result.toString();
        }
    }

    /**
     * An inner class, so each instance keeps a reference to its enclosing ITRFinder; it presents
     * one bounding box as a Line2 with a fixed label.
     */
    public final class LineResult implements ValueSource, Line2 {

        private final BoundingBox line;
        private final String name;

        /**
         *
         * @param line
         * @param name
         */
        public LineResult(BoundingBox line,
                String name) {
            this.line = line;
            this.name = name;
        }

        @Override
        public final Polygon2DInt getPolygon() {
            return line.getPolygon();
        }

        /**
         * Builds a new one-element list on every call, holding a LinePart with the box polygon and
         * the line label.
         */
        @Override
        public final List<LineFinder.Region> getRegions() {
            List<LineFinder.Region> rv = new LinkedList<>();
            rv.add(new LinePart(line.getPolygon(), name));
            return rv;
        }

        @Override
        public final String getText() {
            return name;
        }

        @Override
        public final PropertyMap getSource() {
            return line.getSource();
        }
    }

    /**
     * A single region of a line, made of the polygon as given plus a label; like LineResult, it is
     * an inner class tied to an ITRFinder instance.
     */
    public final class LinePart implements LineFinder.Region {

        private final Polygon2DInt polygon;
        private final String label;

        public LinePart(Polygon2DInt polygon, String label) {
            this.polygon = polygon;
            this.label = label;
        }

        @Override
        public final Polygon2DInt getPolygon() {
            return polygon;
        }
    }

}
