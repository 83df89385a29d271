/*
 * File formats with their semicolon-separated glob patterns; ImageCodecs.writeFile passes the
 * constant name itself to ImageIO as the format name.
 */
package de.seltarel.imaging.io;

public enum ImgFileFormat {

    JPG( "*.jpeg;*.jpg;*.jpe" ),
    TIF( "*.tiff;*.tif" ),
    PNG( "*.png" ),
    GIF( "*.gif" ),
    BMP( "*.bmp;*.dib" ),
    RAS( "*.sr;*.ras" ),
    PNM( "*.pbm;*.pgm;*.ppm;*.pxm;*.pnm" ),
    JPG2K( "*.jp2" ),
    /**
     * J2K and JP2 reuse JPG2K's pattern list, which works because JPG2K is initialized before
     * them.
     */
    J2K( JPG2K.ext ),
    JP2( JPG2K.ext ),
    EXR( "*.exr" ),
    ;

    public final String ext;

    private ImgFileFormat(String ext) {
        this.ext = ext;
    }
}
