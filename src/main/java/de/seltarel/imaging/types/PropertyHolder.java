package de.seltarel.imaging.types;

import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformIdent;
import de.seltarel.math.trafo.TransformUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The class that handles addition and removal of properties for a specific object
 * 
 */
public class PropertyHolder
{
   /** empty string array to pass to copy method for speed as a constant value */
   private static final String[] EMPTY_NAMES = new String[0];


   /** the values contained in this holder */
   private HashMap<String, Object> properties;

   /**
    * Create an instance without any data
    */
   public PropertyHolder()
   {

   }

   /**
    * Create an instance without properties
    * 
    * @param unused not evaluated
    */
   public PropertyHolder(byte unused)
   {
      this.properties = null;
   }

   /**
    * Get the internal property key value set
    * 
    * @return the property datastructure
    */
   public synchronized final HashMap<String, Object> getProperties()
   {
      // Lazy creation keeps images without properties free of a map until first use.
      if (properties == null)
      {
         properties = new HashMap<String, Object>();
      }
      return this.properties;
   }

   /**
    * @param properties0 new properties to set. use this advanced method with caution
    */
   public void setProperties(HashMap<String, Object> properties0)
   {
      // Stores the given map itself, not a copy; null is allowed and is replaced by an empty map
      // on the next access.
      this.properties = properties0;
   }

   /**
    * Fast appending of the objects properties to this one. Existing entries with the same key are
    * overwritten
    * 
    * @param other the properties to copy to this object
    */
   public final void copyPropertiesFrom(PropertyHolder other)
   {
      // An empty exclusion list copies every key, including "trafo".
      copyNamedPropertiesFrom(other, EMPTY_NAMES);
   }

   /**
    * Fast appending of the objects properties to this one. Existing entries with the same key are
    * overwritten, the transform of the other object is appended to this one
    * 
    * @param other the properties to copy to this object
    * @param trafos the trafo to append at last in this image
    */
   public final void copyPropertiesAndTransforms(PropertyHolder other, ITransform... trafos)
   {
      HashMap<String, Object> otherProperties = other.getProperties();
      // "trafo" is excluded here so it is appended to this holder's transform instead of
      // overwriting it.
      copyPropertiesExcept(otherProperties, "trafo");
      // Throws ClassCastException if the "trafo" entry is not an ITransform.
      ITransform trafo = (ITransform) otherProperties.get("trafo");
      // Order matters: the other holder's transform is appended before the extra trafos.
      appendTransform(trafo);
      appendTransform(trafos);
   }

   /**
    * Fast appending of the objects properties to this one. Existing entries with the same key are
    * overwritten
    * 
    * @param other the properties to copy to this object
    * @param name the names of properties that are excluded from the copy
    */
   public final void copyNamedPropertiesFrom(PropertyHolder other, String... name)
   {
      copyPropertiesExcept(other.getProperties(), name);
   }

   /**
    * Fast appending of the objects properties to this one. Existing entries with the same key are
    * overwritten
    * 
    * @param othProperties the properties to copy to this object
    */
   public final void mergeProperties(HashMap<String, Object> othProperties)
   {
      copyPropertiesExcept(othProperties, EMPTY_NAMES);
   }

   /**
    * Fast appending of the objects properties to this one. Existing entries with the same key are
    * overwritten
    * 
    * @param othProperties the properties to copy to this object
    * @param name the names of properties that are excluded from the copy
    */
   private void copyPropertiesExcept(HashMap<String, Object> othProperties, String... name)
   {
      HashMap<String, Object> newProperties = getProperties();
      for (Map.Entry<String, Object> prop : othProperties.entrySet())
      {
         boolean skip = false;
         String key = prop.getKey();
         for (String n : name) {
            // Linear scan per key; exclusion lists are expected to be short.
            if (n.equals(key))
            {
               skip = true;
               break;
            }
         }
         if (!skip)
         {
            // Values are shared by reference, and an existing key is overwritten.
            newProperties.put(prop.getKey(), prop.getValue());
         }
      }
   }

   /**
    * get an object defined by a key in the properties
    * 
    * @param namePath the name of the object in the map to use for the get operation
    * @return the object addressed by name
    */
   public Object getProperty(String namePath)
   {
      return getProperties().get(namePath);
   }

   /**
    * remove an object defined by a key in the properties
    * 
    * @param namePath the name of the object in the map to remove
    */
   public void removeProperty(String namePath)
   {
      getProperties().remove(namePath);
   }

   /**
    * set an object defined by a key in the properties
    * 
    * @param namePath the name of the object in the map to set
    * @param value the object to set at the name
    */

   public void setProperty(String namePath, Object value)
   {
      getProperties().put(namePath, value);
   }

   /**
    * @return the current transform, an identity transform is set and returned if none exists
    */
   public ITransform getTransform()
   {
      // Reading the transform has a side effect: a missing one is stored as an identity.
      ITransform trafo = (ITransform) getProperty("trafo");
      if (trafo == null)
      {
         trafo = new TransformIdent();
         setTransform(trafo);
      }
      return trafo;
   }

   /**
    * Set the 2D transform to the local image coordinates
    * 
    * @param affine the transform to use
    */
   public void setTransform(ITransform affine)
   {
      setProperty("trafo", affine);
   }

   /**
    * Append a transform list to the trafos. The call is mathematically defined and the single
    * transforms are calculated in the order given
    * 
    * @param trafos the list of transforms to push into the trafo property
    */
   public final void appendTransform(ITransform... trafos)
   {
      // Reads the raw property, so no identity is stored first; a missing transform reaches concat
      // as null.
      setTransform(TransformUtil.concat((ITransform) getProperty("trafo"), trafos));
   }
}
