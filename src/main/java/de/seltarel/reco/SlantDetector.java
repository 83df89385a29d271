/*
 * Estimates the slant angle of a 2D intensity plane (double, float or byte). It averages the
 * directions of Sobel gradients that lie within a set angle of the horizontal, shears the input by
 * the accumulated correction and repeats until the correction is small, the iteration limit is
 * reached or termination is requested. Configuration lives in instance fields that are set
 * directly or loaded by init() from a ParamSet under a prefix, and getDefaultParamSet() publishes
 * the same fields as defaults. The Gaussian blurrer is rebuilt whenever blur settings change while
 * blurring is on. A static override can replace the background color that init() reads, for every
 * instance.
 */
package de.seltarel.reco;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.Babbler;

import de.seltarel.imaging.algo.inverse_gray_matrix.GaussianBlurrer;
import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.preproc.resampling.Resampler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Detects the slant of an image by iteratively evaluating Sobel gradients
 * and shearing the image by the accumulated slant.
 */
public class SlantDetector implements IParamSetHandler, Serializable {

    // parameter IDs
    public static final String FILTER_ANGLE_ID = "filter_angle";
    /**
     * Each ID is looked up with getParamPrefix() prepended, so init() and getDefaultParamSet() use
     * the same keys only while the prefix stays unchanged between them.
     */
    public static final String MAX_ITER_NUM_ID = "max_iter_num";
    public static final String EPSILON_ID = "epsilon";
    public static final String BG_COLOR_ID = "bg_color";
    public static final String MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID = "min_with_height_ratio_for_slant_detection";
    public static final String USE_GAUSSIAN_BLUR_ID = "use_gaussian_blur";
    public static final String GAUSSIAN_BLUR_SDEV_ID = "gausian_blur_sdev";
    public static final String GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID = "gaussian_blur_cut_off_epsilon";

    private static final long serialVersionUID = 1L;

    /** global static specific parameters overloading (eg. if bgColor is needed and not set)*/
    public static boolean overrideBGColor = false;
    /**
     * Static and therefore shared by all instances; it is consulted only inside init() when a
     * ParamSet is present, so instances already initialised keep their background color.
     */
    public static double overrideBGColorValue = 0;

    /** global static specific parameters overloading (eg. if bgColor is needed and not set)*/
    public static boolean isOverrideBGColor() {
        return overrideBGColor;
    }

    public static void setOverrideBGColor(boolean overrideBGColor) {
        SlantDetector.overrideBGColor = overrideBGColor;
    }

    public static double getOverrideBGColorValue() {
        return overrideBGColorValue;
    }

    public static void setOverrideBGColorValue(double overrideBGColorValue) {
        SlantDetector.overrideBGColorValue = overrideBGColorValue;
    }

    /**
     * terminate property (for non-automatic processing)
     */
    private boolean terminate = false;

    /* default parameters */
    private double filterAngle = Math.PI / 4.0;
    /**
     * Upper bound on measure-and-shear rounds; with 0 or less the loop never runs and every detect
     * method returns atan(0) = 0.
     */
    private int maxIterNum = 5;
    /** convergence detection threshold (final slant angle correction below)*/
    private double epsilon = 0.03;
    /**
     * Values below -0.5 select MatrixShear in the detect methods and other values select
     * Resampler; in detectSlantByte it also yields the fill byte, e.g. 0.0 gives 255 and 1.0 gives
     * 0.
     */
    private double bgColor = 0.0;
    /**
     * Compared against sizes[0] / sizes[1] of the plane; with the default 0.0 no non-negative
     * ratio is below it, so the check never returns early.
     */
    private double minWidthHeightRatioForSlantDetection = 0.0;

    private boolean useGaussianBlur = false;
    /** standard deviation support for gaussian filter*/
    private double gaussianBlurSDev = 1.0;
    /** cut-off support for gaussian filter*/
    private double gaussianBlurCutOffEpsilon = 0.001;
    /**
     * Must be non-null whenever useGaussianBlur is true, because the detect methods call blur on
     * it without a null check; the setters and init() rebuild it to keep that pairing.
     */
    private GaussianBlurrer gaussianBlurrer = null;
    
    /** paramaeter set filled via defaults, configurator object or dynamics set from the outside*/
    private transient ParamSet paramSet = null;
    /** parameter prefix*/
    private transient String paramPrefix = "";

    // properties
    @Override
    public boolean isTerminated() {
        return terminate;
    }

