package de.seltarel.imaging.exception;

/**
 * Base of the exceptions thrown when an image cannot be read or processed. Checked; a caller that
 * runs the work in a task finds it as the cause of the wrapping exception.
 */
public class ImageException extends Exception {

    public ImageException() {
        super();
    }

    public ImageException( String message ) {
        super( message );
    }

    public ImageException( String message,
                           Throwable cause ) {
        super( message, cause );
    }

    public ImageException( Throwable cause ) {
        super( cause );
    }
}
