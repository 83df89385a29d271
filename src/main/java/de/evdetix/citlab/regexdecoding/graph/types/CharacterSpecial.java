/*
 * Holds a special char, the type that NFAState.getMetaChars picks out; hashing and equality use
 * the stored char and the exact class.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

/**
 * CharacterSpecial stores special characters.
 */
public class CharacterSpecial extends CharacterAbstract {

    /**
     * Assign given char to the CharacterSpecial.
     *
     * @param value
     */
    public CharacterSpecial(char value) {
        super(value);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For char code 10 the hash is 53 * 7 + 10 = 381.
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
        final CharacterSpecial other = (CharacterSpecial) obj;
        return this.value == other.value;
    }

}
