package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.api.types.TEDbase;
import de.seltarel.api.types.TEDchild;
import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDparent;
import de.seltarel.api.types.TEDpart;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * base of the document hierarchy
 * (Document->Page->Block->Line->Part)
 * holding properties and dictionaries
 */
public abstract class Base
        implements TEDbase, Serializable {

    /**
     * The constructor sets this once and setID never changes it, so it keeps the first character
     * of the ID the bean was created with.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The lazy prefix plus matches() makes group 1 the whole run of digits at the end of the ID.
     * For "B0.L12" it yields 12, not 2.
     */
    private static final Pattern localIdPattern = Pattern.compile(".*?(\\d+)");

    private final String prefix;

    /**
     * Maps a property name to its included values in insertion order. A value listed under the
     * same name in exclProps hides it here and hides it when inherited from a parent.
     */
    private final ConcurrentHashMap<String, LinkedHashSet<Object>> inclProps;

    private final ConcurrentHashMap<String, LinkedHashSet<Object>> exclProps;

    /**
     * Keyed by the dictionary's regex ID, so adding a second dictionary with the same regex ID
     * replaces the first.
     */
    private final ConcurrentHashMap<String, TEDdict> dictionaries;

    private String id;

    public Base(String id) {
        this.id = id;
        // The ID must be non-null and non-empty. An empty ID makes charAt(0) throw.
        this.prefix = String.valueOf(id.charAt(0));
        inclProps = new ConcurrentHashMap<>();
        exclProps = new ConcurrentHashMap<>();
        dictionaries = new ConcurrentHashMap<>();
    }

    /**
     * get ID
     *
     * @return ID
     */
    @Override
    public String getID() {
        return id;
    }

    public void setID(String newID) {
        this.id = newID;
    }

    @Override
    public int getLocalID() {
        // The ID must end in a digit. Otherwise matches() is false and group(1) throws
        // IllegalStateException.
        Matcher m = localIdPattern.matcher(id);
        m.matches();
        return Integer.parseInt(m.group(1));
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * add a custom dictionary
     *
     * @param ddict
     */
    @Override
    public void addDict(TEDdict ddict) {
        addDict(ddict, false);
    }

    public void addDict(TEDdict ddict, boolean push) {

        // The same dictionary instance is shared with the language model, the decoder and all
        // children, so it is frozen before any of them see it.
        ddict.setUnmodifiable();

        // Only the non-push path registers at the language model. A missing language model is
        // logged at level WARN, and the dictionary is still stored and propagated.
        if (!push && this instanceof Part) {
            // parts register the dictionary at their language model
            final ILangMod langmod = ((Document) ((Part) this).getPage().getParent()).getOrganizer().getLangMod((Part) this);

            if (langmod != null) {
                langmod.setDict(ddict.getID(), ddict.getDictOccurrence());
            } else {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "no langmod available to add dictionary");
            }
        }

        dictionaries.put(ddict.getRegexDictID(), ddict);

        if (push) {
            // The organizer is found by walking up to the document according to the concrete bean
            // type.
            final RecoConfig organizer = this instanceof Document ? ((Document) this).getOrganizer() : this instanceof Page ? ((Document) ((Page) this).getParent()).getOrganizer() : this instanceof Block ? ((Document) ((Block) this).getPage().getParent()).getOrganizer() : this instanceof Line ? ((Document) ((Line) this).getPage().getParent()).getOrganizer() : this instanceof Part ? ((Document) ((Part) this).getPage().getParent()).getOrganizer() : null;
            // With an organizer that is not a WritingConfig, this path requires the bean to be a
            // Part, or the cast fails.
            final IWritingDecoder wDec = organizer instanceof WritingConfig ? ((WritingConfig) organizer).getWDec(this) : organizer.getWDec((Part) this);

            // update affected writing decoder
            if (!wDec.hasDict(ddict.getRegexDictID())) {
                wDec.setDict(ddict.getID(), new ArrayList(ddict.getItems()));
            }
        }

        // propagate dictionary to children
        if (this instanceof TEDparent && !(this instanceof TEDdocument) && !(this instanceof TEDpart)) {
            for (TEDbase child : ((TEDparent<? extends TEDbase>) this).getChildren()) {
                child.addDict(ddict);
            }
        }
    }

    /**
     * remove a custom dictionary from this
     * bean
     *
     * @param ddict
     */
    @Override
    public void removeDict(TEDdict ddict) {

        // Parts always deregister from their language model. The writing decoder is not touched on
        // removal.
        if (this instanceof Part) {
            final ILangMod langmod = ((Document) ((Part) this).getPage().getParent()).getOrganizer().getLangMod((Part) this);

            if (langmod != null) {
                langmod.removeDict(ddict.getID());
            } else {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "no langmod available to remove dictionary");
            }
        }

        dictionaries.remove(ddict.getRegexDictID());

        // Unlike addDict, removal also descends from a Document; only Parts stop the recursion.
        if (this instanceof TEDparent && !(this instanceof TEDpart)) {
            for (TEDbase child : ((TEDparent<? extends TEDbase>) this).getChildren()) {
                child.removeDict(ddict);
            }
        }
    }

    /**
     * returns all related dictionaries of this
     * bean, keyed by their regex dictionary ID
     *
     * @return Map of dictionaries
     */
    public Map<String, TEDdict> getDictionaries() {
        // This is the live map, not a copy, so changes made by callers affect this bean.
        return dictionaries;
    }

    /**
     * copy dictionaries from one bean to this one
     *
     * @param other other bean (ignored if null)
     */
    public void copyDictionaries(TEDbase other) {
        if (other != null) {
            // The other bean must be a Base. Each dictionary goes through addDict, so subclass
            // overrides and propagation to children apply.
            for (TEDdict ddict : ((Base) other).dictionaries.values()) {
                addDict(ddict);
            }
        }
    }

    /**
     * add property which is inherited down the
     * hierarchy of components
     * (Document->Page->Block->Line->Part)
     *
     * @param incl include property?
     * @param set   set or remove property?
     * @param name  name of property
     * @param value value of property (may be omitted)
     * @see #getProperties(java.lang.String)
     * @see #getProperty(java.lang.String)
     * @see #hasProperties(java.lang.String)
     * @see #hasProperty(java.lang.String, java.lang.Object)
     */
    @Override
    public void property(Boolean incl, Boolean set, boolean combine, String name, Object... value) {
        property(true, incl, set, combine, name, value);
    }

    /**
     * similar to property(Boolean incl, Boolean set, boolean combine, String name, Object... value)
     *
     * @param store boolean to indicate, whether the change should be stored
     *              allows to change many properties before storing
     * @see #property(Boolean, Boolean, boolean, String, Object...)
     * @see #property(boolean, boolean, Boolean, Boolean, boolean, String, Object...)
     */
    public void property(boolean store, Boolean incl, Boolean set, boolean combine, String name, Object... value) {
        property(true, store, incl, set, combine, name, value);
    }

    /**
     * similar to property(boolean store, Boolean incl, Boolean set, boolean combine, String name, Object... value)
     *
     * @param store boolean to indicate, whether the change should be stored
     *              allows to change many properties before storing
     * @see #property(Boolean, Boolean, boolean, String, Object...)
     * @see #property(boolean, Boolean, Boolean, boolean, String, Object...)
     */
    public void property(boolean rec, boolean store, Boolean incl, Boolean set, boolean combine, String name, Object... value) {
        // Allowed argument combinations: a null name only for removal without values, and a null
        // incl only for removal. set == null replaces the values, set == true adds to them, set ==
        // false removes them.
        if (name == null && (set == null || set == true || value.length > 0)) {
            throw new IllegalArgumentException("name == null implies set to be false and value to be empty");
        }

        if (incl == null && (set == null || set == true)) {
            throw new IllegalArgumentException("include == null implies set to be false");
        }

        if (set == null) {

            if (incl) {
                // The old entry is dropped first so the given values replace the previous ones
                // instead of extending them. An empty value array leaves an empty set, which
                // counts as no property.
                inclProps.remove(name);
                if (!inclProps.containsKey(name)) {
                    inclProps.put(name, new LinkedHashSet<>());
                }
                inclProps.get(name).addAll(Arrays.asList(value));
                // A value cannot be both included and excluded. Setting it on one side removes it
                // from the other.
                if (exclProps.containsKey(name)) {
                    LinkedHashSet ex = exclProps.get(name);
                    for (Object val : value) {
                        ex.remove(val);
                    }
                }
            } else {
                exclProps.remove(name);
                if (!exclProps.containsKey(name)) {
                    exclProps.put(name, new LinkedHashSet<>());
                }
                exclProps.get(name).addAll(Arrays.asList(value));
                if (inclProps.containsKey(name)) {
                    LinkedHashSet ex = inclProps.get(name);
                    for (Object val : value) {
                        ex.remove(val);
                    }
                }
            }

        } else if (set) {

            // Adds to the existing values. Repeated values collapse because the set keeps each
            // value once.
            if (incl) {
                if (!inclProps.containsKey(name)) {
                    inclProps.put(name, new LinkedHashSet<>());
                }
                inclProps.get(name).addAll(Arrays.asList(value));
                if (exclProps.containsKey(name)) {
                    LinkedHashSet ex = exclProps.get(name);
                    for (Object val : value) {
                        ex.remove(val);
                    }
                }
            } else {
                if (!exclProps.containsKey(name)) {
                    exclProps.put(name, new LinkedHashSet<>());
                }
                exclProps.get(name).addAll(Arrays.asList(value));
                if (inclProps.containsKey(name)) {
                    LinkedHashSet ex = inclProps.get(name);
                    for (Object val : value) {
                        ex.remove(val);
                    }
                }
            }

        } else {
            // With incl == null, removal acts on both maps. A null name clears everything, and an
            // empty value array drops the whole name.
            if (incl == null) {
                if (name == null) {
                    inclProps.clear();
                    exclProps.clear();
                } else {
                    if (value.length == 0) {
                        inclProps.remove(name);
                        exclProps.remove(name);
                    } else {
                        LinkedHashSet ex = inclProps.get(name);
                        if (ex != null) {
                            for (Object val : value) {
                                ex.remove(val);
                            }
                            // Empty sets are removed so that neither the key nor an empty entry
                            // remains.
                            if (ex.isEmpty()) {
                                inclProps.remove(name);
                            }
                        }
                        ex = exclProps.get(name);
                        if (ex != null) {
                            for (Object val : value) {
                                ex.remove(val);
                            }
                            if (ex.isEmpty()) {
                                exclProps.remove(name);
                            }
                        }
                    }
                }
            } else {
                if (incl) {
                    if (name == null) {
                        inclProps.clear();
                    } else {
                        if (value.length == 0) {
                            inclProps.remove(name);
                        } else {
                            LinkedHashSet ex = inclProps.get(name);
                            if (ex != null) {
                                for (Object val : value) {
                                    ex.remove(val);
                                }
                                if (ex.isEmpty()) {
                                    inclProps.remove(name);
                                }
                            }
                        }
                    }
                } else {
                    if (name == null) {
                        exclProps.clear();
                    } else {
                        if (value.length == 0) {
                            exclProps.remove(name);
                        } else {
                            LinkedHashSet ex = exclProps.get(name);
                            if (ex != null) {
                                for (Object val : value) {
                                    ex.remove(val);
                                }
                                if (ex.isEmpty()) {
                                    exclProps.remove(name);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Combine applies the same change to the whole subtree. Children use the five-argument
        // overload, which always stores.
        if (combine && this instanceof TEDparent && !(this instanceof TEDpart)) {
            for (Object child : ((TEDparent<? extends TEDbase>) this).getChildren()) {
                if (child instanceof TEDbase) {
                    ((TEDbase) child).property(incl, set, combine, name, value);
                }
            }
        }

        //property should be stored only, if that flag is set
        //allows for multiple changes and storage
        if (store) {
            if (this instanceof Document) {
                ((Document) this).getStorage().insertDocument((TEDdocument) this);
            } else {
                // walk up to the containing page and store it
                TEDchild currentChild = (TEDchild) this;
                while (!(currentChild instanceof TEDpage)) {
                    currentChild = (TEDchild) currentChild.getParent();
                }
                ((Document) currentChild.getParent()).getStorage().insertPage((TEDpage) currentChild);
            }
        }
    }

    /**
     * get inclusive properties of this bean
     *
     * @return map of inclusive properties
     * @see #getProperties(java.lang.String)
     * @see #getProperty(java.lang.String)
     * @see #hasProperties(java.lang.String)
     * @see #hasProperty(java.lang.String, java.lang.Object)
     */
    public Map<String, LinkedHashSet<Object>> exportInclProps() {
        Map<String, LinkedHashSet<Object>> map = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashSet<Object>> e : inclProps.entrySet()) {
            // Names starting with "temp." are never exported. The map is new, but the value sets
            // are the bean's own sets.
            if (!e.getKey().startsWith("temp.")) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /**
     * get exclusive properties of this bean
     *
     * @return map of exclusive properties
     * @see #getProperties(java.lang.String)
     * @see #getProperty(java.lang.String)
     * @see #hasProperties(java.lang.String)
     * @see #hasProperty(java.lang.String, java.lang.Object)
     */
    public Map<String, LinkedHashSet<Object>> exportExclProps() {
        Map<String, LinkedHashSet<Object>> map = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashSet<Object>> e : exclProps.entrySet()) {
            if (!e.getKey().startsWith("temp.")) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /**
     * get property of this bean
     *
     * @param name    name
     * @param include inclusive or exclusive?
     * @return property
     * @see #getProperty(java.lang.String, boolean)
     * @see #getProperties(java.lang.String)
     * @see #getProperty(java.lang.String)
     * @see #hasProperties(java.lang.String)
     * @see #hasProperty(java.lang.String, java.lang.Object)
     * @see #property(Boolean, Boolean, boolean, String, Object...)
     */
    public Iterable<Object> getProperties(String name, boolean include) {

        // never check parents for properties here
        // since these are just the properties internal to this bean
        return include ? (!inclProps.containsKey(name) ? toIterable(new LinkedList<>().iterator()) : toIterable(inclProps.get(name).iterator())) : (!exclProps.containsKey(name) ? toIterable(new LinkedList<>().iterator()) : toIterable(exclProps.get(name).iterator()));
    }

    /**
     * @see #getProperties(java.lang.String, boolean)
     */
    @Override
    public Object getProperty(String name) {
        Iterable<Object> properties = getProperties(name);
        // Both iterator() calls return the same one-shot iterator, so next() yields the element
        // hasNext() just confirmed.
        return properties.iterator().hasNext() ? properties.iterator().next() : null;
    }

    /**
     * @see #getProperties(java.lang.String, boolean)
     */
    @Override
    public Object getProperty(String name, boolean checkParent) {
        Iterable<Object> properties = getPropertiesChecked(name, checkParent);
        return properties.iterator().hasNext() ? properties.iterator().next() : null;
    }

    /**
     * get all property names set for this bean
     *
     * @return property names
     * @see #getProperties(java.lang.String, boolean)
     */
    @Override
    public Set<String> propertyKeySet() {

        // An own key is listed only if at least one effective value remains after exclusions,
        // inherited values included.
        Set<String> keySet = new HashSet<>();
        for (String key : inclProps.keySet()) {
            if (hasProperties(key)) {
                keySet.add(key);
            }
        }

        // search parent properties
        if (this instanceof TEDchild) {
            Object parent = ((TEDchild<?>) this).getParent();
            if (parent instanceof TEDbase) {
                // Parent keys are added as the parent reports them, without applying this bean's
                // exclusions.
                keySet.addAll(((TEDbase) parent).propertyKeySet());
            }
        }

        return keySet;
    }

    /**
     * @param name name
     * @return property
     * @see #getProperties(String, boolean)
     * @see #getProperty(String)
     * @see #hasProperties(String)
     * @see #hasProperty(String, Object)
     * @see #property(Boolean, Boolean, boolean, String, Object...)
     * @see #getPropertiesChecked(String, boolean)
     */
    public Iterable<Object> getProperties(String name) {
        return getPropertiesChecked(name, true);
    }

    /**
     * @param name
     * @param checkParent
     * @return property
     * @see #getProperties(String, boolean)
     * @see #getProperty(String)
     * @see #hasProperties(String)
     * @see #hasProperty(String, Object)
     * @see #property(Boolean, Boolean, boolean, String, Object...)
     */
    public Iterable<Object> getPropertiesChecked(String name, boolean checkParent) {

        // Result order is own values first, then ancestor values. Values found at both levels
        // appear twice. Example: parent includes lang={de,en}, and this bean includes lang={fr}
        // and excludes lang={en}, giving [fr, de].
        List<Object> props = new LinkedList<>();

        // search own properties
        if (inclProps.containsKey(name)) {
            LinkedHashSet<Object> p = inclProps.get(name);

            if (exclProps.containsKey(name)) {
                LinkedHashSet exclPropSet = exclProps.get(name);
                for (Object prop : p) {
                    if (!exclPropSet.contains(prop)) {
                        props.add(prop);
                    }
                }
            } else {
                props.addAll(p);
            }
        }

        // search parent properties
        if (this instanceof TEDchild) {
            Object parent = ((TEDchild<?>) this).getParent();
            if (parent instanceof TEDbase) {
                // The recursive call goes all the way up, because each ancestor again adds its own
                // parent's values.
                Iterable<Object> parentProps = ((Base) parent).getPropertiesChecked(name, false);

                // This bean's exclusions also filter inherited values, so a child can mask a value
                // set on its page or document.
                if (exclProps.containsKey(name)) {
                    LinkedHashSet exclPropSet = exclProps.get(name);
                    for (Object prop : parentProps) {
                        if (!exclPropSet.contains(prop)) {
                            props.add(prop);
                        }
                    }
                } else {
                    for (Object prop : parentProps) {
                        props.add(prop);
                    }
                }
            }
        }

        // The returned Iterable can be traversed only once.
        return toIterable(props.iterator());
    }

    /**
     * @param name
     * @return true, if properties of given name are found
     * @see #getProperties(java.lang.String)
     */
    @Override
    public boolean hasProperties(String name) {

        return getProperties(name).iterator().hasNext();
    }

    /**
     * @param name
     * @param value
     * @return true, if specified property found with given name and value
     * @see #getProperties(String, boolean)
     * @see #getProperty(String)
     * @see #hasProperties(String)
     */
    @Override
    public boolean hasProperty(String name, Object value) {
        for (Object val : getProperties(name)) {
            // val.equals is called on each stored value, so every stored value must be non-null.
            if (val.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get set of specified properties from the
     * organizer of the document
     *
     * @return set of specified property names
     */
    public Set<String> getSpecifiedProperties() {

        TEDbase doc = this;
        // Every ancestor up to the Document must be a TEDchild, or the cast fails.
        while (!(doc instanceof Document)) {
            doc = (TEDbase) ((TEDchild<?>) doc).getParent();
        }

        return ((Document) doc).getOrganizer().getSpecifiedProperties();
    }

    /**
     * wrap an Iterator as Iterable
     *
     * @param iterator
     */
    private Iterable<Object> toIterable(final Iterator iterator) {

        // Every call to iterator() returns the same wrapped iterator. A second loop over the
        // result sees nothing, or only what is left.
        return new Iterable<Object>() {

            @Override
            public Iterator<Object> iterator() {
                return iterator;
            }
        };
    }

    public abstract void clear();
}
