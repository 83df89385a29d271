package com.belmezo.misc.types;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A FiFo-based-map that drop a firstly inserted element for a newly added one
 * if it exceeds a maximum size.
 * <p/>
 * <DT> Data structures:
 * <DD> linked hashtable
 */
public class FifoLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Max size: -1 if it is an boundless map, else a positive value of max elements
     */
    private int size = -1;
    private IDroppedCallback<V> callback;

    public FifoLinkedHashMap() {
        super();
    }

    /**
     * CTOR. With size.
     *
     * @param argSize size of map
     */
    public FifoLinkedHashMap(final int argSize) {
        super();

        // Zero or a negative size leaves the map unbounded.
        size = argSize;
    }

    /**
     * CTOR. With size and call back.
     *
     * @param argSize     size of map
     * @param argCallBack to call back
     */
    public FifoLinkedHashMap(final int argSize, final IDroppedCallback<V> argCallBack) {
        super();

        size = argSize;
        callback = argCallBack;
    }

    /**
     * Drops the first inserted object if max size > 0 is reached.
     * ATTENTION: This is a synchronized method. NOTE THIS SWITCH FOR PERFORMANCE!!!
     *
     * @param key   key
     * @param value value
     * @return see {@link LinkedHashMap#put} return value
     */
    @Override
    public synchronized V put(final K key, final V value) {

        // rmv if needed
        if (!containsKey(key) && size > 0 && size() >= size) {
            // Evicts the oldest key only when a new key would pass the bound, e.g. with size 2
            // holding a, b, putting c drops a, while putting b again drops nothing.
            remove(keySet().iterator().next());
        }

        // add
        V t = remove(key);
        super.put(key, value);

        // return
        return t;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // Bulk insertion is refused; entries go in one at a time through put.
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * Sets the callback for dropped elements.
     *
     * @param argCallBack the callback
     * @see IDroppedCallback
     */
    public void setDroppedCallback(final IDroppedCallback<V> argCallBack) {

        callback = argCallBack;
    }

    /**
     * Callback for elements dropped when exceeding the
     * maximum size of the map.
     *
     * @param <V> value type
     */
    public interface IDroppedCallback<V> {
    }
}
