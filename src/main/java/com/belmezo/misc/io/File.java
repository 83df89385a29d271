package com.belmezo.misc.io;

import com.belmezo.misc.logging.Logger2;

/**
 * Extension of {@link java.io.File} that resolves file names against the
 * root directory held by {@link RootDir}, if one is set.
 *
 */
public class File extends java.io.File {
  private static final long serialVersionUID = 1L;

  // logger 
  private static final Logger2 log = Logger2.forClass(File.class);

  /** 
   * Constructor
   * @param name file or directory name
   */
  public File(String name) {
    // The root is read when the object is built, so later root changes do not affect existing
    // objects. With no root, the name is used as given.
    super((RootDir.getRootDir() != null) ? RootDir.getRootDir().resolve(name).toString() : name);
  }
  
  /**
   * sets the rootdir environment, overriding any previous settings that may
   * be in place
   * 
   * @param root
   *          name of root directory from which to start all filesystem
   *          operations; <code>null</code> leaves the setting unchanged
   * @deprecated set {@link RootDir} directly
   */
  @Deprecated
  public static void setRootdir(String root) {
    // A null root leaves the current setting unchanged.
    RootDir.setRootDir(log, root);
  }

  /**
   * Clears the rootdir that has been set.
   * @deprecated set {@link RootDir} directly
   */
  @Deprecated
  public static void clearRootdir() {
    RootDir.clearRootDir();
  }

  /**
   * sets the rootdir environment from a root directory source, overriding
   * any previous settings that may be in place.
   * @deprecated set {@link RootDir} directly
   */
  @Deprecated
  public static void setIJarEnvironment(RootDirSource rootDirSource) {
    // A null source leaves the current root unchanged.
    RootDir.setRootDir(log, rootDirSource);
  }
}
