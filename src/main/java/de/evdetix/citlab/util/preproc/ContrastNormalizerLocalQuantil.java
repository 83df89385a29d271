/*
 * Normalizes the contrast of a grayscale image locally, so that a local background level maps to 0
 * and a local foreground level maps to 1. preProcess first runs
 * QuantileNormalizer.normalizeByQuantile and stretches the result to 0..1. For images of at least
 * 5x5 pixels it then samples a coarse grid, where each SamplePoint holds the kernel weight and
 * background and foreground gray levels read from a kernel-weighted cumulative histogram
 * (getDistribution, then quantileBounds). interpolate blends those points bilinearly for every
 * pixel, and an optional mask from the image properties zeroes the output. The parameters come
 * from the inherited parameter handler via getDefaultParamSet, setParamSet and init, and init must
 * run before preProcess or any mode method, because it creates the kernel and the mode handler.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.algo.AdaptiveThresholder;
import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.imaging.types.PolygonMask;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.vectorfunction.AbstractVectorFunction;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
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

public class ContrastNormalizerLocalQuantil extends ParamSetHandlerAbstract implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;

    // weighting kernel for the local histograms
    KernelAbstract kernel;

    public static final String P_GRID = "grid";
    public static final String P_Q_FG = "q_fg";
    public static final String P_Q_BG = "q_bg";
    public static final String P_WINDOW = "radius";
    public static final String P_ACCURACY = "accuracy";

    /**
     * Passed as the quantile part to QuantileNormalizer.normalizeByQuantile in preProcess, and
     * shown in the title of the trace comparison image.
     */
    private final double prefilterQuantilPart = .01;

    /**
     * Transient and assigned only in init, so the mode methods below throw NullPointerException
     * before init or after deserialization until init runs again.
     */
    private transient IModeHandler modeHandler;

    /**
     * Replaced in init by the Param objects of the same names taken from the active parameter set,
     * so later reads see the configured values, not the constructor values.
     */
    Param p_grid, p_q_fg, p_q_bg, p_window, p_acc;

    @Override
    public void activateModes(Enum... modes) {
        // Like the other mode methods, this delegates to the ModeHandlerDefault for RecoTrainMode
        // that init creates.
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean activate, Enum...
            modes) {
        modeHandler.changeActiveModes(activate, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return modeHandler.isModeActive(mode);
    }

    /**
     * Arguments are positional: grid spacing, foreground quantile, background quantile, kernel
     * radius, number of histogram bins.
     */
    public ContrastNormalizerLocalQuantil(int grid, double q_fg, double q_bg, int window, int accuracy) {
        super();
        this.p_grid = new Param(P_GRID, "grid for local enhancement", grid);
        this.p_q_fg = new Param(P_Q_FG, "quantil for foreground", q_fg);
        this.p_q_bg = new Param(P_Q_BG, "quantil for background", q_bg);
        this.p_window = new Param(P_WINDOW, "radius of window", window);
        this.p_acc = new Param(P_ACCURACY, "accuracy of the histogramms", accuracy);
    }

    public ContrastNormalizerLocalQuantil() {
        // Defaults: 40-pixel grid, foreground at the 0.99 and background at the 0.7 share of local
        // mass, radius 40, 256 bins.
        this(40, .99, .7, 40, 256);
    }

    public int getGrid() {
        return p_grid.getInt();
    }

    public double getqFg() {
        return p_q_fg.getDouble();
    }

    public double getqBg() {
        return p_q_bg.getDouble();
    }

    public int getWindow() {
        return p_window.getInt();
    }

    public int getAcc() {
        return p_acc.getInt();
    }

// ------------------------------------------------------------------------
// --- UTILS --------------------------------------------------------------
// ------------------------------------------------------------------------
    private static double[][] applyMask(double[][] g,
                                        boolean[][] mask) {
        // Edits g in place and returns the same array: each pixel whose mask entry is false
        // becomes 0. Rows and columns are walked by the mask row count and the g row length.
        for (int r = 0; r < mask.length; r++) {
            boolean[] b_r = mask[r];
            double[] d_r = g[r];
            for (int c = 0; c < d_r.length; c++) {
                if (!b_r[c]) {
                    d_r[c] = 0;
                }
            }
        }
        return g;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet templ) {
        // Registers all five parameters on the template through the inherited handler, then
        // detaches it again, so templ comes back carrying these names and defaults.
        paa.setParamSet(templ);
        paa.setParam(this.p_acc, false);
        paa.setParam(this.p_grid, false);
        paa.setParam(this.p_q_bg, false);
        paa.setParam(this.p_q_fg, false);
        paa.setParam(this.p_window, false);
        paa.setParamSet(null);
        return templ;
    }

    @Override
    public void init() {
        // Reads the parameters by name, so setParamSet with a set built by getDefaultParamSet must
        // come first.
        this.p_acc = paa.getParam(P_ACCURACY);
        this.p_grid = paa.getParam(P_GRID);
        this.p_q_bg = paa.getParam(P_Q_BG);
        this.p_q_fg = paa.getParam(P_Q_FG);
        this.p_window = paa.getParam(P_WINDOW);
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        // The kernel depends on the radius read just above, so changing the window parameter takes
        // effect only after init runs again.
        this.kernel = new Triangle(p_window.getInt());
    }

    // the mask is not used for the density
    public static final double[] getDensity(double[][] g, boolean[][] mask,
                                            KernelAbstract way, int point_row, int point_col,
                                            int accuracy) {
        // Same result as the overload without a mask.
        return getDensity(g, way, point_row, point_col, accuracy);
    }

    public static final double[] getDensity(double[][] g, KernelAbstract way,
                                            int point_row, int point_col, int accuracy) {
        // Histogram with one bin per accuracy step, holding kernel weights instead of counts.
        // Pixel values are expected in 0..1.
        double[] out = new double[accuracy];
        // Scaling by slightly less than accuracy puts the value 1.0 in the last bin instead of one
        // past it; with 256 bins, 1.0 * 255.99744 truncates to 255.
        double value_scale = accuracy * 0.99999;

        // compute way coordinates
        Rectangle2DInt bnd = way.getBounds();
        int col_min;
        int col_max;
        int row_min;
        int row_max;
        // Kernel bounds are offsets relative to the centre point; shifting them by the point and
        // clipping them to the image gives the pixel block that is visited.
        col_min = bnd.x;
        col_max = col_min + bnd.w;
        row_min = bnd.y;
        row_max = row_min + bnd.h;

        // Clipping means points near the border collect less total weight, which later lowers
        // their SamplePoint weight.
        int row_block_min = Math.max(0, row_min + point_row);
        int row_block_max = Math.min(g.length, row_max + point_row);
        int col_block_min = Math.max(0, col_min + point_col);
        int col_block_max = Math.min(g[0].length, col_max + point_col);

        // interate over points
        for (int r = row_block_min; r < row_block_max; r++) {
            double[] gr = g[r];
            int r_point = r - point_row;
            for (int c = col_block_min; c < col_block_max; c++) {
                int idx = (int) (gr[c] * value_scale);
                // The kernel is evaluated at the offset from the centre point, not at the absolute
                // pixel position.
                double point_value = way.value(r_point,
                c - point_col);
                out[idx] += point_value;
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------
    /**
     * computes the distribution of this data
     *
     * @param g         values in 0..1
     * @param accuracy  number of bins
     */
    public static final double[] getDistribution(double[][] g,
                                                 KernelAbstract way, int point_row, int point_col, int accuracy) {
        // Running sum turns the weighted density into a cumulative histogram; the last entry is
        // the total kernel weight inside the image.
        double[] out = getDensity(g, way, point_row, point_col, accuracy);
        for (int i = 1; i < out.length; i++) {
            out[i] += out[i - 1];
        }
        return out;
    }

    /**
     * cumulative density at a point (the mask is not applied to the density)
     */
    public static final double[] getDistribution(double[][] g, boolean[][] mask,
                                                 KernelAbstract way, int point_row, int point_col,
                                                 int accuracy) {
        // Both branches give the same sums, since the masked getDensity ignores the mask.
        if (mask == null) {
            return getDistribution(g, way, point_row, point_col, accuracy);
        } else {
            double[] out = getDensity(g, mask, way, point_row, point_col, accuracy);
            for (int i = 1; i < out.length; i++) {
                out[i] += out[i - 1];
            }
            return out;
        }
    }

    // ------------------------------------------------------------------------
    /**
     * returns the slopes from each point to the last one
     */
    public static final double[] getSlope(double[] vector) {
        // The last entry stays 0. Example: [0,2,6] gives slope[0]=(6-0)/2=3, slope[1]=(6-2)/1=4,
        // slope[2]=0.
        double[] slope = new double[vector.length];
        double last_value = vector[vector.length - 1];
        for (int i = 0; i < slope.length - 1; i++) {
            slope[i] = (last_value - vector[i]) / (vector.length - i - 1);
        }
        return slope;
    }

    // ------------------------------------------------------------------------
    /**
     * generates data for plotting
     */
    public static final double[][] getXY(double[] data) {
        // Each row is (index, value), so the array index becomes the x coordinate.
        double[][] toplot = new double[data.length][2];
        for (int i = 0; i < toplot.length; i++) {
            toplot[i][0] = i;
            toplot[i][1] = data[i];
        }
        return toplot;
    }

    /**
     * generates plot image for this data
     */
    public static final double[][] plot(double[][] toplot) {
        // Plot bounds span the smallest and largest x and y found in the data; the image is drawn
        // as a 260x200 skyline plot.
        double min_y = Double.MAX_VALUE;
        double max_y = -Double.MAX_VALUE;
        double max_x = Double.MIN_VALUE;
        double min_x = Double.MAX_VALUE;
        for (double[] is : toplot) {
            min_x = Math.min(is[0], min_x);
            min_y = Math.min(is[1], min_y);
            max_x = Math.max(is[0], max_x);
            max_y = Math.max(is[1], max_y);
        }
        return FunctionPlotter2D.plotData(toplot,
        new FunctionPlotter2D.PlotBounds(min_x, max_x, min_y, max_y),
                260, 200,
                FunctionPlotter2D.PlotType.SKYLINE,
                100,
                16,
                "%4.0f",
                "%4.0f");
    }

    /**
     * plots the histogram (type 0) or the cumulative histogram (type 1) of values in 0..1
     */
    public static double[][] getHistMatrix(double[][] data, int type) {
        // Fixed 256 bins: each value is scaled by 255 and rounded, so 0.5 lands in bin 128. Values
        // outside 0..1 give an index outside the array.
        int[] hist_abs = new int[256];
        for (double[] data1 : data) {
            for (int j = 0; j < data1.length; j++) {
                int index = (int) Math.round(data1[j] * 255.0);
                hist_abs[index]++;
            }
        }
        double[][] hist_plot = new double[256][2];
        double max_value = 0;
        for (int i = 0; i < hist_plot.length; i++) {
            hist_plot[i][0] = i;
            hist_plot[i][1] = (double) hist_abs[i];
            max_value = Math.max(hist_abs[i], max_value);
        }
        double[][] plot;
        switch (type) {
            case 0:
                plot = FunctionPlotter2D.plotData(hist_plot,
                new FunctionPlotter2D.PlotBounds(0, 260, 0, max_value),
                        260, 200,
                        FunctionPlotter2D.PlotType.SKYLINE,
                        100,
                        16,
                        "%4.0f",
                        "%4.0f");
                break;
            case 1:
                // Cumulative case: the y range ends at the last running sum, which equals the
                // total number of values.
                for (int i = 1; i < hist_plot.length; i++) {
                    hist_plot[i][1] += hist_plot[i - 1][1];
                }
                max_value = hist_plot[hist_plot.length - 1][1];
                plot = FunctionPlotter2D.plotData(hist_plot,
                new FunctionPlotter2D.PlotBounds(0, 260, 0, max_value),
                        260, 200,
                        FunctionPlotter2D.PlotType.SKYLINE,
                        100,
                        16,
                        "%4.0f",
                        "%4.0f");
                break;

            default:
                // Any type other than 0 or 1 returns null.
                plot = null;
                break;
        }
        return plot;
    }

    @Override
    public HybridImage preProcess(HybridImage img) {
        double[][] orig_values, normalized_orig, interpolated, img_values;
        orig_values = img.getDoubleData();
        //normalize by quantil to satisfy quantil normalization
        normalized_orig = QuantileNormalizer.normalizeByQuantile(orig_values, prefilterQuantilPart);
        // Stays all zeros if the normalized image is flat, because the stretch below runs only
        // when minimum and maximum differ.
        img_values = new double[normalized_orig.length][normalized_orig[0].length];
        // stretch the values to 0..1
        Pair<Double, Double> quantilePair = MatrixUtil.minMax(normalized_orig);
        // Linear stretch from minimum to maximum; with min 0.2 and max 0.7, a value of 0.45
        // becomes 0.5.
        if (quantilePair.first.doubleValue() != quantilePair.second.doubleValue()) {
            final double q_bg = quantilePair.first;
            final double q_fg = quantilePair.second;
            img_values = MatrixUtil.map(normalized_orig,
            new AbstractVectorFunction() {

                @Override
                public final double apply(double value) {
                    return (value - q_bg) / (q_fg - q_bg);
                }
            });
        }
        // images smaller than 5 pixels in a dimension are returned without local normalization
        HybridImage out;
        if (img_values.length < 5 || img_values[0].length < 5) {
            out = HybridImage.fromDoubles(img_values);
        } else {
            boolean[][] mask = null;
            // The MASK property may be a boolean[][], a collection of Polygon2DInt rasterized
            // through MaskUtil, or a single Polygon2DInt cropped to the image size. Each cast is
            // tried in turn, a later success overwrites mask, and if none succeeds a
            // ClassCastException names the property's class.
            if (img.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
                boolean[][] img_mask;
                Object mask_object = img.getProperty(ImagePropertyIDs.MASK.toString());
                try {
                    img_mask = (boolean[][]) mask_object;
                    mask = img_mask;
                } catch (ClassCastException cce) {
                }
                try {
                    // The generic cast does not check element types; only a property that is not a
                    // Collection fails here.
                    ArrayList<Polygon2DInt> polygon_list = new ArrayList<>((Collection<? extends Polygon2DInt>) mask_object);
                    img_mask = (boolean[][]) MaskUtil.attachRasterMask(img, polygon_list, ImagePropertyIDs.MASK.toString()).getProperty(ImagePropertyIDs.MASK.toString());
                    mask = img_mask;
                } catch (ClassCastException cce) {
                }
                try {
                    Polygon2DInt poly = (Polygon2DInt) mask_object;
                    mask = new PolygonMask(poly).crop(img.getWidth(), img.getHeight());
                } catch (ClassCastException cce) {
                }
                if (mask == null) {
                    throw new ClassCastException("could not cast " + mask_object.getClass().getName() + " to boolean[][] or Collection<Polygon>");
                }
            }
            logger.log(Logger2.TRACE, "mask is " + (mask != null));
            //compute grid
            int accuracy = p_acc.getInt();
            // (n-1)/grid+1 points per dimension puts samples at 0, grid, 2*grid and so on,
            // covering the last pixel. Height 100 with grid 40 gives 3 rows at 0, 40 and 80, so
            // r/grid in interpolate never exceeds the last index.
            SamplePoint[][] samplePoints = new SamplePoint[(img_values.length - 1) / p_grid.getInt() + 1][(img_values[0].length - 1) / p_grid.getInt() + 1];
            for (int r = 0; r < samplePoints.length; r++) {
                SamplePoint[] r_sp = samplePoints[r];
                for (int c = 0; c < r_sp.length; c++) {
                    // Each point's histogram uses the kernel centred on the point, so neighbouring
                    // windows overlap when the radius is larger than the grid.
                    double[] distribution = getDistribution(img_values, mask, kernel, r * p_grid.getInt(), c * p_grid.getInt(), accuracy);
                    Pair<Double, Double> q_bounds = quantileBounds(distribution);
                    // The weight is the total kernel mass in the clipped window, read from the
                    // last cumulative bin.
                    r_sp[c] = new SamplePoint(distribution[accuracy - 1], q_bounds.first, q_bounds.second);
                }
            }
            //compute minimal threshold
            List<Double> differences = new ArrayList<>();
            // Only points whose foreground-background gap exceeds 0.2 are treated as having real
            // contrast.
            for (SamplePoint[] sp_row : samplePoints) {
                for (SamplePoint sp : sp_row) {
                    if (sp.foreground - sp.background > 0.2) {
                        differences.add(sp.foreground - sp.background);
                    }
                }
            }
            double minimal_difference = 0.5;
            // With at least 10 such points the required gap becomes 1.5 times their mean, but
            // never below 0.5; a mean of 0.4 gives 0.6. Otherwise it stays 0.5.
            if (differences.size() >= 10) {
                minimal_difference = Math.max(0.5, StatUtil.describe(differences).getArithmeticMean() * 1.5);
            }
            logger.log(Logger2.TRACE, "Minimal difference between background and foreground: " + minimal_difference);
            //generate values
            double[][] foreground_values = new double[samplePoints.length][samplePoints[0].length];
            for (int r = 0; r < foreground_values.length; r++) {
                double[] r_val = foreground_values[r];
                SamplePoint[] r_sp = samplePoints[r];
                for (int c = 0; c < r_sp.length; c++) {
                    r_val[c] = r_sp[c].foreground;
                }
            }
            // Trace-only diagnostics: background, foreground and gap maps, plus an output built
            // from the uncorrected foreground values for comparison.
            if (logger.isTraceEnabled()) {
                double[][] background_values = new double[samplePoints.length][samplePoints[0].length];
                for (int r = 0; r < background_values.length; r++) {
                    double[] r_val = background_values[r];
                    SamplePoint[] sp_r = samplePoints[r];
                    for (int c = 0; c < sp_r.length; c++) {
                        r_val[c] = sp_r[c].background;
                    }
                }
                double[][] difference_values = new double[samplePoints.length][samplePoints[0].length];
                for (int r = 0; r < foreground_values.length; r++) {
                    double[] r_val = difference_values[r];
                    SamplePoint[] sp_r = samplePoints[r];
                    for (int c = 0; c < sp_r.length; c++) {
                        r_val[c] = sp_r[c].foreground - sp_r[c].background;
                    }
                }
                double[][] img_out = interpolate(img_values, samplePoints, p_grid.getInt());

                logger.log(Logger2.TRACE, "minimum and maximum off fg-bg-difference: " + MatrixUtil.minMax(difference_values));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(img_values), "input"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(background_values), "background values"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(foreground_values), "foreground values"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(difference_values), "difference values"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(img_out), "output without corrected fg"));
            }
            double[][] corrected_foreground = new double[samplePoints.length][samplePoints[0].length];
            for (int r = 0; r < foreground_values.length; r++) {
                double[] r_val = corrected_foreground[r];
                SamplePoint[] sp_r = samplePoints[r];
                for (int c = 0; c < sp_r.length; c++) {
                    // Clamp.clampDouble(min, value, max) raises the foreground to at least
                    // background plus the minimal gap, capped at 1. With background 0.3, gap 0.5
                    // and foreground 0.6, it becomes 0.8.
                    r_val[c] = Clamp.clampDouble(Math.min(sp_r[c].background + minimal_difference, 1), sp_r[c].foreground, 1);
                    // Written back into the sample point, because interpolate reads the foreground
                    // from the SamplePoint objects; this step must come before the interpolate
                    // call below.
                    sp_r[c].foreground = r_val[c];
                }
            }
            interpolated = interpolate(img_values, samplePoints, p_grid.getInt());
            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(corrected_foreground), "corrected foreground values"));
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(interpolated), "output values"));
            }
            if (mask != null) {
                // Pixels outside the mask are zeroed after interpolation; the histograms above
                // were computed without the mask.
                interpolated = applyMask(interpolated, mask);
                if (logger.isTraceEnabled()) {
                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(interpolated), "output values with mask"));
                }
            }
            if (logger.isTraceEnabled()) {
                try {
                    // Trace comparison: a 2x2 image with the original and its adaptive-threshold
                    // binarization in one row, and the output and the QuadrantInterpolator result
                    // in the other. Any error is only logged.
                    AdaptiveThresholder at = new AdaptiveThresholder();
                    at.threshold = 35;
                    at.minValue = 0;
                    at.maxValue = 255;
                    double[][][] comp = {
                        MatrixUtil.joinColumns(new double[][][]{
                        orig_values,
                        HybridImage.fromByteImage(at.binarize(HybridImage.fromDoubles(orig_values).getByteImage())).getDoubleData()
                        }),
                        MatrixUtil.joinColumns(new double[][][]{
                        interpolated,
                        QuadrantInterpolator.interpolateQuadrants(img_values)})
                    };
                    double[][] comp_img = MatrixUtil.joinRowsPadded(comp, 0, .5, .5);
                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(comp_img), "Image (orig;" + prefilterQuantilPart + "-Quantil;out;Otzu)"));
                } catch (Throwable e) {
                    logger.logThrowable(Logger2.TRACE, "unable to save debug image", e);
                }
            }
            // With a mask, the first debug image shows the input scaled by 0.8, with 0.1 added
            // outside the mask so masked-out areas look lighter.
            if (this.debugImages != null && mask != null) {
                this.debugImages.clear();
                double[][] values = new double[interpolated.length][interpolated[0].length];
                for (int row = 0; row < values.length; row++) {
                    double[] r_val = values[row];
                    double[] img_val_r = img_values[row];
                    boolean[] mask_r = mask[row];
                    for (int col = 0; col < mask_r.length; col++) {
                        r_val[col] = mask_r[col] ? img_val_r[col] * 0.8 : img_val_r[col] * 0.8 + 0.1;
                    }
                }
                out = HybridImage.fromDoubles(values);
                out.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "used polyons for quantilnormalizer");
                this.debugImages.add(out);
            } else if (this.debugImages != null) {
                this.debugImages.clear();
            }
            // Replaces the debug image assigned to out above; only this normalized image is
            // returned.
            out = HybridImage.fromDoubles(interpolated);
            out.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer");
            //debug image
            if (this.debugImages != null) {
                DebugImages.addImage(this.debugImages, out);
            }
        }
        return out;
    }

    private ArrayList<HybridImage> debugImages = null;

    @Override
    public void setDebugFlag(boolean debug) {
        // Enabling creates an empty list that preProcess clears and refills on each call;
        // disabling drops it.
        this.debugImages = debug ? new ArrayList<HybridImage>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        // Returns the live list, or null when debugging is off.
        return this.debugImages;

    }

    private static final Logger2 logger = Logger2.forTag(ContrastNormalizerLocalQuantil.class.getName());

    public static void main(String[] args)
            throws InvalidParameterException, IOException {
        // Command-line driver: builds the default parameter set, parses args strictly, fails on
        // leftover arguments, then processes each image path listed in tmp/list.lst.
        ContrastNormalizerLocalQuantil quantil = new ContrastNormalizerLocalQuantil();
        ParamSet par_templ = new ParamSet();
        par_templ.setCommandLineArgs(args);
        par_templ = quantil.getDefaultParamSet(par_templ);
        par_templ = ParamSet.parse(par_templ, args, ParamSet.ParseMode.STRICT);

        if (par_templ.getRemainingArgumentList().length != 0) {
            //determine position in argument list
            int pos = args.length - par_templ.getRemainingArgumentList().length;
            String probl_arg = (pos >= 0 && pos < args.length) ? args[pos] : "";
            //assembly complete argumont list
            StringBuilder complete_args = new StringBuilder();
            for (String arg : args) {
                complete_args.append(arg).append(" ");
            }
            String msg = "invalid args near ' " + probl_arg + " ' in '" + complete_args.toString() + "'";
            logger.log(Logger2.ERROR,
                    msg);
            throw new RuntimeException(msg);
        }
        logger.log(Logger2.INFO,
                "alles gut");
        quantil.setParamSet(par_templ);
        quantil.init();

        ArrayList<String> lines = Serializer.readLines("tmp/list.lst");
        // Rotating by -1 moves the first listed path to the end, so it is processed last; the
        // results are discarded.
        Collections.rotate(lines, -1);
        for (String line : lines) {
            quantil.preProcess(HybridImage.fromPath(line));
        }
    }

    private Pair<Double, Double> quantileBounds(double[] values) {
        int bg;
        // Walks upward until the cumulative weight reaches the q_bg share of the total. With
        // [2,5,8,10] and q_bg 0.7 (threshold 7), it stops at index 2, giving background 2/4 = 0.5.
        for (bg = 0; values[bg] < values[values.length - 1] * p_q_bg.getDouble(); bg++) {
        }
        int fg;
        // Walks downward while the cumulative weight still exceeds the q_fg share. With the same
        // data and q_fg 0.99 (threshold 9.9), index 3 exceeds it and index 2 does not, so fg stops
        // at 2.
        for (fg = values.length - 1; fg >= 0; fg--) {
            if (!(values[fg] > values[values.length - 1] * p_q_fg.getDouble())) {
                break;
            }
        }

        // Stepping back up gives the lowest bin above the threshold, 3 in the example, so
        // foreground = 3/4 = 0.75; both bounds are bin indices divided by the bin count.
        fg++;
        return new Pair<>((double) bg / (double) values.length, (double) fg / (double) values.length);
    }

    private static double[][] interpolate(double[][] img_values, SamplePoint[][] samplePoints, int gridSize) {
        double[][] img_out = new double[img_values.length][img_values[0].length];
        double gridFraction = 1. / gridSize;
        for (int r = 0; r < img_out.length; r++) {
            double[] out_r = img_out[r];
            double[] img_r = img_values[r];
            // Pixel row r lies between sample rows r/grid and the next one; at the last sample row
            // both references point to the same row.
            SamplePoint[] col_top = samplePoints[r / gridSize];
            SamplePoint[] col_down = samplePoints[Math.min(r / gridSize + 1, samplePoints.length - 1)];
            // Fractional distance to the next sample; with grid 40, row 50 lies 10/40 = 0.25 of
            // the way from sample row 1 to sample row 2.
            double down_part = gridFraction * (r % gridSize);
            for (int c = 0; c < img_r.length; c++) {
                double right_part = (c % gridSize) * gridFraction;
                SamplePoint lu = col_top[c / gridSize];
                SamplePoint ld = col_down[c / gridSize];
                SamplePoint ru = col_top[Math.min(c / gridSize + 1, col_top.length - 1)];
                SamplePoint rd = col_down[Math.min(c / gridSize + 1, col_down.length - 1)];
                // The bilinear weights are multiplied by each point's kernel mass and divided by
                // the summed weights below, so points with clipped, lighter windows count less.
                double background = lu.background * lu.weight * (1 - right_part) * (1 - down_part)
                        + ld.background * ld.weight * (1 - right_part) * down_part
                        + ru.background * ru.weight * right_part * (1 - down_part)
                        + rd.background * rd.weight * right_part * down_part;
                double foreground = lu.foreground * lu.weight * (1 - right_part) * (1 - down_part)
                        + ld.foreground * ld.weight * (1 - right_part) * down_part
                        + ru.foreground * ru.weight * right_part * (1 - down_part)
                        + rd.foreground * rd.weight * right_part * down_part;
                double weights = lu.weight * (1 - right_part) * (1 - down_part)
                        + ld.weight * (1 - right_part) * down_part
                        + ru.weight * right_part * (1 - down_part)
                        + rd.weight * right_part * down_part;
                background /= weights;
                foreground /= weights;
                // Maps the pixel linearly between the local background (0) and foreground (1) and
                // clamps to 0..1; with background 0.2 and foreground 0.8, the value 0.5 becomes
                // 0.5.
                out_r[c] = Clamp.clampDouble(0, (img_r[c] - background) / (foreground - background), 1);
            }
        }
        return img_out;
    }

    /**
     * Non-static inner class with mutable fields; preProcess overwrites foreground with the
     * corrected value before the final interpolation.
     */
    private class SamplePoint {

        double weight, background, foreground;

        public SamplePoint(double weight, double background, double foreground) {
            this.weight = weight;
            this.background = background;
            this.foreground = foreground;
        }

    }
}
