/*
 * Utility operations on HybridImage and ByteImage: a cached binary-pixel test, crops, rotations
 * and flips, lookup tables built from AWT sample and color models, and EXIF orientation handling.
 * The orientation path runs in two steps: readOrientation opens a file or byte array and reads the
 * EXIF orientation value, using metadata-extractor, with 1 as the fallback. applyOrientation then
 * maps that value onto flipHorizontal, an in-place vertical row swap, or the rotate* methods. The
 * flips record a flip transform on the ByteImage, and cropImage appends a shift, so that later
 * coordinates can be mapped back to the source image.
 */
package de.seltarel.imaging.util;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;

import de.seltarel.imaging.algo.QuadTransform;
import de.seltarel.imaging.algo.kernel.Kernel;
import de.seltarel.imaging.algo.kernel.KernelFactory;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Interpolation;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.types.SparseBinaryImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformShift;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Image helper utilities.
 *
 */
public final class ImageUtils {

    /**
     * Three 3x3 convolution kernels, built once in the static initializer at the end of the class.
     */
    private static final Kernel sharpenKernel;
    private static final Kernel edgeKernel;
    private static final Kernel highPassKernel;

    /**
     * Returns true only for a single-channel image whose sampled pixels are all 0 or -1 (255
     * unsigned). The answer is cached in the "BINARY" property, so once it is set, later calls
     * with any step reuse it without scanning. With xstep=ystep=2, only pixels at even row and
     * even column indices are checked, and the cached "true" reflects just those.
     */
    public static boolean isBinary(HybridImage img, int xstep, int ystep) {
        boolean ret = false;
        if (img.getProperty("BINARY") != null && ((String)img.getProperty("BINARY")).equals("true")) {
            ret = true;
        } else {

            ByteImage bimg = img.getByteImage();
            // Multi-channel images fall through and return false without setting the property, so
            // they are rescanned on every call.
            if (bimg.channels <= 1) {
                byte[][] rowBands = bimg.planes[0];
                for (int y = 0; y < rowBands.length; y += ystep) {
                    byte[] row = rowBands[y];
                    for (int x = 0; x < row.length; x += xstep) {
                        byte value = row[x];
                        if (value != 0 && value != -1) {
                            img.setProperty("BINARY", "false");
                            return ret;
                        }
                    }
                }
                img.setProperty("BINARY", "true");
                ret = true;
            }
        }
        return ret;

    }

    public static boolean isBinary(HybridImage img) {
        return isBinary(img, 1, 1);
    }

    /**
     * Mirrors each row of every channel in place by swapping from both ends toward the middle. For
     * w=5 the pairs are 0↔4 and 1↔3, and column 2 stays put.
     */
    private static void flipHorizontal(HybridImage himg) {
        ByteImage bimg = himg.getByteImage();
        int bands = bimg.channels;
        int w = bimg.width;
        for (int c = 0; c < bands; c++) {
            byte[][] raster = bimg.planes[c];
            for (int y = 0; y < bimg.height; y++) {
                byte[] yraster = raster[y];
                int i = w - 1;
                int j = 0;

                while (j < i) {

                    byte tmp = yraster[j];
                    yraster[j] = yraster[i];
                    yraster[i] = tmp;
                    j++;
                    i--;

                }
            }
        }
        // Records the mirror as a FlipXTransform about the last column index, so that coordinates
        // in the flipped image can be related back to the original.
        bimg.appendTransform(new ITransform[]{new FlipXTransform(w - 1)});
        himg.setByteImage(bimg);
    }

    public static void doNothing() {
        // intentionally empty
    }

    public static void drain(Collection<HybridImage> data) {
        Iterator<HybridImage> iter = data.iterator();
        while (iter.hasNext()) {
            iter.next();
        }
    }

    /**
     * Applies {@link ImageOps#invert} to a deep copy of the image.
     *
     * @param bimg the original image
     */
    public static ByteImage invertedCopy(ByteImage bimg) {
        ByteImage trg = bimg.deepCopy();
        return ImageOps.invert(trg);
    }

