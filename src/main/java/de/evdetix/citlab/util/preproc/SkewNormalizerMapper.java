/*
 * Aligns the pixel columns of an image vertically by moving each column up or down by its own
 * amount. preProcess turns the pixel matrix into a feature matrix chosen by cm and blurs it with
 * the triangle kernel built in init. For each sampled column it then finds the row where the
 * cumulative, column-normalized feature mass reaches quantile q. Those rows can be smoothed by a
 * derfac-weighted fourth difference, are expanded linearly to one value per column, and are
 * applied with sub-pixel interpolation so that every column's quantile row lands on one common
 * row. init must run before preProcess and the mode methods, because it creates the kernel and the
 * mode handler.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.reco.preproc.BasicShapeNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings are the public annotated fields below, and preProcess reads them directly on each call,
 * except w, which only reaches the kernel when init builds it.
 */
public class SkewNormalizerMapper extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private final static Logger2 logger = Logger2.forTag(SkewNormalizerMapper.class.getName());
    /**
     * Transient, so it is null after deserialization until init runs again; the mode methods at
     * the end delegate to it without a null check.
     */
    private transient IModeHandler modeHandler;
    /**
     * Null until setDebugFlag(true); after that each preProcess call replaces its content with
     * that call's output image.
     */
    private transient ArrayList<HybridImage> debugImages;
    /**
     * Built from w in init; preProcess dereferences it, so calling preProcess before init fails.
     */
    private KernelAbstract kernel;
    @ParamAnnotation(description = "window radius")
    public int w;
    @ParamAnnotation(description = "step size")
    public int step;
    @ParamAnnotation(description = "quantil where equality should be calculae")
    public double q;
    @ParamAnnotation(description = "normalisationfactor of second derivative")
    public double derfac;
    @ParamAnnotation(description = "matrix for quantil-calculation (0=orig,1=canny,2=sobel,3=y-grad,4=morph-grad")
    public int cm;

    public SkewNormalizerMapper(int w, int step, double q, double derfac, int cm) {
        this.w = w;
        this.step = step;
        this.q = q;
        this.derfac = derfac;
        this.cm = cm;
        addReflection(this, SkewNormalizerMapper.class);
    }

    public SkewNormalizerMapper() {
        // Defaults: radius 400, step 20, quantile 0.6, no smoothing, raw image as the feature
        // matrix.
        this(400, 20, 0.6, 0, 0);
    }

    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            // Created only if absent, so a handler that survived an earlier init keeps its active
            // modes.
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }

        kernel = new Triangle(w, 1);

    }

    /**
     * Returns a matrix shaped like image, with rows first, whose values weight each pixel for the
     * quantile search. Any RuntimeException, including the default case and a failure in the edge
     * detector, is logged and answered with image itself. In cases 2 to 4 the outer rows and
     * columns stay 0, because the 3x3 windows need both neighbours.
     */
    private double[][] buildCalculationMatrix(double[][] image) {
        double[][] resultImage;
        try {
            switch (this.cm) {
                case 0: {
                    // The same array is returned, not a new one, so later writes to the result
                    // also reach the caller's matrix.
                    resultImage = image;
                }
                break;
                case 1: {
                    // edge image with thresholds 75 and 225
                    resultImage = ImageConverter.byteImageToDoubles(ImageOps.invert(OpenCvBridge.cannyEdges(
                            HybridImage.fromByteImage(ImageConverter.doublesToByteImage(image)), 75d, 225d).getByteImage()));
                }
                break;
                case 2: {
                    int width = image.length;
                    int height = image[0].length;
                    resultImage = new double[width][height];
                    int x, y;
                    double dx, dy, gradient;
                    double[] matrixLine1, matrixLine2, matrixLine3;
                    // sobel gradient magnitude
                    for (x = 1; x < (width - 1); x++) {
                        matrixLine1 = image[x - 1];
                        matrixLine2 = image[x];
                        matrixLine3 = image[x + 1];
                        for (y = 1; y < (matrixLine3.length - 1); y++) {
                            // dx compares the row above with the row below and dy the left column
                            // with the right, each with 1-2-1 weights; for values in [0,1] each
                            // lies in [-4,4].
                            dx = matrixLine1[y - 1] + 2 * matrixLine1[y] + matrixLine1[y + 1]
                                    - (matrixLine3[y - 1] + 2 * matrixLine3[y] + matrixLine3[y + 1]);
                            dy = matrixLine1[y - 1] + 2 * matrixLine2[y - 1] + matrixLine3[y - 1]
                                    - (matrixLine1[y + 1] + 2 * matrixLine2[y + 1] + matrixLine3[y + 1]);
                            gradient = Math.sqrt(dx * dx + dy * dy) / 4; //max sqrt(32)==sqrt(2)*4
                            resultImage[x][y] = gradient;
                        }
                    }
                }
                break;
                case 3: {
                    int width = image.length;
                    int height = image[0].length;
                    resultImage = new double[width][height];
                    int x, y;
                    double diff;
                    double[] upperLine, lowerLine;
                    // absolute difference of the neighbouring lines
                    for (x = 1; x < (width - 1); x++) {
                        upperLine = image[x - 1];
                        lowerLine = image[x + 1];
                        for (y = 1; y < (lowerLine.length - 1); y++) {
                            // Only rows x-1 and x+1 take part and the centre row is ignored; for
                            // example 0.9 above and 0.2 below give 0.7.
                            diff = upperLine[y] - lowerLine[y];
                            resultImage[x][y] = Math.abs(diff);
                        }
                    }
                }
                break;
                case 4: {
                    int width = image.length;
                    int height = image[0].length;
                    resultImage = new double[width][height];
                    int x, y;
                    double min, max;
                    double[] matrixLine1, matrixLine2, matrixLine3;
                    // morphological gradient: max - min of the 3x3 neighbourhood
                    for (x = 1; x < (width - 1); x++) {
                        matrixLine1 = image[x - 1];
                        matrixLine2 = image[x];
                        matrixLine3 = image[x + 1];
                        for (y = 1; y < (matrixLine3.length - 1); y++) {
                            min
                                    = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(
                                            matrixLine1[y - 1],
                                            matrixLine1[y]),
                                            matrixLine1[y + 1]),
                                            matrixLine2[y - 1]),
                                            matrixLine2[y]),
                                            matrixLine2[y + 1]),
                                            matrixLine3[y - 1]),
                                            matrixLine3[y]),
                                            matrixLine3[y + 1]);
                            max
                                    = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(
                                            matrixLine1[y - 1],
                                            matrixLine1[y]),
                                            matrixLine1[y + 1]),
                                            matrixLine2[y - 1]),
                                            matrixLine2[y]),
                                            matrixLine2[y + 1]),
                                            matrixLine3[y - 1]),
                                            matrixLine3[y]),
                                            matrixLine3[y + 1]);
                            // For example a window ranging from 0.1 to 0.8 gives 0.7; flat regions
                            // give 0.
                            resultImage[x][y] = max - min;
                        }
                    }
                }
                break;
                default: {
                    // Thrown inside the try, so the catch below turns it into a warning and
                    // returns the raw image.
                    throw new RuntimeException("the value for the matrix operation is too high ("
                            + this.cm + ")");
                }
            }
        } catch (RuntimeException r) {
            logger.logThrowable(Logger2.WARN, "cannot genearte calculation matrix, return original image for calculation.", r);
            resultImage = image;
        }

        return resultImage;
    }

    @Override
    public HybridImage preProcess(final HybridImage image) {
        // Row-major: the first index is the row and the second the column, as applyShifts' use of
        // image.length as the height shows.
        final double[][] original = image.getDoubleData();
        double[][] new_data = MatrixUtil.copyMatrix(original);
        HybridImage result;

        // Debug images are built only when isTraceEnabled() returns true.
        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE,
                    AppenderFactory.createAppender(
                            image,
                            "input before skew"));
        }

        // Runs exactly once with debug 0; the counter only labels trace images, and the pass reads
        // the shifts back onto original.
        for (int debug = 0; debug <= 0; debug++) {
            double[] shifts = null;
            double[][] heatData = buildCalculationMatrix(new_data);

            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE,
                        AppenderFactory.createAppender(
                                HybridImage.fromDoubles(heatData),
                                "calculation matrix " + debug));
            }

            // The convolution output, not the input, sets how many shift samples there are (its
            // row length on the next line).
            heatData = kernel.convolve(
                    heatData,
                    1,//blure pixel
                    step);

            // Starts at zero and the quantile rows are added into it, so afterwards it holds
            // exactly those rows.
            shifts = new double[heatData[0].length];

            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE,
                        AppenderFactory.createAppender(
                                HybridImage.fromDoubles(heatData),
                                "x-blured image " + debug));
            }

            {
                double[] summe;
                double[] resultLign;
                double[] oldLign;
                double[] newLign;
                //normalize every pixel collumn
                double[][] tempData
                        = new double[heatData.length][heatData[0].length];
                System.arraycopy(heatData[0], 0, tempData[0], 0, tempData[0].length);
                for (int x = 1; x < tempData.length; x++) {
                    oldLign = heatData[x];
                    resultLign = tempData[x - 1];
                    newLign = tempData[x];
                    for (int y = 0; y < newLign.length; y++) {
                        newLign[y] = resultLign[y] + oldLign[y];
                    }
                }
                summe = tempData[tempData.length - 1];
                for (double[] line : tempData) {
                    for (int y = 0; y < line.length; y++) {
                        line[y] /= summe[y];
                    }
                }
                heatData = tempData;

                if (logger.isTraceEnabled()) {
                    logger.log(Logger2.TRACE,
                            AppenderFactory.createAppender(
                                    HybridImage.fromDoubles(heatData),
                                    "normalized pixeldistribution of x-blured image image " + debug));
                }
            }

            {
                double q_wert = this.q;
                int yMax = heatData[0].length;
                double[] resultLign = new double[yMax];

                double q1, q2;
                double y1, y2;
                double p1, p2;

                // per column: interpolated row where the cumulative distribution reaches the quantile
                for (int y = 0; y < yMax; y++) {
                    // Starts at 1 so that x-1 is valid. The loop has no upper bound and ends only
                    // when a value is not below q, which the last row (1) guarantees for q up to
                    // 1; a NaN column ends it at x = 1 because the comparison is false.
                    for (int x = 1;; x++) {
                        q2 = heatData[x][y];
                        if (!(q2 < q_wert)) {
                            q1 = heatData[x - 1][y];
                            y1 = x - 1.0;
                            y2 = x;
                            p1 = q_wert - q1;
                            p2 = q2 - q_wert;
                            // Linear interpolation between rows x-1 and x. For example, with q
                            // 0.6, a value of 0.5 at row 2 and 0.8 at row 3 give p1 0.1 and p2
                            // 0.2, and (2*0.2 + 3*0.1)/0.3 ≈ 2.33.
                            resultLign[y] = (y1 * p2 + y2 * p1) / (q2 - q1);
                            break;
                        }
                    }
                }
                VectorUtil.addInPlace(shifts, resultLign);
                if (logger.isTraceEnabled()) {
                    // Expands the raw quantile rows to one value per column only to draw them onto
                    // a half-intensity copy of the input for tracing.
                    double[] shift = interpolateShifts(resultLign, step, original[0].length);
                    Pair<Double, Double> pair = VectorUtil.minMaxDoubles(resultLign);
                    logger.log(Logger2.TRACE, "shifts_recorected "
                            + (pair.second - pair.first) + "(" + pair.first + " vs. " + pair.second + ")");
                    double[][] lineImage = MatrixUtil.copyMatrix(original);
                    for (double[] line : lineImage) {
                        for (int y = 0; y < line.length; y++) {
                            line[y] *= 0.5;
                        }
                    }
                    for (int i = 0; i < shift.length; i++) {
                        // The extra 0.5 of brightness is split between the two rows around the
                        // fractional position; an integer position adds nothing, because both
                        // weights are then 0.
                        lineImage[(int) Math.floor(shift[i])][i] += 0.5 * (Math.ceil(shift[i]) - shift[i]);
                        lineImage[(int) Math.ceil(shift[i])][i] += 0.5 * (shift[i] - Math.floor(shift[i]));
                    }
                    logger.log(Logger2.TRACE,
                            AppenderFactory.createAppender(HybridImage.fromDoubles(lineImage), "correction line " + debug));
                }
            }

            if (this.derfac != 0) {
                // Yields the fourth difference of shifts (see integrateSecondDerivative), which is
                // large where the curve has sharp kinks.
                double[] shift = integrateSecondDerivative(shifts);
                if (logger.isTraceEnabled()) {
                    // These plots only feed the trace log and leave shifts unchanged.
                    double[][] second;
                    Pair<Double, Double> pair = VectorUtil.minMaxDoubles(shifts);
                    second = getXY(shifts);
                    second = FunctionPlotter2D
                            .plotData(
                                    second,
                                    new FunctionPlotter2D.PlotBounds(
                                            0,
                                            shifts.length,
                                            pair.first,
                                            pair.second),
                                    260,
                                    200,
                                    FunctionPlotter2D.PlotType.LINES,
                                    shifts.length / 3,
                                    16,
                                    "%4.0f",
                                    "%4.0f");

                    double[] sec = secondDerivative(shifts);
                    Pair<Double, Double> pair2 = VectorUtil.minMaxDoubles(sec);
                    double[][] secPlot = getXY(sec);
                    secPlot = FunctionPlotter2D
                            .plotData(
                                    secPlot,
                                    new FunctionPlotter2D.PlotBounds(
                                            0,
                                            shifts.length,
                                            pair2.first,
                                            pair2.second),
                                    260,
                                    200,
                                    FunctionPlotter2D.PlotType.LINES,
                                    shifts.length / 3,
                                    16,
                                    "%4.0f",
                                    "%4.0f");

                    logger.log(Logger2.TRACE,
                            AppenderFactory.createAppender(
                                    HybridImage.fromDoubles(second),
                                    "shifts"));
                    logger.log(Logger2.TRACE,
                            AppenderFactory.createAppender(
                                    HybridImage.fromDoubles(secPlot),
                                    "grad"));

                }
                // For example, shifts 0,0,1,0,0 have the fourth difference 1,-4,6,-4,1; with
                // derfac 2 and step 20 the factor is 0.1, so the spike drops to 0.4, its
                // neighbours rise to 0.4 and the outer ends fall to -0.1.
                VectorUtil.scaleInPlace(shift, this.derfac / step);
                VectorUtil.subtractInPlace(shifts, shift);
                if (logger.isTraceEnabled()) {
                    double[][] second;
                    Pair<Double, Double> pair = VectorUtil.minMaxDoubles(shifts);
                    second = getXY(shifts);
                    second = FunctionPlotter2D
                            .plotData(
                                    second,
                                    new FunctionPlotter2D.PlotBounds(
                                            0,
                                            shifts.length,
                                            pair.first,
                                            pair.second),
                                    260,
                                    200,
                                    FunctionPlotter2D.PlotType.LINES,
                                    shifts.length / 3,
                                    16,
                                    "%4.0f",
                                    "%4.0f");

                    logger.log(Logger2.TRACE,
                            AppenderFactory.createAppender(
                                    HybridImage.fromDoubles(second),
                                    "shifts_corrected"));

                }
            }

            // expand the shifts computed every step columns to one shift per pixel column
            shifts = interpolateShifts(shifts, step, image.getWidth());

            // Shifts are applied to the untouched original; the output is taller than the input by
            // ceil(max - min) rows.
            new_data = applyShifts(original, shifts);

            if (logger.isTraceEnabled()) {
                logger.log(Logger2.TRACE,
                        AppenderFactory.createAppender(
                                HybridImage.fromDoubles(new_data),
                                "output " + debug));
            }
            // Only the latest output is kept.
            if (debugImages != null) {
                debugImages.clear();
                HybridImage debugImage = HybridImage.fromDoubles(new_data);
                debugImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "skew normalized image");
                debugImages.add(debugImage);
            }
        }
        result = HybridImage.fromDoubles(new_data);

        return result;
    }

    //********************************************* helperfunctions *********************************************/
    public static final double[][] getXY(double[] data) {
        //x,y
        double[][] xy = new double[data.length][2];
        for (int i = 0; i < (xy.length); i++) {
            xy[i][0] = i;
            xy[i][1] = data[i];
        }
        return xy;
    }

    /**
     * Discrete second difference; the first and last entries stay 0 because they lack a neighbour.
     */
    private static double[] secondDerivative(double[] input) {
        double[] output = new double[input.length];
        for (int i = 1; i < (output.length - 1); i++) {
            output[i] = input[i - 1] - 2 * input[i] + input[i + 1];
        }
        return output;
    }

    /**
     * Applies the second-difference stencil twice, the second time by scattering each interior
     * value onto its neighbours, so the result is the fourth difference. For example [0,0,1,0,0]
     * gives [0,1,-2,1,0] after the first pass and [1,-4,6,-4,1] after the second. The first pass
     * leaves both ends 0, but the scatter does write the ends of the output.
     */
    private static double[] integrateSecondDerivative(double[] input) {
        double[] output;
        output = new double[input.length];
        double[] t2, t1;
        // discrete second derivative
        for (int i = 1; i < (output.length - 1); i++) {
            output[i] = input[i - 1] - input[i] * 2 + input[i + 1];
        }
        // apply the second-difference stencil once more
        t2 = output;
        output = new double[output.length];
        for (int i = 1; i < (output.length - 1); i++) {
            output[i - 1] += t2[i];
            output[i + 1] += t2[i];
            output[i] -= t2[i] * 2;
        }
        return output;
    }

    /**
     * Moves every column down by max - shifts[x], so the column with the largest shift stays in
     * place and each column's shift row ends at row max; cells that are not written stay 0.
     */
    private static double[][] applyShifts(double[][] image, double[] shifts) {
        double[][] result;
        int height = image.length;
        int width = shifts.length;
        Pair<Double, Double> pair = VectorUtil.minMaxDoubles(shifts);
        double min = pair.first;
        double max = pair.second;
        double[] delta_shifts = new double[shifts.length];
        logger.log(Logger2.TRACE, "maximal shift change: " + (max - min));
        for (int x = 0; x < delta_shifts.length; x++) {
            delta_shifts[x] = max - shifts[x];
        }
        // Large enough for every index: a fractional delta writes at most row floor(delta) +
        // height, which is at most ceil(max - min) + height - 1; an integer delta writes at most
        // delta + height - 1.
        result = new double[(int) Math.ceil(max - min) + height][width];
        for (int x = 0; x < width; x++) {
            double delta = delta_shifts[x];
            // An integer offset copies the column; otherwise each output row blends two input
            // rows. For delta 1.25, shift is 1 and the weights are 0.75 and 0.25: result[1] =
            // 0.75*row 0, result[1+y] = 0.75*row y + 0.25*row y-1, and result[1+height] =
            // 0.25*last row.
            if (Math.ceil(delta) == Math.floor(delta)) {
                int shift = (int) Math.floor(delta);
                for (int y = 0; y < height; y++) {
                    result[y + shift][x] = image[y][x];
                }
            } else {
                double y1_wh = Math.ceil(delta) - delta;
                double y2_wh = delta - Math.floor(delta);
                int shift = (int) Math.floor(delta);

                result[shift][x] = image[0][x] * y1_wh;
                result[shift + height][x] = image[height - 1][x] * y2_wh;
                int y;
                for (y = 1; y < height; y++) {
                    result[y + shift][x] = image[y][x] * y1_wh + image[y - 1][x] * y2_wh;
                }
            }
        }
        return result;
    }

    /**
     * Fills step values linearly between consecutive samples, then continues past the last sample
     * with the last slope. For example shift [0,2,6] with step 2 and width 6 gives 0,1,2,4,6,8. A
     * single sample gives slope 0 and the same value in every column. An index error follows if
     * (shift.length - 1) * step exceeds width.
     */
    private static double[] interpolateShifts(double[] shift, int step, int width) {
        double grad = 0, y_1 = 0;
        int start = 0;
        double[] output = new double[width];
        for (int x = 1; x < shift.length; x++) {
            grad = (shift[x] - shift[x - 1]) / step;
            for (int y = 0; y < step; y++) {
                output[start] = shift[x - 1] + y * grad;
                start++;
            }
        }
        y_1 = shift[shift.length - 1];
        int x = 0;
        while (start < output.length) {
            output[start] = x * grad + y_1;
            //x initial==0;
            start++;
            x++;
        }

        return output;
    }

    @Override
    public void setDebugFlag(boolean debug) {
        if (debug) {
            this.debugImages = new ArrayList<>();
        } else {
            this.debugImages = null;
        }
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return this.debugImages;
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

    /**
     * Demo entry point: parses the command line against the default parameters in strict mode,
     * configures and initializes an instance, runs preProcess once on a sample line image from a
     * relative path, and logs the result.
     */
    public static void main(String[] args) throws InvalidParameterException {
        final SkewNormalizerMapper o;

        o = new SkewNormalizerMapper();
        final ParamSet defaultParamSet;
        ParamSet cmdParamSet;
        final String missingParamNearBy;

        cmdParamSet = new ParamSet();
        cmdParamSet.setCommandLineArgs(args);

        defaultParamSet = o.getDefaultParamSet(cmdParamSet);
        cmdParamSet = ParamSet.parse(defaultParamSet, args, ParamSet.ParseMode.STRICT);

        if (cmdParamSet.getRemainingArgumentList().length != 0) {
            String missingStuff;
            StringBuilder cmdSB = new StringBuilder();

            // Strict parsing left some arguments unconsumed; pos points at the first of them, so 5
            // arguments with 2 left over give args[3].
            int pos = args.length - cmdParamSet.getRemainingArgumentList().length;
            if (pos >= 0 && pos < args.length) {
                missingParamNearBy = args[pos];
            } else {
                missingParamNearBy = "";
            }

            for (String arg : args) {
                cmdSB.append(arg).append(" ");
            }
            missingStuff = "invalid args near ' " + missingParamNearBy + " ' in '" + cmdSB.toString() + "'";
            logger.log(Logger2.ERROR, missingStuff);
            throw new RuntimeException(missingStuff);
        } else {
            logger.log(Logger2.INFO, "alles gut");
        }

        o.setParamSet(cmdParamSet);
        o.init();

        HybridImage wi = HybridImage.fromPath("data/iam_sets/lines/train/a01-000u-00.png");
        o.setDebugFlag(true);

        BasicShapeNormalizer sn = new BasicShapeNormalizer();
        sn.setParamSet(sn.getDefaultParamSet(new ParamSet()));
        sn.init();
        sn.setDebugFlag(true);
        HybridImage wi1 = wi.copy();
        for (int i = 0; i <= 0; i++) {
            wi1 = o.preProcess(wi1);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(wi1.copy(), "image " + i + " top old, bottom new"));
        }
        logger.log(Logger2.DEBUG, AppenderFactory.createAppender());
    }
}// end class
