/*
 * Straightens a text-line image by shifting pixel columns vertically so a per-band ink quantile
 * curve becomes level. preProcess builds, for each band of step columns, a row histogram of ink
 * from every ss-th column. It turns each histogram into a running sum to find the row at quantile
 * q; q is perturbed once per image by q_n and once per band by q_local_n through PreProcHelper.
 * The quantile rows are then smoothed for a run count drawn from blur and blur_n, spread linearly
 * to every column, and the columns are moved down, padding with white. init() must precede the
 * mode methods, and setDebugFlag(true) collects a curve overlay and the result.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.types.RecoTrainMode;
import de.evdetix.citlab.citech.trainer.loader.IImageLoader;
import de.evdetix.citlab.util.LoaderIO;

import java.io.Serializable;
import java.util.ArrayList;

public class SkewNormalizerByteHist extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forTag(SkewNormalizerByteHist.class.getName());
    /**
     * Created in init() and transient, so it is null before init() and after deserialization; each
     * mode method delegates to it.
     */
    private transient IModeHandler modeHandler;
    /**
     * Null unless setDebugFlag(true) was called; preProcess clears and refills it on images wide
     * enough to shift.
     */
    private transient ArrayList<HybridImage> debugImages;

    @ParamAnnotation(description = "distance between sample points")
    private int step;
    /**
     * Only every ss-th column feeds the histogram; the band width stays step.
     */
    @ParamAnnotation(description = "virtual x-subsampling to calculate hist")
    private int ss;
    @ParamAnnotation(description = "quantil for sample points")
    private double q;
    /**
     * Radius passed with q to PreProcHelper.addNoiseDouble once per image.
     */
    @ParamAnnotation(description = "noise radius for global quantil")
    private double q_n;
    /**
     * Radius passed to PreProcHelper.addNoiseDouble once per band, on top of the per-image value.
     */
    @ParamAnnotation(description = "noise radius for quantil at each sample points")
    private double q_local_n;
    /**
     * Together with blur_n, passed to PreProcHelper.addNoiseInt to get the number of smoothing
     * passes; a result of 0 or less skips smoothing.
     */
    @ParamAnnotation(description = "blur quantils")
    private int blur;
    @ParamAnnotation(description = "noise radius for blur quantils")
    private int blur_n;

    @Deprecated
    public int getStep() {
        return step;
    }

    @Deprecated
    public int getSs() {
        return ss;
    }

    @Deprecated
    public double getQ() {
        return q;
    }

    @Deprecated
    public int getBlur() {
        return blur;
    }

    public SkewNormalizerByteHist() {
        // Defaults: bands of 30 columns, every 3rd column sampled, quantile 0.6, blur 3.
        this(30, 3, 0.6, 3);
    }

    public SkewNormalizerByteHist(int step, int ss, double q, int blur) {
        // Fills q_n 0.05, q_local_n 0.02 and blur_n = max(1, blur/3), e.g. blur 3 gives 1 and blur
        // 9 gives 3.
        this(step, ss, q, 0.05, 0.02, blur, Math.max(1, blur / 3));
    }

    public SkewNormalizerByteHist(int step, int ss, double q, double q_n, double q_local_n, int blur, int blur_n) {
        this.step = step;
        this.ss = ss;
        this.q = q;
        this.q_n = q_n;
        this.q_local_n = q_local_n;
        this.blur = blur;
        this.blur_n = blur_n;
        addReflection(this, SkewNormalizerByteHist.class);
    }

    @Override
    public void init() {
        super.init();
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    /**
     * One pass of a [1,2,1] filter over in, each tap weighted by its weightsIn entry (the band's
     * ink total); the two ends use [2,1] with their single neighbour. Where all taps weigh 0, the
     * plain average is used. weightsOut receives the summed tap weights, so weights grow with each
     * pass. At least two entries are needed. E.g. in [0,3,6] with weights [1,1,0] gives out
     * [1,2,3] and weightsOut [3,3,1], so the inkless last band takes its neighbour's value.
     */
    private static void smoothHist(double[] in, double[] weightsIn, double[] out, double[] weightsOut) {
        double value = 2 * weightsIn[0];
        double weight = weightsIn[1] + value;
        out[0] = (weight == 0) ? (2 * in[0] + in[1]) / 3 : (2 * in[0] * weightsIn[0] + in[1] * weightsIn[1]) / weight;
        weightsOut[0] = weight;
        for (int i = 1; i < weightsOut.length - 1; i++) {
            double d = weightsIn[i - 1] + 2 * weightsIn[i];
            weight = weightsIn[i + 1] + d;
            out[i] = (weight == 0) ? (2 * in[i] + in[i + 1] + in[i - 1]) / 4 : (2 * in[i] * weightsIn[i] + in[i + 1] * weightsIn[i + 1] + in[i - 1] * weightsIn[i - 1]) / weight;
            weightsOut[i] = weight;
        }
        value = 2 * weightsIn[weightsOut.length - 1];
        weight = weightsIn[weightsOut.length - 2] + value;
        out[weightsOut.length - 1] = (weight == 0) ? (2 * in[weightsOut.length - 1] + in[weightsOut.length - 2]) / 3 : (2 * in[weightsOut.length - 1] * weightsIn[weightsOut.length - 1] + in[weightsOut.length - 2] * weightsIn[weightsOut.length - 2]) / weight;
        weightsOut[weightsOut.length - 1] = weight;
    }

    @Override
    public HybridImage preProcess(HybridImage image) {
        // With the default step 30, any width below 120 returns the input unchanged.
        if (image.getWidth() < step * 4) {
            logger.log(Logger2.DEBUG, "image does not have to be shifted, too small (width<" + step * 4 + ")");
            return image;
        }
        byte[][] bytes = image.getByteImage().planes[0];
        if (logger.isDebugEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(image, "input before skew"));
        }
        //build histgram
        int ss = step;
        int[][] hist = buildCumulativeHist(bytes, step, this.ss);
        if (logger.isDebugEnabled()) {
            double[][] _out = MatrixUtil.normalize(MatrixUtil.intsToDoubles(hist));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(_out), "shrinkedMat"));
        }
        //calculate quantils
        double[][] quantAndSum = computeQuantils(hist);
        double[] quantils = quantAndSum[0];
        double[] sums = quantAndSum[1];
        if (logger.isDebugEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(MatrixUtil.normalize(new double[][]{sums})), "sum"));
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(MatrixUtil.normalize(new double[][]{quantils})), "quantil"));
        }
        int runs = PreProcHelper.addNoiseInt(this, blur, blur_n);
        if (runs > 0) {

            // smoothHist reads a neighbour for each end, so a single band is left unsmoothed.
            if (quantils.length > 1) {
                double[] arr_tmp = new double[quantils.length];
                double[] weights_tmp = new double[quantils.length];

                // Alternates between two buffer pairs: after each pass the freshly smoothed rows
                // and their weights become quantils and sums, and the previous arrays are reused
                // as outputs of the next pass.
                for (int i = 0; i < runs; i++) {
                    smoothHist(quantils, sums, arr_tmp, weights_tmp);
                    double[] tmpArr = sums;
                    sums = weights_tmp;
                    weights_tmp = tmpArr;
                    tmpArr = quantils;
                    quantils = arr_tmp;
                    arr_tmp = tmpArr;
                }
            }
        }
        //interpolate to original size
        double[] res = interpolate(quantils, ss, bytes[0].length);

        //build skews and get max and min
        int[] skews = new int[res.length];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < res.length; i++) {
            // Truncation toward zero gives whole rows; min and max bound the relative shifts.
            skews[i] = (int) res[i];
            min = Math.min(min, skews[i]);
            max = Math.max(max, skews[i]);
        }
        if (logger.isDebugEnabled()) {
            double[][] out = image.getDoubleData();
            for (int i = 0; i < skews.length; i++) {
                // Marks the curve row of each column with 1 in the double data; rows outside the
                // image are skipped.
                if (skews[i] >= 0 && skews[i] < out.length) {
                    out[skews[i]][i] = 1;
                }
            }
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(out)));
        }
        if (debugImages != null) {
            debugImages.clear();
            double[][] out = image.getDoubleData();
            for (int i = 0; i < skews.length; i++) {
                if (skews[i] >= 0 && skews[i] < out.length) {
                    out[skews[i]][i] = 1;
                }
            }
            HybridImage skewImage = HybridImage.fromDoubles(out);
            skewImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "skew for image");
            debugImages.add(skewImage);
        }
        // time to shift!
        //shift skews
        for (int i = 0; i < skews.length; i++) {
            // The column whose curve point is lowest (max) moves 0 rows and the highest (min)
            // moves diff rows, e.g. curve rows 5 and 9 give shifts 4 and 0, so both points end on
            // row 9.
            skews[i] = max - skews[i];
        }
        int diff = max - min;
        byte[][] byteout = shiftColumns(bytes, skews, diff);
        if (logger.isDebugEnabled()) {

            double[][] out = image.getDoubleData();
            for (int i = 0; i < skews.length; i++) {
                if (skews[i] >= 0 && skews[i] < out.length) {
                    out[skews[i]][i] = 1;
                }
            }
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromByteImage(new de.seltarel.imaging.types.ByteImage(byteout))));
        }
        // The result is a new image built from the shifted bytes, diff rows taller than the input.
        image = HybridImage.fromByteImage(new de.seltarel.imaging.types.ByteImage(byteout));
        if (debugImages != null) {
            image.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "correct skew (max skew = " + diff + ")");
            debugImages.add(image);
        }
        // Only a warning; the shifted image is still returned.
        if (image.getHeight() < 5 || image.getWidth() < 5) {
            logger.log(Logger2.WARN, "error in SkewNormalizerByte: dim=[" + image.getHeight() + ";" + image.getWidth() + "]");
        }
        return image;
    }

    /**
     * One row per band of step columns, one entry per image row, summing ink as 255 minus gray
     * over columns 0, ss, 2ss and so on. E.g. width 45, step 30, ss 3 gives 2 bands, band 0 from
     * 10 sampled columns and band 1 from 5.
     */
    private static int[][] buildCumulativeHist(byte[][] bytes, int step, int ss) {
        int[][] hist = new int[(bytes[0].length - 1) / step + 1][bytes.length];
        for (int y = 0; y < bytes.length; y++) {
            byte[] line = bytes[y];
            for (int x = 0; x < line.length; x += ss) {
                hist[x / step][y] += 255 - (line[x] & 255);
            }
        }
        return hist;
    }

    /**
     * Turns each band's row histogram into a running sum in place, so hist is changed, then finds
     * the fractional row where that sum reaches the target share of the total. Returns the rows in
     * [0] and the totals in [1].
     */
    private double[][] computeQuantils(int[][] hist) {
        double[] quantils = new double[hist.length];
        double[] sums = new double[hist.length];

        // Drawn once, so all bands start from the same perturbed quantile before their own
        // per-band perturbation.
        double _quantil = PreProcHelper.addNoiseDouble(this, q, q_n);
        for (int i = 0; i < quantils.length; i++) {
            int[] local = hist[i];
            for (int j = 1; j < local.length; j++) {
                local[j] += local[j - 1];
            }
            int total = local[local.length - 1];
            // A band without ink gets the middle row and keeps weight 0, which lets smoothHist
            // pull it toward its neighbours.
            if (total == 0) {
                quantils[i] = (local.length - 1) * 0.5;
            } else {
                sums[i] = total;
                // Target count is the total times the band's perturbed quantile, rounded to the
                // nearest integer.
                int qs = (int) (total * PreProcHelper.addNoiseDouble(this, _quantil, q_local_n) + 0.5);
                int j = 0;
                // Stops at the first row whose running sum reaches qs, so local[j-1] < qs <=
                // local[j] and the divisor below is positive.
                while (local[j] < qs) {
                    j++;
                }
                // Steps back from row j by the share of row j's ink above qs, e.g. running sums
                // [0,10,30,40] with quantile 0.6: qs 24, j 2, row 2 + (24-30)/20 = 1.7. A target
                // already met at row 0 gives 0.
                quantils[i] = j == 0 ? 0 : j + (double) (qs - local[j]) / (local[j] - local[j - 1]);
            }
        }
        return new double[][]{quantils, sums};
    }

    /**
     * Linear spread of the band points to n columns in segments of ss. Because (bands-1)*step is
     * at most width-1, the segments stay within n, and the remaining columns continue with the
     * last slope. E.g. 2 points with step 30 and n 45: columns 0 to 29 from one segment, 30 to 44
     * extrapolated.
     */
    private static double[] interpolate(double[] smoothSpline, int ss, int n) {
        double[] res = new double[n];
        int index = 0;
        double slope = 0, value;
        for (int i = 1; i < smoothSpline.length; i++) {
            slope = (smoothSpline[i] - smoothSpline[i - 1]) / ss;
            for (int count = 0; count < ss; count++, index++) {
                res[index] = smoothSpline[i - 1] + count * slope;
            }
        }
        int count = 0;
        value = smoothSpline[smoothSpline.length - 1];
        for (; index < res.length; index++, count++) {
            res[index] = value + slope * count;
        }
        return res;
    }

    @Override
    public void setDebugFlag(boolean debug) {
        // True creates a fresh list each call; false drops it so preProcess skips all debug-image
        // work.
        if (debug) {
            debugImages = new ArrayList<>();
        } else {
            debugImages = null;
        }
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    @Override
    public void activateModes(Enum... modes) {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean set, Enum... modes) {
        modeHandler.changeActiveModes(set, modes);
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
     * Parses arguments strictly, throwing on any leftover, then loads one image and passes it
     * through ContrastNormalizer6 and a SizeNormalizer (target size 20, quantile fields 0.25 and
     * 0.75) before this normalizer, logging the image before and after.
     */
    public static void main(String[] args) throws InvalidParameterException {
        SkewNormalizerByteHist normalizer = new SkewNormalizerByteHist();
        //----------------------Init params ------------------------------------------------  

        ParamSet params = new ParamSet();
        params.setCommandLineArgs(args);
        ParamSet defaultParamSet = normalizer.getDefaultParamSet(params);
        ParamSet curParamSet = ParamSet.parse(defaultParamSet, args, ParamSet.ParseMode.STRICT);
        String[] remainingArgumentList = curParamSet.getRemainingArgumentList();
        if (remainingArgumentList.length != 0) {
            String local;
            // Takes the first leftover as the element at that distance from the end of args.
            int index = args.length - remainingArgumentList.length;
            if (index >= 0 && index < args.length) {
                local = args[index];
            } else {
                local = "";
            }
            StringBuilder total = new StringBuilder();
            for (String arg : args) {
                total.append(arg).append(" ");
            }
            String string = "invalid args near ' " + local + " ' in '" + total.toString() + "'";
            logger.log(Logger2.ERROR, string);
            throw new RuntimeException(string);
        } else {
            logger.log(Logger2.INFO, "alles gut");
        }
        normalizer.setParamSet(curParamSet);
        normalizer.init();
        IImageLoader.IImageHolder holder = LoaderIO.createImageHolder("/home/jdoe/devel/projects/default/data/81300_01643.jpg");

        normalizer.setDebugFlag(true);

        ContrastNormalizer6 snb2 = new ContrastNormalizer6(0.02, 0, 0, 0.01, 0.30, -1, 1, 0, 1234, false);
        snb2.setParamSet(snb2.getDefaultParamSet(new ParamSet()));
        snb2.init();
        snb2.setDebugFlag(true);

        de.seltarel.reco.preproc.SizeNormalizer sn = new de.seltarel.reco.preproc.SizeNormalizer();
        sn.targetSize = 20;
        sn.upperQuantil = 0.25;
        sn.lowerQuantil = 0.75;
        sn.setParamSet(sn.getDefaultParamSet(new ParamSet()));
        sn.init();
        sn.setDebugFlag(true);
        HybridImage image = holder.getImage().copy();
        for (int i = 0; i <= 0; i++) {
            HybridImage image1 = sn.preProcess(snb2.preProcess(image));
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(image1.copy(), "image before"));
            image = normalizer.preProcess(image1);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(image.copy(), "FINAL IMAGE"));
        }

        logger.log(Logger2.DEBUG, AppenderFactory.createAppender());

    }

    /**
     * Builds an image diff rows taller, copying column x down by skews[x] rows so source row r
     * lands on r + skews[x]; every other cell is white (255). Each shift must lie in [0, diff] for
     * the whole column to fit.
     */
    private static byte[][] shiftColumns(byte[][] bytes, int[] skews, int diff) {
        byte[][] res = new byte[bytes.length + diff][bytes[0].length];
        int oldh = bytes.length;
        for (int y = 0; y < res.length; y++) {
            byte[] line = res[y];
            for (int x = 0; x < line.length; x++) {
                int shift = skews[x];
                if (y >= shift && y < shift + oldh) {
                    line[x] = bytes[y - shift][x];
                } else {
                    line[x] = (byte) 255;
                }
            }
        }
        return res;
    }

}
