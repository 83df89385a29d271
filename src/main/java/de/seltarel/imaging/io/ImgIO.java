package de.seltarel.imaging.io;

import com.belmezo.misc.io.Streams;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.math.geom2d.types.Point2DInt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Class to Read/Write Images to the Filesystem.
 */
public class ImgIO {
    public static class ImgWriteExeception extends RuntimeException {
        public ImgWriteExeception() {
            super();
        }

        public ImgWriteExeception( Throwable cause ) {
            super( cause );
        }

        public ImgWriteExeception( String message ) {
            super( message );
        }

        public ImgWriteExeception( String message, Throwable cause ) {
            super( message, cause );
        }
    }

    /**
     * Must equal the value the native library reports; verifyWriteAppend makes every constructor
     * throw on a mismatch.
     */
    public final static int planetWriteAppend = 6597;

    /**
     * Parameterlist
     */
    public static final HashMap<String, Integer> writeParams;

    /**
     * additional TIFF text tags
     */
    public static final HashMap<String, Integer> tiffTextTags;

    /**
     * default loadMode
     */
    private static final LoadMode[] defaultLoadModes;

    /**
     * Default ASCII Charset
     */
    private static final Charset asciiCharset;

    /**
     * All ImgIO Signatures
     */
    private static final byte[][] imageSignatures;

    /**
     * Gif Signature
     */
    private static final byte[][] gifSignatures;

    /**
     * Length to Read from the Beginning of the File to Identify the Filetype
     */
    private static final int signatureLength;

    /*
     * Static Init ######################################################################################################
     */
    static {
        // The custom keys go in first, so an Imgcodecs field with the same name would overwrite
        // them.
        writeParams = new HashMap();
        writeParams.put( "WRITE_APPEND", planetWriteAppend );
        writeParams.put( "TIFFTAG_ROWSPERSTRIP", 278 );
        writeParams.put( "TIFFTAG_COMPRESSION", 259 );
        writeParams.put( "TIFFTAG_PREDICTOR", 317 );

        // Copies every public IMWRITE* int of the Imgcodecs class on the classpath; fields that
        // cannot be read as int are skipped silently.
        for (Field field : Imgcodecs.class.getFields()) {
            if (field.getName().startsWith( "IMWRITE" )) {
                try {
                    writeParams.put( field.getName(), field.getInt( null ) );
                } catch (IllegalArgumentException | IllegalAccessException e) {
                }
            }
        }

        tiffTextTags = new HashMap();
        tiffTextTags.put( "TIFFTAG_PAGENAME", 285 );
        tiffTextTags.put( "TIFFTAG_PAGENUMBER", 297 );
        tiffTextTags.put( "TIFFTAG_DOCUMENTNAME", 269 );
        tiffTextTags.put( "TIFFTAG_IMAGEDESCRIPTION", 270 );

        // Shared by all instances; setLoadMode swaps in a new array and never mutates this one.
        defaultLoadModes = new LoadMode[]{ LoadMode.UNCHANGED };
        asciiCharset = Charset.forName( "US-ASCII" );

        /*
         * Image file signatures
         */
        imageSignatures = new byte[][]{
                // BMP
                "BM".getBytes( asciiCharset ),
                // OpenEXR: Multi-channel high bit depth file format
                parseHexBytes( "76 2F 31 01" ),
                // Jpeg imageSignatures
                parseHexBytes( "FF D8 FF" ),
                // Jpegs 2000
                parseHexBytes( "00 00 00 0C 6A 50 20 20 0D 0A 87 0A" ),
                // PNG
                parseHexBytes( "89 50 4e 47 0d 0a 1a 0a" ),
                // PBMASCII
                "P1".getBytes( asciiCharset ),
                // PGMASCII
                "P2".getBytes( asciiCharset ),
                // PPMASCII
                "P3".getBytes( asciiCharset ),
                // PBM
                "P4".getBytes( asciiCharset ),
                // PGM
                "P5".getBytes( asciiCharset ),
                // PPM
                "P6".getBytes( asciiCharset ),
                // Sun raster files
                parseHexBytes( "59 A6 6A 95" ),
                // Intel byte order
                parseHexBytes( "49 49 2a 00" ),
                // Motorola byte order
                parseHexBytes( "4D 4D 00 2A" ) };

        // The GIF markers are kept apart from imageSignatures but still count toward
        // signatureLength.
        gifSignatures = new byte[][]{
                // GIF imageSignatures
                "GIF87a".getBytes( asciiCharset ), "GIF89a".getBytes( asciiCharset ), };

        // Longest signature over both tables, here 12 from the JPEG 2000 entry; gifSignatures must
        // be assigned before this line.
        signatureLength = maxSignatureLength( imageSignatures, gifSignatures );
    }

