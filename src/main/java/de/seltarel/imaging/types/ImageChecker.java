package de.seltarel.imaging.types;

/**
 * Check on an image's validity. InvalidImageException is unchecked, so callers that find an
 * invalid image can throw it without a throws clause.
 */
public interface ImageChecker {

	public <T> boolean isValid();

	public static class InvalidImageException extends RuntimeException {

		/////////////////////////////////////
		// Constant(s)

		private static final long serialVersionUID = 1L;

		/////////////////////////////////////
		// Constructor and setup

		/**
		 * Constructs a new exception with {@code null} as its detail message.
		 * The cause is not initialized, and may subsequently be initialized by a
		 * call to {@link #initCause}.
		 */
		public InvalidImageException() {
			super();
		}

		/**
		 * Constructs a new exception with the specified detail message.  The
		 * cause is not initialized, and may subsequently be initialized by
		 * a call to {@link #initCause}.
		 *
		 * @param   message   the detail message. The detail message is saved for
		 *          later retrieval by the {@link #getMessage()} method.
		 */
		public InvalidImageException(final String message) {
			super(message);
		}

		/**
		 * Constructs a new exception with the specified detail message and
		 * cause.  <p>Note that the detail message associated with {@code cause} is
		 * <i>not</i> automatically incorporated into this exception's detail
		 * message.
		 *
		 * @param   message   the detail message (which is saved for later retrieval
		 *          by the {@link #getMessage()} method).
		 * @param   cause     the cause (which is saved for later retrieval by the
		 *          {@link #getCause()} method).  (A <tt>null</tt> value is
		 *          permitted, and indicates that the cause is nonexistent or
		 *          unknown.)
		 */
		public InvalidImageException(final String message, final Throwable cause) {
			super(message, cause);
		}

		/**
		 * Constructs a new exception with the specified cause and a
		 * detail message of <tt>(cause==null ? null : cause.toString())</tt>
		 * (which typically contains the class and detail message of <tt>cause</tt>).
		 *
		 * @param  cause the cause (which is saved for later retrieval by the
		 *         {@link #getCause()} method).  (A <tt>null</tt> value is
		 *         permitted, and indicates that the cause is nonexistent or
		 *         unknown.)
		 */
		public InvalidImageException(final Throwable cause) {
			super(cause);
		}

		/**
		 * Constructs a new exception with the specified detail message,
		 * cause, suppression enabled or disabled, and writable stack
		 * trace enabled or disabled.
		 *
		 * @param message the detail message.
		 * @param cause the cause.  (A {@code null} value is permitted,
		 *        and indicates that the cause is nonexistent or unknown.)
		 * @param enableSuppression whether or not suppression is enabled
		 *                          or disabled
		 * @param writableStackTrace whether or not the stack trace should
		 *                           be writable
		 */
		public InvalidImageException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

	}

}
