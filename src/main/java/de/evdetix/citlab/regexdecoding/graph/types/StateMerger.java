package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The node merger is used to transport all connections from an removed node to
 * the surviving one and finally to remove the adaptee.
 */
public final class StateMerger {

    /**
     * Merges state "from" into "into" state and transport all connections to
     * it. For extranodes, it can occure that it is needed to handle backward
     * carefully.
     *
     * @param from
     * @param into
     */
    public static void mergeIntoDict(NFAState from, NFAStateDict into) {
        // Targets of from whose edges were copied; from loses its edges to them in the cleanup.
        Set<NFAState> processed = new HashSet<NFAState>();

        // all into left
        for (IMyCharacter c : from.getTransitionKeys()) {
            ArrayList<NFAState> t = into.getTransition(c);

            for (NFAState s : from.getTransition(c)) {
                // Skips pairs that into already has.
                if (t == null || !t.contains(s)) {
                    into.addTransition(c, s);
                }
                processed.add(s);
            }
        }

        if (from instanceof NFAStateDict) {
            NFAStateDict fromDict = (NFAStateDict) from;
            for (String key : fromDict.getDictTransKeys()) {
                for (NFAState s : fromDict.getTransition(key)) {
                    into.addDictTransition(key, s);
                    processed.add(s);
                }
            }
        }

        // cleanup
        for (NFAState s : processed) {
            // Runs only after copying, so from's target lists are not changed while they are being
            // read.
            from.removeAllConnectionsTo(s);
        }

        // swap pres to into:
        for (NFAState pre : new LinkedList<NFAState>(from.getPredecessorStates())) {
            for (IMyCharacter c : new LinkedList<IMyCharacter>(pre.getTransitionKeys())) {
                for (NFAState target : new LinkedList<NFAState>(pre.getTransition(c))) {
                    // Uses equals, not identity. The old edge to from stays until the backward
                    // cleanup.
                    if (target.equals(from)) {
                        pre.addTransition(c, into);
                    }
                }
            }

            if (pre instanceof NFAStateDict) {
                NFAStateDict preDict = (NFAStateDict) pre;
                // Every dictionary key of the predecessor that leads to from is moved over to into.
                LinkedList<String> keys = new LinkedList<String>();
                for (String key : preDict.getDictTransKeys()) {
                    for (NFAState target : preDict.getTransition(key)) {
                        if (target.equals(from)) {
                            keys.add(key);
                            break;
                        }
                    }
                }
                for (String key : keys) {
                    preDict.remove(key, from);
                    preDict.addDictTransition(key, into);
                }
            }

        }

        // cleanup backward
        for (NFAState pre : new LinkedList<NFAState>(from.getPredecessorStates())) {
            pre.removeAllConnectionsTo(from);
        }
    }

    /**
     * Adds origin's char edges to copy and skips pairs already present. Dictionary edges are not
     * copied, and origin is left unchanged.
     */
    public static void copyTransitions(NFAState origin, NFAState copy) {
        for (IMyCharacter key : origin.getTransitionKeys()) {
            ArrayList<NFAState> orgs = copy.getTransition(key);

            for (NFAState s : origin.getTransition(key)) {
                if (orgs == null || !orgs.contains(s)) {
                    copy.addTransition(key, s);
                }
            }
        }
    }

}
