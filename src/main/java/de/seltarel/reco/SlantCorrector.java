package de.seltarel.reco;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.TerminateControl;

import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.preproc.resampling.Resampler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Slant correction by shearing an image with the negated slant angle.
 * <p/>
 * This class reads the background color from the given paramSet in init().
 */
public class SlantCorrector implements IParamSetHandler, Serializable {

   /**
    * parameter key of the background color, a number between 0 and 1, where 0
    * equals white and 1 equals black; -1 means computed.
    */
   public static final String BG_COLOR_ID = "bg_color";

   private static final long serialVersionUID = 1l;

   private boolean terminate = false;

   /**
    * Defaults to 0.0, white. Any value below -0.5 selects the computed-background path, not only
    * -1.
    */
   private double bgColor = 0.0f;

   private transient ParamSet paramSet = null;

   private transient String paramPrefix = "";

   public SlantCorrector() {
      // EMPTY
   }

   @Override
   public boolean isTerminated() {
      return terminate;
   }

   @Override
   public void setTerminate(boolean terminate) {
      this.terminate = terminate;
   }

   public double getBgColor() {
      return bgColor;
   }

   public void setBgColor(double bgColor) {
      this.bgColor = bgColor;
   }

   /**
    * Only bgColor is compared; terminate state, prefix and param set are ignored. Double.compare
    * makes NaN equal to NaN and 0.0 differ from -0.0, matching doubleToLongBits in hashCode.
    */
   @Override
   public boolean equals(Object obj) {
      boolean isEqual = false;
      if (obj != null && getClass() == obj.getClass()) {
         SlantCorrector rhs = (SlantCorrector) obj;
         int compare = Double.compare(bgColor, rhs.bgColor);
         isEqual = compare == 0;
      }
      return isEqual;
   }

   @Override
   public int hashCode() {
      int hashCode = 469;
      long lngHash1 = Double.doubleToLongBits(bgColor);
      hashCode = hashCode + (int) (lngHash1 ^ (lngHash1 >>> 32));
      return hashCode;
   }

   @Override
   public ParamSet getDefaultParamSet(ParamSet paramSet) {
      paramSet.setParam(new Param(getParamPrefix() + BG_COLOR_ID,
            "used background color 0.0: white, 1.0:black; -1.0 means computed", bgColor), false);

      return paramSet;
   }

   @Override
   public void init() {
      // Without a param set the current bgColor is kept.
      if (getParamSet() != null) {
         bgColor = getParamSet().getParam(getParamPrefix() + BG_COLOR_ID).getDouble();
      }
   }

   @Override
   public String getParamPrefix() {
      return paramPrefix;
   }

   @Override
   public void setParamPrefix(String prefix) {
      this.paramPrefix = prefix;
   }

   @Override
   public void setParamSet(ParamSet paramSet) {
      this.paramSet = paramSet;
   }

   @Override
   public ParamSet getParamSet() {
      return this.paramSet;
   }

   /**
    * Resets paramPrefix to empty after deserialization.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      // acquiring all fields
      in.defaultReadObject();

      // resetting paramPrefix
      paramPrefix = "";
   }

   /**
    * Corrects the slant of the given matrix.
    *
    * @return NULL, if the matrix is null, the angle is NaN or terminated
    */
   public DoubleResult correctSlant(double[][] img, double slantAngRad, TerminateControl terminateControl) {
      if (img == null) {
         return null;
      }
      if (Double.isNaN(slantAngRad)) {
         return null;
      }

      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      DoubleResult slantCorrected = new DoubleResult();

      // The second entry of the matrix dimensions, used as the height for the shear transform.
      double imgHei = MatrixUtil.dimensions(img).second.intValue();

      // the shear angle is the negated slant angle
      double shearAngRad = -slantAngRad;

      // A rejected angle is only logged: transform stays null, but the data are still computed.
      try {
         // compute transform for the shear angle
         slantCorrected.transform = MatrixShear.shearTransform(shearAngRad, imgHei);
      } catch (IllegalArgumentException illegalArgumentException) {
         Logger2.forTag(SlantCorrector.class.getName()).logThrowable(Logger2.ERROR, null, illegalArgumentException);
      }
      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      // apply transform
      if (bgColor < -.5) {
         // background color is computed
         slantCorrected.data = MatrixShear.shearByAngle(img, shearAngRad, bgColor);
      } else {
         // The resampler takes the factor -tan(slant), e.g. a slant of 0.1 rad gives about
         // -0.1003; bgColor is passed on as given.
         double[][] matAsHalfImage = Resampler.resampleDoubles(img, -Math.tan(slantAngRad), bgColor);
         slantCorrected.data = matAsHalfImage;
      }

      // Results from this class never carry an image, so getData returns data directly.
      slantCorrected.image = null;

      return slantCorrected;
   }

