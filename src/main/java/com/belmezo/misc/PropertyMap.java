package com.belmezo.misc;

import com.belmezo.misc.logging.Logger2;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Holds a set of properties (variables).
 *
 */
public final class PropertyMap
{
    /**
     * Maps each property name to the map that produces it. A map that produces a key itself points
     * to itself, and that self-entry is where getVariant stops.
     */
    public final LinkedHashMap<String, PropertyMap> producers = new LinkedHashMap<String, PropertyMap>();
    /**
     * Holds values only for keys this map produces itself. A null entry records a property that
     * was added with a null value.
     */
    private final LinkedHashMap<String, Variant> variants = new LinkedHashMap<String, Variant>();

    private final String ownerName;

    /**
     * Constructor.
     * @param ownerName name of object that owns this PropertyMap (used in logging)
     */
    public PropertyMap(String ownerName)
    {
        this.ownerName = ownerName;
    }

    /**
     * Does a property with a given name exist.
     * @param name  a property name.
     * @return true if a property with a given name exists, false otherwise.
     */
    public final boolean hasProperty(String name)
    {
        // Also true for keys merged in from other maps, not just for keys this map produces.
        return producers.containsKey(name);
    }

    /**
     * Merge in producers from another PropertyMap, if the corresponding properties are not already provided by this one.
     * @param other the PropertyMap to be merged into this one.
     *
     * @return true if all the properties from other instance were successfully merged, false otherwise.
     */
    public final boolean mergeProducers(PropertyMap other)
    {
        boolean success = true;
        // The first producer wins. Keys that are already present keep their producer, but the
        // remaining keys are still merged, so false means a partial merge.
        for (String key : other.producers.keySet())
        {
            if (this.producers.containsKey(key))
            {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN,
                        "property " + key + " is already produced by " + this.ownerName);
                success = false;
            }
            else
            {
                // Stores other itself, not other's producer, so lookups pass through other's own
                // producers entry.
                this.producers.put(key,  other);
            }
        }
        return success;
    }

    /**
     * Add single property to producer list.
     *
     * @param key
     *            Property name
     * @return true if property was successfully added to the producer list, false if property already exists
     */
    public final boolean addProperty(String key, Object value)
    {
        boolean success = true;
        // A duplicate key is rejected and the existing value is left unchanged.
        if (this.producers.keySet().contains(key))
        {
            Logger2.forTag(getClass().getName()).log(Logger2.WARN,
                    "property " + key + " is already produced by " + this.producers.get(key).ownerName);
            success = false;
        }
        else
        {
            // The self-entry marks this map as the end of the producer chain for key.
            this.producers.put(key, this);
            Variant variant = null;
            if (value == null)
            {
                variants.put(key, null);
            }
            else
            {
                // A Variant passed in is stored as it is, not wrapped, and setName is called on it
                // with key.
                if (value instanceof Variant)
                {
                    variant = (Variant)value;
                }
                else if (value instanceof Boolean)
                {
                    variant = new Variant(((Boolean)value).booleanValue());
                }
                else if (value instanceof Byte)
                {
                    variant = new Variant(((Byte)value).byteValue());
                }
                else if (value instanceof Short)
                {
                    variant = new Variant(((Short)value).shortValue());
                }
                else if (value instanceof Integer)
                {
                    variant = new Variant(((Integer)value).intValue());
                }
                else if (value instanceof Long)
                {
                    variant = new Variant(((Long)value).longValue());
                }
                else if (value instanceof Float)
                {
                    variant = new Variant(((Float)value).floatValue());
                }
                else if (value instanceof Double)
                {
                    variant = new Variant(((Double)value).doubleValue());
                }
                else if (value instanceof String)
                {
                    variant = new Variant((String)value);
                }
                else if (value instanceof Timestamp)
                {
                    variant = new Variant((Timestamp)value);
                }
                else
                {
                    variant = new Variant(value);
                }
                variant.setName(key);
                variants.put(key, variant);
            }
        }

        return success;
    }

    public final Variant getVariant(String key)
    {
        // Returns null for an unknown key or for a property added with null. The walk relies on
        // every chain ending at a map that lists itself.
        PropertyMap owner = this;
        Variant v = null;
        while (true)
        {
            // follow the producer chain until a map produces the key itself
            PropertyMap next = owner.producers.get(key);
            if (next == null) break;
            // PropertyMap does not override equals, so this is an identity check.
            if (next.equals(owner))
            {
                Variant var = owner.variants.get(key);
                if (var != null) v = var;
                break;
            }
            owner = next;
        }

        return v;
    }

    @Override
    public final String toString()
    {
        Set<String> keys = producers.keySet();
        StringBuilder b = new StringBuilder();
        for (String key : keys)
        {
            if (b.length() > 0) b.append(", ");
            // Keys appear in insertion order, merged keys included, as "key=value, key=value".
            // Missing values print as "null".
            b.append(key).append("=").append( (getVariant(key) == null) ? "null" : getVariant(key).getAsString() );
        }

        return b.toString();
    }
}
