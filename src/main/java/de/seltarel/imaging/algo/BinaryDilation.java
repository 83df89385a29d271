/*
 * Dilates a single-plane binary image with a 3x3 neighbourhood, so an output pixel becomes 0xFF
 * when any source pixel in its 3x3 block is non-zero. Images of at least 3x3 build per-row
 * horizontal flags with updateRowFlags and OR three rows of flags held in a rotating buffer.
 * Smaller images test all nine neighbours through getPixel instead.
 */
package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;

/**
 * Implements a classic binary dillation filter with a 3x3 neighbourhood.
 */
public final class BinaryDilation {
    /**
     * Set {@code flags[i]} if any of {@code data[i - 1..i + 1]} is non-zero.
     */
    private static void updateRowFlags(final boolean[] flags, final byte[] data, final int width) {
        // n counts the non-zero pixels in the current window, which at index 0 covers only data[0]
        // and data[1]. This needs width >= 3, which dilate ensures.
        int n = (0 != data[0] ? 1 : 0);
        n += (0 != data[1] ? 1 : 0);
        flags[0] = (n > 0);
        n += (0 != data[2] ? 1 : 0);
        flags[1] = (n > 0);
        final int lim = width - 1;
        // Slide the window one step by dropping data[i - 2] and adding data[i + 1]; at i = 2 the
        // window moves from data[0..2] to data[1..3].
        for (int i = 2; i < lim; i++) {
            n -= (0 != data[i - 2] ? 1 : 0);
            n += (0 != data[i + 1] ? 1 : 0);
            flags[i] = (n > 0);
        }
        // At the last index the window shrinks to data[width - 2..width - 1], so only the leftmost
        // pixel leaves and none enters.
        n -= (0 != data[width - 3] ? 1 : 0);
        flags[lim] = (n > 0);
    }

    public static ByteImage dilate(final ByteImage image) {
        final ByteImage dest;
        final int width = image.width;
        final int height = image.height;

        // Below 3 in either direction updateRowFlags would index past the row, so each of the nine
        // neighbours is checked pixel by pixel.
        if ((3 > width) || (3 > height)) {
            dest = new ByteImage(image.width, image.height);
            dest.copyPropertiesFrom(image);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    final byte value;

                    if ((image.getPixel(x - 1, y - 1) == 0x0)
                            && (image.getPixel(x, y - 1) == 0x0)
                            && (image.getPixel(x + 1, y - 1) == 0x0)
                            && (image.getPixel(x - 1, y) == 0x0)
                            && (image.getPixel(x, y) == 0x0)
                            && (image.getPixel(x + 1, y) == 0x0)
                            && (image.getPixel(x - 1, y + 1) == 0x0)
                            && (image.getPixel(x, y + 1) == 0x0)
                            && (image.getPixel(x + 1, y + 1) == 0x0)) {
                        value = (byte) 0x0;
                    } else {
                        value = (byte) 0xFF;
                    }

                    dest.planes[0][y][x] = value;
                }
            }
        } else {
            final byte[][] srcData = image.planes[0];
            byte[][] destData;

            dest = new ByteImage(width, height);
            dest.copyPropertiesFrom(image);

            destData = dest.planes[0];

            final int lim = height - 1;
            // row flags of the previous, current and next row
            final boolean[][] circ = new boolean[3][width];
            // circ[1] holds row 0 and circ[2] holds row 1; the top output row has no row above, so
            // only these two are combined.
            updateRowFlags(circ[1], srcData[0], width);
            updateRowFlags(circ[2], srcData[1], width);
            {
                final byte[] data = destData[0];
                for (int x = 0; x < width; ++x) {
                    if (circ[1][x] || circ[2][x]) {
                        data[x] = (byte) 0xFF;
                    }
                }
            }
            for (int y = 1; y < lim; ++y) {
                // Rotate so that circ[0..2] hold rows y - 1, y and y + 1, reusing the oldest array
                // for the next row instead of allocating.
                final boolean[] recycled = circ[0];
                circ[0] = circ[1];
                circ[1] = circ[2];
                circ[2] = recycled;
                updateRowFlags(circ[2], srcData[y + 1], width);
                final byte[] data = destData[y];
                for (int x = 0; x < width; ++x) {
                    if (circ[0][x] || circ[1][x] || circ[2][x]) {
                        data[x] = (byte) 0xFF;
                    }
                }
            }
            {
                // After the loop circ[1] and circ[2] hold rows lim - 1 and lim, the neighbours of
                // the bottom row. For height 3 the loop runs once with y = 1, so this still holds.
                final byte[] data = destData[lim];
                for (int x = 0; x < width; ++x) {
                    if (circ[1][x] || circ[2][x]) {
                        data[x] = (byte) 0xFF;
                    }
                }
            }
        }
        return dest;
    }
}
