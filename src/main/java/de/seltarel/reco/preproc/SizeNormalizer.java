package de.seltarel.reco.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.util.Babbler;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.math.util.RandomJitter;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil.DoubleSizeInfo;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil.FloatSizeInfo;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil.ScalerType;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil.VHistType;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.RecoGlobals.Precision;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

 /**
 * pre processor size normalizer. {@link SizeNormalizationUtil}
 * Wrapper class for size normalization, scaling and translation using a distance p-quantil criteria.
*/
public class SizeNormalizer implements IModeHandler, IImagePreProcess, MinimumPrecisionSettable, Serializable {

  public static final String KEY_PREC_NOISE = "prec_noise";
  public static final String P_SCALE_TYPE = "scaler_type";
  public static final String P_SIZE_NORMALIZER_LOWER_HIST_TYPE = "size_normalizer_lower_hist_type";
  public static final String P_SIZE_NORMALIZER_LOWER_QUANTIL = "size_normalizer_lower_quantil";
  public static final String P_SIZE_NORMALIZER_LOWER_QUANTIL_NOISE_RADIUS = "size_normalizer_lower_quantil_noise_radius";
  public static final String P_SIZE_NORMALIZER_RANDOM_SEED = "size_normalizer_random_seed";
  public static final String P_SIZE_NORMALIZER_TARGET_SIZE = "size_normalizer_target_size";
  public static final String P_SIZE_NORMALIZER_UPPER_HIST_TYPE = "size_normalizer_upper_hist_type";
  public static final String P_SIZE_NORMALIZER_UPPER_QUANTIL = "size_normalizer_upper_quantil";
  public static final String P_SIZE_NORMALIZER_UPPER_QUANTIL_NOISE_RADIUS = "size_normalizer_upper_quantil_noise_radius";
  private static final long serialVersionUID = 1L;
  /**
   * Static and shared by every instance. It is only consulted in init, so changing it affects only
   * instances initialized afterwards.
   */
  public static boolean overrideScalerType = false;
  public static ScalerType overrideScalerTypeValue = ScalerType.IP;
  
  /**
 * @return the overrideScalerType
 */
public static boolean isOverrideScalerType() {
	return overrideScalerType;
}

/**
 * @param overrideScalerType the overrideScalerType to set
 */
public static void setOverrideScalerType(boolean overrideScalerType) {
	SizeNormalizer.overrideScalerType = overrideScalerType;
}

/**
 * @return the overrideScalerTypeValue
 */
public static ScalerType getOverrideScalerTypeValue() {
	return overrideScalerTypeValue;
}

/**
 * @param overrideScalerTypeValue the overrideScalerTypeValue to set
 */
public static void setOverrideScalerTypeValue(ScalerType overrideScalerTypeValue) {
	SizeNormalizer.overrideScalerTypeValue = overrideScalerTypeValue;
}

/**
   * Utility object to activate or deactivate modes.
   */
  private transient IModeHandler modeHandler;
  /**
   * indicate that this component has to terminate.
   */
  private boolean terminate = false;
  /**
   * type of horizontal histogram used for upper size scaling quantile calculation.
   */
  private VHistType upperHistType = VHistType.BLACK_SUM;
  /**
   * type of horizontal histogram used for lower size scaling quantile calculation.
   */
  private VHistType lowerHistType = VHistType.COLOR_CHANGE;
  /**
   * percentage used as threshold for the quantil data upper bound calculation 
   */
  public double upperQuantil = 0.2;
  /**
   * percentage used as threshold for the quantil data lower bound calculation 
   */
  public double lowerQuantil = 0.8;
  /**
   * target height used for the axis height between the quantil points.
   * the image size is scaled to that the height between the upper and lower quantil is this value
   */
  public int targetSize = 50;
  /**
   * scaling algorithm
   */
  public ScalerType scalerType = ScalerType.BP;
  /**
   * size of noise applied to upper quantil threshold in training mode.
   */
  private double upperQuantilNoiseRadius = 0.04;
  /**
   * size of noise applied to lower quantil threshold in training mode.
   */
  private double lowerQuantilNoiseRadius = 0.04;
  /**
   * random seed used for training mode noise.
   */
  private long randomSeed = 1234;
  /**
   * random source for training mode noise.
   */
  private transient Random randomSource = null;
  /**
   * flag to indicate wether precission noise will be applied in training mode.
   */
  private boolean precNoise = false;
  /**
   * adapter for parameter access
   */
  private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();
  /**
   * indicate wether to generate debug images in pre processing
   */
  private boolean create_debug_images = false;
  /**
   * debug image storage.
   */
  private transient ArrayList<HybridImage> debugImages = null;
  /**
   * minimum precision used for pre processing
   */
  private Precision minimumPrecision = Precision.DOUBLE;

