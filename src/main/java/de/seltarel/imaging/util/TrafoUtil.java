/*
 * Reads an image's "trafo" property as an ITransform, returning null when BufferedImage reports
 * the property as undefined.
 */
package de.seltarel.imaging.util;

import de.seltarel.math.trafo.ITransform;

import java.awt.image.BufferedImage;

final public class TrafoUtil {

    final public static ITransform getTrafo(BufferedImage img) {
        final Object o = img.getProperty("trafo");
        if (o == BufferedImage.UndefinedProperty) {
            return null;
        }

        return (ITransform)o;
    }
}
