package com.belmezo.misc.path;

import java.net.URI;
import java.nio.file.Paths;

/**
 * Creates the path of a URI on systems other than Windows.
 */
final class DefaultPathFactory {

    private DefaultPathFactory() { }

    /**
     * @param uri - the URI (a file URI, or one of an installed file system provider)
     * @return the path wrapped in a UnixPath
     */
    static Path2 fromUri(URI uri) {
        return new UnixPath(Paths.get(uri).toString());
    }
}
