package com.belmezo.misc.types;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Bidirectional map for symbol and a string to act as compliance between them.
 * <p/>
 * <DT> Multithreading/Atomicity:
 * <DD> {@code get,put,remove} and the single-char {@code contains} are guarded and therefore atomic, per instance
 * <DT> Data structures:
 * <DD> linked hashmaps
 */
public class CharMap<K> implements Serializable {
    private static final long serialVersionUID = 1L;

    // must be initialized before the converters below register themselves
    private static final HashMap<Class, Converter> converters = new HashMap<Class, Converter>();

    static {
        // Each Converter registers itself in converters from its constructor; the subclasses only
        // widen the short to the primitive that valueOf takes.
        new Converter(Short.class, short.class) {
            @Override
            public final Object convert(short s) {
                return s;
            }
        };
        new Converter(Integer.class, int.class) {
            @Override
            public final Object convert(short s) {
                return (int) s;
            }
        };
        new Converter(Long.class, long.class) {
            @Override
            public final Object convert(short s) {
                return (long) s;
            }
        };
        new Converter(Character.class, char.class) {
            @Override
            public final Object convert(short s) {
                return (char) s;
            }
        };
    }

    // fwd/bwd lookups
    protected LinkedHashMap<K, LinkedHashSet<Character>> fwdMap = new LinkedHashMap<K, LinkedHashSet<Character>>();
    /**
     * fwdMap keeps each key's chars in insertion order; bwdMap maps each char back to a key.
     */
    protected LinkedHashMap<Character, K> bwdMap = new LinkedHashMap<Character, K>();

    /**
     * Filled only around serialization: writeObject builds it from fwdMap and readObject rebuilds
     * both lookups from it.
     */
    private HashMap<K, String> shortMap;

    /**
     * Transient and set only by the short-array constructor, which uses it to turn encoded shorts
     * into keys.
     */
    private transient Converter converter;

    public CharMap() {
    }

    public CharMap(CharMap<K> copyFrom) {
        // Keys are copied in natural order, so K must be Comparable, and the copy's key order can
        // differ from the source's insertion order.
        TreeSet<K> ks = new TreeSet<K>();
        ks.addAll(copyFrom.fwdMap.keySet());
        for (K k : ks) {
            // Each char set is copied, so later puts on either map leave the other's sets
            // unchanged.
            fwdMap.put(k, new LinkedHashSet<Character>(copyFrom.fwdMap.get(k)));
        }
        for (Character c : copyFrom.bwdMap.keySet()) {
            bwdMap.put(c, copyFrom.bwdMap.get(c));
        }
    }

    /**
     * Ctor based on an encoded content.
     *
     * @param array  encoded content, must have a length of mod.2
     * @param offset within {@code array}
     * @param length end index within {@code array}
     * @param clazz  the key type
     */
    public CharMap(short[] array, int offset, int length, Class<?> clazz) {
        // Reads <char, key> pairs of shorts; length is an end index, and the span must hold whole
        // pairs, e.g. {65, 3} maps 'A' to key 3.
        while (offset < length) {
            Character ch = (char) array[offset++];
            short n = array[offset++];

            // lazily resolve the converter
            if (converter == null) {
                // Only Short, Integer, Long and Character keys have a converter; an empty span
                // never checks clazz.
                converter = converters.get(clazz);
                if (converter == null) {
                    throw new IllegalArgumentException("not pepared to use keys of type " + clazz);
                }
            }
            Object nObj = converter.valueOf(n);

            // put
            bwdMap.put(ch, (K) nObj);
            LinkedHashSet<Character> fwd = fwdMap.get(nObj);
            if (fwd == null) {
                fwdMap.put((K) nObj, fwd = new LinkedHashSet<Character>());
            }
            fwd.add(ch);
        }
    }

    /**
     * @return a good, prime hash
     */
    @Override
    public int hashCode() {
        // Map hash codes ignore insertion order, matching equals, which compares the same two
        // maps.
        return ((/*seed*/(fwdMap != null ? fwdMap.hashCode() : 0) + 119) * 17) +
                (bwdMap != null ? bwdMap.hashCode() : 0);
    }

    /**
     * Equality of both lookups.
     */
    @Override
    public boolean equals(Object obj) {

        // format ok, same class?
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        // same inner stuff?
        CharMap<K> cmp = (CharMap<K>) obj;
        // Map and set equality ignore order, so two maps with the same pairs are equal even if the
        // first char per key, which convertString uses, differs.
        if ((fwdMap == cmp.fwdMap || fwdMap != null && fwdMap.equals(cmp.fwdMap)) &&
                (bwdMap == cmp.bwdMap || bwdMap != null && bwdMap.equals(cmp.bwdMap))) {
            return true;
        }

        // no

        return false;
    }

    /**
     * These iterators and sets are live views over the lookups and are not taken under the
     * instance lock.
     */
    public Iterator<K> getKeyIterator() {
        return fwdMap.keySet().iterator();
    }

