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
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.RandomJitter;
import de.seltarel.ocrtech.normalization.shape.ShapeNormalizer;
import de.seltarel.ocrtech.normalization.shape.VHistUtil;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The Class BasicShapeNormalizer.
 */
public class BasicShapeNormalizer implements IModeHandler, IImagePreProcess, MinimumPrecisionSettable, Serializable
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	public static int overrideAccelerateX = 0;
	public static int overrideAccelerateY = 0;

	/** The paramater name for the histogram type. */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_TYPE = "basic_shape_normalizer_hist_type";

	/** The parameter name for the weight kernel type. */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_WEIGHT_KERNEL_TYPE = "basic_shape_normalizer_hist_weight_kernel_type";

	/** The parameter name for windows radius. */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS = "basic_shape_normalizer_hist_window_radius";

	/** The parameter name for step size. */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE = "basic_shape_normalizer_hist_step_size";

	/** The parameter name for quantil. */
	public static final String P_BASIC_SHAPE_NORMALIZER_QUANTIL = "basic_shape_normalizer_quantil";

	/** The parameter name for windows radius noise radius (jitter spread). */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS_NOISE_RADIUS =
		"basic_shape_normalizer_hist_window_radius_noise_radius";

	/** The parameter name for step size noise radius (jitter spread). */
	public static final String P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE_NOISE_RADIUS =
		"basic_shape_normalizer_hist_step_size_noise_radius";

	/** The parameter name for quantil noise radius (jitter spread). */
	public static final String P_BASIC_SHAPE_NORMALIZER_QUANTIL_NOISE_RADIUS = "basic_shape_normalizer_quantil_noise_radius";

	/** The parameter name for the random seed. */
	public static final String P_BASIC_SHAPE_NORMALIZER_RANDOM_SEED = "basic_shape_body_normalizer_random_seed";
	
	/** parameter names for precision noise and the vhist bugfix */
	public static final String KEY_PREC_NOISE = "prec_noise";
	/**
	 * The value behind this key feeds useBugFixedVHistCalculation, which reaches normalizeShape
	 * inverted.
	 */
	public static final String KEY_VHIST_BUGFIX = "use_bugfixed_vhist_calculation";

	/** mode handler. */
	private transient IModeHandler modeHandler;

	/** The terminate flag. */
	private boolean terminate = false;

	/** The vertical histogram type. */
	private VHistUtil.VHistType vHistType = VHistUtil.VHistType.COLOR_CHANGE;

	/** The weight kernel type. */
	private VHistUtil.WeightKernelType weightKernelType = VHistUtil.WeightKernelType.TRIANGLE;

	/** The windows radius. */
	private int windowRadius = 50;

	/** The step size. */
	private int stepSize = 25;

	/** The quantil. */
	public double quantil = 0.5;
	/**
	 * This flag is passed negated as the last argument of every normalizeShape call, so true here
	 * means false there. It is serialized and is read again in init() when a parameter set is
	 * attached.
	 */
	public boolean useBugFixedVHistCalculation = true;

	/** The windows radius noise radius (jitter spread). */
	private int windowRadiusNoiseRadius = 10;

	/** The step size noise radius (jitter spread). */
	private int stepSizeNoiseRadius = 5;

	/** The quantil noise radius (jitter spread). */
	public double quantilNoiseRadius = 0.1d;

	/** The random seed. */
	private long randomSeed = 1234l;

	/** The random number generator to be used. */
	private transient Random random = null;

	/** The parameter access adapter. */
	private transient ParamAccessAdapter paramAccess = new ParamAccessAdapter();

	/** The create_debug_images flag. */
	private boolean create_debug_images = false;

	/** The debug images. */
	private transient ArrayList<HybridImage> debugImages = null;
	
	/**
	 * This setting only takes effect while RecoTrainMode.NOISE is active. It then picks the
	 * precision at random in preProcess.
	 */
	private boolean precNoise = false;
	
	/**
	 * Serialized streams that lack this field leave it null, and readObject resets it to DOUBLE.
	 */
	private RecoGlobals.Precision minimumPrecision = RecoGlobals.Precision.DOUBLE;

	/* (non-Javadoc)
	 * @see com.belmezo.misc.types.IModeHandler#activateModes(java.lang.Enum[])
	 */
	@Override
	public void activateModes(Enum... modesToActivate)
	{
		// modeHandler is transient and is only created in init(). Every mode method needs init()
		// to have run, including after deserialization, or it throws NullPointerException.
		modeHandler.activateModes(modesToActivate);

	}

	/* (non-Javadoc)
	 * @see com.belmezo.misc.types.IModeHandler#deactivateModes(java.lang.Enum[])
	 */
	@Override
	public void deactivateModes(Enum... modesTODeactivate)
	{
		modeHandler.deactivateModes(modesTODeactivate);

	}

	/* (non-Javadoc)
	 * @see com.belmezo.misc.types.IModeHandler#changeActiveModes(boolean, java.lang.Enum[])
	 */
	@Override
	public void changeActiveModes(boolean active, Enum... modes)
	{
		modeHandler.changeActiveModes(active, modes);

	}

	/* (non-Javadoc)
	 * @see com.belmezo.misc.types.IModeHandler#setModes(java.lang.Enum[])
	 */
	@Override
	public void setModes(Enum... modesToBeActive)
	{
		modeHandler.setModes(modesToBeActive);
	}

	/* (non-Javadoc)
	 * @see com.belmezo.misc.types.IModeHandler#isModeActive(java.lang.Enum)
	 */
	@Override
	public boolean isModeActive(Enum mode)
	{

		return modeHandler.isModeActive(mode);
	}

	

	/**
	 * Gets the window radius noise radius.
	 * 
	 * @return the window radius noise radius
	 */
	@Deprecated
	public int getWindowRadiusNoiseRadius()
	{

		return windowRadiusNoiseRadius;
	}

	/**
	 * Sets the window radius noise radius.
	 * 
	 * @param val the new window radius noise radius
	 */
	@Deprecated
	public void setWindowRadiusNoiseRadius(int val)
	{

		this.windowRadiusNoiseRadius = val;
	}

	/**
	 * Gets the step size noise radius.
	 * 
	 * @return the step size noise radius
	 */
	@Deprecated
	public int getStepSizeNoiseRadius()
	{

		return stepSizeNoiseRadius;
	}

	/**
	 * Sets the step size noise radius.
	 * 
	 * @param val the new step size noise radius
	 */
	@Deprecated
	public void setStepSizeNoiseRadius(int val)
	{

		this.stepSizeNoiseRadius = val;
	}

	/**
	 * Gets the quantil noise radius.
	 * 
	 * @return the quantil noise radius
	 */
	@Deprecated
	public double getQuantilNoiseRadius()
	{

		return quantilNoiseRadius;
	}

	/**
	 * Sets the quantil noise radius.
	 * 
	 * @param val the new quantil noise radius
	 */
	@Deprecated
	public void setQuantilNoiseRadius(double val)
	{

		this.quantilNoiseRadius = val;
	}

	/**
	 * Gets the random seed.
	 * 
	 * @return the random seed
	 */
	@Deprecated
	public long getRandomSeed()
	{

		return randomSeed;
	}

	/**
	 * Sets the random seed.
	 * 
	 * @param val the new random seed
	 */
	@Deprecated
	public void setRandomSeed(long val)
	{

		this.randomSeed = val;
	}

	/**
	 * Gets the v hist type.
	 * 
	 * @return the v hist type
	 */
	@Deprecated
	public VHistUtil.VHistType getVHistType()
	{

		return vHistType;
	}

	/**
	 * Sets the v hist type.
	 * 
	 * @param val the new v hist type
	 */
	@Deprecated
	public void setVHistType(VHistUtil.VHistType val)
	{

		this.vHistType = val;
	}

	/**
	 * Gets the weight kernel type.
	 * 
	 * @return the weight kernel type
	 */
	@Deprecated
	public VHistUtil.WeightKernelType getWeightKernelType()
	{

		return weightKernelType;
	}

	/**
	 * Sets the weight kernel type.
	 * 
	 * @param val the new weight kernel type
	 */
	@Deprecated
	public void setWeightKernelType(VHistUtil.WeightKernelType val)
	{

		this.weightKernelType = val;
	}

	/**
	 * Gets the window radius.
	 * 
	 * @return the window radius
	 */
	@Deprecated
	public int getWindowRadius()
	{

		return windowRadius;
	}

	/**
	 * Sets the window radius.
	 * 
	 * @param val the new window radius
	 */
	@Deprecated
	public void setWindowRadius(int val)
	{

		this.windowRadius = val;
	}

	/**
	 * Gets the step size.
	 * 
	 * @return the step size
	 */
	@Deprecated
	public int getStepSize()
	{

		return stepSize;
	}

	/**
	 * Sets the step size.
	 * 
	 * @param val the new step size
	 */
	@Deprecated
	public void setStepSize(int val)
	{

		this.stepSize = val;
	}

	/**
	 * Gets the quantil.
	 * 
	 * @return the quantil
	 */
	@Deprecated
	public double getQuantil()
	{

		return quantil;
	}

	/**
	 * Sets the quantil.
	 * 
	 * @param val the new quantil
	 */
	@Deprecated
	public void setQuantil(double val)
	{

		this.quantil = val;
	}

	/**
	 * The flag is only stored for isTerminated(). No processing method in this class reads it.
	 */
	@Override
	public void setTerminate(boolean val)
	{

		this.terminate = val;

	}

	@Override
	public ParamSet getDefaultParamSet(ParamSet parent_set)
	{

		// Attaching parent_set replaces any set given earlier through setParamSet. The adapter is
		// detached again below, so afterwards getParamSet() returns null.
		paramAccess.setParamSet(parent_set);
		// Defaults are the current field values, so a set built after init() or a setter call
		// carries those values rather than the initial ones.
		paramAccess.setParam(
			new Param(
				P_BASIC_SHAPE_NORMALIZER_HIST_TYPE,
				"histogram type for shape detection - possible values:" + Arrays.toString(VHistUtil.VHistType.values()), vHistType.name(), true),
			false);
		paramAccess
			.setParam(
				new Param(
					P_BASIC_SHAPE_NORMALIZER_HIST_WEIGHT_KERNEL_TYPE,
					"histogram kernel type - possible values:" + Arrays.toString(VHistUtil.WeightKernelType.values()),
					weightKernelType.name(), true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS, "histogram window radius", windowRadius,
			true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS_NOISE_RADIUS,
			"histogram window radius noise redius", windowRadiusNoiseRadius, true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE, "histogram step size", stepSize, true),
			false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE_NOISE_RADIUS,
			"histogram step size noise radius", stepSizeNoiseRadius, true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_QUANTIL, "p-quantil-threshold for shape detection", quantil,
			true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_QUANTIL_NOISE_RADIUS,
			"p-quantil-threshold for shape detection noise radius", quantilNoiseRadius, true), false);
		paramAccess.setParam(new Param(P_BASIC_SHAPE_NORMALIZER_RANDOM_SEED, "random seed for noise mode in training",
			randomSeed, true), false);
		paramAccess.setParam(new Param(KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", precNoise), false);
		paramAccess.setParam(new Param(KEY_VHIST_BUGFIX, "use bugfixed version of vhist calculation", useBugFixedVHistCalculation), false);

		ParamSet result = paramAccess.getParamSet();
		// With the set detached, a following init() skips reading parameters and keeps the current
		// field values.
		paramAccess.setParamSet(null);
		return result;
	}

	@Override
	public void setParamPrefix(String prefix)
	{

		paramAccess.setRootKey(prefix);

	}

	@Override
	public void setParamSet(ParamSet param_set)
	{

		paramAccess.setParamSet(param_set);

	}

	/**
	 * Parameters are only read when a set is attached. Unknown enum names make valueOf throw
	 * IllegalArgumentException. The generator is reseeded on every call, so repeated init()
	 * restarts the same jitter sequence for the same seed.
	 */
	@Override
	public void init()
	{
		if (paramAccess.getParamSet() != null)
		{
			// hist type
			vHistType = VHistUtil.VHistType.valueOf(paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_TYPE).getString());
			// weight kernel type
			weightKernelType = VHistUtil.WeightKernelType.valueOf(paramAccess
				.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_WEIGHT_KERNEL_TYPE).getString());
			// window radius
			windowRadius = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS).getInt();
			// step size
			stepSize = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE).getInt();
			// quantil
			quantil = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_QUANTIL).getDouble();
			// window radius noise radius
			windowRadiusNoiseRadius = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_WINDOWS_RADIUS_NOISE_RADIUS).getInt();
			// step size noise radius
			stepSizeNoiseRadius = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_HIST_STEP_SIZE_NOISE_RADIUS).getInt();
			// quantil noise radius
			quantilNoiseRadius = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_QUANTIL_NOISE_RADIUS).getDouble();
			// precision noise active
			precNoise = paramAccess.getParam(KEY_PREC_NOISE).getBoolean();
			// random seed
			randomSeed = paramAccess.getParam(P_BASIC_SHAPE_NORMALIZER_RANDOM_SEED).getLong();
			// useBugFixedVHistCalculation
			useBugFixedVHistCalculation = paramAccess.getParam(KEY_VHIST_BUGFIX).getBoolean();
			Babbler.babble("useBugFixedVHistCalculation: " + useBugFixedVHistCalculation);
		}

		// create random number generator
		random = new Random(randomSeed);

		// init mode handler
		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);

	}

	@Override
	@Deprecated
	public void setDebugFlag(boolean state)
	{

		// The flag takes effect on the next preprocessing call, which creates the debug list if
		// needed.
		this.create_debug_images = state;

	}

	@Override
	@Deprecated
	public ArrayList<HybridImage> getDebugImages()
	{

		// This returns the live list, not a snapshot. It is null until a call has run with debug
		// images enabled, and the next call clears it.
		return debugImages;

	}
	
	/**
	 * Pre process double.
	 * 
	 * @param input the input
	 * @return the hybrid image
	 */
	public HybridImage preProcessDouble(HybridImage input)
	{
		// retrieve the debug image array list if necessary or clear it if it is already present
		if (create_debug_images)
		{
			// The list is created once and reused. Clearing it keeps only the images from the
			// latest call, and callers holding the list see it change.
			if (debugImages == null)
			{
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}

		// create return image
		HybridImage result = input.copy();

		// extract matrix from image
		double[][] orig_data = result.getDoubleData();

		// check for random parameters
		double quant = quantil;
		int window_radius = windowRadius;
		int step_size = stepSize;
		// In noise mode each call draws new values from the shared generator in a fixed order:
		// quantil, then window radius, then step size. Reordering the draws changes the sequence
		// produced by a given seed. random is null until init() has run.
		if (isModeActive(RecoTrainMode.NOISE))
		{
			quant = RandomJitter.randomDouble(quantil, quantilNoiseRadius, random);
			window_radius = RandomJitter.randomInt(windowRadius, windowRadiusNoiseRadius, random);
			step_size = RandomJitter.randomInt(stepSize, stepSizeNoiseRadius, random);
		}
		
		// create shape stats data object
		ShapeNormalizer.ShapeStats shapeStats = new ShapeNormalizer.ShapeStats();

		// ********************************
		// normalize the shape of the image
		// ********************************
		double[][] data = null;
		
		// images above the global memory limit are copied instead of normalized
		if (RecoGlobals.threadCount > 0)
		{
			// Doubles take 8 bytes per pixel. For example, 1000 rows by 2000 columns is 2,000,000
			// pixels, or 16,000,000 bytes, and this is compared against the limit. Reading
			// orig_data[0] requires at least one row.
			if ((orig_data.length * orig_data[0].length)*8 < RecoGlobals.threadCount)
			{
				// TODO use int input?
				data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
						 create_debug_images ? debugImages : null, shapeStats ,useBugFixedVHistCalculation ? false : true);
			}
			else
			{
				// Over the limit, the image is returned unnormalized and shapeStats keeps its
				// freshly constructed values. Those values are still written as properties below.
				data = MatrixUtil.copyMatrix(orig_data);
			}
		}
		else
		{			
			// TODO use int input?
			data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
					create_debug_images ? debugImages : null, shapeStats, useBugFixedVHistCalculation ? false : true);

		}
		// set the shape normalized image
		result.setDoubleData(data);

		// create debug image if necessary
		if (create_debug_images)
		{
			DebugImages.addImage(debugImages, "shape normalized image", data);
		}
		
		// add statistics to image
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/arithmetic_mean", shapeStats.mean);
		// Like the key above, these keys use the runtime class name, so a subclass writes its
		// statistics under its own name.
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/inter_quartil_distance", shapeStats.interQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/kurtosis", shapeStats.kurtosis);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/median", shapeStats.median);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_arithmetic_mean", shapeStats.normMean);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_inter_quartil_distance", shapeStats.normInterQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_median", shapeStats.normMedian);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_standard_deviation", shapeStats.normStdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/skewness", shapeStats.skewness);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/standard_deviation", shapeStats.stdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/fidgetiness", shapeStats.normDistance);
		return result;
	}

	/**
	 * Pre process float.
	 * 
	 * @param input the input
	 * @return the hybrid image
	 */
	public HybridImage preProcessFloat(HybridImage input)
	{
		// retrieve the debug image array list if necessary or clear it if it is already present
		if (create_debug_images)
		{
			if (debugImages == null)
			{
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}

		// create return image
		HybridImage result = input.copy();

		// extract matrix from image
		float[][] orig_data = result.getFloatData();

		// check for random parameters
		float quant = (float) quantil;
		int window_radius = windowRadius;
		int step_size = stepSize;
		// The float path draws in the same order as the double path. The quantil and its spread
		// are narrowed to float before jittering.
		if (isModeActive(RecoTrainMode.NOISE))
		{
			quant = RandomJitter.randomFloat((float) quantil, (float) quantilNoiseRadius, random);
			window_radius = RandomJitter.randomInt(windowRadius, windowRadiusNoiseRadius, random);
			step_size = RandomJitter.randomInt(stepSize, stepSizeNoiseRadius, random);
		}
		
		// create shape stats data object
		ShapeNormalizer.ShapeStats shapeStats = new ShapeNormalizer.ShapeStats();

		// ********************************
		// normalize the shape of the image
		// ********************************
		float[][] data = null;
		
		// images above the global memory limit are copied instead of normalized
		if (RecoGlobals.threadCount > 0)
		{
			// Floats take 4 bytes per pixel, so the same 1000 by 2000 image counts as 8,000,000
			// bytes here.
			if ((orig_data.length * orig_data[0].length)*4 < RecoGlobals.threadCount)
			{
				// TODO use int input?
				data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
						create_debug_images ? debugImages : null, shapeStats, useBugFixedVHistCalculation ? false : true);
			}
			else
			{
				data = MatrixUtil.copyRows(orig_data);
			}
		}
		else
		{			
			// TODO use int input?
			data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
					create_debug_images ? debugImages : null, shapeStats, useBugFixedVHistCalculation ? false : true);

		}
		// set the shape normalized image
		result.setFloatData(data);

		// create debug image if necessary
		if (create_debug_images)
		{
			DebugImages.addImage(debugImages, "shape normalized image", data);
		}
		
		// add statistics to image
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/arithmetic_mean", shapeStats.mean);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/inter_quartil_distance", shapeStats.interQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/kurtosis", shapeStats.kurtosis);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/median", shapeStats.median);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_arithmetic_mean", shapeStats.normMean);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_inter_quartil_distance", shapeStats.normInterQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_median", shapeStats.normMedian);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_standard_deviation", shapeStats.normStdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/skewness", shapeStats.skewness);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/standard_deviation", shapeStats.stdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/fidgetiness", shapeStats.normDistance);
		return result;
	}

	/**
	 * Pre process byte.
	 * 
	 * @param input the input
	 * @return the hybrid image
	 */
	public HybridImage preProcessByte(HybridImage input)
	{
		// retrieve the debug image array list if necessary or clear it if it is already present
		if (create_debug_images)
		{
			if (debugImages == null)
			{
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}

		// create return image
		HybridImage result = input.copy();

		// extract matrix from image
		byte[][] orig_data = BytePrecHelper.extractBytes(result);

		// check for random parameters
		float quant = (float) quantil;
		int window_radius = windowRadius;
		int step_size = stepSize;
		// The byte path jitters exactly as the float path does, including the float quantil.
		if (isModeActive(RecoTrainMode.NOISE))
		{
			quant = RandomJitter.randomFloat((float) quantil, (float) quantilNoiseRadius, random);
			window_radius = RandomJitter.randomInt(windowRadius, windowRadiusNoiseRadius, random);
			step_size = RandomJitter.randomInt(stepSize, stepSizeNoiseRadius, random);
		}
		
		// create shape stats data object
		ShapeNormalizer.ShapeStats shapeStats = new ShapeNormalizer.ShapeStats();

		// ********************************
		// normalize the shape of the image
		// ********************************
		byte[][] data = null;
		
		if (RecoGlobals.threadCount > 0)
		{
			// Bytes take one byte per pixel, so the pixel count is compared directly. The limit is
			// also passed into normalizeShape in this path.
			if (orig_data.length* orig_data[0].length < RecoGlobals.threadCount)
			{
				data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
						 create_debug_images ? debugImages : null, shapeStats, RecoGlobals.threadCount, useBugFixedVHistCalculation ? false : true);
			}
			else
			{
				data = new byte[orig_data.length][];
				for (int i = 0; i < orig_data.length; i++)
				{
					data[i] = orig_data[i].clone();
				}
			}
		}
		else
		{			
			// TODO use int input?
			data = ShapeNormalizer.normalizeShape(orig_data, vHistType, weightKernelType, window_radius, step_size, quant,
					create_debug_images ? debugImages : null, shapeStats, -1, useBugFixedVHistCalculation ? false : true );

		}
		
		// set the shape normalized image
		result.setByteImage(new ByteImage(data));

		// create debug image if necessary
		if (create_debug_images)
		{
			// The byte matrix is wrapped twice because the debug list holds HybridImage instances.
			DebugImages.addImage(debugImages, "shape normalized image", HybridImage.fromByteImage(new ByteImage(data)));
		}
		
		// add statistics to image
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/arithmetic_mean", shapeStats.mean);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/inter_quartil_distance", shapeStats.interQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/kurtosis", shapeStats.kurtosis);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/median", shapeStats.median);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_arithmetic_mean", shapeStats.normMean);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_inter_quartil_distance", shapeStats.normInterQuartileDistance);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_median", shapeStats.normMedian);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_standard_deviation", shapeStats.normStdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/skewness", shapeStats.skewness);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/standard_deviation", shapeStats.stdDev);
		result.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/fidgetiness", shapeStats.normDistance);
		return result;
	}
	
	/**
	 * Precision is resolved in three steps, each overriding the previous one: the instance
	 * minimum, then the global override, then precision noise in training.
	 */
	@Override
	public HybridImage preProcess(HybridImage input)
	{
		HybridImage result;

		// determine the precision to use
		RecoGlobals.Precision prec = minimumPrecision;
		
		// test if global precision is to be overridden
		if (RecoGlobals.verbose)
		{
			if (RecoGlobals.verbose) Babbler.babble("overriding precision: " + prec + " -> " + RecoGlobals.defaultPrecision);
			prec = RecoGlobals.defaultPrecision;
		}
		else
		{
			if (RecoGlobals.verbose) Babbler.babble("using precision:" + prec);
		}
		
		// for training in noise mode: apply precision noise if desired
		if (this.isModeActive(RecoTrainMode.NOISE) && this.precNoise)
		{
			// The draw is uniform over all Precision values and uses the same generator as the
			// jitter. It happens before the jitter draws, so it shifts their sequence.
			prec = RecoGlobals.Precision.values()[this.random.nextInt(RecoGlobals.Precision.values().length)];
			if (RecoGlobals.verbose) Babbler.babble("applying precision noise: " + prec);
		}
		
		switch (prec)
		{

			case DOUBLE:

				result = preProcessDouble(input);
				break;

			case FLOAT:

				result = preProcessFloat(input);
				break;

			// Every precision other than DOUBLE and FLOAT takes the byte path.
			default:
				
				result = preProcessByte(input);
				break;
		}
		return result;
	}

	@Override
	public boolean isTerminated()
	{

		return terminate;
	}

	@Override
	public String getParamPrefix()
	{

		return paramAccess.getRootKey();
	}

	@Override
	public ParamSet getParamSet()
	{

		return paramAccess.getParamSet();
	}
	
	/**
	 * This sets the default precision only. The global override and precision noise in preProcess
	 * take precedence over it.
	 */
	@Override
	public void setMinimumPrecision(RecoGlobals.Precision minPrec)
	{
		this.minimumPrecision = minPrec;
	}
	
	/**
	 * Only paramAccess is rebuilt here. random, modeHandler and debugImages stay null until init()
	 * is called, and after that the parameters come from the fields read from the stream.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
		// restore default serialized fields
		ois.defaultReadObject();
		
		// initialize transient fields
		this.paramAccess = new ParamAccessAdapter();
		Babbler.babble("useBugFixedVHistCalculation: " + this.useBugFixedVHistCalculation);
		
		// Streams written without this field would otherwise leave preProcess switching on null.
		if (this.minimumPrecision == null)
			this.minimumPrecision = RecoGlobals.Precision.DOUBLE;
	}

}
