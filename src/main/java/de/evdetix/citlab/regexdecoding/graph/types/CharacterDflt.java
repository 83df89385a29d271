/*
 * Holds a plain character for graph edges, with equality on the stored char and the exact class,
 * so a CharacterDflt never equals a CharacterSpecial holding the same char.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

/**
 * CharacterDflt stores default characters.
 */
public class CharacterDflt extends CharacterAbstract {

    /**
     * Assign given char to the CharacterDflt.
     *
     * @param value
     */
    public CharacterDflt(char value) {
        super(value);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For 'a' (97) the hash is 53 * 7 + 97 = 468.
        hash = 53 * hash + this.value;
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
        final CharacterDflt other = (CharacterDflt) obj;
        return this.value == other.value;
    }

}
