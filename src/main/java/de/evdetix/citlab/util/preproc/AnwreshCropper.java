/*
 * Crops an image to a box around the first polygon of its MASK property and returns the crop with
 * the input's properties attached. Mode calls delegate to a ModeHandlerDefault over RecoTrainMode.
 * While the debug flag is on, a list holds the latest cropped image.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class AnwreshCropper extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 log = Logger2.forTag(AnwreshCropper.class.getName());
    private transient IModeHandler modeHandler;
    private transient ArrayList<HybridImage> debugImages;

    public AnwreshCropper() {
        super();
        modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        debugImages = null;
    }

    @Override
    public void activateModes(Enum... es) {
        // modeHandler is transient and a deserialized instance skips this class's constructor, so
        // every mode method recreates the handler when it finds it null.
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.activateModes(es);
    }

    @Override
    public void deactivateModes(Enum... es) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.deactivateModes(es);

    }

    @Override
    public void changeActiveModes(boolean bln, Enum... es) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.changeActiveModes(bln, es);
    }

    @Override
    public void setModes(Enum... es) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        modeHandler.setModes(es);
    }

    @Override
    public boolean isModeActive(Enum modeid) {
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
        return modeHandler.isModeActive(modeid);
    }

    @Override
    public HybridImage preProcess(HybridImage in) {
        HashMap<String, Object> si = in.getProperties();
        // Requires a MASK property holding a non-empty list of Polygon2DInt; only the first
        // polygon is used.
        Polygon2DInt p = ((ArrayList<Polygon2DInt>) si.get(ImagePropertyIDs.MASK.toString())).get(0);
        Rectangle2DInt r = p.getBounds();
        // The box is moved up by a tenth of its height and then grown by the same amount in both
        // directions, both amounts taken from the height before growing; with h = 50 it moves up 5
        // and grows by 5.
        r.translate(0, -(int) (r.h * 0.1));
        r.grow((int) (r.h * 0.1), (int) (r.h * 0.1));
        HybridImage out = HybridImage.fromByteImage(ImageCrop.cropImage(in.getByteImage(), r.x, r.y, r.w, r.h, false));
        out.setProperties(si);
        if (debugImages != null) {
            // Clearing first keeps only the latest output, and the debug description is set on the
            // returned image itself.
            debugImages.clear();
            out.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "apply cropping");
            debugImages.add(out);
        }
        return out;
    }



    @Override
    public void setDebugFlag(boolean flag) {
        // Turning the flag off drops the list, so getDebugImages then returns null.
        debugImages = flag ? new ArrayList<HybridImage>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }
}
