package com.belmezo.misc.io;

/**
 * Entity that has root directory.
 * 
 *
 */
public interface RootDirSource {
  /** Return the root path.
   * @return root path
   */
  String getRootPath();
}
