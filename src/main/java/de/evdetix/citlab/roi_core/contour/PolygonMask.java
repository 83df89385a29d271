package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.Arrays;

public class PolygonMask {

    private static final Logger2 LOG = Logger2.forTag( PolygonMask.class.getName() );

    /**
     * @param src a gray scale image
     * @param pdi the poly
     * @return a masked copy of the image, or the image itself if no poly is given
     */
    public static ByteImage applyMask( ByteImage src, Polygon2DInt pdi ) {
        if( pdi != null ) {
            //Compute upper and lower border of mask
            int[] upper = new int[src.width];
            int[] lower = new int[src.width];
            // A column with no vertex keeps upper = height-1 above lower = 0 and is skipped below,
            // so it stays unmasked.
            Arrays.fill( upper, src.height - 1 );
            Arrays.fill( lower, 0 );
            for( int i = 0; i < pdi.npoints; i++ ) {
                int x = pdi.xpoints[i];
                int y = pdi.ypoints[i];
                // Vertices outside the image width are ignored.
                if( x >= 0 && x < src.width ) {
                    int currUpper = upper[x];
                    int currLower = lower[x];
                    int minUpper = Math.min( currUpper, y );
                    int maxLower = Math.max( currLower, y );
                    upper[x] = minUpper;
                    lower[x] = maxLower;
                }
            }
            //Mask Image
            src = src.deepCopy();
            byte[][] plane = src.planes[0];
            for( int y = 0; y < plane.length; y++ ) {
                byte[] line = plane[y];
                for( int x = 0; x < line.length; x++ ) {
                    int upp = upper[x];
                    int low = lower[x];
                    if( upp > low ) {
                        continue;
                    }
                    if( y < upp || y > low ) {
                        line[x] = (byte) 0;
                    }
                }
            }
        }
        return src;
    }

}
