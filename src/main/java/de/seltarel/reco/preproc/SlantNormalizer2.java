/*
 * Straightens slanted content as one image pre-processing step. preProcess copies the source and
 * normalizes its double data, asks a SlantDetector3 for a slant angle, and has a SlantCorrector
 * correct the matrix by that angle. It then clamps the result and writes it back into the copy.
 * Parameter calls are passed to both helpers under their own sub-prefixes, and init initializes
 * the helpers and creates the mode handler that every mode method delegates to. A terminate flag,
 * checked between the stages, makes preProcess return null instead of an image.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.SlantCorrector;
import de.seltarel.reco.SlantDetector3;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Detects the slant of an image and corrects it.
 */
@Deprecated
public class SlantNormalizer2 implements IImagePreProcess, Serializable {
  
  /**
   * Transient and created only in init, so it is null after construction and again after
   * deserialization, and any mode call before init throws a NullPointerException.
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
  
  /**
   * Serialized with the object; while set, preProcess stops before the next stage and returns
   * null, until setTerminate(false) clears it.
   */
  private boolean terminate = false;
  
  public static final String P_SLANT_ANGLE_NOISE_RADIUS = "slant_angle_noise_radius";
  
  /**
   * Transient; readObject builds a fresh adapter, so the root key and param set are not restored
   * after deserialization.
   */
  private transient ParamAccessAdapter paramAccess = new ParamAccessAdapter();
  
  private boolean create_debug_images = false;
  /**
   * Created lazily by preProcess when debugging is on, and cleared at the start of each call, so
   * it only holds images from the most recent call; it stays null if debugging was never enabled.
   */
  private transient ArrayList<HybridImage> debugImages = null;
  
  private double slantAngleNoiseRadius = Math.PI / 90;
  
  private long randomSeed = 1234;
  private transient Random random = null;
  
  private final SlantDetector3 slantDetector = new SlantDetector3();
  
  private final SlantCorrector slantCorrector;
  
  public SlantNormalizer2() {
    // The detector is tuned here, before any parameters are applied: minimum width-to-height ratio
    // 2 and Gaussian blur enabled; the corrector gets background color 0.
    slantDetector.setMinWidthHeightRatioForSlantDetection(2);
    slantCorrector = new SlantCorrector();
    slantCorrector.setBgColor(0);
    slantDetector.setUseGaussianBlur(true);
  }
  
  @Override
  public void setTerminate(boolean terminate) {
    this.terminate = terminate;
  }
  
  @Override
  public ParamSet getDefaultParamSet(ParamSet defaultParams) {
    ParamSet args;
    {
      // The defaults pass through the detector and then the corrector, so each adds its own
      // entries to the same set.
      args = slantDetector.getDefaultParamSet(defaultParams);
    }
    
    args = slantCorrector.getDefaultParamSet(args);
    
    paramAccess.setParamSet(args);
    
    ParamSet params = paramAccess.getParamSet();
    // Resetting the adapter keeps the defaults from being returned by a later getParamSet call.
    paramAccess.setParamSet(null);
    return params;
  }
  
  @Override
  public void setParamPrefix(String paramPrefix) {
    // Helpers get the prefix plus their own sub-path, e.g. "pre/" becomes "pre/slant_detector/"
    // and "pre/slant_corrector/".
    paramAccess.setRootKey(paramPrefix);
    slantDetector.setParamPrefix(paramPrefix + "slant_detector/");
    slantCorrector.setParamPrefix(paramPrefix + "slant_corrector/");
  }
  
  @Override
  public void setParamSet(ParamSet paramSet) {
    paramAccess.setParamSet(paramSet);
    slantDetector.setParamSet(paramSet);
    slantCorrector.setParamSet(paramSet);
  }
  
  @Override
  public void init() {
    slantDetector.init();
    slantCorrector.init();
    
    // The handler only accepts RecoTrainMode values.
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
    HybridImage retVal = null;
    
    if (create_debug_images) {
      if (debugImages == null) {
        debugImages = new ArrayList<HybridImage>();
      }
      debugImages.clear();
    }
    
    // Works on a copy so that setDoubleData below never alters the caller's image.
    HybridImage workImage = sourceImage.copy();
    double[][] slantImg = workImage.getDoubleData();
    slantImg = MatrixUtil.normalize(slantImg);
    
    // returns null as soon as termination is requested
    if (!isTerminated()) {
      double slant_angle = slantDetector.detectSlant(slantImg);
      
      if (!isTerminated()) {
        // The corrector returns a wrapper, and getData takes the corrected matrix out of it.
        slantImg = slantCorrector.correctSlant(slantImg, slant_angle).getData();
        
        if (!isTerminated()) {
          // Every value is forced into [0,1] before it replaces the copy's data.
          MatrixUtil.clamp(slantImg, 0, 1);
          workImage.setDoubleData(slantImg);
          
          // A debug image is only recorded when all stages ran, so a terminated call leaves the
          // cleared list empty.
          if (create_debug_images) {
            DebugImages.addImage(debugImages,
                "slant corrected image", slantImg);
          }
          retVal = workImage;
        }
      }
    }
    
    return retVal;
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
  private void readObject(final ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    
    in.defaultReadObject();
    
    // paramAccess is transient and would otherwise be null after deserialization.
    paramAccess = new ParamAccessAdapter();
  }
  
}
