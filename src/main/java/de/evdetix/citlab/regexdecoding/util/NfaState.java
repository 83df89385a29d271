package de.evdetix.citlab.regexdecoding.util;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.Equality;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A state in an NFA
 *
 *
 */
public final class NfaState {

    /**
     * the edges followed when relaxing this state
     */
    public HashMap<String, List<NfaState>> forwardEdges;
    /**
     * a unique ID
     */
    private int id;

    /**
     * the string to list<state> edges that connect this state with other states
     */
    public HashMap<String, List<NfaState>> stringEdges = new HashMap<>();
    
    /**
     * the chars to list<state> edges that connect this state with other states
     */
    public HashMap<IMyCharacter, List<NfaState>> charEdges = new HashMap<>();
    /**
     * true if this state is accepting
     */
    public boolean accepting;

    /**
     * the path length when this node was relaxed with its best cost
     */
    int bestLength;
    /**
     * used internally to share aggregated calculation results between nfa
     * states during traversal
     */
    double bestCost;
    /**
     * used internally to share aggregated calculation results between nfa
     * states during traversal
     */
    public AlphabetMapper mapper;
    private IMyCharacter[] chars;

    /**
     * creates a new NfaState
     *
     * @param accepting true if accepting
     * @param vertex the id of this state
     */
    public NfaState(final boolean accepting, final int vertex) {
        this.accepting = accepting;
        this.id = vertex;
    }

    /**
     * Connects this NfaState with another given NfaState using a string
     * transition
     *
     * @param dest the destination of the string transition (edge)
     * @param s the label of the transition
     */
    public final void addStringEdge(final NfaState dest, final String s) {

        List<NfaState> l = this.stringEdges.get(s);
        if (l == null) {
            l = new LinkedList<>();
            this.stringEdges.put(s, l);
        }
        // A destination appears at most once per label.
        if (!l.contains(dest)) {
            l.add(dest);
        }
        
    }
    
    /**
     * Connects this NfaState with another given NfaState using a character
     * transition
     *
     * @param dest the destination of the character transition (edge)
     * @param c the label of the transition
     */
    protected final void addCharEdge(final NfaState dest, final IMyCharacter c) {
        List<NfaState> l = this.charEdges.get(c);
        
        if (l == null) {
            l = new LinkedList<>();
            this.charEdges.put(c, l);
        }
        
        if (!l.contains(dest)) {
            l.add(dest);
        }
        
        // The cached chars array is dropped because charEdges changed.
        this.chars = null;
    }

    /**
     * adds the edges from another NfaState to this One
     *
     * @param ns the NfaState to copy the edges from
     */
    public final void copyEdgesFrom(final NfaState ns) {
        // Edges are collected before they are added because ns may be this state, as in plus.
        // Adding while iterating the same map would throw ConcurrentModificationException.
        final LinkedList<Pair<NfaState, String>> l1 = new LinkedList<>();
        for (final Map.Entry<String, List<NfaState>> e : ns.stringEdges.entrySet()) {
            for (final NfaState n : e.getValue()) {
                l1.add(new Pair<>(n, e.getKey()));
            }
        }
        
        // add all string edges of the copied state
        for (final Pair<NfaState, String> e : l1) {
            this.addStringEdge(e.first, e.second);
        }
        
        final LinkedList<Pair<NfaState, IMyCharacter>> l2 = new LinkedList<>();
        for (final Map.Entry<IMyCharacter, List<NfaState>> e : ns.charEdges.entrySet()) {
            for (final NfaState n : e.getValue()) {
                l2.add(new Pair<>(n, e.getKey()));
            }
        }
        
        // add all char edges of the copied state
        for (final Pair<NfaState, IMyCharacter> e : l2) {
            this.addCharEdge(e.first, e.second);
        }
        
    }

    @Override
    public final int hashCode() {
        // The hash depends on the number of string edges, so edges must not be added while the
        // state is used as a hash key.
        int hash = 7;
        hash = 19 * hash + this.id;
        hash = 19 * hash + this.stringEdges.size();
        return hash;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        final NfaState m = (NfaState) o;
        return (this.accepting == m.accepting) && (this.id == m.id) && Equality.nullSafeEquals(this.stringEdges.size(), m.stringEdges.size());
    }

    /**
     * recursively broadcasts info to next nodes
     *
     * @param newValue the costs to the current node
     * @param newLength the length of the current path
     */
    public final void relax(final double newValue, final int newLength) {
        if (newValue < this.bestCost) {
            this.bestCost = newValue;
            this.bestLength = newLength;
            // relax all forward edges
            for (final Map.Entry<String, List<NfaState>> edge : this.forwardEdges.entrySet()) {

                // The edge cost is the cheapest character in the label, cached per label. Example:
                // label "ab" with a = 2.0 and b = 0.5 costs 0.5. Every label character must be in
                // charMap, because a null index fails on unboxing.
                final Double value = this.mapper.cache.get(edge.getKey());
                Double min = Double.MAX_VALUE;
                if (value == null) {
                    for (final char c : edge.getKey().toCharArray()) {
                        final Double d = this.mapper.charCosts[this.mapper.charMap.getKey(c)];
                        if (min > d) {
                            min = d;
                        }
                    }
                    this.mapper.cache.put(edge.getKey(), min);
                } else {
                    min = value;
                }

                // if there is a successor set, there must be a costs attached
                if (min == null) {
                    throw new RuntimeException("costs not set for transition " + edge.getKey() + "! This should not happen!");
                }
                
                final double d = newValue + min;
                final int l = newLength + 1;
                
                for (final NfaState node : edge.getValue()) {
                    node.relax(d, l);
                }
                
            }
        }
    }
    
}
