/*
 * Estimates the slant of a gray-value matrix by repeatedly measuring the remaining slant with
 * GradientSlantDetector and then shearing the input (optionally Gaussian-blurred) by the total
 * found so far. It stops when the remaining slant falls below epsilon, the iteration limit is
 * reached or termination is requested. Settings come either from setters or from init, which reads
 * them from a ParamSet under the configured prefix. getDefaultParamSet publishes the current field
 * values as the defaults for that step. The blurrer is rebuilt when blur is switched on and
 * whenever its standard deviation or cut-off changes while blur is on.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.TerminateControl;

import de.seltarel.imaging.algo.inverse_gray_matrix.GaussianBlurrer;
import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.util.MatrixUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A slant detector.
 */
public class SlantDetectorReco implements IParamSetHandler, Serializable {

  private static final long serialVersionUID = 1L;
  public static Logger2 LOG = Logger2.forTag(SlantDetectorReco.class.getName());

  public static final String FILTER_ANGLE_ID = "filter_angle";
  public static final String MAX_ITER_NUM_ID = "max_iter_num";
  public static final String EPSILON_ID = "epsilon";
  public static final String BG_COLOR_ID = "bg_color";
  public static final String MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID = "min_with_height_ratio_for_slant_detection";
  public static final String USE_GAUSSIAN_BLUR_ID = "use_gaussian_blur";
  public static final String GAUSSIAN_BLUR_SDEV_ID = "gausian_blur_sdev";
  public static final String GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID = "gaussian_blur_cut_off_epsilon";

  /**
   * Instance-level stop flag; detectSlant checks it, together with any TerminateControl, before
   * starting and between iterations.
   */
  private boolean terminate = false;
  @Override
  public boolean isTerminated() {
    return terminate;
  }

  @Override
  public void setTerminate(boolean terminate) {
    this.terminate = terminate;
  }

  /**
   * The initial values below also serve as the published defaults, because getDefaultParamSet
   * registers whatever the fields hold at the time it is called.
   */
  private double filterAngle = Math.PI / 4;
  private int maxIterNum = 5;
  private double epsilon = 0.03;
  /**
   * Handed to MatrixShear.shearByAngle as the background value for every re-shear.
   */
  private double bgColor = -1;
  private double minWidthHeightRatioForSlantDetection = 0;
  private boolean useGaussianBlur = false;
  private double gaussianBlurSDev = 1.0;
  private double gaussianBlurCutOffEpsilon = 0.001;
  /**
   * Built only when blur is enabled; detectSlant touches it only while useGaussianBlur is set, so
   * it may stay null otherwise.
   */
  private GaussianBlurrer gaussianBlurrer = null;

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
   * Enabling blur builds a blurrer from the current sdev and cut-off. Disabling keeps the old
   * instance, which detectSlant then ignores.
   */
  public void setUseGaussianBlur(boolean useGaussianBlur) {
    this.useGaussianBlur = useGaussianBlur;
    if (this.useGaussianBlur) {
      this.gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
    }
  }

  public double getGaussianBlurSDev() {
    return gaussianBlurSDev;
  }

  /**
   * Rebuilds the blurrer only while blur is on. When blur is off, the new value takes effect at
   * the next enabling call or init.
   */
  public void setGaussianBlurSDev(double gaussianBlurSDev) {
    this.gaussianBlurSDev = gaussianBlurSDev;
    if (useGaussianBlur) {
      this.gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
    }
  }

  public double getGaussianBlurCutOffEpsilon() {
    return gaussianBlurCutOffEpsilon;
  }

  public void setGaussianBlurCutOffEpsilon(double gaussianBlurCutOffEpsilon) {
    this.gaussianBlurCutOffEpsilon = gaussianBlurCutOffEpsilon;
    if (useGaussianBlur) {
      this.gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
    }
  }

  public GaussianBlurrer getGaussianBlurrer() {
    return gaussianBlurrer;
  }

  /**
   * Replaces the blurrer directly. A later change of sdev or cut-off while blur is on overwrites
   * it with a fresh instance.
   */
  public void setGaussianBlurrer(GaussianBlurrer gaussianBlurrer) {
    this.gaussianBlurrer = gaussianBlurrer;
  }

