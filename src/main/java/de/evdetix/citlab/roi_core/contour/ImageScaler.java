/*
 * Resizes an image by one factor on both axes. The result gets a transform stack that holds the
 * input's transform followed by the matching scale, so it records both.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.math.trafo.TransformScale;
import de.seltarel.math.trafo.TransformStack;

public class ImageScaler {

    private static final Logger2 log = Logger2.forTag(ImageScaler.class.getName());

    public static HybridImage scale(HybridImage image, double scaleFactor) {
        TransformStack expectedTransform = new TransformStack();
        expectedTransform.add(image.getTransform());
        expectedTransform.add(new TransformScale(scaleFactor, scaleFactor));
        HybridImage scale = OpenCvBridge.scaleImageWithTransform(image, scaleFactor, scaleFactor);
        // Replaces the transform on the scaled image with the combined stack.
        scale.setTransform(expectedTransform);
        return scale;
    }

}
