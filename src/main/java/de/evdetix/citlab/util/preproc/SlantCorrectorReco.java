/*
 * Shears a pixel matrix by the negative of a given orientation through MatrixShear and returns the
 * sheared pixels together with the affine shear transform. Its only setting is a background color;
 * init reads it from a parameter set and correctSlant passes it to the shear. A terminate flag on
 * the object, or a caller-supplied TerminateControl, makes correctSlant return null at its
 * checkpoints.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.TerminateControl;

import de.seltarel.imaging.algo.inverse_gray_matrix.MatrixShear;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.util.MatrixUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SlantCorrectorReco implements IParamSetHandler, Serializable {

    public static final String BG_COLOR_ID = "bg_color";
    private static final long serialVersionUID = 1L;
    private boolean terminate = false;
    /**
     * The default -1 goes unchanged to shearByAngle; besides setBgColor, only init changes it.
     */
    private double bgColor;
    
    private transient ParamSet paramSet = null;
    private transient String paramPrefix = "";

    public SlantCorrectorReco() {
        bgColor = -1;
    }

    @Override
    public boolean isTerminated() {
        return terminate;
    }

    @Override
    public void setTerminate(boolean term) {
        terminate = term;
    }

    public double getBgColor() {
        return bgColor;
    }

    public void setBgColor(double bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that.getClass() != getClass()) {
            return false;
        }

        SlantCorrectorReco that1 = (SlantCorrectorReco) that;

        if (Double.doubleToLongBits(this.bgColor) != Double.doubleToLongBits(that1.bgColor)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits of bgColor into an int the way Double.hashCode does, offset by 469, so
        // objects that are equal by equals hash equally.
        return 469 + (int) (Double.doubleToLongBits(this.bgColor) ^ (Double.doubleToLongBits(this.bgColor) >>> 32));
    }

    //********************************************************************************************************************************
    //******************************************* Interface ParamSetHandler *****************************************************
    //********************************************************************************************************************************
    
    @Override
    public ParamSet getDefaultParamSet(ParamSet paramSet) {
        // The current bgColor becomes the default; the literal key matches BG_COLOR_ID, which init
        // reads.
        paramSet.setParam(new Param(getParamPrefix() + "bg_color", 
                "used background color 0.0: white, 1.0:black; -1.0 means computed", 
                bgColor), false);
        return paramSet;
    }
    
    @Override
    public void init() {
        // Without a parameter set the current bgColor is kept.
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
        paramPrefix = prefix;
    }
    
    @Override
    public void setParamSet(ParamSet paramSet) {
        this.paramSet = paramSet;
    }
    
    @Override
    public ParamSet getParamSet() {
        return paramSet;
    }

    /**
     * Resets the transient prefix to "" rather than leaving it null; paramSet stays null, so an
     * init after deserialization keeps the serialized color.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paramPrefix = "";
    }
    
    /**
     * Returns null for a null raster, a NaN orientation or termination. If building the transform
     * throws IllegalArgumentException, the error is logged, the transform stays null and the pixel
     * data is still computed.
     */
    public SlantCorrectionResult correctSlant(double[][] raster, double orientation, com.belmezo.misc.types.TerminateControl terminate) {
        if ((raster == null) || Double.isNaN(orientation)) {
            return null;
        }

        if (isTerminated() || ((terminate != null) && terminate.isTerminated())) {
            return null;
        }
        SlantCorrectionResult result = new SlantCorrectionResult();

        double width = MatrixUtil.dimensions(raster).second;
        try {
            result.transform = MatrixShear.shearTransform(-orientation, width);
        } catch (IllegalArgumentException ex) {
            Logger2.forTag(SlantCorrectorReco.class.getName()).logThrowable(Logger2.ERROR, null, ex);
        }

        // Checked again so that termination can skip the shear itself.
        if (isTerminated() || ((terminate != null) && terminate.isTerminated())) {
            return null;
        }

        result.pixelData = MatrixShear.shearByAngle(raster, -orientation, bgColor);
        result.image = null;

        return result;
    }

    public SlantCorrectionResult correctSlant(double[][] raster, double orientation) {
        return correctSlant(raster,  orientation, null);
    }

    public SlantCorrectionResult correctSlant(HybridImage image, double orientation, com.belmezo.misc.types.TerminateControl terminate) {
        if (isTerminated() || ((terminate != null) && terminate.isTerminated())) {
            return null;
        }
        try {
            // A null image fails here and, like any exception, is rethrown wrapped in a
            // RuntimeException.
            return correctSlant(image.getDoubleData(), orientation, terminate);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public SlantCorrectionResult correctSlant(HybridImage image, double orientation) {
        try {
            return correctSlant(image, orientation, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static class SlantCorrectionResult {

        /**
         * The corrected image; correctSlant leaves it null.
         */
        HybridImage image = null;

        /**
         * The slant corrected pixel data.
         */
        double[][] pixelData = null;

        /**
         * The shear transformation, or null if it could not be computed.
         */
        private TransformAffine transform = null;
    }
}// end class
