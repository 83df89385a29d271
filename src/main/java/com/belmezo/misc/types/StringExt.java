package com.belmezo.misc.types;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * This class represents enhanced Strings with the following features:
 *  - property HashMap for all kinds of objects.
 *  - IMetaData, which holds string-specific information (e.g. for multiple 
 *  languages or more complex "interpretable"/"reversable" information) 
 *  - basic (String-specific) operations for splitting, concat,  .... 
 * 
 * - Attention:    most of the operations depend on IMetaData being implemented - 
 * so putting two arbitrary StingExt objects together can yield problems,  
 * if their IMetaData-implementation is incompatible. 
 * If concat or append should be used with such objects, you can always put 
 * an optional "flag" to allow an append of the simple string representation.
 * 
 * - set/getProperty(property) allow for storing additional information related
 * to a String
 */
public class StringExt implements Serializable {
   private static final long serialVersionUID = 1L;


   /**
    * Equals and hashCode are not overridden, so property lookups match only the same instance,
    * such as the shared constants below.
    */
   public static class Property implements Serializable {
      private static final long serialVersionUID = 1L;
      private int id = 0;
      private String label = "UNKNOWN";
      protected Property(int id, String label) {
         this.id = id;
         this.label = label;
      }
      @Override
      public String toString() {
         return label;
      }
   }
   

   /**
    * Interface for all meta data information.
    * 
    * Meta data is able to 
    * - contain information to parse/interpret an given string (in the meaning of meta information)
    * - hold information, how the represented String is built up, how it "appends/concatenates" with another StringExt, 
    * how it can be splitted in two parts (e.g. for splitting) , how it can be "reversed" (e.g. for parsing)
    *
    * for details see implementing classes.
    */
   public static interface IMetaData extends Serializable {

      /**
       * Splits a String into two parts at the given index.
       * 0 <= number <= string.length
       * @param number
       * @return IMetaData[] - 2-element array with the splitted meta data representation
       */
      public IMetaData[] split(int number);

      /**
       * 
       * @param m2
       * @return combined IMetaData including the other meta data (e.g. for [1][2]: [12], for "de YU": "de YU"
       */
      public IMetaData concat(IMetaData m2);

      /**
       * 
       * @param m2
       * @param withSpace <code>true</code> forces concatenating with space.
       * @return combined IMetaData including the other meta data (e.g. for [1][2]: [12], for "de YU": "de YU"
       */
      public IMetaData append(IMetaData m2, boolean withSpace);

      /**
       * Returns a new IMetaData with reversed string representation.
       * @return IMetaData new object
       */
      public IMetaData reverse();
      
      /**
       * calculate and return the IMetaData string represented by this IMetaData object. Only use this, if it is actually used for something!
       * @return IMetaData
       */
      @Deprecated
      public String getString();
      
      /**
       * IMetaData must always internally know its String length.
       * @return the length of the represented string
       */
      public int length();
   }

   /**
    * Simple Meta data string feature.
    */
   public static class SimpleStringMetaData implements IMetaData {
      private static final long serialVersionUID = 1L;

      private String representation;

      public SimpleStringMetaData(String rep) {
         representation = rep;
      }
      
      @Override
      public IMetaData[] split(int number) {
        // number must be in 0..length or substring throws. Example: "abcd" split at 1 gives "a"
        // and "bcd".
        String rep1 = representation.substring(0,number);
        String rep2 = representation.substring(number,representation.length());
        return( new IMetaData[] {new SimpleStringMetaData(rep1), new SimpleStringMetaData(rep2)});
      }
      
      @Override
      public IMetaData concat(IMetaData m2) {
        // Only m2's string is used, so any IMetaData kind can be appended to simple meta data.
        return new SimpleStringMetaData(getString()+m2.getString());
      }

      @Override
      public IMetaData append(IMetaData m2, boolean withSpace) {
         if( withSpace ) {
            return new SimpleStringMetaData(getString()+" "+m2.getString());
         }
         return concat(m2);
      }

      @Override
      public IMetaData reverse() {
         StringBuilder sb = new StringBuilder();
         // Reverses char by char. Example: "abc" becomes "cba".
         char [] cars = representation.toCharArray();
         for( int i=cars.length-1; i >= 0; i -- ) {
            sb.append(cars[i]);
         }
        return new SimpleStringMetaData(sb.toString());
      }
      
      @Override
      public int length() {
         return representation.length();
      }

      @Override
      public String getString() {
         return representation;
      }

