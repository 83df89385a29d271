package com.belmezo.misc.exception;

/**
 * Thrown to indicate that a duplicate element exists.
 * 
 */
public class DuplicateElemException extends Exception {

  /**
   * Constructs a DuplicateElemException with the default detail message.
   */
  public DuplicateElemException() {
    // Fixed default message for when the caller does not name the duplicate element.
    super("duplicate elem");
  }

  /**
   * Constructs a DuplicateElemException with a detail message.
   * 
   * @param s
   *          the detail message
   */
  public DuplicateElemException(String s) {
    super(s);
  }
}
