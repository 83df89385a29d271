/*
 * Stores an operator char in its own field and passes only a blank up; getChar, toString, hashing
 * and equality all read that own field.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

/**
 * CharacterOperator stores characters, which are used as an operator.
 */
public class CharacterOperator extends CharacterAbstract {

    private final char value;

    /**
     * Assign given char to the CharacterOperator.
     *
     * @param value
     */
    public CharacterOperator(char value) {
        super(' ');
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For '*' (42) the hash is 53 * 7 + 42 = 413.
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
            // The exact-class check keeps an operator from equaling a default or special character
            // with the same char.
            return false;
        }
        final CharacterOperator other = (CharacterOperator) obj;
        return this.value == other.value;
    }

    @Override
    public char getChar() {
        return this.value;
    }

}