    public Iterator<Character> getValueIterator() {
        return bwdMap.keySet().iterator();
    }

    public Set<Character> getValues() {
        return bwdMap.keySet();
    }

    public Set<K> keySet() {
        return fwdMap.keySet();
    }

    public synchronized boolean containsKey(K o) {
        return fwdMap.containsKey(o);
    }

    public synchronized boolean containsValue(char ch) {
        return bwdMap.containsKey(ch);
    }

    /**
     * Tests for containment of mapping of all characters within {@code chars}
     *
     * @param chars to check
     * @return {@code true} if all characters are under one key, else {@code false}
     */
    public boolean containsValue(String chars) {

        // common stuff
        if (chars == null || chars.length() == 0) {
            // Null or empty input gives false, not a vacuous true.
            return false;
        }

        // check consistency
        K first = getKey(chars.charAt(0));
        if (first == null) {
            return false;
        }

        // check uniqueness
        for (int i = 1; i < chars.length(); ++i) {
            // An unmapped char yields null, which never equals first.
            K other = bwdMap.get(chars.charAt(i));
            if (!first.equals(other)) {
                return false;
            }
        }
        return true;
    }

    /**
     * If not already all in use.
     *
     * @param k  ke
     * @param ch character
     * @return weather {@code ch} could be added
     */
    public synchronized boolean put(K k, char ch) {
        // A char can belong to only one key; it is refused here even when it is already under k.
        if (containsValue(ch)) {
            return false;
        }
        LinkedHashSet<Character> ret = fwdMap.get(k);
        if (ret == null) {
            ret = new LinkedHashSet<Character>();
        }
        boolean put = ret.add(ch);
        fwdMap.put(k, ret);
        bwdMap.put(ch, k);
        return put;
    }

    /**
     * Puts the whole string at once.
     *
     * @param k    ke
     * @param chs characters
     * @return weather characters could be added
     */
    public synchronized boolean put(K k, String chs) {
        if (k == null || chs == null || chs.length() == 0) {
            return false;
        }

        // check if allowed
        for (int i = 0; i < chs.length(); ++i) {
            // Every char is checked before any is written, so a conflict leaves the map unchanged;
            // chars already under k are allowed.
            K other = bwdMap.get(chs.charAt(i));
            if (other != null && !other.equals(k)) {
                return false;
            }
        }

        // put it
        LinkedHashSet<Character> ret = fwdMap.get(k);
        if (ret == null) {
            ret = new LinkedHashSet<Character>();
        }
        // The result is true if at least one char was new to k, e.g. put(1, "ab") then put(1,
        // "bc") returns true, repeating "ab" returns false.
        fwdMap.put(k, ret);
        boolean put = false;
        for (int i = 0; i < chs.length(); ++i) {
            put |= ret.add(chs.charAt(i));
            bwdMap.put(chs.charAt(i), k);
        }
        return put;
    }

    public synchronized boolean remove(K k, char ch) {
        LinkedHashSet<Character> remove = fwdMap.get(k);
        if (remove == null) {
            return false;
        }
        boolean rc = remove.remove(ch);
        if (rc) {
            bwdMap.remove(ch);
        }
        // When the set becomes empty the key itself is dropped, and the result is whether k was
        // present.
        return remove.isEmpty() ? fwdMap.remove(k) != null : rc;
    }

    public synchronized boolean remove(K k, String chs) {
        LinkedHashSet<Character> remove = fwdMap.get(k);
        if (remove == null) {
            // A missing key acts as an empty set, so the loop removes nothing from bwdMap.
            remove = new LinkedHashSet<Character>();
        }

        boolean rc = false;
        for (int i = 0; i < chs.length(); ++i) {
            if (remove.remove(chs.charAt(i))) {
                rc = true;
                bwdMap.remove(chs.charAt(i));
            }
        }
        if (remove.isEmpty()) {
            fwdMap.remove(k);
        }
        return rc;
    }

    /**
     * Symbolic string build from underlying lookup.
     *
     * @param k the lookup-key
     * @return chars from the appropriate set, or {@code null} if key not in this map
     */
    public synchronized String get(K k) {
        LinkedHashSet<Character> sche = fwdMap.get(k);
        if (sche == null) {
            return null;
        }

        // Chars come out in insertion order, so the result fed back to put(k, String) rebuilds the
        // same set.
        StringBuilder sbr = new StringBuilder();
        for (Character cr : sche) {
            sbr.append(cr);
        }
        return sbr.toString();
    }

    /**
     * Characters set for a single lookup key.
     *
     * @param t the lookup-key
     * @return chars from the appropriate set, or {@code null} if key not in this map
     * @see #get(Object)
     */
    public synchronized LinkedHashSet<Character> getValueSet(K t) {
        // Returns the internal set itself; changes made through it are not reflected in bwdMap.
        return fwdMap.get(t);
    }

