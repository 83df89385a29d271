package de.seltarel.api.types;

import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.evdetix.citlab.util.types.DictOccurrence;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Non exclusive dictionary container.
 */
public class TEDdictMod implements TEDdict
{
    private static final long serialVersionUID = 1L;

    /**
     * Retrieve a new instance of a TEDdict object.
     *
     * @return New instance
     */
    public static TEDdictMod newInstance()
    {
        // Post-increment, so the first id is DictMod0, then DictMod1. This counter is separate
        // from the one in TEDdictStd, whose ids start with Dict.
        return new TEDdictMod("DictMod" + idCounter++);
    }

    /**
     * ID generator
     */
    private static int idCounter = 0;

    /**
     * ID of the dictionary
     */
    public final String id;
    /**
     * Populated list
     */
    private final TreeSet<String> items;

    /**
     * New instance for local creation
     */
    private TEDdictMod(final String dictID)
    {
        super();
        this.id = dictID;
        // TreeSet keeps items sorted and unique. Adding null throws NullPointerException.
        this.items = new TreeSet<String>();
    }

    /**
     * Add item to dictionary
     *
     * @param item The item to be added
     *
     * @return Returns {@code true} if added, {@code false} if not
     */
    @Override
    public boolean addItem(String item)
    {
        // A duplicate returns false and leaves the set unchanged.
        return items.add(item);
    }

    /**
     * Remove item from dictionary
     *
     * @param item The item to be deleted
     *
     * @return Returns {@code true} if removed, {@code false} if not
     */
    @Override
    public boolean removeItem(String item)
    {
        return items.remove(item);
    }

    /**
     * Add multiple items to the dictionary
     *
     * @param itemCollection The collection containing the items
     */
    @Override
    public void addItems(Collection<String> itemCollection)
    {
        items.addAll(itemCollection);
    }

    /**
     * The items in this dictionary
     *
     * @return The items as collection
     */
    @Override
    public Collection<String> getItems()
    {
        // Returns the live set, so changes made by callers go straight into this dictionary.
        return items;
    }

    @Override
    public DictOccurrenceBase getDictOccurrence()
    {
        // Creates a new DictOccurrence on every call. Unlike TEDdictStd, the dictionary does not
        // freeze afterwards.
        return new DictOccurrence(items);
    }

    /**
     * Clear the complete item list
     */
    @Override
    public void clear()
    {
        items.clear();
    }

    @Override
    public int size()
    {
        return items.size();
    }

    @Override
    public String getRegexDictID()
    {
        // For id DictMod3 this yields [[:DictMod3:]].
        return "[[:" + id + ":]]";
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public void setUnmodifiable()
    {
        // no need to do something there because this instance is modifiable by definition
    }
}
