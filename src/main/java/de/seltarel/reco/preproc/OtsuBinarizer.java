/*
 * Pre-process step that replaces a copy of the image's double data with the result of
 * QuadrantInterpolator.interpolateQuadrants and returns that copy. It defines no parameters, so
 * getDefaultParamSet hands the caller's set back unchanged. init only creates the mode handler,
 * which the mode methods need before they are used. With the debug flag set, each preProcess call
 * empties the debug list and then stores the processed array in it for getDebugImages.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.algo.inverse_gray_matrix.QuadrantInterpolator;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class OtsuBinarizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient and created only in init, so the mode methods need init after construction and
     * again after deserialization.
     */
    private transient IModeHandler modeHandler;

    private boolean terminate = false;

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

    @Override
    public void setTerminate(boolean term) {
        terminate = term;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet too) {

        // Attaching and then detaching the caller's set adds nothing; the same set comes back and
        // the adapter holds no set afterwards.
        paramAdapter.setParamSet(too);

        ParamSet pSet = paramAdapter.getParamSet();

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
        // Limited to RecoTrainMode constants; preProcess never consults the active modes, so they
        // do not change the result.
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
            // Cleared per call so only the latest result stays in the list.
            debugImages.clear();
        }

        // *** binarize ***

        HybridImage res = image.copy();
        // Taken from the copy, so the caller's image keeps its original data.
        double[][] src = res.getDoubleData();
        src = QuadrantInterpolator.interpolateQuadrants(src);
        res.setDoubleData(src);

        // *** add debug image ***

        if (create_debug_images) {
            DebugImages.addImage(debugImages, "binarized image", src);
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
        // and setParamSet must be called again.
        paramAdapter = new ParamAccessAdapter();
    }
}
