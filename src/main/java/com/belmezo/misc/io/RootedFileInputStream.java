package com.belmezo.misc.io;

import com.belmezo.misc.logging.Logger2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Proxy for the Java {@link FileInputStream} that solely prefixes any file 
 * names given by the caller with the root directory
 * before invoking the call on super.
 *
 */
public class RootedFileInputStream extends FileInputStream {

  // logger
  private final static Logger2 log = Logger2.forClass(RootedFileInputStream.class);

  /**
   * Constructor
   * @param rooted_file file, rooted
   * @throws FileNotFoundException when file not found
   */
  public RootedFileInputStream(java.io.File rooted_file)
      throws FileNotFoundException {
    // A rooted File was already resolved when it was built, so it is passed as is to avoid adding
    // the root twice. Other files are resolved against the current root.
    super((rooted_file instanceof File) ? rooted_file : new java.io.File((RootDir.getRootDir() != null) ? RootDir
        .getRootDir().resolve(rooted_file.getPath()).toString() : rooted_file
        .getPath()));
  }

  /**
   * Constructor given a filename
   * @param filename filename
   * @throws FileNotFoundException when file not found
   */
  public RootedFileInputStream(String filename) throws FileNotFoundException {
    // With no root, the file name is opened as given.
    super((RootDir.getRootDir() != null) ? RootDir.getRootDir().resolve(
        filename).toString() : filename);
  }

  /**
   * Sets the rootdir prefix; make sure all files you open via this or
   * derived objects only have relative paths and no absolutes.
   * @param rootdir root directory
   * @deprecated set rootDir directly
   */
  @Deprecated
  public static void setRootDir(String rootdir) {
    RootDir.setRootDir(log, rootdir);
  }
}
