package de.evdetix.citlab.roi_core.finefinder;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.blockprocessing.BlockRefiningDft;
import de.evdetix.citlab.roi_core.blockprocessing.InitialBlockGrowingDft;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.energyregionprocessor.EnergyRegionProcessorDft;
import de.evdetix.citlab.roi_core.flipvoter.FlipVoterDft;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.ImageRoiDetector;
import de.evdetix.citlab.roi_core.interfaces.PolygonRefiner;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionGrouper;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiFilter;
import de.evdetix.citlab.roi_core.interfaces.RoiGenerator;
import de.evdetix.citlab.roi_core.interfaces.RoiListFilter;
import de.evdetix.citlab.roi_core.interfaces.RoiSplitter;
import de.evdetix.citlab.roi_core.interfaces.RoiTransformer;
import de.evdetix.citlab.roi_core.layoutanalysis.LayoutAnalysisDft;
import de.evdetix.citlab.roi_core.lineprocessing.LineGrowingDft;
import de.evdetix.citlab.roi_core.lineprocessing.LineRefiningDft;
import de.evdetix.citlab.roi_core.region.PolygonRegion;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the text lines of the regions given by the prefinder. Every region is cut out of the page
 * and turned by its orientation (getScore) into "name_scale_Rot"; its edges, cleaned by the energy
 * region processor, go to "name_scale_Rot_Canny_postProcessed". On these images the stages, each
 * loaded by class name, run in order: block splitter, line generator, line refiners (one per
 * thread, through LineRefinePool), block filter and flip voter. The found lines are mapped back to
 * page coordinates, and every resulting roi becomes one PolygonRegion whose points are its lines.
 */
public class FineFinderRR extends ParamSetHandlerAbstract implements RegionGrouper {

    private static final Logger2 logger = Logger2.forClass(FineFinderRR.class);

    private RoiSplitter blockSplitter = null;
    private String splitName = InitialBlockGrowingDft.class.getName();

    private RoiGenerator lineGenerator = null;
    private String genName = LineGrowingDft.class.getName();

    private RoiTransformer[] lineRefiners = null;
    private String refName = LineRefiningDft.class.getName();

    private RoiListFilter blockFilter = null;
    private String filtName = BlockRefiningDft.class.getName();

    private RoiFilter flipVoter = null;
    private String flipName = FlipVoterDft.class.getName();

    private PolygonRefiner layoutAnalysis = null;
    private String layName = LayoutAnalysisDft.class.getName();

    private ImageRoiDetector erProcessor = null;
    private String procName = EnergyRegionProcessorDft.class.getName();

    /**
     * The region images are rendered from "orig_img" scaled by 1/scale (as in
     * CalcOrientationTipping); the stages divide their pixel limits by it.
     */
    private double scale = 1.0;

    /**
     * Handed to the stages as label; the line generator checks both line orientations for 2.
     */
    private int mode = 0;

    /**
     * Number of regions processed at once; one line refiner is loaded per thread.
     */
    private int parallel = 1;

    private RegionPool regionPool = null;
    private LineRefinePool refinePool = null;

    @Override
    public void setTerminate(boolean terminate) {
        super.setTerminate(terminate);
        setTerminate(blockSplitter, terminate);
        setTerminate(lineGenerator, terminate);
        if (lineRefiners != null) {
            for (RoiTransformer t : lineRefiners) {
                setTerminate(t, terminate);
            }
        }
        setTerminate(blockFilter, terminate);
        setTerminate(flipVoter, terminate);
        setTerminate(layoutAnalysis, terminate);
        setTerminate(erProcessor, terminate);
    }

