/*
 * Removes the slant of a text-line image. A matrix chosen by the calc parameter (the image itself,
 * Canny edges, Sobel magnitude, vertical difference or morphological gradient) is measured for the
 * weighted mean slope of its gradients that lie within 45° of horizontal. That filtered source is
 * re-sheared by the accumulated slant and measured again for iter rounds. The summed angle finally
 * shears the original gray values. Intermediate and final shears are logged as images; with the
 * debug flag on, the result is also kept for getDebugImages. Mode calls go to a handler that init
 * creates.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageOps;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.preproc.SizeNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Slant normalizer.
 *
 */
public class SlantNormalizer extends ParamSetHandlerAbstract implements IImagePreProcess, Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger2 LOG = Logger2.forTag(SlantNormalizer.class.getName());

  /**
   * Transient and created only by init, so it is null on a fresh or deserialized object until init
   * runs.
   */
  private transient IModeHandler modeHandler;
  private transient ArrayList<HybridImage> debugImages;
  public static final String P_ITER = "iter";
  private final Param p_iter = new Param(P_ITER, "maximal number of iterations", 5);
  public static final String P_METHOD = "method";
  private final Param p_method = new Param(P_METHOD, "filter kernel", "scharr");
  public static final String P_CALC_MAT = "calc";
  /**
   * Selects the branch in computeCalculationMatrix; values outside 0 to 4 fall back to the
   * unfiltered image with a warning.
   */
  private final Param p_calculaton_matrix = new Param(P_CALC_MAT, "matrix for slant-calculation (0=orig,1=canny,2=sobel,3=y-grad,4=morph-grad", 0);

  public SlantNormalizer() {
  }

  /**
   * Registers the three parameters with their declared defaults into the given set, creating one
   * if null. paa is pointed at the set only for these calls and is set back to null afterwards.
   */
  @Override
  public ParamSet getDefaultParamSet(ParamSet thePs) {
    if (thePs == null) {
      thePs = new ParamSet();
    }
    this.paa.setParamSet(thePs);
    this.paa.setParam(this.p_method, false);
    this.paa.setParam(this.p_iter, false);
    this.paa.setParam(this.p_calculaton_matrix, false);
    this.paa.setParamSet(null);

    return thePs;
  }

  @Override
  public void init() {
    this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
  }

  /**
   * Returns a matrix of the same shape as mat, or mat itself for case 0 and after any
   * RuntimeException. Cases 2 to 4 write only interior pixels, so the one-pixel border keeps
   * Java's default 0.0. An empty input fails at mat[0] and also falls back.
   */
  private double[][] computeCalculationMatrix(final double[][] mat) {
    double[][] calcMatrix;
    try {
      switch (this.p_calculaton_matrix.getInt()) {
        case 0:
          // the original matrix is used as it is
          calcMatrix = mat;
          break;
        case 1:
          // Converts to a byte image, runs Canny with thresholds 75 and 225, then inverts the edge
          // map before converting back to doubles.
          calcMatrix = ImageConverter.byteImageToDoubles(ImageOps.invert(OpenCvBridge.cannyEdges(HybridImage.fromByteImage(ImageConverter.doublesToByteImage(mat)), 75.0, 225.0).getByteImage()));
          break;
        case 2: {
          // sobel-filter using Gx and Gy matrices (gradient magnitude)
          int[] sizes = new int[]{mat.length, mat[0].length};
          calcMatrix = (double[][]) Array.newInstance(double.class, sizes);
          for (int y = 1; y < mat.length - 1; y++) {
            double[] yImgUp = mat[y - 1];
            double[] yImg = mat[y];
            double[] yImgDown = mat[y + 1];

            for (int x = 1; x < yImgDown.length - 1; x++) {
              double xMinus1Up = yImgUp[x - 1];
              double x0Up = yImgUp[x];
              double xPlus1Up = yImgUp[x + 1];
              double xMinus1Down = yImgDown[x - 1];
              double x0Down = yImgDown[x];
              double xPlus1Down = yImgDown[x + 1];

              // gX here takes the row above minus the row below, and gY the left column minus the
              // right, each with 1-2-1 weights; the magnitude does not depend on which is which.
              // Example: a step from 0 on the left to 1 on the right gives gY = -4 and gX = 0, so
              // the pixel gets 4/4 = 1.0.
              double gX = (xMinus1Up + 2 * x0Up + xPlus1Up - xMinus1Down - 2 * x0Down - xPlus1Down);
              double gY = (xMinus1Up + 2 * yImg[x - 1] + xMinus1Down - xPlus1Up - 2 * yImg[x + 1] - xPlus1Down);

              calcMatrix[y][x] = Math.sqrt(gX * gX + gY * gY) / 4.0;

            }
          }
          break;
        }
        case 3: {
          // using the y-gradient
          int[] sizes = new int[]{mat.length, mat[0].length};
          calcMatrix = (double[][]) Array.newInstance(double.class, sizes);
          for (int y = 1; y < mat.length - 1; y++) {
            double[] yImgUp = mat[y - 1];
            double[] yImgDown = mat[y + 1];

            for (int x = 1; x < yImgDown.length - 1; x++) {
              double x0Up = yImgUp[x];
              double x0Down = yImgDown[x];

              // Only the pixels directly above and below are used; e.g. 0.2 above and 0.9 below
              // give 0.7.
              double gY = (x0Up - x0Down);
              calcMatrix[y][x] = Math.abs(gY);
            }
          }
          break;
        }

        case 4: {
          // morphological gradient: maximum - minimum
          int[] sizes = new int[]{mat.length, mat[0].length};
          calcMatrix = (double[][]) Array.newInstance(double.class, sizes);
          for (int y = 1; y < mat.length - 1; y++) {
            double[] yImgUp = mat[y - 1];
            double[] yImg = mat[y];
            double[] yImgDown = mat[y + 1];

            for (int x = 1; x < yImgDown.length - 1; x++) {
              double xMinus1Up = yImgUp[x - 1];
              double x0Up = yImgUp[x];
              double xPlus1Up = yImgUp[x + 1];
              double xMinus1 = yImg[x - 1];
              double x0 = yImg[x];
              double xPlus1 = yImg[x + 1];
              double xMinus1Down = yImgDown[x - 1];
              double x0Down = yImgDown[x];
              double xPlus1Down = yImgDown[x + 1];
              // A uniform neighbourhood gives 0; one spanning 0.1 to 0.8 gives 0.7.
              double minValue = Math.min(
                      Math.min(
                              Math.min(
                                      Math.min(
                                              Math.min(
                                                      Math.min(
                                                              Math.min(
                                                                      Math.min(xMinus1Up, x0Up), xPlus1Up), xMinus1), x0), xPlus1), xMinus1Down), x0Down), xPlus1Down);
              double maxValue = Math.max(
                      Math.max(
                              Math.max(
                                      Math.max(
                                              Math.max(
                                                      Math.max(
                                                              Math.max(
                                                                      Math.max(xMinus1Up, x0Up), xPlus1Up), xMinus1), x0), xPlus1), xMinus1Down), x0Down), xPlus1Down);
              calcMatrix[y][x] = (maxValue - minValue);
            }
          }
          break;
        }

        default:
          // Thrown inside the try, so it is caught below like any other failure and ends in the
          // fallback; negative values land here too.
          throw new RuntimeException("the value for the matrix operation is too high (" + this.p_calculaton_matrix.getInt() + ")");
      }
    } catch (RuntimeException ex) {
      LOG.logThrowable(Logger2.WARN, "cannot genearte calculation matrix, " + "return original image for calculation.", ex);
      calcMatrix = mat;
    }
    return calcMatrix;
  }

  @Override
  public HybridImage preProcess(HybridImage hy_img) {

    double[][] mat = hy_img.getDoubleData();

    // calcMat stays unsheared and is the source of every re-shear, while matrix is what each round
    // measures. For calc 0, both are mat itself.
    double[][] calcMat = computeCalculationMatrix(mat);

    double[][] matrix = computeCalculationMatrix(mat);
    double slantCur, slant, sum;
    double dx, dy;

    // The number of rounds comes from the iter parameter; a 45° orientation filter and a background of 0.0 are fixed here.
    int maxIter = this.p_iter.getInt();
    double alpha = Math.PI / 4;
    double bgColor = 0.0;

    slant = 0;
    double[][] sumTry = hy_img.getDoubleData();
    // With iter 0 the loop is skipped, slant stays 0 and the output is the input sheared by slope
    // 0. sumTry starts from the input and is used only for log images.
    for (int iter = 0; iter < maxIter; iter++) {
      // y walks rows matrix[y] up to sizes[1], and x walks entries up to sizes[0].
      int[] sizes = MatrixUtil.sizeOf(matrix);

      int width = sizes[0];
      int height = sizes[1];

      double tanAlpha = Math.tan(alpha);
      sum = 0.0;
      slantCur = 0.0;
      for (int y = 1; y < height - 1; y++) {
        double[] yImgUp = matrix[y - 1];
        double[] yImg = matrix[y];
        double[] yImgDown = matrix[y + 1];

        for (int x = 1; x < width - 1; x++) {
          double xMinus1Up = yImgUp[x - 1];
          double x0Up = yImgUp[x];
          double xPlus1Up = yImgUp[x + 1];
          double xMinus1Down = yImgDown[x - 1];
          double x0Down = yImgDown[x];
          double xPlus1Down = yImgDown[x + 1];

          // weighted x- and y-gradients over the 3x3 neighbourhood
          dx = ((xPlus1Up + xPlus1Down - xMinus1Up - xMinus1Down) * 0.18296875 + (yImg[x + 1] - yImg[x - 1]) * 0.6340625);
          dy = ((xMinus1Down + xPlus1Down - xMinus1Up - xPlus1Up) * 0.18296875 + (x0Down - x0Up) * 0.6340625);

          // Skips pixels whose dx is 0 or NaN, since the negated comparison is also true for NaN
          // and dy/dx would be infinite or undefined.
          if (!(Math.abs(dx) > 0.0)) {
            continue;
          }
          double val = Math.sqrt(dx * dx + dy * dy);
          double correctedTan = dy / dx;
          // With alpha π/4, tanAlpha is about 1, so only gradients closer to horizontal than 45°
          // count, each adding -dy/dx weighted by its magnitude. Example: one pixel with dx 2.0
          // and dy 0.5 adds 2.06 to sum and -0.515 to slantCur, giving -0.25 after the division.
          if (Math.abs(correctedTan) < tanAlpha) {
            sum += val;
            slantCur -= correctedTan * val;
          }

        }

      }
      // If no pixel qualified, sum and slantCur both stay 0, so the round adds nothing and no
      // division by zero occurs.
      if (sum > 0) {
        slantCur /= sum;
      }
      // Round estimates add up linearly. The total, not the increment, is applied to calcMat next,
      // so each measurement sees the source corrected by all rounds so far.
      slant += slantCur;

      matrix = MatrixShear.shearByAngle(calcMat, -slant, bgColor);
      LOG.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromDoubles(matrix), "sheared image " + iter + ": " + slantCur));
      // Passed to joinPadded with 5 and 0.5 each round so the "alle" log image shows every round's
      // shear.
      sumTry = MatrixUtil.joinPadded(sumTry, matrix, 5, 0.5);
      LOG.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromDoubles(sumTry), "alle"));
    }

    sumTry = MatrixUtil.joinPadded(sumTry, matrix, 5, 0.5);
    // The final shear is applied to the original gray values, not the filtered matrix, with
    // background 0.0; e.g. slant 0.2 gives slope tan(-0.2) ≈ -0.2027.
    double[][] sheared = MatrixShear.shearBySlope(mat, Math.tan(-slant), bgColor);

    HybridImage res = HybridImage.fromDoubles(sheared);

    // With debug on, the list holds only the newest result, because earlier entries are cleared
    // first.
    if (this.debugImages != null) {
      this.debugImages.clear();
      this.debugImages.add(res);
    }
    LOG.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromDoubles(MatrixUtil.joinPadded(mat, res.getDoubleData(), 2, 1.0)), "finally"));
    return res;
  }

  /**
   * true always starts a new empty list; false makes getDebugImages return null.
   */
  @Override
  public void setDebugFlag(boolean b) {
    if (b) {
      this.debugImages = new ArrayList<>();
    } else {
      this.debugImages = null;
    }
  }

  @Override
  public ArrayList<HybridImage> getDebugImages() {
    return this.debugImages;
  }

  /**
   * These calls dereference modeHandler, so they throw NullPointerException until init has run.
   */
  @Override
  public void activateModes(final Enum... modes) {
    this.modeHandler.activateModes(modes);
  }

  @Override
  public void deactivateModes(final Enum... modes) {
    this.modeHandler.deactivateModes(modes);
  }

  @Override
  public void changeActiveModes(boolean state, final Enum... modes) {
    this.modeHandler.changeActiveModes(state, modes);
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
   * Parses the command line strictly against the default parameters, initialises, loads one fixed
   * sample line image and runs preProcess on it with debug on, logging the result.
   */
  public static void main(String[] _args) throws InvalidParameterException {
    SlantNormalizer normalizer = new SlantNormalizer();
    // accept params
    ParamSet ps = new ParamSet();
    ps.setCommandLineArgs(_args);
    ps = ParamSet.parse(normalizer.getDefaultParamSet(ps), _args, ParamSet.ParseMode.STRICT);

    if (ps.getRemainingArgumentList().length != 0) {
      String part = "";
      // Leftover arguments are taken as the tail of _args, so the first unparsed one is reported;
      // e.g. 6 args with 2 left over point at _args[4]. If the index falls outside the array, part
      // stays empty.
      int positionOfFault = _args.length - ps.getRemainingArgumentList().length;
      if (positionOfFault >= 0 && positionOfFault < _args.length) {
        part = _args[positionOfFault];
      }
      StringBuilder argsSb = new StringBuilder();
      for (String _arg : _args) {
        argsSb.append(_arg).append(" ");
      }
      LOG.log(Logger2.ERROR, "invalid args near ' " + part + " ' in '" + argsSb.toString() + "'");
      throw new RuntimeException("invalid args near ' " + part + " ' in '" + argsSb.toString() + "'");
    }

    LOG.log(Logger2.INFO, "alles gut");
    normalizer.setParamSet(ps);
    normalizer.init();
    HybridImage img = HybridImage.fromPath("data/iam_sets/lines/train/a01-003-01.jpg");

    normalizer.setDebugFlag(true);
    SizeNormalizer i_sz_norm = new SizeNormalizer();
    i_sz_norm.setParamSet(i_sz_norm.getDefaultParamSet(new ParamSet()));
    i_sz_norm.init();
    i_sz_norm.setDebugFlag(true);
    HybridImage tmp_img = img.copy();

    // Runs exactly once, with i = 0 only.
    for (int i = 0; i <= 0; i++) {
      tmp_img = normalizer.preProcess(tmp_img);
      LOG.log(Logger2.DEBUG, AppenderFactory.createAppender(tmp_img.copy(), "image " + i));
    }
    LOG.log(Logger2.INFO, AppenderFactory.createAppender());

  }

}
