package com.belmezo.misc.exception;

/**
 * Thrown to indicate that the passed argument
 * is invalid. Unchecked counterpart of {@link InvalidParameterException}.
 *
 */
public class InvalidArgumentException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare or catch it.
	 */
	public InvalidArgumentException() {
		super("invalid argument");
	}
	
	public InvalidArgumentException(java.lang.String s) {
		super(s);
	}	
}
