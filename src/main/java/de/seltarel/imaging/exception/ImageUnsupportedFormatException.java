/*
 * A subclass of ImageException that adds no state; its four constructors pass the message and
 * cause forms straight to the superclass.
 */
package de.seltarel.imaging.exception;

public class ImageUnsupportedFormatException extends ImageException{


    public ImageUnsupportedFormatException() {
        super();
    }

    public ImageUnsupportedFormatException( String message ) {
        super( message );
    }

    public ImageUnsupportedFormatException( String message,
                                            Throwable cause ) {
        super( message, cause );
    }

    public ImageUnsupportedFormatException( Throwable cause ) {
        super( cause );
    }
}