    /*
     * Instance Variables ###############################################################################################
     */
    /**
     * LoadModes
     */
    private LoadMode[] loadModes;
    /**
     * TIFF Pattern
     */
    private Pattern tiffPagePattern;

    /**
     * Default DPI X
     */
    private Integer defaultDpiX;

    /**
     * Default DPI Y
     */
    private Integer defaultDpiY;

    /**
     * When true, a failed load throws an ImgLoadExeception
     */
    public boolean throwOnFailure;

    /**
     * Create Path
     */
    public boolean createParentDirs;

    /*
     * Constructors #####################################################################################################
     */
    /**
     * Default Constructor Init Instance Variables
     */
    public ImgIO() {
        // Fields are set before the native libraries load; verifyWriteAppend then needs the loaded
        // library to read its constant.
        this.loadModes = defaultLoadModes;
        // Splits "scan.TIF:3" into file "scan.TIF" and page 3; matching is case-insensitive and
        // only applies to .tif/.tiff names followed by digits.
        this.tiffPagePattern = Pattern.compile( "(?i)(.*\\.tiff?):(\\d+)$" );
        this.defaultDpiX = null;
        this.defaultDpiY = null;
        this.throwOnFailure = false;
        this.createParentDirs = false;
        // Load Libraries
        OpenCvBridge.load();
        // Prevent Library Version Clashing
        verifyWriteAppend();
    }

    /**
     * @param debug
     */
    public ImgIO( boolean debug ) {
        // Same setup as the default constructor, but passes debug to OpenCvBridge.loadLibraries.
        this.loadModes = defaultLoadModes;
        this.tiffPagePattern = Pattern.compile( "(?i)(.*\\.tiff?):(\\d+)$" );
        this.defaultDpiX = null;
        this.defaultDpiY = null;
        this.throwOnFailure = false;
        this.createParentDirs = false;
        // Load Libraries
        OpenCvBridge.loadLibraries( debug );
        // Prevent Library Version Clashing
        verifyWriteAppend();
    }

    /*
     * Instance Methods #################################################################################################
     */
    /**
     * @param mode
     *
     * @return ImgIO
     */
    public final ImgIO setLoadMode(
            LoadMode mode ) {
        // Replaces all modes with this single one and returns this for chaining.
        this.loadModes = new LoadMode[]{ mode };
        return this;
    }

    /**
     * Reads a DPI attribute of the image
     *
     * @param attr
     *
     * @return Integer the DPI or null
     */
    private static Integer readDpi(
            HybridImage img,
            String attr ) {
        // Accepts an Integer or a numeric String; any other type, a parse error or an exception
        // from getProperty gives null.
        try {
            Object obj = img.getProperty( attr );
            if (obj == null) {
                return null;
            }
            if (obj instanceof Integer) {
                return (Integer)obj;
            }
            if (obj instanceof String) {
                return new Integer( (String)obj );
            }
        } catch (Throwable ex) {
        }
        return null;
    }

