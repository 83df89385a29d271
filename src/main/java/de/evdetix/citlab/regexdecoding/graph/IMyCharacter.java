/*
 * Contract for NFA transition labels: serializable, comparable, exposes one char, and redeclares
 * equals, hashCode and toString.
 */
package de.evdetix.citlab.regexdecoding.graph;

import java.io.Serializable;

public interface IMyCharacter extends Serializable, Comparable<IMyCharacter>{

    @Override
    public boolean equals(Object obj);

    public char getChar();

    @Override
    public int hashCode();

    @Override
    public String toString();
    
}
