package com.belmezo.misc.io;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.path.Path2;
import com.belmezo.misc.path.PathUtils;
import com.belmezo.misc.util.Log2;

import java.util.Arrays;

/**
 * Root folder for file operations.
 * Provides a global root directory optionally prepended
 * to relative paths for operations on the file system, used by
 * {@link File}, {@link RootedFileInputStream}, and {@link RootedFileOutputStream}.
 * 
 * <p>
 * 
 * The root directory is held statically 
 * and affects all users of the virtual machine. It can be cleared
 * using {@link #clearRootDir()}.
 *
 */
public class RootDir {

  private static final Logger2 log = Logger2.forClass(RootDir.class);
    
  /** root directory */
  private static Path2 rootDir = null;
  
  /**
   * Return root dir if there is one, otherwise null.
   * @return root dir or null
   */
  public static Path2 getRootDir() {
    // Null means paths are used unchanged.
    return rootDir;
  }
  
  /**
   * Set new root dir; if null is specified, don't change root dir.
   * @param logger to use for warning
   * @param rds root dir source
   */
  public static void setRootDir(Logger2 logger, RootDirSource rds) {
    if (rds != null) {
      // The source path is used as given, unlike the string overload, which makes it absolute.
      applyRootDir(logger, PathUtils.create(rds.getRootPath()));
    }
  }
  
  /**
   * Set new root dir; if null is specified, don't change root dir.
   * @param logger to use for warning
   * @param path root dir path
   */
  public static void setRootDir(Logger2 logger, String path) {
    if (path != null) {
      // Converted to an absolute path when set.
      applyRootDir(logger, PathUtils.create(path).toAbsolutePath());
    }
  }
  
  private static void applyRootDir(Logger2 logger, Path2 dir) {
    String prefix = rootDir != null ? "re" : "";
    rootDir = dir;
    if (!Log2.isMobileRuntime()) {
      // Logs the calling stack trace so each setting of the root can be traced. Logging is skipped
      // on mobile runtimes.
      logger.log(Logger2.WARN, prefix + "setting ROOTDIR \"" + rootDir + "\" at: " + Arrays.toString(new Throwable().getStackTrace())); 
    }
  }
  
  /**
   * Reset to no root dir
   */
  public static void clearRootDir() {
    // Clearing is not logged.
    rootDir = null;
  }
}