  /**
   * Activate the given component action modes.
   *
   * @param aModes modes to activate
   */
  @Override
  public void activateModes(Enum... aModes) {
    // Delegates to the handler created in init. Calling this before init throws a
    // NullPointerException.
    modeHandler.activateModes(aModes);
  }

  /**
   * Deactivate the given component action modes.
   *
   * @param aModes modes to deactivate
   */
  @Override
  public void deactivateModes(Enum... aModes) {
    modeHandler.deactivateModes(aModes);
  }

  /**
   * Change activation of modes..
   *
   * @param aEnable new activation state flag.
   * @param aModes  modes to be changed.
   */
  @Override
  public void changeActiveModes(boolean aEnable, Enum... aModes) {
    modeHandler.changeActiveModes(aEnable, aModes);
  }

  /**
   * Setter of current component mode.
   *
   * @param aModes new mode
   */
  @Override
  public void setModes(Enum... aModes) {
    modeHandler.setModes(aModes);
  }

  /**
   * Getter of activation status for the given component mode.
   *
   * @param aMode mode to check
   * @return true, if the mode is active; otherwise false
   */
  @Override
  public boolean isModeActive(Enum aMode) {
    return modeHandler.isModeActive(aMode);
  }

  /**
   * Getter for upper quantil noise radius.
   *
   * @return the upperQuantilNoiseRadius
   */
  @Deprecated
  public double getUpperQuantilNoiseRadius() {
    return upperQuantilNoiseRadius;
  }

  /**
   * Setter for upper quantil noise radius.
   *
   * @param upperQuantilNoiseRadius the upperQuantilNoiseRadius to set
   */
  @Deprecated
  public void setUpperQuantilNoiseRadius(double upperQuantilNoiseRadius) {
    this.upperQuantilNoiseRadius = upperQuantilNoiseRadius;
  }

  /**
   * Getter for lower quantil noise radius.
   *
   * @return the lowerQuantilNoiseRadius
   */
  @Deprecated
  public double getLowerQuantilNoiseRadius() {
    return lowerQuantilNoiseRadius;
  }

  /**
   * Setter for lower quantil noise radius.
   *
   * @param lowerQuantilNoiseRadius the lowerQuantilNoiseRadius to set
   */
  @Deprecated
  public void setLowerQuantilNoiseRadius(double lowerQuantilNoiseRadius) {
    this.lowerQuantilNoiseRadius = lowerQuantilNoiseRadius;
  }

  /**
   * Getter for upper horizontal histogram type.
   *
   * @return the upperHistType
   */
  @Deprecated
  public VHistType getUpperHistType() {
    return upperHistType;
  }

  /**
   * Setter for upper horizontal histogram type.
   *
   * @param upperHistType the upperHistType to set
   */
  @Deprecated
  public void setUpperHistType(VHistType upperHistType) {
    this.upperHistType = upperHistType;
  }

  /**
   * Getter for lower horizontal histogram type.
   *
   * @return the lowerHistType
   */
  @Deprecated
  public VHistType getLowerHistType() {
    return lowerHistType;
  }