    /**
     * Crops the image to the given rectangle.
     *
     * @param img
     * @param sx start x
     * @param sy start y
     * @param w width
     * @param h height
     */
    public static HybridImage cropImage(HybridImage img, int sx, int sy, int w, int h) {

        // Three paths, tried in order: an image backed by matData goes to OpenCvBridge; polygon
        // data in rawData is clipped vertex by vertex; anything else is cropped as a ByteImage.
        HybridImage ret;
        if (img.matData.get() != null) {
            ret = OpenCvBridge.cropImage(img, sx, sy, w, h);
        } else {
            SparseBinaryImage originalPolyImage = img.rawData.get();
            if (originalPolyImage != null) {

                int xMax = sx + w;
                int yMax = sy + h;

                SparseBinaryImage target = new SparseBinaryImage(originalPolyImage.channels, w, h);

                target.resetPolygons();
                target.copyNamedPropertiesFrom(originalPolyImage, "trafo");
                // The new transform chain is the source's own transform followed by a shift of
                // (-sx, -sy), matching the vertex offsets applied below.
                target.appendTransform(originalPolyImage.getTransform(), new TransformShift(-sx, -sy));
                for (int c = 0; c < originalPolyImage.channels; c++) {
                    for (Polygon2DInt oPoly : originalPolyImage.polygons.get(c)) {
                        Polygon2DInt newPoly = new Polygon2DInt();

                        for (int i = 0; i < oPoly.npoints; i++) {
                            int x = oPoly.xpoints[i];
                            int y = oPoly.ypoints[i];

                            // Keeps a vertex only inside the half-open rectangle [sx, sx+w) x [sy,
                            // sy+h). With sx=10 and w=20, x=10 becomes 0 and x=29 becomes 19,
                            // while x=30 is dropped. Dropped vertices are not replaced by edge
                            // intersections, so a clipped polygon is just its surviving vertices
                            // in their original order.
                            if (x >= sx
                                    && y >= sy
                                    && x < xMax
                                    && y < yMax) {
                                newPoly.addPoint(x - sx, y - sy);
                            }
                        }
                        // Polygons lying wholly outside the rectangle produce no vertices and are
                        // left out instead of being stored empty.
                        if (newPoly.npoints > 0) {
                            target.polygons.get(c).add(newPoly);
                        }
                    }
                }

                ret = HybridImage.fromRawData(target);
            } else {
                ByteImage trg = ImageCrop.cropImage(img.getByteImage(), sx, sy, w, h, false);
                ret = HybridImage.fromByteImage(trg);
            }
        }

        return ret;
    }

    /**
     * this rotates the <code>target</code> 180 degrees.
     *
     * @param img the original image
     * @return rotated image
     */
    public static HybridImage rotate180(HybridImage img) {
        return HybridImage.fromByteImage(Rot90.rot180(img.getByteImage()));

    }

    /**
     * this rotates the <code>target</code> 270 degree.
     *
     * @param img the original image
     * @return rotated image
     */
    public static HybridImage rotate270(HybridImage img) {
        return HybridImage.fromByteImage(Rot90.rot270(img.getByteImage()));
    }

    /**
     * this rotates the <code>target</code> 90 degrees.
     *
     * @param img the original image
     * @return rotated image
     */
    public static HybridImage rotate90(HybridImage img) {
        return HybridImage.fromByteImage(Rot90.rot90(img.getByteImage()));
    }

    /**
     * Copies every named AWT image property into a new map. Properties whose lookup fails with the
     * synthetic-property message are skipped; any other runtime failure is rethrown.
     */
    public static HashMap<String, Object> getProperties(BufferedImage image) {

        HashMap<String, Object> ret = new HashMap();
        String[] pnames = image.getPropertyNames();

        if (pnames != null) {
            for (String pname : pnames) {
                try {
                    ret.put(pname, image.getProperty(pname));
                } catch (RuntimeException ex) {
                    // ignore synthetic property exception
                    if (!ex.getMessage().contains("Attempted to set a synthetic property!")) {
                        throw ex;
                    }
                }
            }
        }
        return ret;
    }

    public static HybridImage scaleCubic(HybridImage image) {
        Interpolation interpolation = Interpolation.CUBIC;
        return QuadTransform.copyOf(image);

    }

    public static HybridImage resample(int x, int y, int width, int height, HybridImage img) {
        return QuadTransform.grabQuad( img, x, y, width, height);
    }

