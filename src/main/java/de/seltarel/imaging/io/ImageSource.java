/*
 * Contract for a byte source keyed by a URL-style scheme and looked up through
 * ImageSourceRegistry.
 */
package de.seltarel.imaging.io;

import java.io.IOException;

public interface ImageSource {

    public String getScheme();

    public byte[] readBytes( String ref ) throws IOException;

    public boolean exists( String ref );
}
