/*
 * Common contract for every node in the document tree: a string ID plus a local int ID, key-based
 * properties, attached dictionaries and recognition results.
 */
package de.seltarel.api.types;

import java.util.List;
import java.util.Set;

public interface TEDbase
{
    void addDict(TEDdict dict);

    String getID();

    int getLocalID();

    Object getProperty(String key);

    Object getProperty(String key, boolean searchUpHierarchy);

    TEDresult getResult();

    TEDresult getResult(TEDregex pattern);

    TEDresult getResult(String id);

    List<TEDresult> getResults();

    List<TEDresult> getResults(TEDregex pattern);

    boolean hasProperties(String key);

    boolean hasProperty(String key, Object value);

    /**
     * Sets any number of values for one key; the three leading flags are given on each call rather
     * than stored.
     */
    void property(Boolean isDirty, Boolean removeIfNull, boolean localOnly, String key, Object... values);

    Set<String> propertyKeySet();

    void removeDict(TEDdict dict);

    void setReference(String name, double value);

}
