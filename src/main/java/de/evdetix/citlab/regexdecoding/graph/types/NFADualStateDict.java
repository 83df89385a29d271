/*
 * Marks an extra node as a dictionary edge, carrying a changeable dictionary name, empty channels
 * and no meta characters.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.types.IKnotDict;

import java.util.LinkedList;

/**
 * Dictionary edge.
 */
public class NFADualStateDict extends NFADualState implements IKnotDict {

    private static final long serialVersionUID = 1;

    private String dictname;

    public NFADualStateDict(int id, String dictname, NFAState before, NFAState after) {
        super(id, "", new LinkedList<IMyCharacter>(), before, after);

        this.dictname = dictname;
    }

    @Override
    public String getDictname() {
        return this.dictname;
    }

    public void setDictname(String name) {
        this.dictname = name;
    }

    @Override
    public IMyCharacter[] getMetaChars() {
        // Returns null, not the empty list given to the constructor, so callers must treat null as
        // no meta characters.
        return null;
    }

}
