/*
 * Static shortcuts that forward to the library Logger2 for a component tag: log writes at WARN,
 * and logError writes a throwable at ERROR.
 */
package de.seltarel.android.logging;

public final class Logger2{
    public static void log(String component, String message){
        com.belmezo.misc.logging.Logger2.forTag(component).log(com.belmezo.misc.logging.Logger2.WARN, message);
    }

    public static void logError(String component, String message, Throwable t){
        com.belmezo.misc.logging.Logger2.forTag(component).logThrowable(com.belmezo.misc.logging.Logger2.ERROR, message, t);
    }
}
