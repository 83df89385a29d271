package de.seltarel.imaging.util;

import com.belmezo.misc.exception.InvalidArgumentException;
import com.belmezo.misc.io.File;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.util.NativeLoading;
import com.belmezo.misc.util.TextFiles;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.DoubleImage;
import de.seltarel.imaging.types.FloatImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformScale;
import de.seltarel.math.trafo.TransformShift;
import de.seltarel.math.trafo.TransformUtil;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Provides utility methods for OpenCV integration. Call {@link #load()}
 * or {@link #loadLibraries(boolean)} to load the native OpenCV libraries.
 * Methods of this class that need native code load the libraries before
 * using them.
 *
 * If {@code OPENCV_NATIVE_LIBRARY} is set to an empty string (as system
 * property or environment variable), the native libraries are not loaded.
 */
public class OpenCvBridge {

    private static final Logger2 logger = Logger2.forClass(OpenCvBridge.class);

    private static volatile boolean openCvLoaded = false;
    private static volatile boolean planetCvLoaded = false;
    private static volatile String openCvLibrary = null;
    private static volatile String planetCvLibrary = null;
    private static final LinkedHashSet<String> openCvLibraryNames = new LinkedHashSet<>();
    private static final LinkedHashSet<String> planetCvLibraryNames = new LinkedHashSet<>();

    /**
     * If "true", prints some more debug information to stdout.
     */
    public static boolean debug = false;

    /**
     * Static initialization block
     */
    static {
        // OpenCV library candidates: OPENCV_NATIVE_LIBRARY if given, else
        // "opencv_java" and org.opencv.core.Core.NATIVE_LIBRARY_NAME
        if (!addLibraryCandidate(openCvLibraryNames, getPropertyOrEnv("OPENCV_NATIVE_LIBRARY", null))) {
            // Reached when OPENCV_NATIVE_LIBRARY is unset or empty. An empty value still disables
            // loading through isOpenCvNativeConfigured, so these names are then never tried.
            addLibraryCandidate(openCvLibraryNames, "opencv_java");
            addLibraryCandidate(openCvLibraryNames, Core.NATIVE_LIBRARY_NAME);
        }

        // PlanetCV is a separate native library. Prefer a matching
        // version name, then fall back to the legacy planetcv_3 name
        // for OpenCV versions up to 310.
        if (!addLibraryCandidate(planetCvLibraryNames, getPropertyOrEnv("PLANETCV_NATIVE_LIBRARY", null))) {
            // Only a name ending in exactly three digits yields PlanetCV candidates.
            // "opencv_java310" gives "planetcv_310" then "planetcv_3"; "opencv_java420" gives only
            // "planetcv_420". Any other name leaves the set empty, so loadFirstLibrary throws, and
            // loadLibraries catches and logs that.
            Matcher m = Pattern.compile("^opencv_java(\\d\\d\\d)$").matcher(Core.NATIVE_LIBRARY_NAME);
            if (m.matches()) {
                String versionSuffix = m.group(1);
                int versionNumber = Integer.parseInt(versionSuffix);
                addLibraryCandidate(planetCvLibraryNames, "planetcv_" + versionSuffix);
                if (versionNumber <= 310) {
                    addLibraryCandidate(planetCvLibraryNames, "planetcv_3");
                }
            }
        }

        //
        // find external definitions to extend the library search path
        String user_home = System.getProperty("user.home");
        if (user_home != null) {
            File libpath_file = new File(user_home + "/etc/library.path");
            if (libpath_file.exists()) {
                logger.log(Logger2.DEBUG, "try to extend java.library.path from file "
                        + libpath_file.getAbsolutePath());
                try {
                    String[] libs = TextFiles.readLinesArray(libpath_file, "#",
                            Charset.forName("UTF-8"));
                    // Every line gets a trailing ":", so two lines give "orig:lib1:lib2:". An
                    // empty file leaves the original path with a trailing colon.
                    String libpath = "";
                    for (String lib : libs) {
                        libpath += lib + ":";
                    }
                    String orglibpath = System.getProperty("java.library.path");
                    if (orglibpath != null) {
                        // Keeps the separator between the original path and the appended entries.
                        if (!orglibpath.endsWith(":")) {
                            orglibpath = orglibpath + ":";
                        }
                    } else {
                        orglibpath = "";
                    }
                    //
                    // force update of java.library.path
                    libpath = orglibpath + libpath;
                    logger.log(Logger2.DEBUG, "set java.library.path to "
                            + libpath);
                    System.setProperty("java.library.path", libpath);
                    // Clearing ClassLoader.sys_paths makes the JDK read java.library.path again on
                    // the next loadLibrary, because the path is cached at first use. Where the
                    // field is absent or not accessible, the exception is swallowed and the new
                    // property may have no effect on loading.
                    Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                    fieldSysPath.setAccessible(true);
                    fieldSysPath.set(null, null);
                } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException | IOException e) {
                    // this is not a real problem!
                    // just give it a try and ignore any exception
                }
            }
        }
    }

    private static String getPropertyOrEnv(String name, String defaultValue) {
        // A system property wins over an environment variable of the same name. An empty string is
        // returned as is, not replaced by the default.
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
        }
        return value != null ? value : defaultValue;
    }

    private static boolean isOpenCvNativeConfigured() {
        // The default "undefined" makes an unset variable count as configured. Only an explicitly
        // empty value disables native loading.
        return !getPropertyOrEnv("OPENCV_NATIVE_LIBRARY", "undefined").isEmpty();
    }

    /**
     * Returns whether the set holds any name at all, not whether this call added one. The set
     * drops duplicates and keeps insertion order, which is the order loadFirstLibrary tries.
     */
    private static boolean addLibraryCandidate(LinkedHashSet<String> candidates, String libraryName) {
        if (libraryName != null && !libraryName.isEmpty()) {
            candidates.add(libraryName);
        }
        return !candidates.isEmpty();
    }

    /**
     * Equivalent to {@code loadLibraries(true)}.
     * @throws UnsatisfiedLinkError
     */
    public static void load() {
        OpenCvBridge.loadLibraries(true);
    }

    /**
     * Loads the OpenCV libraries once and then tries to load the PlanetCV
     * library. Subsequent calls do not load the libraries again.
     * @param loadAcceleratedLibraries if true, a failure to load OpenCV is
     * thrown; otherwise it is only logged.
     * @throws UnsatisfiedLinkError
     */
    public static void loadLibraries(boolean loadAcceleratedLibraries) {
        if (loadAcceleratedLibraries) {
            // if strict loading is enabled, libraries must be loaded
            OpenCvBridge.loadOpenCv();
        } else {
            // In lenient mode the failure is only logged and the flag stays false, so a later
            // strict call tries again and then throws.
            try {
                OpenCvBridge.loadOpenCv();
            } catch (Throwable e) {
                // ignore error, library load is not presently requested
                OpenCvBridge.openCvLoaded = false;
                // Logged as WARN; the libraries' own failure remains in the attached
                // throwable.
                OpenCvBridge.logger.logThrowable(Logger2.WARN,
                        "cannot load OpenCV", e);
            }
        }
        //
        // now try to load planetcv library, unless OPENCV_NATIVE_LIBRARY or PLANETCV_NATIVE_LIBRARY is set empty
        try {
            // PlanetCV is tried even when OpenCV failed in lenient mode. Both variables must be
            // non-empty.
            boolean planetCvIsAvailable = isOpenCvNativeConfigured()
                    && !getPropertyOrEnv("PLANETCV_NATIVE_LIBRARY", "undefined").isEmpty();
            // Once PlanetCV is loaded it is never loaded again. After a failure it is retried, and
            // logged again, on each call.
            if (planetCvIsAvailable && !NativeLoading.isDisabled() && !OpenCvBridge.planetCvLoaded) {
                OpenCvBridge.planetCvLibrary = loadFirstLibrary(OpenCvBridge.planetCvLibraryNames);
                OpenCvBridge.planetCvLoaded = true;
            }
        } catch (Throwable e) {
            // ignore error, library load is not presently requested
            OpenCvBridge.planetCvLoaded = false;
            OpenCvBridge.logger.logThrowable(Logger2.WARN,
                    "cannot load PlanetCV, falling back to OpenCV", e);
        }
    }

    private static void loadOpenCv() {
        // Returns without error even in strict mode, and openCvLoaded stays false.
        if (!isOpenCvNativeConfigured()) {
            // OPENCV_NATIVE_LIBRARY is set to an empty string
            // => do not load OpenCV libraries
            return;
        }
        if (NativeLoading.isDisabled()) {
            // loading is disabled => always assume true
            OpenCvBridge.openCvLoaded = true;
        }
        if (!OpenCvBridge.openCvLoaded) {
            // loadFirstLibrary throws before the flag is set, so a failed load is retried on every
            // later call.
            OpenCvBridge.openCvLibrary = loadFirstLibrary(OpenCvBridge.openCvLibraryNames);
            OpenCvBridge.openCvLoaded = true;
        }
    }

    /**
     * Tries the names in insertion order and returns the first that loads. Null and empty names
     * are skipped. If none loads, the error lists each failure plus the current java.library.path;
     * an empty set yields only the path.
     */
    private static String loadFirstLibrary(LinkedHashSet<String> libraryNames) {
        StringBuilder sb = new StringBuilder();
        for (String libraryName : libraryNames) {
            if (libraryName == null || libraryName.isEmpty()) {
                continue;
            }
            try {
                System.loadLibrary(libraryName);
                if (OpenCvBridge.debug) {
                    System.out.println("success: " + libraryName);
                }
                return libraryName;
            } catch (UnsatisfiedLinkError e) {
                if (OpenCvBridge.debug) {
                    System.out.println(e);
                }
                sb.append("\n").append(libraryName).append(": ").append(e);
            }
        }
        sb.append("\njava.library.path=").append(System.getProperty("java.library.path"));
        throw new UnsatisfiedLinkError(sb.toString());
    }

    // helper to check state of library loading
    public static boolean isOpenCvLoaded() {
        return OpenCvBridge.openCvLoaded;
    }

    public static boolean isPlanetCvLoaded() {
        return OpenCvBridge.planetCvLoaded;
    }

    private static HybridImage nonNullImage(HybridImage target) {
        return target == null ? HybridImage.create() : target;
    }

    private static Mat getOrCreateMat(HybridImage image) {
        // we must ensure, that OpenCV is loaded
        OpenCvBridge.loadLibraries(true);
        Mat cvmat = image.matData.get();
        if (cvmat == null) {
            cvmat = new Mat();
        }
        return cvmat;
    }

    private static Mat byteRasterToMat(ByteImage src) {
        if (src == null) {
            return null;
        }
        int channels = src.channels;
        int width = src.width;
        int height = src.height;
        Mat cvm = new Mat(height, width, CvType.CV_8UC(channels));
        if (channels == 1) {
            // just copy buffer
            byte[][] tmpin = src.planes[0];
            for (int y = 0; y < height; y++) {
                cvm.put(y, 0, tmpin[y]);
            }
        } else {
            // Reused for every row, since the band loops overwrite all channels*width slots.
            byte[] tmpout = new byte[channels * width];
            for (int y = 0; y < height; y++) {
                // we can expect, that opencv-& java-arrays does have the same memory layout
                for (int band = 0; band < channels; band++) {
                    byte[] tmpin = src.planes[band][y];
                    // copy one plane at a time with (channel) skipping step
                    int i = channels - band - 1;
                    for (int j = 0; j < width; j++) {
                        tmpout[i] = tmpin[j];
                        i += channels;
                    }
                }
                // copy complete contents
                cvm.put(y, 0, tmpout);
            }
        }
        return cvm;
    }

    /**
     * Converts an existing (arbitrary) image into a mat, which can be later on
     * processed by OpenCV routines. byte-Raster: Mat(CV_8U). float-Raster:
     * Mat(CV_64F) and scaling to [0.0 - 255.0].
     *
     * @param src (empty) input image
     * @return mat-image with internal float-format [0.0 - 255.0]
     */
    public static Mat imageToMat(HybridImage src) {
        // Double data takes priority over float, and float over byte, whichever representations
        // the image holds.
        if (src.tileData.get() != null || src.doubleData.get() != null) {
            return doubleRasterToMat(src.getTileData());
        } else if (src.rowData.get() != null || src.floatData.get() != null) {
            return floatRasterToMat(src.getRowData());
        } else {
            return byteRasterToMat(src.getByteImage());
        }
    }

    private static Mat doubleRasterToMat(DoubleImage src) {
        if (src == null) {
            return null;
        }
        int channels = src.channels;
        int width = src.width;
        int height = src.height;
        Mat cvm = new Mat(height, width, CvType.CV_64FC(channels));
        if (channels == 1) {
            // just copy buffer
            double[][] tmpin = src.planes[0];
            for (int y = 0; y < height; y++) {
                // Unit range to 0-255 without rounding: 1.0 becomes 255.0, 0.5 becomes 127.5.
                cvm.put(y, 0, VectorUtil.scale(tmpin[y], 255.0));
            }
        } else {
            double[] tmpout = new double[channels * width];
            for (int y = 0; y < height; y++) {
                // we can expect, that opencv-& java-arrays does have the same memory layout
                for (int band = 0; band < channels; band++) {
                    double[] tmpin = src.planes[band][y];
                    // copy one plane at a time with (channel) skipping step
                    int i = channels - band - 1;
                    for (int j = 0; j < width; j++) {
                        tmpout[i] = 255.0 * tmpin[j];
                        i += channels;
                    }
                }
                // copy complete contents
                cvm.put(y, 0, tmpout);
            }
        }
        return cvm;
    }

    private static Mat floatRasterToMat(FloatImage src) {
        if (src == null) {
            return null;
        }

        int channels = src.channels;
        int width = src.width;
        int height = src.height;
        Mat cvm = new Mat(height, width, CvType.CV_64FC(channels));
        if (channels == 1) {
            // just copy buffer
            double[][] tmpin = MatrixUtil.toDoubles(src.pixels[0]);
            for (int y = 0; y < height; y++) {
                cvm.put(y, 0, VectorUtil.scale(tmpin[y], 255.0));
            }
        } else {
            double[] tmpout = new double[channels * width];
            for (int y = 0; y < height; y++) {
                // we can expect, that opencv-& java-arrays does have the same memory layout
                for (int band = 0; band < channels; band++) {
                    double[] tmpin = VectorUtil.toDoubles(src.pixels[band][y]);
                    // copy one plane at a time with (channel) skipping step
                    int i = channels - band - 1;
                    for (int j = 0; j < width; j++) {
                        tmpout[i] = 255.0 * tmpin[j];
                        i += channels;
                    }
                }
                // copy complete contents
                cvm.put(y, 0, tmpout);
            }
        }
        return cvm;
    }

    /**
     * Converts the mat image into a byte-raster.
     *
     * @param src the mat image
     * @return the byte-raster
     */
    public static ByteImage matToByteRaster(Mat src) {
        if (src.type() == CvType.CV_8UC1) {
            int width = src.cols();
            int height = src.rows();
            ByteImage target = new ByteImage(1, width, height);
            byte[][] tmpout = target.planes[0];
            for (int y = 0; y < height; y++) {
                src.get(y, 0, tmpout[y]);
            }
            return target;
        } else if (src.type() == CvType.CV_8UC3) {
            int width = src.cols();
            int height = src.rows();
            ByteImage target = new ByteImage(3, width, height);
            byte[] tmpin = new byte[3 * width];
            for (int y = 0; y < height; y++) {
                src.get(y, 0, tmpin);
                for (int band = 0; band < 3; band++) {
                    byte[] tmpout = target.planes[band][y];
                    // copy one plane at a time with (channel) skipping step
                    int i = 3 - band - 1;
                    for (int j = 0; j < width; j++) {
                        tmpout[j] = tmpin[i];
                        i += 3;
                    }
                }
            }
            return target;
        } else if (src.type() == CvType.CV_8UC4) {
            int width = src.cols();
            int height = src.rows();
            // transform and merge images into RGB-3 channels
            ByteImage target = new ByteImage(3, width, height);
            byte[] tmpin = new byte[4 * width];
            for (int y = 0; y < height; y++) {
                src.get(y, 0, tmpin);
                for (int band = 0; band < 3; band++) {
                    byte[] tmpout = target.planes[band][y];
                    // copy one plane at a time with (channel) skipping step
                    int i_src = 3 - band - 1;
                    for (int j = 3, i = 0; j < 4 * width; j += 4, i++) {
                        int mask = tmpin[j] & 0xFF;
                        int invmask = 255 - mask;
                        // Blends each pixel over white using the fourth byte as weight, with +127
                        // rounding to nearest. Weight 255 and value 100 give 25627/255 = 100;
                        // weight 0 gives 255; weight 128 and value 0 give 127. With value 255 the
                        // result is always 255, so it never leaves the byte range.
                        tmpout[i] = (byte) ((mask * (tmpin[i_src] & 0xFF) + 127) / 255 + invmask);
                        i_src += 4;
                    }
                }
            }
            return target;
        } else {
            // for unknown types let us use double-matrix instead
            DoubleImage doubleraster = OpenCvBridge.matToDoubleRaster(src);
            return new ByteImage(doubleraster);
        }
    }

    /**
     * Creates a new double-raster from the given mat-image.
     *
     * @param src the mat image
     * @return the double-raster with values in [0.0 - 1.0]
     */
    public static DoubleImage matToDoubleRaster(Mat src) {

        int width;
        int height;
        Mat workMat = null;
        DoubleImage target = null;

        try {
            // depth 6 is the 64bit float depth
            if (src.depth() != CvType.CV_64F) {
                // we need a double (64bit) buffer: but we have some other depth
                workMat = new Mat();
                src.convertTo(workMat, CvType.CV_64F);
                // we only need the scaled mat version
                src = workMat;
            }

            if (src.channels() == 1) {
                width = src.cols();
                height = src.rows();
                target = new DoubleImage(1, width, height);
                double[][] tmpout = target.planes[0];
                for (int y = 0; y < height; y++) {
                    src.get(y, 0, tmpout[y]);
                    // Back to unit range: 255.0 becomes 1.0.
                    VectorUtil.scaleInPlace(tmpout[y], 1.0 / 255.0);
                }
            } else if (src.channels() == 3) {
                width = src.cols();
                height = src.rows();
                target = new DoubleImage(3, width, height);
                double[] tmpin = new double[3 * width];
                for (int y = 0; y < height; y++) {
                    src.get(y, 0, tmpin);
                    for (int band = 0; band < 3; band++) {
                        double[] tmpout = target.planes[band][y];
                        // copy one plane at a time with (channel) skipping step
                        int i = 3 - band - 1;
                        for (int j = 0; j < width; j++) {
                            tmpout[j] = tmpin[i];
                            i += 3;
                        }
                        // Scales this band's row once, after all width values are written.
                        VectorUtil.scaleInPlace(tmpout, 1.0 / 255.0);
                    }
                }
            } else {
                throw new InvalidArgumentException("unsupported Mat-type: " + CvType.typeToString(src.type()));
            }

            return target;

        } finally {
            // Only the temporary converted Mat is released. The caller's Mat is never released
            // here, even though src was reassigned.
            if (workMat != null) {
                workMat.release();
            }
        }

    }

    /**
     * Creates a float-raster from the given mat-image. mat images use
     * internally [0.0 - 255.0] as maximum value. RasterImages use [0.0 -
     * 1.0]
     *
     * @param src the mat image
     * @return the float-raster
     */
    public static FloatImage matToFloatRaster(Mat src) {

        int width;
        int height;
        Mat workMat = null;
        FloatImage target = null;

        try {
            // depth 6 is the 64bit float depth
            if (src.depth() != CvType.CV_64F) {
                // we need a double (64bit) buffer: but we have some other depth
                workMat = new Mat();
                src.convertTo(workMat, CvType.CV_64F);
                // we only need the scaled mat version
                src = workMat;
            }

            if (src.channels() == 1) {
                width = src.cols();
                height = src.rows();
                //
                // transform and merge images into one float-raster (one band)
                float[][] channels = new float[height][];
                double[] tmpin = new double[width];
                for (int y = 0; y < height; y++) {
                    src.get(y, 0, tmpin);
                    channels[y] = VectorUtil.toFloats(tmpin);
                    VectorUtil.scaleBytesToUnit(channels[y]);
                }

                target = new FloatImage(channels);

            } else if (src.channels() == 3) {
                width = src.cols();
                height = src.rows();
                target = new FloatImage(width, height);
                double[] tmpin = new double[3 * width];
                for (int y = 0; y < height; y++) {
                    src.get(y, 0, tmpin);
                    for (int band = 0; band < 3; band++) {
                        float[] tmpout = target.pixels[band][y];
                        // copy one plane at a time with (channel) skipping step
                        int i = 3 - band - 1;
                        for (int j = 0; j < width; j++) {
                            tmpout[j] = (float) tmpin[i];
                            i += 3;
                        }
                        VectorUtil.scaleBytesToUnit(tmpout);
                    }
                }
            } else {
                throw new InvalidArgumentException("unsupported Mat-type: "
                        + CvType.typeToString(src.type()));
            }

            return target;

        } finally {
            // Only the temporary converted Mat is released. The caller's Mat stays owned by the
            // caller.
            if (workMat != null) {
                workMat.release();
            }
        }

    }

    /**
     * Blurs the src image with a square gaussian kernel of the given size. The
     * transformation of the source image is copied to the result.
     *
     * @param src source image
     * @param trgt target image, the result is stored here
     * @param size kernel width and height
     * @return the blurred image
     */
    public static HybridImage gaussianBlur(HybridImage src, HybridImage trgt, int size) {
        return gaussianBlur(src, trgt, size, size, (double) 0);
    }

    /**
     * Blurs the src image with a gaussian kernel of the given width and height
     * (callers: blur kernel size, 3x3 before canny). The transformation
     * of the source image is copied to the result.
     *
     * @param src source image
     * @param trgt  target image, target can be the same image as source
     * @param width kernel width
     * @param height  kernel height
     * @param sigma sigma passed for both directions
     * @return the blurred image
     */
    public static HybridImage gaussianBlur(HybridImage src, HybridImage trgt, int width, int height, double sigma) {

        // A null target gets a new image; a given target is written into.
        HybridImage blurred = OpenCvBridge.nonNullImage(trgt);

        // gaussian blur with a width x height kernel and sigma in both directions
        Mat cvm = OpenCvBridge.getOrCreateMat(blurred);
        Imgproc.GaussianBlur(src.getMat(), cvm,
                new Size(width, height),
                sigma,
                sigma
        );

        // set result
        blurred.setMat(cvm);
        // The transform is copied unchanged, not extended by the scale, unlike
        // scaleImageWithTransform.
        blurred.setTransform(src.getTransform());

        return blurred;

    }

    /**
     * Canny edges of the byte-raster of the input image (callers pass the
     * lower and upper threshold). The transformation of the
     * source image is copied to the result.
     *
     * @param src the source image
     * @param lowThreshold lower threshold
     * @param highThreshold upper threshold
     * @return the edge image
     */
    public static HybridImage cannyEdges(HybridImage src, double lowThreshold, double highThreshold) {
        // Always writes into a new image.
        HybridImage edges = OpenCvBridge.nonNullImage((HybridImage) null);
        Mat cvm = OpenCvBridge.getOrCreateMat(edges);
        ByteImage srcBytes = src.getByteImage();
        // Always goes through the byte raster, so float or double data is reduced to bytes first.
        Mat src_cv = OpenCvBridge.byteRasterToMat(srcBytes);
        // canny edges with the two hysteresis thresholds
        Imgproc.Canny(src_cv, cvm, lowThreshold, highThreshold);
        src_cv.release();
        edges.setMat(cvm);
        edges.setTransform(src.getTransform());
        return edges;
    }

    /**
     * Scales the src image. The transformation of the source image is
     * extended by the scaling to maintain the transformation chain.
     *
     * @param src the source image
     * @param xFactor image resize factor
     * @param yFactor image resize factor
     * @return new and resized image
     */
    public static HybridImage scaleImageWithTransform(HybridImage src, double xFactor, double yFactor) {
        //
        // get CV-mat: maintain data class
        Mat cvm_src = src.getMat();
        HybridImage trgt = HybridImage.create();
        Mat cvm = OpenCvBridge.getOrCreateMat(trgt);
        //
        // linear interpolation when not shrinking in any direction, else area
        int interpolation = (!(xFactor < 1) && !(yFactor < 1)) ? Imgproc.INTER_LINEAR
                : Imgproc.INTER_AREA;
        Imgproc.resize(cvm_src, cvm,
                new Size(), //size
                xFactor,
                yFactor,
                interpolation);
        //
        trgt.setMat(cvm);
        // 
        // append scaling factor
        trgt.setTransform(TransformUtil.concat(src.getTransform(), new ITransform[]{new TransformScale(xFactor, yFactor)}));
        return trgt;
    }

    /**
     * Crops an input image (with dataTransformInfo)
     *
     * @param src an initialized HybridImage
     * @param x_0
     * @param y_0
     * @param width
     * @param height
     * @return the cropped image
     */
    public static HybridImage cropImage(HybridImage src, int x_0, int y_0, int width, int height) {

        //
        // get CV-mat: maintain data class
        Mat cvm_src = src.getMat();
        //
        // Let's create new image
        int n_cols_src = cvm_src.cols();
        int n_rows_src = cvm_src.rows();
        // find new right border
        int x_end = Clamp.clampInt(0, x_0 + width, n_cols_src);
        // With 100 columns, x_0 90 and width 20, the right border clamps to 100 and the width
        // becomes 10. With x_0 -5 and width 20, the origin clamps to 0 and the width becomes 15.
        int x_0_clamped = Clamp.clampInt(0, x_0, n_cols_src);
        // compute resulting width   
        int width_new = x_end - x_0_clamped;
        // A negative requested width gives a negative difference, which becomes an empty crop.
        width_new = width_new < 0 ? 0 : width_new;
        // find new lower border
        int y_end = Clamp.clampInt(0, y_0 + height, n_rows_src);
        int y_0_clamped = Clamp.clampInt(0, y_0, n_rows_src);
        // compute resulting height   
        int height_new = y_end - y_0_clamped;
        height_new = height_new < 0 ? 0 : height_new;
        // define ROI-selection
        Rect roi = new Rect(
                x_0_clamped, y_0_clamped,
                width_new, height_new);

        HybridImage trgt = HybridImage.fromMat(cvm_src.submat(roi));

        // 
        // append shift 
        trgt.setTransform(TransformUtil.concat(src.getTransform(), new ITransform[]{new TransformShift(-x_0_clamped, -y_0_clamped)}));

        return trgt;
    }

}
