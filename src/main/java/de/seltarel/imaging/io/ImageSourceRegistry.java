/*
 * Global, unsynchronized scheme-to-source map. register stores a source under its own getScheme
 * value, and find resolves a path by the text before its first "://".
 */
package de.seltarel.imaging.io;

import java.util.HashMap;
import java.util.Map;

public final class ImageSourceRegistry {

    public static final Map<String, ImageSource> sources;

    static {
        sources = new HashMap<>();
    }

    public static ImageSource find( String path ) {
        ImageSource src = null;
        if (!sources.isEmpty()) {
            String scheme = null;
            int i = path.indexOf( "://" );
            if (i > 0) {
                scheme = path.substring( 0, i ).toLowerCase();
            }
            if (scheme != null) {
                src = sources.get( scheme );
            }
        }
        return src;
    }

    public static void register( ImageSource src ) {
        // A second source with the same scheme replaces the first.
        sources.put( src.getScheme(), src );
    }
}
