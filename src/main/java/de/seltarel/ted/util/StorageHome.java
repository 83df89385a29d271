/*
 * Resolves the file system roots for the process once, when the class is loaded. The storage,
 * stream and workdir roots each come from a system property or, failing that, an environment
 * variable. Only the workdir has a default, the current directory. Setting the workdir also hands
 * its absolute path to the file and stream classes as their root directory. getBase answers with
 * the storage root when one is set and falls back to the workdir.
 */
package de.seltarel.ted.util;

import com.belmezo.misc.io.File;
import com.belmezo.misc.io.RootedFileInputStream;
import com.belmezo.misc.io.RootedFileOutputStream;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.path.Path2;
import com.belmezo.misc.path.PathUtils;

public class StorageHome {

    /**
     * After class loading the workdir is never null, while storage and stream remain null unless
     * their variables were found.
     */
    private static Path2 workdir = null;
    private static Path2 stream = null;
    private static Path2 storage = null;

    static {
        // For each root the system property takes precedence over the environment variable. Every
        // choice is both logged and printed to standard output.
        String prefix = System.getProperty("STORAGE_HOME");
        if (prefix != null) {
            Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG, "set storage prefix from properties to: " + prefix);
            System.out.println("set storage prefix from properties to: " + prefix);
            setStorage(prefix);
        } else {
            prefix = System.getenv().get("STORAGE_HOME");
            if (prefix != null) {
                Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG, "set storage prefix from environment to: " + prefix);
                System.out.println("set storage prefix from environment to: " + prefix);
                setStorage(prefix);
            }
        }
        prefix = System.getProperty("STREAM_HOME");
        if (prefix != null) {
            Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG, "set stream prefix from properties to: " + prefix);
            System.out.println("set stream prefix from properties to: " + prefix);
            setStream(prefix);
        } else {
            prefix = System.getenv().get("STREAM_HOME");
            if (prefix != null) {
                Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG, "set stream prefix from environment to: " + prefix);
                System.out.println("set stream prefix from environment to: " + prefix);
                setStream(prefix);
            }
        }
        prefix = System.getProperty("PLANET_HOME");
        if (prefix != null) {
            Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG,
                    "set workdir prefix from global properties to: " + prefix);
            System.out.println("set workdir prefix from properties to: " + prefix);
            setWorkdir(prefix);
        } else {
            prefix = System.getenv().get("PLANET_HOME");
            if (prefix != null) {
                Logger2.forTag(StorageHome.class.getName()).log(Logger2.DEBUG,
                        "set workdir prefix from global environment to: " + prefix);
                System.out.println("set workdir prefix from environment to: " + prefix);
                setWorkdir(prefix);
            } else {
                // "." becomes an absolute path in setWorkdir, so the default root is the process's
                // current directory at load time.
                setWorkdir(PathUtils.create(".").toString());
            }
        }
    }

    /** Does nothing itself; calling it triggers the static initialization. */
    public static void init() {
    }

    /**
     * Public, so the root can be moved after startup. A null prefix is ignored and leaves the
     * previous workdir and roots in place.
     */
    public static void setWorkdir(String prefix) {
        if (prefix != null) {
            // Unlike storage and stream, the workdir is normalized before it is made absolute,
            // which removes segments such as "..".
            workdir = PathUtils.create(prefix).normalize();
            workdir = workdir.toAbsolutePath();
            // The same absolute directory string is set as the root for File and for both rooted
            // stream classes.
            File.setRootdir(workdir.toString());
            RootedFileInputStream.setRootDir(workdir.toString());
            RootedFileOutputStream.setRootDir(workdir.toString());
        }
    }

    private static void setStorage(String prefix) {
        if (prefix != null) {
            // The storage path is made absolute but not normalized.
            storage = PathUtils.create(prefix).toAbsolutePath();
        }
    }

    private static void setStream(String prefix) {
        if (prefix != null) {
            stream = PathUtils.create(prefix).toAbsolutePath();
        }
    }

    public static Path2 getBase() {
        // Example: with STORAGE_HOME unset and PLANET_HOME unset, this returns the absolute
        // current directory.
        return storage != null ? storage : workdir;
    }
}
