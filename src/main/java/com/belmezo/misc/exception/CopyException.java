package com.belmezo.misc.exception;

/**
 * Thrown to indicate that an element could not be copied.
 * 
 */
public class CopyException extends Exception {

	/**
	 * Constructs a CopyException with the default detail message.
	 */
	public CopyException() {
		// Default message for when the caller does not say which element failed.
		super("element is not copyable");
	}

	/**
	 * Constructs a CopyException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public CopyException(String s) {
		super(s);
	}
}
