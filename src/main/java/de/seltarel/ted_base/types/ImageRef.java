/*
 * Pairs a loaded image with the filename it came from; the constructor rejects null for either and
 * leaves url null. release frees the image's slots but keeps the image field set.
 */
package de.seltarel.ted_base.types;

import de.seltarel.imaging.types.HybridImage;

import java.net.URL;

/**
 * An image together with the filename or url it was loaded from.
 */
public final class ImageRef
{
    public HybridImage image;
    public String filename;
    public URL url;

    public ImageRef( HybridImage image, String filename )
    {
        if ( image == null || filename == null )
        {
            throw new IllegalArgumentException( "Image or filename/url should not be null!" );
        }
        this.image = image;
        this.filename = filename;
        this.url = null;
    }

    public final void release()
    {
        if ( image != null )
        {
            image.releaseSlots(-1, false);
        }
    }
}
