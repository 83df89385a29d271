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
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.RecoGlobals.Precision;
import de.seltarel.reco.SlantCorrector;
import de.seltarel.reco.SlantDetector;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * normalizes the slant of the text image in a line image
 */
public class SlantNormalizer implements IImagePreProcess, MinimumPrecisionSettable, Serializable {
	/** the serial version UID */
	private static final long serialVersionUID = 1L;
	/** the key to use for specifying the slant angle noise radius */
	public static final String P_SLANT_ANGLE_NOISE_RADIUS = "slant_angle_noise_radius";
	/** the key to use for specifying the precision noise flag */
	public static final String KEY_PREC_NOISE = "prec_noise";
	/** underlying mode handler */
	private transient IModeHandler modeHandler;
	/** global terminate flag */
	private boolean terminate = false;
	/** the param-adapter for conveniently reading and writing parameter-sets */
	private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();
	/** debug mode */
	private boolean create_debug_images = false;
	/** debug images */
	private transient ArrayList<HybridImage> debugImages = null;
	/** slant angle jitter radius (in case of jitter mode) - in rad, default 2 degrees */
	private double slantAngleNoiseRadius = 2. * Math.PI / 180.;
	/** random seed */
	private long randomSeed = 1234;
	/** random for jitter */
	private transient Random random = null;
	/** precision noise active */
	private boolean precNoise = false;
	/** minimum precision */
	private Precision minimumPrecision = Precision.DOUBLE;

