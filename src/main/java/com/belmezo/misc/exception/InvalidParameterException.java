package com.belmezo.misc.exception;

/**
 * Thrown to indicate that the passed parameter
 * is invalid.
 * 
 */
public class InvalidParameterException extends Exception {
	/**
	 * Checked counterpart of InvalidArgumentException, so callers must declare or catch it.
	 */
	public InvalidParameterException() {
		super("invalid parameter");
	}
	
	public InvalidParameterException(java.lang.String s) {
		super(s);
	}	
}
