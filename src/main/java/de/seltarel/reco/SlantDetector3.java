/*
 * Estimates a slant correction angle for a gray-scale matrix in repeated passes. Each pass
 * measures the remaining slant on a sheared copy using the configured algorithm and turns it into
 * an angle. That angle is folded into the running total by adding tangents, and the original
 * matrix is sheared by the negated total for the next pass. Settings live in fields: init() can
 * overwrite them from a ParamSet under the parameter prefix, and getDefaultParamSet() publishes
 * them as defaults. The Gaussian blurrer is derived from the blur flag, deviation and cut-off, and
 * is rebuilt by their setters and by init(). A terminate flag, and optionally a TerminateControl,
 * are polled between steps so a detection can stop early.
 */
package de.seltarel.reco;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.imaging.algo.inverse_gray_matrix.GaussianBlurrer;
import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.slant.GradientSlantDetector3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SlantDetector3 implements IParamSetHandler, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Parameter name suffixes; each is appended to getParamPrefix() when reading or publishing
     * parameters, so several detectors can share one ParamSet under different prefixes.
     */
    public static final String ALGORITHM_ID = "algorithm";
    public static final String BG_COLOR_ID = "bg_color";
    public static final String EPSILON_ID = "epsilon";
    public static final String FILTER_CENTER_ANGLE_ID = "filter_center_angle";
    public static final String FILTER_LIMIT_ID = "filter_limit";
    public static final String GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID = "gaussian_blur_cut_off_epsilon";
    public static final String GAUSSIAN_BLUR_SDEV_ID = "gausian_blur_sdev";
    public static final String MAX_ITER_NUM_ID = "max_iter_num";
    public static final String MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID = "min_with_height_ratio_for_slant_detection";
    public static final String USE_CONVEX_HULL_SLANT_CORRECTION_FOR_SHORT_WRITINGS_ID = "use_convex_hull_slant_correction_for_short_writings";
    public static final String USE_GAUSSIAN_BLUR_ID = "use_gaussian_blur";
    /**
     * Checked at the start of detectSlant and between its steps; while it is true, every
     * detectSlant overload returns NaN at entry until setTerminate(false) is called.
     */
    private boolean terminate = false;
    /**
     * Number of measure-and-shear passes in detectSlant; the same value is also handed to the
     * weighted-median estimators as their extra count argument.
     */
    private int maxIterNum = 5;

    @Override
    public boolean isTerminated() {
        return terminate;
    }

    @Override
    public void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }
    /**
     * Compared with the absolute residual angle of a pass, in radians as returned by atan; 0.03
     * rad is about 1.7 degrees, below which the loop stops.
     */
    private double epsilon = 0.03;
    /**
     * Fill value handed to MatrixShear for pixels uncovered by the shear; the published parameter
     * text describes -1 as meaning the value is computed.
     */
    private double bgColor = -1;
    /**
     * Inputs whose first size over second size falls below this get 0 without any work; with the
     * default 0 no input is skipped.
     */
    private double minWidthHeightRatioForSlantDetection = 0;
    private boolean useGaussianBlur = false;
    private double gaussianBlurSDev = 1;
    private double gaussianBlurCutOffEpsilon = 0.001;
    /**
     * Built only while useGaussianBlur is true. Switching the flag off does not clear it, so an
     * old blurrer can still take part in equals and hashCode.
     */
    private GaussianBlurrer gaussianBlurrer = null;
    private boolean useConvexHullSlantCorrectionForShortWritings = false;
    /**
     * Center and limit are passed to GradientSlantDetector3.vectorWeight, together with each
     * gradient, to weight that gradient by its direction.
     */
    private double filterCenterAngle = 0;
    private double filterLimit = Math.PI / 3;

    /**
     * Mixes the same configuration fields that equals compares. The terminate flag, prefix and
     * ParamSet are left out, so equal objects keep equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + this.maxIterNum;
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.epsilon) ^ (Double.doubleToLongBits(this.epsilon) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.bgColor) ^ (Double.doubleToLongBits(this.bgColor) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) ^ (Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) >>> 32));
        hash = 31 * hash + (this.useGaussianBlur ? 1 : 0);
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.gaussianBlurSDev) ^ (Double.doubleToLongBits(this.gaussianBlurSDev) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) ^ (Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) >>> 32));
        hash = 31 * hash + (this.gaussianBlurrer != null ? this.gaussianBlurrer.hashCode() : 0);
        hash = 31 * hash + (this.useConvexHullSlantCorrectionForShortWritings ? 1 : 0);
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.filterCenterAngle) ^ (Double.doubleToLongBits(this.filterCenterAngle) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.filterLimit) ^ (Double.doubleToLongBits(this.filterLimit) >>> 32));
        hash = 31 * hash + (this.algorithm != null ? this.algorithm.hashCode() : 0);
        return hash;
    }

    /**
     * Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ, matching
     * the doubleToLongBits hashing; the enum field is compared by identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SlantDetector3 other = (SlantDetector3) obj;
        return this.maxIterNum == other.maxIterNum && Double.doubleToLongBits(this.epsilon) == Double.doubleToLongBits(other.epsilon) && Double.doubleToLongBits(this.bgColor) == Double.doubleToLongBits(other.bgColor) && Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) == Double.doubleToLongBits(other.minWidthHeightRatioForSlantDetection) && this.useGaussianBlur == other.useGaussianBlur && Double.doubleToLongBits(this.gaussianBlurSDev) == Double.doubleToLongBits(other.gaussianBlurSDev) && Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) == Double.doubleToLongBits(other.gaussianBlurCutOffEpsilon) && (this.gaussianBlurrer == other.gaussianBlurrer || (this.gaussianBlurrer != null && this.gaussianBlurrer.equals(other.gaussianBlurrer))) && this.useConvexHullSlantCorrectionForShortWritings == other.useConvexHullSlantCorrectionForShortWritings && Double.doubleToLongBits(this.filterCenterAngle) == Double.doubleToLongBits(other.filterCenterAngle) && Double.doubleToLongBits(this.filterLimit) == Double.doubleToLongBits(other.filterLimit) && this.algorithm == other.algorithm;
    }

    public double getFilterCenterAngle() {
        return filterCenterAngle;
    }

    public void setFilterCenterAngle(double filterCenterAngle) {
        this.filterCenterAngle = filterCenterAngle;
    }

    public double getFilterLimit() {
        return filterLimit;
    }

    public void setFilterLimit(double filterLimit) {
        this.filterLimit = filterLimit;
    }

    public GradientSlantDetector3.Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(GradientSlantDetector3.Algorithm algorithm) {
        this.algorithm = algorithm;
    }
    /**
     * Package-private and defaulting to SLANT. init() sets it via valueOf on the parameter string,
     * which throws IllegalArgumentException for a name that is not a constant.
     */
    GradientSlantDetector3.Algorithm algorithm = GradientSlantDetector3.Algorithm.SLANT;

    public boolean isUseConvexHullSlantCorrectionForShortWritings() {
        return useConvexHullSlantCorrectionForShortWritings;
    }

    public void setUseConvexHullSlantCorrectionForShortWritings(boolean useConvexHullSlantCorrectionForShortWritings) {
        this.useConvexHullSlantCorrectionForShortWritings = useConvexHullSlantCorrectionForShortWritings;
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

    public double getMinWidthHeightRatioForSlantDetection() {
        return minWidthHeightRatioForSlantDetection;
    }

    public void setMinWidthHeightRatioForSlantDetection(double minWidthHeightRatioForSlantDetection) {
        this.minWidthHeightRatioForSlantDetection = minWidthHeightRatioForSlantDetection;
    }

    public boolean isUseGaussianBlur() {
        return useGaussianBlur;
    }

    /**
     * Turning blur on builds the blurrer from the current deviation and cut-off. The other two
     * setters rebuild only while the flag is on, so the order of these three calls does not
     * matter.
     */
    public void setUseGaussianBlur(boolean useGaussianBlur) {
        this.useGaussianBlur = useGaussianBlur;
        if (this.useGaussianBlur) {
            gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
        }
    }

    public double getGaussianBlurSDev() {
        return gaussianBlurSDev;
    }

    public void setGaussianBlurSDev(double gaussianBlurSDev) {
        this.gaussianBlurSDev = gaussianBlurSDev;
        if (useGaussianBlur) {
            gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
        }
    }

    public double getGaussianBlurCutOffEpsilon() {
        return gaussianBlurCutOffEpsilon;
    }

    public void setGaussianBlurCutOffEpsilon(double gaussianBlurCutOffEpsilon) {
        this.gaussianBlurCutOffEpsilon = gaussianBlurCutOffEpsilon;
        if (useGaussianBlur) {
            gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
        }
    }

    public GaussianBlurrer getGaussianBlurrer() {
        return gaussianBlurrer;
    }

    /**
     * Installs a blurrer directly; a later call to setUseGaussianBlur(true), to the deviation or
     * cut-off setter while blur is on, or to init() replaces it.
     */
    public void setGaussianBlurrer(GaussianBlurrer gaussianBlurrer) {
        this.gaussianBlurrer = gaussianBlurrer;
    }

    /**
     * Loads all ten settings from the ParamSet when one is set, then rebuilds the blurrer so it
     * reflects the loaded deviation and cut-off. Without a ParamSet, only the rebuild runs, using
     * the current field values.
     */
    @Override
    public void init() {
        ParamSet ps = getParamSet();
        if (ps != null) {
            maxIterNum = ps.getParam(getParamPrefix() + MAX_ITER_NUM_ID).getInt();
            epsilon = ps.getParam(getParamPrefix() + EPSILON_ID).getDouble();
            bgColor = ps.getParam(getParamPrefix() + BG_COLOR_ID).getDouble();
            minWidthHeightRatioForSlantDetection = ps.getParam(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID).getDouble();
            useGaussianBlur = ps.getParam(getParamPrefix() + USE_GAUSSIAN_BLUR_ID).getBoolean();
            gaussianBlurSDev = ps.getParam(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID).getDouble();
            gaussianBlurCutOffEpsilon = ps.getParam(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID).getDouble();
            filterCenterAngle = ps.getParam(getParamPrefix() + FILTER_CENTER_ANGLE_ID).getDouble();
            filterLimit = ps.getParam(getParamPrefix() + FILTER_LIMIT_ID).getDouble();
            algorithm = GradientSlantDetector3.Algorithm.valueOf(ps.getParam(getParamPrefix() + ALGORITHM_ID).getString());
        }
        if (useGaussianBlur) {
            gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
        }
    }

    /**
     * Publishes the current field values as defaults under the prefix. The algorithm is stored by
     * name, which is the form init() feeds back into valueOf.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet ps) {
        ps.setParam(new Param(getParamPrefix() + MAX_ITER_NUM_ID, "maximum number of iterations", maxIterNum, true), false);
        ps.setParam(new Param(getParamPrefix() + EPSILON_ID, "epsilon for loop abort criterion", epsilon), false);
        ps.setParam(new Param(getParamPrefix() + BG_COLOR_ID, "used background color 0.0: white, 1.0:black; -1.0 means computed", bgColor), false);
        ps.setParam(new Param(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID, "minimum width-height-ratio for slant detection", minWidthHeightRatioForSlantDetection), false);
        ps.setParam(new Param(getParamPrefix() + USE_GAUSSIAN_BLUR_ID, "use gaussian blur before slant detection", useGaussianBlur), false);
        ps.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID, "gaussian blur standard deviation", gaussianBlurSDev), false);
        ps.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID, "cut off epsilon for gaussian blur kernel", gaussianBlurCutOffEpsilon), false);
        ps.setParam(new Param(getParamPrefix() + FILTER_CENTER_ANGLE_ID, "center angle of the triangular filter", filterCenterAngle), false);
        ps.setParam(new Param(getParamPrefix() + FILTER_LIMIT_ID, "limit angle difference of the triangular filter", filterLimit), false);
        ps.setParam(new Param(getParamPrefix() + ALGORITHM_ID, "slant detection algorithm - possible values: " + Arrays.toString(GradientSlantDetector3.Algorithm.values()), algorithm.name()), false);

        return ps;
    }
    /**
     * Transient, so serialization skips it; readObject puts it back to the empty string, since
     * default deserialization would leave it null.
     */
    private transient String paramPrefix = "";

    @Override
    public String getParamPrefix() {
        return paramPrefix;
    }

    @Override
    public void setParamPrefix(String str) {
        paramPrefix = str;
    }
    /**
     * Transient as well, so a deserialized detector has no ParamSet, and init() then keeps the
     * deserialized field values.
     */
    private transient ParamSet ps = null;

    @Override
    public void setParamSet(ParamSet ps) {
        this.ps = ps;
    }

    @Override
    public ParamSet getParamSet() {
        return ps;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paramPrefix = "";
    }

    /**
     * detect slant correction using shearing only
     *
     * @param cm input matrix (in gray scale value representation - 0.0 for
     * white, 1.0 for black)
     * @param tc termination control
     * @return the detected slant correction angle
     */
    public double detectSlant(double[][] cm, TerminateControl tc) {
        // NaN marks a detection that never started, unlike the partial angle returned by later
        // termination checks.
        if (isTerminated() || (tc != null && tc.isTerminated())) {
            return Double.NaN;
        }
        // The ratio uses floating-point division: a 100 by 50 input gives 2.0. Returning 0 means
        // no correction.
        final int[] matrixSize = MatrixUtil.sizeOf(cm);
        if ((double) matrixSize[0] / matrixSize[1] < minWidthHeightRatioForSlantDetection) {
            return 0.0f;
        }

        double theta = 0.0f;

        // The blurred matrix replaces cm, so every later shear also works from the blurred image.
        if (useGaussianBlur) {
            cm = gaussianBlurrer.blur(cm);
        }
        // The first pass measures an unsheared copy. Later passes rebuild cm_tmp from cm with the
        // total angle, so resampling errors do not build up across passes.
        double[][] cm_tmp = MatrixUtil.copyMatrix(cm);

        int maxIterNum = this.maxIterNum;

        double epsilon = this.epsilon;
        double bgColor = this.bgColor;

        // Each pass yields a slant as horizontal shift over the full height. It is converted to a
        // residual angle, and the loop ends early once that angle is below epsilon.
        for (int i = 0; i < maxIterNum; i++) {

            double slant = 0.0f;
            double filterCenterAngle = this.filterCenterAngle;
            double filterLimit = this.filterLimit;
            switch (algorithm) {
                case SLANT: {
                    final int[] size = MatrixUtil.sizeOf(cm_tmp);
                    final int cols = size[0];
                    final int rows = size[1];
                    double slantSum = 0;
                    double weightSum = 0;
                    // A 3x3 Sobel filter over inner pixels only: xDiff is the right column minus
                    // the left and yDiff the lower row minus the upper, each weighted 1,2,1 and
                    // divided by 8. For xDiff 0.5 and yDiff -0.25 the slope is 0.5 and the
                    // magnitude about 0.559.
                    for (int r = 1; r < rows - 1; r++) {
                        double[] lastRow = cm_tmp[r - 1];
                        double[] curRow = cm_tmp[r];
                        double[] nextRow = cm_tmp[r + 1];
                        for (int c = 1; c < cols - 1; c++) {
                            double xDiff = (lastRow[c + 1] + 2 * curRow[c + 1] + nextRow[c + 1] - lastRow[c - 1] - 2 * curRow[c - 1] - nextRow[c - 1]) / 8f;
                            double yDiff = (nextRow[c - 1] + 2 * nextRow[c] + nextRow[c + 1] - lastRow[c - 1] - 2 * lastRow[c] - lastRow[c + 1]) / 8f;
                            double absVal = Math.sqrt(xDiff * xDiff + yDiff * yDiff);

                            // Skipping zero xDiff avoids dividing by zero, so purely vertical
                            // gradients add nothing.
                            if (Math.abs(xDiff) > 0f) {
                                double angle = GradientSlantDetector3.vectorWeight(filterCenterAngle, filterLimit, xDiff, yDiff);
                                double w = absVal * angle;
                                weightSum += w;
                                // The weight is gradient magnitude times direction weight, giving
                                // a weighted mean of the negated slope yDiff/xDiff.
                                slantSum -= w * (yDiff / xDiff);
                            }
                        }
                    }
                    // Without positive total weight, the raw sum is used rather than dividing by
                    // zero.
                    if (weightSum > 0) {
                        slant = slantSum / weightSum;
                    } else {
                        slant = slantSum;
                    }
                    // Scaling by rows-1 turns the slope into a pixel shift over the height: a
                    // slope of 0.1 on 21 rows gives 2, and the later atan(2/20) recovers
                    // atan(0.1).
                    slant *= rows - 1;
                    break;
                }
                case SLANT_WM: {
                    final int[] size = MatrixUtil.sizeOf(cm_tmp);
                    final int cols = size[0];
                    final int rows = size[1];
                    // Same Sobel gradients as the SLANT case, but the slopes and weights are
                    // collected so a weighted median can replace the mean and resist outlying
                    // edges.
                    ArrayList<Double> slantList = new ArrayList<Double>();
                    ArrayList<Double> weightList = new ArrayList<Double>();
                    for (int r = 1; r < rows - 1; r++) {
                        double[] lastRow = cm_tmp[r - 1];
                        double[] curRow = cm_tmp[r];
                        double[] nextRow = cm_tmp[r + 1];
                        for (int c = 1; c < cols - 1; c++) {
                            double xDiff = (lastRow[c + 1] + 2 * curRow[c + 1] + nextRow[c + 1] - lastRow[c - 1] - 2 * curRow[c - 1] - nextRow[c - 1]) / 8f;
                            double yDiff = (nextRow[c - 1] + 2 * nextRow[c] + nextRow[c + 1] - lastRow[c - 1] - 2 * lastRow[c] - lastRow[c + 1]) / 8f;
                            double absVal = Math.sqrt(xDiff * xDiff + yDiff * yDiff);

                            if (Math.abs(xDiff) > 0f) {
                                double w = GradientSlantDetector3.vectorWeight(filterCenterAngle, filterLimit, xDiff, yDiff);
                                double angle = w * absVal;
                                // Each entry is the raw slope, and its weight is passed to the
                                // median. Unweighted slopes are left out: unbounded, they would
                                // only stretch the median's histogram.
                                if (angle > 0) {
                                    slantList.add(-(yDiff / xDiff));
                                    weightList.add(angle);
                                }
                            }
                        }
                    }
                    // With no weighted slope the result is NaN, which is turned into 0 below; that
                    // gives a zero residual angle and ends the loop whenever epsilon is positive.
                    if (slantList.isEmpty()) {
                        slant = Double.NaN;
                    } else {
                        slant = StatUtil.weightedMedian(ArrayUtil.toDoubleArray(slantList, new double[slantList.size()]),
                                ArrayUtil.toDoubleArray(weightList, new double[weightList.size()]), maxIterNum);
                    }
                    if (Double.isNaN(slant)) {
                        slant = 0.0;
                    } else {
                        // Same height scaling as the SLANT case, so both feed the common atan
                        // conversion consistently.
                        slant *= rows - 1;
                    }
                    break;
                }
                // The remaining cases take their value from GradientSlantDetector3 unchanged, and
                // it goes through the same atan(slant/(length-1)) conversion as the two cases
                // above.
                case ANGLE: {
                    double estimateSlant = GradientSlantDetector3.estimateSlant(cm_tmp, filterCenterAngle, filterLimit);
                    slant = estimateSlant;
                    break;
                }
                case ANGLE_WM: {
                    double estimateSlantWithStat = GradientSlantDetector3.estimateSlantWithStat(cm_tmp, filterCenterAngle, filterLimit, maxIterNum);
                    slant = estimateSlantWithStat;
                    break;
                }
                case VECTOR: {
                    double estimateSlantLeastSquares = GradientSlantDetector3.estimateSlantLeastSquares(cm_tmp, filterCenterAngle, filterLimit);
                    slant = estimateSlantLeastSquares;
                    break;
                }
                default:
                    throw new IllegalArgumentException("invalid slant detection algorithm");
            }

            // Residual angle still present in the current sheared copy.
            double tempTheta = Math.atan(slant / (cm_tmp.length - 1));

            // On a first-pass break theta stays 0; on a later pass the total so far is kept.
            if (Math.abs(tempTheta) < epsilon) {
                break;
            }
            // Termination here returns the angle gathered so far rather than NaN, so callers get a
            // partial result.
            if (isTerminated() || (tc != null && tc.isTerminated())) {
                return theta;
            }
            // Shear slopes add, so the total is combined through tangents: a total of 0.1 rad (tan
            // 0.10033) plus a residual of 0.05 rad (tan 0.05004) gives atan(0.15038), about 0.1493
            // rad.
            theta = Math.atan(Math.tan(tempTheta) + Math.tan(theta));

            if (isTerminated() || (tc != null && tc.isTerminated())) {
                return theta;
            }
            // The original, not the previous copy, is sheared by the negated total angle, and the
            // next pass measures what slant remains.
            cm_tmp = MatrixShear.shearByAngle(cm, -theta, bgColor);

            if (isTerminated() || (tc != null && tc.isTerminated())) {
                return theta;
            }
        }
        // Reached after maxIterNum passes or an early break; with maxIterNum at 0 or below no pass
        // runs and 0 is returned.
        return theta;
    }

    /**
     * Same detection without an external termination control; only the object's own flag can stop
     * it.
     */
    public double detectSlant(double[][] cm) {
        return detectSlant(cm, null);
    }

    /**
     * Every exception, including runtime ones from detectSlant itself, such as the
     * unknown-algorithm error, is rethrown wrapped in a RuntimeException.
     */
    public double detectSlant(HybridImage himg) {
        if (isTerminated()) {
            return Double.NaN;
        }
        try {
            return detectSlant(himg.getDoubleData(), null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the overload above, but the control is checked up front and handed on so it can also
     * stop the passes.
     */
    public double detectSlant(HybridImage himg, TerminateControl tc) {
        if (isTerminated() || (tc != null && tc.isTerminated())) {
            return Double.NaN;
        }
        try {
            return detectSlant(himg.getDoubleData(), tc);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
