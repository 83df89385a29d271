package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;

public final class Threshold {

	/** apply a simple threshold to a greyscale image.
	 * samples with a value below the threshold will be set to zero all others
	 * (equal or above) to 255.
	 * @param in image to threshold, modified in place
	 * @param thres threshold value (0-255)
	 */
	public static void threshold(ByteImage in, int thres) {
		if (in.channels != 1) {
			throw new IllegalArgumentException("works on single channel images only");
		}
		byte[][] data = in.planes[0];  int i;
		for (int y=0; y<in.height; y++) {
			byte[] line = data[y];
			for (i=0; i<in.width; ) {
				int val = line[i] & 255;
				// Masking with 255 reads the byte as unsigned, so thres above 255 clears every
				// sample and thres 0 or below sets every sample to 255.
				line[i++] = (val >= thres) ? (byte)255 : (byte)0;
			}
		}
	}
}
