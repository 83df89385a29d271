package com.belmezo.misc.exception;

/**
 * An exception that can be used with network methods.
 * 
 */
public class NetworkException extends Exception {

  /**
   * Constructor.
   */
  public NetworkException() {
    // The default message is just the class name.
    super("NetworkException");
  }
  /**
   * Constructor.
   * @param msg exception message
   */
  public NetworkException(String msg) {
    super(msg);
  }
}