  /**
   * Hashes the same eight configuration values that equals compares, leaving out the blurrer, the
   * stop flag and the parameter bindings. Each double is folded as its high 32 bits xor its low 32
   * bits.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.filterAngle) ^ (Double.doubleToLongBits(this.filterAngle) >>> 32));
    hash = 29 * hash + this.maxIterNum;
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.epsilon) ^ (Double.doubleToLongBits(this.epsilon) >>> 32));
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.bgColor) ^ (Double.doubleToLongBits(this.bgColor) >>> 32));
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) ^ (Double.doubleToLongBits(this.minWidthHeightRatioForSlantDetection) >>> 32));
    hash = 29 * hash + (this.useGaussianBlur ? 1 : 0);
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.gaussianBlurSDev) ^ (Double.doubleToLongBits(this.gaussianBlurSDev) >>> 32));
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) ^ (Double.doubleToLongBits(this.gaussianBlurCutOffEpsilon) >>> 32));
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final SlantDetectorReco other = (SlantDetectorReco) obj;
    // Comparing bit patterns treats NaN as equal to NaN and 0.0 as different from -0.0, which
    // matches hashCode.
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

  @Override
  public void init() {
    // Keys are built with the same prefix that getDefaultParamSet used when registering them, so
    // the prefix must not change between the two calls. Without a ParamSet the setter values are
    // kept. In both cases the blurrer is built afterwards from the final blur settings.
    ParamSet thePs = getParamSet();
    if (thePs != null) {
      filterAngle = thePs.getParam(getParamPrefix() + FILTER_ANGLE_ID).getDouble();
      maxIterNum = thePs.getParam(getParamPrefix() + MAX_ITER_NUM_ID).getInt();
      epsilon = thePs.getParam(getParamPrefix() + EPSILON_ID).getDouble();
      bgColor = thePs.getParam(getParamPrefix() + BG_COLOR_ID).getDouble();
      minWidthHeightRatioForSlantDetection = thePs.getParam(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID).getDouble();
      useGaussianBlur = thePs.getParam(getParamPrefix() + USE_GAUSSIAN_BLUR_ID).getBoolean();
      gaussianBlurSDev = thePs.getParam(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID).getDouble();
      gaussianBlurCutOffEpsilon = thePs.getParam(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID).getDouble();
    }
    if (useGaussianBlur) {
      gaussianBlurrer = new GaussianBlurrer(gaussianBlurSDev, gaussianBlurCutOffEpsilon);
    }
  }

  @Override
  public ParamSet getDefaultParamSet(ParamSet thePs) {
    thePs.setParam(new Param(getParamPrefix() + FILTER_ANGLE_ID, "filter angle: only smaller contributions will be used", filterAngle), false);
    thePs.setParam(new Param(getParamPrefix() + MAX_ITER_NUM_ID, "maximum number of iterations", maxIterNum, true), false);
    thePs.setParam(new Param(getParamPrefix() + EPSILON_ID, "epsilon for loop abort criterion", epsilon), false);
    thePs.setParam(new Param(getParamPrefix() + BG_COLOR_ID, "used background color 0.0: white, 1.0:black; -1.0 means computed", bgColor), false);
    thePs.setParam(new Param(getParamPrefix() + MIN_WIDTH_HEIGHT_RATIO_FOR_SLANT_DETECTION_ID, "minimum width-height-ratio for slant detection", minWidthHeightRatioForSlantDetection), false);
    thePs.setParam(new Param(getParamPrefix() + USE_GAUSSIAN_BLUR_ID, "use gaussian blur before slant detection", useGaussianBlur), false);
    thePs.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_SDEV_ID, "gaussian blur standard deviation", gaussianBlurSDev), false);
    thePs.setParam(new Param(getParamPrefix() + GAUSSIAN_BLUR_CUT_OFF_EPSILON_ID, "cut off epsilon for gaussian blur kernel", gaussianBlurCutOffEpsilon), false);

    return thePs;
  }

  /**
   * Transient, so the ParamSet and prefix are not serialized; readObject restores the prefix.
   */
  private transient ParamSet paramSet = null;

  private transient String paramPrefix = "";

  @Override
  public String getParamPrefix() {
    return paramPrefix;
  }

