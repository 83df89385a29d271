/*
 * Straightens a text-line image whose writing drifts up or down across its width, by moving each
 * pixel column vertically. preProcess splits the columns into bands of step pixels and finds, for
 * each band, the row where the q-quantile of ink (255 minus gray) lies. It fits a smoothed spline
 * through these rows via CubicSplineSolver with der_fac, then spreads the result linearly back to
 * one row per column. Each column is then moved down so that its curve point lands on the lowest
 * one; this makes the image taller by the curve's span and fills the gaps with white. init() must
 * run before the mode methods, and setDebugFlag(true) makes preProcess collect a curve overlay and
 * the shifted result.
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
import de.seltarel.math.util.VectorUtil;
import de.seltarel.reco.preproc.BasicShapeNormalizer;
import de.seltarel.reco.types.RecoTrainMode;
import de.evdetix.citlab.util.CubicSplineSolver;

import java.io.Serializable;
import java.util.ArrayList;

public class SkewNormalizerByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forTag(SkewNormalizerByte.class.getName());
    /**
     * Created in init() and transient, so it is null before init() and after deserialization;
     * every mode method below delegates to it.
     */
    private transient IModeHandler modeHandler;
    /**
     * Null unless setDebugFlag(true) was called; when set, preProcess clears it and then adds the
     * curve overlay and the shifted result.
     */
    private transient ArrayList<HybridImage> debugImages;

    /**
     * When true, preProcess weights each band by 1/(height*2.55 + its ink sum), scaled so the band
     * with the most ink gets 1; when false, every band weighs 1.
     */
    private boolean weighted = false;
    @ParamAnnotation(description = "distance between sample points")
    private int step;
    @ParamAnnotation(description = "quantil for sample points")
    private double q;
    @ParamAnnotation(description = "factor to decrease 2nd derivation")
    private double der_fac;

    public SkewNormalizerByte(int step, double q, double der_fac) {
        this.step = step;
        this.q = q;
        this.der_fac = der_fac;
        addReflection(this, SkewNormalizerByte.class);
    }

    @Deprecated
    public int getStep() {
        return step;
    }

    @Deprecated
    public double getQ() {
        return q;
    }

    @Deprecated
    public double getDer_fac() {
        return der_fac;
    }

    public SkewNormalizerByte() {
        // Defaults: bands of 10 columns, the median (q 0.5) of the ink per band, and der_fac
        // 0.0001 for the spline solver.
        this(10, 0.5, 0.0001);
    }

    @Override
    public void init() {
        super.init();
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    @Override
    public HybridImage preProcess(HybridImage image) {
        // Fewer than four bands' worth of columns, e.g. any width below 40 with step 10, returns
        // the input unchanged.
        if (image.getWidth() < step * 4) {
            logger.log(Logger2.DEBUG, "image does not have to be shifted, too small (width<" + step * 4 + ")");
            if (debugImages != null) {
                debugImages.clear();
            }
            return image;
        }
        // Only the first plane is read; rows are the outer index, so bytes.length is the height
        // and bytes[0].length the width.
        byte[][] bytes = image.getByteImage().planes[0];
        if (logger.isDebugEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(image, "input before skew"));
        }
        //build histgram
        int ss = step;
        double[][] hist = buildHist(bytes, ss);
        //calculate quantils
        double[][] quantAndSum = quantilsAndSums(hist, q);
        double[] quantils = quantAndSum[0];
        double[] sums = quantAndSum[1];
        if (weighted) {
            //scale sum
            double minus = bytes.length * (255 * .01);
            double minSum = Double.MAX_VALUE;
            for (int i = 0; i < sums.length; i++) {
                sums[i] = 1. / (minus + sums[i]);
                minSum = Math.min(minSum, sums[i]);
            }
            for (int i = 0; i < sums.length; i++) {
                sums[i] /= minSum;
            }
        } else {
            sums = VectorUtil.filledDoubles(sums.length, 1.0);
        }
        //calculate smooth spline
        double[] smoothSpline = CubicSplineSolver.computeSmoothSpline(ss, quantils, sums, der_fac);
        //interpolate to original size
        double[] res = interpolate(smoothSpline, ss, bytes[0].length);

        //build skews and get max and min
        int[] skews = new int[res.length];
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < res.length; i++) {
            // Truncation toward zero turns the curve into whole rows; min and max bound how far
            // columns must move relative to each other.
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
            // moves diff rows, e.g. curve rows 12 and 20 give shifts 8 and 0, so both points land
            // on row 20.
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
     * Holds one row per band of ss columns and one entry per image row, each summing ink as 255
     * minus gray, so white adds 0 and black 255. The band count (width-1)/ss+1 rounds up, e.g.
     * width 45 with ss 10 gives 5 bands, the last holding 5 columns.
     */
    private static double[][] buildHist(byte[][] bytes, int ss) {
        double[][] hist = new double[(bytes[0].length - 1) / ss + 1][bytes.length];
        for (int y = 0; y < bytes.length; y++) {
            byte[] line = bytes[y];
            for (int x = 0; x < line.length; x++) {
                hist[x / ss][y] += 255 - (line[x] & 255);
            }
        }
        return hist;
    }

    /**
     * Runs getQuantilAndSum4Hist on each band and returns quantile rows in [0] and ink totals in
     * [1], both indexed by band.
     */
    private static double[][] quantilsAndSums(double[][] hist, double q) {
        double[] quantils = new double[hist.length];
        double[] sums = new double[hist.length];
        for (int i = 0; i < quantils.length; i++) {
            double[] quantAndSum4Hist = getQuantilAndSum4Hist(hist[i], q);
            quantils[i] = quantAndSum4Hist[0];
            sums[i] = quantAndSum4Hist[1];
        }
        return new double[][]{quantils, sums};
    }

    // returns the interpolated position of the q-quantil and the total sum of the histogram
    public static double[] getQuantilAndSum4Hist(double[] vec, double q) {
        // Rows are added until the running total reaches q times the sum; ind is then one past the
        // row that crossed it, and the result steps back by the share of that row above the
        // target. E.g. vec [0,2,2,0] with q 0.5: the target 2 is reached after row 1, giving 2 +
        // (2-2)/2 = 2.
        double sum = VectorUtil.sum(vec);
        double q_sum = q * sum;
        float old_sum = 0, new_sum = 0;
        int ind = 0;
        while (ind < vec.length && new_sum < q_sum) {
            old_sum = new_sum;
            new_sum = (float) (new_sum + vec[ind]);
            ind++;
        }
        // Taken when the loop added nothing, e.g. a band without ink or q 0; the middle of the
        // band's rows is returned with weight 0.
        if (new_sum == old_sum) {
            return new double[]{vec.length * 0.5, 0};
        } else {
            return new double[]{ind + (q_sum - new_sum) / (new_sum - old_sum), sum};
        }
    }

    /**
     * Fills n values with straight lines between consecutive points, each segment spanning ss
     * columns; columns after the last point continue with the last segment's slope. E.g. 5 points,
     * ss 10, n 45: columns 0 to 39 come from 4 segments and 40 to 44 are extrapolated from the
     * last point. With a single point the slope stays 0 and every column gets that value.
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

    @Override
    public void setDebugFlag(boolean debug) {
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
     * Parses the command line strictly against the default parameters and throws on any leftover
     * argument, then runs preProcess once on an image file with debugging on and logs the result.
     */
    public static void main(String[] args) throws InvalidParameterException {
        SkewNormalizerByte normalizer = new SkewNormalizerByte();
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
        HybridImage image = HybridImage.fromPath("/home/jdoe/data/database/iam/vol/r06-143-04.jpg");

        normalizer.setDebugFlag(true);

        BasicShapeNormalizer snb = new BasicShapeNormalizer();
        snb.setParamSet(snb.getDefaultParamSet(new ParamSet()));
        snb.init();
        snb.setDebugFlag(true);
        HybridImage tmp = image.copy();
        for (int i = 0; i <= 0; i++) {
            tmp = normalizer.preProcess(tmp);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(tmp.copy(), "image 0 top old, bottom new"));
        }

        logger.log(Logger2.DEBUG, AppenderFactory.createAppender());

    }

}
