package de.seltarel.ted_base.types;

/**
 * An entry consisting of a key and a value.
 */

public interface LabelledValue
{

   /**
    * Returns the key of the entry.
    * @return the key of the entry.
    */
   String getKey();

   /**
    * Returns the value of the entry.
    * @return the value of the entry.
    */
   String getValue();
}