     @Override
     public String toString() {
       return representation;
     }
   }
   
   
   public static final Property prConfidence = new Property(1, "PROP_CONFIDENCE");
   public static final Property prProbability = new Property(2, "PROP_PROBABILITY");
   public static final Property prAdditionalRecoData = new Property(3, "PROP_ADDITIONAL_RECO_DATA");



   /**
    * Map for all additional properties, that could be set for a StringExt.
    * Set and Get feature thread save.
    */
   private final LinkedHashMap<Property,Object> prMap = new LinkedHashMap<Property,Object>();
   private final IMetaData meta;

   /*
    * Constructor with IMetaData parameter.
    */
   public StringExt( IMetaData imd ) {
      // imd must be non-null for every later operation, since all of them call into it.
      meta = imd;
   }

   public StringExt( String value) {
      meta = new SimpleStringMetaData(value);
   }


   /**
    * Sets a property.
    * 
    * @param property
    * @param value
    */
   public void setProperty(Property property, Object value) {
      // The map is locked because LinkedHashMap is not thread-safe; insertion order is kept for
      // getProperties.
      synchronized (prMap) {
         prMap.put(property, value);
      }
   }
   
   /**
    * Returns the value of the given property.
    * 
    * @return Object
    */
   public Object getProperty(Property property) {
      synchronized (prMap) {
         return prMap.get(property);
      }
   }

   /**
    * Returns all properties.
    * @return Property[]
    */
   public Property[] getProperties() {
      synchronized (prMap) {
         // Returns a snapshot in insertion order; later changes to the map are not reflected.
         return prMap.keySet().toArray(new Property[prMap.size()]);
      }
   }

   /**
    * Returns the IMetaData associated to a StringExt. 
    * 
    * @return IMetaData
    */
   public IMetaData getMetaData() {
      return meta;
   }
   
  /**
   * Splits this string into two parts at the given index.
   * 
   * @param number
   * @return StringExt[]
   */
   public StringExt[] split(int number) {
      IMetaData[] metaData = this.meta.split(number);
      // The parts get new objects without the properties of this string.
      return new StringExt[] { new StringExt(metaData[0]) , new StringExt(metaData[1]) };
   }

   /**
    * 
    * @param c2
    * @return combined StringExt including the given string extrepresentation
    */
   public StringExt concat(StringExt c2) {
     return concat(c2, false);
   }
  
   /**
    * 
    * @param c2
    * @param rethrow  rethrow IllegalArgumentException - if the IMetaData concat throws one ... 
    * @return combined StringExt including the given string extrepresentation
    */
  public StringExt concat(StringExt c2, boolean rethrow) {
    StringExt result;
    try {
      // A null c2 or c2 without meta data yields a copy that shares this meta data but has no
      // properties.
      if(c2 != null && c2.meta != null) {
         // normal behaviour:
         result = new StringExt(this.meta.concat(c2.meta));
       } else {
         // pseudo behaviour:
         result = new StringExt(this.meta);
       }
      } catch (IllegalArgumentException e) {
          if (rethrow) {
            throw e;
          }
          // Reached only when meta.concat throws, so c2 and its meta are non-null here. The
          // fallback result is plain string meta data.
          result = new StringExt(this.meta.getString()+c2.meta.getString());
      }
      return result;
   }

   /**
    * 
    * @param c2
    * @param withSpace
    * @param rethrow  rethrow IllegalArgumentException - if the IMetaData append throws one ... 
    * @return combined StringExt including the given string extrepresentation
    */
   public StringExt append(StringExt c2, boolean withSpace, boolean rethrow) {
      StringExt result;

      try {
        // c2 must be non-null, since it is dereferenced here before any check.
        result = new StringExt(this.meta.append(c2.meta, withSpace));
      } catch (IllegalArgumentException e) {
          if (rethrow) {
            throw e;
          }
          // Plain string fallback that keeps the optional single space.
          result = new StringExt(this.meta.getString()+(withSpace ? " " : "")+c2.meta.getString());
      } 
      return result;
   }
   
   
   /** IMetaData implementation MUST return right length! 
   *
   * @return length of string of the represented context
   */
   public int length() {
      return meta.length();
   }

   /**
    * Only for user support, not for algorithm, since string representation may change!
    * @return the string represent of the string
    */
   @Deprecated
  public String getString() {
     return this.meta.getString();
   }
   
   @Override
   public String toString() {
     return meta.toString();
   }
   
}
