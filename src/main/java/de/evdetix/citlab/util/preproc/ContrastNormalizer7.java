/*
 * Normalizes the contrast of a line image in two quantile passes so that its background ends up
 * white. preProcess first stretches the image with fixed quantiles and rescales it to [0,1]. It
 * then picks a background gray level from a cumulative histogram, optionally restricted to a mask
 * taken from the image or computed by seam carving. A second quantile pass uses that level, and
 * pixels outside the mask are then set to 0. init must run before preProcess or any mode method,
 * because it builds the mode handler and parses the carving mode from the sc parameter.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Line image preprocessor. Takes line images and normalize them along the
 * foreground dimension (text, in black) in order to get rid of contrast
 * differences between the images. Works on quantiles, see also
 * QuantileNormalizer. In contrast to the latter, this class takes the biggest
 * quantile in order to stretch the background color to white.
 *
 */
public class ContrastNormalizer7 extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Seam-carving mask policy read from the sc parameter by init: NO uses no mask, FORCE always
     * computes one, SAME reuses the stored mask only if it was built with the same sc_dist, and
     * ANY reuses any stored mask.
     */
    public static enum SC {
        NO, FORCE, SAME, ANY
    };

    private static final Logger2 logger = Logger2.forTag(ContrastNormalizer7.class.getName());

    // params
    @ParamAnnotation
    private double fg_q;
    @ParamAnnotation
    private int bg_offset_n;
    @ParamAnnotation
    private double bg_p;

    @ParamAnnotation
    private double sc_dist;

    @ParamAnnotation
    private String sc;

    @ParamAnnotation
    private double slope;

    @ParamAnnotation
    private double slope_n;

    /**
     * Transient, so after deserialization it stays null until init runs again; until then every
     * mode method below fails on it.
     */
    private transient IModeHandler modeHandler;
    // constructed variables

    private SC type;
    /**
     * Starts non-null, so debug images are collected unless setDebugFlag(false) is called; as a
     * transient field it is null after deserialization.
     */
    private transient ArrayList<HybridImage> debugImages = new ArrayList<>();

    public ContrastNormalizer7(double fg_q, int bg_offset_n, double bg_p, double sc_dist, String sc, double slope, double slope_n) {

        this.fg_q = fg_q;
        this.bg_offset_n = bg_offset_n;
        this.bg_p = bg_p;
        this.sc_dist = sc_dist;
        this.sc = sc;
        this.slope = slope;
        this.slope_n = slope_n;
        addReflection(ContrastNormalizer7.this, ContrastNormalizer7.class);
    }

    /**
     * Defaults: fg_q 0.02, bg_offset_n 5, bg_p 0.3, sc_dist 0, sc SAME, slope 1.0, slope_n 0.1.
     */
    public ContrastNormalizer7() {
        this(0.02, 5, 0.3, 0.0, SC.SAME.toString(), 1.0, 0.1);
    }

    @Override
    public void activateModes(Enum... emodes) {
        modeHandler.activateModes(emodes);
    }

    @Override
    public void deactivateModes(Enum... emodes) {
        modeHandler.deactivateModes(emodes);
    }

    @Override
    public void changeActiveModes(boolean state, Enum... emodes) {
        modeHandler.changeActiveModes(state, emodes);
    }

    @Override
    public void setModes(Enum... emodes) {
        modeHandler.setModes(emodes);
    }

    @Override
    public boolean isModeActive(Enum emode) {
        return modeHandler.isModeActive(emode);
    }

    /**
     * Normalizes a double matrix such that the minimum value becomes 0 and the
     * maximum value 1.
     */
    private static void normalize(double[][] in) {
        // Works in place; the start bounds only suit inputs inside [-1e6, 1e6]. Example: values
        // spanning [0.2, 0.6] map 0.4 to (0.4-0.2)/0.4 = 0.5.
        double minVal = 1000000;
        double maxVal = -1000000;
        for (double[] row : in) {
            for (int j = 0; j < row.length; j++) {
                double v = row[j];
                if (v < minVal) {
                    minVal = v;
                }
                if (v > maxVal) {
                    maxVal = v;
                }
            }
        }
        // A constant matrix would divide by zero, so it is left unchanged.
        if (maxVal == minVal) {
            logger.log(Logger2.WARN, "matrix is completely one color (probably white)");
            return;
        }
        for (double[] row : in) {
            for (int j = 0; j < row.length; j++) {
                row[j] = (row[j] - minVal) / (maxVal - minVal);
            }
        }
    }

    /**
     * Sets every pixel whose mask entry is false to 0 (black), in place, and returns the same
     * array; the mask must have at least as many rows and columns as the image.
     */
    private static double[][] applyMask(double[][] in, boolean[][] mask) {
        for (int i = 0; i < mask.length; i++) {
            boolean[] maskRow = mask[i];
            double[] row = in[i];
            for (int j = 0; j < row.length; j++) {
                if (!maskRow[j]) {
                    row[j] = 0;
                }
            }
        }
        return in;
    }

    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        // valueOf throws IllegalArgumentException if sc is not exactly one of the four SC names.
        type = SC.valueOf(sc);
    }

    /**
     * Expects values in [0,1]; subtracting 0.001 keeps 1.0 in bin 255 (255.999 truncates to 255),
     * and 0.0 gives -0.001, which truncates to bin 0. A value of 0.5 lands in bin 127.
     */
    private static int[] histogram(double[][] img) {
        int[] hist = new int[256];
        for (double[] row : img) {
            for (int i = 0; i < row.length; i++) {
                hist[(int) (256 * row[i] - 0.001)]++;
            }
        }
        return hist;
    }

    /**
     * Builds a 256-bin histogram (of all pixels, or only those whose mask entry is true) and turns
     * it into a running sum, so the last bin holds the number of counted pixels.
     */
    private static int[] cumulativeHistogram(double[][] img, boolean[][] mask) {
        int[] cumulativeHist;
        if (mask == null) {
            cumulativeHist = histogram(img);
            for (int i = 1; i < 256; i++) {
                cumulativeHist[i] = cumulativeHist[i] + cumulativeHist[i - 1];
            }
        } else {
            if (mask == null) {
                cumulativeHist = histogram(img);
            } else {
                cumulativeHist = new int[256];
                for (int i = 0; i < img.length; i++) {
                    double[] row = img[i];
                    boolean[] maRow = mask[i];
                    for (int j = 0; j < row.length; j++) {
                        if (maRow[j]) {
                            cumulativeHist[(int) (256 * row[j] - 0.001)]++;
                        }
                    }
                }
            }
            for (int i = 1; i < 256; i++) {
                cumulativeHist[i] = cumulativeHist[i] + cumulativeHist[i - 1];
            }
        }
        return cumulativeHist;
    }

    /**
     * For each bin i, the fraction of counted pixels at or below i minus i*slope; the last entry
     * is left at 0. The maximum is the bin where the cumulative curve lies furthest above a line
     * of that slope. If no pixel was counted, norm is infinite.
     */
    private static double[] computeSlopeCurve(int[] hist, double slope) {
        double[] histSlope = new double[hist.length];
        double norm = 1. / hist[hist.length - 1];
        for (int i = 0; i < histSlope.length - 1; i++) {
            histSlope[i] = hist[i] * norm - i * slope;
        }
        return histSlope;
    }

    /**
     * Pairs each curve value with its index as (x, y) points for plotting.
     */
    private static double[][] indexValuePairs(double[] histSlope) {
        double[][] normal = new double[histSlope.length][2];
        for (int i = 0; i < normal.length; i++) {
            normal[i][0] = i;
            normal[i][1] = histSlope[i];
        }
        return normal;
    }

    private static double[][] plotCurve(double[][] normal) {
        double minX = Double.MAX_VALUE;
        double maxX = Double.MIN_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = Double.MIN_VALUE;
        for (double[] point : normal) {
            minX = Math.min(point[0], minX);
            minY = Math.min(point[1], minY);
            maxX = Math.max(point[0], maxX);
            maxY = Math.max(point[1], maxY);
        }
        // Draws a 260x200 skyline plot scaled to the data bounds; for 256 points the x tick step
        // is 255/3+1 = 86.
        return FunctionPlotter2D.plotData(normal, new FunctionPlotter2D.PlotBounds(minX, maxX, minY, maxY), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, (int) (maxX - minX) / 3 + 1, 16, "%4.0f", "%4.0f");
    }

    // mode 0: histogram, 1: cumulative histogram, -1: derivative of the smoothed histogram
    private static double[][] plotHistogram(double[][] img, int mode) {
        // Uses round(255*v) for binning, unlike histogram(), so the plots can place a value one
        // bin apart from the computation.
        int[] hist = new int[256];
        for (double[] row : img) {
            for (int i = 0; i < row.length; i++) {
                hist[(int) Math.round(255 * row[i])]++;
            }
        }
        double[][] curve = new double[256][2];
        int maxCount = 0;
        for (int i = 0; i < 256; i++) {
            curve[i][0] = i;
            curve[i][1] = hist[i];
            maxCount = Math.max(hist[i], maxCount);
        }
        switch (mode) {
            case 0:
                return FunctionPlotter2D.plotData(curve, new FunctionPlotter2D.PlotBounds(0, 260, 0, maxCount), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
            case 1:
                for (int i = 1; i < curve.length; i++) {
                    curve[i][1] += curve[i - 1][1];
                }
                double total = curve[curve.length - 1][1];
                return FunctionPlotter2D.plotData(curve, new FunctionPlotter2D.PlotBounds(0, 260, 0, total), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
            case -1:
                double max = 0;
                double[][] plots2 = new double[curve.length][2];
                double[] smooth = new double[curve.length];
                // A box filter of width 2*w2+1 = 7 smooths the inner bins; the three bins at each
                // end keep their raw counts.
                int w2 = 3;
                for (int i = w2; i < smooth.length - w2; i++) {
                    for (int j = -w2; j < w2 + 1; j++) {
                        smooth[i] += curve[i + j][1];
                    }
                }
                for (int i = w2; i < smooth.length - w2; i++) {
                    curve[i][1] = smooth[i] / (w2 * 2 + 1);
                }
                plots2[0][0] = curve[0][0];
                plots2[curve.length - 1][0] = curve[curve.length - 1][0];
                // Central difference curve[i+1]-curve[i-1]; the y range is symmetric around the
                // largest absolute slope.
                for (int i = 1; i < curve.length - 1; i++) {
                    plots2[i][0] = curve[i][0];
                    plots2[i][1] = curve[i + 1][1] - curve[i - 1][1];
                    max = Math.max(max, Math.abs(plots2[i][1]));
                }
                return FunctionPlotter2D.plotData(plots2, new FunctionPlotter2D.PlotBounds(0, 260, -max, max), 260, 200, FunctionPlotter2D.PlotType.LINES, 100, 16, "%1.0f", "%1.0f");
            default:
                return null;
        }
    }

    @Override
    public HybridImage preProcess(HybridImage imageLine) {
        HybridImage res;
        double[][] orig = imageLine.getDoubleData();
        // First pass uses the fixed fractions bg_p and fg_q; normalize then rescales the result to
        // exactly [0,1], as histogram() expects.
        double[][] in = QuantileNormalizer.normalizeByQuantileRange(orig, bg_p, fg_q);
        normalize(in);
        byte[][] bin = ImageConverter.doubleMatrixToBytes(in);
        boolean[][] mask = null;
        switch (type) {
            case NO:
                break;
            case SAME:
                // SAME reuses the stored mask only when the image's SC property reads exactly
                // "sc_dist=" plus the current sc_dist, so masks built with another distance are
                // recomputed.
                if (imageLine.getProperty("SC") != null && imageLine.getProperty("SC").equals("sc_dist=" + sc_dist)) {
                    mask = MaskUtil.getMask(imageLine, ImagePropertyIDs.MASK.toString());
                    break;
                }
                // no matching stored mask: compute it like FORCE
            case FORCE:
                // The seam-carving mask is computed from the byte version of the first-pass image,
                // not from the original.
                mask = PreProcHelper.seamCarveMask(bin, sc_dist);
                break;
            case ANY:
                if (imageLine.getProperty(ImagePropertyIDs.MASK.toString()) == null) {
                    mask = PreProcHelper.seamCarveMask(bin, sc_dist);
                } else {
                    mask = MaskUtil.getMask(imageLine, ImagePropertyIDs.MASK.toString());
                }
                break;
            default:
                // Unreachable for the four SC values; a null type (init not called) fails earlier,
                // because a switch on a null enum throws NullPointerException.
                throw new RuntimeException("default type is not implemented");
        }

        //===== histogram compution
        int[] cumulativeHist = cumulativeHistogram(in, mask);

        // With a mask, fewer pixels than width*height are counted; this traces the ratio.
        logger.log(Logger2.TRACE, cumulativeHist[cumulativeHist.length - 1] + " of " + in.length * in[0].length + " pixels taken for histogramm");
        //===== compute derived curve
        double[] histSlope = computeSlopeCurve(cumulativeHist, slope * Math.exp(PreProcHelper.addNoiseDouble(this, 0, slope_n)) / 256);
        // find position of background
        int bg_pos = PreProcHelper.addNoiseInt(this, VectorUtil.indexOfMax(histSlope), bg_offset_n);
        if (bg_pos < 0) {
            logger.log(Logger2.WARN, "index of background is negative, set to 0.");
            bg_pos = 0;
        }
        // With bg_p 0.3 the upper limit is round(76.8) = 77, so the background bin never exceeds
        // the fraction used in the first pass.
        if (bg_pos > Math.round(256 * bg_p)) {
            logger.log(Logger2.WARN, "index of background higher than " + bg_p + ", stays more moderate.");
            bg_pos = (int) (Math.round(256 * bg_p));
        }
        logger.log(Logger2.TRACE, "take index " + bg_pos);
        // Fraction of counted pixels in bins 0..bg_pos. Example: 300 of 1000 counted pixels up to
        // bg_pos gives bg = 0.3, which replaces bg_p in the second pass.
        double bg = (double) cumulativeHist[bg_pos] / (cumulativeHist[cumulativeHist.length - 1]);
        // use correct output with mask
        double[][] out = QuantileNormalizer.normalizeByQuantileRange(in, bg, fg_q);
        normalize(out);
        // Masking comes after the final rescale, so excluded pixels end up at 0 (black) in the
        // output.
        if (mask != null) {
            out = applyMask(out, mask);
        }

        //real debug images
        if (logger.isTraceEnabled()) {
            // Debug plotting runs only at trace level, and any Throwable it raises is logged and
            // ignored so that it cannot change the result.
            try {
                double[][] plots = plotCurve(indexValuePairs(histSlope));
                double[][] histOrig = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(orig, 0), plotHistogram(orig, 1)}, 0, .5, .5);
                double[][] histIn = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(in, 0), plotHistogram(in, 1)}, 0, .5, .5);
                double[][] histOut = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(out, 0), plotHistogram(out, 1)}, 0, .5, .5);
                double[][] histAll = MatrixUtil.joinColumns(new double[][][]{histOrig, histIn, histOut});
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(in), "mat"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plots), "neu"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(histAll), "Histogramme (orig;0.01-Quantil;Alex;Robin"));
                double[][] inverse = QuadrantInterpolator.interpolateQuadrants(in);
                double[][] overview = MatrixUtil.joinRowsPadded(new double[][][]{orig, in, out, inverse}, 0, .5, .5);
                logger.log(Logger2.TRACE, AppenderFactory.createAppenderWithFlag(HybridImage.fromDoubles(overview), "Image (orig;0.01-Quantil;Robin;Otzu)"));
            } catch (Throwable ex) {
                logger.logThrowable(Logger2.TRACE, "unable to save debug image", ex);
            }
        }
        // Cleared on each call, so after preProcess the list holds only the images from the most
        // recent line.
        if (debugImages != null) {
            debugImages.clear();
            if (mask != null) {
                debugImages.clear();
                double[][] result = new double[out.length][out[0].length];
                for (int i = 0; i < result.length; i++) {
                    double[] resultRow = result[i];
                    double[] inRow = in[i];
                    boolean[] maskRow = mask[i];
                    for (int j = 0; j < maskRow.length; j++) {
                        // Overlay of the first-pass image: masked pixels are scaled by 0.8 and
                        // unmasked pixels get +0.1 on top, so 0.5 becomes 0.4 inside the mask and
                        // 0.5 outside.
                        resultRow[j] = maskRow[j] ? inRow[j] * 0.8 : inRow[j] * 0.8 + 0.1;
                    }
                }
                HybridImage img = HybridImage.fromDoubles(result);
                img.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "used polyons for quantilnormalizer");
                DebugImages.addImage(debugImages, "used polyons for quantilnormalizer", img);
            }
        }
        res = HybridImage.fromDoubles(out);
        // The description records fg_q and the computed bg fraction to two decimals.
        res.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer with [" + String.format("%4.2f", fg_q) + "," + String.format("%4.2f", bg) + "]");
        if (debugImages != null) {
            DebugImages.addImage(debugImages, res);
        }
        return res;
    }

    @Override
    public void setDebugFlag(boolean debugFlag) {
        // true starts a fresh list; false sets it to null, which turns off all debug-image
        // collection in preProcess.
        this.debugImages = debugFlag ? new ArrayList<HybridImage>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * Command-line driver: parses parameters strictly against the defaults, then normalizes each
     * image path listed in a fixed list file and logs the input and output images.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException {
        ContrastNormalizer7 normalizer = new ContrastNormalizer7();
        ParamSet set = new ParamSet();
        set.setCommandLineArgs(args);
        ParamSet paramSet = ParamSet.parse(normalizer.getDefaultParamSet(set), args, ParamSet.ParseMode.STRICT);
        if (paramSet.getRemainingArgumentList().length != 0) {
            // Index of the first argument the parser did not consume, used to point to the failing
            // token in the error.
            int pos = args.length - paramSet.getRemainingArgumentList().length;
            String str = "";
            if (pos >= 0 && pos < args.length) {
                str = args[pos];
            }
            StringBuilder sb = new StringBuilder();
            for (String s : args) {
                sb.append(s).append(" ");
            }
            logger.log(Logger2.ERROR, "invalid args near ' " + str + " ' in '" + sb.toString() + "'");
            throw new RuntimeException("invalid args near ' " + str + " ' in '" + sb.toString() + "'");
        }

        logger.log(Logger2.INFO, "alles gut");
        normalizer.setParamSet(paramSet);
        // init must follow setParamSet so that the mode type is parsed from the final sc value.
        normalizer.init();
        for (String line : Serializer.readLines("lists/htrts_lines_0_train.lst")) {
            HybridImage res = normalizer.preProcess(HybridImage.fromPath(line));
            logger.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromPath(line), "in"));
            logger.log(Logger2.INFO, AppenderFactory.createAppender(res, "out"));
            logger.log(Logger2.INFO, AppenderFactory.createAppender());
        }
    }
}
