package com.belmezo.misc.exception;

import java.io.IOException;

/**
 * To be thrown by some sync components.
 *
 */


public class SyncerException extends IOException {

 
  /**
   * Constructor.
   * @param msg the message
   */
  public SyncerException(String msg) {
    // Extends IOException, so existing IOException handlers also catch it.
    super(msg);
  }
}
