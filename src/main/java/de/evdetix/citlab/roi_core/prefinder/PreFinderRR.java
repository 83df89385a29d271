/*
 * Turns the image cached as "orig_img" into field regions by chaining five stages, each created
 * from a configurable class name. A background remover gives the envelope region, an energy-region
 * finder splits it, a pool of orientation evaluators processes the pieces, a recalculator refines
 * the list and a field finder expands each region into fields. getDefaultParamSet declares the
 * class names and gathers each stage's defaults under its own prefix; init loads and initializes
 * the stages from those same prefixes, so it must run before process. Both process methods go
 * through findRegions, which first clips the envelopes to the candidates when a list is given.
 */
package de.evdetix.citlab.roi_core.prefinder;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.roi.RoiFinder.Candidate;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.BatchRegionProcessor;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionEvaluator;
import de.evdetix.citlab.roi_core.interfaces.RegionExpander;
import de.evdetix.citlab.roi_core.interfaces.RegionListRefiner;
import de.evdetix.citlab.roi_core.interfaces.RegionSplitter;
import de.evdetix.citlab.roi_core.interfaces.RoiProcessor;
import de.evdetix.citlab.roi_core.backremover.BackRemoverDft;
import de.evdetix.citlab.roi_core.calcorientation.CalcOrientDft;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.energyregionfinder.EnergyRegionFinderDft;
import de.evdetix.citlab.roi_core.energyregionrecalc.EnergyRegionRecalcDft;
import de.evdetix.citlab.roi_core.fieldfinder.FieldFinderDft;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Region finder: removes the background, finds energy regions, estimates their
 * orientation, recalculates them and finally finds the field regions.
 * If candidates are given, the envelopes are restricted to them first.
 */
public class PreFinderRR extends ParamSetHandlerAbstract implements BatchRegionProcessor {

    private static final Logger2 logger = Logger2.forClass(PreFinderRR.class);

    /**
     * Each stage is a handler created in init from the class name stored next to it; the names are
     * defaults that parameters can override.
     */
    private RoiProcessor backRemover = null;
    private String backName = BackRemoverDft.class.getName();

    private RegionSplitter erFinder = null;
    private String erName = EnergyRegionFinderDft.class.getName();

    private OrientationPool calcOrient = null;
    private String calcName = CalcOrientDft.class.getName();

    private RegionListRefiner erRecalc = null;
    private String reName = EnergyRegionRecalcDft.class.getName();

    private RegionExpander fFinder = null;
    private String ffName = FieldFinderDft.class.getName();

    /**
     * Number of orientation evaluator instances created in init; clamped there to at least 1.
     */
    private int parallel = 1;



    public PreFinderRR() {
    }

