/*
 * Detects and corrects slant on a normalised double matrix by pairing a SlantDetectorReco with a
 * SlantCorrectorReco behind the preprocessing interface. Both components read one shared ParamSet,
 * under "slant_detector/" and "slant_corrector/" beneath this object's root key; the noise radius
 * sits under the root key itself. The expected order is setParamPrefix, getDefaultParamSet,
 * setParamSet, then init. init reads the noise radius and creates the random generator and mode
 * handler, which preProcess and the mode methods rely on.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.RandomJitter;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class SlantNormalizerReco implements IImagePreProcess, Serializable {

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
    public void changeActiveModes(boolean switchMode, Enum... modes) {
        modeHandler.changeActiveModes(switchMode, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return modeHandler.isModeActive(mode);
    }

    public static final String P_SLANT_ANGLE_NOISE_RADIUS = "slant_angle_noise_radius";
    private static final long serialVersionUID = 1L;
    private transient ParamAccessAdapter paramAccess = new ParamAccessAdapter();
    /**
     * preProcess never resets this flag: once it is set, every call returns null until
     * setTerminate(false).
     */
    private boolean terminate = false;
    private boolean createDebugImages = false;
    private transient ArrayList<HybridImage> debugImages = null;
    /**
     * 2 degrees in radians, about 0.0349; init replaces it with the parameter value.
     */
    private double slantAngleNoiseRadius = 2 * Math.PI / 180;
    /**
     * init reseeds random from this value, so the NOISE-mode jitter sequence restarts identically
     * after each init.
     */
    private long randomSeed = 1234;
    private transient Random random = null;
    private final SlantDetectorReco slantDetector = new SlantDetectorReco();
    private final SlantCorrectorReco slantCorrector;

    public SlantNormalizerReco() {
        super();
        // These component settings are fixed here rather than exposed as parameters: ratio
        // threshold 2, Gaussian blur on, and correction background 0.
        slantDetector.setMinWidthHeightRatioForSlantDetection(2);
        slantCorrector = new SlantCorrectorReco();
        slantCorrector.setBgColor(0);
        slantDetector.setUseGaussianBlur(true);
    }

    @Override
    public void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }

    public SlantDetectorReco getSlantDetector() {
        return slantDetector;
    }

    public SlantCorrectorReco getSlantCorrector() {
        return slantCorrector;
    }

    public long getRandomSeed() {
        return randomSeed;
    }

    public void setRandomSeed(long randomSeed) {
        this.randomSeed = randomSeed;
    }

    @Deprecated
    public double getSlantAngleNoiseRadius() {
        return slantAngleNoiseRadius;
    }

    @Deprecated
    public void setSlantAngleNoiseRadius(double slantAngleNoiseRadius) {
        this.slantAngleNoiseRadius = slantAngleNoiseRadius;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet result) {
        result = slantDetector.getDefaultParamSet(result);
        result = slantCorrector.getDefaultParamSet(result);
        paramAccess.setParamSet(result);
        Param p;
        p = new Param(P_SLANT_ANGLE_NOISE_RADIUS, "noise radius for slant angle", slantAngleNoiseRadius, true);
        paramAccess.setParam(p, false);
        result = paramAccess.getParamSet();
        // Detaches the set so the defaults are only returned, not bound; setParamSet must follow
        // before init can read them.
        paramAccess.setParamSet(null);
        return result;
    }

    @Override
    public void setParamPrefix(String rootKey) {
        paramAccess.setRootKey(rootKey);
        slantDetector.setParamPrefix(rootKey + "slant_detector/");
        slantCorrector.setParamPrefix(rootKey + "slant_corrector/");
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
        {
            String key;
            key = "slant_angle_noise_radius";
            // Same key as P_SLANT_ANGLE_NOISE_RADIUS.
            slantAngleNoiseRadius = paramAccess.getParam(key).getDouble();
        }
        random = new Random(randomSeed);
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    @Override
    public void setDebugFlag(boolean newDebugFlag) {
        createDebugImages = newDebugFlag;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    @Override
    public HybridImage preProcess(HybridImage tmp) {
        if (createDebugImages) {
            if (debugImages == null) {
                debugImages = new ArrayList<HybridImage>();
            }
            debugImages.clear();
        }
        // Works on the result of copy(), so setDoubleData below acts on that object rather than on
        // the caller's argument.
        tmp = tmp.copy();
        double[][] pixelData = tmp.getDoubleData();
        pixelData = MatrixUtil.normalize(pixelData);
        // Termination is checked between stages; a null return means the run was stopped.
        if (isTerminated()) {
            return null;
        }
        double slantAngle = slantDetector.detectSlant(pixelData, this);
        if (isTerminated()) {
            return null;
        }
        if (isModeActive(RecoTrainMode.NOISE)) {
            // add small noise to slant
            slantAngle = RandomJitter.randomDouble(slantAngle, slantAngleNoiseRadius, random);
        }
        SlantCorrectorReco.SlantCorrectionResult slantCorrectionResult = slantCorrector.correctSlant(pixelData, slantAngle, this);
        // The corrector can deliver either a matrix or an image; the image is converted so that
        // pixelData is set whenever either is present.
        if (slantCorrectionResult.pixelData == null && slantCorrectionResult.image != null) {
            // convert hybrid image to matrix
            slantCorrectionResult.pixelData = slantCorrectionResult.image.getDoubleData();
        }
        pixelData = slantCorrectionResult.pixelData;
        if (isTerminated()) {
            return null;
        }
        // Values are clamped in place to [0,1] before being stored.
        MatrixUtil.clamp(pixelData, 0, 1);
        tmp.setDoubleData(pixelData);
        if (createDebugImages) {
            HybridImage dbgImg = HybridImage.fromDoubles(pixelData);
            dbgImg.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "slant corrected image");
            debugImages.add(dbgImg);
        }
        return tmp;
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

    /**
     * Transient fields are not restored: paramAccess is rebuilt empty here, while random and
     * modeHandler stay null until init runs again.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paramAccess = new ParamAccessAdapter();
    }
}