    /**
     * Reverse lookup
     *
     * @param ch char
     * @return appropriate key or {@code null} if not in this map
     */
    public synchronized K getKey(char ch) {
        return bwdMap.get(ch);
    }

    /**
     * Translates a character array to another using this mapping: each character is replaced by the
     * first character mapped to its key.
     *
     * @param s character sequence to translate
     * @return translated character sequence
     */
    public synchronized String convertString(String s) {
        StringBuilder sbr = new StringBuilder();
        for (char c : s.toCharArray()) {
            K code = this.getKey(c);
            // Uses the first char inserted for the key, e.g. with 1 => {a, A} both 'a' and 'A'
            // become 'a'; every char of s must be mapped.
            sbr.append(fwdMap.get(code).iterator().next());
        }
        return sbr.toString();
    }

    @Override
    public String toString() {
        StringBuilder sbr = new StringBuilder();
        sbr.append("[forward lookup: ");
        // len marks the end of the header, so a comma goes only before the second and later
        // entries.
        int len = sbr.length();
        for (K key : fwdMap.keySet()) {
            if (sbr.length() > len) {
                sbr.append(",");
            }
            sbr.append("[").append(key).append("=>").append(fwdMap.get(key)).append("]");
        }
        sbr.append(", reverse lookup: ");
        len = sbr.length();
        for (Character key : bwdMap.keySet()) {
            if (sbr.length() > len) {
                sbr.append(",");
            }
            sbr.append("[").append(bwdMap.get(key)).append("<==").append(key).append("]");
        }
        sbr.append("]");

        return sbr.toString();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // When shortMap was written, both lookups are rebuilt from it through put in key order,
        // replacing the maps read by defaultReadObject.
        if (shortMap != null) {
            fwdMap = new LinkedHashMap<K, LinkedHashSet<Character>>();
            bwdMap = new LinkedHashMap<Character, K>();

            TreeSet<K> ks = new TreeSet<K>();
            ks.addAll(shortMap.keySet());
            for (K key : ks) {
                put(key, shortMap.get(key));
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

        // convert
        shortMap = new HashMap<K, String>();
        for (K key : fwdMap.keySet()) {
            shortMap.put(key, get(key));
        }

        // serialize
        out.defaultWriteObject();

        // used once
        shortMap = null;
    }

    /**
     * To shorts.
     *
     * @return a short [target] array size
     */
    public short getShortArrayLength() {
        // Two shorts per mapped char, e.g. 3 chars give 6; past 16383 chars the short cast wraps.
        return (short) (bwdMap.size() * 2);
    }

    /**
     * Writes the mapping as {@code <char,key>} pairs of shorts.
     *
     * @param target array to write in (zero based)
     * @param offset index in {@code target}
     * @return offset at end of writing
     */
    public int toShortArray(short[] target, int offset) {

        // <char,short> tuples
        for (Map.Entry<Character, K> ent : bwdMap.entrySet()) {
            // Pairs follow bwdMap insertion order; the char keeps its 16 bits, and keys must be
            // Numbers whose value fits in a short.
            target[offset++] = (short) (char) ent.getKey();
            target[offset++] = ((Number) ent.getValue()).shortValue();
        }

        // done;-)
        return offset;
    }

    /**
     * Prepares content.
     *
     * @return [offset=0] array
     */
    public short[] toShortArray() {
        // Produces the layout read by CharMap(short[], Class), e.g. 'A' under key 3 gives {65, 3}.
        short[] ret = new short[getShortArrayLength()];
        toShortArray(ret, 0);
        return ret;
    }

    /**
     * Convenience ctor.
     *
     * @param array  encoded content, must have a length of mod.2
     * @param clazz  the key type
     * @see #CharMap(short[], int, int, Class)
     */
    public CharMap(short[] array, Class<?> clazz) {
        this(array, 0, array.length, clazz);
    }

    /**
     * Converts an encoded short into a key of a given type via its {@code valueOf} method.
     */
    private static abstract class Converter {

        Method method;

        /**
         * @param type   key type
         * @param primit primitive type taken by {@code valueOf}
         */
        Converter(Class type, Class primit) {
            try {
                // Finds the static valueOf taking the primitive, e.g. Integer.valueOf(int);
                // registration happens only if it exists.
                method = type.getMethod("valueOf", primit);
                // Needs converters to be initialized before the static block creates the
                // instances.
                converters.put(type, this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Convert it.
         *
         * @param n encoded value
         * @return key
         */
        final Object valueOf(short n) {
            try {
                // valueOf is static, so the receiver is null; convert supplies the widened
                // argument.
                return method.invoke(null, convert(n));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Short to the primitive argument of {@code valueOf}.
         *
         * @param n elem
         * @return boxed primitive
         */
        abstract Object convert(short n);
    }
}
