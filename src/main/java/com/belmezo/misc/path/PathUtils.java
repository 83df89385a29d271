package com.belmezo.misc.path;

import java.net.URI;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.spi.FileSystemProvider;

/**
 * A collection of utility methods for working with paths.
 *
 */
public final class PathUtils {

    /**
     * This cache is separate from the one in PathFactory, and it is filled on the first fromUri
     * call.
     */
    private static String osName = null;

    /**
     * Creates a {@link Path2} object using the supplied names
     * @param first - the first part of the file path.
     * @param more - the subsequent parts of the file path
     * @return the {@link Path2} object
     */
    public static Path2 create(String first, String... more) {
        return PathFactory.create(first, more);
    }

    /**
     * Creates an object from its URI.
     * @param uri - the URI
     * @return the {@link Path2} object
     */
    public static Path2 fromUri(URI uri) {
        Path2 path;
        if (osName == null) {
            osName = System.getProperty("os.name");
        }
        if (osName.startsWith("Windows")) {
            String scheme = uri.getScheme();
            // A URI without a scheme, such as a relative one, is rejected before any provider is
            // looked up.
            if (scheme == null)
                throw new IllegalArgumentException("Missing scheme");
            // file URIs go to the default provider
            if (scheme.equalsIgnoreCase("file")) {
                path = new WindowsPath(FileSystems.getDefault().provider().getPath(uri));
            } else {
                // non-default providers
                for (FileSystemProvider provider: FileSystemProvider.installedProviders()) {
                    // The first installed provider whose scheme matches, ignoring case, is used.
                    // If none matches, FileSystemNotFoundException is thrown.
                    if (provider.getScheme().equalsIgnoreCase(scheme)) {
                        path = new WindowsPath(provider.getPath(uri));
                        return path;
                    }
                }
                throw new FileSystemNotFoundException("Provider \"" + scheme + "\" not installed");
            }
        } else {
            path = DefaultPathFactory.fromUri(uri);
        }
        return path;
    }

}
