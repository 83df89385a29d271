package com.belmezo.misc.path;

import com.belmezo.misc.util.TextUtils2;

import java.io.File;
import java.nio.file.Paths;

/**
 * Creates a class for a windows or UNIX style path name.
 */
final class PathFactory {

    /**
     * Read once, on the first create call, and then reused.
     */
    private static String osName = null;
   

    private static String joinPath(String firstName, String... remainder) {
        
        String joinedName;
        // A first part of exactly "/" is kept as it is, without trimming.
        if (! firstName.equals("/")) {
            joinedName = TextUtils2.trimSuffix(firstName, File.separator);
        } else {
            joinedName = firstName;
        }

        for (String part : remainder) {

            String trimmed =  TextUtils2.trimSuffixAndPrefix(part, File.separator);
            // Parts that are empty after trimming are skipped, so no extra separator is added for
            // them.
            if (! trimmed.isEmpty()) {
                joinedName += File.separator + trimmed;  
            }           
        }

        return joinedName;
    }

    /**
     * Creates a Windows or UNIX style path name depending on the operation system environment.
     * @param first - the first part of the file path.
     * @param more - the subsequent parts of the file path
     * @return Wraps the String in either a UnixPath or a WindowsPath
     */
    public static Path2 create(String first, String... more) {
        if (osName == null) {
            osName = System.getProperty("os.name");
        }
        // Windows uses java.nio Paths.get. All other systems get a joined string wrapped in
        // UnixPath.
        return osName.startsWith("Windows") ? new WindowsPath(Paths.get(first, more)) :
                new UnixPath(joinPath(first, more));
    }

}