  /**
   * Setter for lower horizontal histogram type.
   *
   * @param lowerHistType the lowerHistType to set
   */
  @Deprecated
  public void setLowerHistType(VHistType lowerHistType) {
    this.lowerHistType = lowerHistType;
  }

  /**
   * Getter for upper quantil.
   *
   * @return the upperQuantil
   */
  @Deprecated
  public double getUpperQuantil() {
    return upperQuantil;
  }

  /**
   * Setter for upper quantil.
   *
   * @param upperQuantil the upperQuantil to set
   */
  @Deprecated
  public void setUpperQuantil(double upperQuantil) {
    this.upperQuantil = upperQuantil;
  }

  /**
   * Getter for lower quantil.
   *
   * @return the lowerQuantil
   */
  @Deprecated
  public double getLowerQuantil() {
    return lowerQuantil;
  }

  /**
   * Setter for lower quantil.
   *
   * @param lowerQuantil the lowerQuantil to set
   */
  @Deprecated
  public void setLowerQuantil(double lowerQuantil) {
    this.lowerQuantil = lowerQuantil;
  }

  /**
   * Getter for target size.
   *
   * @return the targetSize
   */
  @Deprecated
  public int getTargetSize() {
    return targetSize;
  }

  /**
   * Setter for target size.
   *
   * @param targetSize the targetSize to set
   */
  @Deprecated
  public void setTargetSize(int targetSize) {
    this.targetSize = targetSize;
  }

  @Override
  public void setTerminate(boolean aTerminate) {
    terminate = aTerminate;
  }

