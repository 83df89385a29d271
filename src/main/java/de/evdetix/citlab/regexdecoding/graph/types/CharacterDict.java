/*
 * Wraps a dictionary name as a graph character: equality and hashing use the name, and toString
 * shows it. getChar always throws, so callers must read the name through getDictName instead.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

/**
 * CharacterDict stores dictionaries.
 */
public class CharacterDict extends CharacterAbstract {

    /**
     * Hides the inherited value field; the superclass only receives a blank.
     */
    private final String value;

    /**
     * Assign given dictionary to the CharacterDict.
     *
     * @param dict
     */
    public CharacterDict(String dict) {
        super(' ');
        this.value = dict;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.value.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CharacterDict other = (CharacterDict) obj;
        // Two instances whose names are both null count as equal.
        return this.value == null ? other.value == null : this.value.equals(other.value);
    }

    @Override
    public char getChar() {
        throw new RuntimeException("Dictoperator cannot return chars.");
    }

    public String getDictName() {
        return value;
    }

}
