/*
 * Holds a named set of images with a name and URL; releaseAll frees each image's slots and empties
 * the map, doing nothing when the map is null.
 */
package de.seltarel.ted_base.types;

import de.seltarel.imaging.types.HybridImage;

import java.net.URL;
import java.util.Map;

/**
 * A map of named images.
 */
public final class ImageMap
{
    public Map<String, HybridImage> images;
    public String name;
    public URL url;

    public final void releaseAll()
    {
        if ( images != null )
        {
            for ( final HybridImage image : images.values() )
            {
                image.releaseSlots(-1, false);
            }
            images.clear();
        }
    }
}