    private static void setTerminate(com.belmezo.misc.types.IParamSetHandler h, boolean terminate) {
        if (h != null) {
            h.setTerminate(terminate);
        }
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet defPs) {
        ParamSet ps = defPs;
        paa.setParamSet(defPs);

        paa.setParam(new Param("splitName", "name of block splitter Class", splitName, true), false);
        paa.setParam(new Param("genName", "name of line generator Class", genName, true), false);
        paa.setParam(new Param("refName", "name of line refiner Class", refName, true), false);
        paa.setParam(new Param("filtName", "name of block filter Class", filtName, true), false);
        paa.setParam(new Param("flipName", "name of flip voter Class", flipName, true), false);
        paa.setParam(new Param("layName", "name of layout analysis Class (refines the cut lines)", layName, true), false);
        paa.setParam(new Param("procName", "name of energy region processor Class (cleans the edge image)", procName, true), false);
        paa.setParam(new Param("scale", "scaling factor of the region images: they are rendered 1/scale times the input size", scale, true), false);
        paa.setParam(new Param("mode", "line mode handed to the stages: 2 - check also for 90 degree rotated lines", mode, true), false);
        paa.setParam(new Param("parallel", "number of processing threads", parallel, true), false);

        addStageParams("bS", "splitName", ps);
        addStageParams("lG", "genName", ps);
        addStageParams("lR", "refName", ps);
        addStageParams("bF", "filtName", ps);
        addStageParams("fV", "flipName", ps);
        addStageParams("lA", "layName", ps);
        addStageParams("eP", "procName", ps);

        ps = paa.getParamSet();
        return ps;
    }

    private void addStageParams(String prefix, String key, ParamSet ps) {
        // An empty class name adds none; the prefix must match the one used in init.
        if (!paa.getParam(key).getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler(prefix, paa.getParam(key).getString(), ps, getClass().getName(), getParamPrefix());
        }
    }

    private Object loadStage(String prefix, String className) {
        com.belmezo.misc.types.IParamSetHandler h = loadIParamSetHandler(prefix, className, getClass().getName(), getParamPrefix());
        ParamSetHandlerAbstract.tryInitParamSetHandler(h, getClass().getName(), getParamSet());
        return h;
    }

    @Override
    public void init() {
        splitName = paa.getParam("splitName").getString();
        genName = paa.getParam("genName").getString();
        refName = paa.getParam("refName").getString();
        filtName = paa.getParam("filtName").getString();
        flipName = paa.getParam("flipName").getString();
        layName = paa.getParam("layName").getString();
        procName = paa.getParam("procName").getString();
        scale = paa.getParam("scale").getDouble();
        mode = paa.getParam("mode").getInt();
        parallel = Math.max(1, paa.getParam("parallel").getInt());

        blockSplitter = (RoiSplitter) loadStage("bS", splitName);
        lineGenerator = (RoiGenerator) loadStage("lG", genName);
        lineRefiners = new RoiTransformer[parallel];
        for (int i = 0; i < parallel; i++) {
            lineRefiners[i] = (RoiTransformer) loadStage("lR", refName);
        }
        blockFilter = (RoiListFilter) loadStage("bF", filtName);
        flipVoter = (RoiFilter) loadStage("fV", flipName);
        layoutAnalysis = (PolygonRefiner) loadStage("lA", layName);
        erProcessor = (ImageRoiDetector) loadStage("eP", procName);

        refinePool = new LineRefinePool(this, lineRefiners);
        regionPool = new RegionPool(this, parallel);
    }

    @Override
    public GroupResult process(ImageCache ic, ArrayList<Region> regions, List<Polygon2DInt> borders) {
        if (isTerminated() || regions == null) {
            return null;
        }
        final HybridImage img = ic.getImage("orig_img");
        ArrayList<Roi> rois;
        if (parallel > 1 && regions.size() > 1) {
            rois = regionPool.calcRegions(ic, regions, borders, img);
        } else {
            rois = null;
            for (Region region : regions) {
                if (isTerminated()) {
                    return null;
                }
                rois = RegionPool.mergeRegions(rois, calcRegion(ic, region, borders, img, 0));
            }
        }
        if (isTerminated()) {
            return null;
        }
        final ArrayList<Region> result = new ArrayList<>();
        if (rois != null) {
            for (Roi roi : rois) {
                Region r = toRegion(roi);
                if (r != null) {
                    result.add(r);
                }
            }
        }
        return new GroupResult() {
            @Override
            public ArrayList<Region> getRegions() {
                return result;
            }

            @Override
            public Iterator<Region> getRegionIterator() {
                return result.iterator();
            }
        };
    }

    /**
     * One roi gives one region: its lines mapped back through the roi's transform into page
     * coordinates; the region keeps the roi as group and its orientation on the page.
     */
    private static Region toRegion(Roi roi) {
        if (roi.getPoints() == null || roi.getPoints().isEmpty()) {
            return null;
        }
        ArrayList<Polygon2DInt> lines = new ArrayList<>();
        for (BoundingBox bb : roi.getPoints()) {
            Polygon2DInt p = PolygonUtil.copy(bb.getPolygon());
            if (roi.getTransform() != null) {
                PolygonUtil.inverseTransform(p, roi.getTransform());
            }
            lines.add(p);
        }
        PolygonRegion region = new PolygonRegion(roi.getName(), lines);
        region.group = roi;
        region.setAngle(roi.getValue());
        return region;
    }

