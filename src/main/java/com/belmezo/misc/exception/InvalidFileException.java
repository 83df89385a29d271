package com.belmezo.misc.exception;

/**
 * Thrown to indicate an invalid file.
 *
 */

public class InvalidFileException extends Exception {

	/**
	 * Checked exception. The default message names no file.
	 */
	public InvalidFileException() {
		super("invalid file");
	}
	
	public InvalidFileException(java.lang.String s) {
		super(s);
	}	
}