    /**
     * Normalizes the Resolution attributes
     *
     * @param img HybridImage
     *
     * @return normalized Resolution
     */
    private HybridImage normalizeResolution(
            HybridImage img ) {
        // Priority is the "resolution" point, then dpi-x/dpi-y, then the other axis, then the
        // defaults; values of zero or below count as missing. Example: resolution (0,300) with no
        // dpi-x gives 300 for both axes.
        Integer ix = null;
        Integer iy = null;

        Object res = img.getProperty( "resolution" );
        if (res != null && (res instanceof Point2DInt)) {
            Point2DInt p = (Point2DInt)res;
            ix = p.x;
            iy = p.y;
        }

        if (ix != null && ix <= 0) {
            ix = null;
        }
        if (ix == null) {
            ix = readDpi( img, "dpi-x" );
        }
        if (iy != null && iy <= 0) {
            iy = null;
        }
        if (iy == null) {
            iy = readDpi( img, "dpi-y" );
        }

        // The other axis is copied before the defaults apply, so one known axis beats configured
        // defaults.
        if (ix == null || ix <= 0) {
            ix = iy;
        }
        if (iy == null || iy <= 0) {
            iy = ix;
        }
        if (ix == null || ix <= 0) {
            ix = defaultDpiX;
        }
        if (iy == null || iy <= 0) {
            iy = defaultDpiY;
        }
        // Write resolution
        if (ix != null) {
            img.setProperty( "dpi-x", ix );
        }
        if (iy != null) {
            img.setProperty( "dpi-y", iy );
        }
        // "resolution" is only rewritten when both axes are known.
        if (ix != null && iy != null) {
            img.setProperty( "resolution", new Point2DInt( ix, iy ) );
        }
        return img;
    }

    /**
     * Reads an Image File from Filesystem or Source
     *
     * @param path
     *
     * @return HybridImage
     */
    public final HybridImage loadImage(
            String path ) {
        // Load order is a registered ImageSource by scheme, then the native loader, then plain
        // OpenCV (page 0 only), then the ImageCodecs fallback.
        HybridImage img = null;
        String file;

        Matcher matcher;
        int page;

        if (this.tiffPagePattern != null) {
            matcher = this.tiffPagePattern.matcher( path );
            if (matcher.matches()) {
                file = matcher.group( 1 );
                // The page is taken as written, so "a.tif:0" is the first page; digits beyond the
                // int range throw NumberFormatException.
                page = Integer.parseInt( matcher.group( 2 ) ) + 0;
            } else {
                file = path;
                page = 0;
            }
        } else {
            file = path;
            page = 0;
        }

        ImageSource src = ImageSourceRegistry.find( file );
        if (src != null) {
            try {
                // An IOException from the source is dropped, and the file loaders below then get
                // the same string.
                byte[] buffer = src.readBytes( file );
                img = loadImageFromBytes( buffer, page );
            } catch (IOException ex) {
            }
        }

        if (null == img) {
            if (OpenCvBridge.isPlanetCvLoaded()) {
                img = loadImageFile( file, page, LoadMode.openCvLoadMode( this.loadModes ) );
            } else if (OpenCvBridge.isOpenCvLoaded() && page == 0) {
                // use OpenCv file loader in case this loader does not support paged formats
                img = HybridImage.fromMat(
                        Imgcodecs.imread( file, LoadMode.openCvLoadMode( this.loadModes ) ) );
            }
            // decode only reads the file again when the earlier result is null, empty or of zero size.
            img = decode( img, file, null, page );
        }
        // With throwOnFailure false, an unloadable image comes back as null or empty; true
        // throws.
        return checkLoaded( img, file, page );
    }

