/*
 * Calls releaseSlots(-1, false) on each image in the list, the same release the sibling classes
 * apply to intermediate images.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.HybridImage;

import java.util.ArrayList;

public final class ImageReleaser {

    public static void releaseAll(ArrayList<HybridImage> images){
         for (HybridImage image : images) {
            image.releaseSlots(-1, false);
        }
    }
    
}
