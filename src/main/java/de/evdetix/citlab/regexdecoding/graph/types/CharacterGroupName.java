/*
 * Carries a group name as a graph character, compared and hashed by the name alone and printed as
 * that name; getChar throws, so the name is read only through getGroupName.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

public class CharacterGroupName extends CharacterAbstract {

    private final String value;

    public CharacterGroupName(String value) {
        // Only a blank goes to the superclass; the name lives in the field below.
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
        hash = 53 * hash + value.hashCode();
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
        final CharacterGroupName other = (CharacterGroupName) obj;
        // The double negation reduces to null-safe equality of the two names.
        return !(this.value == null ? other.value != null : !this.value.equals(other.value));
    }

    public String getGroupName() {
        return value;
    }

    @Override
    public char getChar() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
