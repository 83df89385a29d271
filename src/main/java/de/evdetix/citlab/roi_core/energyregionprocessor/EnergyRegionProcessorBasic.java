/*
 * Removes long, nearly straight structures from an edge image, and can run a second pass over a
 * mask built from stroke-width regions. init reads the parameters into the fields, caps minC, and
 * creates the stroke-width detector only when useSWT is set. init must therefore run before
 * process. process first calls SeamCutter.cutSeams on the edge image, with the pixel thresholds
 * divided by scale. Under useSWT it detects stroke-width regions and drops those that are too wide
 * or too short. It fills the remaining contours into a binary mask and can cut seams on that mask
 * as well. The cut lines from both passes are handed back only when cutLines is set.
 */
package de.evdetix.citlab.roi_core.energyregionprocessor;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Shapes.RectProvider;
import de.seltarel.imaging.types.Shapes.RegionsProvider;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.roi_core.interfaces.ImageRoiDetector;
import de.evdetix.citlab.roi_core.contour.SeamCutter;
import de.evdetix.citlab.roi_core.swt.SegmentGroup;
import de.evdetix.citlab.roi_core.swt.StrokeWidthAnalyzer;
import de.evdetix.citlab.roi_core.swt.StrokeWidthDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EnergyRegionProcessorBasic extends ParamSetHandlerAbstract implements ImageRoiDetector
{

    private static final Logger2 logger = Logger2.forClass(EnergyRegionProcessorBasic.class);
    /**
     * Minimum line length in pixels at scale 1. process divides it by scale before passing it to
     * SeamCutter.
     */
    private int minLinePix = 80;
    /**
     * Capped in init to at most half of minLinePix.
     */
    private int curvePix = 20;
    private double maxDist = 2;
    private double minRatioReturn = 37.5;
    private double minRatioRemove = 0.0;
    private boolean curveHandling = false;
    private int maxSW = 16;
    private boolean useSWT = false;
    /**
     * A stroke-width region is dropped when its bounds height is at most this value. With the
     * default of -1, height drops no region of non-negative height.
     */
    private int minSizeCont = -1;
    private boolean cutLines = false;
    private boolean rmSimple = true;
    /**
     * Only created in init when useSWT is true. It stays null otherwise, and process touches it
     * only under useSWT.
     */
    private StrokeWidthDetector swt;

    /**
     * Registers each field's current value as the default under a short key. init reads the values
     * back by the same keys, so a key must be renamed in both places.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet prev)
    {
        paa.setParamSet(prev);
        paa.setParam(new Param("minL", "Minimum Number of Pixel per removed Line", minLinePix, true), false);
        paa.setParam(new Param("minC", "Within these Number of Pixels the Maximum Chord-Arch-Distance has to be less than maxD, has to be smaller than half minL", curvePix, true), false);
        paa.setParam(new Param("maxD", "Maximum Dist Line-Point", maxDist, true), false);
        paa.setParam(new Param("minRrem", "Minimum Ratio to remove max(w/h,h/w)", minRatioRemove, true), false);
        paa.setParam(new Param("minRret", "Minimum Ratio to return [as border line] max(w/h,h/w)", minRatioReturn, true), false);
        paa.setParam(new Param("curve", "If true Curve Handling if false Maximum distance has to hold for complete line!", curveHandling, true), false);
        paa.setParam(new Param("useSWT", "Use stroke width transformation!", useSWT, true), false);
        paa.setParam(new Param("maxSW", "If useSWT: Maximum stroke width.", maxSW, true), false);
        paa.setParam(new Param("cutLines", "Use CutLines!", cutLines, true), false);
        paa.setParam(new Param("rmSimple", "Remove simple lines!", rmSimple, true), false);
        paa.setParam(new Param("minSizeCont", "If useSWT: Minimum size of a Contour.", minSizeCont, true), false);
        return paa.getParamSet();
    }

    @Override
    public void init()
    {
        minLinePix = paa.getParam("minL").getInt();
        curvePix = paa.getParam("minC").getInt();
        // Integer division sets the cap. With minL 80 the cap is 40, so minC 20 is kept and minC
        // 50 becomes 40. With minL 81 the cap is also 40.
        if (curvePix > minLinePix / 2)
        {
            logger.log(Logger2.WARN, "Adjusting minC");
            curvePix = minLinePix / 2;
        }
        maxDist = paa.getParam("maxD").getDouble();

        minRatioRemove = paa.getParam("minRrem").getDouble();
        minRatioReturn = paa.getParam("minRret").getDouble();
        curveHandling = paa.getParam("curve").getBoolean();

        useSWT = paa.getParam("useSWT").getBoolean();
        maxSW = paa.getParam("maxSW").getInt();
        minSizeCont = paa.getParam("minSizeCont").getInt();
        cutLines = paa.getParam("cutLines").getBoolean();
        rmSimple = paa.getParam("rmSimple").getBoolean();

        // These detector settings are fixed here. maxSearchSteps is set on every call in process
        // because it depends on scale.
        if (useSWT)
        {
            swt = new StrokeWidthDetector();
            swt.minPoints = 2;
            swt.groupWeight = -1;
            swt.trimFraction = 0.2;
        }
    }

    @Override
    public DetectionResult process(HybridImage original, HybridImage src, final double scale)
    {
        if (logger.isTraceEnabled())
        {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(original, "ER to investigate"));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(src, "Canny to investigate"));
        }
        // first create global Line-Remover
        ArrayList<Polygon2DInt> lines = new ArrayList<Polygon2DInt>();
        // The length threshold grows as scale shrinks. minL 80 at scale 0.5 gives 160 pixels, and
        // at scale 2 it gives 40.
        Pair<HybridImage, ArrayList<Polygon2DInt>> removed = SeamCutter.cutSeams(src, (int) Math.round((double) minLinePix / scale), maxDist, minRatioReturn, minRatioRemove);
        HybridImage next = removed.first;
        lines.addAll(removed.second);
        if (logger.isTraceEnabled())
        {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(next, "Edges Removed!"));
        }
        if (useSWT)
        {
            // Search steps are twice the scaled stroke width. maxSW 16 at scale 0.5 gives
            // round(64.0) = 64 steps.
            swt.maxSearchSteps = (int) Math.round(2.0 * (double) maxSW / scale);
            RegionsProvider regs = swt.detect(original, next);

            // The image from the first cut is released once detection has used it. next is
            // reassigned later in this branch, so that image is not read again.
            next.releaseSlots(-1, false);
            // Returns null instead of a DetectionResult when the detector yields nothing or
            // termination was requested, so callers must handle null.
            if (regs == null || this.isTerminated())
            {
                return null;
            }
            // Regions are removed in place from the list that getRegions returns.
            final List<RectProvider> input = regs.getRegions();
            // remove contours not fulfilling minSize
            Iterator<RectProvider> it = input.iterator();
            while (it.hasNext())
            {
                RectProvider rp = it.next();
                // Each provider is cast to StrokeWidthAnalyzer, and only its first segment group
                // is checked.
                StrokeWidthAnalyzer swa = (StrokeWidthAnalyzer) rp;
                SegmentGroup g = (SegmentGroup) swa.groups.get(0);
                // The width limit is round(maxSW / scale). maxSW 16 at scale 0.5 gives a limit of
                // 32, so an average width of 33 is dropped and 32 is kept.
                if (g.averageWidth > (int) Math.round((double) maxSW / scale) || g.bounds.h <= minSizeCont)
                {
                    it.remove();
                }
            }
            // Single-channel 8-bit mask the size of the edge image, starting at 0. The surviving
            // contours are filled with 255.
            Mat lines2 = new Mat(new Size(src.getWidth(), src.getHeight()), org.opencv.core.CvType.CV_8U, new Scalar(0.0));

            ArrayList<MatOfPoint> contours = new ArrayList<MatOfPoint>();
            for (RectProvider r : input)
            {
                contours.add(((StrokeWidthAnalyzer) r).contour);
            }
            Imgproc.fillPoly(lines2, contours, new Scalar(255.0));
            // The analyzers' contour Mats are released once they are drawn into the mask. The mask
            // alone carries them forward.
            for (MatOfPoint contour : contours)
            {
                contour.release();
            }
            HybridImage lines2imgtmp = HybridImage.fromMat(lines2);
            // Gives the mask the edge image's properties before it goes through SeamCutter like
            // the original.
            lines2imgtmp.setProperties(src.getProperties());
            if (Logger2.forTag(this.getClass().getName()).isTraceEnabled())
            {
                Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(lines2imgtmp.copy(), "After SWT!"));
            }
            Pair<HybridImage, ArrayList<Polygon2DInt>> removed2;
            // With rmSimple, the mask gets the same seam cut as the first pass and its lines are
            // added. Otherwise a copy of the mask is used and no lines are added. The copy matters
            // because lines2imgtmp's slots are released just after.
            if (rmSimple)
            {
                removed2 = SeamCutter.cutSeams(lines2imgtmp, (int) Math.round((double) minLinePix / scale), maxDist, minRatioReturn, minRatioRemove);
            }
            else
            {
                removed2 = new Pair<HybridImage, ArrayList<Polygon2DInt>>(lines2imgtmp.copy(), new ArrayList<Polygon2DInt>());
            }
            lines2imgtmp.releaseSlots(-1, false);
            next = removed2.first;
            lines.addAll(removed2.second);
            if (logger.isTraceEnabled())
            {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(next, "Edged Removed2!"));
            }
        }
        if (logger.isTraceEnabled())
        {
            ArrayList<Object> tmp = new ArrayList<Object>();
            for (Polygon2DInt l : lines)
            {
                tmp.addAll(PolygonUtil.wrap(new Polygon2DInt[]{l}));
            }
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(next, "Border Lines", tmp));
        }
        final HybridImage resultImage = next;
        // Lines from both passes are returned only when cutLines is set. Otherwise the result gets
        // an empty list rather than null.
        final ArrayList<Polygon2DInt> resultLines = cutLines ? lines : new ArrayList<Polygon2DInt>();
        return new DetectionResult()
        {
            @Override
            public final HybridImage getImage()
            {
                return resultImage;
            }

            @Override
            public final ArrayList<Polygon2DInt> getPolygons()
            {
                return resultLines;
            }
        };
    }
}
