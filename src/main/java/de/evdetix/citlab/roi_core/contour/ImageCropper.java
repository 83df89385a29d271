package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

/**
 * Forwards a rectangle's x, y, width and height to ImageCrop.cropImage.
 */
public final class ImageCropper {
	
	/**
	 * Crops the given rectangle out of the image.
	 */
	public static ByteImage crop(ByteImage forCrop, Rectangle2DInt poly) {
		return ImageCrop.cropImage(forCrop, poly.x, poly.y, poly.w, poly.h, true);
	}
}
