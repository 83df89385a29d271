package de.seltarel.imaging.util;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;

import java.util.List;

/**
 * Helpers for lists of images.
 */
public final class ImageListUtil {

    private ImageListUtil() {
    }

    /**
     * Stacks the images top to bottom into one image, left aligned, as wide as the widest one;
     * the space right of narrower images is white. An image with fewer channels fills the missing
     * ones with its first channel.
     *
     * @param images the images, in order from top to bottom
     * @return the combined image
     */
    public static HybridImage combine(final List<HybridImage> images) {
        int width = 0;
        int height = 0;
        int channels = 1;
        for (final HybridImage image : images) {
            final ByteImage b = image.getByteImage();
            width = Math.max(width, b.width);
            height += b.height;
            channels = Math.max(channels, b.channels);
        }
        final ByteImage result = new ByteImage(channels, width, height);
        for (final byte[][] plane : result.planes) {
            for (final byte[] row : plane) {
                java.util.Arrays.fill(row, (byte) 255);
            }
        }
        int top = 0;
        for (final HybridImage image : images) {
            final ByteImage b = image.getByteImage();
            for (int c = 0; c < channels; c++) {
                final byte[][] src = b.planes[c < b.channels ? c : 0];
                for (int y = 0; y < b.height; y++) {
                    System.arraycopy(src[y], 0, result.planes[c][top + y], 0, b.width);
                }
            }
            top += b.height;
        }
        return HybridImage.fromByteImage(result);
    }
}
