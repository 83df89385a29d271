package de.seltarel.android.logging;

public final class Logger2{
    /**
     * Both forward to the shared Logger2 for the tag: plain messages at level 30000, errors at
     * 40000.
     */
    public static void log(String component, String message){
        com.belmezo.misc.logging.Logger2.forTag(component).log(30000, message);
    }

    public static void logError(String component, String message, Throwable t){
        com.belmezo.misc.logging.Logger2.forTag(component).logThrowable(40000, message, t);
    }
}
