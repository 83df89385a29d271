package com.belmezo.misc.types;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores objects for reuse - a HashMap from the objects to their identity.
 * {@link #get(Object)} returns the stored, equal instance, or stores and returns the given one.
 * <p>
 * Use like a cache to share certain immutable objects.
 * <p/>
 * <DT> Multithreading/Atomicity:
 * <DD> not ensured
 * <DT> Base exceptions:
 * <DD> {@code Runtime} per request
 */
public class IdempotentCache<T> extends HashMap<T, T> {

    @Override
    public T get(Object key) {
        // A miss stores key as its own key and value, so the first instance seen becomes the shared
        // one; even a lookup can change the map.
        T cached = super.get(key);
        if (cached != null) {
            key = cached;
        } else {
            put((T) key, (T) key);
        }
        return (T) key;
    }

    /**
     * Co calls {@link #get(Object)} per element, but reuses a {@link java.lang.reflect.Array} instance.
     *
     * @param reuse  to save space
     * @param orig   array content reference to glue
     * @return {@code reuse} if not {@code null} and sizable, else a more-like {@code orig} new instance
     */
    public T[] get(T[] reuse, T[] orig) {
        T[] ret = null;

        // common shortcuts
        if (orig == null || orig.length == 0) {
            // Null or empty input is returned as is and reuse is left untouched.
            return orig;
        }

        // make fresh instance if given one not reusable
        if (reuse == null || reuse.length < orig.length) {
            // The element type comes from the first element's class, so orig[0] must not be null
            // and later elements must fit that type.
            ret = (T[]) Array.newInstance(orig[0].getClass(), orig.length);
        } else {
            // A longer reuse array keeps its slots past orig.length unchanged.
            ret = reuse;
        }

        // create to reuse
        for (int i = 0; i < orig.length; ++i) {
            ret[i] = get(orig[i]);
        }
        return ret;
    }

    /**
     * Co calls {@link #get(Object)} per element, but reuses a {@link Collection} instance.
     * Recovers for this update {@code reuse} with new content.
     * <p/>
     * WARNING: instantiating on runtime of a given {@code orig}.class - what should
     * be able to granted after cleaning it, but could lead to potential erros (illegal size, missing types).
     *
     * @param reuse  to save space
     * @param orig   array content reference to glue
     * @return {@code reuse} if not {@code null}d, else a more-like {@code orig} new instance
     */
    public Collection<T> get(Collection<T> reuse, Collection<T> orig) {
        Collection ret = null;

        // common shortcuts
        if (orig == null) {
            return orig;
        }

        // make fresh instance if given one not reusable
        try {

            // make fresh
            Collection orig2 = null;
            if (reuse != null) {
                if(orig == reuse) {
                    // When reuse is orig its contents are copied first, since the clear() below
                    // would otherwise empty the source.
                    orig2 = new ArrayList(orig);
                    ret = reuse;
                } else {
                    orig2 = orig;
                    ret = reuse;
                }
            } else {
                // Requires a public no-argument constructor on orig's class; checked failures are
                // rethrown as RuntimeException.
                ret = (Collection) orig.getClass().newInstance();
                orig2 = orig;
            }
            ret.clear();

            // create to reuse
            for (Object o : orig2) {
                ret.add(get((T) o));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // done
        return ret;
    }

    /**
     * Co calls {@link #get(Object)} per element.
     *
     * @param reuse  to save space
     * @param orig   array content reference to glue
     * @return {@code reuse} if not {@code null}d, else a more-like {@code orig} new instance
     */
    public Map<T, T> get(Map<T, T> reuse, Map<T, T> orig) {
        Map ret = null;

        // common shortcuts
        if (orig == null) {
            return orig;
        }

        // make fresh instance if given one not reusable
        try {

            // make fresh
            if (reuse != null) {
                // clear() would empty the source when reuse is orig, so it runs only for a
                // different map.
                if(orig != reuse) {
                    ret = reuse;
                    ret.clear();
                } else {
                    ret = reuse;
                }
            } else {
                ret = (Map) orig.getClass().newInstance();
            }

            // create to reuse
            for (Map.Entry<T,T> a : orig.entrySet()) {
                // Keys and values both go through this cache.
                ret.put(get(a.getKey()), get(a.getValue()));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // done
        return ret;
    }
}
