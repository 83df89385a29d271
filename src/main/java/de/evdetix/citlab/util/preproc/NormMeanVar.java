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

public class NormMeanVar
        extends ParamSetOrganizer
        implements IImagePreProcess, Serializable {
    //##########################################################################
    // <editor-fold defaultstate="collapsed" desc="attributes">
    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(NormMeanVar.class.getName());

    /**
     * Being transient, this initializer is skipped on deserialization, which is why every mode
     * method recreates the handler when it is null.
     */
    private transient IModeHandler modeHandler = new ModeHandlerDefault(RecoTrainMode.class);

    private transient ArrayList<HybridImage> debugImages = null;

    @ParamAnnotation(description = "expected mean of the input")
    private double mean;
    @ParamAnnotation(description = "expected standard-deviation of the input")
    private double std;
// </editor-fold>

    public NormMeanVar(double mean, double std) {
        super();

        this.mean = mean;
        this.std = std;

        addReflection(this, NormMeanVar.class);
    }

    public NormMeanVar() {
        // Mean 0 and std 1 leave the values unchanged.
        this(0,1);
    }
    
    @Override
    public void activateModes(Enum... modes) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean active, Enum... modes) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.changeActiveModes(active, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        return modeHandler.isModeActive(mode);
    }

    /**
     * returns a new image where every value is normalized by
     * (value - mean) / std.
     *
     * @param image
     * @return the normalized image
     */
    @Override
    public HybridImage preProcess(HybridImage image) {
        double image1[][] = image.getDoubleData(),
                image2[][] = new double[image1.length][image1[0].length];
        for (int y = 0; y < image2.length; ++y) {
            double a[] = image2[y], b[] = image1[y];
            for (int x = 0; x < b.length; ++x) {
                // With mean 128 and std 64, a value of 192 becomes 1.0. A std of 0 yields
                // infinities or NaN.
                a[x] = (b[x] - mean) / std;
            }
        }
        HybridImage i = HybridImage.fromDoubles(image2);

        // debug-image
        if (debugImages != null) {
            debugImages.clear();
            // The debug image is the returned object, so the property is also set on the result.
            HybridImage debugImage = i;
            debugImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "apply mean-norm-var");
            debugImages.add(debugImage);
        }

        return i;
    }

    /**
     * (de-)activates the debug-mode for this PreProcess
     *
     * @param flag if true, debug-images will be stored internally and can (or
     * better should) be returned by {@link #getDebugImages()}. If false, all
     * already stored debug images are deleted internally and further images
     * will not be recorded
     */
    @Override
    public void setDebugFlag(boolean flag) {
        debugImages = flag ? new ArrayList<HybridImage>() : null;
    }

    /**
     * returns debug-images, if the debug-mode was activated. See
     * {@link #setDebugFlag(boolean)} to &nbsp; activate the debug
     * &nbsp;mode.
     *
     * @return the images or null
     */
    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }
}
