/*
 * Normalizes contrast in three steps: it clips both tails at the pre_q quantiles and stretches to
 * full range, picks a background level from the cumulative histogram, and maps the range between
 * that level and fg_q through QuantileNormalizer before stretching again. preProcess chooses one
 * of three parallel paths (double, float or byte) by precision. The byte path reads pixels
 * inverted, so 0 counts as 1.0 and 255 as 0.0. A mask limits which pixels feed the histogram and
 * survive in the output; sc decides whether it comes from the image, from seam carving or is
 * dropped. init must run first: it creates the mode handler and random generator that preProcess
 * uses.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.RecoGlobals.Precision;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * modeHandler and debugImages are transient, so after deserialization init and setDebugFlag have
 * to be called again before modes or debug output work.
 */
public class ContrastNormalizer6 extends ParamSetOrganizer implements IImagePreProcess, MinimumPrecisionSettable, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 LOG = Logger2.forTag(ContrastNormalizer6.class.getName());
    /**
     * Assigned only in init; every mode method delegates here and throws NullPointerException if
     * init has not run.
     */
    private transient IModeHandler modeHandler;
    /**
     * Null unless setDebugFlag(true) was called; when present, each preProcess call clears it and
     * refills it with that call's images.
     */
    private transient ArrayList<HybridImage> debugImages;
    /**
     * Seeded from rnd_seed in init, so the sequence of random precisions drawn in preProcess
     * repeats for the same seed.
     */
    private Random rng = null;
    /**
     * Precision preProcess uses unless RecoGlobals.verbose substitutes the global default or
     * precision noise replaces it.
     */
    private Precision minimumPrecision = Precision.DOUBLE;
    @ParamAnnotation
    private double fg_q;
    @ParamAnnotation
    private int bg_offset;
    @ParamAnnotation
    private int bg_offset_n;
    @ParamAnnotation
    private double pre_q;
    @ParamAnnotation
    private double bg_p;
    @ParamAnnotation
    private double sc;
    @ParamAnnotation
    private double slope, slope_n;
    @ParamAnnotation
    private long rnd_seed;
    @ParamAnnotation
    private boolean prec_noise;

    /**
     * No mode handler or random generator exists after construction; they appear only once init
     * runs.
     */
    public ContrastNormalizer6(final double fg_q, final int bg_offset, final int bg_offset_n, final double pre_q, final double bg_p, final double sc, final double slope, final double slope_n, final long rnd_seed, final boolean prec_noise) {
        this.fg_q = fg_q;
        this.bg_offset = bg_offset;
        this.bg_offset_n = bg_offset_n;
        this.pre_q = pre_q;
        this.bg_p = bg_p;
        this.sc = sc;
        this.slope = slope;
        this.slope_n = slope_n;
        this.rnd_seed = rnd_seed;
        this.prec_noise = prec_noise;
        addReflection(this, ContrastNormalizer6.class);
    }

    /**
     * Defaults: fg_q 0.02, background offset 0 with offset noise 10, 1% tail clip, background bin
     * capped at 30% of the range, sc -1 so the image's stored mask is used, unit slope with noise
     * 0.25, seed 1234, no precision noise.
     */
    public ContrastNormalizer6() {
        this(0.02, 0, 10, 0.01, 0.3, -1, 1, 0.25, 1234, false);
    }

    /**
     * The mode methods below delegate to modeHandler and need init to have run.
     */
    @Override
    public void activateModes(Enum... modes) {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean activ, Enum... modes) {
        modeHandler.changeActiveModes(activ, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum smode) {
        return modeHandler.isModeActive(smode);
    }

    /**
     * Stretches values in place so the minimum maps to 0 and the maximum to 1; for a range
     * 0.2..0.6 the value 0.4 becomes 0.5. A constant matrix is left unchanged, which avoids
     * dividing by zero.
     */
    private static void normalizeToUnit(final double[][] mat) {
        double min, max;
        min = 1000000;
        max = -1000000;
        for (double[] row : mat) {
            for (double d : row) {
                if (d < min) {
                    min = d;
                }
                if (d > max) {
                    max = d;
                }
            }
        }
        if (max != min) {
            for (double[] row : mat) {
                for (int x = 0; x < row.length; x++) {
                    row[x] = (row[x] - min) / (max - min);
                }
            }
        }
    }
    /**
     * Same in-place stretch, done in float arithmetic.
     */
    private static void normalizeToUnit(final float[][] mat) {
        float min, max;
        min = 1000000;
        max = -1000000;
        for (float[] row : mat) {
            for (float d : row) {
                if (d < min) {
                    min = d;
                }
                if (d > max) {
                    max = d;
                }
            }
        }
        if (max != min) {
            for (float[] row : mat) {
                for (int x = 0; x < row.length; x++) {
                    row[x] = (row[x] - min) / (max - min);
                }
            }
        }
    }
    /**
     * Stretches unsigned byte values in place to 0..255 with rounding: with min 50 and max 200,
     * 125 becomes round(75*255/150) = round(127.5) = 128. Reading through & 0xFF keeps 200 from
     * counting as negative.
     */
    private static void normalizeToUnit(final byte[][] mat) {
        int min, max;
        min = 255;
        max = 0;
        for (byte[] row : mat) {
            for (byte dd : row) {
                final int d = dd & 0xFF;
                if (d < min) {
                    min = d;
                }
                if (d > max) {
                    max = d;
                }
            }
        }
        if (max != min) {
            for (byte[] row : mat) {
                for (int x = 0; x < row.length; x++) {
                    row[x] = (byte) Math.round((((row[x] & 0xFF) - min) * 255f) / (max - min));
                }
            }
        }
    }

    /**
     * Sets each pixel whose mask entry is false to 0 in place and returns the same array. Rows are
     * walked over mask.length and columns over each image row, so img needs at least as many rows
     * as mask, and each mask row must be as long as its image row.
     */
    private static double[][] clearOutsideMask(final double[][] img, final boolean[][] mask) {
        for (int y = 0; y < mask.length; y++) {
            final boolean[] yM = mask[y];
            final double[] yI = img[y];
            for (int x = 0; x < yI.length; x++) {
                if (!yM[x]) {
                    yI[x] = 0;
                }
            }
        }
        return img;
    }

    private static float[][] clearOutsideMask(final float[][] img, final boolean[][] mask) {
        for (int y = 0; y < mask.length; y++) {
            final boolean[] yM = mask[y];
            final float[] yI = img[y];
            for (int x = 0; x < yI.length; x++) {
                if (!yM[x]) {
                    yI[x] = 0;
                }
            }
        }
        return img;
    }

    /**
     * Writes -1, which is 255 unsigned; in the inverted byte reading that is 0.0, matching the 0
     * the other overloads write.
     */
    private static byte[][] clearOutsideMask(final byte[][] img, final boolean[][] mask) {
        for (int y = 0; y < mask.length; y++) {
            final boolean[] yM = mask[y];
            final byte[] yI = img[y];
            for (int x = 0; x < yI.length; x++) {
                if (!yM[x]) {
                    yI[x] = -1;
                }
            }
        }
        return img;
    }

    /**
     * Keeps an existing mode handler, so modes set before a repeated init survive, but always
     * reseeds rng from rnd_seed, which restarts its sequence.
     */
    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault<RecoTrainMode>(RecoTrainMode.class);
        }
        rng = new Random(rnd_seed);
    }

    /**
     * Counts values in [0,1] into n bins via (int)(n*v - 0.001). With n=256, 0.5 goes to bin 127
     * and 1.0 to bin 255; 0 lands in bin 0 because the cast truncates -0.001 toward zero. Values
     * must lie in [0,1], since anything above 1 indexes past the last bin.
     */
    private static int[] buildHistogram(double[][] img, final int n) {
        int[] hist = new int[n];
        for (double[] row : img) {
            for (int x = 0; x < row.length; x++) {
                final int v = (int) (n * row[x] - 0.001);
                hist[v]++;
            }
        }
        return hist;
    }

    /**
     * Float overload with the same binning formula.
     */
    private static int[] buildHistogram(float[][] img, final int n) {
        int[] hist = new int[n];
        for (float[] row : img) {
            for (int x = 0; x < row.length; x++) {
                final int v = (int) (n * row[x] - 0.001);
                hist[v]++;
            }
        }
        return hist;
    }

    /**
     * Bins each byte under 255 minus its unsigned value, so byte 0 lands in bin 255 and byte 255
     * in bin 0, in line with the inverted byte reading.
     */
    private static int[] buildInvertedHistogram(byte[][] img) {
        int[] hist = new int[256];
        for (byte[] row : img) {
            for (int x = 0; x < row.length; x++) {
                final int v = (255 - (row[x] & 0xFF));
                hist[v]++;
            }
        }
        return hist;
    }

    /**
     * Returns a cumulative histogram in which entry i counts the considered pixels in bins 0..i,
     * so the last entry is the number of pixels counted. With a mask only pixels whose entry is
     * true count; a mask with no true entry leaves every entry 0.
     */
    public static int[] getDistribution(final double[][] img, final boolean[][] mask, final int n) {
        int[] hist;
        if (mask == null) {
            hist = buildHistogram(img, n);
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        } else {

            if (mask == null) {
                hist = buildHistogram(img, n);
            } else {
                // Same binning formula as buildHistogram, limited to masked pixels; each mask row
                // must be at least as long as its image row.
                hist = new int[n];
                for (int y = 0; y < img.length; y++) {
                    final double[] yI = img[y];
                    final boolean[] yM = mask[y];
                    for (int x = 0; x < yI.length; x++) {
                        if (yM[x]) {
                            final int v = (int) (n * yI[x] - 0.001);
                            hist[v]++;
                        }
                    }
                }
            }
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        }
        return hist;
    }

    /**
     * Float overload with the same binning and running sum.
     */
    public static int[] getDistribution(final float[][] img, final boolean[][] mask, final int n) {
        int[] hist;
        if (mask == null) {
            hist = buildHistogram(img, n);
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        } else {

            if (mask == null) {
                hist = buildHistogram(img, n);
            } else {
                hist = new int[n];
                for (int y = 0; y < img.length; y++) {
                    final float[] yI = img[y];
                    final boolean[] yM = mask[y];
                    for (int x = 0; x < yI.length; x++) {
                        if (yM[x]) {
                            final int v = (int) (n * yI[x] - 0.001);
                            hist[v]++;
                        }
                    }
                }
            }
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        }
        return hist;
    }

    /**
     * Byte overload with a fixed 256 bins over the inverted values.
     */
    public static int[] getDistribution(final byte[][] img, final boolean[][] mask) {
        final int n = 256;
        int[] hist;
        if (mask == null) {
            hist = buildInvertedHistogram(img);
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        } else {

            if (mask == null) {
                hist = buildInvertedHistogram(img);
            } else {
                hist = new int[n];
                for (int y = 0; y < img.length; y++) {
                    final byte[] yI = img[y];
                    final boolean[] yM = mask[y];
                    for (int x = 0; x < yI.length; x++) {
                        if (yM[x]) {
                            final int v = (255-(yI[x] & 0xFF));
                            hist[v]++;
                        }
                    }
                }
            }
            for (int i = 1; i < hist.length; i++) {
                hist[i] += hist[i - 1];
            }
        }
        return hist;
    }

    /**
     * Divides the cumulative counts by the total and subtracts the line j*slope. With slope 1/256
     * this is the CDF minus the diagonal: a CDF of 0.75 at j=64 gives 0.75 - 0.25 = 0.5. The loop
     * stops one short, so the last entry stays 0.
     */
    private static double[] computeDeviationCurve(final int[] dist, final double slope) {
        final double[] devCurve = new double[dist.length];
        // Holds the reciprocal of the total count, turning counts into fractions by
        // multiplication.
        final double max = 1.0 / dist[dist.length - 1];
        for (int j = 0; j < devCurve.length - 1; j++) {
            devCurve[j] = dist[j] * max - j * slope;
        }
        return devCurve;
    }

    /**
     * Float overload of the same deviation curve.
     */
    private static float[] computeDeviationCurve(final int[] dist, final float slope) {
        final float[] devCurve = new float[dist.length];
        final float max = 1.0f / dist[dist.length - 1];
        for (int j = 0; j < devCurve.length - 1; j++) {
            devCurve[j] = dist[j] * max - j * slope;
        }
        return devCurve;
    }

    /**
     * Turns a vector into (index, value) rows, the point format FunctionPlotter2D.plotData
     * receives here.
     */
    private static double[][] toPointPairs(final double[] vec) {
        final double[][] displacementData = new double[vec.length][2];
        for (int i = 0; i < displacementData.length; i++) {
            displacementData[i][0] = i;
            displacementData[i][1] = vec[i];
        }
        return displacementData;
    }

    private static double[][] toPointPairs(final float[] vec) {
        return toPointPairs(VectorUtil.toDoubles(vec));
    }

    /**
     * Plots the pairs as a 260x200 skyline bounded by the data's own x and y extents. The argument
     * after the plot type is the x span / 3 + 1, for example 86 for x from 0 to 255.
     */
    private static double[][] renderPlot(double[][] displacementData) {
        double minY = Double.MAX_VALUE;
        double maxY = Double.MIN_VALUE;
        double maxX = Double.MIN_VALUE;
        double minX = Double.MAX_VALUE;
        for (double[] vals : displacementData) {
            minX = Math.min(vals[0], minX);
            minY = Math.min(vals[1], minY);
            maxX = Math.max(vals[0], maxX);
            maxY = Math.max(vals[1], maxY);
        }
        return FunctionPlotter2D.plotData(displacementData, new FunctionPlotter2D.PlotBounds(minX, maxX, minY, maxY), 260, 200, FunctionPlotter2D.PlotType.SKYLINE, (int) (maxX - minX) / 3 + 1, 16, "%4.0f", "%4.0f");
    }

    /**
     * Converts bytes to (255 - b) / 255 before plotting, the same inverted unit values toUnitGrid
     * produces.
     */
    private static double[][] plotInvertedBytes(byte[][] img, int mode) {
        double[][] d = new double[img.length][img[0].length];
        for (int y = 0; y < d.length; y++) {
            final byte[] yI = img[y];
            final double[] yD = d[y];
            for (int x = 0; x < yD.length; x++) {
                yD[x] = (255 - (yI[x] & 0xFF)) / 255d;
            }
        }
        return plotHistogram(d, mode);
    }

    /**
     * Widens to double and plots with plotHistogram.
     */
    private static double[][] plotFloats(float[][] img, int mode) {
        double[][] d = MatrixUtil.toDoubles(img);
        return plotHistogram(d, mode);
    }

    /**
     * Bins values in [0,1] into 256 bins by rounding v*255. Mode 0 then plots the raw counts, 1
     * the running sum and -1 the smoothed slope; any other mode returns null.
     */
    private static double[][] plotHistogram(double[][] d, int mode) {
        double[][] plotData;
        final int n = 256;
        final int[] histTmp = new int[n];
        for (double[] row : d) {
            for (int x = 0; x < row.length; x++) {
                histTmp[(int) Math.round(row[x] * (n - 1))]++;
            }
        }

        double[][] data = new double[n][2];
        int maxV = 0;

        for (int i = 0; i < n; i++) {
            data[i][0] = i;
            data[i][1] = histTmp[i];
            maxV = Math.max(histTmp[i], maxV);
        }

        switch (mode) {
            case -1:
                // Moving average over 7 bins, 3 on each side; the first and last three bins keep
                // their raw counts.
                int windowSize = 3;
                double[] glaettung = new double[data.length];
                for (int i = windowSize; i < glaettung.length - windowSize; i++) {
                    for (int j = -windowSize; j < windowSize + 1; j++) {
                        glaettung[i] += data[i + j][1];
                    }
                }
                for (int i = windowSize; i < glaettung.length - windowSize; i++) {
                    data[i][1] = glaettung[i] / (windowSize * 2 + 1);
                }

                // Central difference data[i+1] - data[i-1] of the smoothed counts, plotted
                // symmetric about zero within ±maxA; both end bins keep a difference of 0.
                double[][] agglutination = new double[data.length][2];
                double maxA = 0;

                agglutination[0][0] = data[0][0];
                agglutination[data.length - 1][0] = data[data.length - 1][0];
                for (int i = 1; i < data.length - 1; i++) {
                    agglutination[i][0] = data[i][0];
                    agglutination[i][1] = data[i + 1][1] - data[i - 1][1];
                    maxA = Math.max(maxA, Math.abs(agglutination[i][1]));
                }
                plotData = FunctionPlotter2D.plotData(agglutination,
                        new FunctionPlotter2D.PlotBounds(0, n + 4, -maxA, maxA), n + 4, 200,
                        FunctionPlotter2D.PlotType.LINES, 100, 16, "%1.0f", "%1.0f");
                break;
            case 0:
                plotData = FunctionPlotter2D.plotData(data,
                        new FunctionPlotter2D.PlotBounds(0, n + 4, 0, maxV), n + 4, 200,
                        FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
                break;
            // Running sum of the counts; the last value equals the pixel count and sets the y
            // bound.
            case 1:
                for (int x = 1; x < data.length; x++) {
                    data[x][1] += data[x - 1][1];
                }
                double m = data[data.length - 1][1];
                plotData = FunctionPlotter2D.plotData(data,
                        new FunctionPlotter2D.PlotBounds(0, n + 4, 0, m), n + 4, 200,
                        FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f", "%4.0f");
                break;
            default:
                plotData = null;
        }
        return plotData;
    }

    /**
     * Clamps img to the q and 1-q percentiles of a 256-bin histogram, scaled by 1/255 back to unit
     * values. With a mask, the statistics come from masked pixels only, while the clamp receives
     * the whole image.
     */
    public static double[][] applySymmetricQuantils(final double[][] img, final boolean[][] mask, final double q) {
        final double[] percentiles = StatUtil.percentiles((mask == null ? MatrixStatistics.statsWithBins(img, 256) : MatrixStatistics.maskedDoubleStatistics(img, mask)).rhist, q, 1 - q);
        final double f = 1 / 255d;
        final double[] sc = VectorUtil.scale(percentiles, f);
        return MatrixUtil.clamped(img, sc[0], sc[1]);
    }

    public static float[][] applySymmetricQuantils(final float[][] img, final boolean[][] mask, final float q) {
        final float[] percentiles = StatUtil.percentiles((mask == null ? MatrixStatistics.floatStatistics(img) : MatrixStatistics.maskedFloatStatistics(img, mask)).rhist, q, 1 - q);
        final float f = 1f / 255;
        final float[] sc = VectorUtil.scaleFloats(percentiles, f);
        return MatrixUtil.clamped(img, sc[0], sc[1]);
    }

    /**
     * Inverts the scaled percentiles and inverts them back, so each bound becomes 255 - round((1 -
     * s) * 255) on the byte scale; s = 0.25 gives 255 - round(191.25) = 64, close to 0.25*255.
     */
    public static byte[][] applySymmetricQuantils(final byte[][] img, final boolean[][] mask, final float q) {
        final float[] percentiles = StatUtil.percentiles((mask == null ? MatrixStatistics.byteStatistics(img) : MatrixStatistics.maskedByteStatistics(img, mask)).rhist, q, 1 - q);
        final float f = 1f / 255;
        final float[] sc = VectorUtil.scaleFloats(percentiles, f);
        float vMin = 1 - sc[0];
        float vMax = 1 - sc[1];
        return MatrixUtil.clamped(img, (byte) (255 - Math.round(vMin * 255)), (byte) (255 - Math.round(vMax * 255)));
    }

    /**
     * Picks the precision. It uses the minimum precision normally and RecoGlobals.defaultPrecision
     * whenever RecoGlobals.verbose is set. DOUBLE and FLOAT get their own paths, and every other
     * value goes to the byte path.
     */
    @Override
    public HybridImage preProcess(HybridImage img) {
        Precision p = minimumPrecision;
        if (RecoGlobals.verbose) {
            if (RecoGlobals.debugMode) {
                Babbler.babble("overriding precision: " + p + " -> " + RecoGlobals.defaultPrecision);
            }
            p = RecoGlobals.defaultPrecision;
        } else {
            if (RecoGlobals.debugMode) {
                Babbler.babble("using precision:" + p);
            }
        }
        // Needs the mode handler from init. rng.nextInt draws one index over all Precision values,
        // each equally likely, and the result overrides both earlier choices.
        if (isModeActive(RecoTrainMode.NOISE) && prec_noise) {
            p = Precision.values()[rng.nextInt(Precision.values().length)];
            if (RecoGlobals.debugMode) {
                Babbler.babble("applying precision noise: " + p);
            }
        }

        switch (p) {
            case DOUBLE:
                return preProcessDouble(img);
            case FLOAT:
                return preProcessFloat(img);
            default:
                return preProcessByte(img);
        }
    }

    public HybridImage preProcessDouble(HybridImage orig) {

        boolean[][] mask;
        double[][] mat = orig.getDoubleData();
        // sc == -2 builds the mask from the first byte plane by seam carving with cost 0, instead
        // of reading the image's MASK property.
        if (sc == -2) {
            mask = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], 0d);
            LOG.log(Logger2.DEBUG, "recalculate mask with seam carving, distCorst=0.0 ( sc == -2 )");
        } else {
            mask = MaskUtil.getMask(orig, ImagePropertyIDs.MASK.toString());
        }
        // The pre-clip and first stretch see only this first mask; for sc >= 0 the seam-carved
        // mask is merged later.
        final double[][] imgPre = applySymmetricQuantils(mat, mask, pre_q);
        normalizeToUnit(imgPre);

        final boolean[][] maskNew;
        // For sc >= 0 the seam-carved mask replaces a missing mask or is OR-ed into the existing
        // one in place, widening the area counted.
        if (sc >= 0) {
            maskNew = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], sc);
            if (mask == null) {
                mask = maskNew;
            } else {
                if (maskNew != null) {
                    MatrixUtil.orRowsInPlace(mask, maskNew);
                }
            }
        }
        // sc == -3 discards any mask, so the histogram covers all pixels, nothing is cleared from
        // the output and no overlay debug image is made.
        if (sc == -3) {
            LOG.log(Logger2.DEBUG, "setting mask to null ( sc == -3 )");
            mask = null;
        }
        // 256-bin cumulative histogram of the stretched image over the masked pixels; its last
        // entry is the count logged below.
        final int[] dist = getDistribution(imgPre, mask,256);
        LOG.log(Logger2.TRACE, dist[dist.length - 1] + " of " + imgPre.length * imgPre[0].length + " pixels taken for histogramm");

        // Multiplies slope by exp of a noise value drawn around 0, which keeps its sign, and
        // divides by 256, so slope 1 with zero noise gives a line rising from 0 to about 1 across
        // the bins.
        final double currentSlope = slope * Math.exp(PreProcHelper.addNoiseDouble(this, 0, slope_n)) / 256;
        final double[] devCurve = computeDeviationCurve(dist, currentSlope);
        // Background bin: the noisy bg_offset plus the argmax of the deviation curve, clamped to
        // [0, round(256*bg_p)]. With defaults and an offset that comes out as 0, argmax 40 gives
        // bin 40 and argmax 100 is cut to 77.
        int index = (int) Math.max(0, Math.min(PreProcHelper.addNoiseInt(this, bg_offset, bg_offset_n) + VectorUtil.indexOfMax(devCurve), Math.round(256 * bg_p)));
        LOG.log(Logger2.TRACE, "take index " + index);
        // low is the fraction of counted pixels in bins 0..index; high starts at fg_q.
        double low = 1d * dist[index] / dist[dist.length - 1];
        double high = fg_q;
        LOG.log(Logger2.TRACE, "use low=" + low + " and high=" + high);

        // Caps high at 80% of what lies above low. With low 0.99 the cap is 0.008, below the
        // default 0.02, so high becomes 0.008; with low 0.9 the cap is 0.08 and high stays 0.02.
        if ((1 - low) * 0.8 < high) {
            high = (1 - low) * 0.8;
            LOG.log(Logger2.DEBUG, "rescale: use low=" + low + " and high=" + high);
        }
        // Maps the image by the quantile pair, stretches it again to [0,1] and, with a mask,
        // zeroes pixels outside it in place.
        final double[][] imgNew = QuantileNormalizer.normalizeByQuantileRange(imgPre, low, high);
        normalizeToUnit(imgNew);
        double[][] imgNewClear = mask == null ? imgNew : clearOutsideMask(imgNew, mask);
        // Runs only when LOG.isTraceEnabled() returns true. Any failure while rendering is logged and
        // swallowed, so debug output never aborts preprocessing.
        if (LOG.isTraceEnabled()) {
            try {
                StatUtil.describeBasic(devCurve).getArithmeticMean();
                double[][] devCurve2d = renderPlot(toPointPairs(devCurve));
                final int mode = 0;
                // Each row joins a raw and a cumulative histogram plot; the three columns show the
                // input, the pre-clipped image and the result.
                double[][] plotOrig = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(mat, mode), plotHistogram(mat, 1)}, 0, 0.5, 0.5);
                double[][] plotPre = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(imgPre, mode), plotHistogram(imgPre, 1)}, 0, 0.5, 0.5);
                double[][] plotPost = MatrixUtil.joinRowsPadded(new double[][][]{plotHistogram(imgNewClear, mode), plotHistogram(imgNewClear, 1)}, 0, 0.5, 0.5);
                double[][] plot = MatrixUtil.joinColumns(new double[][][]{plotOrig, plotPre, plotPost});
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(imgPre), "mat"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(devCurve2d), "neu"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Histogramme (orig;0.01-Quantil;Mira;Jonas"));
                // Second trace image puts the input, the pre-clipped image, the result and
                // QuadrantInterpolator's output side by side.
                plot = MatrixUtil.joinRowsPadded(new double[][][]{mat, imgPre, imgNewClear, QuadrantInterpolator.interpolateQuadrants(imgPre)}, 0, 0.5, 0.5);
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Image (orig;0.01-Quantil;Mira;Jonas;Otzu)"));
            } catch (Throwable t) {
                LOG.logThrowable(Logger2.TRACE, "unable to save debug image", t);
            }
        }

        // The debug list ends up holding only this call's images: it is cleared first, then
        // receives a mask overlay when a mask exists, and finally the result.
        if (debugImages != null) {
            debugImages.clear();
            if (mask != null) {
                debugImages.clear();
                double[][] img = new double[imgNewClear.length][imgNewClear[0].length];
                for (int y = 0; y < img.length; y++) {
                    double[] yOld = imgPre[y];
                    boolean[] yMask = mask[y];
                    double[] yNew = img[y];
                    for (int x = 0; x < yMask.length; x++) {
                        // Overlay scales the pre-clipped values by 0.8 and lifts them by 0.1
                        // outside the mask, so masked pixels span [0,0.8] and the others
                        // [0.1,0.9].
                        yNew[x] = yMask[x] ? yOld[x] * 0.8 : yOld[x] * 0.8 + 0.1;
                    }
                }
                HybridImage newImg = HybridImage.fromDoubles(img);
                newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "used polyons for quantilnormalizer");
                DebugImages.addImage(debugImages, "used polyons for quantilnormalizer", newImg);
            }
        }

        HybridImage newImg = HybridImage.fromDoubles(imgNewClear);
        // The description shows high first and low second.
        newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer with [" + String.format("%4.2f", high) + "," + String.format("%4.2f", low) + "]");
        if (debugImages != null) {
            DebugImages.addImage(debugImages, newImg);
        }
        return newImg;
    }

    /**
     * Float counterpart of preProcessDouble with the same mask rules, clamping and cap on high; it
     * differs in number type, in the float noise helper and in the float QuantileNormalizer
     * variant.
     */
    public HybridImage preProcessFloat(HybridImage orig) {

        boolean[][] mask;
        float[][] mat = orig.getFloatData();

        if (sc == -2) {
            mask = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], 0d);
            LOG.log(Logger2.DEBUG, "recalculate mask with seam carving, distCorst=0.0 ( sc == -2 )");
        } else {
            mask = MaskUtil.getMask(orig, ImagePropertyIDs.MASK.toString());
        }
        final float[][] imgPre = applySymmetricQuantils(mat, mask, (float) pre_q);
        normalizeToUnit(imgPre);

        final boolean[][] maskNew;
        if (sc >= 0) {
            maskNew = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], sc);
            if (mask == null) {
                mask = maskNew;
            } else {
                if (maskNew != null) {
                    MatrixUtil.orRowsInPlace(mask, maskNew);
                }
            }
        }
        if (sc == -3) {
            LOG.log(Logger2.DEBUG, "setting mask to null ( sc == -3 )");
            mask = null;
        }
        final int[] dist = getDistribution(imgPre, mask, 256);
        LOG.log(Logger2.TRACE, dist[dist.length - 1] + " of " + imgPre.length * imgPre[0].length + " pixels taken for histogramm");

        // Slope and its noise factor are cast to float before the product and the division by 256.
        final float currentSlope = (float) slope * (float) Math.exp(PreProcHelper.addNoiseDouble(this, 0, slope_n)) / 256;
        final float[] devCurve = computeDeviationCurve(dist, currentSlope);
        int index = (int) Math.max(0, Math.min(PreProcHelper.addNoiseFloat(this, bg_offset, bg_offset_n) + VectorUtil.indexOfMaxFloat(devCurve), Math.round(256 * bg_p)));
        LOG.log(Logger2.TRACE, "take index " + index);
        float low = 1.0f * dist[index] / dist[dist.length - 1];
        float high = (float) fg_q;
        LOG.log(Logger2.TRACE, "use low=" + low + " and high=" + high);

        if ((1 - low) * 0.8f < high) {
            high = (1 - low) * 0.8f;
            LOG.log(Logger2.DEBUG, "rescale: use low=" + low + " and high=" + high);
        }
        final float[][] imgNew = QuantileNormalizer.normalizeByQuantileRangeFloat(imgPre, low, high);
        normalizeToUnit(imgNew);
        float[][] imgNewClear = mask == null ? imgNew : clearOutsideMask(imgNew, mask);
        if (LOG.isTraceEnabled()) {
            try {
                StatUtil.describeBasic(VectorUtil.toDoubles(devCurve)).getArithmeticMean();
                double[][] devCurve2d = renderPlot(toPointPairs(devCurve));
                double[][] plotOrig = MatrixUtil.joinRowsPadded(new double[][][]{plotFloats(mat, 0), plotFloats(mat, 1)}, 0, 0.5, 0.5);
                double[][] plotPre = MatrixUtil.joinRowsPadded(new double[][][]{plotFloats(imgPre, 0), plotFloats(imgPre, 1)}, 0, 0.5, 0.5);
                double[][] plotPost = MatrixUtil.joinRowsPadded(new double[][][]{plotFloats(imgNewClear, 0), plotFloats(imgNewClear, 1)}, 0, 0.5, 0.5);
                double[][] plot = MatrixUtil.joinColumns(new double[][][]{plotOrig, plotPre, plotPost});
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromFloats(imgPre), "mat"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(devCurve2d), "neu"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Histogramme (orig;0.01-Quantil;Mira;Jonas"));
                plot = MatrixUtil.joinRowsPadded(new double[][][]{MatrixUtil.toDoubles(mat), MatrixUtil.toDoubles(imgPre),
                    MatrixUtil.toDoubles(imgNewClear), QuadrantInterpolator.interpolateQuadrants(MatrixUtil.toDoubles(imgPre))}, 0, 0.5, 0.5);
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Image (orig;0.01-Quantil;Mira;Jonas;Otzu)"));
            } catch (Throwable t) {
                LOG.logThrowable(Logger2.TRACE, "unable to save debug image", t);
            }
        }

        if (debugImages != null) {
            debugImages.clear();
            if (mask != null) {
                debugImages.clear();
                double[][] img = new double[imgNewClear.length][imgNewClear[0].length];
                for (int y = 0; y < img.length; y++) {
                    // Widens each pre-clipped row to double for the overlay.
                    double[] yOld = VectorUtil.toDoubles(imgPre[y]);
                    boolean[] yMask = mask[y];
                    double[] yNew = img[y];
                    for (int x = 0; x < yMask.length; x++) {
                        yNew[x] = yMask[x] ? yOld[x] * 0.8 : yOld[x] * 0.8 + 0.1;
                    }
                }
                HybridImage newImg = HybridImage.fromDoubles(img);
                newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "used polyons for quantilnormalizer");
                DebugImages.addImage(debugImages, "used polyons for quantilnormalizer", newImg);
            }
        }

        HybridImage newImg = HybridImage.fromFloats(imgNewClear);
        newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer with [" + String.format("%4.2f", high) + "," + String.format("%4.2f", low) + "]");
        if (debugImages != null) {
            DebugImages.addImage(debugImages, newImg);
        }
        return newImg;
    }

    /**
     * Inverted byte-to-unit conversion: byte 0 becomes 1.0, 255 becomes 0.0, and 51 becomes
     * 204/255 = 0.8.
     */
    private static double[][] toUnitGrid(byte[][] img) {
        byte[][] importImg = img;
        double[][] data = new double[importImg.length][importImg[0].length];
        for (int y = 0; y < data.length; y++) {
            double[] yData = data[y];
            byte[] yImg = importImg[y];
            for (int x = 0; x < yData.length; x++) {
                int toData = (255 - (yImg[x] & 0xFF));
                yData[x] = toData / 255d;
            }
        }
        return data;
    }

    /**
     * Single-row form of toUnitGrid.
     */
    private static double[] toUnitVector(byte[] img) {
        byte[] importImg = img;
        double[] data = new double[importImg.length];
        for (int x = 0; x < data.length; x++) {
            int toData = (255 - (importImg[x] & 0xFF));
            data[x] = toData / 255d;
        }
        return data;
    }


    /**
     * Byte path on the first plane. The histogram uses inverted values, while the clamp and the
     * clip come from the byte routines of applySymmetricQuantils and
     * QuantileNormalizer.clipByQuantileBytes.
     */
    public HybridImage preProcessByte(HybridImage orig) {
        boolean[][] mask;
        byte[][] mat = orig.getByteImage().planes[0];

        if (sc == -2) {
            mask = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], 0d);
            LOG.log(Logger2.DEBUG, "recalculate mask with seam carving, distCorst=0.0 ( sc == -2 )");
        } else {
            mask = MaskUtil.getMask(orig, ImagePropertyIDs.MASK.toString());
        }
        final byte[][] imgPre = applySymmetricQuantils(mat, mask, (float) pre_q);
        normalizeToUnit(imgPre);

        final boolean[][] maskNew;
        if (sc >= 0) {
            maskNew = PreProcHelper.seamCarveMask(orig.getByteImage().planes[0], sc);
            if (mask == null) {
                mask = maskNew;
            } else {
                if (maskNew != null) {
                    MatrixUtil.orRowsInPlace(mask, maskNew);
                }
            }
        }
        if (sc == -3) {
            LOG.log(Logger2.DEBUG, "setting mask to null ( sc == -3 )");
            mask = null;
        }
        // Inverted 256-bin cumulative histogram; bin 0 holds pixels with byte value 255.
        final int[] dist = getDistribution(imgPre, mask);
        LOG.log(Logger2.TRACE, dist[dist.length - 1] + " of " + imgPre.length * imgPre[0].length + " pixels taken for histogramm");

        final float currentSlope = (float) slope * (float) Math.exp(PreProcHelper.addNoiseDouble(this, 0, slope_n)) / 256;
        final float[] devCurve = computeDeviationCurve(dist, currentSlope);
        int index = (int) Math.max(0, Math.min(PreProcHelper.addNoiseFloat(this, bg_offset, bg_offset_n) + VectorUtil.indexOfMaxFloat(devCurve), Math.round(256 * bg_p)));
        LOG.log(Logger2.TRACE, "take index " + index);
        float low = 1.0f * dist[index] / dist[dist.length - 1];
        float high = (float) fg_q;
        LOG.log(Logger2.TRACE, "use low=" + low + " and high=" + high);

        if ((1 - low) * 0.8f < high) {
            high = (1 - low) * 0.8f;
            LOG.log(Logger2.DEBUG, "rescale: use low=" + low + " and high=" + high);
        }
        // Clips by the quantile pair, stretches the bytes again to 0..255 and, with a mask, writes
        // 255 outside it.
        final byte[][] imgNew = QuantileNormalizer.clipByQuantileBytes(imgPre, low, high);
        normalizeToUnit(imgNew);
        byte[][] imgNewClear = mask == null ? imgNew : clearOutsideMask(imgNew, mask);
        if (LOG.isTraceEnabled()) {
            try {
                StatUtil.describeBasic(VectorUtil.toDoubles(devCurve)).getArithmeticMean();
                double[][] devCurve2d = renderPlot(toPointPairs(devCurve));
                double[][] plotOrig = MatrixUtil.joinRowsPadded(new double[][][]{plotInvertedBytes(mat, 0), plotInvertedBytes(mat, 1)}, 0, 0.5, 0.5);
                double[][] plotPre = MatrixUtil.joinRowsPadded(new double[][][]{plotInvertedBytes(imgPre, 0), plotInvertedBytes(imgPre, 1)}, 0, 0.5, 0.5);
                double[][] plotPost = MatrixUtil.joinRowsPadded(new double[][][]{plotInvertedBytes(imgNewClear, 0), plotInvertedBytes(imgNewClear, 1)}, 0, 0.5, 0.5);
                double[][] plot = MatrixUtil.joinColumns(new double[][][]{plotOrig, plotPre, plotPost});
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromByteRows(imgPre), "mat"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(devCurve2d), "neu"));
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Histogramme (orig;0.01-Quantil;Mira;Jonas"));
                plot = MatrixUtil.joinRowsPadded(new double[][][]{toUnitGrid(mat), toUnitGrid(imgPre),
                    toUnitGrid(imgNewClear), QuadrantInterpolator.interpolateQuadrants(toUnitGrid(imgPre))}, 0, 0.5, 0.5);
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(plot), "Image (orig;0.01-Quantil;Mira;Jonas;Otzu)"));
            } catch (Throwable t) {
                LOG.logThrowable(Logger2.TRACE, "unable to save debug image", t);
            }
        }

        if (debugImages != null) {
            debugImages.clear();
            if (mask != null) {
                debugImages.clear();
                double[][] img = new double[imgNewClear.length][imgNewClear[0].length];
                for (int y = 0; y < img.length; y++) {
                    // Converts each pre-clipped row to inverted unit values for the overlay.
                    double[] yOld = toUnitVector(imgPre[y]);
                    boolean[] yMask = mask[y];
                    double[] yNew = img[y];
                    for (int x = 0; x < yMask.length; x++) {
                        yNew[x] = yMask[x] ? yOld[x] * 0.8 : yOld[x] * 0.8 + 0.1;
                    }
                }
                HybridImage newImg = HybridImage.fromDoubles(img);
                newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "used polyons for quantilnormalizer");
                DebugImages.addImage(debugImages, "used polyons for quantilnormalizer", newImg);
            }
        }

        // Wraps the result rows in a ByteImage for the returned image.
        HybridImage newImg = HybridImage.fromByteImage(new ByteImage(imgNewClear));
        newImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer with [" + String.format("%4.2f", high) + "," + String.format("%4.2f", low) + "]");
        if (debugImages != null) {
            DebugImages.addImage(debugImages, newImg);
        }
        return newImg;
    }


    /**
     * true installs a fresh empty list and false drops it; the list is transient, so it does not
     * survive serialization.
     */
    @Override
    public void setDebugFlag(boolean debugFlag) {
        debugImages = debugFlag ? new ArrayList<HybridImage>() : null;
    }

    /**
     * Returns the live list, which the next preProcess call clears.
     */
    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * Command-line run: builds a ContrastNormalizerLocalQuantil from defaults plus strictly parsed
     * arguments and fails on leftovers. It then preprocesses every image listed in a fixed
     * line-list file and logs each input next to its output.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException {
        ContrastNormalizerLocalQuantil cn = new ContrastNormalizerLocalQuantil();
        ParamSet ps0 = new ParamSet();
        ps0.setCommandLineArgs(args);

        ParamSet ps = cn.getDefaultParamSet(ps0);
        ps = ParamSet.parse(ps, args, ParamSet.ParseMode.STRICT);

        // Leftover arguments abort the run; the message quotes the first unparsed one, found at
        // args.length minus the remaining count, followed by the whole command line.
        if (ps.getRemainingArgumentList().length != 0) {
            int idx = args.length - ps.getRemainingArgumentList().length;
            final String msgAddon = "invalid args near ' " + ((idx >= 0 && idx < args.length) ? args[idx] : "") + " ' in '";
            StringBuilder sb = new StringBuilder();

            for (String s : args) {
                sb.append(s).append(" ");
            }
            LOG.log(Logger2.ERROR, msgAddon + sb.toString() + "'");

            throw new RuntimeException(msgAddon + sb.toString() + "'");
        }
        LOG.log(Logger2.INFO, "alles gut");

        cn.setParamSet(ps);
        cn.init();

        for (String path : Serializer.readLines("lists/htrts_lines_0_train.lst")) {
            HybridImage img = HybridImage.fromPath(path);
            HybridImage apply = cn.preProcess(img);
            LOG.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromPath(path), "in"));
            LOG.log(Logger2.INFO, AppenderFactory.createAppender(apply, "out"));
            LOG.log(Logger2.INFO, AppenderFactory.createAppender());
        }
    }

    /**
     * Restores the serialized fields, recreates the adapter held in paa and falls back to DOUBLE
     * when the stream held no precision. modeHandler and debugImages stay null until init and
     * setDebugFlag are called.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paa = new ParamAccessAdapter();
        if (minimumPrecision == null) {
            minimumPrecision = Precision.DOUBLE;
        }
    }

    @Override
    public void setMinimumPrecision(Precision minimumPrecision) {
        this.minimumPrecision = minimumPrecision;
    }

}
