/*
 * Tests ImgIO loading in three cases: EXIF orientation on JPEG bytes, transparent PNG pixels on a
 * white background, and loading through an ImageSource registered for a URL scheme. Helpers encode
 * small ImageIO images in memory, splice an Exif segment into a JPEG and average pixel boxes. JPEG
 * blurs edges, so the checks compare box means with loose bounds rather than single pixels.
 */
package de.seltarel.imaging.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImgIOTest {

    /** A 40x20 white image with a black 8x8 block in its top-left corner. */
    private static BufferedImage cornerImage() {
        final BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 40; x++)
                img.getRaster().setSample(x, y, 0, (x < 8 && y < 8) ? 0 : 255);
        return img;
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles the format. The assert stops the test
        // there instead of going on with an empty array.
        assertTrue(ImageIO.write(img, format, out));
        return out.toByteArray();
    }

    /** Puts an APP1 Exif segment with IFD0 orientation = value right after the JFIF APP0 segment. */
    private static byte[] withOrientation(byte[] jpeg, int value) {
        // A SHORT sits left-aligned in the four-byte value field, so in big-endian order the
        // orientation is the field's second byte. The whole array is 8 + 2 + 12 + 4 = 26 bytes.
        final byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8, // big endian header, IFD0 at 8
                0, 1, // one entry
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) value, 0, 0, // orientation, SHORT, 1
                0, 0, 0, 0}; // no next IFD
        final byte[] exif = {'E', 'x', 'i', 'f', 0, 0};
        // A JPEG segment length counts its own two length bytes but not the marker: 2 + 6 + 26 =
        // 34.
        final int len = 2 + exif.length + tiff.length;
        // This requires SOI at bytes 0-1 and APP0 right after it. APP0's length at bytes 4-5
        // includes those two bytes, so 4 plus that length is the offset just past APP0.
        final int at = 4 + (((jpeg[4] & 0xFF) << 8) | (jpeg[5] & 0xFF)); // after SOI + APP0
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, at);
        out.write(0xFF);
        out.write(0xE1);
        // The length is written high byte first, as JPEG stores it.
        out.write(len >> 8);
        out.write(len & 0xFF);
        out.write(exif, 0, exif.length);
        out.write(tiff, 0, tiff.length);
        out.write(jpeg, at, jpeg.length - at);
        return out.toByteArray();
    }

    /**
     * Averages the half-open box from (x0, y0) up to, but not including, (x1, y1).
     */
    private static double mean(ByteImage img, int x0, int y0, int x1, int y1) {
        double sum = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                sum += img.getPixel(x, y);
        return sum / ((x1 - x0) * (y1 - y0));
    }

    @Test
    public void jpegWithExifOrientation6LoadsRotatedClockwise() throws IOException {
        // Orientation 6 turns the 40x20 image a quarter turn clockwise. Source (x, y) lands at (19
        // - y, x), so the block at x, y < 8 moves to x 12..19, y 0..7.
        final byte[] jpeg = withOrientation(encode(cornerImage(), "jpeg"), 6);

        // the decoder path (ImageCodecs: javax.imageio plus the orientation from the metadata)
        // and the OpenCV path of a grayscale load both give the upright 20x40 image, whose black
        // block sits in the top-right corner
        final HybridImage[] loaded = {
                new ImgIO(false).decodeBytes(jpeg, 0),
                new ImgIO(false).setLoadMode(LoadMode.GRAYSCALE).loadImageFromBytes(jpeg, 0)};
        for (HybridImage img : loaded) {
            assertNotNull(img);
            assertEquals(20, img.getWidth());
            assertEquals(40, img.getHeight());
            final ByteImage b = img.getByteImage();
            // Each box stays a pixel in from the block edges. The black box must average below 40,
            // and the two white corners above 215.
            assertTrue(mean(b, 13, 1, 19, 7) < 40);
            assertTrue(mean(b, 1, 1, 7, 7) > 215);
            assertTrue(mean(b, 13, 33, 19, 39) > 215);
        }

        // without the tag nothing turns
        final HybridImage plain = new ImgIO(false).decodeBytes(encode(cornerImage(), "jpeg"), 0);
        assertEquals(40, plain.getWidth());
        assertEquals(20, plain.getHeight());
        assertTrue(mean(plain.getByteImage(), 1, 1, 7, 7) < 40);
    }

    @Test
    public void transparentPngKeepsItsColourOnWhite() throws IOException {
        // left half opaque red, right half fully transparent
        final BufferedImage argb = new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 6; x++)
                argb.setRGB(x, y, x < 3 ? 0xFFFF0000 : 0);
        final ByteImage b = new ImgIO(false).decodeBytes(encode(argb, "png"), 0).getByteImage();
        // Three channels means alpha is gone. The opaque red pixel keeps red 255 and green 0.
        assertEquals(3, b.channels);
        assertEquals(255, b.planes[0][1][1] & 0xFF);
        assertEquals(0, b.planes[1][1][1] & 0xFF);
        // The transparent pixel is ARGB 0, black in its colour bits. Green 255 therefore shows it
        // was laid over white, not just stripped of alpha.
        assertEquals(255, b.planes[1][1][4] & 0xFF);
    }

    @Test
    public void canLoadAndLoadImageGoThroughARegisteredSource() throws IOException {
        final BufferedImage gray = new BufferedImage(7, 5, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                gray.getRaster().setSample(x, y, 0, 30 * y + x);
        final Map<String, byte[]> store = new HashMap<>();
        store.put("memimg://pics/a.png", encode(gray, "png"));
        ImageSourceRegistry.register(new ImageSource() {
            @Override
            public String getScheme() {
                return "memimg";
            }

            @Override
            public byte[] readBytes(String ref) throws IOException {
                if (!store.containsKey(ref))
                    throw new IOException("no " + ref);
                return store.get(ref);
            }

            @Override
            public boolean exists(String ref) {
                return store.containsKey(ref);
            }
        });

        // the source answers for its scheme; other paths are files
        assertTrue(ImgIO.canLoad("memimg://pics/a.png"));
        assertFalse(ImgIO.canLoad("memimg://pics/b.png"));
        assertFalse(ImgIO.canLoad("/no/such/dir/a.png"));

        final HybridImage img = new ImgIO(false).loadImage("memimg://pics/a.png");
        assertEquals(7, img.getWidth());
        assertEquals(5, img.getHeight());
        final ByteImage b = img.getByteImage();
        assertEquals(1, b.channels);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                assertEquals(30 * y + x, b.getPixel(x, y));

        // a source that cannot deliver leaves nothing loaded; a failing load throws when asked to
        final HybridImage none = new ImgIO(false).loadImage("memimg://pics/b.png");
        // By default, a null, empty or zero-size result all count as a failed load.
        assertTrue(none == null || none.isEmpty() || none.hasZeroSize());
        final ImgIO strict = new ImgIO(false);
        // Setting throwOnFailure on this instance, before the load, turns the same failure into
        // ImgLoadExeception.
        strict.throwOnFailure = true;
        try {
            strict.loadImage("memimg://pics/b.png");
            org.junit.Assert.fail("an unloadable image must throw");
        } catch (ImgIO.ImgLoadExeception expected) {
        }
    }
}
