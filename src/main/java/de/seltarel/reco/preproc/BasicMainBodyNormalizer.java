/*
 * Normalizes the vertical main body of a text image as one preprocessing step: it copies the
 * input, passes its pixel matrix to MainBodyNormalizer.normalizeBody with a histogram type,
 * quantile threshold, squash values and two tanh scalers, then stores the result and a rel_ypos
 * property on the copy. Settings flow in through a ParamSet: getDefaultParamSet registers
 * defaults, setParamSet attaches values, and init() reads them and builds maps of alternate
 * scalers keyed by squash value. init() must run before preProcess because it also creates the
 * mode handler and the random generator. In NOISE training mode the quantile and squash values,
 * and optionally the precision, are jittered from that one seeded Random. preProcess chooses a
 * double, float or byte code path from the precision.
 */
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
import de.seltarel.ocrtech.normalization.shape.MainBodyNormalizer;
import de.seltarel.ocrtech.normalization.shape.TanHMatScaler;
import de.seltarel.ocrtech.normalization.shape.VHistUtil;
import de.seltarel.ocrtech.normalization.shape.VHistUtil.VHistType;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * This class uses VHistUtil to create a histogram of the image and TanHMatScaler to normalize the main body.<br>
 *
 *
 * @see TanHMatScaler
 * @see VHistUtil
 * @see MainBodyNormalizer
 */
