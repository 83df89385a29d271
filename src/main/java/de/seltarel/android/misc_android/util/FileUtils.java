package de.seltarel.android.misc_android.util;

import java.io.File;

/**
 * File helpers of the developer options.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file or folder at path, a folder with everything in it.
     */
    public static boolean delete(final String path) {
        return delete(new File(path));
    }

    /**
     * Deletes file, a folder with everything in it. Returns whether it is gone.
     */
    public static boolean delete(final File file) {
        if (file.isDirectory()) {
            final File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
