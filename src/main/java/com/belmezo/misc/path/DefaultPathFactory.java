package com.belmezo.misc.path;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Creates the path of a URI on systems other than Windows.
 */
final class DefaultPathFactory {

    private DefaultPathFactory() { }

    /**
     * @param uri - the URI (a file URI, or one of an installed file system provider)
     * @return the path wrapped in a UnixPath, or for another provider its own path in a WindowsPath
     */
    static Path2 fromUri(URI uri) {
        Path path = Paths.get(uri);
        return "file".equalsIgnoreCase(uri.getScheme()) ? new UnixPath(path.toString()) : new WindowsPath(path);
    }
}