  @Override
  public ParamSet getDefaultParamSet(ParamSet aParamSet) {
    paramAdapter.setParamSet(aParamSet);
    // Each default is taken from the current field value, so calling this after init reports the
    // values in use rather than the class defaults.
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_UPPER_HIST_TYPE, "histogram type for upper quantil limit detection - possible values:" + java.util.Arrays.toString(
        VHistType.values()), upperHistType.name(), true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_UPPER_QUANTIL, "p-quantil-threshold for upper quantil limit detection", upperQuantil, true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_LOWER_HIST_TYPE, "histogram type for lower quantil limit detection - possible values:" + java.util.Arrays.toString(
        VHistType.values()), lowerHistType.name(), true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_LOWER_QUANTIL, "p-quantil-threshold for lower quantil limit detection", lowerQuantil, true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_TARGET_SIZE, "target height of quantil position distance (vertical)", targetSize, true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_UPPER_QUANTIL_NOISE_RADIUS, "upper quantil noise radius for limit detection", upperQuantilNoiseRadius, true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_LOWER_QUANTIL_NOISE_RADIUS, "lower quantil noise radius for limit detection", lowerQuantilNoiseRadius, true), false);
    paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_RANDOM_SEED, "random seed for noise mode in training", randomSeed, true), false);
    // Unlike the other entries, this parameter is created without the trailing true flag.
    paramAdapter.setParam(new Param(KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", precNoise), false);
    // A null scaler type is reset to BP here because calling name() on null would throw.
    if (scalerType == null) {
      scalerType = ScalerType.BP;
    }
    paramAdapter.setParam(new Param(P_SCALE_TYPE, "scale type - valid values:" + Arrays.toString(ScalerType.values()), scalerType.name(),
        true), false);
    // The adapter is detached from the caller's set after filling it, so later init or setParam
    // calls do not write into that set unless it is handed back through setParamSet.
    ParamSet result = paramAdapter.getParamSet();
    paramAdapter.setParamSet(null);
    return result;
  }

  @Override
  public void setParamPrefix(String aParamPrefix) {
    paramAdapter.setRootKey(aParamPrefix);
  }

  @Override
  public void setParamSet(ParamSet aParamSet) {
    paramAdapter.setParamSet(aParamSet);
  }

  @Override
  public void init() {
    // Without a param set, init keeps the current field values, including the static override
    // being skipped. It still creates the random source and mode handler.
    if (paramAdapter.getParamSet() != null) {
      // valueOf throws IllegalArgumentException for a name that matches no VHistType constant.
      upperHistType = VHistType.valueOf(paramAdapter.getParam(P_SIZE_NORMALIZER_UPPER_HIST_TYPE).getString());
      upperQuantil = paramAdapter.getParam(P_SIZE_NORMALIZER_UPPER_QUANTIL).getDouble();
      lowerHistType = VHistType.valueOf(paramAdapter.getParam(P_SIZE_NORMALIZER_LOWER_HIST_TYPE).getString());
      lowerQuantil = paramAdapter.getParam(P_SIZE_NORMALIZER_LOWER_QUANTIL).getDouble();
      targetSize = paramAdapter.getParam(P_SIZE_NORMALIZER_TARGET_SIZE).getInt();
      upperQuantilNoiseRadius = paramAdapter.getParam(P_SIZE_NORMALIZER_UPPER_QUANTIL_NOISE_RADIUS).getDouble();
      lowerQuantilNoiseRadius = paramAdapter.getParam(P_SIZE_NORMALIZER_LOWER_QUANTIL_NOISE_RADIUS).getDouble();
      // A param set without a scaler type falls back to BP and gets the entry written back, so
      // later reads of the set see the value actually used.
      if (!paramAdapter.hasParam(P_SCALE_TYPE)) {
        // add scale type param if it is missing in the param set.
        scalerType = ScalerType.BP;
        paramAdapter
            .setParam(new Param(P_SCALE_TYPE, "scale type - valid values:" + Arrays.toString(ScalerType.values()), scalerType, true), true);
      } else {
        scalerType = ScalerType.valueOf(paramAdapter.getParam(P_SCALE_TYPE).getString());
      }
      // The static override is applied after the parameter is read, so it wins over the param set.
      // It takes effect only at init, and only when a param set is present.
      if(overrideScalerType){
    	  Babbler.babble("overriding scaler type: " + scalerType.name() + " -> " + overrideScalerTypeValue.name());
    	  scalerType = overrideScalerTypeValue;
      }
      Babbler.babble("scaler type:" + scalerType.name());
      // The seed must be read before the random source is built below. Reading it after would
      // leave the generator on the previous seed.
      randomSeed = paramAdapter.getParam(P_SIZE_NORMALIZER_RANDOM_SEED).getLong();
      precNoise = paramAdapter.getParam(KEY_PREC_NOISE).getBoolean();
    }
    // The generator is rebuilt from the seed on every init call, so after each init the quantile
    // jitter and precision noise repeat the same sequence. Both this generator and the mode
    // handler exist only after init, so preProcess and all mode methods require init to run first.
    randomSource = new Random(this.randomSeed);
    modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
  }

  @Override
  @Deprecated
  public void setDebugFlag(boolean createDebugImages) {
    this.create_debug_images = createDebugImages;
  }

  @Override
  @Deprecated
  public ArrayList<HybridImage> getDebugImages() {
    return debugImages;
  }

  /**
   * preprocess the given hybrid image.
   *
   * @param aImage image to process.
   * @return processed image or null if preprocessing has failed.
   */
  public HybridImage preProcessDouble(HybridImage aImage) {
    // The debug list is cleared on every call, so it only holds images from the latest call. When
    // the flag is off it stays null and null is passed to the utility.
    if (create_debug_images) {
      if (debugImages == null) {
        debugImages = new ArrayList<HybridImage>();
      }
      debugImages.clear();
    }
    // Normalization works on a copy. The returned image is a new object and the input is never
    // modified.
    HybridImage image = aImage.copy();
    double[][] data = image.getDoubleData();
    double upperQuantilV = upperQuantil;
    double lowerQuantilV = lowerQuantil;
    // Jitter is drawn only in NOISE mode. Two values are drawn per image, upper first, so the call
    // order determines the reproducible sequence for a given seed.
    if (isModeActive(RecoTrainMode.NOISE)) {
      upperQuantilV = RandomJitter.randomDouble(upperQuantil, upperQuantilNoiseRadius, randomSource);
      lowerQuantilV = RandomJitter.randomDouble(lowerQuantil, lowerQuantilNoiseRadius, randomSource);
    }
    DoubleSizeInfo sizeInfo = new DoubleSizeInfo();
    double[][] normalized = SizeNormalizationUtil.normalizeSize(data, upperHistType, upperQuantilV, lowerHistType, lowerQuantilV, targetSize, debugImages,
        sizeInfo, RecoGlobals.threadCount, scalerType);
    // A null result from the utility means normalization failed. The copy's data is released and
    // null is returned, so callers must handle a null image.
    if (normalized == null) {
      image.releaseSlots(-1, false);
      image = null;
    } else {
      image.setDoubleData(normalized);
      // Property keys use the runtime class's simple name, so a subclass writes under its own
      // prefix.
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/factor", sizeInfo.scale);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/lower", sizeInfo.upperBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/upper", sizeInfo.lowerBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_lower", sizeInfo.upperRatio);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_upper", sizeInfo.lowerRatio);
      if (create_debug_images) {
        DebugImages.addImage(debugImages, "size normalized image", normalized);
      }
    }
    return image;
  }

  /**
   * preprocess the given hybrid image.
   *
   * @param aImage image to process.
   * @return processed image or null if preprocessing has failed.
   */
  public HybridImage preProcessFloat(HybridImage aImage) {
    if (create_debug_images) {
      if (debugImages == null) {
        debugImages = new ArrayList<HybridImage>();
      }
      debugImages.clear();
    }
    HybridImage image = aImage.copy();
    float[][] data = image.getFloatData();
    float upperQuantilV = (float) (upperQuantil);
    float lowerQuantilV = (float) (lowerQuantil);
    // Jitter is computed in float from float-cast base values and radii, so it can differ slightly
    // from the double path for the same seed.
    if (isModeActive(RecoTrainMode.NOISE)) {
      upperQuantilV = RandomJitter.randomFloat((float) (upperQuantil), (float) (upperQuantilNoiseRadius), randomSource);
      lowerQuantilV = RandomJitter.randomFloat((float) (lowerQuantil), (float) (lowerQuantilNoiseRadius), randomSource);
    }
    FloatSizeInfo sizeInfo = new FloatSizeInfo();
    float[][] normalized = SizeNormalizationUtil.normalizeSizeFloat(data, upperHistType, upperQuantilV, lowerHistType, lowerQuantilV, targetSize, debugImages, sizeInfo,
        RecoGlobals.threadCount, scalerType);
    if (normalized == null) {
      image.releaseSlots(-1, false);
      image = null;
    } else {
      image.setFloatData(normalized);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/factor", sizeInfo.scale);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/lower", sizeInfo.upperBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/upper", sizeInfo.lowerBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_lower", sizeInfo.upperRatio);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_upper", sizeInfo.lowerRatio);
      if (create_debug_images) {
        DebugImages.addImage(debugImages, "size normalized image", normalized);
      }
    }
    return image;
  }

  /**
   * preprocess the given hybrid image.
   *
   * @param aImage image to process.
   * @return processed image or null if preprocessing has failed.
   */
  public HybridImage preProcessByte(HybridImage aImage) {
    if (create_debug_images) {
      if (debugImages == null) {
        debugImages = new ArrayList<HybridImage>();
      }
      debugImages.clear();
    }
    HybridImage image = aImage.copy();
    // Pixel bytes are taken from the copy, so the caller's image stays untouched.
    byte[][] data = BytePrecHelper.extractBytes(image);
    float upperQuantilV = (float) (upperQuantil);
    float lowerQuantilV = (float) (lowerQuantil);
    // The byte path shares the float quantiles and FloatSizeInfo. Only the pixel data is held as
    // bytes.
    if (isModeActive(RecoTrainMode.NOISE)) {
      upperQuantilV = RandomJitter.randomFloat((float) (upperQuantil), (float) (upperQuantilNoiseRadius), randomSource);
      lowerQuantilV = RandomJitter.randomFloat((float) (lowerQuantil), (float) (lowerQuantilNoiseRadius), randomSource);
    }
    FloatSizeInfo sizeInfo = new FloatSizeInfo();
    byte[][] normalized = SizeNormalizationUtil.normalizeSizeBytes(data, upperHistType, upperQuantilV, lowerHistType, lowerQuantilV, targetSize, debugImages, sizeInfo,
        RecoGlobals.threadCount, scalerType);
    if (normalized == null) {
      image.releaseSlots(-1, false);
      image = null;
    } else {
      image.setByteImage(new ByteImage(normalized));
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/factor", sizeInfo.scale);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/lower", sizeInfo.upperBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/upper", sizeInfo.lowerBound);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_lower", sizeInfo.upperRatio);
      image.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_upper", sizeInfo.lowerRatio);
      if (create_debug_images) {
        DebugImages.addImage(debugImages, "size normalized image", HybridImage.fromByteImage(new ByteImage(normalized)));
      }
    }
    return image;
  }

  @Override
  public HybridImage preProcess(HybridImage anImage) {
    // The configured minimum precision applies only when the verbose flag is off. With it on, the
    // global default replaces it, and debug mode only adds a log line.
    Precision localPrecision = minimumPrecision;
    if (RecoGlobals.verbose) {
      if (RecoGlobals.debugMode) {
        Babbler.babble("overriding precision: " + localPrecision + " -> " + RecoGlobals.defaultPrecision);
      }
      localPrecision = RecoGlobals.defaultPrecision;
    } else {
      if (RecoGlobals.debugMode) {
        Babbler.babble("using precision:" + localPrecision);
      }
    }
    // Precision noise needs both NOISE mode and the prec_noise parameter. It picks uniformly among
    // all Precision values and ignores the configured precision. Each pick also advances the
    // shared random source, which shifts the quantile jitter drawn afterwards.
    if (isModeActive(RecoTrainMode.NOISE) && precNoise) {
      localPrecision = RecoGlobals.Precision.values()[randomSource.nextInt(RecoGlobals.Precision.values().length)];
      if (RecoGlobals.debugMode) {
        Babbler.babble("applying precision noise: " + localPrecision);
      }
    }
    HybridImage result;
    switch (localPrecision) {
      case DOUBLE:
        result = preProcessDouble(anImage);
        break;
      case FLOAT:
        result = preProcessFloat(anImage);
        break;
      // Every precision other than DOUBLE and FLOAT, including any value added to the enum later,
      // goes through the byte path.
      default:
        result = preProcessByte(anImage);
        break;
    }
    // May be null when normalization failed in the chosen path.
    return result;
  }

  @Override
  public boolean isTerminated() {
    return terminate;
  }

  @Override
  public String getParamPrefix() {
    return paramAdapter.getRootKey();
  }

  @Override
  public ParamSet getParamSet() {
    return paramAdapter.getParamSet();
  }

  /**
   * read object override for transient field handling
   *
   * @param aStream stream to read from.
   * @throws IOException            read error
   * @throws ClassNotFoundException error on reader
   */
  private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
    // The non-transient fields must be read before the transient fields are repaired below.
    aStream.defaultReadObject();
    // Transient fields are not restored by deserialization and their initializers do not run, so
    // the adapter is recreated here. The mode handler and random source stay null until init is
    // called again on the restored object.
    paramAdapter = new ParamAccessAdapter();
    // Streams that carry no value for this field leave it null. Falling back to DOUBLE keeps the
    // switch in preProcess from failing on a null enum.
    if (minimumPrecision == null) {
      minimumPrecision = Precision.DOUBLE;
    }
  }

  /**
   * Setter for the minimum precision used for pre processing.
   *
   * @param defaultPrecision minimum precision to use
   */
  @Override
  public void setMinimumPrecision(Precision defaultPrecision) {
    this.minimumPrecision = defaultPrecision;
  }
}
