/*
 * Stretches the contrast of a grayscale image before recognition, working in double, float or byte
 * precision. preProcess picks the precision from minimumPrecision, the global verbose setting and,
 * when the NOISE training mode and precNoise are both on, a random draw. The matching preProcessX
 * method then does the same steps. It prefilters and normalizes the image and builds an optional
 * mask from the image's MASK property. It derives a lower clipping quantile from a smoothed
 * histogram and an upper one from fgQ, then clips and renormalizes. If too little content
 * survives, it relaxes the lower quantile in 5% steps and falls back to the normalized input once
 * that quantile is 0.3 or below. init() loads the parameters and creates the mode handler and
 * random generator, so it must run before preProcess or any mode call.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Babbler;

import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.PolygonMask;
import de.seltarel.imaging.types.PropertyHolder;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

/**
 * ContrastNormalizer2
 * using a dynamic contrast mapping for improving the "quality"
 * a contrast transfer function is calculated as follows:
 * -) calculate a smoothed histogram with 256 bins
 * -) calculate the white pos: searching downwards from bin 150 for the first bin reaching
 *    bgThresh times the mean bin value (the first bgUnderCut non-empty bins are skipped),
 *    shifted by bgOffset
 * -) the cumulated histogram at the white pos, relative to its total, gives the lower quantile
 * -) the upper quantile is min(0.8 * (1 - lower quantile), fgQ)
 * -) if the area is not matched sufficiently in a percent sense, the window fitting is relaxed (0.95)
 *    until all fits or until a lower threshold is reached; then it will give up and keep the input image.
 */
