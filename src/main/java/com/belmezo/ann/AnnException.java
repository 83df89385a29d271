/*
 * Checked exception; the no-argument constructor uses AnnException as its message.
 */
package com.belmezo.ann;

public class AnnException
   extends Exception
{
   private static final long serialVersionUID = 1L;

   public AnnException()
   {
      super("AnnException");
   }

   public AnnException(String pMessage)
   {
      super(pMessage);
   }
}