    /**
     *
     * @param sm the model to check
     * @param cm the color model to use
     * @return the color lookup table, or null if the sample model has more
     * than one band
     *
     */
    public static byte[][] buildByteLookup(SampleModel sm, ColorModel cm) {

        // Returns null when the sample model has more than one band.
        byte[][] lut = null;
        // build color lut
        int sampleBits[] = sm.getSampleSize();
        if (sampleBits.length <= 1) {

            // One entry per possible sample value: 8 bits give 256 entries, and 2 bits give 4.
            int cLutSize = 1 << sampleBits[0];
            int components[] = null;
            for (int i = 0; i < cLutSize; i++) {
                // components is reused across calls; the table's band count comes from the first
                // result.
                components = cm.getComponents(i, components, 0);
                if (lut == null) { // lazy init
                    lut = new byte[components.length][cLutSize];
                }
                for (int c = 0; c < components.length; c++) {
                    // The cast keeps only the low 8 bits of each component.
                    lut[c][i] = (byte) components[c];                    
                }
            }

            // check for uniform bands
            if (lut.length > 1) {
                byte[] refBand = lut[0];
                for (int c = 1; c < lut.length; c++) {
                    byte[] checkBand = lut[c]; // check for equality
                    for (int i = 0; i < cLutSize; i++) {
                        if (refBand[i] != checkBand[i]) {
                            return lut; // found non-uniform bands
                        }
                    }
                }
                // reduce to gray-scale
                lut = new byte[][]{refBand};
            }
        }
        return lut;
    }

    /**
     * Same as buildByteLookup, except that components are stored as full ints, so nothing is
     * truncated.
     */
    public static int[][] buildIntLookup(SampleModel sm, ColorModel cm) {

        int[][] lut = null;
        // build color lut
        int sampleBits[] = sm.getSampleSize();
        if (sampleBits.length <= 1) {

            int cLutSize = 1 << sampleBits[0];
            int components[] = null;
            for (int i = 0; i < cLutSize; i++) {
                components = cm.getComponents(i, components, 0);
                if (lut == null) { // lazy init
                    lut = new int[components.length][cLutSize];
                }
                for (int c = 0; c < components.length; c++) {
                    lut[c][i] = components[c];
                }
            }

            // check for uniform bands
            if (lut.length > 1) {
                int[] refBand = lut[0];
                for (int c = 1; c < lut.length; c++) {
                    int[] checkBand = lut[c]; // check for equality
                    for (int i = 0; i < cLutSize; i++) {
                        if (refBand[i] != checkBand[i]) {
                            return lut; // found non-uniform bands
                        }
                    }
                }
                // reduce to gray-scale
                lut = new int[][]{refBand};
            }
        }
        return lut;
    }

    /**
     * Converts a deep copy, so the input's ByteImage is left unchanged.
     */
    public static HybridImage grayscaleCopy(HybridImage img) {
        ByteImage bimg = img.getByteImage();
        ByteImage copy = bimg.deepCopy();
        return HybridImage.fromByteImage(copy.toGrayscale());
    }

