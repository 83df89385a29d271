package com.belmezo.misc.util;

abstract public class Equality {

   public static boolean nullSafeEquals(Object lhs, Object rhs) {
      if (lhs == rhs)
         return true; // both null, or the same object!
      if (lhs == null)
         return false; // not equal or rhs would be null too
      return lhs.equals(rhs);
   }
}
