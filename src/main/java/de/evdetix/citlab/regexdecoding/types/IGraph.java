/*
 * Extends the knot graph with adding knots, copying, a set of end knots and a flag from
 * isCalcInShort.
 */
package de.evdetix.citlab.regexdecoding.types;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public interface IGraph extends IKnotGraph, Serializable {
    
    public void addKnots(final Collection<? extends IKnot> knots);
    public IGraph copy();
    /**
     * Narrows the Collection from IKnotGraph to a Set, so each knot appears once.
     */
    public Set<? extends IKnot> getKnots();

    public Set<? extends IKnot> getKnotsEnd();
    @Override
    public int getMaxId();

    public boolean isCalcInShort();
    
}