    /**
     * Finds the lines of one region (called by RegionPool, workerIndex picks the line refiner).
     * Returns null when terminated or when the region gives no image.
     */
    final ArrayList<Roi> calcRegion(ImageCache ic, Region region, List<Polygon2DInt> predefined, HybridImage img, int workerIndex) {
        if (isTerminated()) {
            return null;
        }
        final String name = region.getName();
        final String key = name + "_" + scale;
        // orientation of the region as set by the prefinder's orientation calculation
        final double angle = region.getAngle();

        // region image, cut out and turned; its transform maps page to region coordinates
        final HybridImage src = scale == 1.0 ? img : ic.getScaledImage("orig_img", scale);
        HybridImage rendered = region.render(src, scale);
        // a region without parts renders as the source itself; the cache must not release that
        final HybridImage rot = rendered == src ? src.copy() : rendered;
        if (rot == null || rot.getWidth() < 2 || rot.getHeight() < 2 || isTerminated()) {
            return null;
        }
        ic.putImage(key + "_Rot", rot);
        final ITransform rotTrafo = rot.getTransform();

        // edge image (negative thresholds: automatic) cleaned by the energy region processor
        final HybridImage canny = ic.getCannyImage(key + "_Rot", -1, -1, null);
        if (canny == null || isTerminated()) {
            return null;
        }
        ImageRoiDetector.DetectionResult detected = erProcessor.process(rot, canny, scale);
        if (detected == null || isTerminated()) {
            return null;
        }
        HybridImage post = detected.getImage();
        if (post != canny) {
            post.setTransform(rotTrafo);
        }
        ic.putImage(key + "_Rot_Canny_postProcessed", post);

        ArrayList<Polygon2DInt> cutLines = detected.getPolygons();
        if (cutLines == null) {
            cutLines = new ArrayList<>();
        }
        ArrayList<Polygon2DInt> refinedCuts = layoutAnalysis.process(rot, post, cutLines);
        if (refinedCuts != null) {
            cutLines = refinedCuts;
        }
        if (isTerminated()) {
            return null;
        }

        // predefined polygons (page coordinates) are excluded from line growing
        ArrayList<Polygon2DInt> exclusions = null;
        if (predefined != null) {
            exclusions = new ArrayList<>();
            for (Polygon2DInt p : predefined) {
                Polygon2DInt q = PolygonUtil.copy(p);
                PolygonUtil.transform(q, rotTrafo);
                exclusions.add(q);
            }
        }

        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(rot, "FineFinder region " + key, PolygonUtil.wrapAll(cutLines)));
        }

        // the whole region image as the starting block
        RoiBase block = new RoiBase(0.0, name, rotTrafo);
        ArrayList<BoundingBox> pts = new ArrayList<>();
        pts.add(new PolygonShape(new de.seltarel.math.geom2d.types.Rectangle2DInt(0, 0, rot.getWidth(), rot.getHeight()).getPolygon()));
        block.setPoints(pts);

        ArrayList<Roi> blocks = blockSplitter.process(ic, block, scale, mode, cutLines);
        if (blocks == null || isTerminated()) {
            return null;
        }
        ArrayList<Roi> result = new ArrayList<>();
        for (Roi b : blocks) {
            ArrayList<Roi> seeds = lineGenerator.process(ic, scale, b.getName(), mode, cutLines, exclusions);
            if (isTerminated()) {
                return null;
            }
            if (seeds == null || seeds.isEmpty()) {
                continue;
            }
            ArrayList<Roi> lines = refinePool.refineLines(lineRefiners, workerIndex, ic, seeds, scale, b.getName(), mode, cutLines);
            if (isTerminated()) {
                return null;
            }
            if (lines == null || lines.isEmpty()) {
                continue;
            }
            lines = blockFilter.process(ic, lines, scale, mode, cutLines);
            if (lines == null || isTerminated()) {
                continue;
            }
            lines = flipVoter.process(ic, lines, angle);
            if (lines != null) {
                // the stages give the line orientation within the region image; add the region's
                for (Roi l : lines) {
                    l.setValue(angle + l.getValue());
                }
                result.addAll(lines);
            }
        }
        return result;
    }
}