public class ContrastNormalizer2 extends ParamSetHandlerAbstract
    implements IImagePreProcess, MinimumPrecisionSettable, Serializable {
    /**
     * param key for the threshold of the white cutoff
     */
    public static final String KEY_BG_THRESH = "bg_thresh";
    /**
     * param key for the quantil of foreground pixels
     */
    public static final String KEY_FG_Q = "q_fg";
    /**
     * param key for the offset of the white cutoff
     */
    public static final String KEY_BG_OFFSET = "bg_offset";
    /**
     * param key for the background undercut
     */
    public static final String KEY_BG_UNDERCUT = "bg_undercut";

    /**
     * seed for random selector in applying "precision noise"
     * the seed is only used when the training mode NOISE is active
     */
    public static final String P_RANDOM_SEED = "random_seed";
    /**
     * param key for applying precision noise
     */
    public static final String KEY_PREC_NOISE = "prec_noise";

    /**
     ==================================================
     Constants
     ================================================== 
     */
    private static final long serialVersionUID = 1l;
    /**
     ==================================================
     Members
     ================================================== 
     */
    private transient IModeHandler modeHandler = null;
    /**
     * if debug is enabled, the intermediate images are collected into debugImages
     * and added to the resulting image with the standard debug mechanism.
     */
    private transient boolean debugEnabled;
    /**
     * Created by setDebugFlag and null until then; each preProcessX call clears it before adding
     * its own images, so it only ever holds images from the latest call.
     */
    private transient ArrayList<HybridImage> debugImages;
    /**
     * factor on the mean histogram value giving the threshold for the white cutoff
     */
    private double bgThresh = 1.0;
    /**
     * Caps the upper clipping quantile: each preProcessX uses highQ = min(0.8 * (1 - lowQ), fgQ).
     */
    private double fgQ = 0.05;
    /**
     * a start offset for the scale
     */
    private int bgOffset = 10;
    /**
     * quantil value
     */
    private final double prefilterQuantilPart = 0.01;
    /**
     * ignore this many non-empty bins on histogram analysis
     */
    private int bgUnderCut = 3;
    /**
     * apply precision-noise when in training mode NOISE (supported by preproc)
     */
    private boolean precNoise = false;
    /**
     * random seed for precision-noise
     */
    private long randomSeed = 1234l;
    /**
     * random number generator, non-serializable
     */
    private transient Random random = null;
    int cnt = 0;
    /**
     * minimum precision is the requested precission for preprocessor.
     */
    private RecoGlobals.Precision minimumPrecision = RecoGlobals.Precision.DOUBLE;

    /**
     ==================================================
     Methods
     ================================================== 
     */
    public ContrastNormalizer2() {
        // The fields keep their declared defaults here; init() must still run to load parameters
        // and create the mode handler and random generator.
        super();
    }

    /**
     * The mode methods all forward to modeHandler, which only exists after init() has created it.
     */
    @Override
    public void activateModes(Enum... modes) {
        this.modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        this.modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean active, Enum... modes) {
        this.modeHandler.changeActiveModes(active, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        this.modeHandler.setModes(modes);
    }

    /**
     * preProcess calls this with RecoTrainMode.NOISE to decide whether precision noise may apply.
     */
    @Override
    public boolean isModeActive(Enum mode) {
        return this.modeHandler.isModeActive(mode);
    }

    /**
     * normalizes the values to [0,1], a constant matrix gives zeros
     */
    private static double[][] normalizeDouble(double[][] inMatrix) {
        // The first pass finds the extremes and the second maps each value to (v - min) / (max -
        // min); for example, 2, 4 and 6 become 0, 0.5 and 1.
        double max = -1e6;
        double min = 1e6;
        for (int i = 0; i < inMatrix.length; i++) {
            double[] currentLine = inMatrix[i];
            for (int j = 0; j < currentLine.length; j++) {
                min = currentLine[j] < min ? currentLine[j] : min;
                max = currentLine[j] > max ? currentLine[j] : max;
            }
        }

        // The output is allocated as a rectangle using the length of the first row, so the input
        // rows are expected to share that length.
        double[][] normalized = new double[inMatrix.length][inMatrix[0].length];
        // A constant matrix would divide by zero below, so it returns the all-zero array instead.
        if (max == min) {
            return normalized;
        }

        for (int i = 0; i < inMatrix.length; i++) {
            double[] currentLineIn = inMatrix[i];
            double[] currentLineOut = normalized[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                currentLineOut[j] = (currentLineIn[j] - min) / (max - min);
            }
        }
        return normalized;
    }

    /**
     * normalizes the values to [0,1], a constant matrix gives zeros
     */
    private static float[][] normalizeFloat(float[][] inMatrix) {
        // Same two-pass min/max rescaling as normalizeDouble, done in float arithmetic.
        float max = -1e6f;
        float min = 1e6f;
        for (int i = 0; i < inMatrix.length; i++) {
            float[] currentLine = inMatrix[i];
            for (int j = 0; j < currentLine.length; j++) {
                min = currentLine[j] < min ? currentLine[j] : min;
                max = currentLine[j] > max ? currentLine[j] : max;
            }
        }

        float[][] normalized = new float[inMatrix.length][inMatrix[0].length];
        if (max == min) {
            return normalized;
        }

        for (int i = 0; i < inMatrix.length; i++) {
            float[] currentLineIn = inMatrix[i];
            float[] currentLineOut = normalized[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                currentLineOut[j] = (currentLineIn[j] - min) / (max - min);
            }
        }
        return normalized;
    }

    /**
     * normalizes the values to [0,255], a constant matrix gives zeros
     */
    private static byte[][] normalizeByte(byte[][] inMatrix) {
        // Bytes are read as unsigned via & 0xff, so the extremes start at the opposite ends of
        // 0..255.
        int max = 0, min = 255;
        for (int i = 0; i < inMatrix.length; i++) {
            byte[] currentLine = inMatrix[i];
            for (int j = 0; j < currentLine.length; j++) {
                min = (currentLine[j] & 0xff) < min ? (currentLine[j] & 0xff) : min;
                max = (currentLine[j] & 0xff) > max ? (currentLine[j] & 0xff) : max;
            }
        }

        byte[][] normalized = new byte[inMatrix.length][inMatrix[0].length];
        if (max == min) {
            return normalized;
        }

        for (int i = 0; i < inMatrix.length; i++) {
            byte[] currentLineIn = inMatrix[i];
            byte[] currentLineOut = normalized[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                // Example: with min 40 and max 200, a value of 120 maps to 255 * 80 / 160 = 127.5,
                // which rounds to 128.
                currentLineOut[j] = (byte) Math.round((255.0f * ((currentLineIn[j] & 0xff) - min)) / (max - min));
            }
        }
        return normalized;
    }

    /**
     * single parameter provider method
     */
    private static double[][] clipAndNormalizeDouble(double[][] matrix, double lowQ, double highQ) {
        // QuantileNormalizer clips the matrix to the given quantile range, and normalizeDouble
        // then stretches the result back to span [0,1].
        return normalizeDouble(QuantileNormalizer.normalizeByQuantileRange(matrix, lowQ, highQ));
    }

    /**
     * single parameter provider method
     */
    private static float[][] clipAndNormalizeFloat(float[][] matrix, float lowQ, float highQ) {
        // Float counterpart of clipAndNormalizeDouble, using the float quantile routine.
        return normalizeFloat(QuantileNormalizer.normalizeByQuantileRangeFloat(matrix, lowQ, highQ));
    }

    /**
     * single parameter provider method
     */
    private static byte[][] clipAndNormalizeByte(byte[][] inputImage, float lowQ, float highQ) {
        // The byte variant clips with clipByQuantileBytes and then stretches the result back to
        // 0..255.
        return normalizeByte(QuantileNormalizer.clipByQuantileBytes(inputImage, lowQ, highQ));
    }

    /**
     * sets all values outside the mask to 0
     */
    private static double[][] applyMaskDouble(double[][] matrix, boolean[][] mask) {
        // Modifies the matrix in place and returns that same array; it iterates over the mask's
        // dimensions, so the mask must not be larger than the matrix.
        for (int i = 0; i < mask.length; i++) {
            boolean[] currentLineIn = mask[i];
            double[] currentLineOut = matrix[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                if (!currentLineIn[j]) {
                    currentLineOut[j] = 0.0;
                }
            }
        }
        return matrix;
    }

    /**
     * sets all values outside the mask to 0
     */
    private static float[][] applyMaskFloat(float[][] matrix, boolean[][] mask) {
        for (int i = 0; i < mask.length; i++) {
            boolean[] currentLineIn = mask[i];
            float[] currentLineOut = matrix[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                if (!currentLineIn[j]) {
                    currentLineOut[j] = 0.0f;
                }
            }
        }
        return matrix;
    }

    /**
     * sets all values outside the mask to 255
     */
    private static byte[][] applyMaskByte(byte[][] matrix, boolean[][] mask) {
        // Masked-out bytes become 255, and inkSum counts each pixel as 255 minus its value, so
        // these pixels add no ink, just as zeros add nothing to the double and float sums.
        for (int i = 0; i < mask.length; i++) {
            boolean[] currentLineIn = mask[i];
            byte[] currentLineOut = matrix[i];
            for (int j = 0; j < currentLineIn.length; j++) {
                if (!currentLineIn[j]) {
                    currentLineOut[j] = (byte) 255;
                }
            }
        }
        return matrix;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet inputParams) {
        // Temporarily binds the adapter to the caller's set, registers each key with the current
        // field value as its default, and unbinds it again with null; the same set object is
        // returned.
        this.paa.setParamSet(inputParams);
        this.paa.setParam(new Param(
                KEY_BG_THRESH, "threshold for white cutoff (higher==> more gray background)", Double.valueOf(
                this.bgThresh)), false);
        this.paa.setParam(new Param(
                KEY_FG_Q, "quantil for foreground pixels", Double.valueOf(
                this.fgQ)), false);
        this.paa.setParam(new Param(
                KEY_BG_OFFSET, "(positive) offset for white cutoff (higher==> less gray background)", Integer.valueOf(
                this.bgOffset)), false);
        this.paa.setParam(new Param(
                KEY_BG_UNDERCUT, "background undercut for quantil calculation", Integer.valueOf(
                this.bgUnderCut)), false);
        this.paa.setParam(new Param(
                KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", Boolean.valueOf(
                this.precNoise)), false);
        this.paa.setParam(new Param(
                P_RANDOM_SEED, "random seed for noise mode in training", Long.valueOf(
                this.randomSeed), true), false);
        this.paa.setParamSet(null);
        return inputParams;
    }

    /**
     * @param bgThresh Threshold for determining the white-pos (default=1.0)
     */
    @Deprecated
    public void setBgThresh(double bgThresh) {
        // init() overwrites bgThresh, fgQ, bgOffset and bgUnderCut from the parameter set, so
        // values set through these deprecated setters before init() are replaced.
        this.bgThresh = bgThresh;
    }

    /**
     * @param fgQ quantil for choosing scale on right side (default=0.05)
     */
    @Deprecated
    public void setFgQ(double fgQ) {
        this.fgQ = fgQ;
    }

    /**
     * @param bgOffset offset for white-pos (default=10)
     */
    @Deprecated
    public void setBgOffset(int bgOffset) {
        this.bgOffset = bgOffset;
    }

    /**
     * @param bgUnderCut number of non-empty histogram bins ignored in the white-calculation
     */
    @Deprecated
    public void setBgUnderCut(int bgUnderCut) {
        this.bgUnderCut = bgUnderCut;
    }

    @Deprecated
    public double getBgThresh() {
        return this.bgThresh;
    }

    @Deprecated
    public double getFgQ() {
        return this.fgQ;
    }

    @Deprecated
    public int getBgOffset() {
        return this.bgOffset;
    }

    @Deprecated
    public int getBgUnderCut() {
        return this.bgUnderCut;
    }

    @Override
    public void init() {
        // Reads back the four histogram parameters and the two noise settings registered in
        // getDefaultParamSet.
        this.bgThresh = this.paa.getParam(KEY_BG_THRESH).getDouble();
        this.fgQ = this.paa.getParam(KEY_FG_Q).getDouble();
        this.bgOffset = this.paa.getParam(KEY_BG_OFFSET).getInt();
        this.bgUnderCut = this.paa.getParam(KEY_BG_UNDERCUT).getInt();
        // The mode handler is restricted to RecoTrainMode values, which preProcess queries for
        // NOISE.
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        this.precNoise = this.paa.getParam(KEY_PREC_NOISE).getBoolean();
        this.randomSeed = this.paa.getParam(P_RANDOM_SEED).getLong();
        // Seeding from randomSeed makes the sequence of random precision choices repeat for the
        // same seed.
        this.random = new Random(this.randomSeed);
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    /**
     * plots the histogram of a matrix normalized to [0,1]
     *
     * @param normalizedMatrix values in [0,1]
     * @param mode             0: histogram, -1: differential histogram, 1: cumulated histogram
     * @return the plot, or null for an unknown mode
     */
    public static double[][] getHistMatrix(double[][] normalizedMatrix, int mode) {
        // Each value v goes to bin round(255 * v), so inputs must lie in [0,1]; for example, 0.5
        // lands in bin 128.
        int[] histogram = new int[256];

        for (int i = 0; i < normalizedMatrix.length; i++) {
            double[] ds = normalizedMatrix[i];
            for (int j = 0; j < ds.length; j++) {
                histogram[(int) Math.round(255.0 * ds[j])]++;
            }
	    }

        int maxValue = 0;

        // Column 0 holds the bin index and column 1 the count, the x/y layout passed to
        // FunctionPlotter2D.
        double[][] histMatrix = new double[256][2];
        for (int i = 0; i < 256; i++) {
            histMatrix[i][0] = i;
            histMatrix[i][1] = histogram[i];
            maxValue = Math.max(histogram[i], maxValue);
        }

        double[][] retMatrix = null;

        double max = 0;
        switch (mode) {
            case (0):
                // histogram

                return FunctionPlotter2D.plotData(histMatrix,
                        new FunctionPlotter2D.PlotBounds(0, 256 + 4, 0, maxValue),
                        256 + 4, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f",
                        "%4.0f");
            // A 7-bin moving average smooths bins 3..252 in place while the edge bins keep their
            // raw counts; then the central difference hist[i+1] - hist[i-1] is taken, and the plot
            // bounds are ±max of its absolute value.
            case (-1):
                // pseudo diff hist.
                int lowPass = 3;
                double[][] diffHist = new double[histMatrix.length][2];
                // low pass filter..
                double[] vals = new double[histMatrix.length];
                for (int i = lowPass; i < vals.length - lowPass; i++) {
                    for (int j = -lowPass; j < lowPass + 1; j++) {
                        vals[i] += histMatrix[i + j][1];
                    }
                }
                for (int i = lowPass; i < vals.length - lowPass; i++) {
                    // Overwrites histMatrix with the smoothed values, so the difference step below
                    // reads smoothed counts.
                    histMatrix[i][1] = vals[i] / (1.0 * ((2 * lowPass) + 1));
                }
                diffHist[0][0] = histMatrix[0][0];
                diffHist[diffHist.length - 1][0] = histMatrix[histMatrix.length - 1][0];
                for (int i = 1; i < histMatrix.length - 1; i++) {
                    diffHist[i][0] = histMatrix[i][0];
                    diffHist[i][1] = (histMatrix[i + 1][1] - histMatrix[i - 1][1]);
                    max = Math.max(max, Math.abs(diffHist[i][1]));
                }
                double[][] plottedMatrix = FunctionPlotter2D.plotData(diffHist,
                        new FunctionPlotter2D.PlotBounds(0, 256 + 4, -max, max),
                        256 + 4, 200, FunctionPlotter2D.PlotType.LINES, 100, 16, "%1.0f",
                        "%1.0f");
                return plottedMatrix;
            // Cumulates the counts in place, so the last bin holds the total pixel count, which is
            // used as the top of the plot.
            case (1):

                // cuml hist.
                for (int i = 1; i < histMatrix.length; i++) {
                    histMatrix[i][1] += histMatrix[i - 1][1];
                }
                double maxPlot = histMatrix[histMatrix.length - 1][1];
                return FunctionPlotter2D.plotData(histMatrix,
                        new FunctionPlotter2D.PlotBounds(0, 256 + 4, 0, maxPlot),
                        256 + 4, 200, FunctionPlotter2D.PlotType.SKYLINE, 100, 16, "%4.0f",
                        "%4.0f");

        }
        // Only reached for a mode other than 0, -1 or 1, in which case it returns null.
        return retMatrix;
    }

    /**
     * computes the lower clipping quantile from the smoothed histogram
     *
     * @param m    the matrix
     * @param mask optional mask, may be null
     * @return part of the cumulated histogram up to the white pos
     */
    private double computeDynamicRangeDouble(double[][] m, boolean[][] mask) {
        // With a mask the histogram comes from the masked statistics; otherwise it is a plain
        // 256-bin histogram of the whole matrix.
        int[] histogram = (mask != null) ? MatrixStatistics.maskedDoubleStatistics(m, mask).hist : MatrixStatistics.statsWithBins(m, 256).hist;
        // some smoothing
        int lp = 3;
        double[] vals = new double[histogram.length];
        // Box filter of width 2 * lp + 1 = 7; the first and last three entries of vals are never
        // written and stay 0.
        for (int i = lp; i < vals.length - lp; i++) {
            for (int j = -lp; j < lp + 1; j++) {
                vals[i] += histogram[i + j];
            }
        }
        for (int i = lp; i < vals.length - lp; i++) {
            // Divides by 7 (lp << 1 = 6, plus one) to turn the window sums into means.
            vals[i] /= (1 + (lp << 1));
        }
        double[] backgroundValues = new double[histogram.length];
        // cumulate the histogram, skipping the first bgUnderCut non-empty bins
        int currSkip = 0;
        double background = 0;
        // The skip check runs before the count is increased, so accumulation starts at the bin
        // after the bgUnderCut-th non-empty one. With bgUnderCut 3 and non-empty bins from 10
        // upward, bins 10 to 12 are skipped and bin 13 is the first one added. Earlier entries of
        // backgroundValues stay 0, and currSkip ends as the total number of non-empty bins.
        for (int i = 0; i < vals.length; i++) {
            if (currSkip >= bgUnderCut) {
                background += vals[i];
                backgroundValues[i] = background;
            }
            if (vals[i] > 0) {
                currSkip++;
            }
        }
        // Threshold is bgThresh times the mean over the non-empty bins after the skip; for
        // example, background 7000 with currSkip 73 and bgUnderCut 3 gives a mean of 100, so
        // bgThresh 1.0 yields 100.
        double threshold = bgThresh * (background / (currSkip - bgUnderCut));
        // search downwards from bin 150 for the first bin reaching the threshold
        int start = -1;
        // Scans downward from bin 150 and sets start one bin below the first bin that reaches the
        // threshold, leaving -1 if none does. The negated comparison also treats a NaN threshold
        // as reached, so the scan then stops at bin 150.
        for (int i = 150; i >= 0; i--) {
            if (!(vals[i] < threshold)) {
                start = i - 1;
                break;
            }
        }
        // Example: if bin 120 is the first to reach the threshold, start becomes 119 + 10 = 129
        // with the default offset.
        start += bgOffset;
        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "start: " + start);
        // The share of the accumulated mass up to start becomes lowQ; for example, 5600 of 7000
        // gives 0.8.
        double thresh = 1.0 * backgroundValues[start];
        return thresh / background;
    }

    /**
     * computes the lower clipping quantile from the smoothed histogram
     *
     * @param m    the matrix
     * @param mask optional mask, may be null
     * @return part of the cumulated histogram up to the white pos
     */
    private float computeDynamicRangeFloat(float[][] m, boolean[][] mask) {
        // Float counterpart of computeDynamicRangeDouble; without a mask it uses floatStatistics
        // instead of an explicit 256-bin call.
        int[] histogram = (mask != null) ? MatrixStatistics.maskedFloatStatistics(m, mask).hist : MatrixStatistics.floatStatistics(m).hist;
        // some smoothing
        int lp = 3;
        float[] vals = new float[histogram.length];
        for (int i = lp; i < vals.length - lp; i++) {
            for (int j = -lp; j < lp + 1; j++) {
                vals[i] += histogram[i + j];
            }
        }
        for (int i = lp; i < vals.length - lp; i++) {
            vals[i] /= (1 + (lp << 1));
        }
        float[] backgroundValues = new float[histogram.length];
        // cumulate the histogram, skipping the first bgUnderCut non-empty bins
        int currSkip = 0;
        float background = 0;
        for (int i = 0; i < vals.length; i++) {
            if (currSkip >= bgUnderCut) {
                background += vals[i];
                backgroundValues[i] = background;
            }
            if (vals[i] > 0) {
                currSkip++;
            }
        }
        // Same mean-based threshold as the double version, computed in float.
        float threshold = (float) (background / (currSkip - bgUnderCut) * bgThresh);
        // search downwards from bin 150 for the first bin reaching the threshold
        int start = -1;
        for (int i = 150; i >= 0; i--) {
            if (!(vals[i] < threshold)) {
                start = i - 1;
                break;
            }
        }
        start += bgOffset;
        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "start: " + start);
        float thresh = 1.0f * backgroundValues[start];
        return thresh / background;
    }

    /**
     * computes the lower clipping quantile from the smoothed, reversed histogram
     *
     * @param inMat the matrix
     * @param mask  optional mask, may be null
     * @return part of the cumulated histogram up to the white pos
     */
    private float computeDynamicRangeByte(byte[][] inMat, boolean[][] mask) {
        // Reversing puts byte 255 at index 0, so the bins run toward darker values. This matches
        // inkSum, which counts dark pixels as content, and the downward scan from index 150 starts
        // at byte value 105.
        int[] histogram = (mask != null) ? MatrixStatistics.maskedByteStatistics(inMat, mask).hist : MatrixStatistics.byteStatistics(inMat).hist;
        histogram = VectorUtil.reverseInts(histogram);
        // some smoothing
        int lp = 3;
        float[] vals = new float[histogram.length];
        for (int i = lp; i < vals.length - lp; i++) {
            for (int j = -lp; j < lp + 1; j++) {
                vals[i] += histogram[i + j];
            }
        }
        for (int i = lp; i < vals.length - lp; i++) {
            vals[i] /= (1 + (lp << 1));
        }
        float[] backgroundValues = new float[histogram.length];
        // cumulate the histogram, skipping the first bgUnderCut non-empty bins
        int currSkip = 0;
        float background = 0;
        for (int i = 0; i < vals.length; i++) {
            if (currSkip >= bgUnderCut) {
                background += vals[i];
                backgroundValues[i] = background;
            }
            if (vals[i] > 0) {
                currSkip++;
            }
        }
        float threshold = (float) (background / (currSkip - bgUnderCut) * bgThresh);
        // search downwards from bin 150 for the first bin reaching the threshold
        int start = -1;
        for (int i = 150; i >= 0; i--) {
            if (!(vals[i] < threshold)) {
                start = i - 1;
                break;
            }
        }
        start += bgOffset;

        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "start: " + start);
        float thresh = 1.0f * backgroundValues[start];
        return thresh / background;
    }


    /**
     * Double path: quantile prefilter with a 1% part, normalization to [0,1], optional mask,
     * dynamic lower quantile, then clipping with relaxation or fallback.
     */
    public HybridImage preProcessDouble(HybridImage inputImage) {
        // apply prefiltering
        double[][] matrix = QuantileNormalizer.normalizeByQuantile(inputImage.getDoubleData(), prefilterQuantilPart);

        // normalize to [0,1]
        double[][] orig_matrix=matrix = ContrastNormalizer2.normalizeDouble(matrix);

        double lowQ = 0.0;
        boolean[][] mask=null;
        // The MASK property may be a boolean[][] used directly or a Collection of polygons
        // rasterized by PolygonMask to the image size; any other type throws ClassCastException.
        if (inputImage.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            Object uncasted=inputImage.getProperty(ImagePropertyIDs.MASK.toString());
            // A failed cast here is ignored so the Collection case below can be tried.
            try{
                mask=(boolean[][])uncasted;
            }catch (ClassCastException e){
                // it is a polygon (in extra-collection) getmask

            }
            // For a boolean[][] this cast fails and mask keeps the array set above; for a
            // Collection the first cast failed and the polygons are rasterized here.
            try{
                Collection colPolys2 = (Collection)uncasted;
                mask=new PolygonMask(colPolys2).crop(inputImage.getWidth(),inputImage.getHeight());
            }catch (ClassCastException e){
            }

            if(mask==null){
               throw new ClassCastException("could not cast "+uncasted.getClass().getName()+" to boolean[][] or Collection<Polygon>");
            }
        }
        // ***** low:=bgThresh ********
        lowQ = computeDynamicRangeDouble(matrix, mask);
        // ******* high:=fg
        double highQ = Math.min((1.0 - lowQ) * 0.8, fgQ);
        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "dynamic ranges:[" + lowQ + ":min(" + ((1.0 - lowQ) * 0.8) + "," + fgQ + ")]");
        // Example for highQ: lowQ 0.8 gives min(0.16, 0.05) = 0.05, while lowQ 0.97 gives
        // min(0.024, 0.05) = 0.024. Clipping always starts from orig_matrix, so repeated attempts
        // do not compound.
        matrix = clipAndNormalizeDouble(orig_matrix, lowQ, highQ);
        if (mask != null) {
           matrix=applyMaskDouble(matrix,mask);
        }
        // The sum of values measures how much content survived; the target is 1% of the pixel
        // count, for example 100 for a 100x100 image.
        double cntDynUp = MatrixUtil.sum(matrix);
        // Relaxation only happens when the first lowQ exceeds 0.3; otherwise the fallback below
        // applies at once.
        if (lowQ > 0.3) {
            while (cntDynUp < (matrix.length * matrix[0].length * 0.01)) {
                // Each step multiplies lowQ by 0.95; starting from 0.5, ten steps reach about
                // 0.299, which ends the loop.
                double newLowQ = lowQ * 0.95;
                Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.DEBUG, "dynamic switchs from :[" + lowQ + ":" + highQ + "]+ to [" + newLowQ + "," + highQ + "]");
                matrix = clipAndNormalizeDouble(orig_matrix, newLowQ, highQ);
                if (mask != null) {
                   matrix=applyMaskDouble(matrix,mask);
                }
                cntDynUp = MatrixUtil.sum(matrix);
                lowQ = newLowQ;
                if (lowQ <= 0.3)
                    break;
            }
        }
        // Any final lowQ at or below 0.3, whether it was that low from the start or fell there on
        // the last relaxed step, discards the clipped matrix and keeps orig_matrix, the
        // prefiltered and normalized image.
        if (lowQ <= 0.3) {
            Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.INFO, "cannot find dynamic ranges for this image, nothing is done.");
            matrix = orig_matrix;
        }
        // debug the resulting image
        if (debugEnabled && mask != null) {
            // The debug image scales orig_matrix by 0.8 and lifts pixels outside the mask by 0.1,
            // so a pixel at 0.5 shows as 0.4 inside the mask and 0.5 outside.
            debugImages.clear();
            double[][] outMat = new double[matrix.length][matrix[0].length];
            for (int j = 0; j < outMat.length; j++) {
                double[] outRow = outMat[j];
                double[] inRow = orig_matrix[j];
                boolean[] maskRow = mask[j];
                for (int i = 0; i < maskRow.length; i++) {
                    outRow[i] = maskRow[i] ? (inRow[i] * .8) : (inRow[i] * .8 + .1);
                }
            }
            HybridImage debugImage = HybridImage.fromDoubles(outMat);
            debugImage.setProperty("debug_descr", "used polyons for quantilnormalizer");
            debugImages.add(debugImage);
        } else if (this.debugImages != null) {
            debugImages.clear();
        }

        // Copies the input properties, then sets debug_descr with highQ listed before lowQ and
        // stores the final lowQ under a key built from the runtime class's simple name.
        HybridImage outputImage = HybridImage.fromDoubles(matrix);
        outputImage.copyPropertiesFrom((PropertyHolder) inputImage);
        outputImage.setProperty("debug_descr", "dynamic quantilnormalizer with [" + (String.format("%4.2f", highQ)) + "," + (String.format("%4.2f", lowQ)) + "]");
        outputImage.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/low", lowQ);
        // Attaches the collected debug images to the output image through the shared DebugImages
        // helper.
        if (debugEnabled) {
            DebugImages.addImage(debugImages, outputImage);
        }
        return outputImage;
    }

    /**
     * Float path: unlike the double path, it prefilters by clamping to the 1st and 99th percentile
     * of rhist instead of using QuantileNormalizer.
     */
    public HybridImage preProcessFloat(HybridImage inputImage) {
        float[][] matrix = inputImage.getFloatData();

        float[] th = StatUtil.percentiles(
                MatrixStatistics.floatStatistics(
                        matrix
                ).rhist, 0.01f, 0.99f
        );
        // The percentiles are scaled by 1/255 to match the matrix values; for example, 12.75
        // becomes 0.05.
        th = VectorUtil.scaleFloats(th, (1.0f / 255.0f));
        matrix = MatrixUtil.clamped(matrix, th[0], th[1]);
        // normalize to [0,1]
        float[][] orig_matrix=matrix = ContrastNormalizer2.normalizeFloat(matrix);

        float lowQ = 0.0f;
        boolean[][] mask=null;
        if (inputImage.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            Object uncasted=inputImage.getProperty(ImagePropertyIDs.MASK.toString());
            try{
                mask=(boolean[][])uncasted;
            }catch (ClassCastException e){
                // it is a polygon (in extra-collection) getmask

            }
            try{
                Collection colPolys2 = (Collection)uncasted;
                mask=new PolygonMask(colPolys2).crop(inputImage.getWidth(),inputImage.getHeight());
            }catch (ClassCastException e){
            }

            if(mask==null){
               throw new ClassCastException("could not cast "+uncasted.getClass().getName()+" to boolean[][] or Collection<Polygon>");
            }
        }
        // ***** low:=bgThresh ********
        lowQ = computeDynamicRangeFloat(matrix, mask);
        // ******* high:=fg
        float highQ = Math.min((1.0f - lowQ) * 0.8f, (float) fgQ);
        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "dynamic ranges:[" + lowQ + ":min(" + ((1.0 - lowQ) * 0.8) + "," + fgQ + ")]");
        // As in the double path, each clip starts from orig_matrix with the current lowQ and
        // highQ.
        matrix = clipAndNormalizeFloat(orig_matrix, lowQ, highQ);
        if (mask != null) {
           matrix=applyMaskFloat(matrix,mask);
        }
        float cntDynUp = MatrixUtil.sum(matrix);
        // Same relaxation as the double path: 5% steps on lowQ until the value sum reaches 1% of
        // the pixel count or lowQ drops to 0.3 or below.
        if (lowQ > 0.3) {
            while (cntDynUp < (matrix.length * matrix[0].length * 0.01)) {
                float newLowQ = lowQ * 0.95f;
                Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.DEBUG, "dynamic switchs from :[" + lowQ + ":" + highQ + "]+ to [" + newLowQ + "," + highQ + "]");
                matrix = clipAndNormalizeFloat(orig_matrix, newLowQ, highQ);
                if (mask != null) {
                   matrix=applyMaskFloat(matrix,mask);
                }
                cntDynUp = MatrixUtil.sum(matrix);
                lowQ = newLowQ;
                if (lowQ <= 0.3)
                    break;
            }
        }
        // Falls back to the clamped and normalized float matrix whenever the final lowQ is 0.3 or
        // below.
        if (lowQ <= 0.3f) {
            Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.INFO, "cannot find dynamic ranges for this image, nothing is done.");
            matrix = orig_matrix;
        }
        // debug the resulting image
         if (debugEnabled && mask != null) {
            debugImages.clear();
            float[][] outMat = new float[matrix.length][matrix[0].length];
            for (int j = 0; j < outMat.length; j++) {
                float[] outRow = outMat[j];
                float[] inRow = orig_matrix[j];
                boolean[] maskRow = mask[j];
                for (int i = 0; i < maskRow.length; i++) {
                    // Same debug rendering as the double path: values scaled by 0.8, plus 0.1
                    // outside the mask.
                    outRow[i] = maskRow[i] ? (inRow[i] * .8f) : (inRow[i] * .8f + .1f);
                }
            }
            HybridImage debugImage = HybridImage.fromFloats(outMat);
            debugImage.setProperty("debug_descr", "used polyons for quantilnormalizer");
            debugImages.add(debugImage);
        } else if (this.debugImages != null) {
            debugImages.clear();
        }
        // The output keeps float precision and carries the same properties as in the double path.
        HybridImage outputImage = HybridImage.fromFloats(matrix);
        outputImage.copyPropertiesFrom((PropertyHolder) inputImage);
        outputImage.setProperty("debug_descr", "dynamic quantilnormalizer with [" + (String.format("%4.2f", highQ)) + "," + (String.format("%4.2f", lowQ)) + "]");
        outputImage.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/low", lowQ);
        if (debugEnabled) {
            DebugImages.addImage(debugImages, outputImage);
        }
        return outputImage;
    }


    /**
     * Byte path: percentile clamp, stretch to 0..255, then a reversed-histogram lower quantile,
     * with ink rather than raw values as the content measure.
     */
    public HybridImage preProcessByte(HybridImage inputImage) {
        byte[][] byteMat = BytePrecHelper.extractBytes(inputImage);

        float[] threshf = StatUtil.percentiles(
                MatrixStatistics.byteStatistics(
                        byteMat
                ).rhist, 0.01f, 0.99f
        );
        // Example: percentiles 3.2 and 250.7 give low 4 and high 250; 250 is stored as the signed
        // byte -6, so the check below compares unsigned values.
        byte low = (byte) (int) (float) Math.ceil(threshf[0]);
        byte high = (byte) (int) (float) Math.floor(threshf[1]);
        if ((low & 0xff) > (high & 0xff)) {
            throw new RuntimeException("quantil algorithm error");
        }
        // Clamping to [low, high] before normalizeByte spreads the remaining range over the full
        // 0..255.
        byteMat = MatrixUtil.clamped(byteMat, low, high);

        // normalize to [0,255]
        byte[][] orig_matrix=byteMat = ContrastNormalizer2.normalizeByte(byteMat);

        float lowQ = 0.0f;

        boolean[][] mask=null;
        if (inputImage.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            Object uncasted=inputImage.getProperty(ImagePropertyIDs.MASK.toString());
            try{
                mask=(boolean[][])uncasted;
            }catch (ClassCastException e){
                // it is a polygon (in extra-collection) getmask

            }
            try{
                Collection colPolys2 = (Collection)uncasted;
                mask=new PolygonMask(colPolys2,true).crop(inputImage.getWidth(),inputImage.getHeight());
            }catch (ClassCastException e){
            }

            if(mask==null){
               throw new ClassCastException("could not cast "+uncasted.getClass().getName()+" to boolean[][] or Collection<Polygon>");
            }
        }

        // ***** low:=bgThresh ********
        lowQ = computeDynamicRangeByte(byteMat, mask);
        // ******* high:=fg
        float highQ = Math.min((1.0f - lowQ) * 0.8f, (float) fgQ);
        Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.TRACE, "dynamic ranges:[" + lowQ + ":min(" + ((1.0 - lowQ) * 0.8) + "," + fgQ + ")]");
        // The clipped result is stretched to 0..255, and masked-out pixels are then set to white
        // (255).
        byteMat = clipAndNormalizeByte(orig_matrix, lowQ, highQ);
        if (mask != null) {
            byteMat=applyMaskByte(byteMat,mask);
        }
        // Content is measured as ink, because dark bytes count here while high double and float
        // values count in the other paths.
        float cntDynUp = inkSum(byteMat);
        if (lowQ > 0.3) {
            // The target is 1% of the pixel count in ink units, so a 100x100 image needs an ink
            // sum of at least 100, which is 25500 in raw byte sums.
            while (cntDynUp < (byteMat.length * byteMat[0].length * 0.01)) {
                float newLowQ = lowQ * 0.95f;
                Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.DEBUG, "dynamic switchs from :[" + lowQ + ":" + highQ + "]+ to [" + newLowQ + "," + highQ + "]");
                byteMat = clipAndNormalizeByte(orig_matrix, newLowQ, highQ);
                if (mask != null) {
                   byteMat=applyMaskByte(byteMat,mask);
                }
                cntDynUp = inkSum(byteMat);
                lowQ = newLowQ;
                if (lowQ <= 0.3)
                    break;
            }
        }
        if (lowQ <= 0.3f) {
            Logger2.forTag(ContrastNormalizer2.class.getName()).log(Logger2.INFO, "cannot find dynamic ranges for this image, nothing is done.");
            // Falls back to the percentile-clamped and normalized byte matrix when the final lowQ
            // is 0.3 or below.
            byteMat = orig_matrix;
        }
        // debug the resulting image
     if (debugEnabled && mask != null) {
            debugImages.clear();
            // The debug image is built as floats, with bytes inverted so that ink becomes high.
            // For example, byte 55 gives 200/255, about 0.784, which becomes about 0.627 inside
            // the mask.
            float[][] outMat = new float[byteMat.length][byteMat[0].length];
            for (int j = 0; j < outMat.length; j++) {
                float[] outRow = outMat[j];
                byte[] inRow = orig_matrix[j];
                float[] inRowF=new float[inRow.length];
                for(int i=0;i<inRowF.length;i++)
                    inRowF[i]=(255-(inRow[i]&0xff))/255.0f; // invert for output
                boolean[] maskRow = mask[j];
                for (int i = 0; i < maskRow.length; i++) {
                    outRow[i] = maskRow[i] ? (inRowF[i] * .8f) : (inRowF[i] * .8f + .1f);
                }
            }
            HybridImage debugImage = HybridImage.fromFloats(outMat);
            debugImage.setProperty("debug_descr", "used polyons for quantilnormalizer");
            debugImages.add(debugImage);
        } else if (this.debugImages != null) {
            debugImages.clear();
        }
        // The output is wrapped as a ByteImage, so the image returned by this path holds byte
        // data.
        HybridImage outputImage = HybridImage.fromByteImage(new ByteImage(byteMat));
        outputImage.copyPropertiesFrom((PropertyHolder) inputImage);
        outputImage.setProperty("debug_descr", "dynamic quantilnormalizer with [" + (String.format("%4.2f", highQ)) + "," + (String.format("%4.2f", lowQ)) + "]");
        outputImage.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/low", lowQ);

        if (debugEnabled) {
            DebugImages.addImage(debugImages, outputImage);
        }
        return outputImage;
    }


    @Override
    public HybridImage preProcess(HybridImage inputImage) {
        // Starts from minimumPrecision; when RecoGlobals.verbose is set, defaultPrecision replaces
        // it, and debugMode only controls the messages.
        RecoGlobals.Precision prec = minimumPrecision;
        if(RecoGlobals.verbose){
            if(RecoGlobals.debugMode){
                Babbler.babble("overriding precision: "+prec+" -> "+RecoGlobals.defaultPrecision);
            }
            prec = RecoGlobals.defaultPrecision;
        }else {
            if(RecoGlobals.debugMode){
                Babbler.babble("using precision:"+prec);
            }
        }
        // With NOISE active and precNoise on, the precision is drawn uniformly from all Precision
        // values using the seeded generator from init().
        if(isModeActive(RecoTrainMode.NOISE)){
            if(precNoise){
                RecoGlobals.Precision[] opt = RecoGlobals.Precision.values();
                prec = RecoGlobals.Precision.values()[random.nextInt(opt.length)];
                if(RecoGlobals.debugMode){
                    Babbler.babble("applying precision noise: "+prec);
                }
            }
        }
        // DOUBLE and FLOAT have their own paths; any other precision falls through to the byte
        // path.
        switch(prec){
            case DOUBLE: {
                return preProcessDouble(inputImage);
            }
            case FLOAT: {
                return preProcessFloat(inputImage);
                
            }
        }
        return preProcessByte(inputImage);
    }

    /**
     * Returns the black ink value: the inverted byte values summed and scaled by 1/255
     *
     * @param image byte matrix
     * @return the ink sum
     */
    private static float inkSum(byte[][] image) {
        // Sums 255 minus each unsigned byte and divides by 255, so a 2x2 all-black image yields
        // 4.0 and an all-white one yields 0.
        int inkSum = 0;
        for (byte[] anImage : image)
            for (int j = 0; j < anImage.length; j++)
                inkSum += 255 - (anImage[j] & 0xff);
        return inkSum / 255.0f;
    }


    /**
     * use with care..
     *
     * @param toggle enables collecting debug images
     */
    @Override
    @Deprecated
    public void setDebugFlag(boolean toggle) {
        // Each call replaces the list with a new empty one, dropping images gathered earlier; with
        // toggle false the list still exists and preProcess keeps clearing it.
        debugEnabled = toggle;
        debugImages = new ArrayList<HybridImage>();
    }

    /**
     * use with care..
     *
     * @return the collected debug images
     */
    @Override
    @Deprecated
    public ArrayList<HybridImage> getDebugImages() {
        // Returns the live list, which the next preProcess call clears and refills.
        return debugImages;
    }

    /**
     * Transient fields such as modeHandler, random and the debug state come back as null or false
     * until init() runs again; the adapter is replaced with a new instance, and a missing
     * precision defaults to DOUBLE.
     */
    private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        // always perform the default deserialization first
        aInputStream.defaultReadObject();
        // recreate the param access adapter and default the precision
        this.paa = new ParamAccessAdapter();
        if(this.minimumPrecision==null){
            this.minimumPrecision=RecoGlobals.Precision.DOUBLE;
        }
    }

    @Override
    public void setMinimumPrecision(RecoGlobals.Precision prec) {
        // preProcess starts from this value unless RecoGlobals.verbose makes it use the default
        // precision.
        this.minimumPrecision = prec;
    }
}
