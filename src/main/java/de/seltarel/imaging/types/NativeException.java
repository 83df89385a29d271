/*
 * Unchecked exception whose constructors each pass their arguments unchanged to the matching
 * RuntimeException constructor, so message, cause, suppression and writable stack trace behave as
 * in RuntimeException.
 */
package de.seltarel.imaging.types;

public class NativeException extends RuntimeException {

	public NativeException() {
	}

	public NativeException(final String message) {
		super(message);
	}

	public NativeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public NativeException(final Throwable cause) {
		super(cause);
	}

	public NativeException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
