/*
 * Normalizes the contrast of a grayscale text image by estimating its background, either by
 * dividing by an inpainted background or by subtracting a local brightness quantile. process picks
 * the mode from the sign of thresh. A negative value runs a Niblack threshold (processNiblack) and
 * erodes it into a mask of known background pixels. It then fills the masked dark pixels by
 * neighbour averaging in four corner-to-corner sweeps and maps each pixel to 255 times its ratio
 * to that background. A non-negative value runs processHistogram, which builds the background from
 * per-pixel window quantiles via getQuantil, getDistribution and getDensity.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.StopWatch;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ContrastNormalizerInPainting extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private final static long serialVersionUID = 1L;

    private final static Logger2  logger  = Logger2.forTag(ContrastNormalizerInPainting.class.getName());
    /**
     * Only win and thresh are serialized. The instance initializer does not run on
     * deserialization, so in a deserialized instance both transient fields stay null until init or
     * setDebugFlag sets them.
     */
    private transient IModeHandler                modeHandler;
    private transient      ArrayList<HybridImage> debugImages;
    /**
     * Side length in pixels of the square window used both for the Niblack box blur and for the
     * quantile window of the histogram branch.
     */
    @ParamAnnotation(description = "size of niblack-window")
    private                int                    win;

    /**
     * The sign selects the branch in process. Below zero it is the Niblack factor k in mean + k *
     * std; at zero or above it is the quantile q, expected in [0, 1], taken from each pixel's
     * window histogram.
     */
    @ParamAnnotation(description = "threshold of niblack (negative value), quantil of white (positive value) ")
    private double thresh;

    {
        // Debug collection is on by default: each Niblack-branch call of process appends two
        // images to this list, and nothing here clears it.
        debugImages = new ArrayList<>();
    }

    public ContrastNormalizerInPainting(int win, double thresh) {
        this.win = win;
        this.thresh = thresh;
        addReflection(this, ContrastNormalizerInPainting.class);
    }

    /**
     * Defaults to a 51-pixel window with k = -0.2, which selects the Niblack inpainting branch.
     */
    public ContrastNormalizerInPainting() {
        this(51, -0.2);
    }

    @Override
    public void setDebugFlag(boolean enabled) {
        // Passing false drops the list, so getDebugImages then returns null and process skips
        // building debug images.
        this.debugImages = enabled ? new ArrayList<>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * Each mode method dereferences modeHandler, which is null until init has run, so calling one
     * earlier throws a NullPointerException.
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
    public void changeActiveModes(boolean activation, Enum... modes) {
        modeHandler.changeActiveModes(activation, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum flag) {
        return modeHandler.isModeActive(flag);
    }

    @Override
    public void init() {
        super.init();
        // The null check keeps a handler that is already present when init is called again.
        if (modeHandler == null) {
            this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
    }

    @Override
    public HybridImage preProcess(HybridImage imageHy) {
        return process(imageHy, win, thresh);
    }

    /**
     * Main method for niblack contrast normalization
     *
     * @param imageHy HybridImage. Expected is a grayscale image. If the input is not a grayscale
     *                image, only the first plane in its plane list will
     *                 processed.
     * @param win     Windowsize
     * @param thresh  Threshold
     * @return normalized image
     */
    public HybridImage process(HybridImage imageHy, int win, double thresh) {
        // Working on a grayscale copy means both branches read one plane; the Niblack branch still
        // reads the original input later for the final ratio.
        HybridImage imageHyTm = ImageUtils.grayscaleCopy(imageHy);  // careful: dont overwrite the given image!

        /**
         * branch histogram
         */
        if (!(thresh < 0)) {
            // A thresh of zero or above selects the quantile branch, and its result is returned as
            // is, without the inpainting and ratio steps below.
            return processHistogram(imageHyTm, win, thresh);
        }
        /**
         * branch niblack
         */
        else {
            /* Niblack Mat */
            HybridImage bnwImageHy = processNiblack(imageHyTm, win, thresh);
            Mat inImageMat32F_tm = bnwImageHy.getMat();

            Mat nibBlackMatTmp = new Mat(inImageMat32F_tm.rows(),
                                         inImageMat32F_tm.cols(),
                                         inImageMat32F_tm.type());
            Mat structElement  = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3d, 3d));
            // Erosion with a 3x3 rectangle takes each pixel's neighbourhood minimum, so the zero
            // (dark) areas of the Niblack result grow by one pixel on every side and the mask also
            // covers the fringe of each stroke.
            Imgproc.erode(bnwImageHy.getMat(), nibBlackMatTmp, structElement);

            HybridImage nibBlackImageHyTmp = HybridImage.fromMat(nibBlackMatTmp);

            // Non-zero mask pixels are background to keep; zero pixels are the ones filled in
            // below.
            ByteImage nibBlackImage = nibBlackImageHyTmp.getByteImage();
            ByteImage imageB        = imageHyTm.getByteImage();
            if (debugImages!=null) {
                HybridImage niblack = HybridImage.fromByteImage(nibBlackImage);
                niblack.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "Inpainting Mask");
                debugImages.add(niblack);
            }
            if (logger.isTraceEnabled())
                logger.log(Logger2.TRACE, AppenderFactory.createAppender(nibBlackImage, "Inpainting Mask"));

            byte[][] in = imageB.planes[0];
            byte[][] mask = nibBlackImage.planes[0];
            // res receives the background estimate and is sized like the mask.
            byte[][] res = new byte[mask.length][mask[0].length];
            int w = imageB.width;
            int h = imageB.height;
            // inpainting is run once from each of the four image corners
            int[] xfrom = {0,0,w-1,w-1};
            // The to-values are exclusive end points one step past the last column or row. Pass 0
            // runs from top-left, 1 from bottom-left, 2 from top-right and 3 from bottom-right.
            int[] xto = {w,w,-1,-1};
            int[] yfrom = {0,h-1,0,h-1};
            int[] yto = {h,-1,h,-1};

            for (int i = 0; i < xfrom.length; i++) {
                int x0 = xfrom[i];
                int x1 = xto[i];
                int y0 = yfrom[i];
                int y1 = yto[i];
                // The step is +1 or -1 depending on the pass direction; y0 is then reused as the
                // moving row index.
                int xdiff = x1 >= x0?1:-1;
                int ydiff = y1 >= y0? 1:-1;
                // Each pass starts from a fresh copy of the image and a fresh mask, so filled
                // values from one pass never feed another; the passes meet only through res.
                byte[][] in2 =MatrixUtil.copyMatrix(imageB.planes[0]);


                boolean[][] mask2 =new boolean[mask.length][mask[0].length];

                for (int y = 0; y < mask2.length; y++) {
                    boolean[] maskLine =mask2[y];
                    byte[] ml = mask[y];
                    for (int x = 0; x < maskLine.length; x++) {
                        // A pixel counts as known when its eroded Niblack value is non-zero.
                        if ((ml[x]&0xff)!=0) {
                            maskLine[x] =true;
                        }
                    }
                }

                // Rows are handled in scan order. lastMl/lastIml is the row processed just before,
                // ml/iml the current row, and nextMl/nextIml the row after, or null past the image
                // edge.
                boolean[] lastMl = null;
                boolean[] ml = mask2[y0];
                byte[] iml = in2[y0];
                byte[] lastIml = null;
                boolean[] nextMl;
                while (y0!=y1) {
                    byte[] nextIml;

                    // At the last row of a pass the next row is null, so the below-neighbour is
                    // skipped.
                    nextMl = y0 + ydiff < mask2.length && y0+ydiff >= 0?mask2[y0 + ydiff]:null;
                    nextIml = y0 + ydiff < mask2.length && y0+ydiff >= 0?in2[y0 + ydiff]:null;
                    byte[] resl = res[y0];
                    byte[] outl = in[y0];
                    // Within a row the scan follows the pass direction, so a pixel filled earlier
                    // in the row counts as a known neighbour for the next one.
                    for (int x = x0; x != x1; x+=xdiff) {
                        if (!ml[x]) {
                            // On the first pass every masked pixel's background starts at 255
                            // (byte -1), so any computed colour below 255 replaces it.
                            if (i==0) resl[x] =-1;
                            int sum = 0;
                            int count = 0;

                            // Up to four neighbours contribute: the previous row, the next row,
                            // and the left and right pixels of this row, each only if already
                            // known. E.g. known values 200 and 180 give 190.
                            if (lastIml != null && lastMl[x]) {
                                count++;
                                sum += lastIml[x]&0xff;
                            }
                            if (nextIml!=null && nextMl[x]) {
                                count++;
                                sum += nextIml[x]&0xff;
                            }
                            if (x > 0 && ml[x - 1]) {
                                ++count;
                                sum += iml[x - 1]&0xff;
                            }
                            if (x < iml.length - 1 && ml[x + 1]) {
                                ++count;
                                sum += iml[x + 1]&0xff;
                            }
                            int color;
                            // A pixel with no known neighbour, e.g. inside a masked run in the
                            // first row of a pass, gets white (255).
                            if (count == 0)
                                color = 255;

                            else
                                color = sum / count;

                            // Across passes res keeps the smallest fill value, but never less than
                            // the original pixel. Fills of 190 then 170 over an original 120 leave
                            // 170, while a later fill of 100 leaves 120.
                            if (color<(resl[x]&0xff)) {
                                resl[x] = (byte) Math.max(color,outl[x]&0xff);
                            }

                            // Writing the fill back and marking the pixel known makes it a
                            // neighbour source for the rest of this pass.
                            iml[x] = (byte) color;
                            ml[x] = true;
                        } else {
                            // Known pixels take their own value as background, set once on the
                            // first pass; later passes leave it unchanged.
                            if (i==0) resl[x] = iml[x];
                        }
                    }
                    // Advance one row in pass direction; the current row becomes the previous one.
                    lastIml = iml;
                    lastMl = ml;
                    iml = nextIml;
                    ml = nextMl;
                    y0+=ydiff;
                }
            }
            // The background estimate is kept as a debug image and trace-logged.
            if (debugImages!=null) {
                HybridImage background = HybridImage.fromByteImage(new ByteImage(res));
                background.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "background");
                debugImages.add(background);
            }

            if (logger.isTraceEnabled()) logger.log(Logger2.TRACE,
                    AppenderFactory.createAppender(new ByteImage(res), "background"));

            /* diff image */

            ByteImage inImageB = imageHy.getByteImage();
            // The ratio is taken against the first plane of the original input, not the grayscale
            // copy.
            byte[][] inImagePlane = inImageB.planes[0];
            byte[][] diffImagePlane = new byte[inImageB.height][inImageB.width];
            int diffHeight = diffImagePlane.length;

            // The row and column indices into res follow y and x but are clamped to its last row
            // and column, so a larger input repeats the background's edge values.
            int target_y = -1;
            for (int y = 0; y < diffHeight; y++) {
                byte[] inImage = inImagePlane[y];
                byte[] diffImage = diffImagePlane[y];
                target_y++;
                if (target_y > res.length - 1)
                    target_y = res.length - 1;
                byte[] target = res[target_y];
                int off_x = -1;
                for (int x = 0; x < diffImage.length; x++) {
                    int inValue = inImage[x] & 255;
                    off_x++;
                    if (off_x > target.length - 1) off_x = target.length - 1;
                    int niblack = target[off_x] & 255;
                    double number = 1d;
                    // Output is 255 times min(1, (in + 1) / (bg + 1)); very dark pixels on a very
                    // dark background (both below 10) are also white. E.g. in 100 on background
                    // 200 gives 101/201 ≈ 0.502, stored as 128.
                    if (inValue < 10 && niblack < 10) {
                        number = 1;
                    } else if (inValue >= niblack) {
                        number = 1;
                    }
                    else {
                        number = (inValue + 1d) / (niblack + 1);
                    }
                    // Values above 127 are stored as negative bytes; read with & 0xff they are 0
                    // to 255 again.
                    diffImage[x] = (byte) (255d * number);
                }
            }
            // Frees the native matrices and image slots made in this method; the input imageHy is
            // not released.
            inImageMat32F_tm.release();
            nibBlackMatTmp.release();
            bnwImageHy.releaseSlots(-1, false);
            nibBlackImageHyTmp.releaseSlots(-1, false);
            ByteImage diffImageB = new ByteImage(diffImagePlane);
            // The result carries the input's transform and properties.
            diffImageB.setTransform(imageHy.getTransform());
            diffImageB.setProperties(imageHy.getProperties());
            imageHyTm.releaseSlots(-1, false);
            return HybridImage.fromByteImage(diffImageB);
        }


    }

    /**
     * Counts sampled values into bins equal-width bins over [0, 1], reading every
     * scanline_density-th row and column of [offset_x, width) × [offset_y, height) clipped to the
     * array. Values must lie in [0, 1]. The index v * bins - 0.001 truncates toward zero, so with
     * 100 bins 0.5 goes to bin 49 and 1.0 to bin 99.
     */
    public static final int[] getDensity(double[][] data, int offset_x, int offset_y, int width, int height, int bins, int scanline_density) {
        int[] outputO = new int[bins];
        int ledge_x = Math.max(0, offset_x);
        int tedge_y = Math.max(0, offset_y);
        int redge_x = Math.min(data[0].length, width);
        int bedge_y = Math.min(data.length, height);

        for (int y = tedge_y; y < bedge_y; y += scanline_density) {
            double[] line =data[y];
            for (int x = ledge_x; x < redge_x; x+=scanline_density) {
                outputO[(int) (line[x] * bins - 0.001)]++;
            }
        }
        return outputO;
    }

    /**
     * Get a distribution of values between 0 and 1 that were stored in an 2d array.
     * @param data array
     * @param offset_x left border of the region
     * @param offset_y top border of the region
     * @param width right border (exclusive) of the region
     * @param height bottom border (exclusive) of the region
     * @param bins bins of the output array
     * @return distribution array
     */
    public static final int[] getDistribution(double[][] data, int offset_x, int offset_y, int width, int height, int bins, int scanlines) {
        // The running sum makes entry k hold the count of samples in bins 0..k, and the last entry
        // the total.
        int[] outputO = getDensity(data, offset_x, offset_y, width, height, bins, scanlines);
        for (int i = 1; i < outputO.length; i++) {
            outputO[i] += outputO[i - 1];
        }

        return outputO;
    }

    /**
     * look for quantil
     *
     * @param data    data array
     * @param offset_x left border for building histogram
     * @param offset_y top border for building histogram
     * @param width   right border (exclusive) for building histogram
     * @param height  bottom border (exclusive) for building histogram
     * @param bins    number of bins in histogram
     * @param q       quantile
     * @return the lower bound of the quantile's bucket
     */
    public static final double getQuantil(double[][] data, int offset_x, int offset_y, int width, int height,
                                      int bins, double q, int scanlines) {
        // The target count is q times the total, and the first bin whose running sum reaches it
        // gives k / bins. E.g. 50 samples with q = 0.6 need 30; if bin 72 first reaches 30 the
        // result is 0.72. q = 0 or an empty region yields 0, and q above 1 falls through to 1.0.
        int[] distribution = getDistribution(data, offset_x, offset_y, width, height, bins, scanlines);
        double qv = distribution[bins - 1] * q;
        for (int k = 0; k < distribution.length; k++) {
            if (distribution[k] >= qv) {
                return ((double) k) / bins;
            }
        }
        return ((double) distribution.length) / bins;
    }


    /**
     * Estimates each pixel's background as the thresh-quantile of its win × win neighbourhood. The
     * image minus that background is then combined by MatrixUtil.rowwiseMax with a matrix of
     * zeros.
     */
    public static HybridImage processHistogram(HybridImage image, int win, double thresh) {
        double[][] imgData = image.getDoubleData();
        double[][] backgroundData = new double[imgData.length][imgData[0].length];
        // For win = 51, x_off and y_off are 25 and 26, so the window is [x-25, x+26), 51 pixels,
        // on both axes.
        int x_off = win/2;
        int y_off = win - x_off;
        // The sampling stride grows with the window area. win = 51 gives floor(2601/300) = 8 and
        // win = 91 gives 27; for win up to 24 every pixel is read.
        int stepSize = (int) Math.max(1, Math.floor(win*win/300d));
        for (int y = 0; y < backgroundData.length; y++) {
            final double[] bg_line = backgroundData[y];
            double[] lineData = imgData[y];

            for (int x = 0; x < lineData.length; x++) {
                // A full histogram is rebuilt for every pixel, so the cost is about width × height
                // × (win / stride)² samples.
                double qv = getQuantil(imgData, x-x_off, y-x_off, x+y_off, y+y_off, 100, thresh, stepSize);
                bg_line[x] = qv;
            }
        }
        double[][] diff = MatrixUtil.rowwiseMax(new double[imgData.length][imgData[0].length], MatrixUtil.rowwiseSubtract(imgData, backgroundData));

        // These appenders are built on every call, since the log calls are not guarded by
        // isTraceEnabled.
        logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(imgData), "in-image"));
        logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(backgroundData), "bg image with q=" + thresh));
        logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(diff), "diff image with q=" + thresh));
        return HybridImage.fromDoubles(diff);
    }
    /**
     * Computes a Niblack map in 32-bit float with T = mean + thresh × std over a win × win box. It
     * returns src - T as an 8-bit image with the input's transform and properties.
     */
    public static HybridImage processNiblack(HybridImage image, int win, double thresh) {
        /* Niblack Mat */
        org.opencv.core.Mat nbSrcMat = image.getMat();
        // In OpenCV, type 5 is CV_32F and type 0 is CV_8U.
        org.opencv.core.Mat srcMatF32 = new org.opencv.core.Mat(nbSrcMat.rows(),
                                                                nbSrcMat.cols(), 5);
        nbSrcMat.convertTo(srcMatF32, 5);

        org.opencv.core.Mat matMeanF32 = new org.opencv.core.Mat(nbSrcMat.rows(),
                                                                 nbSrcMat.cols(), 5);
        org.opencv.core.Mat matMeanSquareF32 = new org.opencv.core.Mat(nbSrcMat.rows(),
                                                                       nbSrcMat.cols(), 5);
        org.opencv.core.Mat tmpMatF32 = srcMatF32.mul(srcMatF32);
        // Box-blurring x and x² gives the local means E[x] and E[x²].
        org.opencv.imgproc.Imgproc.blur(srcMatF32, matMeanF32, new Size(win, win));
        org.opencv.imgproc.Imgproc.blur(tmpMatF32, matMeanSquareF32, new Size(win, win));

        // STD = sqrt(mean2-mean*mean)
        org.opencv.core.Core.pow(matMeanF32, 2d, tmpMatF32);
        // E[x²] - E[x]² is the local variance; its square root in tmpMatF32 is the standard
        // deviation.
        org.opencv.core.Core.multiply(tmpMatF32, new org.opencv.core.Scalar(-1d), tmpMatF32);
        org.opencv.core.Core.add(matMeanSquareF32, tmpMatF32, matMeanSquareF32);
        org.opencv.core.Core.sqrt(matMeanSquareF32, tmpMatF32);

        // THRESHOLD
        org.opencv.core.Core.multiply(tmpMatF32, new org.opencv.core.Scalar(thresh), tmpMatF32);
        // tmpMatF32 now holds the threshold T; with a negative thresh, T lies below the local
        // mean.
        org.opencv.core.Core.add(matMeanF32, tmpMatF32, tmpMatF32);

        // src - T is converted to 8 bits with saturation, so pixels darker than T become 0 and
        // brighter ones keep their margin above T, capped at 255. E.g. mean 200, std 50, k = -0.2
        // give T = 190: src 180 maps to 0 and src 200 to 10.
        org.opencv.core.Core.subtract(srcMatF32, tmpMatF32, matMeanSquareF32);
        org.opencv.core.Mat resTmpMatF8U = new org.opencv.core.Mat(nbSrcMat.rows(),
                                                                   nbSrcMat.cols(), 0);

        matMeanSquareF32.convertTo(resTmpMatF8U, 0);

        // Only the intermediate float matrices are freed; the returned image holds resTmpMatF8U.
        srcMatF32.release();
        matMeanF32.release();
        matMeanSquareF32.release();
        tmpMatF32.release();
        HybridImage bnwImageHy = HybridImage.fromMat(resTmpMatF8U);
        bnwImageHy.setTransform(image.getTransform());
        bnwImageHy.setProperties(image.getProperties());
        return bnwImageHy;
    }

    /**
     * Compares the two branches on image paths read one per line from list_traindata_val.lst. Each
     * scaled image goes through a quantile instance (q = 0.6) and a Niblack instance (k = -0.2),
     * each timed. The raw image and both results then pass through ContrastNormalizer6 and are
     * logged side by side.
     */
    public static void main(String[] args) throws IOException {
        ContrastNormalizerInPainting com = new ContrastNormalizerInPainting(91, -0.2);
        ContrastNormalizerInPainting ohter = new ContrastNormalizerInPainting(91, 0.6);
        ContrastNormalizer6 cn6 = new ContrastNormalizer6();
        {
            // Each preprocessor gets its default parameter set and init before use, which also
            // creates its mode handler.
            cn6.setParamSet(cn6.getDefaultParamSet(new ParamSet()));
            cn6.init();
            ohter.setParamSet(ohter.getDefaultParamSet(new ParamSet()));
            ohter.init();
            com.setParamSet(com.getDefaultParamSet(new ParamSet()));
            com.init();
             ArrayList<String> allLines = Serializer.readLines("list_traindata_val.lst");
            StopWatch sw1 = new StopWatch();
            StopWatch sw2 = new StopWatch();
            for (String fn : allLines) {
                logger.log(Logger2.INFO, "scale Image...");
                HybridImage imageHy = ImageUtils.scaleCubic(HybridImage.fromPath(fn));
                logger.log(Logger2.INFO, "scale Image...[done]");
                sw1.start();
                logger.log(Logger2.INFO, "calculate my Image...");
                HybridImage hylmyFinal = ohter.preProcess(imageHy);
                sw1.stop();
                logger.log(Logger2.INFO,   "calculate my Image...[done]");
                sw2.start();
                logger.log(Logger2.INFO, "calculate Mikas Image...");
                HybridImage hylmyFinal2 = com.preProcess(imageHy);
                logger.log(Logger2.INFO, "calculate Mikas Image...[done]");
                sw2.stop();
                HybridImage cnImage = cn6.preProcess(imageHy);
                HybridImage cnImage2 = cn6.preProcess(hylmyFinal);
                HybridImage cnImage3 = cn6.preProcess(hylmyFinal2);


                System.out.println("my:" + sw1);
                System.out.println("mika:" + sw2);
                // The three ContrastNormalizer6 outputs (raw, quantile branch, Niblack branch) are
                // joined column-wise into one image for the log; the second join uses the outputs
                // before ContrastNormalizer6.
                double[][][] d2 = {cnImage.getDoubleData(), cnImage2.getDoubleData(), cnImage3.getDoubleData()};
                double[][] combine = MatrixUtil.concatColumns(d2);


                logger.log(Logger2.INFO, AppenderFactory.createAppender(imageHy, "in"));
                logger.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromDoubles(combine), "without ; My ; Mika"));

                double[][][] d3 = {cnImage.getDoubleData(), hylmyFinal.getDoubleData(), hylmyFinal2.getDoubleData()};
                double[][] combine3 = MatrixUtil.concatColumns(d3);
                logger.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromDoubles(combine3), "RAW: without ; My ; Mika"));

                logger.log(Logger2.INFO, AppenderFactory.createAppender());
            }
        }
    }
}
