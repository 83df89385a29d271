/*
 * Scales each input image to the configured height and a width chosen to keep its proportions,
 * delegating the pixel work to PreProcHelper. When the debug flag is set, every call also leaves
 * one debug image of the scaled result. All mode calls go to a handler over RecoTrainMode that
 * init() creates, so init() must run before any of them.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scales a line image to a fixed height. The width follows the height factor, so the aspect ratio
 * is kept, and a MASK property is scaled along (see PreProcHelper.scaleImageWithMask).
 */
public class SizeNormalizerFixedHeightByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forTag(SizeNormalizerFixedHeightByte.class.getName());

    /**
     * Transient and only created in init() when null, so after construction or deserialization the
     * mode methods need init() first.
     */
    private transient IModeHandler modeHandler;
    // a debug-images list, which is null by default
    private transient ArrayList<HybridImage> debugImages;

    /**
     * Both annotated fields are registered as parameters by addReflection in the constructor.
     */
    @ParamAnnotation(description = "target height of the image")
    private int height;
    @ParamAnnotation(description = "high quality scaling (or fast scaling)")
    private boolean hq;

    public SizeNormalizerFixedHeightByte() {
        // Defaults to a target height of 64 pixels with high quality scaling.
        this(64, true);
    }

    public SizeNormalizerFixedHeightByte(int height, boolean hq) {
        super();
        this.height = height;
        this.hq = hq;
        addReflection(this, SizeNormalizerFixedHeightByte.class);
    }

    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
    }

    @Override
    public HybridImage preProcess(HybridImage input) {
        // The width is scaled by the same factor as the height and is at least 1.
        int width = Math.max(1, (int) Math.round(input.getWidth() * (double) height / input.getHeight()));
        // For a 300x50 input and height 64, the width is round(300 * 64 / 50) = round(384.0) =
        // 384, so the output is 384x64.
        HybridImage out = PreProcHelper.scaleImageWithMask(input, width, height, hq);
        logger.log(Logger2.TRACE, "scale image from " + input.getWidth() + "x" + input.getHeight() + " to " + width + "x" + height);
        // The list is cleared on each call, so it only ever holds the debug image of the latest
        // call.
        if (debugImages != null) {
            debugImages.clear();
            HybridImage debugImage = HybridImage.fromByteImage(out.getByteImage());
            debugImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "scaled to height " + height);
            debugImages.add(debugImage);
        }
        return out;
    }

    @Override
    public void setDebugFlag(boolean flag) {
        // Turning the flag on starts an empty list; turning it off drops any collected images and
        // stops collection.
        debugImages = flag ? new ArrayList<HybridImage>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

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
}
