package com.belmezo.misc.exception;

/**
 * Exception class for Corrupt Data. Thrown when data has been corrupted.
 *
 */
public class CorruptDataException extends Exception {
	public CorruptDataException() {
		// Has no detail message, so getMessage() returns null.
		super();
	}

	public CorruptDataException(String s) {
		super(s);
	}
}