  @Override
  public void setParamPrefix(String prefix) {
    this.paramPrefix = prefix;
  }

  @Override
  public void setParamSet(ParamSet ps) {
    this.paramSet = ps;
  }

  @Override
  public ParamSet getParamSet() {
    return this.paramSet;
  }

  /**
   * Deserialization leaves transient fields null, so the prefix is reset to the empty string a new
   * instance has; otherwise getParamPrefix() + ID would produce keys starting with "null".
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    paramPrefix = "";
  }

  /**
   * Detects the slant of the supplied matrix. The number of iterations, the
   * abort criterions, the background color and the angle of the filter can be
   * set via the ParamSet/init method.
   *
   * @param m the matrix
   * @param tc the terminate control
   *
   * @return the slant, 0 means no slant
   */
  public double detectSlant(double[][] m, TerminateControl tc) {
    // Returns NaN rather than 0 when stopped before any work, so callers can tell "no result" from
    // "no slant".
    if (isTerminated() || (tc != null && tc.isTerminated())) {
      return Double.NaN;
    }

    double slant = 0;
    int[] sizes = MatrixUtil.sizeOf(m);
    int width = sizes[0];
    int height = sizes[1];

    // Example: with a minimum ratio of 3.0, sizes 120 and 50 give 2.4, so 0 is returned without
    // any detection. The default of 0 lets every matrix through.
    if ((double) width / height < minWidthHeightRatioForSlantDetection) {
      return slant;
    }

    // mat is the source every re-shear starts from; matrix is the current view that each round
    // measures.
    double[][] mat = m;
    if (useGaussianBlur) {
      mat = gaussianBlurrer.blur(mat);
    }
    double[][] matrix = MatrixUtil.copyMatrix(mat);
    double slantCur;

    int maxIter = maxIterNum;
    double alpha = filterAngle;
    double eps = epsilon;

    // If maxIterNum is 0 or less, the loop is skipped and 0 is returned.
    for (int iteration = 0; iteration < maxIter; iteration++) {
      slantCur = GradientSlantDetector.detectSlant(matrix, alpha, GradientSlantDetector.Algorithm.SLANT);

      LOG.log(Logger2.DEBUG, "i=" + iteration + " slant=" + slantCur);

      // Shearing by slope tan(a) and then by tan(b) equals one shear by tan(a)+tan(b), so the
      // total angle is the atan of the summed slopes. Example: slant 0.10 and slantCur 0.05 give
      // atan(0.1003 + 0.0500) = atan(0.1504) ≈ 0.1493.
      slant = Math.atan(Math.tan(slant) + Math.tan(slantCur));

      // On the last round the break skips a shear whose result would never be measured. A small
      // residual means convergence. A stop request returns the slant including this round's
      // estimate.
      if (iteration == maxIter - 1 || Math.abs(slantCur) < eps || isTerminated() || (tc != null && tc.isTerminated())) {
        break;
      }
      // Shears the unsheared source by the full total instead of shearing matrix again, so each
      // measured matrix has had exactly one shear applied.
      matrix = MatrixShear.shearByAngle(mat, -slant, bgColor);
      // A stop request raised during shearing returns the slant accumulated so far without
      // measuring again.
      if (isTerminated() || (tc != null && tc.isTerminated())) {
        break;
      }
    }

    return slant;
  }

  /**
   * Without a TerminateControl, only this instance's flag can stop detection.
   */
  public double detectSlant(double[][] m) {
    return detectSlant(m, null);
  }

  /**
   * Detects the slant of the provided image. The number of iterations, the
   * abort criterions, the background color and the angle of the filter can be
   * set via the ParamSet/init method.
   *
   * @param img the image
   * @return the slant
   */
  public double detectSlant(HybridImage img) {
    // Only the instance flag is checked here. Any exception from reading pixel data or from
    // detection is rethrown wrapped in a RuntimeException.
    if (isTerminated()) {
      return Double.NaN;
    }
    try {
      double[][] m = img.getDoubleData();
      return detectSlant(m, null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public double detectSlant(HybridImage img, TerminateControl tc) {
    if (isTerminated() || (tc != null && tc.isTerminated())) {
      return Double.NaN;
    }
    try {
      double[][] m = img.getDoubleData();
      return detectSlant(m, tc);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