   public DoubleResult correctSlant(double[][] img, double slantAngRad) {
      return correctSlant(img, slantAngRad, null);
   }

   public FloatResult correctSlantFloat(float[][] img, float slantAngRad, TerminateControl terminateControl) {
      if (img == null) {
         return null;
      }
      if (Double.isNaN(slantAngRad)) {
         return null;
      }

      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      FloatResult slantCorrected = new FloatResult();

      double imgHei = MatrixUtil.dimensions(img).second.intValue();

      // the shear angle is the negated slant angle
      double shearAngRad = -slantAngRad;

      try {
         // compute transform for the shear angle
         slantCorrected.transform = MatrixShear.shearTransform(shearAngRad, imgHei);
      } catch (IllegalArgumentException illegalArgumentException) {
         Logger2.forTag(SlantCorrector.class.getName()).logThrowable(Logger2.ERROR, null, illegalArgumentException);
      }
      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      // apply transform
      if (bgColor < -.5) {
         // background color is computed
         slantCorrected.data = MatrixShear.shearFloatByAngle(img, -slantAngRad, (float) bgColor);
      } else {
         // Same as the double path, with the factor narrowed to float.
         float[][] matAsHalfImage = Resampler.resampleFloats(img, -(float) Math.tan(slantAngRad), (float) bgColor);
         slantCorrected.data = matAsHalfImage;
      }

      slantCorrected.image = null;

      return slantCorrected;
   }

   public ByteResult correctSlantByte(byte[][] img, float slantAngRad, TerminateControl terminateControl) {
      if (img == null) {
         return null;
      }
      if (Double.isNaN(slantAngRad)) {
         return null;
      }

      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      ByteResult slantCorrected = new ByteResult();

      double imgHei = MatrixUtil.dimensions(img).second.intValue();

      // the shear angle is the negated slant angle
      double shearAngRad = -slantAngRad;

      try {
         // compute transform for the shear angle
         slantCorrected.transform = MatrixShear.shearTransform(shearAngRad, imgHei);
      } catch (IllegalArgumentException illegalArgumentException) {
         Logger2.forTag(SlantCorrector.class.getName()).logThrowable(Logger2.ERROR, null, illegalArgumentException);
      }
      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      // apply transform
      if (bgColor < -.5) {
         // background color is computed
         slantCorrected.data = MatrixShear.shearByteByAngle(img, -slantAngRad, (float) bgColor);
      } else {
         // gray value of the background: 255 is white, 0 is black
         byte resampledBgColor = (byte) (int) Math.round(255.0 - bgColor * 255.0);
         // The gray value is rounded and then cast to byte, which wraps values above 127: bgColor
         // 0.0 gives 255 stored as -1, 1.0 gives 0, 0.5 gives 128 stored as -128.
         byte[][] matAsHalfImage = Resampler.resampleBytes(img, -(float) Math.tan(slantAngRad), resampledBgColor);
         slantCorrected.data = matAsHalfImage;
      }

      slantCorrected.image = null;
      return slantCorrected;
   }

   public FloatResult correctSlant(float[][] img, float slantAngRad) {
      return this.correctSlantFloat(img, slantAngRad, null);
   }

   /**
    * Corrects the slant of the given image.
    *
    * @return NULL, if terminated
    */
   public DoubleResult correctSlant(HybridImage inputImage, double slantAngRad, TerminateControl terminateControl) {
      // if the flag to terminate the user process is on, or our own paramset-handler flag
      if (isTerminated() || (terminateControl != null && terminateControl.isTerminated())) {
         return null;
      }

      final DoubleResult slantCorrected;

      try {
         // Any exception, including one from a null image, comes back wrapped in a
         // RuntimeException.
         double[][] imgMat = inputImage.getDoubleData();
         slantCorrected = correctSlant(imgMat, slantAngRad, terminateControl);
      } catch (Exception exe) {
         throw new RuntimeException(exe);
      }
      return slantCorrected;
   }

   public DoubleResult correctSlant(HybridImage inputImage, double slantAngRad) {
      try {
         return correctSlant(inputImage, slantAngRad, null);
      } catch (Exception exe) {
         throw new RuntimeException(exe);
      }
   }

   /**
    * Fields are package-private, so transform is readable only inside this package.
    */
   public static final class DoubleResult {
      HybridImage image = null;

      double[][] data = null;

      TransformAffine transform = null;

      public final double[][] getData() {
         // Converts the image once and caches the matrix in data; null only when both are null.
         if (data == null && image != null) {
            data = image.getDoubleData();
         }
         return data;
      }
   }

   /**
    * Unlike DoubleResult, image and data are public; transform stays package-private.
    */
   public static final class FloatResult {
      public HybridImage image = null;

      public float[][] data = null;

      TransformAffine transform = null;
   }

   public static final class ByteResult {
      public HybridImage image = null;

      public byte[][] data = null;

      TransformAffine transform = null;
   }
}
