/*
 * Tests HybridImage's OpenCV side on three points. Byte images must round trip through a Mat, and
 * crops starting outside the image must come back empty. Scaling and quad warps must give the
 * expected pixels and record how coordinates map. The pattern helper varies with x, y and channel,
 * so a moved or swapped pixel shows up.
 */
package de.seltarel.imaging.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.seltarel.imaging.algo.QuadTransform;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class OpenCvBridgeTest {

    /**
     * The byte cast wraps values past 255. For example, channel 2 at (8, 5) gives 371, stored as
     * 115.
     */
    private static ByteImage pattern(int channels, int w, int h) {
        final ByteImage img = new ByteImage(channels, w, h);
        for (int c = 0; c < channels; c++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.planes[c][y][x] = (byte) (7 * x + 31 * y + 80 * c);
        return img;
    }

    @Test
    public void byteImageMatRoundTripIsUnchanged() {
        for (int channels : new int[] {1, 3}) {
            final ByteImage src = pattern(channels, 9, 6);
            // deepCopy leaves src untouched for the later comparison, whatever the Mat shares with
            // its input.
            final Mat mat = HybridImage.fromByteImage(src.deepCopy()).getMat();
            assertEquals(channels == 1 ? CvType.CV_8UC1 : CvType.CV_8UC3, mat.type());
            assertEquals(9, mat.cols());
            assertEquals(6, mat.rows());
            // the planes are red, green, blue; OpenCV keeps blue first
            final byte[] px = new byte[channels];
            // Mat.get takes row, then column, so this reads x = 4, y = 2. Its first byte must
            // equal the last plane: plane 0 for gray, blue for colour.
            mat.get(2, 4, px);
            assertEquals(src.planes[channels - 1][2][4], px[0]);

            final ByteImage back = HybridImage.fromMat(mat).getByteImage();
            assertEquals(channels, back.channels);
            for (int c = 0; c < channels; c++)
                for (int y = 0; y < 6; y++)
                    assertArrayEquals(src.planes[c][y], back.planes[c][y]);
        }
    }

    @Test
    public void cropBesideTheImageKeepsNothing() {
        // regions starting right of / below a 30x20 image, on the byte raster and on the Mat
        assertEquals(0, ImageCrop.cropImage(pattern(1, 30, 20), 35, 2, 10, 6, false).width);
        final HybridImage img = HybridImage.fromByteImage(pattern(1, 30, 20));
        assertEquals(0, OpenCvBridge.cropImage(img, 2, 25, 10, 6).getMat().rows());
    }

    @Test
    public void scaleAndWarpRunThroughOpenCv() {
        // 40x20: left half 0, right half 200
        final ByteImage src = new ByteImage(1, 40, 20);
        for (int y = 0; y < 20; y++)
            for (int x = 20; x < 40; x++)
                src.planes[0][y][x] = (byte) 200;
        final HybridImage img = HybridImage.fromByteImage(src);

        final HybridImage half = OpenCvBridge.scaleImageWithTransform(img, 0.5, 0.5);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getHeight());
        final ByteImage hb = half.getByteImage();
        // At half size, x 3 and x 15 lie well inside the 0 and 200 halves, far from the step at
        // scaled x 10, so blending near the step cannot affect them.
        assertEquals(0, hb.getPixel(3, 5));
        assertEquals(200, hb.getPixel(15, 5));
        // the scale is appended to the transform chain
        assertArrayEquals(new double[] {5, 2}, half.getTransform().transform(10, 4), 1e-9);

        // an axis-parallel quad is an exact crop, and its transform maps source to crop coordinates
        final HybridImage pat = HybridImage.fromByteImage(pattern(1, 30, 20));
        // The arguments are x 3, y 2, width 10 and height 6. The result is compared row by row
        // with a plain crop of the same region.
        final HybridImage quad = QuadTransform.grabQuad(pat, 3, 2, 10, 6);
        assertEquals(10, quad.getWidth());
        assertEquals(6, quad.getHeight());
        final ByteImage expected = ImageCrop.cropImage(pattern(1, 30, 20), 3, 2, 10, 6);
        final ByteImage warped = quad.getByteImage();
        for (int y = 0; y < 6; y++)
            assertArrayEquals(expected.planes[0][y], warped.planes[0][y]);
        // Source (5, 4) minus the quad origin (3, 2) gives crop coordinates (2, 2).
        final double[] p = quad.getTransform().transform(5, 4);
        assertEquals(2, p[0], 1e-6);
        assertEquals(2, p[1], 1e-6);
    }
}