public class BasicMainBodyNormalizer implements IModeHandler, IImagePreProcess, MinimumPrecisionSettable, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is shared by every instance; init turns useNNScaling on when this is true, but
     * only inside its ParamSet branch, and only at each instance's next init.
     */
    public static boolean forceUseNNScaling = false;
    /**
     * These keys are used both by getDefaultParamSet to register defaults and by init to read the
     * values back, so renaming one changes the stored parameter name on both sides.
     */
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_HIST_TYPE = "basic_main_body_normalizer_hist_type";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL = "basic_main_body_normalizer_quantil";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP = "basic_main_body_normalizer_squash_top";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM = "basic_main_body_normalizer_squash_bottom";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_UPPER_BORDER_SIZE = "basic_main_body_normalizer_upper_border_size";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_LOWER_BORDER_SIZE = "basic_main_body_normalizer_lower_border_size";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_SCALER_MIN_LUT_SIZE = "basic_main_body_normalizer_scaler_min_lut_size";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_RANDOM_SEED = "basic_main_body_normalizer_random_seed";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL_NOISE_RADIUS = "basic_main_body_normalizer_quantil_noise_radius";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP_NOISE_RADIUS = "basic_main_body_normalizer_squash_top_noise_radius";
    public static final String P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM_NOISE_RADIUS = "basic_main_body_normalizer_squash_bottom_noise_radius";
    public static final String P_USE_NN_SCALING = "use_nn_scaling";
    public static final String KEY_PREC_NOISE = "prec_noise";
    /**
     * Both maps are transient and rebuilt by each init, one entry per squash value in [squash -
     * radius, squash + radius]; a deserialized instance has them null until init runs again.
     */
    private transient Map<Integer, TanHMatScaler> upperScalersBySquashTop;
    private transient Map<Integer, TanHMatScaler> lowerScalersBySquashBottom;
    /**
     * Created only in init; the five mode methods below and every preProcess path call through it,
     * so using any of them before init throws a NullPointerException.
     */
    private transient IModeHandler modeHandler;
    private boolean terminate = false;
    /**
     * These defaults survive unchanged when init runs without an attached ParamSet.
     */
    private VHistUtil.VHistType vHistType = VHistUtil.VHistType.COLOR_CHANGE;
    private double quantil = 0.5;
    private int squashTop = 20;
    private int squashBottom = 20;
    private int minLUTSize = 1000;
    /**
     * Field initializers run in order, so minLUTSize is already 1000 here; both default scalers
     * get target size 20, and init replaces them when a ParamSet is present.
     */
    private TanHMatScaler lowerScaler = new TanHMatScaler(20, minLUTSize);
    private TanHMatScaler upperScaler = new TanHMatScaler(20, minLUTSize);
    // depending on parameter flag, a nn scaler or a tanh scaler is used to
    // create an image normalized in x/y-direction
    private boolean useNNScaling = false;
    /**
     * noise range for quantil
     */
    private double quantilNoiseRadius = 0.05;
    /**
     * noise range for squashTop and squashBottom
     */
    private int squashTopNoiseRadius = 5;
    private int squashBottomNoiseRadius = 5;
    /**
     * Seeds the Random built in init, so a given seed and call order reproduce the same noise
     * sequence.
     */
    private long randomSeed = 1234;
    private transient Random random = null;
    /**
     * When true and NOISE mode is active, preProcess picks a random precision before taking its
     * code path.
     */
    private boolean precNoise = false;
    /**
     * Transient, so readObject creates a new adapter; the prefix and ParamSet held by the old one
     * do not survive deserialization.
     */
    private transient ParamAccessAdapter paramAccessor = new ParamAccessAdapter();
    private boolean create_debug_images = false;
    /**
     * Created lazily and cleared at the start of each preprocess call, so it only ever holds the
     * images from the latest call.
     */
    private transient ArrayList<HybridImage> debugImages = null;
    /**
     * Default code path for preProcess; RecoGlobals.verbose or precision noise can replace it per
     * call.
     */
    private Precision minimumPrecision = Precision.DOUBLE;

    public static boolean isForceUseNNScaling()
    {
        return forceUseNNScaling;
    }

    public static void setForceUseNNScaling(boolean forceUseNNScaling)
    {
        BasicMainBodyNormalizer.forceUseNNScaling = forceUseNNScaling;
    }

    /**
     * The mode methods all forward to the ModeHandlerDefault over RecoTrainMode that init creates.
     */
    @Override
    public void activateModes(Enum... e)
    {
        modeHandler.activateModes(e);
    }

    @Override
    public void deactivateModes(Enum... e)
    {
        modeHandler.deactivateModes(e);
    }

    @Override
    public void changeActiveModes(boolean activate, Enum... e)
    {
        modeHandler.changeActiveModes(activate, e);
    }

    @Override
    public void setModes(Enum... modes)
    {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum e)
    {
        return modeHandler.isModeActive(e);
    }

    @Deprecated
    public int getSquashTopNoiseRadius()
    {
        return squashTopNoiseRadius;
    }

    @Deprecated
    public void setSquashTopNoiseRadius(int squashTopNoiseRadius)
    {
        this.squashTopNoiseRadius = squashTopNoiseRadius;
    }

    @Deprecated
    public int getSquashBottomNoiseRadius()
    {
        return squashBottomNoiseRadius;
    }

    @Deprecated
    public void setSquashBottomNoiseRadius(int squashBottomNoiseRadius)
    {
        this.squashBottomNoiseRadius = squashBottomNoiseRadius;
    }

    @Deprecated
    public long getRandomSeed()
    {
        return randomSeed;
    }

    @Deprecated
    public void setRandomSeed(long randomSeed)
    {
        this.randomSeed = randomSeed;
    }

    @Deprecated
    public double getQuantilNoiseRadius()
    {
        return quantilNoiseRadius;
    }

    @Deprecated
    public void setQuantilNoiseRadius(double quantilNoiseRadius)
    {
        this.quantilNoiseRadius = quantilNoiseRadius;
    }

    @Deprecated
    public VHistUtil.VHistType getVHistType()
    {
        return vHistType;
    }

    @Deprecated
    public void setVHistType(VHistUtil.VHistType vHistType)
    {
        this.vHistType = vHistType;
    }

    @Deprecated
    public double getQuantil()
    {
        return quantil;
    }

    @Deprecated
    public void setQuantil(double quantil)
    {
        this.quantil = quantil;
    }

    @Deprecated
    public int getSquashTop()
    {
        return squashTop;
    }

    /**
     * Changing squash values or noise radii through these setters reaches the noise scaler maps
     * only after another init, and only when no ParamSet is attached, since otherwise init reloads
     * every value from parameters.
     */
    @Deprecated
    public void setSquashTop(int squashTop)
    {
        this.squashTop = squashTop;
    }

    @Deprecated
    public int getSquashBottom()
    {
        return squashBottom;
    }

    @Deprecated
    public void setSquashBottom(int squashBottom)
    {
        this.squashBottom = squashBottom;
    }

    @Deprecated
    public int getMinLUTSize()
    {
        return minLUTSize;
    }

    /**
     * Does not rebuild upperScaler or lowerScaler; the new size is used only by scalers created
     * later in init.
     */
    @Deprecated
    public void setMinLUTSize(int minLUTSize)
    {
        this.minLUTSize = minLUTSize;
    }

    @Deprecated
    public TanHMatScaler getUpperScaler()
    {
        return upperScaler;
    }

    /**
     * The target size of this scaler is the base from which init derives each upper noise scaler,
     * and getDefaultParamSet offers it as the upper border size default.
     */
    @Deprecated
    public void setUpperScaler(TanHMatScaler upperScaler)
    {
        this.upperScaler = upperScaler;
    }

    @Deprecated
    public TanHMatScaler getLowerScaler()
    {
        return lowerScaler;
    }

    @Deprecated
    public void setLowerScaler(TanHMatScaler lowerScaler)
    {
        this.lowerScaler = lowerScaler;
    }

    /**
     * Only stored here and reported by isTerminated; the preprocess methods do not read it.
     */
    @Override
    public void setTerminate(boolean terminate)
    {
        this.terminate = terminate;
    }

    @Deprecated
    public boolean isUseNNScaling()
    {
        return this.useNNScaling;
    }

    /**
     * init overwrites this from the use_nn_scaling parameter whenever a ParamSet is attached.
     */
    public void setUseNNScaling(boolean useNNScaling)
    {
        this.useNNScaling = useNNScaling;
    }

    /**
     * Attaches ps to the adapter, writes every parameter with the current field values as
     * defaults, then detaches it by setting null; any ParamSet attached earlier is dropped, so
     * setParamSet must be called again before init.
     */
    @Override
    public ParamSet getDefaultParamSet(ParamSet ps)
    {
        this.paramAccessor.setParamSet(ps);
        // The histogram type is stored by enum name so init can parse it back with valueOf, and
        // the description lists the accepted names.
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_HIST_TYPE, "histogram type for main body detection - possible values:"
                + Arrays.toString(VHistType.values()), this.vHistType.name(), true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL, "p-quantil-threshold for main body detection", this.quantil, true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP, "main body squash top value", this.squashTop, true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM, "main body squash bottom value", this.squashBottom, true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_SCALER_MIN_LUT_SIZE, "minimum lookup table size for scaler lut", this.minLUTSize, true), false);
        // Border sizes have no field of their own and are taken from the current scalers' target
        // sizes.
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_UPPER_BORDER_SIZE, "upper border size", this.upperScaler.getTargetSize(), true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_LOWER_BORDER_SIZE, "lower border size", this.lowerScaler.getTargetSize(), true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_RANDOM_SEED, "random seed for noise mode in training", this.randomSeed, true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL_NOISE_RADIUS,
                "noise radius for p-quantil-threshold-noise (noise mode in training)", this.quantilNoiseRadius, true), false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP_NOISE_RADIUS, "noise radius for main body squash top value", this.squashTopNoiseRadius, true),
                false);
        this.paramAccessor.setParam(new Param(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM_NOISE_RADIUS, "noise radius for main body squash bottom value", this.squashBottomNoiseRadius, true),
                false);
        this.paramAccessor.setParam(new Param(P_USE_NN_SCALING, "use flat nearest neighbour scaling)", this.useNNScaling), false);
        this.paramAccessor.setParam(new Param(KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", this.precNoise), false);
        ParamSet ret = this.paramAccessor.getParamSet();
        this.paramAccessor.setParamSet(null);
        return ret;
    }

    @Override
    public void setParamPrefix(String prefix)
    {
        this.paramAccessor.setRootKey(prefix);
    }

    @Override
    public void setParamSet(ParamSet ps)
    {
        this.paramAccessor.setParamSet(ps);
    }

    /**
     * Reads parameters if a ParamSet is attached, then builds the noise scaler maps, checks them,
     * and creates the Random and mode handler; calling it again resets all of these.
     */
    @Override
    public void init()
    {
        if (this.paramAccessor.getParamSet() != null)
        {
            // VHistType.valueOf throws IllegalArgumentException for any name that is not a
            // VHistType constant.
            this.vHistType = VHistType.valueOf(this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_HIST_TYPE).getString());
            this.quantil = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL).getDouble();
            this.squashTop = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP).getInt();
            this.squashBottom = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM).getInt();
            // minLUTSize is read before the two scalers are rebuilt because both use it for their
            // lookup tables.
            this.minLUTSize = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_SCALER_MIN_LUT_SIZE).getInt();
            this.upperScaler = new TanHMatScaler(this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_UPPER_BORDER_SIZE).getInt(), this.minLUTSize);
            this.lowerScaler = new TanHMatScaler(this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_LOWER_BORDER_SIZE).getInt(), this.minLUTSize);
            this.randomSeed = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_RANDOM_SEED).getLong();
            this.quantilNoiseRadius = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_QUANTIL_NOISE_RADIUS).getDouble();
            this.squashTopNoiseRadius = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP_NOISE_RADIUS).getInt();
            this.squashBottomNoiseRadius = this.paramAccessor.getParam(P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM_NOISE_RADIUS).getInt();
            // Unlike the other keys, this one has an explicit default of false via getBoolean.
            this.useNNScaling = this.paramAccessor.getBoolean(P_USE_NN_SCALING, false);
            if (BasicMainBodyNormalizer.forceUseNNScaling)
            {
                Babbler.babble("forcing use nn scaling");
                this.useNNScaling = true;
            }
            else
            {
                Babbler.babble("use nn scaling: " + this.useNNScaling);
            }
            this.precNoise = this.paramAccessor.getParam(KEY_PREC_NOISE).getBoolean();
        }

        this.upperScalersBySquashTop = new HashMap<Integer, TanHMatScaler>();
        this.lowerScalersBySquashBottom = new HashMap<Integer, TanHMatScaler>();
        int upperTargetSize = this.upperScaler.getTargetSize();
        int lowerTargetSize = this.lowerScaler.getTargetSize();
        // Each key gets a scaler sized so key plus target size stays constant: squashTop 20,
        // radius 5 and target 20 give keys 15 to 25, key 15 gets target 25 and key 25 gets 15, all
        // summing to 40. A negative radius leaves the loop, and so the map, empty.
        for (int squashTopN = this.squashTop - this.squashTopNoiseRadius; squashTopN <= this.squashTop + this.squashTopNoiseRadius; ++squashTopN)
        {
            int expUTS = this.squashTop - squashTopN + upperTargetSize;
            TanHMatScaler scaler = new TanHMatScaler(expUTS, this.minLUTSize);
            this.upperScalersBySquashTop.put(squashTopN, scaler);
        }
        for (int squashBottomN = this.squashBottom - this.squashBottomNoiseRadius; squashBottomN <= this.squashBottom + this.squashBottomNoiseRadius; ++squashBottomN)
        {
            // Same rule for the bottom: squashBottom minus the key, plus the base lower target
            // size.
            int expUTS = this.squashBottom - squashBottomN + lowerTargetSize;
            TanHMatScaler scaler = new TanHMatScaler(expUTS, this.minLUTSize);
            this.lowerScalersBySquashBottom.put(squashBottomN, scaler);
        }
        // Runs right after the maps are built, so a failure surfaces at init rather than during a
        // training call.
        this.checkNoiseScalers();
        // Created after the seed is read from parameters; a new Random on each init restarts the
        // noise sequence.
        this.random = new Random(this.randomSeed);
        // Replaces any earlier handler, so modes activated before a repeated init are not carried
        // over.
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    /**
     * Recomputes the constant sum squash plus target size from the base values and throws
     * RuntimeException for any map entry that differs; with the numbers in init, every key must
     * give 40.
     */
    private void checkNoiseScalers()
    {
        final int expUTS = this.squashTop + this.upperScaler.getTargetSize();
        final int expLTS = this.squashBottom + this.lowerScaler.getTargetSize();
        for (int squashTopN = this.squashTop - this.squashTopNoiseRadius; squashTopN <= this.squashTop + this.squashTopNoiseRadius; ++squashTopN)
        {
            TanHMatScaler scaler = this.upperScalersBySquashTop.get(squashTopN);
            int n = squashTopN + scaler.getTargetSize();
            if (expUTS != n)
            {
                throw new RuntimeException("upper noise helper inconsistency detected");
            }
        }
        for (int squashBottomN = this.squashBottom - this.squashBottomNoiseRadius; squashBottomN <= this.squashBottom + this.squashBottomNoiseRadius; ++squashBottomN)
        {
            TanHMatScaler scaler = this.lowerScalersBySquashBottom.get(squashBottomN);
            int n = squashBottomN + scaler.getTargetSize();
            if (expLTS != n)
            {
                throw new RuntimeException("lower noise helper inconsistency detected");
            }
        }
    }

    @Override
    public void setDebugFlag(boolean b)
    {
        this.create_debug_images = b;
    }

    /**
     * Returns the live list itself, which is null until a preprocess call runs with the debug flag
     * set.
     */
    @Override
    public ArrayList<HybridImage> getDebugImages()
    {
        return this.debugImages;
    }

    /**
     * Double-precision path; the normalized matrix replaces the data of a copy made with
     * img.copy(), which is what gets returned.
     */
    public HybridImage preProcessDouble(HybridImage img)
    {
        if (this.create_debug_images)
        {
            if (this.debugImages == null)
            {
                this.debugImages = new ArrayList<HybridImage>();
            }
            this.debugImages.clear();
        }
        HybridImage normI = img.copy();
        double[][] i = normI.getDoubleData();
        double q = this.quantil;
        // The jittered quantile is drawn before the squash values, so all three draws come from
        // the shared Random in a fixed order for a given seed.
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            q = RandomJitter.randomDouble(this.quantil, this.quantilNoiseRadius, this.random);
        }
        int cSquashTop = this.squashTop;
        int cSquashBottom = this.squashBottom;
        TanHMatScaler usc = this.upperScaler;
        TanHMatScaler lsc = this.lowerScaler;
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            // The top value is drawn before the bottom one; swapping them changes which random
            // value each receives. Each drawn value is looked up in the map built by init.
            cSquashTop = RandomJitter.randomInt(this.squashTop, this.squashTopNoiseRadius, this.random);
            usc = this.upperScalersBySquashTop.get(cSquashTop);
            cSquashBottom = RandomJitter.randomInt(this.squashBottom, this.squashBottomNoiseRadius, this.random);
            lsc = this.lowerScalersBySquashBottom.get(cSquashBottom);
        }
        // normalizeBody fills this object; its ratio field becomes the rel_ypos property.
        MainBodyNormalizer.BodyScale scaleInfo = new MainBodyNormalizer.BodyScale();
        if (RecoGlobals.debugMode)
        {
            Babbler.babble("use nn scaling:" + this.useNNScaling);
        }
        // The debug list is passed only when debug images are enabled, so normalizeBody otherwise
        // receives null.
        double[][] yNorm = MainBodyNormalizer.normalizeBody(i, cSquashTop, cSquashBottom, this.vHistType, q, usc, lsc, this.create_debug_images ? this.debugImages : null, scaleInfo, this.useNNScaling);
        normI.setDoubleData(yNorm);
        if (this.create_debug_images)
        {
            DebugImages.addImage(this.debugImages, "main body normalized image", yNorm);
        }
        // The key uses the runtime simple class name, giving
        // "PREPROC/BasicMainBodyNormalizer/rel_ypos" for this class and a different key for a
        // subclass.
        normI.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_ypos", scaleInfo.ratio);
        return normI;
    }

    /**
     * Same steps as the double path on float data; quantil and its noise radius are narrowed to
     * float before use.
     */
    public HybridImage preProcessFloat(HybridImage img)
    {
        if (this.create_debug_images)
        {
            if (this.debugImages == null)
            {
                this.debugImages = new ArrayList<HybridImage>();
            }
            this.debugImages.clear();
        }
        HybridImage normI = img.copy();
        float[][] i = normI.getFloatData();
        float q = (float) this.quantil;
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            q = RandomJitter.randomFloat((float) this.quantil, (float) this.quantilNoiseRadius, this.random);
        }
        int cSquashTop = this.squashTop;
        int cSquashBottom = this.squashBottom;
        TanHMatScaler usc = this.upperScaler;
        TanHMatScaler lsc = this.lowerScaler;
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            cSquashTop = RandomJitter.randomInt(this.squashTop, this.squashTopNoiseRadius, this.random);
            usc = this.upperScalersBySquashTop.get(cSquashTop);
            cSquashBottom = RandomJitter.randomInt(this.squashBottom, this.squashBottomNoiseRadius, this.random);
            lsc = this.lowerScalersBySquashBottom.get(cSquashBottom);
        }
        MainBodyNormalizer.BodyScale scaleInfo = new MainBodyNormalizer.BodyScale();
        if (RecoGlobals.debugMode)
        {
            Babbler.babble("use nn scaling:" + this.useNNScaling);
        }
        float[][] yNorm = MainBodyNormalizer.normalizeBody(i, cSquashTop, cSquashBottom, this.vHistType, q, usc, lsc, this.create_debug_images ? this.debugImages : null, scaleInfo, this.useNNScaling);
        normI.setFloatData(yNorm);
        if (this.create_debug_images)
        {
            DebugImages.addImage(this.debugImages, "main body normalized image", yNorm);
        }
        normI.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_ypos", scaleInfo.ratio);
        return normI;
    }

    /**
     * Byte path: the quantile stays a float as in the float path, and the byte matrix result is
     * wrapped in a ByteImage on the copy.
     */
    public HybridImage preProcessByte(HybridImage img)
    {
        if (this.create_debug_images)
        {
            if (this.debugImages == null)
            {
                this.debugImages = new ArrayList<HybridImage>();
            }
            this.debugImages.clear();
        }
        HybridImage normI = img.copy();
        // The bytes are read through BytePrecHelper from img rather than from normI.
        byte[][] i = BytePrecHelper.extractBytes(img);
        float q = (float) this.quantil;
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            q = RandomJitter.randomFloat((float) this.quantil, (float) this.quantilNoiseRadius, this.random);
        }
        int cSquashTop = this.squashTop;
        int cSquashBottom = this.squashBottom;
        TanHMatScaler usc = this.upperScaler;
        TanHMatScaler lsc = this.lowerScaler;
        if (this.isModeActive(RecoTrainMode.NOISE))
        {
            cSquashTop = RandomJitter.randomInt(this.squashTop, this.squashTopNoiseRadius, this.random);
            usc = this.upperScalersBySquashTop.get(cSquashTop);
            cSquashBottom = RandomJitter.randomInt(this.squashBottom, this.squashBottomNoiseRadius, this.random);
            lsc = this.lowerScalersBySquashBottom.get(cSquashBottom);
        }
        MainBodyNormalizer.BodyScale scaleInfo = new MainBodyNormalizer.BodyScale();
        if (RecoGlobals.debugMode)
        {
            Babbler.babble("use nn scaling:" + this.useNNScaling);
        }
        byte[][] yNorm = MainBodyNormalizer.normalizeBody(i, cSquashTop, cSquashBottom, this.vHistType, q, usc, lsc, this.create_debug_images ? this.debugImages : null, scaleInfo, this.useNNScaling);
        normI.setByteImage(new ByteImage(yNorm));
        if (this.create_debug_images)
        {
            // The byte result is wrapped into a HybridImage so it can be stored in the debug list.
            DebugImages.addImage(this.debugImages, "main body normalized image", HybridImage.fromByteImage(new ByteImage(yNorm)));
        }
        normI.setProperty("PREPROC/" + this.getClass().getSimpleName() + "/rel_ypos", scaleInfo.ratio);
        return normI;
    }

    /**
     * Chooses a precision and dispatches to the matching path; with NOISE and precNoise active,
     * each call may take a different path.
     */
    @Override
    public HybridImage preProcess(HybridImage img)
    {
        // Starts from minimumPrecision, but whenever RecoGlobals.verbose is true,
        // RecoGlobals.defaultPrecision replaces it, with debugMode only controlling the log line.
        Precision targetPrec = this.minimumPrecision;
        if (RecoGlobals.verbose)
        {
            if (RecoGlobals.debugMode)
            {
                Babbler.babble("overriding precision: " + targetPrec + " -> " + RecoGlobals.defaultPrecision);
            }
            targetPrec = RecoGlobals.defaultPrecision;
        }
        else if (RecoGlobals.debugMode)
        {
            Babbler.babble("using precision:" + targetPrec);
        }
        if (this.isModeActive(RecoTrainMode.NOISE) && this.precNoise)
        {
            // A uniform pick over all Precision constants that overrides both choices above; it
            // takes one draw from the shared Random before the path's own jitter draws.
            targetPrec = Precision.values()[this.random.nextInt(Precision.values().length)];
            if (RecoGlobals.debugMode)
            {
                Babbler.babble("applying precision noise: " + targetPrec);
            }
        }
        HybridImage ret;
        switch(targetPrec)
        {
            case DOUBLE:
                ret = this.preProcessDouble(img);
                break;
            case FLOAT:
                ret = this.preProcessFloat(img);
                break;
            // Every constant other than DOUBLE and FLOAT falls through to the byte path.
            default:
                ret = this.preProcessByte(img);
        }
        return ret;
    }

    @Override
    public boolean isTerminated()
    {
        return this.terminate;
    }

    @Override
    public String getParamPrefix()
    {
        return this.paramAccessor.getRootKey();
    }

    @Override
    public ParamSet getParamSet()
    {
        return this.paramAccessor.getParamSet();
    }

    /**
     * After default deserialization the transient fields are null, so this restores the adapter
     * and sets minLUTSize to 1000 if it is not positive and a null precision to DOUBLE; the maps,
     * Random and mode handler still need init.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();
        this.paramAccessor = new ParamAccessAdapter();
        if (this.minLUTSize <= 0)
        {
            this.minLUTSize = 1000;
        }
        if (this.minimumPrecision == null)
        {
            this.minimumPrecision = Precision.DOUBLE;
        }
    }

    /**
     * Used by preProcess unless verbose mode or precision noise overrides it for a call.
     */
    @Override
    public void setMinimumPrecision(Precision minimumPrecision)
    {
        this.minimumPrecision = minimumPrecision;
    }
}
