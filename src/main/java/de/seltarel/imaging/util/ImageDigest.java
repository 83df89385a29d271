/*
 * Computes an MD5 checksum of a ByteImage as a hex string. It copies the planes into one flat
 * array, channel by channel and row by row, hashes that array with DigestUtil and turns each hash
 * byte into text through HexUtil's table. Any exception, even from a null image, makes the method
 * return null.
 */
package de.seltarel.imaging.util;

import com.belmezo.misc.util.HexUtil;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.math.util.DigestUtil;

final public class ImageDigest {

	/**
	 * Erzeugt die MD5-Pruefsumme fuer ein ByteImage.
	 *
	 * @param img
	 * 		das Bild
	 * @return
	 * 		Hex-String als Pruefsumme, bei einem Fehler <code>null</code>
	 */
	final public static String md5(ByteImage img) {
		String s_hash = null;

		try {
			final byte[] data = new byte[img.height * img.width * img.channels];
			final byte[][][] img_planes = img.planes;

		    int pos = 0;

			for (int c = 0; c < img.channels; c++) {
	            for (int y = 0; y < img.height; y++) {
	            	System.arraycopy(img_planes[c][y], 0, data, pos, img.width);
	            	pos += img.width;
	            }
			}

	        final byte[] hash = DigestUtil.digest("MD5", data);

	        final StringBuilder s_tmp = new StringBuilder();
	        for (byte b: hash) {
	        	// The mask turns the signed byte into an index from 0 to 255, so -1 picks entry
	        	// 255.
	        	s_tmp.append(HexUtil.BYTE_STRINGS[b & 0xFF]);
	        }
	        s_hash = s_tmp.toString();
		} catch (Exception ex) {}

		return s_hash;
	}
}
