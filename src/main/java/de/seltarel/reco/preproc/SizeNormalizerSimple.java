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

/**
 * Simple size normalization algorithm scaling to a target height
 * 
 * (take care about {@link #init()} and {@link #setTerminate(boolean)})
 */
public class SizeNormalizerSimple implements IImagePreProcess, Serializable {
	/** the serial version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * target height
	 */
	public static final String P_SIZE_NORMALIZER_SIMPLE_TARGET_SIZE = "size_normalizer_simple_target_size";

	/** underlying mode handler */
	private transient IModeHandler modeHandler;

	/** global terminate flag */
	private boolean terminate = false;

	/**
	 * target height in pixels
	 */
	public int targetSize = 50;

	/** the param-adapter for conveniently reading and writing parameter-sets */
	private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();

	/** debug mode */
	private boolean create_debug_images = false;

	/** debug images */
	private transient ArrayList<HybridImage> debugImages = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void activateModes(Enum... modes) {
		// modeHandler exists only after init(). Any mode call before that throws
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
	 * @return the target size (default 50)
	 */
	@Deprecated
	public int getTargetSize() {
		return targetSize;
	}

	/**
	 * @param targetSize
	 *            the target size to set
	 */
	@Deprecated
	public void setTargetSize(int targetSize) {
		this.targetSize = targetSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTerminate(boolean terminate) {
		this.terminate = terminate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ParamSet getDefaultParamSet(ParamSet addTo) {
		// The adapter is attached only while the default is written, then detached. The default is
		// the current targetSize, 50 unless changed.
		paramAdapter.setParamSet(addTo);
		paramAdapter.setParam(new Param(P_SIZE_NORMALIZER_SIMPLE_TARGET_SIZE, "target height", Integer.valueOf(targetSize), true), false);
		ParamSet p = paramAdapter.getParamSet();
		paramAdapter.setParamSet(null);
		return p;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamPrefix(String prefix) {
		paramAdapter.setRootKey(prefix);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParamSet(ParamSet p) {
		paramAdapter.setParamSet(p);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		// Without a param set, targetSize keeps its current value. modeHandler is still created.
		if (paramAdapter.getParamSet() != null) {
			targetSize = paramAdapter.getParam(P_SIZE_NORMALIZER_SIMPLE_TARGET_SIZE).getInt();
		}

		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
	}

	@Override
	public void setDebugFlag(boolean create_debug_images) {
		this.create_debug_images = create_debug_images;
	}

	@Override
	public ArrayList<HybridImage> getDebugImages() {
		return debugImages;
	}

	@Override
	public HybridImage preProcess(HybridImage imageIn) {
		// Debug images are reset per call, so only the last image's output is kept. The list stays
		// null until debug is enabled and an image is processed.
		if (create_debug_images) {
			if (debugImages == null) {
				debugImages = new ArrayList<HybridImage>();
			}
			debugImages.clear();
		}
		// Scale a copy so the input image is not modified.
		HybridImage image = imageIn.copy();
		double[][] data = image.getDoubleData();

		// Only the height is fixed to targetSize. For example, with targetSize 50 a 100-pixel-high
		// line is scaled to 50 pixels.
		double[][] result = ImageScaler.scaleToHeight(data, targetSize);
		image.setDoubleData(result);
		if (create_debug_images) {
			DebugImages.addImage(debugImages, "size normalized image", result);
		}
		return image;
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
		// paramAdapter is transient and rebuilt here. modeHandler still needs init().
		ois.defaultReadObject();
		paramAdapter = new ParamAccessAdapter();
	}
}
