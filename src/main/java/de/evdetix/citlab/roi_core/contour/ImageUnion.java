/*
 * Combines two equal-sized binary images. The first is dilated three times, and each 255 pixel of
 * that dilation is then cleared to 0 unless it is 255 in either input, so pixels of the second
 * image that lie far from the first are dropped. A size mismatch is logged and yields null.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.algo.BinaryDilation;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.trafo.TransformIdent;
import de.seltarel.math.trafo.TransformUtil;

/**
 * This class is used to create union of two given BW-images.
 *
 */
public class ImageUnion {

	private static final Logger2 logger = Logger2.forTag(ImageUnion.class.getName());
	
	public static HybridImage union(HybridImage imgA, HybridImage imgB) {
		
		HybridImage res = null;
		
		if(imgA.getWidth() != imgB.getWidth() || imgA.getHeight() != imgB.getHeight()) {
			logger.log(Logger2.ERROR, "Dimension Mismath!");
			return res;
		}
		
		if(logger.isTraceEnabled()) {
			logger.log(Logger2.TRACE, AppenderFactory.createAppender(imgA, "Canny Img for union"));
			logger.log(Logger2.TRACE, AppenderFactory.createAppender(imgB, "Bin Img for union"));
		}
		
		ByteImage dilI = imgA.getByteImage();
		
		//get pixel values
		byte[][] neighPlane = dilI.planes[0];
		byte[][] curPlane = imgB.getByteImage().planes[0];
		
		for(int i = 0; i < 3; ++i) {
			//dilate the neighborhood image which here is supposed to be the 
			//canny edge representation
			dilI = BinaryDilation.dilate(dilI);
		}
		
		if(logger.isTraceEnabled()) {
			logger.log(Logger2.TRACE, AppenderFactory.createAppender(dilI.deepCopy(), "Dil Img for union"));
		}
		
		byte[][] dilPlane = dilI.planes[0];
		
		int x;
		byte[] neighLine;
		byte[] dilLine;
		byte[] curLine;
		for(int y = 0; y < dilPlane.length; ++y) {
			dilLine = dilPlane[y];
			neighLine = neighPlane[y];
			curLine = curPlane[y];
			
			for(x = 0; x < curLine.length; ++x) {
				// Example: a pixel set in B two steps from a set pixel of A lies inside the
				// dilation and is kept; a pixel set only by the dilation is cleared.
				if((dilLine[x] & 0xFF) == 255) {
					if((neighLine[x] & 0xFF) != 255 && (curLine[x] & 0xFF) != 255) {
						dilLine[x] = 0;
					}
				}
			}
		}
		res = HybridImage.fromByteImage(dilI);
		// The result carries A's transform, so its coordinates map the same way as A's.
		res.setTransform(TransformUtil.concat(new TransformIdent(), imgA.getTransform()));
		
		if(logger.isTraceEnabled()) {
			logger.log(Logger2.TRACE, AppenderFactory.createAppender(res, "Res Img after union"));
		}
		
		return res; 
	}
}
