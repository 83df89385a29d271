/*
 * Turns a grayscale image into an edge-strength image for recognition preprocessing. preProcess
 * reads the image's double matrix, applyEdgeOperator filters it with the operator chosen by the
 * "calc" parameter at call time, and the result is wrapped in a new HybridImage. Any
 * RuntimeException inside the filtering yields the unfiltered matrix instead. After
 * setDebugFlag(true), each run also leaves its output as the single debug image. init must run
 * before any mode method, because the mode handler is only created there and, being transient, is
 * also absent after deserialization. main is a command-line driver that parses parameters,
 * initializes and filters one line image.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.reco.preproc.SizeNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * analyzes edges of the image
 *
 */
public class Edge extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    /**
     * logger
     */
    private static final Logger2 logger = Logger2.forTag(Edge.class.getName());
    /**
     * transient mode handler. used for parameter-sensitive settings
     */
    private transient IModeHandler modeHandler;
    /**
     * transient debug images
     */
    private transient ArrayList<HybridImage> debugImages;

    private static final long serialVersionUID = 1L;

    /**
     * standard constructor, creates a laplace filter
     */
    public Edge() {
        // Defaults to mode 5, the 1-2-1 smoothing pass followed by the absolute-sum gradient.
        this(5);
    }

    /**
     * name of convolution matrix parameter for calculations
     */
    public static final String P_CALC_MAT = "calc";

    /**
     * creates a edge detection object
     *
     * @param calc the calculation flag for convolution (0=original,
     * 1=canny-filter, 2=sobel-filter, 3=y-gradient, 4=morphological gradient,
     * 5=laplace-sobel)
     */
    public Edge(int calc) {
        // Registers the mode under the key "calc" with the given default; since applyEdgeOperator
        // reads it on every call, a later setParamSet can switch the operator without rebuilding
        // the object.
        addParam(new Param(P_CALC_MAT,
                "matrix for quantil-calculation (0=orig,1=canny,"
                + "2=sobel,3=y-grad,4=morph-grad,5=laplace-sobel", calc));
    }

    /**
     * initialize the object.
     */
    @Override
    public void init() {
        // The parent init runs first, then the mode handler is created; before this call the mode
        // methods throw NullPointerException on the null handler.
        super.init();
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);

    }

    /**
     * applies a edge-operation to the image
     *
     * @param src the array
     * @return the edge image
     */
    private double[][] applyEdgeOperator(final double[][] src) {
        // Mode 0 leaves out as the very input array, so preProcess wraps the source matrix itself
        // rather than a filtered copy.
        double[][] out = src;
        try {
            // Reading the parameter here, not in the constructor, lets every call honor the
            // current parameter set.
            switch (getParam(P_CALC_MAT).getInt()) {
                case 0:
                    break;
                // Goes through a byte image and back, so values pass
                // ImageConverter.doublesToByteImage before filtering. Any RuntimeException from this chain lands in the handler
                // below.
                case 1: {
                    // Kantenerkennungsfilter anwenden (canny), Ergebnis invertieren
                    out = ImageConverter.byteImageToDoubles(ImageOps.invert(OpenCvBridge.cannyEdges(
                            HybridImage.fromByteImage(ImageConverter.doublesToByteImage(src)), 75.0, 225.0).getByteImage()));
                    break;
                }
                case 2: {
                    // Output keeps the input size; the first and last row and column are never
                    // visited by the loops and stay 0.
                    final double[][] sobel = new double[src.length][src[0].length];
                    for (int y = 1; y < src.length - 1; y++) {
                        final double[] row1 = src[y - 1];
                        final double[] row2 = src[y];
                        final double[] row3 = src[y + 1];
                        for (int x = 1; x < row3.length - 1; x++) {
                            // sx compares the row above against the row below and sy the left
                            // column against the right, each with 1-2-1 weights; dividing the
                            // magnitude by 4 maps a unit step to 1, e.g. left column 0 and right
                            // column 1 give sy = -4, sx = 0 and a result of 4/4 = 1.
                            final double sx = row1[x - 1] + 2 * row1[x] + row1[x + 1] - row3[x - 1] - 2 * row3[x] - row3[x + 1];
                            final double sy = row1[x - 1] + 2 * row2[x - 1] + row3[x - 1] - row1[x + 1] - 2 * row2[x + 1] - row3[x + 1];
                            sobel[y][x] = Math.sqrt(sx * sx + sy * sy) / 4;
                        }
                    }
                    out = sobel;
                    break;
                }
                case 3: {
                    // Only the vertical difference counts: each interior pixel gets |above -
                    // below|, e.g. 0.8 above and 0.2 below give 0.6; borders stay 0.
                    final double[][] grad = new double[src.length][src[0].length];
                    for (int y = 1; y < src.length - 1; y++) {
                        final double[] row1 = src[y - 1];
                        final double[] row3 = src[y + 1];
                        for (int x = 1; x < row3.length - 1; x++) {
                            final double dy = row1[x] - row3[x];
                            grad[y][x] = Math.abs(dy);
                        }
                    }
                    out = grad;
                    break;
                }
                case 4: {
                    final double[][] morph = new double[src.length][src[0].length];
                    for (int y = 1; y < src.length - 1; y++) {
                        final double[] row1 = src[y - 1];
                        final double[] row2 = src[y];
                        final double[] row3 = src[y + 1];
                        for (int x = 1; x < row3.length - 1; x++) {
                            // Range of the 3x3 neighbourhood, max minus min over all nine pixels,
                            // so flat areas give 0 and a change in any direction shows up; borders
                            // stay 0.
                            final double min = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(row1[x - 1], row1[x]), row1[x + 1]), row2[x - 1]), row2[x]), row2[x + 1]), row3[x - 1]), row3[x]), row3[x + 1]);
                            final double max = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(row1[x - 1], row1[x]), row1[x + 1]), row2[x - 1]), row2[x]), row2[x + 1]), row3[x - 1]), row3[x]), row3[x + 1]);
                            morph[y][x] = max - min;
                        }
                    }
                    out = morph;
                    break;
                }
                case 5: {
                    // The buffer is one cell larger on every side so the scatter below can write
                    // neighbours of edge pixels without bounds checks; lapEx[y+1][x+1] is the cell
                    // aligned with src[y][x].
                    final double[][] lapEx = new double[src.length + 2][src[0].length + 2];
                    // laplace filter, kind of
                    // 1 2 1
                    // 2 4 2
                    // 1 2 1
                    for (int y = 0; y < src.length; y++) {
                        final double[] row = src[y];
                        final double[] row1 = lapEx[y];
                        final double[] row2 = lapEx[y + 1];
                        final double[] row3 = lapEx[y + 2];
                        for (int x = 0; x < row.length; x++) {
                            // Each pixel is added into its 3x3 neighbourhood with the weights
                            // shown above, which sum to 16 and are never normalized, so a flat
                            // interior of value v becomes 16v.
                            final double data = row[x];
                            row1[x] += data;
                            row1[x + 1] += 2 * data;
                            row1[x + 2] += data;

                            row2[x] += 2 * data;
                            row2[x + 1] += 4 * data;
                            row2[x + 2] += 2 * data;

                            row3[x] += data;
                            row3[x + 1] += 2 * data;
                            row3[x + 2] += data;
                        }
                    }
                    // Output has the input size; reading lapEx rows y..y+2 and columns x..x+2
                    // centres each 3x3 window on the padded cell that matches src[y][x].
                    final double[][] lap = new double[src.length][src[0].length];
                    // sobel filter, kind of
                    // 1 2 1
                    // 0 0 0
                    //-1-2-1
                    for (int y = 0; y < lap.length; y++) {
                        final double[] row = lap[y];
                        final double[] row1 = lapEx[y];
                        final double[] row2 = lapEx[y + 1];
                        final double[] row3 = lapEx[y + 2];
                        for (int x = 0; x < row.length; x++) {
                            final double sobx = row1[x] + 2 * row1[x + 1] + row1[x + 2] - row3[x] - 2 * row3[x + 1] - row3[x + 2];
                            final double soby = row1[x] + 2 * row2[x] + row3[x] - row1[x + 2] - 2 * row2[x + 2] - row3[x + 2];
                            // Combines both directions as |sobx| + |soby| rather than a square
                            // root and without scaling; a flat interior gives 0, but near the
                            // border the padding cells hold only partial sums, so even a constant
                            // image yields nonzero values there.
                            row[x] = Math.abs(sobx) + Math.abs(soby);
                        }
                    }
                    out = lap;
                    break;
                }
                // Negative mode values also end here.
                default:
                    throw new RuntimeException("the value for the matrix operation is too high ("
                            + getParam(P_CALC_MAT).getInt() + ")");
            }
        } catch (RuntimeException e) {
            // Catches this default case, index errors from an empty array (src[0]) and failures of
            // the conversion chain in mode 1. It logs at WARN and returns the input.
            logger.logThrowable(Logger2.WARN,
                    "cannot genearte calculation matrix, return original image for calculation.", e);
            out = src;
        }
        return out;
    }

    /**
     * pre-processes an image
     *
     * @param img the image
     * @return the image after processing
     */
    @Override
    public HybridImage preProcess(HybridImage img) {
        double[][] arr = img.getDoubleData();
        final double[][] andd = applyEdgeOperator(arr);

        // The debug list exists only after setDebugFlag(true); clearing it first means it holds
        // only the output of the latest call.
        if (this.debugImages != null) {
            this.debugImages.clear();
            final HybridImage debNew = HybridImage.fromDoubles(andd);
            // The description text is the same for every mode.
            debNew.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "gauss smoothing" + " and sobelx+sobely");

            this.debugImages.add(debNew);
        }
        // Builds a second image from the same result array, separate from the debug image.
        return HybridImage.fromDoubles(andd);
    }

    @Override
    public void setDebugFlag(final boolean dbgFlag) {
        // Turning debugging on starts a fresh empty list; turning it off drops the list, so
        // getDebugImages then returns null and preProcess stops recording.
        if (dbgFlag) {
            this.debugImages = new ArrayList<>();
        } else {
            this.debugImages = null;
        }
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        // Returns the live list, which the next preProcess call clears and refills.
        return this.debugImages;
    }

    @Override
    public void activateModes(final Enum... modes) {
        // All mode methods forward to the handler created in init and fail before it has run.
        this.modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(final Enum... modes) {
        this.modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(final boolean activate, final Enum... modes) {
        this.modeHandler.changeActiveModes(activate, modes);
    }

    @Override
    public void setModes(final Enum... modes) {
        this.modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(final Enum mode) {
        return this.modeHandler.isModeActive(mode);
    }

    /**
     * test method
     *
     * @param args - String[] cmd args
     * @throws com.belmezo.misc.exception.InvalidParameterException
     */
    public static void main(final String[] args) throws InvalidParameterException {
        // Command-line test driver: the object starts with mode 5 defaults, which the arguments
        // can override.
        final Edge prep = new Edge();
        final ParamSet ps = new ParamSet();

        ps.setCommandLineArgs(args);

        // Strict parsing against the object's default parameter set; arguments it does not consume
        // stay in the remaining list.
        final ParamSet ps2 = ParamSet.parse(prep.getDefaultParamSet(ps), args,
                ParamSet.ParseMode.STRICT);

        if (ps2.getRemainingArgumentList().length != 0) {
            // Index of the first unconsumed argument, e.g. 5 arguments with 2 left over give pos 3
            // and report args[3]; the range check yields an empty string if the count does not
            // fit.
            final int pos = args.length - ps2.getRemainingArgumentList().length;
            final String rm = pos >= 0 && pos < args.length ? args[pos] : "";
            // Joins all arguments, each followed by a space, for the error message.
            final String in = "invalid args near ' " + rm + " ' in '"
                    + Arrays.asList(args).stream().collect(StringBuilder::new, (s, i) -> s.append(i).append(" "), StringBuilder::append).toString() + "'";
            logger.log(Logger2.ERROR, in);
            throw new RuntimeException(in);
        }
        logger.log(Logger2.INFO, "alles gut");

        // The parsed set is installed before init, which then creates the mode handler.
        prep.setParamSet(ps2);
        prep.init();

        // --- test preprocessing
        final HybridImage picture0 = HybridImage.fromPath(
                "data/iam/lines/a01/a01-000u/a01-000u-00.png");
        final HybridImage picture = picture0;

        // With one iteration the image is filtered once; a larger count feeds each output back in
        // as the next input.
        final int nImages = 1;

        prep.setDebugFlag(true);

        final SizeNormalizer sizeNormalizer = new SizeNormalizer();

        sizeNormalizer.setParamSet(sizeNormalizer.getDefaultParamSet(new ParamSet()));
        sizeNormalizer.init();
        sizeNormalizer.setDebugFlag(true);

        // Filtering works on a copy of the loaded image.
        HybridImage preprocessedPicture = picture.copy();
        for (int i = 0; i < nImages; i++) {
            // Logs the image before and after each pass for visual inspection.
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(preprocessedPicture.copy(), "image " + i));
            preprocessedPicture = prep.preProcess(preprocessedPicture);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(preprocessedPicture.copy(), "image " + i));
        }
        logger.log(Logger2.DEBUG, AppenderFactory.createAppender());
    }
}