    /**
     * Parse a Hex Byte Array to Byte-wise String
     *
     * @param hex
     *
     * @return parsed String
     */
    private static byte[] parseHexBytes(
            String hex ) {
        // Tokens are split on whitespace and read as base 16, e.g. "FF D8 FF" gives three bytes.
        String[] values = hex.trim().split( "\\s+" );
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte)Integer.parseInt( values[i], 16 );
        }
        return bytes;
    }

    /**
     * Gather Maximal Length of all imageSignatures
     *
     * @param signatures
     *
     * @return
     */
    private static int maxSignatureLength(
            byte[][]... signatures ) {
        // Returns 0 when every table is empty.
        int len = 0;
        for (byte[][] arr : signatures) {
            for (byte[] sig : arr) {
                if (sig.length > len) {
                    len = sig.length;
                }
            }
        }
        return len;
    }

    /**
     * Decode Image
     *
     * @param img
     * @param path
     * @param buffer
     * @param page
     *
     * @return
     */
    private HybridImage decode(
            HybridImage img,
            String path,
            byte[] buffer,
            int page ) {
        // If both path and buffer are given, the buffer result wins; any Throwable is swallowed
        // and the earlier img is returned.
        if (img == null || img.isEmpty() || img.hasZeroSize()) {
            try {
                ImageCodecs codecs = new ImageCodecs();
                if (path != null) {
                    img = codecs.readFilePage( path, page );
                }
                if (buffer != null) {
                    img = codecs.readBytesPage( buffer, page );
                }
                // ImageCodecs reads without load flags, so grayscale is applied afterwards, but
                // only when the modes are exactly [GRAYSCALE].
                if (LoadMode.equals( this.loadModes, LoadMode.GRAYSCALE )) {
                    if (img != null && !img.isEmpty()) {
                        img.setByteImage( img.fetchByteImage().toGrayscale() );
                    }
                }
            } catch (Throwable e) {
            }
        }
        return img;
    }

    /**
     * Check Loaded Image
     *
     * @param img
     * @param path
     * @param page
     *
     * @return HybridImage
     */
    private HybridImage checkLoaded(
            HybridImage img,
            String path,
            int page ) {

        // A successful load always gets its resolution attributes normalized. OpenCV reports a
        // failed read as an empty Mat, so an image of zero size counts as not loaded.
        if (img == null || img.isEmpty() || img.hasZeroSize()) {
            if (this.throwOnFailure) {
                throw new ImgLoadExeception( "cannot load image from " + path + ", index " + page );
            }
        } else {
            normalizeResolution( img );
        }
        return img;
    }

    /**
     * Loads an Image from an encoded Byte Buffer
     *
     * @param buffer
     * @param page
     *
     * @return HybridImage
     */
    public final HybridImage loadImageFromBytes(
            byte[] buffer,
            int page ) {
        // Same order as loadImage, minus the ImageSource step.
        HybridImage img = null;
        if (OpenCvBridge.isPlanetCvLoaded()) {
            img = loadImageMem( buffer, page, LoadMode.openCvLoadMode( this.loadModes ) );
        } else if (OpenCvBridge.isOpenCvLoaded() && page == 0 && buffer.length > 0) {
            // use OpenCv file loader in case this loader does not support paged formats; imdecode
            // rejects an empty buffer
            Mat mat = new Mat( 1, buffer.length, CvType.CV_8U );
            // The buffer is wrapped as a 1×N row for imdecode, and the temporary Mat is released
            // explicitly once decoding is done.
            mat.put( 0, 0, buffer );
            img = HybridImage.fromMat(
                    Imgcodecs.imdecode( mat, LoadMode.openCvLoadMode( this.loadModes ) ) );
            mat.release();
        }
        img = decode( img, null, buffer, page );
        return checkLoaded( img, "image buffer", page );
    }

    /**
     * Decodes the Image Data
     *
     * @param buffer
     * @param page
     *
     * @return HybridImage
     */
    public final HybridImage decodeBytes(
            byte[] buffer,
            int page ) {
        // Skips the native and OpenCV decoders and uses ImageCodecs only.
        return checkLoaded( decode( null, null, buffer, page ), "image buffer", page );
    }

    /**
     * Reads all Bytes from a Stream
     *
     * @param src
     *
     * @return byte[]
     */
    public static byte[] readStream(
            InputStream src ) {
        // Does not close src; an IOException is rethrown unchecked.
        try {
            return Streams.readAll( src );
        } catch (IOException ex) {
            throw new RuntimeException( ex );
        }
    }

    /**
     * Opens a Data Stream from an URL Source
     *
     * @param url
     *
     * @return byte[]
     */
    public static byte[] readUrl(
            URL url ) {
        // The stream is always closed; errors raised while closing are ignored.
        InputStream in = null;
        try {
            in = url.openStream();
            return readStream( in );
        } catch (IOException e) {
            throw new RuntimeException( e );
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Tries to write a File or through the ImageIO Interface
     *
     * @param path
     * @param img
     *
     * @return did Write Succeed
     */
    public final boolean saveImage(
            String path,
            HybridImage img ) {
        // Writers are tried in order: the native writer, then OpenCV imwrite, then ImageIO chosen
        // by extension.
        boolean ret = false;

        // The result of mkdirs is ignored; a missing directory only shows up as a failed write.
        if (this.createParentDirs) {
            File file = new File( path );
            file = file.getParentFile();
            if (file != null) {
                file.mkdirs();
            }
        }

        if (OpenCvBridge.isPlanetCvLoaded()) {
            // normalizeResolution changes img itself, so the later writers see the normalized
            // attributes too.
            ret = writeImageFile( path, normalizeResolution( img ), null );
        }

        if (!ret && OpenCvBridge.isOpenCvLoaded()) {
            ret = Imgcodecs.imwrite( path, img.getMat() );
        }

        if (!ret) {
            try {
                ImageCodecs codecs = new ImageCodecs();
                // PNG is used when the path has no extension. Only extensions spelled like a
                // constant resolve; "jpeg" fails in valueOf, that is swallowed, and the call ends
                // in ImgWriteExeception.
                ImgFileFormat format = ImgFileFormat.PNG;
                Matcher m = codecs.EXTENSION_PATTERN.matcher( path );
                if (m.find()) {
                    String ext = m.group( "ext" );
                    format = ImgFileFormat.valueOf( ext.toUpperCase() );
                }
                ret = codecs.writeFile( path, format, img );
            } catch (Throwable e) {
            }
        }

        if (!ret) {
            throw new ImgWriteExeception( "unknown error saving " + path );
        }
        // Always true here; every failure has already thrown.
        return ret;
    }

    /**
     * Safety Condition to Prevent Library Linking Version Errors
     */
    private static void verifyWriteAppend() {
        // Only checked when the native library is loaded; with plain OpenCV there is nothing to
        // compare.
        if (OpenCvBridge.isPlanetCvLoaded()) {
            if (getPlanetWriteAppend() != planetWriteAppend) {
                throw new RuntimeException(
                        "PLANET_WRITE_APPEND does not have the expected value!" );
            }
        }
    }

    /**
     * Checks whether the Path exists in its ImageSource or on the Filesystem
     *
     * @param path
     *
     * @return boolean
     */
    public static boolean canLoad(
            String path ) {
        // A ".tif:N" page suffix is not stripped here, so it is checked as part of the file name.
        ImageSource src = ImageSourceRegistry.find( path );
        if (src != null) {
            return src.exists( path );
        } else {
            File file = new File( path );
            return file.exists();
        }
    }

    /*
     * Native Methods #################################################################################################
     */
    /**
     * Native Bridge Loads the Image from Filesystem
     *
     * @param path
     * @param page
     * @param flags
     *
     * @return Native HybridImage
     */
    private native HybridImage loadImageFile(
            String path,
            int page,
            int flags );

    /**
     * Native Bridge Loads the Image from Memory
     *
     * @param buffer
     * @param page
     * @param flags
     *
     * @return Native HybridImage
     */
    private native HybridImage loadImageMem(
            byte[] buffer,
            int page,
            int flags );

    /**
     * Native Bridge Writes the Image File to the Filesystem
     *
     * @param path
     * @param img
     * @param parameters
     *
     * @return
     */
    private native boolean writeImageFile(
            String path,
            HybridImage img,
            int[] parameters );

    /**
     * Native Bridge Returns the Native Append Interger Value to Assure no Linking Missmatch Occurs
     *
     * @return write append integer constant
     */
    private native static int getPlanetWriteAppend();
    /*
     * Subclasses ########################################################################################################
     */

    /**
     * ImgLoadExeception
     */
    public static class ImgLoadExeception extends RuntimeException {

        public ImgLoadExeception() {
            super();
        }

        public ImgLoadExeception( Throwable cause ) {
            super( cause );
        }

        public ImgLoadExeception( String message ) {
            super( message );
        }

        public ImgLoadExeception( String message, Throwable cause ) {
            super( message, cause );
        }
    }

    /**
     * Image Locator
     */
    public static final class ImageLocator {

        public final String path;
        public final int page;
        public final boolean hasPage;

        /**
         * Package-private; only a holder for the three values.
         */
        ImageLocator(
                String path,
                int page,
                boolean hasPage ) {
            this.path = path;
            this.page = page;
            this.hasPage = hasPage;
        }
    }
}