	/** underlying slant detector */
	private final SlantDetector slantDetector;
	/** underlying slant corrector */
	private final SlantCorrector slantCorrector;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateModes(Enum... modes) {
		// modeHandler is created only in init(). Mode calls before that throw
		// NullPointerException.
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
	 * Constructor
	 */
	public SlantNormalizer() {
		// These settings are fixed here and not read from parameters.
		this.slantDetector = new SlantDetector();
		slantDetector.setMinWidthHeightRatioForSlantDetection(2.0);
		slantDetector.setBgColor(0.);
		slantCorrector = new SlantCorrector();
		slantCorrector.setBgColor(0.);
		slantDetector.setUseGaussianBlur(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTerminate(boolean terminate) {
		this.terminate = terminate;
	}

	/**
	 * @return the slant detector.
	 */
	public SlantDetector getSlantDetector() {
		return slantDetector;
	}

	/**
	 * @return the slant corrector.
	 */
	public SlantCorrector getSlantCorrector() {
		return slantCorrector;
	}

	/**
	 * @return the random seed used for jitter
	 */
	public long getRandomSeed() {
		return randomSeed;
	}

	/**
	 * @param randomSeed
	 *            the random seed to use for jitter
	 */
	public void setRandomSeed(long randomSeed) {
		this.randomSeed = randomSeed;
	}

	/**
	 * @return the (maximum) slant angle jitter in rad (used in noise mode)
	 */
	@Deprecated
	public double getSlantAngleNoiseRadius() {
		return slantAngleNoiseRadius;
	}

	/**
	 * @param slantAngleNoiseRadius
	 *            the (maximum) slant angle jitter in rad (used in noise mode)
	 */
	@Deprecated
	public void setSlantAngleNoiseRadius(double slantAngleNoiseRadius) {
		this.slantAngleNoiseRadius = slantAngleNoiseRadius;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * the default slant angle noise radius is 2 degrees
	 */
	@Override
	public ParamSet getDefaultParamSet(ParamSet addTo) {
		// Detector defaults are added first, then corrector defaults, then this class's own keys,
		// all into one set.
		ParamSet p = slantDetector.getDefaultParamSet(addTo);
		p = slantCorrector.getDefaultParamSet(p);
		paramAdapter.setParamSet(p);
		paramAdapter.setParam(new Param(P_SLANT_ANGLE_NOISE_RADIUS, "noise radius for slant angle", Double.valueOf(slantAngleNoiseRadius), true), false);
		paramAdapter.setParam(new Param(KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", Boolean.valueOf(precNoise)),
				false);
		p = paramAdapter.getParamSet();
		paramAdapter.setParamSet(null);
		return p;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamPrefix(String prefix) {
		// Child keys nest under this prefix. For example, "a/" gives "a/slant_detector/" and
		// "a/slant_corrector/".
		paramAdapter.setRootKey(prefix);
		slantDetector.setParamPrefix(prefix + "slant_detector/");
		slantCorrector.setParamPrefix(prefix + "slant_corrector/");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamSet(ParamSet p) {
		paramAdapter.setParamSet(p);
		slantDetector.setParamSet(p);
		slantCorrector.setParamSet(p);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		// Both own keys are read with no null check, so a param set containing them (as
		// getDefaultParamSet adds) must be set before init().
		slantDetector.init();
		slantCorrector.init();
		for (String s : paramAdapter.getParamNames()) {
			Babbler.babble(s + ": " + paramAdapter.getParam(s));
		}
		slantAngleNoiseRadius = paramAdapter.getParam(P_SLANT_ANGLE_NOISE_RADIUS).getDouble();
		precNoise = paramAdapter.getParam(KEY_PREC_NOISE).getBoolean();
		// randomSeed is not a parameter. setRandomSeed() must be called before init() to take
		// effect.
		random = new Random(randomSeed);
		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
	}

	@Override
	@Deprecated
	public void setDebugFlag(boolean create_debug_images) {
		this.create_debug_images = create_debug_images;
	}

	@Override
	@Deprecated
	public ArrayList<HybridImage> getDebugImages() {
		return debugImages;
	}

	/**
	 * slant correction in double precision
	 * 
	 * @return the corrected image, or null if terminated
	 */
	public HybridImage preProcessDouble(HybridImage imageIn) {
		if (create_debug_images) {
			if (debugImages == null) {
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}
		HybridImage image = imageIn.copy();
		// The input is normalized before detection. After each stage, a terminate request makes
		// this return null, so callers must handle null.
		double[][] data = MatrixUtil.normalize(image.getDoubleData());
		if (isTerminated()) {
			return null;
		}
		double slant = slantDetector.detectSlant(data, this);
		if (isTerminated()) {
			return null;
		}
		if (isModeActive(RecoTrainMode.NOISE)) {
			// In noise mode the detected slant is jittered in radians. The default radius of 2
			// degrees is about 0.0349 rad.
			slant = RandomJitter.randomDouble(slant, slantAngleNoiseRadius, random);
		}
		double[][] result = slantCorrector.correctSlant(data, slant, this).getData();
		if (isTerminated()) {
			return null;
		}
		// Corrected values are clamped to [0, 1] before being stored.
		MatrixUtil.clamp(result, 0.0, 1.0);
		image.setDoubleData(result);
		if (create_debug_images) {
			DebugImages.addImage(debugImages, "slant corrected image", result);
		}
		// The key uses the runtime class name, for example "PREPROC/SlantNormalizer/slant". A
		// subclass writes under its own name.
		image.setProperty("PREPROC/" + getClass().getSimpleName() + "/slant", Double.valueOf(slant));
		return image;
	}

	/**
	 * slant correction in float precision
	 * 
	 * @return the corrected image, or null if terminated
	 */
	public HybridImage preProcessFloat(HybridImage imageIn) {
		if (create_debug_images) {
			if (debugImages == null) {
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}
		HybridImage image = imageIn.copy();
		float[][] data = MatrixUtil.normalize(image.getFloatData());
		if (isTerminated()) {
			return null;
		}
		float slant = slantDetector.detectSlantFloat(data, this);
		if (isTerminated()) {
			return null;
		}
		if (isModeActive(RecoTrainMode.NOISE)) {
			slant = RandomJitter.randomFloat(slant, (float) slantAngleNoiseRadius, random);
		}
		SlantCorrector.FloatResult result = slantCorrector.correctSlantFloat(data, slant, this);
		// The corrector may fill either data or image. The float matrix is taken from the image
		// when data is absent.
		if (result.data == null && result.image != null) {
			result.data = result.image.getFloatData();
		}
		float[][] d = result.data;
		if (isTerminated()) {
			return null;
		}
		MatrixUtil.clamp(d, 0.0F, 1.0F);
		image.setFloatData(d);
		if (create_debug_images) {
			DebugImages.addImage(debugImages, "slant corrected image", d);
		}
		image.setProperty("PREPROC/" + getClass().getSimpleName() + "/slant", Float.valueOf(slant));
		return image;
	}

	/**
	 * slant correction in byte precision
	 * 
	 * @return the corrected image, or null if terminated
	 */
	public HybridImage preProcessByte(HybridImage imageIn) {
		if (create_debug_images) {
			if (debugImages == null) {
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}
		HybridImage image = imageIn.copy();
		byte[][] data = BytePrecHelper.extractBytes(image);
		if (isTerminated()) {
			return null;
		}
		float slant = slantDetector.detectSlantByte(data, this);
		if (isTerminated()) {
			return null;
		}
		if (isModeActive(RecoTrainMode.NOISE)) {
			slant = RandomJitter.randomFloat(slant, (float) slantAngleNoiseRadius, random);
		}
		SlantCorrector.ByteResult result = slantCorrector.correctSlantByte(data, slant, this);
		// As in the float path, bytes are taken from the image when data is absent.
		if (result.data == null && result.image != null) {
			result.data = BytePrecHelper.extractBytes(result.image);
		}
		byte[][] d = result.data;
		if (isTerminated()) {
			return null;
		}
		// The byte path stores a ByteImage and is not clamped.
		image.setByteImage(new ByteImage(d));
		if (create_debug_images) {
			DebugImages.addImage(debugImages, "slant corrected image", HybridImage.fromByteImage(new ByteImage(d)));
		}
		image.setProperty("PREPROC/" + getClass().getSimpleName() + "/slant", Float.valueOf(slant));
		return image;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * precision-wrapped
	 */
	@Override
	public HybridImage preProcess(HybridImage imageIn) {
		// precision determination - resolve as cascade
		Precision prec = minimumPrecision;
		/*
		 * 1. first priority: central override flag
		 * 
		 * - if set override input information with value from central config
		 */
		if (RecoGlobals.verbose) {
			if (RecoGlobals.debugMode) {
				Babbler.babble("overriding precision: " + prec + " -> " + RecoGlobals.defaultPrecision);
			}
			// When RecoGlobals.verbose is set, RecoGlobals.defaultPrecision replaces the minimum
			// precision set by setMinimumPrecision().
			prec = RecoGlobals.defaultPrecision;
		} else {
			if (RecoGlobals.debugMode) {
				Babbler.babble("using precision:" + prec);
			}
		}
		/*
		 * 2. second priority: local noise mode
		 * 
		 * - if set choose a random precision
		 */
		if (isModeActive(RecoTrainMode.NOISE) && precNoise) {
			// Precision noise picks uniformly from all Precision values and overrides both sources
			// above. It shares random with the slant jitter, so the two draws interleave in one
			// sequence.
			prec = Precision.values()[random.nextInt(Precision.values().length)];
			if (RecoGlobals.debugMode) {
				Babbler.babble("applying precision noise: " + prec);
			}
		}
		// A null precision makes this switch throw NullPointerException. Every value other than
		// DOUBLE and FLOAT takes the byte path.
		switch (prec) {
		case DOUBLE:
			return preProcessDouble(imageIn);
		case FLOAT:
			return preProcessFloat(imageIn);
		default:
			return preProcessByte(imageIn);
		}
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
		ois.defaultReadObject();
		paramAdapter = new ParamAccessAdapter();
		// Field initializers do not run during deserialization, so a stream without this field
		// leaves it null. DOUBLE restores the default.
		if (minimumPrecision == null) {
			minimumPrecision = Precision.DOUBLE;
		}
	}

	@Override
	public void setMinimumPrecision(Precision precision) {
		minimumPrecision = precision;
	}

}
