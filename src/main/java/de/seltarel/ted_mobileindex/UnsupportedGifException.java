/*
 * Checked exception carrying a cause or a message; its constructors are package-private.
 */
package de.seltarel.ted_mobileindex;

public class UnsupportedGifException extends Exception {

    UnsupportedGifException(Exception e) {
        super(e);
    }

    UnsupportedGifException(String msg) {
        super(msg);
    }
}
