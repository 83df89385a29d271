package de.seltarel.api.types;

import de.seltarel.itrtech.types.DictOccurrenceBase;

import java.io.Serializable;
import java.util.Collection;

/**
 * Implemented by TEDdictStd, which can be frozen, and TEDdictMod, which ignores setUnmodifiable.
 * Once a TEDdictStd is frozen, addItem, removeItem, addItems and clear throw
 * IllegalStateException.
 */
public interface TEDdict extends Serializable
{
    /**
     * Add an item to the dictionary
     *
     * @param item The item to be added
     *
     * @return returns {@code true} if added, {@code false} if not
     */
    boolean addItem(String item);

    /**
     * Remove an item from the dictionary
     *
     * @param item The item to be removed
     *
     * @return Returns {@code true} if removed, {@code false} if not
     */
    boolean removeItem(String item);

    /**
     * Add an arbitrary number of items to the dictionary
     *
     * @param items A collection of items
     */
    void addItems(final Collection<String> items);

    /**
     * Get the items of the dictionary
     *
     * @return The collection of items
     */
    Collection<String> getItems();

    /**
     * TEDdictStd builds the occurrence once and freezes itself on the first call. TEDdictMod
     * builds a new one on every call.
     */
    DictOccurrenceBase getDictOccurrence();

    /**
     * Clears the dictionary
     */
    void clear();

    /**
     * Size of the dictionary
     *
     * @return The size
     */
    int size();

    /**
     * Get the id of this dictionary in the regular expression space. This id is the dictionary's ID wrapped by
     * {@code [[:} and {@code :]]}, e.g. {@code [[:MyDictonaryID:]]}.
     *
     * @return The ID of this dictionary within the regular expression space.
     */
    String getRegexDictID();

    /**
     * Get the ID of this dictionary.
     *
     * @return The ID of this dictionary
     */
    String getID();

    /**
     * Sets this dictionary unmodifiable.
     */
    void setUnmodifiable();
}