    /**
     * Interface to be implemented by a component creating default parameters
     * encapsulated in a parameter set.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet defPs) {
        ParamSet ps = defPs;
        // The defaults are written into defPs through paa; the set paa holds afterwards is what is
        // returned.
        paa.setParamSet(defPs);

        paa.setParam(new Param("backName", "name of background remover Class", backName, true), false);
        paa.setParam(new Param("erName", "name of energyregion finder Class", erName, true), false);
        paa.setParam(new Param("calcName", "name of orientation calculation Class", calcName, true), false);
        // The recalculator's class name is stored under the key recName, which init reads back
        // into reName.
        paa.setParam(new Param("recName", "name of energy region recalc Class", reName, true), false);
        paa.setParam(new Param("ffName", "name of field finder Class", ffName, true), false);

        paa.setParam(new Param("parallel", "number of processing threads", parallel, true), false);
        // For each stage whose class name is not empty, that class's own defaults are added under
        // its prefix (bR, eF, cO, eR, fieldF); init loads the stages under the same prefixes, so
        // the two places must stay in step.
        if (!paa.getParam("backName").getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler("bR", paa.getParam("backName").getString(), ps, getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("erName").getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler("eF", paa.getParam("erName").getString(), ps, getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("calcName").getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler("cO", paa.getParam("calcName").getString(), ps, getClass().getName(), getParamPrefix());
        }

        if (!paa.getParam("recName").getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler("eR", paa.getParam("recName").getString(), ps, getClass().getName(), getParamPrefix());
        }
        if (!paa.getParam("ffName").getString().equals("")) {
            ParamSetHandlerAbstract.getParamSetOfIParamSetHandler("fieldF", paa.getParam("ffName").getString(), ps, getClass().getName(), getParamPrefix());
        }

        ps = paa.getParamSet();
        return ps;
    }

    @Override
    public void init() {
        backName = paa.getParam("backName").getString();
        erName = paa.getParam("erName").getString();
        calcName = paa.getParam("calcName").getString();
        reName = paa.getParam("recName").getString();
        ffName = paa.getParam("ffName").getString();
        parallel = Math.max(1, paa.getParam("parallel").getInt());

        // Each stage is loaded from its class name and prefix and then initialized with this
        // handler's param set, in pipeline order.
        backRemover = (RoiProcessor) loadIParamSetHandler("bR", backName, getClass().getName(), getParamPrefix());
        ParamSetHandlerAbstract.tryInitParamSetHandler(backRemover, getClass().getName(), getParamSet());

        erFinder = (RegionSplitter) loadIParamSetHandler("eF", erName, getClass().getName(), getParamPrefix());
        ParamSetHandlerAbstract.tryInitParamSetHandler(erFinder, getClass().getName(), getParamSet());

        // The orientation stage is loaded once per parallel slot, each instance initialized on its
        // own, and the pool wraps all of them.
        RegionEvaluator[] rEs = new RegionEvaluator[parallel];
        for (int i = 0; i < parallel; i++) {
            rEs[i] = (RegionEvaluator) loadIParamSetHandler("cO", calcName, getClass().getName(), getParamPrefix());
            ParamSetHandlerAbstract.tryInitParamSetHandler(rEs[i], getClass().getName(), getParamSet());
        }
        calcOrient = new OrientationPool(this, rEs);

        erRecalc = (RegionListRefiner) loadIParamSetHandler("eR", reName, getClass().getName(), getParamPrefix());
        ParamSetHandlerAbstract.tryInitParamSetHandler(erRecalc, getClass().getName(), getParamSet());

        fFinder = (RegionExpander) loadIParamSetHandler("fieldF", ffName, getClass().getName(), getParamPrefix());
        ParamSetHandlerAbstract.tryInitParamSetHandler(fFinder, getClass().getName(), getParamSet());

    }

    @Override
    public BatchResult process(ImageCache ic) {

       return findRegions(ic, null);

    }
    @Override
    public BatchResult process(ImageCache ic, List<Candidate> candidates) {

       return findRegions(ic, candidates);

    }

    private BatchResult findRegions(ImageCache ic, List<Candidate> candidates) {


        // A terminated run, a null envelope region, a null or empty energy-region list, or a
        // termination seen after a stage ends the run with null instead of a partial result.
        if (isTerminated()) {
            return null;
        }

        final PropertyMap tracker = new PropertyMap("preFin");

        final HybridImage hi = ic.getImage("orig_img");
        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(hi, "RRPreselector Input Image"));
        }
        Region r0;
        ArrayList<Region> recalcRRs;
        ArrayList<Region> fieldsR;
        if (isTerminated()) {
            return null;
        }
        r0 = backRemover.process(ic);
        if (r0 == null || isTerminated()) {
            return null;
        }
        // With candidates, each envelope is taken out of r0's point list and replaced by one
        // clipped polygon per candidate it overlaps; an empty but non-null candidate list
        // therefore removes every envelope.
        if(candidates != null){
            ArrayList<BoundingBox> p = r0.getPoints();
            ArrayList<Polygon2DInt> p_changed = new ArrayList<>();
            while(!p.isEmpty()){
                p_changed.addAll(intersectEnvelopes(p.remove(0).getPolygon(),candidates));
            }
            for(Polygon2DInt px: p_changed)
                p.add(new PolygonShape(px));
            r0.reset();
        }

        // Producer information from the background remover is collected in the tracker returned
        // with the result.
        tracker.mergeProducers(r0.getSource());

        if (logger.isTraceEnabled()) {
            ArrayList<Polygon2DInt> p = new ArrayList<>();

            for (BoundingBox bb : r0.getPoints()) {
                p.add(bb.getPolygon());
            }
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(hi, "Envelopes", PolygonUtil.wrapAll(p)));
        }

        recalcRRs = erFinder.process(ic, r0);
        if (recalcRRs == null || recalcRRs.isEmpty()) {
            return null;
        }
        if (isTerminated()) {
            return null;
        }

        if (logger.isTraceEnabled()) {
            ArrayList<Polygon2DInt> p = new ArrayList<Polygon2DInt>();

            for (Region r : recalcRRs) {
                for (BoundingBox bb : r.getPoints()) {
                    p.add(bb.getPolygon());
                }
            }
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(hi, "Energy Regions Image", PolygonUtil.wrapAll(p)));
        }

        // Nothing is taken back from the pool here, so any orientation result reaches the
        // recalculator only through the regions in recalcRRs.
        calcOrient.processAll(ic, recalcRRs);

        if (isTerminated()) {
            return null;
        }

        // The recalculator's list replaces the previous one.
        recalcRRs = erRecalc.process(ic, recalcRRs);

        if (isTerminated()) {
            return null;
        }

        if (logger.isDebugEnabled()) {
            for (Region rx : recalcRRs) {
                logger.log(Logger2.DEBUG, AppenderFactory.createAppender(rx.render(hi, 1.0), "Rotated Energy Region"));
            }
        }

        fieldsR = new ArrayList<Region>();
        // Each region is expanded into fields; null or empty results are skipped, so an empty
        // fieldsR is still returned as a result rather than null.
        for (Region rx : recalcRRs) {
            ArrayList<Region> r = fFinder.process(ic, rx);
            if (r != null && !r.isEmpty()) {
                fieldsR.addAll(r);
            }
        }

        if (logger.isDebugEnabled()) {
            for (Region rx : fieldsR) {
                logger.log(Logger2.DEBUG, AppenderFactory.createAppender(rx.render(hi, 1.0), "Field Regions"));
            }
        }
        return new PreResult(tracker, fieldsR);
    }

    private static Collection<? extends Polygon2DInt> intersectEnvelopes(Polygon2DInt p_bb, List<Candidate> candidates) {
        // constraint: might not find all parts of a polygon
        ArrayList<Polygon2DInt> p_changed = new ArrayList<>();
        Rectangle2DInt o_bb = p_bb.getBounds();

        // Both the envelope and each candidate are replaced by convex hulls, so concave parts of
        // either are filled before intersecting.
        Polygon2DInt c_poly = PolygonUtil.convexHull(p_bb);

        for (Candidate c : candidates) {
            Polygon2DInt c_poly2 = c.getPolygon();
            Rectangle2DInt candi_bb = c_poly2.getBounds();
            // Only candidates whose bounding box overlaps the envelope's produce output, one
            // polygon each.
            if (o_bb.intersects(candi_bb)) {
                Rectangle2DInt bb = o_bb.intersection(candi_bb);
                int rayX1 = -1;
                int rayX2 = -1;


                c_poly2 = PolygonUtil.convexHull(c_poly2);
                Polygon2DInt pi = new Polygon2DInt();
                // Each row of the overlap box, both edges included, contributes its leftmost and
                // rightmost pixel lying inside both hulls; the hull of these points is the clipped
                // polygon. Example: envelope box x 0..100 and candidate box x 50..200 overlap in x
                // 50..100; a row where both hulls cover x 60..90 adds (60, y) and (90, y).
                for (int i = bb.y; i <= bb.y + bb.h; i++) {
                    rayX1 = -1;
                    rayX2 = -1;
                    for (int j = bb.x; j <= bb.x + bb.w; j++) {
                        if (c_poly2.contains(j, i, true) && c_poly.contains(j, i, true)) {
                            rayX1 = j;
                            break;
                        }
                    }
                    if (rayX1 >= 0) {
                        // This scan starts at the overlap's right edge and stops at rayX1 at the
                        // latest, since rayX1 already passes the test.
                        for (int j = bb.x + bb.w; j >= 0; j--) {
                            if (c_poly2.contains(j, i, true) && c_poly.contains(j, i, true)) {
                                rayX2 = j;
                                break;
                            }
                        }
                        pi.addPoint(rayX1, i);
                        pi.addPoint(rayX2, i);
                    }
                }

                p_changed.add(PolygonUtil.convexHull(pi));
            }
        }

        return p_changed;
    }

    /**
     * Holds the tracker and field list built by findRegions and hands them back unchanged.
     */
    private final class PreResult implements BatchResult {

        private PropertyMap tracker;
        private ArrayList<Region> regions;

        public PreResult(PropertyMap tracker, ArrayList<Region> regions) {
            this.tracker = tracker;
            this.regions = regions;
        }



        @Override
        public final PropertyMap getInfo() {
            return tracker;
        }

        @Override
        public final ArrayList<Region> getRegions() {
            return regions;
        }
    }

}
