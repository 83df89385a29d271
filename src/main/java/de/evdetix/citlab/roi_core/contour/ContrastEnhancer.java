/*
 * Raises local contrast: enhance turns the pixels into a working matrix, box-blurs the pixels and
 * their squares over 61x61 to get the local mean and standard deviation, and subtracts the
 * threshold mean minus 0.2 times the deviation from each pixel. The difference becomes a new image
 * of type 0 carrying the input's properties.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.HybridImage;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ContrastEnhancer {

    private static final Logger2 LOG = Logger2.forTag( ContrastEnhancer.class.getName() );

    /**
     * Enhances image contrast.
     *
     * @param input 8 bit input image
     * @return the enhanced image
     */
    public static HybridImage enhance( HybridImage input ) {
        Mat src = input.getMat();
        Mat tmp = new Mat( src.rows(), src.cols(), 5 );
        src.convertTo( tmp, 5 );
        Mat I = new Mat( src.rows(), src.cols(), 5 );
        Mat II = new Mat( src.rows(), src.cols(), 5 );
        // The blur of these squares gives the local mean of squares, from which the variance is
        // derived below.
        Mat helper = tmp.mul( tmp );

        Imgproc.blur( tmp, I, new Size( 61, 61 ) );
        Imgproc.blur( helper, II, new Size( 61, 61 ) );

        Core.multiply( I, I, helper );
        Core.multiply( helper, new Scalar( -1 ), helper );
        Core.add( II, helper, II );

        // The square root of the local variance is the deviation; for mean 120 and deviation 50
        // the threshold is 110, so a pixel of 150 becomes 40.
        Core.sqrt( II, helper );
        Core.multiply( helper, new Scalar( -0.2 ), helper );
        Core.add( I, helper, helper );

        Core.subtract( tmp, helper, II );
        Mat enhanced = new Mat( src.rows(), src.cols(), 0 );
        II.convertTo( enhanced, 0 );
        // All intermediate matrices are freed here; src belongs to the input and is left alone.
        tmp.release();
        I.release();
        II.release();
        helper.release();
        HybridImage out = HybridImage.fromMat( enhanced );
        out.setProperties( input.getProperties() );
        return out;
    }

}
