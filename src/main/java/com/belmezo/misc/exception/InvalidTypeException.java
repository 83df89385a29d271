package com.belmezo.misc.exception;

/**
 * Thrown when a type is not acceptable
 * 
 */
public class InvalidTypeException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible across rebuilds.
	 */
	static final long serialVersionUID = -7702644709866631463L;

	public InvalidTypeException() {
		super("type is not supported");
	}
	
	public InvalidTypeException(java.lang.String s) {
		super(s);
	}	
}
