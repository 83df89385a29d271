package de.seltarel.imaging.types;

/** 
 * bit description for some binary flags
 * 
 */
public interface Flags
{
   /** 
    * bit test helper for binary flags
    *
    */
   final class BitTest
   {
      /**
       * @param flags get all flags
       * @param mask the bits to test
       * @return true if any bit of the mask is set in the flags
       */
      public static boolean isSet(int flags, int mask)
      {
         // A zero mask always yields false.
         return (flags & mask) != 0;
      }
   }

}