    @Override
    public void setTerminate(boolean terminated) {
        // Only this setter writes the flag, so setTerminate(true) makes every later detection on
        // this instance return NaN or stop early until it is set back to false.
        terminate = terminated;
    }

    public double getFilterAngle() {
        return filterAngle;
    }

    public void setFilterAngle(double filterAngle) {
        this.filterAngle = filterAngle;
    }

    public int getMaxIterNum() {
        return maxIterNum;
    }

    public void setMaxIterNum(int maxIterNum) {
        this.maxIterNum = maxIterNum;
    }

    public double getEpsilon() {
        return epsilon;
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }

    public double getBgColor() {
        return bgColor;
    }

    public void setBgColor(double bgColor) {
        this.bgColor = bgColor;
    }

    /** config property*/
    public double getMinWidthHeightRatioForSlantDetection() {
        return minWidthHeightRatioForSlantDetection;
    }

    /** config property*/
    public void setMinWidthHeightRatioForSlantDetection(double minWidthHeightRatioForSlantDetection) {
        this.minWidthHeightRatioForSlantDetection = minWidthHeightRatioForSlantDetection;
    }

    public boolean isUseGaussianBlur() {
        return useGaussianBlur;
    }

    /**
     * config preparation property
     * @param useGaussianBlur
     */
    public void setUseGaussianBlur(boolean useGaussianBlur) {
        // The blurrer is built from the sdev and cut-off current at call time; later changes to
        // those still rebuild it because useGaussianBlur is then true, while turning blur off
        // leaves the old blurrer in place unused.
        this.useGaussianBlur = useGaussianBlur;
        // if set, ensure that gaussian blurrer is instanciated
        if (this.useGaussianBlur) {
            this.gaussianBlurrer = new GaussianBlurrer(
                    this.gaussianBlurSDev,
                    this.gaussianBlurCutOffEpsilon);
        }
    }

    /** config property*/
    public double getGaussianBlurSDev() {
        return gaussianBlurSDev;
    }

    /** config property*/
    public void setGaussianBlurSDev(double gaussianBlurSDev) {
        this.gaussianBlurSDev = gaussianBlurSDev;
        // ensure that a new gaussian blurrer is instanciated 
        // if the blurring feature is enabled
        if (this.useGaussianBlur) {
            this.gaussianBlurrer = new GaussianBlurrer(
                    this.gaussianBlurSDev,
                    this.gaussianBlurCutOffEpsilon);
        }
    }

    /** config property*/
    public double getGaussianBlurCutOffEpsilon() {
        return gaussianBlurCutOffEpsilon;
    }

    /** config property*/
    public void setGaussianBlurCutOffEpsilon(double gaussianBlurCutOffEpsilon) {
        this.gaussianBlurCutOffEpsilon = gaussianBlurCutOffEpsilon;
        // ensure that a new gaussian blurrer is instanciated 
        // if the blurring feature is enabled
        if (this.useGaussianBlur) {
            this.gaussianBlurrer = new GaussianBlurrer(
                    this.gaussianBlurSDev,
                    this.gaussianBlurCutOffEpsilon);
        }
    }

    /** for preparation and debugging (visualization mainly)*/
    public GaussianBlurrer getGaussianBlurrer() {
        return gaussianBlurrer;
    }

