package de.seltarel.reco;

/**
 * Static settings shared by the whole process; a change affects every reader at once.
 */
public final class RecoGlobals {

   public enum Precision {BYTE,FLOAT, DOUBLE};

   public static Precision defaultPrecision = Precision.DOUBLE;

   public static boolean verbose = false;

   public static int threadCount = -1;

   /**
    * logs every preprocessing step, might produce a lot of output
    * false is default
    */
   public static boolean debugMode = false;

   /**
    * upper bound for the size of an image the shape normaliser works on; 0 or less means no limit
    */
   public static int memoryLimit = 0;

}
