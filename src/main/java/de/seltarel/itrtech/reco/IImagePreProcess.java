package de.seltarel.itrtech.reco;

import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The IImagePreProcess is the interface to the image preprocessing.
 * It inherits from {@link IParamSetHandler} to parametrize the implementaion
 * and from {@link IModeHandler} to switch between single-thread mode and
 * multi-thread mode.
 */
public interface IImagePreProcess extends IModeHandler, IParamSetHandler, Serializable {

	/**
	 * Compute the preprocessed image.
	 *
	 * @param inputImg the input image
	 * @return the preprocessed image
	 */
	public abstract HybridImage preProcess(HybridImage inputImg);

	/**
	 * Sets a flag that determines if some debug image sources should be returned by {@link #getDebugImages()} or not.
	 *
	 * @param doDebug debug on or off
	 */
	@Deprecated
	public abstract void setDebugFlag(boolean doDebug);

	/**
	 * Return some debug image sources,
	 * use {@link #setDebugFlag(boolean)} to switch debug images on or off.
	 *
	 * @return a list of debug image sources
	 */
	@Deprecated
	public abstract ArrayList<HybridImage> getDebugImages();
}
