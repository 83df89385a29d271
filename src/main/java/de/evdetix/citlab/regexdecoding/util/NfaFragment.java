package de.evdetix.citlab.regexdecoding.util;

import com.belmezo.misc.types.CharMap;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A fragment of NfaStates
 *
 */
public final class NfaFragment {

    /**
     * a List of NfaStates
     */
    public List<NfaState> states = new LinkedList<>();
    /**
     * an additional List of NfaStates
     */
    List<NfaState> auxStates = new LinkedList<>();
    /**
     * the start state of this fragment
     */
    NfaState startState;
    /**
     * the alphabet mapper used to evaluate transition costs
     */
    public AlphabetMapper alphabet;

    /**
     * the chars that are mapped to the heatmap
     */
    public CharMap<Integer> charMap;
    

    /**
     * concats two NfaFragments.
     *
     * @param f1 the first part that is concatinated
     * @param f2 the second part that is concatinated
     * @return the concatinated NfaFragment f. The parameters f1 and f2 are not
     * needed anymore.
     */
    public static NfaFragment concat(final NfaFragment f1, final NfaFragment f2) {
        for (final NfaState s : f1.states) {
            if (s.accepting) {
                s.copyEdgesFrom(f2.startState);
                s.accepting = f2.startState.accepting;
            }
        }

        boolean en = false;
        // add all states of the second fragment to the first
        for (final NfaState s : f2.states) {
            if (s != f2.startState) {
                f1.states.add(s);
            }
            // check if f2.startState can be reached by any transition in f2
            if (!en) {
                for (final List<NfaState> l : s.stringEdges.values()) {
                    en |= l.contains(f2.startState);
                }
                for (final List<NfaState> l : s.charEdges.values()) {
                    en |= l.contains(f2.startState);
                }
            }
        }
        if (en) {
            f1.states.add(f2.startState);
        }
        return f1;
    }

    /**
     * adds a plus functionality to the given fragment
     */
    public static NfaFragment plus(final NfaFragment f) {
        // Accepting states gain the start state's edges, so the fragment can repeat; accepting
        // flags do not change. The start state itself can also be one of the accepting states.
        for (final NfaState s : f.states) {
            if (s.accepting) {
                s.copyEdgesFrom(f.startState);
            }
        }
        return f;
    }

    /**
     * Produces a new, disconnected NfaFragment which is a deep copy of another
     * NfaFragment
     */
    public static NfaFragment copy(final NfaFragment f, final FilterNFACreator.IdGenerator idGen) {
        final NfaFragment retval = new NfaFragment(idGen.nextId());
        retval.startState.accepting = f.startState.accepting;

        final HashMap<NfaState, NfaState> lookup = new HashMap<>();

        // map each state in f to a new state
        lookup.put(f.startState, retval.startState);
        for (final NfaState s : f.states) {
            if (s != f.startState) {
                final NfaState newState = new NfaState(s.accepting, idGen.nextId());
                lookup.put(s, newState);
                retval.states.add(newState);
            }
        }

        // reconnect all edges
        for (final NfaState s : f.states) {
            final NfaState ns = lookup.get(s);
            // reconnect string edges
            for (final Map.Entry<String, List<NfaState>> e : s.stringEdges.entrySet()) {
                for (final NfaState dest : e.getValue()) {
                    ns.addStringEdge(lookup.get(dest), e.getKey());
                }
            }

            // reconnect char edges
            for (final Map.Entry<IMyCharacter, List<NfaState>> e : s.charEdges.entrySet()) {
                for (final NfaState dest : e.getValue()) {
                    ns.addCharEdge(lookup.get(dest), e.getKey());
                }
            }
        }

        return retval;
    }

    /**
     * creates a new empty NfaFragment
     *
     */
    private NfaFragment(final int startVertex) {
        // A lone accepting start state matches the empty word.
        this.startState = new NfaState(true, startVertex);
        this.states.add(this.startState);
    }

    /**
     * creates a new NfaFragment consisting of two connected NfaStates
     */
    public NfaFragment(final String s, final int startVertex, final int destinationVertex) {
        this(startVertex);
        final NfaState dest = new NfaState(true, destinationVertex);
        this.startState.accepting = false;
        // The label string acts as a set of alternative characters: relax charges the cheapest
        // character in it.
        this.startState.addStringEdge(dest, s);
        this.states.add(dest);
    }

    /**
     * creates a new NfaFragment consisting of two connected NfaStates
     */
    NfaFragment(final IMyCharacter c, final int startVertex, final int destinationVertex) {
        this(startVertex);
        final NfaState dest = new NfaState(true, destinationVertex);
        this.startState.accepting = false;
        this.startState.addCharEdge(dest, c);
        this.states.add(dest);
    }

    /**
     * Marks the start state to be accepting
     */
    public final void markAccepting() {
        // Makes the fragment optional.
        this.startState.accepting = true;
    }

    /**
     * used for skipping
     */
    public final double shortestCost(final double[] charCosts) {
        double shortestCost = Double.MAX_VALUE;

        // set neutral values
        this.alphabet.cache.clear();
        
        this.alphabet.charCosts = charCosts;
        for (final NfaState s : this.states) {
            // States are reset because relax only accepts strictly lower costs.
            s.bestCost = Double.MAX_VALUE;
            s.bestLength = 0;
        }
        
        // traverse the graph
        this.startState.relax(0, 0);
        
        for (final NfaState s : this.states) {
            if (s.accepting) {
                if ((s.bestLength == 0) && (s.bestCost == 0.0)) {
                    // start state is accepting => empty word can be produced
                    shortestCost = 0.0;
                } else {
                    // An unreached accepting state gives MAX_VALUE / 0, which is infinity, so it
                    // never wins.
                    final double cost = s.bestCost / s.bestLength;
                    if (cost < shortestCost) {
                        shortestCost = cost;
                    }
                }
            }
        }
        
        return shortestCost;
    }

}
