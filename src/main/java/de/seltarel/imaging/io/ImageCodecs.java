/*
 * Reads and writes images through the javax.imageio reader and writer registry and wraps the
 * results as HybridImage. The page readers first get an orientation value from ImageUtils, then
 * decode the requested page from an ImageInputStream in readStream, and finally apply that
 * orientation to the result. readStream tries each matching reader in turn and flattens images
 * that have transparency onto white RGB. Checked failures are rethrown wrapped in
 * RuntimeException, so callers only see unchecked exceptions. All members are static, and the only
 * shared state is the compiled extension pattern.
 */
package de.seltarel.imaging.io;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.ImageUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class ImageCodecs {

    /**
     * Captures everything after the last dot up to the end as group ext. For example,
     * "scans/page.TIF" gives "TIF", and a name with no dot does not match. Other classes in this
     * package read it directly.
     */
    final static Pattern EXTENSION_PATTERN;

    static {
        EXTENSION_PATTERN = Pattern.compile( "\\.(?<ext>[^.]+)$" );
    }

    /**
     * Constructors
     */
    public ImageCodecs() {
    }

    /**
     * Decodes only the first image via ImageIO.read, with no orientation handling and no alpha
     * flattening.
     */
    public static HybridImage readFile(
            String fileName ) {

        try {
            return HybridImage.fromBufferedImage( ImageIO.read( new File( fileName ) ) );
        } catch (IOException ex) {
            throw new RuntimeException( ex );
        }
    }

    public static HybridImage readFilePage(
            String fileName,
            int page ) {

        try {
            File file = new File( fileName );
            // Orientation is read from the file by name before the stream is opened, so the file
            // is accessed twice.
            int orientation = ImageUtils.readOrientation( fileName, page );
            ImageInputStream stream = ImageIO.createImageInputStream( file );
            try {
                return ImageUtils.applyOrientation( readStream( stream, page ), orientation );
            } finally {
                // createImageInputStream returns null when no stream provider fits, hence the
                // guard before close.
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException( ex );
        }
    }

    /**
     * Same steps as readFilePage but over the byte array; any exception, not only IOException, is
     * wrapped.
     */
    public static HybridImage readBytesPage(
            byte[] bytes,
            int page ) {

        HybridImage ret;

        try {
            int orientation = ImageUtils.readOrientation( bytes, page );
            ByteArrayInputStream buffer = new ByteArrayInputStream( bytes );
            ImageInputStream stream = ImageIO.createImageInputStream( buffer );
            try {
                ret = readStream( stream, page );
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
            buffer.close();
            return ImageUtils.applyOrientation( ret, orientation );
        } catch (Exception ex) {
            throw new RuntimeException( ex );
        }
    }

    private static HybridImage readStream(
            ImageInputStream src,
            int page ) {
        // Readers are tried in registry order. A reader that returns null for the page passes
        // control to the next one, but the first reader's page count or exception ends the search.
        Iterator readers = ImageIO.getImageReaders( src );
        while (readers.hasNext()) {
            ImageReader reader = (ImageReader)readers.next();
            reader.setInput( src );
            try {
                // getNumImages(true) lets the reader scan the whole stream to count pages. A page
                // outside 0..count-1 returns an empty image at once, without trying further
                // readers.
                int pages = reader.getNumImages( true );
                if (page < 0 || page >= pages) {
                    return HybridImage.create();
                }
                BufferedImage img = reader.read( page );
                if (img == null) {
                    continue;
                }
                // flatten non-opaque images onto a white background
                if (img.getColorModel().getTransparency() != 1) {
                    BufferedImage bi = img;
                    img = new BufferedImage( bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB );
                    Graphics2D g2d = img.createGraphics();
                    g2d.setColor( Color.white );
                    g2d.fillRect( 0, 0, img.getWidth(), img.getHeight() );
                    g2d.drawImage( bi, 0, 0, null );
                    g2d.dispose();
                }
                return HybridImage.fromBufferedImage( img );
            } catch (Exception ex) {
                throw new RuntimeException( ex );
            } finally {
                // Each reader is disposed, whether it returned, continued or threw.
                reader.dispose();
            }
        }

        // Reached when no reader matches the stream or when every reader returned null.
        return HybridImage.create();
    }

    public static boolean writeFile(
            String fileName,
            ImgFileFormat format,
            HybridImage img ) {

        try {
            // ImageIO.write returns false when no writer is registered for the enum name, e.g.
            // "JPG". That becomes an IllegalArgumentException, so the method only ever returns
            // true.
            if (!ImageIO.write( img.getBufferedData(), format.name(), new File( fileName ) )) {
                throw new IllegalArgumentException( "unsuported format " + format );
            }
            return true;
        } catch (IOException ex) {
            throw new RuntimeException( ex );
        }
    }
}
