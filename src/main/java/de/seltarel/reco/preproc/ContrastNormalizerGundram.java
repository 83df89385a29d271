/*
 * Normalizes the gray-level contrast of an image with quantile normalization whose lower and upper
 * quantiles are chosen per image. preProcess passes the data through a fixed prefilter (quantile
 * part 0.01) and rescales it to [0,1]. It then reads an optional mask from the image properties
 * and takes a first lower quantile from a smoothed histogram. It lowers that quantile while the
 * output stays nearly empty. Finally it picks the lower quantile from the flattest stretch of the
 * cumulative histogram and caps the upper one at 80% of the remaining mass. init() copies four
 * parameters from the bound set into fields and creates the mode handler. The static histogram and
 * plot helpers feed trace-level and debug images.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.PolygonMask;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ContrastNormalizerGundram extends ParamSetHandlerAbstract implements IImagePreProcess, Serializable {

    public static final String KEY_BG_THRESH = "bg_thresh";
    public static final String KEY_FG_Q = "q_fg";
    public static final String KEY_BG_OFFSET = "bg_offset";
    public static final String KEY_BG_UNDERCUT = "bg_undercut";
    private static final Logger2 logger = Logger2.forTag(ContrastNormalizerGundram.class.getName());
    private static final long serialVersionUID = 1L;
    private transient IModeHandler modeHandler;
    private boolean isDebug;
    private transient ArrayList<HybridImage> debugImages = new ArrayList<>();

    /**
     * Linear rescale to [0,1] by the global min and max, e.g. values 2..6 map 4 to 0.5. A constant
     * matrix yields all zeros, because out stays zero-initialized when max equals min. Rows are
     * assumed non-empty, since the size comes from mat[0].
     */
    private static double[][] normalizeMinMax(double[][] mat) {
        double mind = 1000000, maxd = -1000000;
        for (double[] mat1 : mat) {
            for (int j = 0; j < mat1.length; j++) {
                double get = mat1[j];
                if (get < mind) {
                    mind = get;
                }
                if (get > maxd) {
                    maxd = get;
                }
            }
        }
        double[][] out = new double[mat.length][mat[0].length];
        if (maxd != mind) {
            for (int i = 0; i < mat.length; i++) {
                double[] get1 = mat[i];
                double[] besout = out[i];
                for (int j = 0; j < get1.length; j++) {
                    besout[j] = (get1[j] - mind) / (maxd - mind);
                }
            }
        }
        return out;
    }

    /**
     * Applies the quantile range first, then stretches the result back to the full [0,1] span.
     */
    private static double[][] normalizeQuantiles(double[][] mat, double qLow, double qUpp) {
        return normalizeMinMax(QuantileNormalizer.normalizeByQuantileRange(mat, qLow, qUpp));
    }

    /**
     * Zeroes every pixel whose mask entry is false, in place, and returns the same array. The loop
     * runs over the mask's rows, so the mask must have at least as many rows as mat.
     */
    private static double[][] applyMask(double[][] mat, boolean[][] mask) {
        for (int i = 0; i < mask.length; i++) {
            boolean[] get = mask[i];
            double[] get1 = mat[i];

            for (int j = 0; j < get1.length; j++) {
                if (!get[j]) {
                    get1[j] = 0;
                }
            }
        }
        return mat;
    }
    /**
     * Defaults offered by getDefaultParamSet; init() overwrites all four tunable fields with the
     * bound values.
     */
    private double bgThresh = 1;
    private double fgQ = 0.05;
    private int bgOffset = 10;
    /**
     * The prefilter part is fixed and not exposed as a parameter.
     */
    private final double prefilterQuantilPart = 0.01;
    private int bgUnderCut = 3;

    @Override
    public void activateModes(Enum... modes) {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean active, Enum... modes) {
        modeHandler.changeActiveModes(active, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return modeHandler.isModeActive(mode);
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet parameterSet) {
        // Adds the four parameters with the current field values as their defaults, then detaches
        // the set and returns the same object.
        paa.setParamSet(parameterSet);
        paa.setParam(new Param(KEY_BG_THRESH, "threshold for white cutoff (higher==> more gray background)", bgThresh), false);
        paa.setParam(new Param(KEY_FG_Q, "quantil for foreground pixels", fgQ), false);
        paa.setParam(new Param(KEY_BG_OFFSET, "(positive) offset for white cutoff (higher==> less gray background)", bgOffset), false);
        paa.setParam(new Param(KEY_BG_UNDERCUT, "background undercut for quantil calculation", bgUnderCut), false);
        paa.setParamSet(null);
        return parameterSet;
    }

    @Override
    public void init() {
        // Each of the four keys must be present in the bound set, e.g. a set produced by
        // getDefaultParamSet and then passed to setParamSet.
        bgThresh = paa.getParam(KEY_BG_THRESH).getDouble();
        fgQ = paa.getParam(KEY_FG_Q).getDouble();
        bgOffset = paa.getParam(KEY_BG_OFFSET).getInt();
        bgUnderCut = paa.getParam(KEY_BG_UNDERCUT).getInt();
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    /**
     * Histogram of values in [0,1] over binCount bins. The 0.001 shift keeps 1.0 in the last bin: with
     * binCount 256, 1.0 gives 255.999 and bin 255, 0.5 gives bin 127, and 0 gives -0.001, truncated to
     * bin 0. Values above 1 or clearly below 0 index outside the array.
     */
    public static final int[] getDensity(double[][] mat, int binCount) {
        int[] ans = new int[binCount];
        for (double[] mat1 : mat) {
            for (int j = 0; j < mat1.length; j++) {
                double d = mat1[j];
                ans[(int) (binCount * d - 0.001)]++;
            }
        }
        return ans;
    }

    /**
     * Counts only pixels whose mask entry is true, using the same bin rule as the unmasked
     * variant; a null mask falls back to it.
     */
    public static final int[] getDensity(double[][] mat, boolean[][] mask, int binCount) {
        if (mask == null) {
            return getDensity(mat, binCount);
        }
        int[] ans = new int[binCount];
        for (int i = 0; i < mat.length; i++) {
            double[] d = mat[i];
            boolean[] m = mask[i];
            for (int j = 0; j < d.length; j++) {
                double act = d[j];
                if (m[j]) {
                    ans[(int) (binCount * act - 0.001)]++;
                }
            }
        }
        return ans;
    }

    /**
     * Turns the histogram into a running count, so entry i is the number of values in bins 0..i
     * and the last entry is the total, e.g. [2,0,3] becomes [2,2,5].
     */
    public static final int[] getDistribution(double[][] mat, int binCount) {
        int[] ans = getDensity(mat, binCount);
        for (int i = 1; i < ans.length; i++) {
            ans[i] += ans[i - 1];
        }
        return ans;
    }

    public static final int[] getDistribution(double[][] mat, boolean[][] mask, int binCount) {
        if (mask == null) {
            return getDistribution(mat, binCount);
        }
        int[] ans = getDensity(mat, mask, binCount);
        for (int i = 1; i < ans.length; i++) {
            ans[i] += ans[i - 1];
        }
        return ans;
    }

    /**
     * Entry i is the average rise per bin from bin i to the last bin. For [2,2,5], entry 0 is
     * (5-2)/2=1.5 and entry 1 is (5-2)/1=3. The last entry stays 0 because the loop stops one
     * short.
     */
    public static final double[] getSlope(int[] imat) {
        double[] ans = new double[imat.length];
        double last = imat[imat.length - 1];
        for (int i = 0; i < ans.length - 1; i++) {
            ans[i] = (last - imat[i]) / (imat.length - i - 1);
        }
        return ans;
    }

    /**
     * Pairs each index with its value as x,y rows for plotting.
     */
    public static final double[][] getXY(int[] imat) {
        double[][] ans = new double[imat.length][2];
        for (int i = 0; i < ans.length; i++) {
            ans[i][0] = i;
            ans[i][1] = imat[i];
        }
        return ans;
    }

    public static final double[][] getXY(double[] imat) {
        double[][] ans = new double[imat.length][2];
        for (int i = 0; i < ans.length; i++) {
            ans[i][0] = i;
            ans[i][1] = imat[i];
        }
        return ans;
    }

    /**
     * Plot bounds come from the data's own extent. The tick step is a third of the integer x range
     * plus one, e.g. 86 for x from 0 to 255.
     */
    public static final double[][] plot(double[][] xy) {
        double miny = Double.MAX_VALUE, maxy = Double.MIN_VALUE;
        double maxx = Double.MIN_VALUE, minx = Double.MAX_VALUE;
        for (double[] d : xy) {
            minx = Math.min(d[0], minx);
            miny = Math.min(d[1], miny);
            maxx = Math.max(d[0], maxx);
            maxy = Math.max(d[1], maxy);
        }
        return FunctionPlotter2D.plotData(xy,
                new FunctionPlotter2D.PlotBounds(minx, maxx, miny, maxy),
                260, 200, FunctionPlotter2D.PlotType.SKYLINE, (int) (maxx - minx) / 3 + 1, 16, "%4.0f", "%4.0f");
    }

    /**
     * Values must lie in [0,1], since each pixel falls in bin round(255·d). style selects the plot: 0
     * the histogram, 1 the cumulative histogram, -1 the change of a smoothed histogram, and any
     * other value returns null.
     */
    public static double[][] getHistMatrix(double[][] mat, int style) {
        int[] ans = new int[256];
        for (double[] mat1 : mat) {
            for (int j = 0; j < mat1.length; j++) {
                double d = mat1[j];
                int gray = (int) Math.round(255 * d);
                ans[gray]++;
            }
        }
        // x is the gray level 0..255 and y its count; max sets the height of the plain histogram
        // plot.
        double[][] his = new double[256][2];
        int max = 0;
        for (int i = 0; i < 256; i++) {
            his[i][0] = i;
            his[i][1] = ans[i];
            max = Math.max(ans[i], max);
        }
        switch (style) {
            case 0: {
                return FunctionPlotter2D.plotData(his,
                        new FunctionPlotter2D.PlotBounds(0, 260, 0, max),
                        260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
            }
            case 1: {
                // Running sum in place, so the top bound is the total pixel count.
                for (int i = 1; i < his.length; i++) {
                    his[i][1] += his[i - 1][1];
                }
                double overall = his[his.length - 1][1];
                return FunctionPlotter2D.plotData(his,
                        new FunctionPlotter2D.PlotBounds(0, 260, 0, overall),
                        260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
            }
            case -1: {

                // 7-bin moving average over bins 3..252, while the three bins at each end keep
                // their raw counts. Then a central difference his[i+1]-his[i-1] is taken, and the
                // y range is made symmetric around the largest absolute change.
                double[][] his2 = new double[his.length][2];
                double[] temp = new double[his.length];
                int slidingWindow = 3;
                for (int i = slidingWindow; i < temp.length - slidingWindow; i++) {
                    for (int j = -slidingWindow; j < slidingWindow + 1; j++) {
                        temp[i] += his[i + j][1];
                    }
                }
                for (int i = slidingWindow; i < temp.length - slidingWindow; i++) {
                    his[i][1] = temp[i] / (2 * slidingWindow + 1);
                }
                double maxMax = 0;
                his2[0][0] = his[0][0];
                his2[his.length - 1][0] = his[his.length - 1][0];
                for (int i = 1; i < his.length - 1; i++) {
                    his2[i][0] = his[i][0];
                    his2[i][1] = his[i + 1][1] - his[i - 1][1];
                    maxMax = Math.max(maxMax, Math.abs(his2[i][1]));
                }
                return FunctionPlotter2D.plotData(his2,
                        new FunctionPlotter2D.PlotBounds(0, 260, -maxMax, maxMax),
                        260, 200, FunctionPlotter2D.PlotType.LINES, 100, 16, "%1.0f", "%1.0f");
            }
            default:
                return null;
        }
    }

    // relative cumulative mass of the smoothed histogram at the detected background start
    private double estimateDynamicRange(final double[][] mat, boolean[][] mask) {
        int range = 256;
        int sliding = 3;
        int[] hist;
        // With a mask only masked pixels are counted; without one, 256 bins are used. The later
        // scan from bin 150 needs more than 150 bins.
        if (mask != null) {
            hist = MatrixStatistics.maskedDoubleStatistics(mat, mask).hist;
        } else {
            hist = MatrixStatistics.statsWithBins(mat, range).hist;
        }
        double[] dens = new double[hist.length];
        // 7-bin moving average; the first and last three entries stay 0 because dens starts
        // zero-filled.
        for (int i = sliding; i < dens.length - sliding; i++) {
            for (int j = -sliding; j < sliding + 1; j++) {
                dens[i] += hist[i + j];
            }
        }
        for (int i = sliding; i < dens.length - sliding; i++) {
            dens[i] /= 2 * sliding + 1;
        }
        double[] dist = new double[hist.length];
        double sum = 0;
        int cut = 0;
        double average = 0;
        // Accumulation starts only after bgUnderCut non-empty bins have been passed, because cut
        // is checked before it counts the current bin. With bgUnderCut 3, the first three
        // non-empty bins add nothing and dist stays 0 there.
        for (int i = 0; i < dens.length; i++) {
            if (cut >= bgUnderCut) {
                sum += dens[i];
                dist[i] = sum;
            }
            if (dens[i] > 0) {
                cut++;
            }
        }
        // Mean smoothed count per non-empty bin after the undercut; bgThresh scales it into the
        // cutoff.
        average = sum / (cut - bgUnderCut);
        double thresh = bgThresh * average;
        // scan downwards; on a bin at or above the threshold the index ends one below it
        int i = 150;
        while (true) {
            if (i < 0) {
                break;
            }
            if (dens[i] < thresh) {
                i--;
            } else {
                i--;
                break;
            }
        }
        // If bin 120 is the first at or above the threshold when scanning down from 150, i becomes
        // 119 and then 129 with bgOffset 10. The result is dist[129]/sum. If no bin qualifies, i
        // ends at -1 and becomes 9.
        i = i + bgOffset;
        logger.log(Logger2.TRACE, "start: " + i);
        return dist[i] / sum;
    }

    @Override
    public HybridImage preProcess(HybridImage hi) {
        double[][] mat_orig = hi.getDoubleData();
        // The prefiltered data is rescaled to [0,1], so every later 256-bin histogram index stays
        // in range.
        double[][] mat = normalizeMinMax(QuantileNormalizer.normalizeByQuantile(mat_orig, prefilterQuantilPart));

        // A boolean[][] mask is used as is. A Collection is turned into a polygon mask cropped to
        // the image size. Both casts are tried and a failed cast is ignored, so only a value that
        // fits neither type throws.
        Object _mask = hi.getProperty(ImagePropertyIDs.MASK.toString());
        boolean[][] mask = null;
        if (_mask != null) {
            try {
                mask = (boolean[][]) _mask;
            } catch (ClassCastException e) {
            }
            try {
                Collection txt = (Collection) _mask;
                PolygonMask maskObj = new PolygonMask(txt);
                mask = maskObj.crop(hi.getWidth(), hi.getHeight());
            } catch (ClassCastException e) {
            }
            if (mask == null) {
                throw new ClassCastException("could not cast " + _mask.getClass().getName() + " to boolean[][] or Collection<Polygon>");
            }
        }
        // The upper quantile is fgQ, capped at 80% of the mass above low. For example, low 0.6
        // gives a cap of 0.32, so with fgQ 0.05 the value stays 0.05.
        double low = estimateDynamicRange(mat, mask);
        double upp = fgQ;
        logger.log(Logger2.TRACE, "dynamic ranges:[" + low + ":min(" + 0.8 * (1 - low) + "," + fgQ + ")]");
        upp = Math.min(0.8 * (1 - low), upp);

        double[][] out_old = normalizeQuantiles(mat, low, upp);
        if (mask != null) {
            out_old = applyMask(out_old, mask);
        }
        double out_old_sum = MatrixUtil.sum(out_old);

        // While the masked output sums to under 1% of the pixel count, low shrinks by 5% per
        // round, e.g. 0.5, 0.475, 0.451 and so on. The loop stops once low reaches 0.3 or less;
        // upp is not recomputed inside it.
        while ((out_old_sum < 0.01 * mat.length * mat[0].length) && low > 0.3) {
            double oldLow = low;
            low = 0.95 * low;
            logger.log(Logger2.DEBUG, "dynamic switchs from :[" + oldLow + ":" + upp + "]+ to [" + low + "," + upp + "]");
            out_old = normalizeQuantiles(mat, low, upp);
            if (mask != null) {
                out_old = applyMask(out_old, mask);
            }
            out_old_sum = MatrixUtil.sum(out_old);
        }
        if (low <= 0.3) {
            logger.log(Logger2.WARN, "cannot find dynamic ranges for this image, nothing is done.");
            out_old = mat;
        }
        logger.log(Logger2.DEBUG, "mask is " + (mask != null));
        int range = 256;
        // Cumulative 256-bin histogram of the prefiltered data, restricted to the mask when one is
        // present.
        int[] dist = getDistribution(mat, mask, range);

        logger.log(Logger2.DEBUG, dist[dist.length - 1] + " of " + (mat.length * mat[0].length) + " pixels taken for histogramm");
        double[] slope = getSlope(dist);
        // getSlope leaves the last entry at 0, which would always win the minimum search below, so
        // it is copied from its neighbour.
        slope[slope.length - 1] = slope[slope.length - 2];
        double av = StatUtil.describeBasic(slope).getArithmeticMean();
        // Finds the earliest bin in the lower half (0..127) with the smallest slope; the strict
        // comparison keeps the first one on ties.
        int ind = 0;
        double val = slope[0];
        for (int i = 1; i < range >> 1; i++) {
            if (val > slope[i]) {
                val = slope[i];
                ind = i;
            }
        }
        // This clamped curve is only drawn in the trace plot further down.
        for (int i = 0; i < slope.length; i++) {
            slope[i] = Math.min(av, slope[i]);
        }

        logger.log(Logger2.DEBUG, "take index " + ind);
        // Fraction of counted pixels in bins 0..ind. For example, 3000 of 10000 gives 0.3, and upp
        // is then capped at 0.8*0.7=0.56 if it was larger.
        low = ((double) dist[ind]) / dist[dist.length - 1];
        logger.log(Logger2.DEBUG, "use low=" + low + " and high=" + upp);
        if ((1 - low) * 0.8 < upp) {
            upp = (1 - low) * 0.8;
            logger.log(Logger2.DEBUG, "rescale: use low=" + low + " and high=" + upp);
        }
        double[][] out = normalizeQuantiles(mat, low, upp);
        if (mask != null) {
            out = applyMask(out, mask);
        }
        // Trace output places the plain and cumulative histograms of four stages side by side and
        // logs them with the intermediate images. Any Throwable is caught, so a plotting failure
        // cannot stop the normalization.
        if (logger.isTraceEnabled()) {
            try {
                double[][] out2 = plot(getXY(slope));
                double[][][] mats2 = new double[2][][];
                mats2[0] = getHistMatrix(mat_orig, 0);
                mats2[1] = getHistMatrix(mat_orig, 1);
                double[][][] mats3 = new double[2][][];
                mats3[0] = getHistMatrix(mat, 0);
                mats3[1] = getHistMatrix(mat, 1);
                double[][][] mats4 = new double[2][][];
                mats4[0] = getHistMatrix(out, 0);
                mats4[1] = getHistMatrix(out, 1);
                double[][][] mats5 = new double[2][][];
                mats5[0] = getHistMatrix(out_old, 0);
                mats5[1] = getHistMatrix(out_old, 1);
                double[][][] mats = new double[4][][];
                mats[0] = MatrixUtil.joinRowsPadded(mats2, 0, 0.5, 0.5);
                mats[1] = MatrixUtil.joinRowsPadded(mats3, 0, 0.5, 0.5);
                mats[2] = MatrixUtil.joinRowsPadded(mats4, 0, 0.5, 0.5);
                mats[3] = MatrixUtil.joinRowsPadded(mats5, 0, 0.5, 0.5);
                double[][] histogramms = MatrixUtil.joinColumns(mats);
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(out2), "neu"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(histogramms), "Histogramme"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(getHistMatrix(mat, 0)), "getHistMatrix(mat, 0)"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(getHistMatrix(mat, 1)), "getHistMatrix(mat, 1)"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(getHistMatrix(out, 0)), "getHistMatrix(out, 0)"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(getHistMatrix(out, 1)), "getHistMatrix(out, 1)"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(mat_orig), "orig"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(mat), "mat"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(out), "out"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(out_old), "out_old"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(QuadrantInterpolator.interpolateQuadrants(mat)), "binotzu"));
            } catch (Throwable th) {
                logger.logThrowable(Logger2.TRACE, "unable to save debug image", th);
            }
        }
        // debugImages is transient and may be null after deserialization, so it is created here
        // when needed.
        if (isDebug && debugImages == null) {
            debugImages = new ArrayList<>();
        }
        // Shows the mask on the prefiltered image: pixels are scaled by 0.8 and those outside the
        // mask are raised by 0.1. For example, 0.5 inside becomes 0.4 and 0.5 outside becomes 0.5.
        if (isDebug && mask != null) {
            debugImages.clear();
            double[][] z = new double[out.length][out[0].length];
            for (int i = 0; i < z.length; i++) {
                double[] zz = z[i];
                double[] oo = mat[i];
                boolean[] mm = mask[i];
                for (int j = 0; j < mm.length; j++) {
                    double o = oo[j];
                    zz[j] = mm[j] ? 0.8 * o : 0.8 * o + 0.1;
                }
            }
            HybridImage ans = HybridImage.fromDoubles(z);
            ans.setProperty("debug_descr", "used polyons for quantilnormalizer");
            debugImages.add(ans);
        } else if (debugImages != null) {
            debugImages.clear();
        }
        // The description lists upp first and then low, each formatted to two decimals.
        HybridImage ans = HybridImage.fromDoubles(out);
        ans.setProperty("debug_descr", "dynamic quantilnormalizer with [" + String.format("%4.2f", upp) + "," + String.format("%4.2f", low) + "]");
        if (isDebug) {
            DebugImages.addImage(debugImages, ans);
        }
        return ans;
    }

    @Override
    public void setDebugFlag(boolean isDebug) {
        this.isDebug = isDebug;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * Builds the default parameters from the command-line arguments and parses them strictly. It
     * then runs preProcess on a fixed list of image files and discards the results.
     */
    public static void main(String[] args) throws InvalidParameterException {
        ContrastNormalizerGundram cng = new ContrastNormalizerGundram();
        ParamSet ps = new ParamSet();
        ps.setCommandLineArgs(args);
        ParamSet dps = cng.getDefaultParamSet(ps);
        ParamSet parsed = ParamSet.parse(dps, args, ParamSet.ParseMode.STRICT);

        if (parsed.getRemainingArgumentList().length != 0) {
            String expect = "";
            // Leftover arguments are reported by the first unparsed one. For example, 5 arguments
            // with 2 remaining point at args[3].
            int index = args.length - parsed.getRemainingArgumentList().length;
            if (index >= 0 && index < args.length) {
                expect = args[index];
            }
            StringBuilder sb = new StringBuilder();
            for (String arg : args) {
                sb.append(arg).append(" ");
            }
            logger.log(Logger2.ERROR, "invalid args near ' " + expect + " ' in '" + sb.toString() + "'");
            throw new RuntimeException("invalid args near ' " + expect + " ' in '" + sb.toString() + "'");
        }
        logger.log(Logger2.INFO, "alles gut");
        cng.setParamSet(parsed);
        cng.init();
        ArrayList<HybridImage> his = new ArrayList<>();
        his.add(HybridImage.fromPath("tmp/binary/H01.tif"));
        his.add(HybridImage.fromPath("tmp/binary/H02.jpg"));
        his.add(HybridImage.fromPath("tmp/binary/H03.tif"));
        his.add(HybridImage.fromPath("tmp/binary/H04.bmp"));
        his.add(HybridImage.fromPath("tmp/binary/H05.jpg"));
        his.add(HybridImage.fromPath("tmp/binary/H06.tif"));
        his.add(HybridImage.fromPath("tmp/binary/H07.jpg"));
        his.add(HybridImage.fromPath("tmp/binary/H08.jpg"));
        his.add(HybridImage.fromPath("tmp/binary/H09.jpg"));
        his.add(HybridImage.fromPath("tmp/binary/H10.jpg"));
        for (HybridImage hi : his) {
            cng.preProcess(hi);
        }
    }
}
