package de.seltarel.reco;

/**
 * Static settings shared by the whole process; a change affects every reader at once.
 */
public final class RecoGlobals {

   public enum Precision {BYTE,FLOAT, DOUBLE};

   public static Precision defaultPrecision = Precision.DOUBLE;

   /**
    * when set, the preprocessing modules use defaultPrecision instead of their own minimum precision
    */
   public static boolean verbose = false;

   /**
    * upper bound in bytes for the images the slant detector, size and shape normalisers work on;
    * 0 or less means no limit
    */
   public static int threadCount = -1;

   /**
    * logs every preprocessing step, might produce a lot of output
    * false is default
    */
   public static boolean debugMode = false;

}
