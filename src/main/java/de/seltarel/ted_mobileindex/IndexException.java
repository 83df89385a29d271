/*
 * Checked indexing failure, built only inside this package from a cause or a message.
 */
package de.seltarel.ted_mobileindex;

public class IndexException extends Exception {

    IndexException(Exception e) {
        super(e);
    }

    IndexException(String msg) {
        super(msg);
    }
}
