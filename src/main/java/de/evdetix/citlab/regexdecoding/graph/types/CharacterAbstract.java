package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

/**
 * Base of the node characters. Subclasses define equals and hashCode; operators, dictionaries and
 * group names shadow value and hand a space to this constructor.
 */
public abstract class CharacterAbstract implements IMyCharacter {

    private static final long serialVersionUID = 1L;

    protected final char value;

    public CharacterAbstract(char value) {
        this.value = value;
    }

    @Override
    public char getChar() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Returns 0 exactly when equals is true (lookups such as ArrayUtil.indexOf rely on it);
     * otherwise orders by class, then by text.
     */
    @Override
    public int compareTo(IMyCharacter o) {
        if (equals(o)) {
            return 0;
        }
        int c = getClass().getName().compareTo(o.getClass().getName());
        if (c == 0) {
            c = toString().compareTo(o.toString());
        }
        if (c == 0) {
            c = System.identityHashCode(this) < System.identityHashCode(o) ? -1 : 1;
        }
        return c;
    }
}
