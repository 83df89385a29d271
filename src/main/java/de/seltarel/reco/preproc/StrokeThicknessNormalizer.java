/*
 * Brings the strokes in an image to a configured thickness as a pre-processing step. preProcess
 * copies the source and passes its double data, together with targetStrokeThickness and
 * targetStrokeThicknessEpsilon, to the static stroke normalizer of the OCR normalization package.
 * It then enhances that result with GrayThresholder and stores it back in the copy.
 * getDefaultParamSet publishes both values as parameters, and init reads them back when a param
 * set was given, otherwise keeping the field values. The mode methods delegate to a handler that
 * only exists after init.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.algo.inverse_gray_matrix.GrayThresholder;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class StrokeThicknessNormalizer implements IImagePreProcess,
Serializable {
  
  /**
   * Transient and only created in init, so mode calls before init, or after deserialization
   * without a new init, throw a NullPointerException.
   */
  private transient IModeHandler modeHandler;
  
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
  
  private static final long serialVersionUID = 1L;
  
  private boolean terminate = false;
  
  /**
   * Defaults 4 and 0.1 stay in effect when init finds no param set, and their current values are
   * what getDefaultParamSet publishes.
   */
  private double targetStrokeThickness = 4;
  private double targetStrokeThicknessEpsilon = 0.1;
  
  private transient ParamAccessAdapter paramAccess = new ParamAccessAdapter();
  
  private boolean create_debug_images = false;
  private transient ArrayList<HybridImage> debugImages = null;
  
  @Override
  public void setTerminate(boolean terminate) {
    this.terminate = terminate;
  }
  
  @Override
  public ParamSet getDefaultParamSet(ParamSet defaultParams) {
    // The given set is filled through the adapter, which is emptied again below, so the defaults
    // do not become this object's active parameters.
    paramAccess.setParamSet(defaultParams);
    
    paramAccess
    .setParam(new Param("target_stroke_thickness",
        "target stroke thickness", targetStrokeThickness, true),
        false);
    paramAccess.setParam(new Param("target_stroke_thickness_epsilon",
        "target stroke thickness epsilon", targetStrokeThicknessEpsilon,
        true), false);
    
    ParamSet params = paramAccess.getParamSet();
    paramAccess.setParamSet(null);
    return params;
  }
  
  @Override
  public void setParamPrefix(String paramPrefix) {
    paramAccess.setRootKey(paramPrefix);
  }
  
  @Override
  public void setParamSet(ParamSet paramSet) {
    paramAccess.setParamSet(paramSet);
  }
  
  @Override
  public void init() {
    // Without a prior setParamSet, the lookup is skipped, so init also works on an unconfigured
    // instance.
    if (paramAccess.getParamSet() != null) {
      targetStrokeThickness = paramAccess.getParam(
          "target_stroke_thickness").getDouble();
      targetStrokeThicknessEpsilon = paramAccess.getParam(
          "target_stroke_thickness_epsilon").getDouble();
    }
    
    modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
  }
  
  @Override
  public void setDebugFlag(boolean flag) {
    create_debug_images = flag;
  }
  
  @Override
  public java.util.ArrayList<HybridImage> getDebugImages() {
    return debugImages;
  }
  
  @Override
  public HybridImage preProcess(final HybridImage sourceImage) {
    
    // The list is reused and cleared on each call, so it only holds the image from the latest
    // call.
    if (create_debug_images) {
      if (debugImages == null) {
        debugImages = new ArrayList<HybridImage>();
      }
      debugImages.clear();
    }
    
    // Works on a copy so that the caller's image keeps its data.
    HybridImage workImage = sourceImage.copy();
    
    // the normalization itself is done by the OCR stroke normalizer of the same name
    double[][] img = GrayThresholder.enhance(
        de.seltarel.ocrtech.normalization.stroke.StrokeThicknessNormalizer.normalizeStrokeThickness(
            workImage.getDoubleData(), targetStrokeThickness, targetStrokeThicknessEpsilon));
    // Only the matrix is replaced; the other properties of the copy are kept.
    workImage.setDoubleData(img);
    
    if (create_debug_images) {
      DebugImages.addImage(debugImages,
          "stroke thickness normalized image", img);
    }
    
    return workImage;
  }
  
  @Override
  public boolean isTerminated() {
    return terminate;
  }
  
  @Override
  public String getParamPrefix() {
    return paramAccess.getRootKey();
  }
  
  @Override
  public ParamSet getParamSet() {
    return paramAccess.getParamSet();
  }
  
  @SuppressWarnings("javadoc")
  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    
    in.defaultReadObject();
    
    // paramAccess is transient, so a fresh adapter is needed after deserialization; prefix and
    // param set must be set again.
    paramAccess = new ParamAccessAdapter();
  }
  
}
