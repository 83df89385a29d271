/*
 * Raises local contrast in a grey image by estimating, on a coarse grid, a background and a
 * foreground brightness from kernel-weighted histograms and then stretching each pixel between the
 * interpolated values. preProcess first stretches the input to [0,1], optionally reads a mask from
 * the image properties, samples each grid node with getDistribution and findQuantiles, and raises
 * weak foreground estimates. It then passes those samples to interpolate and zeroes masked-out
 * pixels. The parameters must be registered with getDefaultParamSet, attached with setParamSet and
 * read by init before preProcess or any mode method runs, because init builds the kernel and the
 * mode handler. The static histogram, slope and plot helpers are also usable on their own.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.PolygonMask;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.vectorfunction.AbstractVectorFunction;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ContrastNormalizerGundramLocal extends ParamSetHandlerAbstract
        implements IImagePreProcess, Serializable {

    /**
     * Keys under which the five tuning parameters are stored in the ParamSet; P_WINDOW is stored
     * under the key "radius".
     */
    public static final String P_ACCURACY = "accuracy";
    public static final String P_GRID = "grid";
    public static final String P_Q_BG = "q_bg";
    public static final String P_Q_FG = "q_fg";

    public static final String P_WINDOW = "radius";
    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forTag(ContrastNormalizerGundramLocal.class.getName());
    /**
     * The mode handler.
     */
    private transient IModeHandler modeHandler;
    /**
     * Debug mode active.
     */
    private boolean isDebug;
    /**
     * Triangle kernel built in init from the window radius; it weights each pixel's contribution
     * to a grid node's histogram by its row and column offset.
     */
    KernelAbstract kernel;
    /**
     * The arraylist <Hybridimage>
     */
    private transient ArrayList<HybridImage> debugImages = new ArrayList<>();
    /**
     * Fraction handed to QuantileNormalizer as the first, global normalization step before local
     * processing.
     */
    private final double prefilterQuantilPart = 0.01;
    /**
     * Defaults: grid spacing 40 pixels, foreground quantile 0.98, background quantile 0.8, window
     * radius 40 and 256 histogram bins. init replaces these objects with the ones from the
     * attached set.
     */
    Param p_grid = new Param(P_GRID, "grid for local enhancement", 40);
    Param p_q_fg = new Param(P_Q_FG, "quantil for foreground", 0.98);
    Param p_q_bg = new Param(P_Q_BG, "quantil for background", 0.8);
    Param p_window = new Param(P_WINDOW, "radius of window", 40);
    Param p_acc = new Param(P_ACCURACY, "accuracy of the histogramms", 256);

    @Override
    public void activateModes(Enum... modes) {
        this.modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        this.modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean activate, Enum... modes) {
        this.modeHandler.changeActiveModes(activate, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        this.modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return this.modeHandler.isModeActive(mode);
    }

    /**
     * Zeroes every pixel whose mask entry is false, working in place: the returned array is src
     * itself. The mask must have at least as many rows and columns as src.
     */
    private static double[][] applyMask(final double[][] src, final boolean[][] mask) {
        final double[][] res = src;
        for (int j = 0; j < mask.length; j++) {
            final boolean[] mask_j = mask[j];
            final double[] src_j = src[j];
            for (int i = 0; i < src_j.length; i++) {
                if (!mask_j[i]) {
                    src_j[i] = 0;
                }
            }
        }
        return res;
    }

    @Override
    public ParamSet getDefaultParamSet(final ParamSet paramSet) {
        // Registers the five default parameters into the caller's set through paa and then
        // detaches it, so the same set can be parsed and later handed to setParamSet.
        this.paa.setParamSet(paramSet);
        this.paa.setParam(this.p_acc, false);
        this.paa.setParam(this.p_grid, false);
        this.paa.setParam(this.p_q_bg, false);
        this.paa.setParam(this.p_q_fg, false);
        this.paa.setParam(this.p_window, false);
        this.paa.setParamSet(null);
        return paramSet;
    }

    @Override
    public void init() {
        // Reads the parameter values back from the attached set; this needs a prior setParamSet
        // call with a set holding all five keys.
        this.p_acc = this.paa.getParam(P_ACCURACY);
        this.p_grid = this.paa.getParam(P_GRID);
        this.p_q_bg = this.paa.getParam(P_Q_BG);
        this.p_q_fg = this.paa.getParam(P_Q_FG);
        this.p_window = this.paa.getParam(P_WINDOW);

        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        // The kernel depends on the window radius, so a changed radius only takes effect after
        // init is called again.
        this.kernel = new Triangle(this.p_window.getInt());
    }

    /**
     * @return kernel-weighted histogram with n bins of the values around (x, y)
     */
    public static final double[] getDensity(final double[][] values, final KernelAbstract kernel, final int x, final int y, final int n) {
        // Each value must lie in [0,1]. It maps to bin (int)(v * 0.99999 * n); with n = 256, v =
        // 1.0 gives 255.997, so bin 255, and v = 0.5 gives 127.998, so bin 127. The 0.99999 factor
        // keeps 1.0 inside the array.
        final double[] result = new double[n];
        final double doubleN = 0.99999 * n;

        for (int i = 0; i < values.length; i++) {
            final double[] values_i = values[i];
            for (int j = 0; j < values_i.length; j++) {
                // Every pixel of the whole image is visited; the kernel, centred on row x and
                // column y, decides how much it counts, so pixels outside the window add whatever
                // weight the kernel returns there.
                result[(int) (values_i[j] * doubleN)] += kernel.value(i - x, j - y);
            }
        }

        return result;
    }

    /**
     * Same histogram, but only pixels whose mask entry is true contribute; a null mask falls back
     * to the unmasked version.
     */
    public static final double[] getDensity(final double[][] values, final boolean[][] mask, final KernelAbstract kernel, final int x, final int y, final int n) {
        if (mask == null) {
            return getDensity(values, kernel, x, y, n);
        }
        final double[] result = new double[n];

        final double doubleN = 0.99999 * n;

        for (int i = 0; i < values.length; i++) {
            final double[] values_i = values[i];
            final boolean[] mask_i = mask[i];
            for (int j = 0; j < values_i.length; j++) {
                if (mask_i[j]) {
                    result[(int) (values_i[j] * doubleN)] += kernel.value(i - x, j - y);
                }
            }
        }

        return result;
    }

    /**
     * Running sum of the density, so the last bin holds the total kernel weight and entry k holds
     * the weight of all values in bins 0..k.
     */
    public static final double[] getDistribution(final double[][] values, final KernelAbstract kernel, final int x, final int y, final int n) {
        final double[] result = getDensity(values, kernel, x, y, n);
        for (int i = 1; i < result.length; i++) {
            result[i] += result[i - 1];
        }
        return result;
    }

    public static final double[] getDistribution(final double[][] values, final boolean[][] mask, final KernelAbstract kernel, final int x, final int y, final int n) {
        double[] result;
        if (mask == null) {
            result = getDistribution(values, kernel, x, y, n);
        } else {
            result = getDensity(values, mask, kernel, x, y, n);
            // The masked density is accumulated in place here instead of calling the unmasked
            // overload, so masked-out pixels stay excluded from the cumulative counts.
            for (int i = 1; i < result.length; i++) {
                result[i] += result[i - 1];
            }
        }
        return result;
    }

    /**
     * For each bin, the average increase per remaining bin up to the total. With distribution {1,
     * 3, 4}, max = 4 gives result[0] = 3/2 = 1.5 and result[1] = 1/1 = 1. The last entry stays 0
     * because it has no bins after it.
     */
    public static final double[] getSlope(final double[] distribution) {
        final double[] result = new double[distribution.length];
        final double max = distribution[distribution.length - 1];
        for (int i = 0; i < (result.length - 1); i++) {
            result[i] = (max - distribution[i]) / (distribution.length - i - 1);
        }
        return result;
    }

    /**
     * Pairs each index with its value as (x, y) rows, the point format that plot and
     * FunctionPlotter2D take.
     */
    public static final double[][] getXY(final double[] values) {
        final double[][] result = new double[values.length][2];
        for (int i = 0; i < result.length; i++) {
            result[i][0] = i;
            result[i][1] = values[i];
        }
        return result;
    }

    /**
     * Scans the points for their x and y range and renders them as a 260 by 200 skyline chart
     * within those bounds.
     */
    public static final double[][] plot(final double[][] points) {
        double miny = Double.MAX_VALUE;
        double maxy = Double.MIN_VALUE;
        double minx = Double.MAX_VALUE;
        double maxx = Double.MIN_VALUE;
        for (final double[] p : points) {
            minx = Math.min(p[0], minx);
            miny = Math.min(p[1], miny);
            maxx = Math.max(p[0], maxx);
            maxy = Math.max(p[1], maxy);
        }

        return FunctionPlotter2D.plotData(points, new FunctionPlotter2D.PlotBounds(minx, maxx, miny, maxy), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
    }

    /**
     * Counts values in 256 bins by rounding 255 * v, so values must lie in [0,1]. Style 0 plots
     * the plain histogram and style 1 the cumulative one; any other style returns null.
     */
    public static double[][] getHistMatrix(final double[][] image, final int style) {
        final int[] results = new int[256];
        for (final double[] line : image) {
            for (int i = 0; i < line.length; i++) {
                results[(int) Math.round(255 * line[i])]++;
            }
        }
        final double[][] his = new double[256][2];
        double max = 0;
        for (int i = 0; i < 256; i++) {
            his[i][0] = i;
            his[i][1] = results[i];
            max = Math.max(results[i], max);
        }

        switch (style) {
            case 0:
                return FunctionPlotter2D.plotData(his, new FunctionPlotter2D.PlotBounds(0, 260, 0, max), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
            case 1:
                for (int i = 1; i < his.length; i++) {
                    his[i][1] += his[i - 1][1];
                }
                max = his[his.length - 1][1];
                return FunctionPlotter2D.plotData(his, new FunctionPlotter2D.PlotBounds(0, 260, 0, max), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
        }

        return null;
    }

    @Override
    public HybridImage preProcess(final HybridImage image) {
        final double[][] orig = image.getDoubleData();
        // The global quantile normalization comes first; the min/max stretch below then maps its
        // result onto exactly [0,1], as getDensity requires.
        final double[][] normalized = QuantileNormalizer.normalizeByQuantile(orig, this.prefilterQuantilPart);
        double[][] contrastNormalized = new double[normalized.length][normalized[0].length];
        final Pair<Double, Double> moo = MatrixUtil.minMax(normalized);
        // A flat image has min equal to max and would divide by zero, so the stretch is skipped
        // and contrastNormalized stays all zeros.
        if (!Objects.equals(moo.first, moo.second)) {
            final double min = moo.first;
            final double max = moo.second;
            contrastNormalized = MatrixUtil.map(normalized, new AbstractVectorFunction() {
                @Override
                public final double apply(final double val) {
                    return (val - min) / (max - min);
                }
            });
        }

        boolean[][] mask = null;
        // The mask property may be either a boolean[][] or a collection of polygons; each form is
        // tried in turn, and any other type ends in a ClassCastException.
        if (image.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            final Object mask_bin = image.getProperty(ImagePropertyIDs.MASK.toString());
            try {
                mask = (boolean[][]) mask_bin;
            } catch (final ClassCastException ex) {

            }

            try {
                // For a boolean[][] the raw cast to Collection throws ClassCastException, which is
                // caught here, so the mask from the first attempt is kept.
                @SuppressWarnings("unchecked") final PolygonMask polyMask = new PolygonMask((Collection) mask_bin);
                // Polygons are rasterized to a boolean grid of the image's width and height.
                mask = polyMask.crop(image.getWidth(), image.getHeight());
            } catch (final ClassCastException ex) {

            }

            if (mask == null) {
                throw new ClassCastException("could not cast " + mask_bin.getClass().getName() + " to boolean[][] or Collection<Polygon>");
            }
        }
        logger.log(Logger2.DEBUG, "mask is " + (mask != null));

        // Number of histogram bins; quantile positions are resolved to 1/tmpa of the value range.
        final int tmpa = this.p_acc.getInt();

        final int grid = this.p_grid.getInt();
        // one sample point per grid cell: total weight plus background and foreground quantiles
        final SamplePoint[][] values = new SamplePoint[(contrastNormalized.length - 1) / grid + 1][(contrastNormalized[0].length - 1) / grid + 1];
        for (int i = 0; i < values.length; i++) {
            final SamplePoint[] values_i = values[i];
            for (int j = 0; j < values_i.length; j++) {
                final double[] distribution = getDistribution(contrastNormalized, mask, this.kernel, i * grid, j * grid, tmpa);
                final Pair<Double, Double> quants = findQuantiles(distribution);
                // The total kernel weight, the last cumulative bin, becomes the node's weight in
                // interpolate. Nodes where the mask hides the whole window get weight 0.
                values_i[j] = new SamplePoint(distribution[distribution.length - 1], quants.first, quants.second);
            }
        }

        double mean;
        final List<Double> diffvals = new ArrayList<>();
        for (final SamplePoint[] points : values) {
            for (final SamplePoint point : points) {
                diffvals.add(point.foreground - point.background);
            }
        }
        if (!diffvals.isEmpty()) {
            // The minimum foreground/background gap is 1.5 times the average gap over all nodes,
            // but never below 0.5. An average gap of 0.2 gives 0.3, so 0.5 is used; an average of
            // 0.4 gives 0.6.
            mean = Math.max(StatUtil.describe(diffvals).getArithmeticMean() * 1.5, 0.5);
        } else {
            mean = 0.5;
        }
        logger.log(Logger2.DEBUG, "mean: " + mean);

        // Foreground values are copied before the correction below overwrites them in the
        // SamplePoints, so the trace output shows the raw values.
        final double[][] fgs = new double[values.length][values[0].length];
        for (int i = 0; i < fgs.length; i++) {
            final double[] fgs_i = fgs[i];
            final SamplePoint[] values_i = values[i];
            for (int j = 0; j < values_i.length; j++) {
                fgs_i[j] = values_i[j].foreground;
            }
        }

        if (logger.isTraceEnabled()) {
            final double[][] bgs = new double[values.length][values[0].length];
            for (int i = 0; i < bgs.length; i++) {
                final double[] bgs_i = bgs[i];
                final SamplePoint[] values_i = values[i];
                for (int j = 0; j < values_i.length; j++) {
                    bgs_i[j] = values_i[j].background;
                }
            }

            final double[][] diffs = new double[values.length][values[0].length];
            for (int i = 0; i < fgs.length; i++) {
                final double[] diff_i = diffs[i];
                for (int j = 0; j < diff_i.length; j++) {
                    diff_i[j] = values[i][j].foreground - values[i][j].background;
                }
            }
            System.out.println(MatrixUtil.minMax(diffs));

            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(contrastNormalized), "input"));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(bgs), "background values"));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(fgs), "foreground values"));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(diffs), "difference values"));

            // Trace-only rendering using the uncorrected foregrounds, for comparison with the
            // final output.
            final double[][] interpolation = interpolate(contrastNormalized, values, grid);

            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(interpolation), "output without corrected fg"));
        }

        final double[][] correctedFgs = new double[values.length][values[0].length];
        for (int i = 0; i < fgs.length; i++) {
            final double[] correctedFgs_i = correctedFgs[i];
            final SamplePoint[] values_i = values[i];
            for (int j = 0; j < correctedFgs_i.length; j++) {
                // Lifts each foreground to at least background + mean, capped at 1, and never
                // above 1. With bg 0.3, fg 0.5 and mean 0.6 the lower bound is 0.9, so fg becomes
                // 0.9. Cells with little real contrast are thus not stretched to the full range,
                // which would amplify noise.
                correctedFgs_i[j] = Clamp.clampDouble(Math.min(values_i[j].background + mean, 1), values_i[j].foreground, 1);
                // Writing back into the SamplePoint matters: interpolate reads the foreground from
                // the points, not from correctedFgs.
                values_i[j].foreground = correctedFgs_i[j];
            }
        }

        double[][] output = interpolate(contrastNormalized, values, grid);

        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE,
                    AppenderFactory.createAppender(HybridImage.fromDoubles(correctedFgs),
                            "corrected foreground values"));
            logger.log(Logger2.TRACE,
                    AppenderFactory.createAppender(HybridImage.fromDoubles(output),
                            "output values"));
        }

        if (mask != null) {
            // Pixels outside the mask are forced to 0 after interpolation, because masked-out
            // pixels still receive a value there.
            output = applyMask(output, mask);
            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE,
                        AppenderFactory.createAppender(HybridImage.fromDoubles(output),
                                "output values with mask"));
            }

        }

        if (logger.isTraceEnabled()) {
            try {
                final double kontrast = 0.5;
                // Trace composite: the original and the stretched input on top, the output and the
                // QuadrantInterpolator result below. Any failure is only logged, so it never
                // breaks preprocessing.
                final double[][] debugImage = MatrixUtil.joinRowsPadded(new double[][][]{
                                MatrixUtil.joinColumns(new double[][][]{orig, contrastNormalized}),
                                MatrixUtil.joinColumns(new double[][][]{output, QuadrantInterpolator.interpolateQuadrants(contrastNormalized)})
                        }
                        , 0, 0.5, kontrast);

                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(debugImage),
                        "Image (orig;0.01-Quantil;out;Otzu)"));
            } catch (final Throwable e) {
                logger.logThrowable(Logger2.TRACE, "unable to save debug image", e);
            }
        }

        // The debug list is recreated here too, since the debug flag may be set while the
        // transient list is null.
        if (this.isDebug && this.debugImages == null) {
            this.debugImages = new ArrayList<HybridImage>();
        }
        if (this.isDebug && mask != null) {
            this.debugImages.clear();
            final double[][] masked = new double[output.length][output[0].length];
            for (int i = 0; i < masked.length; i++) {
                final double[] maskedRow = masked[i];
                final double[] normalizedRow = contrastNormalized[i];
                final boolean[] maskRow = mask[i];

                for (int j = 0; j < maskRow.length; j++) {
                    // Inside the mask, values are scaled by 0.8; outside, 0.1 is added as well. A
                    // pixel at 0.5 shows as 0.4 inside and 0.5 outside, so the unmasked area looks
                    // lighter in the debug image.
                    maskedRow[j] = maskRow[j] ? normalizedRow[j] * 0.8 : normalizedRow[j] * 0.8 + 0.1;
                }
            }
            final HybridImage mask_img = HybridImage.fromDoubles(masked);
            mask_img.setProperty("debug_descr", "used polyons for quantilnormalizer");
            this.debugImages.add(mask_img);
        } else if (this.debugImages != null) {
            this.debugImages.clear();
        }

        final HybridImage ret = HybridImage.fromDoubles(output);
        ret.setProperty("debug_descr", "dynamic quantilnormalizer");
        if (this.isDebug) {
            DebugImages.addImage(this.debugImages, ret);
        }

        return ret;
    }

    @Override
    public void setDebugFlag(final boolean flag) {
        // Only sets the flag; debug images are collected on the next preProcess call.
        this.isDebug = flag;
        if (this.isDebug && this.debugImages == null) {
            this.debugImages = new ArrayList<HybridImage>();
        }
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        // Returns the live list, which the next preProcess call clears and refills; it may be null
        // while debugging has never been enabled.
        return this.debugImages;
    }

    /**
     * Command-line driver: parses the parameters strictly, initializes the normalizer and runs it
     * over each image path listed in a file.
     */
    public static void main(final String[] args) throws InvalidParameterException, IOException {
        final ContrastNormalizerGundramLocal norm = new ContrastNormalizerGundramLocal();
        final ParamSet paramSet = new ParamSet();
        paramSet.setCommandLineArgs(args);
        final ParamSet parsedSet = ParamSet.parse(norm.getDefaultParamSet(paramSet), args, ParamSet.ParseMode.STRICT);
        if (parsedSet.getRemainingArgumentList().length != 0) {
            // The first unparsed argument is located by counting back from the end by the number
            // of leftover arguments, and is named in the error.
            final int idx = args.length - parsedSet.getRemainingArgumentList().length;
            String arg = "";
            if (0 <= idx && idx < args.length) {
                arg = args[idx];
            }
            final StringBuilder sb = new StringBuilder();
            for (final String string : args) {
                sb.append(string).append(" ");
            }
            logger.log(Logger2.ERROR, "invalid args near ' " + arg + " ' in '" + sb.toString() + "'");
            throw new RuntimeException("invalid args near ' " + arg + " ' in '" + sb.toString() + "'");
        }
        logger.log(Logger2.INFO, "alles gut");
        norm.setParamSet(parsedSet);
        norm.init();

        final ArrayList<String> files = Serializer.readLines("tmp/debug/list.lst");
        // Rotating by -1 moves the first listed file to the end, so processing starts with the
        // second entry.
        Collections.rotate(files, -1);

        for (final String file : files) {
            norm.preProcess(HybridImage.fromPath(file));
        }
    }

    /**
     * Takes a cumulative histogram and returns the background and foreground quantile positions as
     * fractions of the bin count. i is the first bin whose cumulative weight reaches q_bg of the
     * total. j ends one above the highest bin still at or below q_fg of the total. With 10 bins,
     * total 100, q_bg 0.8 and q_fg 0.98, a cumulative 80 reached at bin 6 gives 0.6.
     */
    private Pair<Double, Double> findQuantiles(final double[] normDistribution) {
        int i = 0;
        while (normDistribution[i] < normDistribution[normDistribution.length - 1] * this.p_q_bg.getDouble()) {
            ++i;
        }
        int j = normDistribution.length - 1;
        // The j >= 0 check stops the scan at the start of the array; if all weight is 0, no bin
        // exceeds the target and the foreground becomes 1.0.
        while (j >= 0 && (normDistribution[j] > normDistribution[normDistribution.length - 1] * this.p_q_fg.getDouble())) {
            --j;
        }
        ++j;
        return new Pair<>((double) i / normDistribution.length, (double) j / normDistribution.length);
    }

    /**
     * Bilinear blend of the four surrounding grid nodes, each additionally weighted by its kernel
     * weight, to get a per-pixel background and foreground. Each pixel is then mapped linearly so
     * background becomes 0 and foreground becomes 1, clamped to [0,1].
     */
    private static double[][] interpolate(final double[][] orig, final SamplePoint[][] values, final int grid) {
        final double[][] interpolation = new double[orig.length][orig[0].length];
        final double factor = 1 / (double) grid;
        for (int y = 0; y < interpolation.length; y++) {
            final double[] interpolation_y = interpolation[y];
            final double[] orig_y = orig[y];
            final SamplePoint[] values_row1 = values[y / grid];
            // At the last node row and column the lower or right neighbour is clamped to the same
            // node, so edge pixels interpolate toward the last sample instead of indexing past the
            // array.
            final SamplePoint[] values_row2 = values[Math.min((y / grid) + 1, values.length - 1)];
            // Fractional position inside the cell; with grid 40, row 50 lies in cell 1 with offset
            // 10/40 = 0.25.
            final double v_offset = factor * (y % grid);
            for (int x = 0; x < orig_y.length; x++) {
                final double h_offset = factor * (x % grid);
                final SamplePoint values_x1 = values_row1[x / grid];
                final SamplePoint values_x2 = values_row2[x / grid];
                final SamplePoint values_x3 = values_row1[Math.min((x / grid) + 1, values_row1.length - 1)];
                final SamplePoint values_x4 = values_row2[Math.min((x / grid) + 1, values_row2.length - 1)];

                // The sum of the blended node weights normalizes bg and fg, so a node with little
                // visible weight, such as one mostly outside the mask, pulls the estimate less
                // than its bilinear share.
                final double wsum = values_x1.weight * (1 - h_offset) * (1 - v_offset) +
                        values_x2.weight * (1 - h_offset) * v_offset +
                        values_x3.weight * h_offset * (1 - v_offset) +
                        values_x4.weight * h_offset * v_offset;

                final double bg = (values_x1.background * values_x1.weight * (1 - h_offset) * (1 - v_offset) +
                        values_x2.background * values_x2.weight * (1 - h_offset) * v_offset +
                        values_x3.background * values_x3.weight * h_offset * (1 - v_offset) +
                        values_x4.background * values_x4.weight * h_offset * v_offset) / wsum;
                final double fg = (values_x1.foreground * values_x1.weight * (1 - h_offset) * (1 - v_offset) +
                        values_x2.foreground * values_x2.weight * (1 - h_offset) * v_offset +
                        values_x3.foreground * values_x3.weight * h_offset * (1 - v_offset) +
                        values_x4.foreground * values_x4.weight * h_offset * v_offset) / wsum;
                // With bg 0.2 and fg 0.7, a pixel at 0.45 maps to 0.25 / 0.5 = 0.5; anything at or
                // below bg becomes 0 and anything at or above fg becomes 1.
                interpolation_y[x] = Clamp.clampDouble(0, (orig_y[x] - bg) / (fg - bg), 1);
            }
        }
        return interpolation;
    }

    /**
     * Per grid node: the total kernel weight of its window, and the background and foreground
     * quantile positions in [0,1]. preProcess overwrites foreground with the corrected value.
     */
    private class SamplePoint {
        double weight, background, foreground;

        public SamplePoint(final double weight, final double background, final double foreground) {

            this.weight = weight;
            this.background = background;
            this.foreground = foreground;
        }
    }


}
