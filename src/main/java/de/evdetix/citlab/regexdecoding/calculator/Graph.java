/*
 * Holds a decoding state graph: the root state, the set of all states, the accepting states, the
 * highest id and copies of the group name and index maps of the source knot graph. The static
 * factories clone a knot graph into states through a translation map and wrap them, while copy()
 * duplicates every state and rebuilds the edges between the copies. The constructor marks the root
 * and its direct successors as start states, and init must run with a confidence matrix before
 * decoding so each state is prepared. addKnots keeps the accepting set and maxId in step with
 * added states.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import de.evdetix.citlab.regexdecoding.calculator.shortmat.StateAbstractBPShort;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotGraph;
import de.evdetix.citlab.regexdecoding.types.ILimit;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Graph implements IGraph {

    private static final long serialVersionUID = 1L;

    /**
     * Root knot.
     */
    public final IState root;
    protected final IKnotGraph knotGraph;
    public final Set<StateDft> knots;
    public final HashMap<String, Integer> groupName2Idx;
    public final HashMap<Integer, String> idx2groupName;
    public final Set<StateDft> knotsEnd;
    public int maxId;
    public boolean cleanedChannels;
    private final boolean calcInShort;

    /**
     * The passed set is cleared, refilled and kept as the graph's own set rather than copied, so
     * afterwards the caller's set is this graph's state set.
     */
    public Graph(IState rootKnot, Set<StateDft> knots, IKnotGraph graph, boolean calculationInShort) {
        this.root = rootKnot;
        this.root.setStart(true);
        for (IKnot knot : this.root.getAfter()) {
            ((IState) knot).setStart(true);
        }
        this.knotGraph = graph;
        // The start flag is part of a state's hash, so the set is filled again after setting it.
        ArrayList<StateDft> all = new ArrayList<>(knots);
        knots.clear();
        knots.addAll(all);
        this.knots = knots;
        // Shallow clones of the source maps, so adding groups here leaves the source graph's maps
        // unchanged.
        this.groupName2Idx = (HashMap<String, Integer>) graph.getGroupName2Idx().clone();
        this.idx2groupName = (HashMap<Integer, String>) graph.getIdx2groupName().clone();
        knotsEnd = new HashSet<>();
        // Only states accepting at construction are collected here; states added later reach
        // knotsEnd through addKnots.
        for (StateDft knot : knots) {
            if (knot.isAccepting()) {
                knotsEnd.add(knot);
            }
        }
        maxId = graph.getMaxId();
        this.root.determineDistToRoot(0);
        cleanedChannels = false;
        this.calcInShort = calculationInShort;
    }

    @Override
    public boolean isCalcInShort() {
        return calcInShort;
    }

    @Override
    public int getMaxId() {
        return maxId;
    }

    @Override
    public IState getRootKnot() {
        return root;
    }

    @Override
    public Set<StateDft> getKnotsEnd() {
        return knotsEnd;
    }

    @Override
    public HashMap<Integer, String> getIdx2groupName() {
        return idx2groupName;
    }

    @Override
    public HashMap<String, Integer> getGroupName2Idx() {
        return groupName2Idx;
    }

    public static IGraph newInstanceExactBP(IKnotGraph normalKnotGraph) {
        IKnot normalRoot = normalKnotGraph.getRootKnot();
        HashMap<IKnot, StateDft> translation = new HashMap<>();
        StateDft cloneRoot = StateAbstractBP.getInstanceExactBP(normalRoot, translation);
        // The root is also put into the map, so the state set holds it whatever the builder
        // recorded.
        translation.put(normalRoot, cloneRoot);
        return new Graph(cloneRoot, new HashSet<>(translation.values()), normalKnotGraph, false);
    }

    /**
     * Same as newInstanceExactBP but builds short-calculation states and flags the graph for
     * calculation in short.
     */
    public static IGraph newInstanceExactBPShort(IKnotGraph normalKnotGraph) {
        IKnot normalRoot = normalKnotGraph.getRootKnot();
        HashMap<IKnot, StateDft> translation = new HashMap<>();
        StateDft cloneRoot = StateAbstractBPShort.getInstanceExactBPShort(normalRoot, translation);
        translation.put(normalRoot, cloneRoot);
        return new Graph(cloneRoot, new HashSet<>(translation.values()), normalKnotGraph, true);
    }

    @Override
    public Set<StateDft> getKnots() {
        return knots;
    }

    @Override
    public IGraph copy() {
        // The root is copied first so its copy can be reused below, and the limit is copied once
        // and shared by all copied states.
        IState rootClone = root.copy();
        ILimit limit = rootClone.getLimit() != null ? rootClone.getLimit().copy() : null;
        HashMap<StateDft, StateDft> stateTranslations = new HashMap<>();
        for (StateDft state : knots) {

            // Every other state gets its own copy, and the map lets the second pass link copies to
            // copies instead of to the originals.
            if (!root.equals(state)) {
                stateTranslations.put(state, (StateDft) state.copy());
            } else {
                stateTranslations.put(state, (StateDft) rootClone);
            }
        }
        // Edges, start and end positions and the shared limit are set on the copies from the
        // originals' values.
        for (StateDft state : knots) {
            for (StateDft stateAfter : state.statesAfter) {
                stateTranslations.get(state).addStateAfter(stateTranslations.get(stateAfter));
                stateTranslations.get(stateAfter).addStateBefore(stateTranslations.get(state));
            }
            stateTranslations.get(state).setEndPosition(state.end);
            stateTranslations.get(state).setStartPosition(state.start);
            stateTranslations.get(state).setLimit(limit);
        }
        for (IKnot knot : rootClone.getAfter()) {
            ((StateDft) knot).setStart(true);
        }
        return new Graph(rootClone, new HashSet<>(stateTranslations.values()), knotGraph, calcInShort);
    }

    /**
     * Padding is ignored here and each state is initialized without a transition table; GraphTrans
     * overrides this to use both.
     */
    void init(ConfMatHolder myMat, int paddingLeft, int paddingrigth) {
        for (IState knot : this.knots) {
            knot.init(myMat, null);
        }
    }

    @Override
    public void addKnots(Collection<? extends IKnot> newKnots) {
        knots.addAll((Collection<? extends StateDft>) newKnots);
        for (IKnot knot : newKnots) {
            if (knot.isAccepting()) {
                knotsEnd.add((StateDft) knot);
            }
            // maxId grows to the largest id among the added knots and never shrinks.
            maxId = maxId < knot.getId() ? knot.getId() : maxId;
        }
    }

    /**
     * Transition from one character to another with a cost offset.
     */
    public static final class Transition {

        /**
         * Character the transition starts from.
         */
        public char from;
        /**
         * Character the transition leads to.
         */
        public char to;
        /**
         * log-modification when using transition.
         */
        public double offset;

        /**
         * Entry defining the impact of transitioning from one character to
         * another.
         *
         * @param from start character of transition
         * @param to end character of transition
         * @param offset logarithmic difference in costs to confidence matrix when
         * using transition
         */
        public Transition(char from, char to, double offset) {
            this.from = from;
            this.to = to;
            this.offset = offset;
        }

        @Override
        public final String toString() {
            return "from " + from + " to " + to + " + " + offset;
        }

    }

}
