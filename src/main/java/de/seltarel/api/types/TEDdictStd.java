package de.seltarel.api.types;

import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.evdetix.citlab.util.types.DictOccurrence;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Non exclusive dictionary container.
 */
public class TEDdictStd implements TEDdict
{
    private static final long serialVersionUID = 1L;

    /**
     * Retrieve a new instance of a TEDdict object.
     *
     * @return New instance
     */
    public static TEDdictStd newInstance()
    {
        // Post-increment, so the first id is Dict0. This counter is separate from the one in
        // TEDdictMod.
        return new TEDdictStd("Dict" + idCounter++);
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
    private DictOccurrenceBase dictOccurrence;
    private boolean modifiable;

    /**
     * New instance for local creation
     */
    private TEDdictStd(final String dictID)
    {
        this.id = dictID;
        this.items = new TreeSet<String>();
        // Starts modifiable. Only setUnmodifiable changes the flag, and nothing sets it back.
        this.modifiable = true;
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
        // Every mutator checks the flag. Once it is false, addItem, removeItem, addItems and clear
        // all throw IllegalStateException.
        if (modifiable)
        {
            return items.add(item);
        }
        else
        {
            throw new IllegalStateException("This dictionary is unmodifiable because it is already in use!");
        }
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
        if (modifiable)
        {
            return items.remove(item);
        }
        else
        {
            throw new IllegalStateException("This dictionary is unmodifiable because it is already in use!");
        }
    }

    /**
     * Add multiple items to the dictionary
     *
     * @param itemCollection The collection containing the items
     */
    @Override
    public void addItems(Collection<String> itemCollection)
    {
        if (modifiable)
        {
            items.addAll(itemCollection);
        }
        else
        {
            throw new IllegalStateException("This dictionary is unmodifiable because it is already in use!");
        }
    }

    /**
     * The items in this dictionary
     *
     * @return The items as unmodifiable collection
     */
    @Override
    public Collection<String> getItems()
    {
        // A read-only view: it reflects later changes to the items, but callers cannot modify the
        // dictionary through it.
        return Collections.unmodifiableCollection(items);
    }

    @Override
    public DictOccurrenceBase getDictOccurrence()
    {
        // Built lazily once. Later calls return the same instance.
        if (dictOccurrence == null)
        {
            this.dictOccurrence = new DictOccurrence(this.items);
            // Freezes right after creation, so this class's mutators can no longer change the set
            // handed to DictOccurrence.
            setUnmodifiable();
        }
        return dictOccurrence;
    }

    /**
     * Clear the complete item list
     */
    @Override
    public void clear()
    {
        if (modifiable)
        {
            items.clear();
        }
        else
        {
            throw new IllegalStateException("This dictionary is unmodifiable because it is already in use!");
        }
    }

    @Override
    public int size()
    {
        // Still allowed after freezing, like getItems and the id getters.
        return items.size();
    }

    @Override
    public String getRegexDictID()
    {
        // For id Dict0 this yields [[:Dict0:]].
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
        // One-way: no method makes the dictionary modifiable again.
        this.modifiable = false;
    }
}
