package com.belmezo.misc.exception;

/**
 * Thrown to indicate that a requested object hasn't been found.
 *
 */
public class ObjectNotFoundException extends Exception {

	/**
	 * Constructs an ObjectNotFoundException with the default detail message.
	 */
	public ObjectNotFoundException() {
		super("object not found");
	}

	/**
	 * Constructs an ObjectNotFoundException with a detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public ObjectNotFoundException(String s) {
		super(s);
	}
	
	/**
	 * Keeps the underlying failure as the cause, so its stack trace is kept.
	 */
	public ObjectNotFoundException(String s, Throwable e) {
		super(s, e);
	}
}
