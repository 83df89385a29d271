package de.seltarel.api.exceptions;

/**
 * Thrown to indicate that no further memory can be allocated.
 */
public class MemoryTemporarilyDepletedException extends Exception
{


    /**
     * Constructs an {@code MemoryTemporarilyDepletedException} with no
     * detail message.
     */
    public MemoryTemporarilyDepletedException()
    {
        // Extends Exception, so it is checked: every TEDdocument.createPage caller must catch or
        // declare it. Message and cause start null.
        super();
    }

    /**
     * Constructs an {@code MemoryTemporarilyDepletedException} with the
     * specified detail message.
     *
     * @param s the detail message.
     */
    public MemoryTemporarilyDepletedException(String s)
    {
        // The cause stays unset, so initCause may still attach one, but only once.
        super(s);
    }

    /**
     * Constructs an {@code MemoryTemporarilyDepletedException} with the
     * specified detail message and cause.
     *
     * <p>Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message The detail message (which is saved for later retrieval
     *                by the {@link Throwable#getMessage()} method).
     * @param cause   The cause (which is saved for later retrieval by the
     *                {@link Throwable#getCause()} method).  (A null value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public MemoryTemporarilyDepletedException(String message,
                                              Throwable cause)
    {
        // The cause is fixed here, even when null, so a later initCause throws
        // IllegalStateException.
        super(message, cause);
    }

    /**
     * Constructs an {@code MemoryTemporarilyDepletedException} with the
     * specified cause and a detail message of
     * {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of {@code cause}).
     *
     * @param cause The cause (which is saved for later retrieval by the
     *              {@link Throwable#getCause()} method).  (A null value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public MemoryTemporarilyDepletedException(Throwable cause)
    {
        // initCause afterwards throws IllegalStateException, as with the two-argument form.
        super(cause);
    }
}
