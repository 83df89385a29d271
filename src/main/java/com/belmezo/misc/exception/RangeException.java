package com.belmezo.misc.exception;

/**
 * Thrown when a value does not fit in a given range.
 * 
 *
 */
public class RangeException extends Exception{
/**
 * Constructs a RangeException with the default detail message.
 */
	public RangeException(){
		// The default message reads "invalid parameter", the same as InvalidParameterException.
		super("invalid parameter");
	}

  /**
   * Constructor.
   * @param msg message
   */
	public RangeException(java.lang.String msg){
		super(msg);
	}
}
