/*
 * Runs a three-stage region-of-interest search on one image, or on a map of images keyed by side.
 * process builds a working image (optionally rescaled to desW and blurred) and an ImageCache from
 * it using the Canny threshold range and a binary flag. The cache then passes through preFinder,
 * fineFinder and voter in that order, and the run returns null as soon as termination is requested
 * or a stage yields nothing. The five parameters are registered in getDefaultParamSet and copied
 * into fields by init, so init must run before process relies on them.
 */
package de.evdetix.citlab.roi_core.finder;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.roi.RoiFinder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.ImageScaler;
import de.evdetix.citlab.roi_core.interfaces.BatchRegionProcessor;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionGrouper;
import de.evdetix.citlab.roi_core.interfaces.RegionIteratorProcessor;
import de.evdetix.citlab.roi_core.interfaces.RegionScorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FinderBase extends FinderAbstract implements RegionIteratorProcessor {

    private static final Logger2 logger = Logger2.forTag(FinderBase.class.getName());

    /**
     * Lower and upper bounds for the Canny high threshold, both handed to ImageCache; these
     * starting values also serve as the registered parameter defaults.
     */
    private double minCannyH = 100.;
    private double maxCannyH = 700.;
    /**
     * 0 forces binary, 1 forces non-binary and 2 lets the image be tested; any other value behaves
     * like 0, because the binary flag starts out true.
     */
    private int binaryMode = 2;
    /**
     * Target width for rescaling, used only when it is positive and smaller than the source width,
     * so -1 or a larger value leaves the size unchanged.
     */
    private int desWidth = -1;
    /**
     * Gaussian blur kernel size; the blur runs only when this is positive.
     */
    private int blurKernelW = -1;

    @Override
    public ParamSet getDefaultParamSet(ParamSet paramSet) {
        // Each parameter takes its field's current value as default, so calling this after init
        // registers the configured values rather than the initial ones.
        paramSet = super.getDefaultParamSet(paramSet);
        paa.setParamSet(paramSet);
        paa.setParam(new Param("minCH", "Minimum value for Canny High Threshold", minCannyH, true), false);
        paa.setParam(new Param("maxCH", "Maximum value for Canny High Threshold", maxCannyH, true), false);
        paa.setParam(new Param("binM", "Binary Mode:  0 - binary, 1 - not binary, 2 - check for binary", binaryMode, true), false);
        paa.setParam(new Param("desW", "Desired Width; -1 means keep everything as it is", desWidth, true), false);
        paa.setParam(new Param("blurK", "KernelSize for gaussian blur", blurKernelW, true), false);
        return paa.getParamSet();
    }

    @Override
    public void init() {
        super.init();
        minCannyH = paa.getParam("minCH").getDouble();
        maxCannyH = paa.getParam("maxCH").getDouble();
        binaryMode = paa.getParam("binM").getInt();
        desWidth = paa.getParam("desW").getInt();
        blurKernelW = paa.getParam("blurK").getInt();

        Logger2.forTag(getClass().getName()).log(Logger2.INFO, desWidth < 0 ? "input images not rescaled for textfinder" : "input images rescaled to " + desWidth + " (only) for textfinder");
    }

    @Override
    public Iterator<Region> process(final HybridImage sourceImage, final List<RoiFinder.Candidate> predefinedRegions, final RoiFinder.RoiOptions options) {
        final PropertyMap globProps = new PropertyMap("globProp");
        if (sourceImage != null && !isTerminated()) {
            // The caller's transform is saved and removed so the stages run on the image without
            // it; the finally block puts it back on every return path.
            final ITransform sourceRTrf = sourceImage.getTransform();
            sourceImage.setTransform(null);
            //Check for binary Mode
            boolean binary = true;
            if (binaryMode == 1) {
                binary = false;
            }
            if (binaryMode == 2) {
                // Mode 2 leaves the decision to ImageUtils.isBinary on the source image.
                binary = ImageUtils.isBinary(sourceImage, 2, 2);
            }
            ITransform rTrfMap = null;
            HybridImage hImage = sourceImage;
            boolean scaled = false;
            List<RoiFinder.Candidate> predRegions = predefinedRegions;

            // Example: desW 1000 on a 4000x3000 image gives sfact 0.25 and a 1000x750 working
            // image, while desW 5000 scales nothing.
            if (desWidth > 0 && desWidth < sourceImage.getWidth()) {
                //Scale
                double sfact = (double) desWidth / (double) sourceImage.getWidth();
                // A binary source is scaled with the project ImageScaler and the result is then
                // treated as non-binary; other images are scaled nearest-neighbour from the byte
                // image.
                if (binary) {
                    hImage = ImageScaler.scale(sourceImage, sfact);
                    binary = false;
                } else {
                    hImage = HybridImage.fromByteImage(de.seltarel.imaging.algo.ImageScaler.scaleNearest(sourceImage.getByteImage(), desWidth, (int) (sfact * sourceImage.getHeight())));
                }
                //modify candidates
                if (predefinedRegions != null) {
                    // Candidates are rebuilt with polygons scaled by sfact on both axes so they
                    // line up with the working image; names carry over.
                    predRegions = new ArrayList<>();
                    for (RoiFinder.Candidate candidate : predefinedRegions) {
                        final String name = candidate.getName();
                        final Polygon2DInt polygon = PolygonUtil.copy(candidate.getPolygon());
                        PolygonUtil.scale(polygon, sfact, sfact);
                        predRegions.add(new RoiFinder.Candidate() {
                            @Override
                            public String getName() {
                                return name;
                            }

                            @Override
                            public Polygon2DInt getPolygon() {
                                return polygon;
                            }
                        });
                    }

                }
                // The transform held by the scaled image is kept for the result iterator and
                // cleared on the image itself.
                rTrfMap = hImage.getTransform();
                hImage.setTransform(null);
                scaled = true;
            }
            if (blurKernelW > 0) {
                // A blurred image is no longer treated as binary, whatever the mode decided.
                binary = false;
                OpenCvBridge.gaussianBlur(hImage, hImage, blurKernelW);
            }

            ImageCache imageCache = null;
            try {
                //Image Cache generieren
                imageCache = new ImageCache(hImage, minCannyH, maxCannyH, binary);
                //Find regions of interest
                BatchRegionProcessor.BatchResult baFinderResult;
                // Without predefined regions the preFinder searches the whole cache; otherwise it
                // starts from the candidates, rescaled if scaling happened.
                if (predRegions == null) {
                    baFinderResult = preFinder.process(imageCache);
                } else {
                    baFinderResult = preFinder.process(imageCache, predRegions);
                }
                // Termination or an empty result ends the run with null; a scaled working image
                // releases its slots first, while the source image is not released here.
                if (isTerminated() || baFinderResult == null || baFinderResult.getRegions() == null || baFinderResult.getRegions().isEmpty()) {
                    if (scaled) {
                        int targetWidth = -1;
                        hImage.releaseSlots(targetWidth, false);
                    }
                    imageCache.releaseAll();
                    return null;
                }
                //merge Infos
                if (baFinderResult.getInfo() != null) {
                    // Info from the first stage is merged into the global properties that travel
                    // with the results.
                    globProps.mergeProducers(baFinderResult.getInfo());
                }

                //Fine a precise region
                RegionGrouper.GroupResult finResult = fineFinder.process(imageCache, baFinderResult.getRegions(), null);

                // The fineFinder was given the preFinder's regions and no predefined polygons, and
                // the same exit rules apply to its result.
                if (isTerminated() || finResult == null || finResult.getRegions() == null || finResult.getRegions().isEmpty()) {
                    if (scaled) {
                        int targetWidth = -1;
                        hImage.releaseSlots(targetWidth, false);
                    }
                    imageCache.releaseAll();
                    return null;
                }
                // The voter receives the grouped regions through their iterator; a null iterator
                // also ends the run with null.
                Iterator<RegionScorer.ScoredRegion> iterator = voter.process(imageCache, finResult.getRegionIterator());
                if (iterator == null) {
                    if (scaled) {
                        int targetWidth = -1;
                        hImage.releaseSlots(targetWidth, false);
                    }
                    imageCache.releaseAll();
                    return null;
                }
                imageCache.releaseAll();
                // The working image, global properties and scale transform go with the scored
                // iterator; rTrfMap is null when no scaling happened.
                return new FinderResultIterator(iterator, hImage, globProps, rTrfMap);
            } finally {
                //patch Trf Map for original Image
                sourceImage.setTransform(sourceRTrf);
                if (imageCache != null) {
                    imageCache.releaseAll();
                }
            }
        }
        return null;
    }

    @Override
    public Iterator<Region> process(Map<String, HybridImage> sourceImages, Map<String, List<RoiFinder.Candidate>> predefinedRegions, RoiFinder.RoiOptions options) {
        // Regions from every side are collected, tagged with a side property on their source, and
        // sorted by Region's natural order; a side whose run returns null adds nothing, and the
        // returned iterator is never null.
        ArrayList<Region> regions = new ArrayList<Region>();
        for (String side : sourceImages.keySet()) {
            // predefinedRegions may be null or may lack a side; either way, that side runs without
            // candidates.
            List<RoiFinder.Candidate> candidates = predefinedRegions != null ? predefinedRegions.get(side) : null;
            Iterator<Region> process = process(sourceImages.get(side), candidates, options);
            while (process != null && process.hasNext()) {
                Region next = process.next();
                next.getSource().addProperty("side", side);
                regions.add(next);
            }
        }
        Collections.sort(regions);
        return regions.iterator();
    }

    @Override
    public Iterator<Region> process(HybridImage sourceImage) {
        // Shorthand with no candidates and no options.
        return process(sourceImage, null, null);
    }

    @Override
    public Iterator<Region> process(Map<String, HybridImage> sourceImages) {
        return process(sourceImages, null, null);
    }
}
