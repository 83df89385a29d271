package de.evdetix.citlab.regexdecoding.util;

import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.graph.RegexNfaBuilder;

import java.util.List;
import java.util.Stack;

/**
 * Implements a simple algorithm to construct filtering NFAs, allowing words
 * instead of symbols
 */
public final class FilterNFACreator {

    IdGenerator idGen;
    private String specialChars = "()[]{}|*+?" + CycleDetector.concatOperator;

    /**
     * Applies any pending operators to the fragment stack
     */
    static void applyPendingOperators(final Stack<Operator> operators, final Stack<NfaFragment> fragments) {
        NfaFragment f1, f2;
        while (!operators.empty()) {
            final Operator op = operators.pop();
            if (op == Operator.parenthesis) {
                break;
            }

            switch (op) {
                case concat:
                    f2 = fragments.pop();
                    f1 = fragments.pop();
                    fragments.add(NfaFragment.concat(f1, f2));
                    break;
                case or:
                    // Union is built by merging f1 into f2. f2's start state receives f1's start
                    // edges and accepting flag. f1's start is kept as a separate state only when
                    // an edge inside f1 leads back to it.
                    f2 = fragments.pop();
                    f1 = fragments.pop();
                    boolean en = false;
                    for (final NfaState s : f1.states) {
                        if (s != f1.startState) {
                            f2.states.add(s);
                        }
                        // check if f1.startState can be reached by any transition in f1
                        if (!en) {
                            for (final List<NfaState> l : s.stringEdges.values()) {
                                en |= l.contains(f1.startState);
                            }
                            for (final List<NfaState> l : s.charEdges.values()) {
                                en |= l.contains(f1.startState);
                            }
                        }
                    }
                    if (en) {
                        f2.states.add(f1.startState);
                    }
                    // if any of the fragment is accepting the union must be accepting, too
                    f2.startState.accepting |= f1.startState.accepting;
                    f2.startState.copyEdgesFrom(f1.startState);
                    fragments.add(f2);
                    break;
                default:
                    throw new RuntimeException("unexpected operator in stack!");
            }
        }
    }

    /**
     * Linear scan over the operator characters known to RegexNfaBuilder.
     */
    static boolean isSpecialCharacter(final IMyCharacter i) {

        boolean ret = false;
        for (final IMyCharacter op : RegexNfaBuilder.operators) {
            if (op.equals(i)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * implements the repeat {min, max} operator
     */
    final NfaFragment repeat(NfaFragment fragment, Integer min, final Integer max) {
        if (min == null) {
            min = max;
        }

        // create copies
        final Stack<NfaFragment> s = new Stack<>();
        for (int i = 0; i < max - 1; i++) {
            s.add(NfaFragment.copy(fragment, idGen));
        }

        // concat the mandatory copies
        for (int i = 0; i < min - 1; i++) {
            fragment = NfaFragment.concat(fragment, s.pop());
        }

        // markAccepting and concat all remaining copies
        for (final NfaFragment n : s) {
            n.markAccepting();
            fragment = NfaFragment.concat(fragment, n);
        }

        return fragment;
    }

    /**
     * creates a new (connected) NfaFragment from the given String s
     */
    final NfaFragment createFragment(final String s) {
        // Each fragment consumes two ids, so idGen must be set first; compile assigns a fresh
        // generator before it parses.
        return new NfaFragment(s, idGen.nextId(), idGen.nextId());
    }

    /**
     * A simple ID generator class
     */
    public static final class IdGenerator {

        /**
         * Ids are sequential from zero, so they are unique only within one generator.
         */
        private int next = 0;

        public final int nextId() {
            return this.next++;
        }
    }

    /**
     * An enum with built-in RegEx operators
     */
    enum Operator {

        concat, brace, bracket, parenthesis, or, optional, plus, star;
    }

}