    /**
     * for preparation purposes
     * @param gaussianBlurrer
     */
    public void setGaussianBlurrer(GaussianBlurrer gaussianBlurrer) {
        // A blurrer set here is replaced as soon as sdev or cut-off is changed through their
        // setters while blurring is on, and again by init().
        this.gaussianBlurrer = gaussianBlurrer;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes the same eight configuration values that equals compares, using the IEEE bit
        // patterns of the doubles, so equal detectors hash alike; the terminate flag, blurrer,
        // parameter set and prefix take no part.
        final int prime = 29;
        int result = 7;
        long temp;
        temp = Double.doubleToLongBits(filterAngle);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + maxIterNum;
        temp = Double.doubleToLongBits(epsilon);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bgColor);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(minWidthHeightRatioForSlantDetection);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (useGaussianBlur ? 1 : 0);
        temp = Double.doubleToLongBits(gaussianBlurSDev);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gaussianBlurCutOffEpsilon);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // SlantDetector.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SlantDetector other = (SlantDetector) obj;
        // Comparing bit patterns treats two NaN values as equal and 0.0 and -0.0 as different,
        // unlike ==.
        if (Double.doubleToLongBits(this.filterAngle) != Double.doubleToLongBits(other.filterAngle)) {
            return false;
        }
        if (this.maxIterNum != other.maxIterNum) {
            return false;
        }
        if (Double.doubleToLongBits(this.epsilon) != Double.doubleToLongBits(other.epsilon)) {
            return false;
        }
        if (Double.doubleToLongBits(this.bgColor) != Double.doubleToLongBits(other.bgColor)) {
            return false;
        }
        if (Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) != Double.doubleToLongBits(other.minWidthHeightRatioForSlantDetection)) {
            return false;
        }
        if (this.useGaussianBlur != other.useGaussianBlur) {
            return false;
        }
        if (Double.doubleToLongBits(this.gaussianBlurSDev) != Double.doubleToLongBits(other.gaussianBlurSDev)) {
            return false;
        }
        if (Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) != Double.doubleToLongBits(other.gaussianBlurCutOffEpsilon)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.belmezo.misc.types.IParamSetHandler#init()
     */
    @Override
    public void init() {
        // get parameter supply
        ParamSet paramSet = getParamSet();

        // ensure we've got a param set
        if (paramSet != null) {
            // get params from param set and store their values in instance members
            filterAngle = paramSet.getParam(getParamPrefix() + FILTER_ANGLE_ID).getDouble();
            // Each value read from the set overwrites its field, so values given through the
            // setters before init() are lost whenever a ParamSet is attached; with no set, the
            // fields keep their current values and only the blurrer is prepared below.
            Babbler.babble("filterAngle:" + filterAngle);
            maxIterNum = paramSet.getParam(getParamPrefix() + MAX_ITER_NUM_ID).getInt();
            Babbler.babble("maxIterNum:" + maxIterNum);
            epsilon = paramSet.getParam(getParamPrefix() + EPSILON_ID).getDouble();
            Babbler.babble("epsilon:" + epsilon);
            bgColor = paramSet.getParam(getParamPrefix() + BG_COLOR_ID).getDouble();
            // The static override is applied after the set's value is read, so it wins over the
            // configured background entry; the replaced value is logged first.
            if (overrideBGColor) {
                Babbler.babble("overriding bg color: " + bgColor + " -> " + overrideBGColorValue);
                bgColor = overrideBGColorValue;
            }
            Babbler.babble("bgColor:" + bgColor);
            minWidthHeightRatioForSlantDetection = paramSet.getParam(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID).getDouble();
            Babbler.babble("minWidthHeightRatioForSlantDetection:" + minWidthHeightRatioForSlantDetection);
            // The flag is written directly rather than through setUseGaussianBlur, which is why
            // the blurrer is built once after all values are loaded.
            useGaussianBlur = paramSet.getParam(getParamPrefix() + USE_GAUSSIAN_BLUR_ID).getBoolean();
            Babbler.babble("useGaussianBlur:" + useGaussianBlur);
            gaussianBlurSDev = paramSet.getParam(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID).getDouble();
            Babbler.babble("gaussianBlurSDev:" + gaussianBlurSDev);
            gaussianBlurCutOffEpsilon = paramSet.getParam(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID).getDouble();
            Babbler.babble("gaussianBlurCutOffEpsilon:" + gaussianBlurCutOffEpsilon);
        }

        // ensure a gaussian blurrer instance if we're operating with it
        if (useGaussianBlur) {
            // prepare internal blurrer
            gaussianBlurrer
                    = new GaussianBlurrer(
                            gaussianBlurSDev,
                            gaussianBlurCutOffEpsilon);
        }
    }

    /**
     * @param paramSet
     * @see com.belmezo.misc.types.IParamSetHandler#getDefaultParamSet(com.belmezo.misc.param.ParamSet)
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet paramSet) {
        // fill param set using current member values as defaults
        paramSet.setParam(new Param(getParamPrefix() + FILTER_ANGLE_ID, "filter angle: only smaller contributions will be used", filterAngle), false);
        // The fields' current values become the defaults, so calling this after init() or the
        // setters publishes the active configuration; the set passed in is filled and returned.
        paramSet.setParam(new Param(getParamPrefix() + MAX_ITER_NUM_ID, "maximum number of iterations", maxIterNum, true), false);
        paramSet.setParam(new Param(getParamPrefix() + EPSILON_ID, "epsilon for loop abort criterion", epsilon), false);
        paramSet.setParam(new Param(getParamPrefix() + BG_COLOR_ID, "used background color 0.0: white, 1.0:black; -1.0 means computed", bgColor), false);
        paramSet.setParam(new Param(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID, "minimum width-height-ratio for slant detection", minWidthHeightRatioForSlantDetection), false);
        paramSet.setParam(new Param(getParamPrefix() + USE_GAUSSIAN_BLUR_ID, "use gaussian blur before slant detection", useGaussianBlur), false);
        paramSet.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID, "gaussian blur standard deviation", gaussianBlurSDev), false);
        paramSet.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID, "cut off epsilon for gaussian blur kernel", gaussianBlurCutOffEpsilon), false);

        return paramSet;
    }

    /**
     * @see com.belmezo.misc.types.IParamSetHandler#getParamPrefix()
     */
    @Override
    public String getParamPrefix() {
        return this.paramPrefix;
    }

    /**
     * @param string 
     * @see com.belmezo.misc.types.IParamSetHandler#setParamPrefix(java.lang.String)
     */
    @Override
    public void setParamPrefix(String string) {
        // Set this before init() and getDefaultParamSet(), since both build every key from it.
        this.paramPrefix = string;
    }

    /**
     * @param paramSet 
     * @see com.belmezo.misc.types.IParamSetHandler#setParamSet(com.belmezo.misc.param.ParamSet)
     */
    @Override
    public void setParamSet(ParamSet paramSet) {
        this.paramSet = paramSet;
    }

    /**
     * @see com.belmezo.misc.types.IParamSetHandler#getParamSet()
     */
    @Override
    public ParamSet getParamSet() {
        // paramSet and paramPrefix are transient: readObject restores the prefix to an empty
        // string so key building never concatenates null, while the set stays null, so a restored
        // detector keeps its serialized values when init() runs.
        return this.paramSet;
    }

    /**
     * method: private void readObject(ObjectInputStream stream)...
     * @param stream 
     * @throws java.io.IOException 
     * @throws java.lang.ClassNotFoundException 
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // read serial form
        stream.defaultReadObject();

        // supply transient defaults again
        paramPrefix = "";
    }

    /**
     * method: public double detectSlant(double[][] plane, TerminateControl terminateControl)
     * 
     * @param plane
     * @param terminateControl
     */
    public double detectSlant(
            double[][] plane,
            TerminateControl terminateControl) {
        // Accumulates tangents (shear factors) across iterations, not angles; it becomes an angle
        // only at the end via atan.
        double slant = 0.0;

        // NaN at entry separates a cancelled run from a measured zero slant.
        if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
            return Double.NaN;
        }

        // Size reduction runs only when RecoGlobals.threadCount is positive; each pass halves the
        // plane via rescaleUniform until width times height times 8 no longer exceeds that value.
        // The multipliers 8, 4 and 1 in the three variants equal the element sizes in bytes of
        // double, float and byte. The plane needs at least one row, because plane[0] is read here
        // and sobel[0] later.
        if (RecoGlobals.threadCount > 0) {
            while (plane[0].length * plane.length * 8 > RecoGlobals.threadCount) {
                plane = MatrixUtil.rescaleUniform(plane, 0.5D);
            }
        }

        // check width-height condition if not deactivated
        int[] sizes = MatrixUtil.sizeOf(plane);
        // This early 0.0 means no slant was measured, not cancellation; it comes before blurring,
        // so rejected planes cost no filtering.
        if ((double) sizes[0] / (double) sizes[1] < minWidthHeightRatioForSlantDetection) {
            return 0.0;
        }

        // blur if wanted
        if (useGaussianBlur) {
            // The blurred plane replaces the local reference and is the source both for the first
            // measurement and for every later shear.
            plane = gaussianBlurrer.blur(plane);
        }

        // copy data (the working matrix is replaced by sheared versions of the plane)
        double[][] sobel = MatrixUtil.copyMatrix(plane);

        // read locals for fast access
        int maxIterNum = this.maxIterNum;
        // Comparing |gradY/gradX| with tan(filterAngle) keeps only gradients whose direction lies
        // within filterAngle of the x axis; the default π/4 gives a bound of 1, i.e. 45 degrees
        // either side.
        double filterAngleTangens = Math.tan(filterAngle);
        double epsilon = this.epsilon;
        double bgColor = this.bgColor;

        // start iteration
        for (int iterationIndex = 0; iterationIndex < maxIterNum; iterationIndex++) {
            // get size
            int width = sobel[0].length;
            int height = sobel.length;

            // After the pixel loop, sumAngles becomes the magnitude-weighted mean of -gradY/gradX
            // over the accepted inner pixels, and sumFactors holds the total weight.
            double sumAngles = 0.0, sumFactors = 0.0;

            // iterate over inner pixels
            for (int y = 1; y < height - 1; y++) {
                double[] rowUp = sobel[y - 1];
                double[] rowMid = sobel[y];
                double[] rowLow = sobel[y + 1];
                // Border pixels are skipped because each 3x3 kernel reads neighbours on all sides;
                // a plane narrower or shorter than 3 adds nothing, leaves the mean at 0 and, for
                // positive epsilon, stops at the first convergence check with result 0.
                for (int x = 1; x < width - 1; x++) {
                    // apply sobel filter 2 times
                    double gradX
                            = rowUp[x + 1]
                            + 2 * rowMid[x + 1]
                            + rowLow[x + 1]
                            - rowUp[x - 1]
                            - 2 * rowMid[x - 1]
                            - rowLow[x - 1];
                    double gradY
                            = rowLow[x - 1]
                            + 2 * rowLow[x]
                            + rowLow[x + 1]
                            - rowUp[x - 1]
                            - 2 * rowUp[x]
                            - rowUp[x + 1];

                    // The gradient magnitude weights each pixel, so strong edges dominate the
                    // average while flat areas contribute next to nothing.
                    double factor = Math.sqrt(gradX * gradX + gradY * gradY);
                    // Pixels with gradX exactly zero are skipped, which avoids division by zero
                    // and drops purely vertical gradients.
                    if (Math.abs(gradX) > 0) {
                        double angle = gradY / gradX;
                        if (Math.abs(angle) < filterAngleTangens) {
                            sumFactors += factor;
                            // Example: gradX = 4 and gradY = 1 give angle 0.25 (inside the default
                            // bound 1) and factor sqrt(17) ≈ 4.12, so sumFactors grows by 4.12 and
                            // sumAngles falls by about 1.03; that pixel alone would give a mean of
                            // -0.25.
                            sumAngles -= angle * factor;
                        }
                    }
                }
            }

            // Without accepted pixels both sums stay 0, and this guard avoids 0/0 = NaN; the mean
            // stays 0 and convergence follows.
            if (sumFactors > 0.0) {
                sumAngles /= sumFactors;
            }

            // convergence detection
            if (Math.abs(Math.atan(sumAngles)) < epsilon || isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                // Convergence compares the angle atan(mean) with epsilon (default 0.03 rad, about
                // 1.7 degrees); the correction that triggers this break is not added to slant.
                break;
            }

            // add slant detected in this run
            slant += sumAngles;

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

            // shear the plane by the accumulated slant
            if (bgColor < -0.5) {
                // Each shear starts from the unsheared (possibly blurred) plane with the full
                // accumulated slant rather than from the previous result, so resampling errors do
                // not compound; MatrixShear receives the angle -atan(slant), while Resampler
                // receives the tangent -slant directly.
                sobel = MatrixShear.shearByAngle(plane, -Math.atan(slant), bgColor);
            } else {
                sobel = Resampler.resampleDoubles(plane, -slant, bgColor);
            }

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

        }

        // Example: rounds measuring 0.1 and then 0.02 (atan 0.02 < 0.03 stops) leave slant at 0.1
        // and return atan(0.1) ≈ 0.0997 rad. Reaching maxIterNum without convergence returns the
        // accumulated slant without measuring the last shear.
        return Math.atan(slant);

    }

    /**
     * method: public double detectSlant(double[][] plane)...
     * @param plane
     */
    public double detectSlant(double[][] plane) {
        // Passes no external control, so only the instance flag can cancel.
        return detectSlant(plane, null);
    }

    /**
     * method: public float detectSlantFloat(float[][] plane, TerminateControl terminateControl)...
     * @param plane
     * @param terminateControl
     */
    public float detectSlantFloat(
            float[][] plane,
            TerminateControl terminateControl) {
        // Single-precision mirror of the double variant: the same steps, with the size limit using
        // 4 per element, rows copied via copyRows and thresholds narrowed to float once before the
        // loop.
        float slant = 0.0f;

        if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
            return Float.NaN;
        }

        if (RecoGlobals.threadCount > 0) {
            while (plane[0].length * plane.length * 4 > RecoGlobals.threadCount) {
                plane = MatrixUtil.rescale(plane, 0.5f);
            }
        }

        // check width-height condition if not deactivated
        int[] sizes = MatrixUtil.sizeOf(plane);
        if ((float) sizes[0] / (float) sizes[1] < minWidthHeightRatioForSlantDetection) {
            return 0.0f;
        }

        // blur if wanted
        if (useGaussianBlur) {
            plane = gaussianBlurrer.blur(plane);
        }

        // copy data (the working matrix is replaced by sheared versions of the plane)
        float[][] sobel = MatrixUtil.copyRows(plane);

        // read locals for fast access
        int maxIterNum = this.maxIterNum;
        float filterAngleTangens = (float) Math.tan(filterAngle);
        float epsilon = (float) this.epsilon;
        float bgColor = (float) this.bgColor;

        // start iteration
        for (int iterationIndex = 0; iterationIndex < maxIterNum; iterationIndex++) {
            // get size
            int width = sobel[0].length;
            int height = sobel.length;

            float sumAngles = 0.0f, sumFactors = 0.0f;

            // iterate over inner pixels
            for (int y = 1; y < height - 1; y++) {
                float[] rowUp = sobel[y - 1];
                float[] rowMid = sobel[y];
                float[] rowLow = sobel[y + 1];
                for (int x = 1; x < width - 1; x++) {
                    // apply sobel filter 2 times
                    float gradX
                            = rowUp[x + 1]
                            + 2 * rowMid[x + 1]
                            + rowLow[x + 1]
                            - rowUp[x - 1]
                            - 2 * rowMid[x - 1]
                            - rowLow[x - 1];
                    float gradY
                            = rowLow[x - 1]
                            + 2 * rowLow[x]
                            + rowLow[x + 1]
                            - rowUp[x - 1]
                            - 2 * rowUp[x]
                            - rowUp[x + 1];

                    // The magnitude is computed in double by Math.sqrt and narrowed back to float.
                    float factor = (float) Math.sqrt(gradX * gradX + gradY * gradY);
                    if (Math.abs(gradX) > 0) {
                        float angle = gradY / gradX;
                        if (Math.abs(angle) < filterAngleTangens) {
                            sumFactors += factor;
                            sumAngles -= angle * factor;
                        }
                    }
                }
            }

            if (sumFactors > 0.0f) {
                sumAngles /= sumFactors;
            }

            // convergence detection
            if (Math.abs((float) Math.atan(sumAngles)) < epsilon || isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

            // add slant detected in this run
            slant += sumAngles;

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

            // shear the plane by the accumulated slant
            if (bgColor < -0.5f) {
                // Same rule as the double variant: the shear gets an angle, the resampler the
                // accumulated tangent.
                sobel = MatrixShear.shearFloatByAngle(plane, -(float) Math.atan(slant), bgColor);
            } else {
                sobel = Resampler.resampleFloats(plane, -slant, bgColor);
            }

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

        }

        return (float) Math.atan(slant);

    }

    /**
     * method: public float detectSlantByte(byte[][] plane, TerminateControl terminateControl)...
     * @param planeModifySave
     * @param terminateControl
     */
    public float detectSlantByte(
            byte[][] planeModifySave,
            TerminateControl terminateControl) {
        // Byte variant: pixels are read as unsigned 0..255 through & 0xff, and the blur, copy and
        // shears work on byte planes.
        float slant = 0.0f;

        if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
            return Float.NaN;
        }

        if (RecoGlobals.threadCount > 0) {
            // Here the pixel count alone is compared with RecoGlobals.threadCount, one per byte
            // element.
            while (planeModifySave[0].length * planeModifySave.length > RecoGlobals.threadCount) {
                planeModifySave = MatrixUtil.rescale(planeModifySave, 0.5f);
            }
        }

        // check width-height condition if not deactivated
        int[] sizes = MatrixUtil.sizeOf(planeModifySave);
        if ((float) sizes[0] / (float) sizes[1] < minWidthHeightRatioForSlantDetection) {
            return 0.0f;
        }

        // blur if wanted
        if (useGaussianBlur) {
            planeModifySave = gaussianBlurrer.blur(planeModifySave);
        }

        // copy data (the working matrix is replaced by sheared versions of the plane)
        byte[][] sobel = MatrixUtil.copyMatrix(planeModifySave);

        // read locals for fast access
        int maxIterNum = this.maxIterNum;
        float filterAngleTangens = (float) Math.tan(filterAngle);
        float epsilon = (float) this.epsilon;
        float bgColor = (float) this.bgColor;
        // Math.round(255 - 255 * bgColor) maps 0.0 to 255 and 1.0 to 0; the cast keeps the low 8
        // bits, so 255 is stored as byte -1 and reads back as 255 under & 0xff. It is used only in
        // the Resampler branch.
        byte backgroundByte = (byte) Math.round(255.0 - 255.0F * bgColor);

        // start iteration
        for (int iterationIndex = 0; iterationIndex < maxIterNum; iterationIndex++) {
            // get size
            int width = sobel[0].length;
            int height = sobel.length;

            float sumAngles = 0.0f, sumFactors = 0.0f;

            // iterate over inner pixels
            for (int y = 1; y < height - 1; y++) {
                byte[] rowUp = sobel[y - 1];
                byte[] rowMid = sobel[y];
                byte[] rowLow = sobel[y + 1];
                for (int x = 1; x < width - 1; x++) {
                    // apply sobel filter 2 times
                    float gradX
                            = (rowUp[x - 1] & 0xff)
                            + 2 * (rowMid[x - 1] & 0xff)
                            + (rowLow[x - 1] & 0xff)
                            - (rowUp[x + 1] & 0xff)
                            - 2 * (rowMid[x + 1] & 0xff)
                            - (rowLow[x + 1] & 0xff);
                    // Both gradients are the negatives of those in the double and float variants
                    // (left minus right, top minus bottom); negating both leaves gradY/gradX and
                    // the magnitude unchanged, so each pixel contributes exactly as it does there.
                    float gradY
                            = (rowUp[x - 1] & 0xff)
                            + 2 * (rowUp[x] & 0xff)
                            + (rowUp[x + 1] & 0xff)
                            - (rowLow[x - 1] & 0xff)
                            - 2 * (rowLow[x] & 0xff)
                            - (rowLow[x + 1] & 0xff);

                    float factor = (float) Math.sqrt(gradX * gradX + gradY * gradY);
                    if (Math.abs(gradX) > 0) {
                        // The ratio is held in double, so the weighted term is computed in double
                        // and narrowed to float by the compound assignment below.
                        double angle = gradY / gradX;
                        if (Math.abs(angle) < filterAngleTangens) {
                            sumFactors += factor;
                            sumAngles -= factor * angle;
                        }
                    }
                }
            }

            if (sumFactors > 0.0f) {
                sumAngles /= sumFactors;
            }

            // convergence detection
            if (Math.abs((float) Math.atan(sumAngles)) < epsilon || isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

            // add slant detected in this run
            slant += sumAngles;

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

            // shear the plane by the accumulated slant
            if (bgColor < -0.5f) {
                sobel = MatrixShear.shearByteByAngle(planeModifySave, -(float) Math.atan(slant), bgColor);
            } else {
                // Resampler takes the background as the byte computed before the loop, while
                // MatrixShear takes the float bgColor.
                sobel = Resampler.resampleBytes(planeModifySave, -slant, backgroundByte);
            }

            // check for termination
            if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
                break;
            }

        }

        return (float) Math.atan(slant);

    }

    /**
     * method: public float detectSlantFloat(float[][] plane)...
     * @param plane
     */
    public float detectSlantFloat(float[][] plane) {
        // Passes no external control, so only the instance flag can cancel.
        return detectSlantFloat(plane, null);
    }

    /**
     * method: public double detectSlant(HybridImage img)...
     * @param img
     */
    public double detectSlant(HybridImage img) {
        // Only the instance flag is checked, since no TerminateControl is passed on.
        if (isTerminated()) {
            return Double.NaN;
        }

        // Any exception from reading the double data or from detection is rethrown wrapped in an
        // unchecked RuntimeException.
        try {
            return detectSlant(img.getDoubleData(), null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * method: public double detectSlant(HybridImage img, TerminateControl terminateControl)...
     * @param img
     * @param terminateControl
     */
    public double detectSlant(HybridImage img, TerminateControl terminateControl) {
        // The same check is repeated inside detectSlant; here it avoids converting the image when
        // the run is already cancelled.
        if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
            return Double.NaN;
        }

        try {
            return detectSlant(img.getDoubleData(), terminateControl);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

}
