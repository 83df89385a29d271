package com.belmezo.misc.util;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * A class to register and lookup external resources.
 */
public class ResourceLoader {
    /**
     * Stores the registered resource paths.
     */
    private static HashSet<String> registeredPaths = new HashSet<String>();
    /**
     * Maps resource paths to the prefix they are loaded with.
     * Key: resource path passed in to {@link #loadResource(String)}.
     * Value: prefix prepended to the resource path when asking {@link Class#getResourceAsStream(String)}.
     */
    private static HashMap<String, String> resourcePrefixes = new HashMap<String, String>();
    /**
     * Set to false to disable any resources.
     */
    private static boolean enabled = true;
    /**
     * Whether to log messages.
     */
    private static boolean verbose = false;
    /**
     * An optional external loader.
     */
    private static ExternalLoader externalLoader = null;

    /**
     * Can be configured via system property "PLANET_RESOURCES_ENABLED" or via environment variable with same name
     */
    static {
        // The system property takes precedence over the environment variable; if neither is set,
        // resources stay enabled and logging stays off.
        String configStr = System.getProperty("PLANET_RESOURCES_ENABLED");
        if (configStr == null) {
            configStr = System.getenv("PLANET_RESOURCES_ENABLED");
        }
        if (configStr != null) {
            try {
                // A numeric value enables for anything non-zero, e.g. "0" disables and "2"
                // enables; other text goes to Boolean.parseBoolean, so only "true" in any case
                // enables.
                enabled = Integer.parseInt(configStr) != 0;
            } catch (NumberFormatException e) {
                enabled = Boolean.parseBoolean(configStr);
            }
            // Setting the variable at all turns on logging of registrations and lookups.
            verbose = true;
            Log2.log("PLANET_RESOURCES_ENABLED: " + enabled);
        }
    }

    /**
     * Pre-compiled pattern to convert OS-specific path separators to '/'.
     */
    private final static Pattern separatorPattern = Pattern.compile(Pattern.quote(File.separator));

    /**
     * With a null loader only the registered paths are searched; the loader is tried only for
     * paths that have no stored prefix.
     */
    public static void setExternalLoader(ExternalLoader loader) {
        ResourceLoader.externalLoader = loader;
    }

    /**
     * Registers a resource path to be searched when loading resources.
     * This is required because {@link Class#getResourceAsStream(String)} is relative to the package of the requesting class.
     *
     * @param path The prefix prepended to resource names when searching them.
     *             Must be empty, start with '/' or end with '/'.
     * @return {@code true} if the resource path got newly registered.
     */
    public static boolean registerResource(String path) {

        // Normalized before the enabled check so the log message shows the '/' form.
        path = normalizeSeparators(path);

        if (!enabled) {
            if (verbose) Log2.log("disabled registration of " + path);
            return false;
        }

        // Null is rejected and empty is accepted; otherwise the path must start or end with '/',
        // e.g. "/res" and "res/" pass but "res" does not.
        if (path == null || !path.isEmpty() && path.charAt(0) != '/' && path.charAt(path.length()-1) != '/') {
            return false;
        }

        // synchronized in order to handle registrations of new resources after instantiation
        // return value indicates whether the mutation got actually applied (set addition could have been superfluous if already added earlier)
        synchronized (ResourceLoader.class) {
            if (verbose) Log2.log("register resource " + path);
            // A duplicate returns false. The search order over these paths is HashSet order, not
            // registration order.
            return registeredPaths.add(path);
        }
    }

    /**
     * Loads the specified resource as a stream.
     *
     * @param path The resource name, appended to the registered resource paths.
     * @return The resource stream or {@code null} if the resource was not found.
     */
    public static InputStream loadResource(String path) {
        // Null or empty names return null even when loading is disabled.
        if (path == null || path.isEmpty()) {
            return null;
        } else {

            // separators canonicalized here
            path = normalizeSeparators(path);

            // Disabled loading throws, while a resource that is merely not found returns null.
            if (!enabled) {
                throw new UnsupportedOperationException("resource loading disabled for file " + path);
            }

            // synchronized in order to handle registrations of new resources after instantiation
            synchronized (ResourceLoader.class) {

                InputStream is;

                // unknown prefix: first try to load via external loader, then via registered paths
                if (!resourcePrefixes.containsKey(path)) {

                    // The external loader wins over every registered path.
                    if (externalLoader != null) {

                        is = externalLoader.load(path);
                        if (is != null) {
                            if (verbose) Log2.log("loaded resource " + path + " with external loader ");
                            return is;
                        }

                    }

                    Iterator<String> pathIterator = registeredPaths.iterator();
                    while (pathIterator.hasNext()) {
                        String searchPath = pathIterator.next();
                        // Plain concatenation, e.g. "/res/" + "a.txt" gives "/res/a.txt". A result
                        // without a leading '/' resolves relative to this class's package.
                        String resourcePath = searchPath + path;
                        is = ResourceLoader.class.getResourceAsStream(resourcePath);
                        if (is != null) {
                            if (verbose) Log2.log("found resource " + resourcePath);
                            return is;
                        }
                    }

                    if (verbose) Log2.log("resource not found " + path);
                    return null;

                } else {

                    // A stored prefix is used alone: a miss returns null with no fallback to the
                    // other sources.
                    String fullPath = resourcePrefixes.get(path) + path;
                    is = ResourceLoader.class.getResourceAsStream(fullPath);
                    if (verbose) Log2.log("found resource " + fullPath + ": " + (is != null));
                    return is;

                }
            }
        }
    }

    /**
     * Converts File.separator characters into '/' characters if File.separator is not '/'.
     */
    private static String normalizeSeparators(String path) {
        // Null passes through unchanged. The separator is quoted because on Windows it is '\',
        // which is an escape character in a regex.
        return path == null || File.separator.equals("/") ?
                path :
                separatorPattern.matcher(path).replaceAll("/");
    }

    /**
     * Interface allowing passing in custom resources.
     */
    public interface ExternalLoader {
        /**
         * Should return an InputStream or null if the resource could not be found.
         *
         * @param name The name of the file to load.
         * @return The stream or null.
         */
        InputStream load(String name);
    }
}
