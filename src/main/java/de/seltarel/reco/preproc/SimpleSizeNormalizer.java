/*
 * Scales a copy of an image's double data with ImageScaler.scaleToHeight, using the targetSize
 * field as the target. targetSize starts at 50 and can be set directly or through the deprecated
 * setter. getDefaultParamSet offers its current value as the default of the
 * simple_size_normalizer_target_size parameter. init reads that parameter back only when a param
 * set is attached, and it always creates the mode handler that the mode methods need. With the
 * debug flag set, each call keeps the scaled array as its debug image.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.algo.inverse_gray_matrix.ImageScaler;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class SimpleSizeNormalizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String P_SIMPLE_SIZE_NORMALIZER_TARGET_SIZE = "simple_size_normalizer_target_size";

    private transient IModeHandler modeHandler;

    private boolean terminate = false;

    /**
     * Public and serialized, so a deserialized instance keeps the last target height; init
     * replaces it only when a param set is attached.
     */
    public int targetSize = 50;

    private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();

    private boolean create_debug_images = false;

    private transient ArrayList<HybridImage> debugImages = null;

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

    @Deprecated
    public int getTargetSize() {
        return targetSize;
    }

    @Deprecated
    public void setTargetSize(int new_value) {
        // No range check: the value reaches scaleToHeight unchanged on the next preProcess call.
        targetSize = new_value;
    }

    @Override
    public void setTerminate(boolean term) {
        terminate = term;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet too) {

        paramAdapter.setParamSet(too);

        // The current targetSize becomes the default, so an earlier init or setter call changes
        // the value offered here.
        paramAdapter.setParam(new Param(P_SIMPLE_SIZE_NORMALIZER_TARGET_SIZE, "target height", targetSize, true), false);

        ParamSet pSet = paramAdapter.getParamSet();

        // Detaches the caller's set, so setParamSet is still needed before init can read the
        // parameter back.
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
        // Without a param set the field keeps its value, such as 50 for a fresh instance or
        // whatever setTargetSize stored.
        if (paramAdapter.getParamSet() != null) {
            targetSize = paramAdapter.getParam(P_SIMPLE_SIZE_NORMALIZER_TARGET_SIZE).getInt();
        }

        // Created on every init, so any modes activated before re-initialising are dropped along
        // with the old handler.
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    @Override
    public void setDebugFlag(boolean debug_flag) {
        create_debug_images = debug_flag;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    @Override
    public HybridImage preProcess(HybridImage image) {
        if (create_debug_images) {
            if (debugImages == null) {
                debugImages = new ArrayList<HybridImage>();
            }
            // Cleared per call so the list holds only the latest scaled image.
            debugImages.clear();
        }

        // *** normalize size ***

        HybridImage res = image.copy();
        double[][] src = res.getDoubleData();

        // Only the height is passed; the returned array replaces the copy's double data whatever
        // its dimensions.
        src = ImageScaler.scaleToHeight(src, targetSize);

        res.setDoubleData(src);

        // *** add debug image ***

        if (create_debug_images) {
            DebugImages.addImage(debugImages, "size normalized image", src);
        }

        return res;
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
        // A prefix or param set given before serialization is not carried over, so setParamPrefix
        // and setParamSet must be called again before init.
        paramAdapter = new ParamAccessAdapter();
    }
}
