package de.seltarel.reco.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.util.Babbler;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.math.util.RandomJitter;
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Second size normalization algorithm using quantiles
 * 
 * (take care about {@link #init()} and {@link #setTerminate(boolean)})
 */
public class SizeNormalizer2 implements IModeHandler, IImagePreProcess, Serializable {
	/** the serial version UID */
	private static final long serialVersionUID = 1L;

	/** histogram type determines the algorithm for baseline detection */
	public static final String P_SIZE_NORMALIZER2_HIST_TYPE = "size_normalizer2_hist_type";

	/**
	 * only for quantil algorithm: quantil difference for baseline detection
	 */
	public static final String P_SIZE_NORMALIZER2_QUANTIL_DIFF = "size_normalizer2_quantil_diff";

	/**
	 * only for quantil algorithm: target pixel difference between baseline and
	 * extender line
	 */
	public static final String P_SIZE_NORMALIZER2_TARGET_SIZE = "size_normalizer2_target_size";

	/**
	 * Noise mode:
	 * 
	 * noise radius of the quantileDiff to implement a small amount of fuzziness
	 * into the algorithm used for baseline detection
	 */
	public static final String P_SIZE_NORMALIZER2_QUANTIL_DIFF_NOISE_RADIUS = "size_normalizer2_quantil_diff_noise_radius";

	/** random seed if {@link RecoTrainMode#NOISE} is set */
	public static final String P_SIZE_NORMALIZER2_RANDOM_SEED = "size_normalizer2_random_seed";

	/** scaling type */
	public static final String P_SCALE_TYPE = "scaler_type";
	/** override scaler type - use the same type for all size normalization objects */
	public static boolean overrideScalerType = false;
	/** scaler type override value */
	public static SizeNormalizationUtil.ScalerType overrideScalerTypeValue = SizeNormalizationUtil.ScalerType.IP;
	/** scaler type */
	public transient SizeNormalizationUtil.ScalerType scalerType = SizeNormalizationUtil.ScalerType.BP;

	/**
	 * @return the override scaler type
	 */
	public static boolean isOverrideScalerType() {
		// This flag is static, so it applies to every SizeNormalizer2 instance. It is only read
		// inside init(), so changing it affects instances initialized afterwards.
		return overrideScalerType;
	}

	/**
	 * @param overrideScalerType
	 *            the overrideScalerType to set
	 */
	public static void setOverrideScalerType(boolean overrideScalerType) {
		SizeNormalizer2.overrideScalerType = overrideScalerType;
	}

	/**
	 * @return the override scaler type value
	 */
	public static SizeNormalizationUtil.ScalerType getOverrideScalerTypeValue() {
		return overrideScalerTypeValue;
	}

	/**
	 * @param overrideScalerTypeValue
	 *            the override scaler type value to use
	 */
	public static void setOverrideScalerTypeValue(SizeNormalizationUtil.ScalerType overrideScalerTypeValue) {
		// This value takes effect only if overrideScalerType is true when init() runs with a param
		// set.
		SizeNormalizer2.overrideScalerTypeValue = overrideScalerTypeValue;
	}

	/** underlying mode handler */
	private transient IModeHandler modeHandler;

	/** global terminate flag */
	private boolean terminate = false;

	/** histogram type for quantil detection */
	private SizeNormalizationUtil.VHistType histType = SizeNormalizationUtil.VHistType.COLOR_CHANGE;

	/**
	 * takes a quantil difference for calculating the quantil on vertical
	 * projection histograms
	 */
	public double quantilDiff = 0.5;

	/**
	 * target height of the quantil position distance in pixels
	 */
	public int targetSize = 50;

	/** a small pos. difference for noise mode */
	private double quantilDiffNoiseRadius = 0.05;

	/** the random seed */
	private long randomSeed = 1234;

	/** the random number generator */
	private transient Random random = null;

	/** the param-adapter for conveniently reading and writing parameter-sets */
	private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();

	/** debug mode */
	private boolean create_debug_images = false;

	/** debug images */
	private transient ArrayList<HybridImage> debugImages = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateModes(Enum... modes) {
		// modeHandler is transient and created only in init(). Calling any mode method before
		// init(), or after deserialization without a new init(), throws NullPointerException.
		modeHandler.activateModes(modes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deactivateModes(Enum... modes) {
		modeHandler.deactivateModes(modes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeActiveModes(boolean active, Enum... modes) {
		modeHandler.changeActiveModes(active, modes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModes(Enum... modes) {
		modeHandler.setModes(modes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isModeActive(Enum mode) {
		return modeHandler.isModeActive(mode);
	}

	/**
	 * @return the quantilDiffNoiseRadius
	 */
	@Deprecated
	public double getQuantilDiffNoiseRadius() {
		return quantilDiffNoiseRadius;
	}

	/**
	 * @param quantilDiffNoiseRadius
	 *            the quantilDiffNoiseRadius to set
	 */
	@Deprecated
	public void setQuantilDiffNoiseRadius(double quantilDiffNoiseRadius) {
		this.quantilDiffNoiseRadius = quantilDiffNoiseRadius;
	}

	/**
	 * @return the histType
	 */
	@Deprecated
	public SizeNormalizationUtil.VHistType getHistType() {
		return histType;
	}

	/**
	 * @param histType
	 *            the histType to set
	 */
	@Deprecated
	public void setHistType(SizeNormalizationUtil.VHistType histType) {
		this.histType = histType;
	}

	/**
	 * @return the quantile difference
	 */
	@Deprecated
	public double getQuantilDiff() {
		return quantilDiff;
	}

	/**
	 * @param quantilDiff
	 *            the quantile difference
	 */
	@Deprecated
	public void setQuantilDiff(double quantilDiff) {
		this.quantilDiff = quantilDiff;
	}

	/**
	 * @return the target size (default 50)
	 */
	@Deprecated
	public int getTargetSize() {
		return targetSize;
	}

	/**
	 * @param targetSize
	 *            the target size to set
	 */
	@Deprecated
	public void setTargetSize(int targetSize) {
		this.targetSize = targetSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTerminate(boolean terminate) {
		this.terminate = terminate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ParamSet getDefaultParamSet(ParamSet addTo) {
		// The adapter is bound to addTo only while the defaults are written. It is detached again,
		// so setParamSet alone decides what init() reads. Defaults come from the current field
		// values, so calling this after init() reports the values in use.
		paramAdapter.setParamSet(addTo);
		paramAdapter.setParam(new Param(P_SIZE_NORMALIZER2_HIST_TYPE, "histogram type for quantil detection - possible values:"
				+ Arrays.toString(SizeNormalizationUtil.VHistType.values()), histType.name(), true), false);
		paramAdapter.setParam(new Param(P_SIZE_NORMALIZER2_QUANTIL_DIFF, "quantil-difference for limit detection", Double.valueOf(quantilDiff), true), false);
		paramAdapter.setParam(
				new Param(P_SIZE_NORMALIZER2_TARGET_SIZE, "target height of quantil position distance (vertical)", Integer.valueOf(targetSize), true), false);
		paramAdapter.setParam(new Param(P_SIZE_NORMALIZER2_QUANTIL_DIFF_NOISE_RADIUS, "quantil-difference noise radius for limit detection",
				Double.valueOf(quantilDiffNoiseRadius), true), false);
		paramAdapter.setParam(new Param(P_SIZE_NORMALIZER2_RANDOM_SEED, "random seed for noise mode in training", Long.valueOf(randomSeed), true), false);
		paramAdapter.setParam(new Param(P_SCALE_TYPE, "scale type - valid values:" + Arrays.toString(SizeNormalizationUtil.ScalerType.values()),
				scalerType.name(), true), false);
		ParamSet p = paramAdapter.getParamSet();
		paramAdapter.setParamSet(null);
		return p;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamPrefix(String prefix) {
		paramAdapter.setRootKey(prefix);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamSet(ParamSet p) {
		paramAdapter.setParamSet(p);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		// Without a param set, the fields keep their defaults or setter values. random and
		// modeHandler are still created below.
		if (paramAdapter.getParamSet() != null) {
			// VHistType.valueOf throws IllegalArgumentException if the stored string is not a
			// constant name.
			histType = SizeNormalizationUtil.VHistType.valueOf(paramAdapter.getParam(P_SIZE_NORMALIZER2_HIST_TYPE).getString());
			quantilDiff = paramAdapter.getParam(P_SIZE_NORMALIZER2_QUANTIL_DIFF).getDouble();
			targetSize = paramAdapter.getParam(P_SIZE_NORMALIZER2_TARGET_SIZE).getInt();
			// If the scale type is missing, BP is used and written back into the param set, so
			// later reads find it.
			if (!paramAdapter.hasParam(P_SCALE_TYPE)) {
				scalerType = SizeNormalizationUtil.ScalerType.BP;
				paramAdapter.setParam(new Param(P_SCALE_TYPE, "scale type - valid values:" + Arrays.toString(SizeNormalizationUtil.ScalerType.values()),
						scalerType, true), true);
			} else {
				scalerType = SizeNormalizationUtil.ScalerType.valueOf(paramAdapter.getParam(P_SCALE_TYPE).getString());
			}
			// The global override wins over the parameter.
			if (overrideScalerType) {
				Babbler.babble("overriding scaler type: " + scalerType.name() + " -> " + overrideScalerTypeValue.name());
				scalerType = overrideScalerTypeValue;
			}
			Babbler.babble("scaler type:" + scalerType.name());
			quantilDiffNoiseRadius = paramAdapter.getParam(P_SIZE_NORMALIZER2_QUANTIL_DIFF_NOISE_RADIUS).getDouble();
			randomSeed = paramAdapter.getParam(P_SIZE_NORMALIZER2_RANDOM_SEED).getLong();
		}
		// Re-seeding on every init() makes noise mode restart the same jitter sequence from
		// randomSeed.
		random = new Random(randomSeed);

		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
	}

	@Override
	public void setDebugFlag(boolean create_debug_images) {
		this.create_debug_images = create_debug_images;
	}

	@Override
	public ArrayList<HybridImage> getDebugImages() {
		return debugImages;
	}

	@Override
	public HybridImage preProcess(HybridImage imageIn) {
		// The list is cleared on each call, so getDebugImages() holds only the last image's
		// output. It stays null until the first call with debug enabled.
		if (create_debug_images) {
			if (debugImages == null) {
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}
		// Work on a copy so the caller's image is left unchanged.
		HybridImage image = imageIn.copy();
		double[][] data = image.getDoubleData();
		double targetRadius = quantilDiff;
		// In noise mode, targetRadius is drawn by RandomJitter around quantilDiff with
		// quantilDiffNoiseRadius (defaults 0.5 and 0.05).
		if (isModeActive(RecoTrainMode.NOISE)) {
			targetRadius = RandomJitter.randomDouble(quantilDiff, quantilDiffNoiseRadius, random);
		}
		double[][] result = SizeNormalizationUtil.normalizeToCount(data, histType, targetRadius, targetSize, scalerType);
		image.setDoubleData(result);
		if (create_debug_images) {
			DebugImages.addImage(debugImages, "size normalized (2) image", result);
		}
		return image;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTerminated() {
		return terminate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParamPrefix() {
		return paramAdapter.getRootKey();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ParamSet getParamSet() {
		return paramAdapter.getParamSet();
	}

	/**
	 * calling custom init since this object is a parameter set accessor
	 * 
	 * @param ois
	 *            the object input stream
	 * @throws IOException
	 *             read error
	 * @throws ClassNotFoundException
	 *             class loading problem
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Transient fields come back null. paramAdapter and the default scaler type are restored
		// here, but modeHandler, random and the param set need setParamSet() and init() again.
		ois.defaultReadObject();
		paramAdapter = new ParamAccessAdapter();
		scalerType = SizeNormalizationUtil.ScalerType.BP;
	}
}
