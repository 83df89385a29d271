package com.belmezo.misc.io;

import com.belmezo.misc.logging.Logger2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Proxy for the Java {@link FileOutputStream} that solely prefixes any file 
 * names given by the caller with the root directory
 * before invoking the call on super.
 *
 */
public class RootedFileOutputStream extends FileOutputStream
{
  // logger
  private final static Logger2 log = Logger2.forClass(RootedFileOutputStream.class);

  /**
   * Constructor
   * @param rooted_file file, rooted
   * @throws FileNotFoundException when file not found
   */
  public RootedFileOutputStream(java.io.File rooted_file)
      throws FileNotFoundException {
    // A rooted File is passed unchanged so the root is not added twice. Other paths are resolved
    // against the current root.
    super((rooted_file instanceof File) ? rooted_file : new java.io.File(
        (RootDir.getRootDir() != null) ? RootDir.getRootDir().resolve(
            rooted_file.getPath()).toString() : rooted_file.getPath()));
  }
  
  /**
   * Sets the rootdir prefix; make sure all files you open via this or
   * derived objects only have relative paths and no absolutes.
   * @param rootdir root directory
   * @deprecated set rootDir directly
   */
  @Deprecated
  public static void setRootDir(String rootdir) {
    // A null argument leaves the root unchanged. The root is shared by every rooted stream and
    // File.
    RootDir.setRootDir(log, rootdir);
  }

}
