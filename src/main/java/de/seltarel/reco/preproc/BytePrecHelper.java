package de.seltarel.reco.preproc;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;

/**
 * Static helper methods to deal with byte image precisions.
 */
public class BytePrecHelper
{
	/**
	 * Returns null instead of throwing when the image is null, empty, released, or has no usable
	 * byte image, so callers must handle a null result. Otherwise the result is plane 0.
	 */
	public static byte[][] extractBytes(HybridImage result)
	{
		byte[][] orig_data = null;
		
		// be robust against missing or unusable images
		if (result == null || result.isEmpty() || result.isReleased()) return orig_data;
		
		// convert
		ByteImage bImg = result.getByteImage();
		if (bImg == null || bImg.isEmpty()) return orig_data;
		
		// multi-channel images are reduced first, then plane 0 is used as the image data
		if (bImg.channels > 1) bImg.toGrayscale();
		orig_data = bImg.planes[0];

		return orig_data;
		
	}

}