    /**
     * Returns 1 when the file is missing or reading fails in any way, including a non-numeric
     * page-number description, because the Throwable catch absorbs it. The stream is closed in
     * finally on every path.
     */
    public static int readOrientation(String fileName, int subImageIndex) {

        int ret = 1;

        File f = new File(fileName);

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            ret = readOrientation(fin, subImageIndex);

        } catch (FileNotFoundException ex) {
            // missing file: keep the default orientation
        } catch (Throwable ex) {
            // any other failure: keep the orientation read so far
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException ex) {

            }

        }

        return ret;

    }

    /**
     * Unlike the file variant, this catches nothing around the stream read, so a runtime exception
     * from the page-number parse reaches the caller.
     */
    public static int readOrientation(byte[] data, int subImageIndex) {

        int ret = 1;

        InputStream ins = new ByteArrayInputStream(data);

        ret = readOrientation(ins, subImageIndex);

        try {
            ins.close();
        } catch (IOException ex) {

        }

        return ret;
    }

    /**
     * Returns the EXIF orientation, defaulting to 1 when metadata cannot be read or no orientation
     * tag is found. Index 0 goes straight to the first EXIF IFD0 directory. Any other index first
     * searches for the directory whose page number matches it.
     */
    private static int readOrientation(InputStream stream, int subImageIndex) {
        int ret = 1;
        Metadata md;
        try {

            BufferedInputStream bis;
            // Wraps the stream only when needed; BufferedInputStream supports mark and reset for
            // reading ahead.
            if (stream instanceof BufferedInputStream) {
                bis = (BufferedInputStream) stream;
            } else {
                bis = new BufferedInputStream(stream);
            }
            // The file type is detected from the stream; an undetectable format throws
            // ImageProcessingException, which yields 1.
            md = ImageMetadataReader.readMetadata(bis);

            if (subImageIndex != 0) {
                Iterator<Directory> dirIterator = md.getDirectories().iterator();

                while (dirIterator.hasNext()) {
                    Directory directory = dirIterator.next();
                    Iterator<Tag> tagIterator = directory.getTags().iterator();

                    while (tagIterator.hasNext()) {
                        Tag tag = tagIterator.next();
                        // Matches the first directory whose page-number tag description starts with
                        // subImageIndex as its first space-separated token. A description that is
                        // not numeric throws NumberFormatException, which is not caught here.
                        if (tag.getTagType() == ExifIFD0Directory.TAG_PAGE_NUMBER && Integer.parseInt(tag.getDescription().split(" ")[0]) == subImageIndex) {
                            if (directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                                ret = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                            }
                            // Stops at the first page match, even when that directory has no
                            // orientation tag, in which case the result stays 1 and no fallback to
                            // IFD0 occurs.
                            return ret;
                        }
                    }
                }
            }

            // Reached for index 0, or when no page matched.
            Directory dir = md.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (dir != null) {
                if (dir.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                    ret = dir.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                }
            }

        } catch (ImageProcessingException ex) {
            // unreadable metadata: keep the default orientation
        } catch (IOException ex) {

        } catch (MetadataException ex) {

        }

        return ret;
    }

    /**
     * Null or empty images come back unchanged, as do orientation values outside 1 to 8. Flips
     * alter the passed image in place and return it, while rotations return a new HybridImage.
     * Cases 5 and 7 therefore flip the caller's image before rotating it.
     */
    public static HybridImage applyOrientation(HybridImage image, int orientation) {
        if (image != null && !image.isEmpty()) {
            switch (orientation) {
                case 1: // Nothing todo
                    break;
                case 2: // ApplyFlips: Flip Horizontal
                    flipHorizontal(image);
                    break;
                case 3:// ApplyFlips: Rotate 180
                    image = rotate180(image);
                    break;
                case 4:// ApplyFlips: Flip Vertical
                    ByteImage bimg = image.getByteImage();
                    int bands = bimg.channels;
                    int h = bimg.height;
                    // Mirrors vertically by swapping row references instead of copying bytes. For
                    // h=4 the pairs are 0↔3 and 1↔2.
                    for (int c = 0; c < bands; c++) {
                        byte[][] raster = bimg.planes[c];
                        int i = h - 1; // outer loop starts at most bottom row
                        for (int j = 0; j < i; j++, i--) {
                            byte[] yhigh = raster[j];
                            byte[] ylow = raster[i];
                            raster[j] = ylow; // outer loop raster high Y with low rows
                            raster[i] = yhigh; // inner loop raster low y with high rows
                        }
                    }
                    bimg.appendTransform(new ITransform[]{new FlipYTransform(h - 1)});
                    image.setByteImage(bimg);
                    break;
                case 5: // ApplyFlips: flip horizontal, then rotate 90
                    flipHorizontal(image);
                    image = rotate90(image);
                    break;
                case 6: // Apply Rotate 270
                    image = rotate270(image);
                    break;
                case 7:// ApplyFlips: flip horizontal, then rotate 270
                    flipHorizontal(image);
                    image = rotate270(image);
                    break;
                case 8: // Apply Rotate 90
                    image = rotate90(image);
                    break;
            }
        }
        return image;
    }

    static {
        // general 3x3 kernel sharpen
        final int[][] sharpenMatrix = new int[][]{
            {0, -1, 0},
            {-1, 5, -1},
            {0, -1, 0}
        };
        // sharpenMatrix[0].length / 2 = 3 / 2 = 1, the same radius passed literally for the other
        // two kernels.
        sharpenKernel = KernelFactory.createKernel(sharpenMatrix[0].length / 2, sharpenMatrix);
        // standard 3x3 edge enhancing kernel
        edgeKernel = KernelFactory.createKernel(1, new int[][]{
            {1, -2, 1},
            {-2, 5, -2},
            {1, -2, 1}});
        // standard 3x3 high pass convolution
        highPassKernel = KernelFactory.createKernel(1, new int[][]{
            {-1, -1, -1},
            {-1, 9, -1},
            {-1, -1, -1}});
    }
}
