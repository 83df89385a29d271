package com.belmezo.misc.exception;

/**
 * Thrown to indicate that no more IDs can be generated.
 * 
 */
public class NoMoreIDsException extends Exception {

  // for serialization
  static final long serialVersionUID = -2980898139381782033L;

}
