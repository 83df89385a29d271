package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.functions.AbstractRealFunction;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.reco.preproc.BasicMainBodyNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * A MainBodyNormalizer squashes an image above and under a mainbody. The rows
 * of the mainbody are copied, the rows above and under it are squashed.<p/>
 * <p/>
 * the position of the mainBody is given by a quantil of the row-wise ink
 * distribution.
 */
public class MainBodyNormalizer extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    /**
     * Keys under which the constructor registers its parameters; getParam looks values up by these
     * names.
     */
    public static final String P_MB_HIGH = "mb_high";
    public static final String P_MB_LOW = "mb_low";
    public static final String P_ASC = "asc";
    public static final String P_DESC = "desc";
    public static final String P_Q = "q";
    public static final String P_CALC_MAT = "calc";

    private static final Logger2 logger = Logger2.forTag(MainBodyNormalizer.class.getName());

    private static final long serialVersionUID = 1L;

    private transient IModeHandler modeHandler;

    // a debug-images list, which is null by default
    private transient ArrayList<HybridImage> debugImages;

    public MainBodyNormalizer() {
        // Ascender, upper mainbody, lower mainbody and descender are 20 rows each, so the output
        // is 80 rows high; q = 0.5 centres the mainbody on the median ink row.
        this(20, 20, 20, 20, 0.5);
    }

    public MainBodyNormalizer(int asc, int mb_t, int mb_b, int desc, double q) {
        this(asc, mb_t, mb_b, desc, q, 0);
    }

    /**
     * The output height is asc + mb_t + mb_b + desc; the quantil row of the input lands between
     * the upper and the lower mainbody part.
     */
    public MainBodyNormalizer(int asc, int mb_t, int mb_b, int desc, double q, int calcType) {
        super();
        addParam(new Param(P_ASC, "height of upper squashing part", Integer.valueOf(asc)));
        addParam(new Param(P_DESC, "height of lower squashing part", Integer.valueOf(desc)));
        addParam(new Param(P_MB_HIGH, "height of upper mainbody", Integer.valueOf(mb_t)));
        addParam(new Param(P_MB_LOW, "height of lower mainbody", Integer.valueOf(mb_b)));
        addParam(new Param(P_Q, "refered quantil", Double.valueOf(q)));
        addParam(new Param(P_CALC_MAT, "matrix for quantil-calculation (0=orig,1=canny,2=sobel,3=y-grad,4=morph-grad", Integer.valueOf(calcType)));
    }

    @Override
    public void init() {
        super.init();
        // modeHandler is transient and only created here, so init() must run before any mode
        // method, also after deserialization.
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    /**
     * returns the calculation matrix for the quantil class generated after the
     * parameter "calc": one of 0 (original), 1 (canny), 2 (sobel), 3
     * (y-grad abs-value), 4 (morph. gradient on 3x3 mask)
     */
    private double[][] computeCalculationMatrix(double[][] orig) {

        double[][] result;
        try {
            // try to generate something from the image
            switch (getParam(P_CALC_MAT).getInt()) {
                case 0: // no change
                    result = orig;
                    break;
                case 1: // canny filter
                    result = ImageConverter.byteImageToDoubles(
                            ImageOps.invert(
                                    OpenCvBridge.cannyEdges(
                                            HybridImage.fromByteImage(
                                                    ImageConverter.doublesToByteImage(orig)),
                                            75, 225).getByteImage()));
                    break;
                case 2: // sobel filter
                    // Every row is taken to be as long as row 0; at least one row is needed.
                    int[] dims = new int[]{orig.length, orig[0].length};
                    result = (double[][]) Array.newInstance(double.class, dims);
                    for (int y = 1; y < orig.length - 1; ++y) {
                        double[] axi = orig[y - 1], ax = orig[y], axa = orig[y + 1];
                        for (int x = 1; x < axa.length - 1; ++x) {
                            // Both kernels weight 1-2-1. gx is the row above minus the row below,
                            // gy the left column minus the right one. A unit step from 0 to 1
                            // between rows gives gx = 4 and a result of 1.
                            double gx = axi[x - 1] + 2 * axi[x] + axi[x + 1] - axa[x - 1] - 2 * axa[x] - axa[x + 1],
                                    gy = axi[x - 1] + 2 * ax[x - 1] + axa[x - 1] - axi[x + 1] - 2 * ax[x + 1] - axa[x + 1];
                            // Border rows and columns are never written and stay 0 from the array
                            // allocation.
                            result[y][x] = Math.sqrt(gx * gx + gy * gy) / 4;
                        }
                    }
                    break;
                case 3: // gradient filter
                    dims = new int[]{orig.length, orig[0].length};
                    result = (double[][]) Array.newInstance(double.class, dims);
                    for (int y = 1; y < orig.length - 1; ++y) {
                        double[] axi = orig[y - 1], axa = orig[y + 1];
                        for (int x = 1; x < axa.length - 1; ++x) {
                            // Only the rows above and below are compared; the centre row and the
                            // border stay out of the result.
                            result[y][x] = Math.abs(axi[x] - axa[x]);
                        }
                    }
                    break;
                case 4: // weak morphological gradient on gray-scale
                    dims = new int[]{orig.length, orig[0].length};
                    result = (double[][]) Array.newInstance(double.class, dims);
                    for (int y = 1; y < orig.length - 1; ++y) {
                        double[] axi = orig[y - 1], ax = orig[y], axa = orig[y + 1];
                        for (int x = 1; x < axa.length - 1; ++x) {
                            double minter = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(axi[x - 1], axi[x]), axi[x + 1]), ax[x - 1]), ax[x]), ax[x + 1]), axa[x - 1]), axa[x]), axa[x + 1]),
                                    maxter = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(axi[x - 1], axi[x]), axi[x + 1]), ax[x - 1]), ax[x]), ax[x + 1]), axa[x - 1]), axa[x]), axa[x + 1]);
                            // Max minus min over the 3x3 neighbourhood, so the value is never
                            // negative.
                            result[y][x] = maxter - minter;
                        }
                    }
                    break;
                default:
                    throw new RuntimeException("the value for the matrix operation is too high (" + getParam(P_CALC_MAT).getInt() + ")");
            }
        } catch (RuntimeException re) {
            // we could not process the orig --> return it
            logger.logThrowable(Logger2.WARN, "cannot genearte calculation matrix, return original image for calculation.", re);
            // Every RuntimeException above, including the one for an unknown calc value, ends
            // here, so the quantil is then computed on the unfiltered image.
            result = orig;
        }

        // debug the image
        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(result), "calculation matrix"));
        }

        return result;
    }

    /**
     * returns the quantil-border by identifying the quantil class
     */
    public double getQuantilBorder(double[][] orig) {
        // debug the image
        if (logger.isTraceEnabled()) {
            logger.log(Logger2.TRACE, AppenderFactory.createAppender(HybridImage.fromDoubles(orig), "input before size normalization"));
        }

        // the matrix for calculation of the quantils
        double[][] matrixUsed = computeCalculationMatrix(orig);

        // compute the sum inside the rows from up/down
        double a[] = new double[matrixUsed.length];
        for (int y = 0; y < a.length; ++y) {
            a[y] = VectorUtil.sum(matrixUsed[y]);
        }

        // make the cumulative sum from it
        double b[] = new double[a.length];
        // b[0] needs at least one row, and the search below reads b[1], so two rows are the
        // minimum.
        b[0] = a[0];
        for (int y = 1; y < b.length; ++y) {
            b[y] = b[y - 1] + a[y];
        }

        // and norm the slices
        double alpha = b[b.length - 1];
        for (int y = 0; y < b.length; ++y) {
            b[y] /= alpha;
        }

        // locate the refered quantil within the slices
        double q = getParam(P_Q).getDouble();
        // The search starts at y = 1 and never tests b[0]. It stops at the first y with b[y] >= q,
        // so any q <= 1 stays inside the array and q > 1 runs past its end.
        int y = 0;
        do {
            ++y;
        } while (b[y] < q);
        double off = (y - 1) * (b[y] - q);
        return (off + (q - b[y - 1]) * y) / (b[y] - b[y - 1]);
    }

    /**
     * pre-process an image by squashing it above and under the mainbody.
     * the method generates a new HybridImage only by the use of
     * the (analytic) functionYofX.
     *
     * @param input the image to process
     *
     * @return the normalized image
     *
     */
    @Override
    public HybridImage preProcess(HybridImage input) {
        // generate the function
        double[][] dbls = input.getDoubleData();
        // Fractional row of the input at which the ink reaches quantil q.
        double qb = getQuantilBorder(dbls);
        logger.log(Logger2.TRACE, "border: " + qb);
        AbstractRealFunction functionYofX = getFunction(qb);

        // squash with the function
        double[][] normalizedImage = applyFunction(dbls, functionYofX);

        // debug-image
        if (debugImages != null) {
            debugImages.clear();
            HybridImage debugImage = HybridImage.fromDoubles(normalizedImage);
            debugImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "squashed image around height " + (int) Math.round(qb) + ".");
            debugImages.add(debugImage);
        }

        // The returned image is a separate object from the one stored as debug image.
        return HybridImage.fromDoubles(normalizedImage);
    }

    /**
     * applys the given function YofX to the image. Before <br> stage 1:
     * aaaaaaaaaa (-ascender) <br> bbbbbbbbbb (over mainbody, beta) <br> cccccccccc
     * (middle mainbody) <br> dddddddddd (under mainbody, alpha) <br> eeeeeeeeee
     * (descender)<br> <br> stage 2: cccccccccc<br> dddddddddd<br> <br>
     * Stage 3: bbbbbbbbbb<br> cccccccccc<br> dddddddddd<br> eeeeeeeeee<br> the
     * function fx maps every row of the new image to a (real) row of the old
     * image. Rows between two old rows are combined linearly, rows outside of
     * the old image are zero.
     *
     * @return the waved image
     */
    private double[][] applyFunction(final double[][] oldImage, AbstractRealFunction fx) {
        // the return value
        double[][] newImage = new double[getParam(P_ASC).getInt() + getParam(P_MB_HIGH).getInt() + getParam(P_MB_LOW).getInt() + getParam(P_DESC).getInt()][oldImage[0].length];

        // sort the values from the old frame inside of the new one by the
        // transformation given from the function
        double yvalues[] = fx.sampleRange(0, 1, newImage.length);
        // Zero row used for source rows that fall outside the old image.
        double undef[] = new double[oldImage[0].length];
        for (int y = 0; y < newImage.length; ++y) {
            double d = yvalues[y];
            // d is an integer only when yt == yb. Infinite values from the atanh squash cast to
            // Integer.MAX_VALUE or MIN_VALUE, so the row falls in the first branch and stays zero.
            int yt = (int) Math.ceil(d);
            int yb = (int) Math.floor(d);

            double[] n = newImage[y];
            if (yt == yb) {
                // the simplest case
                if (yb < oldImage.length && yb >= 0) {
                    System.arraycopy(oldImage[yb], 0, n, 0, n.length);
                }
            } else if (yb < oldImage.length || yt >= 0) {
                // two sources from the old image - linear combination
                double lb = yt - d;
                // Here yt = yb + 1, so the weights sum to 1. For d = 2.25, row 2 gets weight 0.75
                // and row 3 gets 0.25.
                double ub = d - yb;
                // A source row outside the image contributes 0, so the output fades toward 0 at
                // the image edges.
                double[] ob = yb < oldImage.length && yb >= 0 ? oldImage[yb] : undef;
                double[] ot = yt < oldImage.length && yt >= 0 ? oldImage[yt] : undef;

                for (int x = 0; x < n.length; ++x) {
                    n[x] = lb * ob[x] + ub * ot[x];
                }
            }
        }

        return newImage;
    }

    /**
     * (de-)activates the debug-mode for this PreProcess
     *
     * @param flag if true, debug-images will be stored internally and can (or
     * better should) be returned by {@link #getDebugImages()}. If false, all
     * already stored debug images are deleted internally and further images
     * will not be recorded
     */
    @Override
    public void setDebugFlag(boolean flag) {
        if (flag) {
            // A new list each time, so images stored earlier are dropped.
            debugImages = new ArrayList<>();
        } else {
            debugImages = null;
        }
    }

    /**
     * returns debug-images, if the debug-mode was activated. See
     * {@link #setDebugFlag(boolean)} to &nbsp; activate the debug
     * &nbsp;mode.
     *
     * @return the images or null
     */
    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * All mode methods delegate to modeHandler, which exists only after init().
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

    AbstractRealFunction getFunction(double qb) {
        // The lower mainbody height is passed as upperBound. It is the distance below the quantil
        // row at which the descender squash starts.
        return new FunctionYofXMainBodyNormalizer(qb, getParam(P_MB_LOW).getInt(), getParam(P_MB_HIGH).getInt(), getParam(P_ASC).getInt(), getParam(P_DESC).getInt());
    }

    /**
     * a function which squashes the input if it lies above the upper or under
     * the lower mainbody edge around the quantil border. the values between
     * will be forwarded as direct copies
     *
     */
    private class FunctionYofXMainBodyNormalizer extends AbstractRealFunction {

        private final double offset;
        private final int upperBound;
        private final int mbHigh;
        private final int asc;
        private final int desc;
        private final int ascPlusMainBody;

        public FunctionYofXMainBodyNormalizer(double offset, int upperBound, int mbHigh, int asc, int desc) {
            super();
            // Together with the +0.5 in valueAt, output row asc + mbHigh maps to qb + 1. With asc
            // = mbHigh = 20 and qb = 30, valueAt(40) = 31.
            this.offset = 0.5 + offset;
            this.upperBound = upperBound;
            this.mbHigh = mbHigh;
            this.asc = asc;
            this.desc = desc;
            this.ascPlusMainBody = asc + mbHigh;
        }

        /**
         * an implementation of the inverse hyperbolic tangent, returning
         * positive infinity where the result is not a number
         */
        private static double atanh(double y) {
            // In valueAt the argument is never negative. y = 1 gives log of infinity, and y > 1
            // gives a negative ratio whose log is NaN, which is mapped to positive infinity below.
            double d = 0.5 * Math.log((1.0 + y) / (1.0 - y));
            return Double.isNaN(d) ? Double.POSITIVE_INFINITY : d;
        }

        @Override
        public final double valueAt(double x) {
            // position relative to the quantil row of the output
            x = x - asc - mbHigh + 0.5;

            // prepare
            double coeff, f;

            // compute
            if (x < 0) {
                // More than mbHigh rows above the quantil row.
                if (x < -mbHigh) {
                    // within the ascender: squash by the inverse hyperbolic tangent
                    coeff = offset - mbHigh;
                    f = asc;
                    // At x = -mbHigh this equals the mainbody branch, and the slope there is 1, so
                    // the mapping joins the mainbody without a kink. It diverges where the
                    // argument reaches 1, i.e. asc rows further up.
                    x = coeff - atanh(-(x + mbHigh) / asc) * f;
                } else {
                    // within the upper mainbody
                    x = x + offset;
                }
            } else if (x > upperBound) {
                // within the descender: squash by the inverse hyperbolic tangent
                coeff = offset + upperBound;
                f = desc;
                // Joins the lower mainbody at x = upperBound with value and slope equal, and
                // diverges desc rows further down.
                x = atanh((x - upperBound) / desc) * f + coeff;
            } else {
                // within the lower mainbody
                x = x + offset;
            }

            return x;
        }

    }

    /**
     * function for testing the squashing
     *
     * @param args
     */
    public static void main(String[] args) {
        // <editor-fold defaultstate="collapsed" desc="first test">
        MainBodyNormalizer mbn = new MainBodyNormalizer();
        // qb = 0 places the quantil border at input row 0.
        AbstractRealFunction yofx = mbn.getFunction(0);
        double[] xv = new double[600];
        for (int x = 0; x < xv.length; ++x) {
            // 600 samples from 0 to 59.9 in steps of 0.1.
            xv[x] = x / 10.;
        }

        double[] yv = yofx.valuesAt(xv);
        for (int y = 0; y < yv.length; ++y) {
            // Values beyond ±100 are folded by sine to keep the plot bounds finite. The sine of an
            // infinity is NaN, which is why the NaN test must come after this fold.
            if (Math.abs(yv[y]) > 100) {
                yv[y] = 100 * Math.sin(yv[y]);
            }
            if (Double.isNaN(yv[y])) {
                yv[y] = 0;
            }
        }
        FunctionPlotter2D.plotData(MatrixUtil.transpose(new double[][]{xv, yv}), new FunctionPlotter2D.PlotBounds(0, 60, VectorUtil.minMaxDoubles(yv).first, VectorUtil.minMaxDoubles(yv).second), 260, 200, FunctionPlotter2D.PlotType.LINES, 20, 16, "%4.0f", "%4.0f");

        // </editor-fold>
        double[][] last = null;
        // <editor-fold defaultstate="collapsed" desc="second test">
        for (IImagePreProcess mbnb : new IImagePreProcess[]{new BasicMainBodyNormalizer(), new MainBodyNormalizer()}) {
            // prepare the heights
            mbnb.setParamSet(mbnb.getDefaultParamSet(new ParamSet()));
            mbnb.init();

            // image
            HybridImage input = HybridImage.fromPath("data/iam_sets/words/train/a01-000u-01-00.png");
            mbnb.setDebugFlag(true);

            HybridImage i2 = input.copy();
            // Vertically flipped copy; its output is flipped back below for comparison with the
            // output of the unflipped image.
            HybridImage i3 = HybridImage.fromDoubles(MatrixUtil.reverseRows(i2.getDoubleData()));

            // pre-process (the both images)
            HybridImage[] out = new HybridImage[]{mbnb.preProcess(i2), mbnb.preProcess(i3)};

            logger.log(Logger2.INFO, AppenderFactory.createAppender(out[0].copy(), mbnb.getClass().getSimpleName() + ":image 1"));
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(out[1].copy(), mbnb.getClass().getSimpleName() + ":image 2"));

            // <editor-fold defaultstate="collapsed" desc="comparision">
            {
                double[][] dbl = out[0].getDoubleData();
                logger.log(Logger2.INFO, "size: [" + dbl.length + ":" + dbl[0].length + "]");
            }

            double[][] dbr = MatrixUtil.rowwiseSubtract(out[0].getDoubleData(), MatrixUtil.reverseRows(out[1].getDoubleData())),
                    dbl = MatrixUtil.rowwiseMultiply(dbr, dbr);
            logger.log(Logger2.INFO, "difference: " + MatrixUtil.sum(dbl));
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(HybridImage.fromDoubles(dbl), mbnb.getClass().getSimpleName() + ":difference"));
            if (last != null) {
                dbr = MatrixUtil.rowwiseSubtract(out[0].getDoubleData(), last);
                dbl = MatrixUtil.rowwiseMultiply(dbr, dbr);
                logger.log(Logger2.INFO, "difference: " + MatrixUtil.sum(dbl));
                logger.log(Logger2.DEBUG, AppenderFactory.createAppender(HybridImage.fromDoubles(dbl), mbnb.getClass().getSimpleName() + ":difference of both preprocs"));
            } else {
                // Only the first preprocessor's output is stored, so the second pass compares
                // against it.
                last = out[0].getDoubleData();
            }
            // </editor-fold>
        }
        logger.log(Logger2.WARN, AppenderFactory.createAppender());

        // </editor-fold>
    }
}
