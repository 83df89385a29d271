/*
 * Crops an image with AutoCropFilter.cropWithMargin and chooses on each call whether to work on
 * double, float or byte data. Callers fill a ParamSet through getDefaultParamSet, hand it back
 * with setParamSet and then call init. init reads the noise flag and the seed, seeds the Random
 * and creates the mode handler, and the mode methods and the noisy branch of preProcess need it
 * first. preProcess starts from minimumPrecision, draws a random precision when the NOISE training
 * mode and the prec_noise flag are both on, and dispatches to the matching preProcessX method.
 * Each of those crops a copy of the input and, with the debug flag set, keeps the cropped result
 * for getDebugImages.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.util.Babbler;

import de.seltarel.imaging.algo.inverse_gray_matrix.AutoCropFilter;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class Cropper implements IImagePreProcess, MinimumPrecisionSettable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_PREC_NOISE = "prec_noise";

    public static final String P_RANDOM_SEED = "random_seed";

    /**
     * Transient, so it is null after construction or deserialization until init runs; every mode
     * method delegates here.
     */
    private transient IModeHandler modeHandler;

    /**
     * Default for the prec_noise parameter; init overwrites it from the param set.
     */
    private boolean precNoise = false;

    /**
     * Serialized, but the Random is rebuilt from it only in init, so the same seed gives the same
     * series of noisy precision choices after each init.
     */
    private long randomSeed = 1234;

    /**
     * Null until init; only the noise branch of preProcess reads it.
     */
    private transient Random random = null;

    private boolean terminate = false;

    private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();

    private boolean create_debug_images = false;

    private transient ArrayList<HybridImage> debugImages = null;

    /**
     * Starting precision for every preProcess call; readObject falls back to DOUBLE when a
     * serialized object lacks it.
     */
    private RecoGlobals.Precision minimumPrecision = RecoGlobals.Precision.DOUBLE;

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

    @Override
    public void setTerminate(boolean term) {
        // Only stored here and reported by isTerminated.
        terminate = term;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet too) {

        // Attaches the caller's set only for this call so the defaults below land in it, then
        // detaches it, so setParamSet is still needed before init.
        paramAdapter.setParamSet(too);

        ParamSet pSet = paramAdapter.getParamSet();

        // The current field values become the defaults, so a fresh instance offers noise off and
        // seed 1234, while an instance after init offers the values it read.
        paramAdapter.setParam(new Param(KEY_PREC_NOISE, "apply precision noise in training (when training noise is active)", precNoise), false);
        paramAdapter.setParam(new Param(P_RANDOM_SEED, "random seed for noise mode in training", randomSeed, true), false);

        paramAdapter.setParamSet(null);

        return pSet;
    }

    @Override
    public void setParamPrefix(String prefix) {
        paramAdapter.setRootKey(prefix);
    }

    @Override
    public void setParamSet(ParamSet pSet) {
        paramAdapter.setParamSet(pSet);
    }

    @Override
    public void init() {
        // Expects the attached set to hold both keys, as getDefaultParamSet adds them; the values
        // replace the serialized fields.
        precNoise = paramAdapter.getParam(KEY_PREC_NOISE).getBoolean();
        randomSeed = paramAdapter.getParam(P_RANDOM_SEED).getLong();
        // A new Random on each init restarts the noise series from the seed.
        random = new Random(randomSeed);
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    @Override
    @Deprecated
    public void setDebugFlag(boolean debug_flag) {
        create_debug_images = debug_flag;
    }

    @Override
    @Deprecated
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    public HybridImage preProcessDouble(HybridImage image) {
        if (create_debug_images) {
            if (debugImages == null) {
                debugImages = new ArrayList<HybridImage>();
            }
            // Cleared on every call so the list holds only the image of the most recent call.
            debugImages.clear();
        }

        // Works on a copy so the input image does not receive the cropped data.
        HybridImage res = image.copy();
        double[][] src = res.getDoubleData();

        // *** crop ***

        src = AutoCropFilter.cropWithMargin(src);
        // The cropped array can have other dimensions than the input and replaces the copy's
        // double data as returned.
        res.setDoubleData(src);

        // *** add debug image ***

        if (create_debug_images) {
            DebugImages.addImage(debugImages, "cropped image", src);
        }

        return res;
    }

    public HybridImage preProcessFloat(HybridImage image) {
        if (create_debug_images) {
            if (debugImages == null) {
                debugImages = new ArrayList<HybridImage>();
            }
            debugImages.clear();
        }

        HybridImage res = image.copy();
        float[][] src = res.getFloatData();

        // *** crop ***

        src = AutoCropFilter.cropWithMargin(src);
        res.setFloatData(src);

        // *** add debug image ***

        if (create_debug_images) {
            DebugImages.addImage(debugImages, "cropped image", src);
        }

        return res;
    }

    public HybridImage preProcessByte(HybridImage image) {
        if (create_debug_images) {
            if (debugImages == null) {
                debugImages = new ArrayList<HybridImage>();
            }
            debugImages.clear();
        }

        HybridImage res = image.copy();
        // Byte data is taken through BytePrecHelper, and the crop result is wrapped back into a
        // new ByteImage below.
        byte[][] src = BytePrecHelper.extractBytes(res);

        // *** crop ***

        src = AutoCropFilter.cropWithMargin(src);
        res.setByteImage(new ByteImage(src));

        // *** add debug image ***

        if (create_debug_images) {
            // Wrapped into a HybridImage because the debug list only holds HybridImage entries.
            DebugImages.addImage(debugImages, "cropped image", HybridImage.fromByteImage(new ByteImage(src)));
        }

        return res;
    }

    @Override
    public HybridImage preProcess(HybridImage image) {

        RecoGlobals.Precision usedPrecision = minimumPrecision;

        if (RecoGlobals.verbose) {
            if (RecoGlobals.verbose) {
                Babbler.babble("overriding precision: " + usedPrecision + " -> " + RecoGlobals.defaultPrecision);
            }
            usedPrecision = RecoGlobals.defaultPrecision;
        } else if (RecoGlobals.verbose) {
            Babbler.babble("using precision:" + usedPrecision);
        }

        // Noise applies only when the NOISE train mode is active and prec_noise was true at init;
        // the draw replaces the precision chosen above.
        if (isModeActive(RecoTrainMode.NOISE) && precNoise) {
            // Uniform over all Precision constants, so a noisy call may use any constant,
            // including ones other than minimumPrecision.
            usedPrecision = RecoGlobals.Precision.values()[random.nextInt(RecoGlobals.Precision.values().length)];
            if (RecoGlobals.verbose) {
                Babbler.babble("applying precision noise: " + usedPrecision);
            }
        }

        // DOUBLE and FLOAT each have their own path; any other constant is processed as byte data.
        switch (usedPrecision) {
            case DOUBLE:
                return preProcessDouble(image);
            case FLOAT:
                return preProcessFloat(image);
            default:
                return preProcessByte(image);
        }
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
     * paramAdapter is always null after de-serialization, so it is recreated here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paramAdapter = new ParamAccessAdapter();

        // objects serialized without a precision fall back to double precision
        if (minimumPrecision == null) {
            minimumPrecision = RecoGlobals.Precision.DOUBLE;
        }
    }

    @Override
    public void setMinimumPrecision(RecoGlobals.Precision precision) {
        // Read at the start of each preProcess call, so a change takes effect on the next image.
        minimumPrecision = precision;
    }

}
