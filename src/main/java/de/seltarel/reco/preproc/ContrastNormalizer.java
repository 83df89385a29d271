/*
 * Copies the input image, replaces the copy's gray matrix with the result of
 * GrayThresholder.enhanceAdaptive and returns the copy. The input image itself is left as it was.
 * Mode calls are forwarded to a handler that only init() creates, so init() has to run before any
 * of them. Parameter calls go straight to a ParamAccessAdapter. When the debug flag is set, each
 * preProcess call refills the debug list with the enhanced matrix.
 */
package de.seltarel.reco.preproc;

import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.seltarel.imaging.algo.inverse_gray_matrix.GrayThresholder;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ContrastNormalizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is null after deserialization until init() runs again.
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
    public void setTerminate(boolean doterminate) {
        this.terminate = doterminate;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet parameters) {
        // Binds the given set to the adapter, reads it back through the adapter, then detaches it
        // so the adapter keeps no set afterwards.
        paramAdapter.setParamSet(parameters);
        parameters = paramAdapter.getParamSet();
        paramAdapter.setParamSet(null);
        return parameters;
    }

    @Override
    public String getParamPrefix() {
        return paramAdapter.getRootKey();
    }

    @Override
    public void setParamPrefix(String prefix) {
        paramAdapter.setRootKey(prefix);
    }

    @Override
    public void setParamSet(ParamSet parameters) {
        paramAdapter.setParamSet(parameters);
    }

    @Override
    public void init() {
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }

    @Override
    public void setDebugFlag(boolean isDebug) {
        this.create_debug_images = isDebug;
    }

    @Override
    public HybridImage preProcess(HybridImage hi) {
        // The list is created on first use and cleared on each call, so it only holds images from
        // the latest call.
        if (this.create_debug_images) {
            if (debugImages == null) {
                debugImages = new ArrayList<>();
            }
            debugImages.clear();
        }
        // Works on a copy so the caller's image keeps its original data.
        HybridImage output = hi.copy();
        double[][] mat = output.getDoubleData();
        double[][] enhanced = GrayThresholder.enhanceAdaptive(mat);
        output.setDoubleData(enhanced);
        if (create_debug_images) {
            DebugImages.addImage(debugImages, "contrast enhanced image", enhanced);
        }
        return output;
    }

    @Override
    public boolean isTerminated() {
        return terminate;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    @Override
    public ParamSet getParamSet() {
        return paramAdapter.getParamSet();
    }

    private void readObject(final ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The adapter is transient and would otherwise be null after deserialization; its prefix
        // and parameter set are not restored, and modeHandler stays null until init().
        in.defaultReadObject();
        this.paramAdapter = new ParamAccessAdapter();
    }
}
