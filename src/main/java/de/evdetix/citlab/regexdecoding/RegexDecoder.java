package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.regexdecoding.calculator.DftCalculator;
import de.evdetix.citlab.regexdecoding.calculator.Graph;
import de.evdetix.citlab.regexdecoding.calculator.LimitNone;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.graph.GraphBuilder;
import de.evdetix.citlab.regexdecoding.graph.NFATable;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.ILimit;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A RegexDecoder can process regular expressions and creats CompiledRegExes
 * from them.
 */
public class RegexDecoder {

    // General logger
    private Logger2 log = Logger2.forClass(RegexDecoder.class);
    /**
     * Controls behaviour, if the decoder is loading a graph: 0: always create
     * new graph, ignoring graphcache. 1: use graph cache
     */
    protected int mode = 0;
    /**
     * The maximum size of the cache.
     *
     * <p/>
     * @see mode
     */
    private int cacheSize = 100;
    /**
     * List of dictionaries.
     */
    protected HashMap<String, Dict> dicts = new HashMap<String, Dict>();
    /**
     * Counts knots taken from the queue during the last expandDictKnots call; reset at the start
     * of each call.
     */
    protected int processed;

    /**
     * Must match the short mode of every Dict used; expandQueue throws on a mismatch, and
     * createDict builds dicts with this value.
     */
    private boolean calcInShort = false;

    /**
     * The calculator which does the work.
     */
    protected DecodingCalculator calculator = new DftCalculator();

    /**
     * graph cache
     */
    protected LinkedHashMap<Pair<Integer, String>, Graph> graphCache = new LinkedHashMap<Pair<Integer, String>, Graph>();
    /**
     * helper passed to the regex graph builder
     */
    protected CycleDetector nfaFactory = new CycleDetector();

    /**
     * limit for the current ocr
     */
    public ILimit limit = new LimitNone();

    /**
     * Creates a new instance.
     *
     */
    public RegexDecoder(boolean calcInShort) {
        // The calculator's short mode is set only here, so it stays in step with calcInShort.
        this.calcInShort = calcInShort;
        this.calculator.setShortMode(calcInShort);
    }

    /*
     * Switch on the graph cache
     */
    public final void enableGraphCache() {
        mode = 1;
    }

    /**
     * Creates a new instance.
     *
     */
    public RegexDecoder() {
        this(false);
    }

    /**
     * Sets the confusion matrix for decoding.
     *
     * <p/>
     * @param confMat
     */
    public final void setConfusion(ConfMat confMat) {
        calculator.setConfMat(confMat);
    }

    /**
     * Sets the window size for the matrix calculations.
     *
     * <p/>
     * @param min
     * @param max
     */
    public final void setWindow(int min, int max) {
        calculator.setMinMax(min, max);
    }

    /**
     * Expands the knots containing dictionary references to the noted
     * dictionaries.
     *
     * <p/>
     * @param graph
     */
    private Graph expandDictKnots(Graph graph) {

        StateDft root = (StateDft) graph.root;
        Deque<StateDft> waiting = new ArrayDeque<StateDft>();
        this.processed = 0;
        for (StateDft note : graph.knots) {
            waiting.add(note);

        }
        // The root is taken out of the queue so it is never expanded; a graph whose knot list
        // lacks its root is rejected.
        if (!waiting.remove(root)) {
            throw new RuntimeException("root knot not found!");
        }
        expandQueue(waiting, graph);
        return graph;
    }

    /**
     * Only knots queued by expandDictKnots are examined; knots added to graph.knots by an
     * expansion are not queued, so dictionary references inside a dictionary are not expanded.
     */
    private void expandQueue(Deque<StateDft> waiting, Graph graph) {
        // Walk through all knots and replace dictionary placeholders until no such anymore exists
        while (!waiting.isEmpty()) {

            // Get next knot to analyze
            StateDft work = waiting.removeFirst();
            processed++;
            if (work instanceof IKnotDict) {// The knot contains an reference to a dictionary
                try {
                    // Did this dictionary exist?
                    Dict template = dicts.get(((IKnotDict) work).getDictname());
                    // An unknown dictionary name aborts the whole build.
                    if (template == null) {
                        throw new RuntimeException("Invalid Dict-Name.");
                    }
                    // The registered Dict is cloned so relinking and renumbering leave the
                    // template intact for later patterns.
                    Dict dict = template.clone();
                    if (dict.graph.isCalcInShort() != calcInShort) {
                        throw new RuntimeException("You changed the short calculation behaviour after initializing the dictionary.");
                    }// Adjust ID-numbers/keys to avoid double entries
                    // Example: with graph.maxId 40 every dict id grows by 41, so id 3 becomes 44,
                    // and dict.maxId grows by 41 as well.
                    dict.shiftID(graph.maxId + 1);
                    // Linking reads work's before and after lists, so it runs before work is
                    // removed from the graph.
                    linkDict(work, dict);
                    // Adjust everything and store it into the target

                    graph.maxId = dict.maxId;
                    graph.knots.addAll((Collection<? extends StateDft>) dict.graph.getKnots());
                    // Dict end states join graph.knotsEnd only if work is accepting and has no
                    // successors left.
                    if (work.getStatesAfter().isEmpty() && work.isAccepting()) {
                        graph.knotsEnd.addAll(dict.statesEnd);
                    }
                    // work is replaced by the dict knots, so it leaves both the knot list and the
                    // end list.
                    graph.knots.remove(work);
                    graph.knotsEnd.remove(work);
                } catch (CloneNotSupportedException ex) {
                    // This will never be happening because we implement clone by ourselves

                    Logger2.forTag(RegexDecoder.class.getName()).logThrowable(Logger2.ERROR, null, ex);
                }
            }
        }
    }

    /**
     * Links the given knot with all knots from the given dictionary. This
     * method has to rewrite the transition tables of the affected knots.
     *
     * <p/>
     * @param knot The knot with the dictionary reference.
     * @param dict The dictionary reference.
     */
    private static void linkDict(StateDft knot, Dict dict) {

        // Dict knots take the placeholder's groups, so getGroups on a compiled regex finds them
        // under the placeholder's group name.
        for (IKnot note : dict.graph.getKnots()) {
            note.setGroups(knot.getGroups());
        }

        ArrayList<StateDft> alKnots;

        // Before dictionary
        alKnots = knot.getStatesBefore();

        // Connect before with dictionary start
        connectStates(alKnots, dict.statesBegin);

        // Walk a copy, since removing connections may change knot's own before list during the
        // loop.
        alKnots = new ArrayList<StateDft>();
        for (StateDft knot1 : knot.getStatesBefore()) {
            alKnots.add(knot1);
        }
        for (StateDft b : alKnots) {
            b.removeAllConnectionsTo(knot);
        }

        if (!knot.isStart()) {
            // The before states are start states,
            // therefore this must not be a start state anymore
            for (StateDft e : dict.statesBegin) {
                e.setStart(false);
            }
        }

        // Clear before list
        alKnots.clear();

        // After dictionary
        alKnots = knot.getStatesAfter();

        // Connect dictionary end with after
        connectStates(dict.statesEnd, alKnots);

        alKnots = new ArrayList<StateDft>();
        for (StateDft k : knot.getStatesAfter()) {
            alKnots.add(k);
        }

        if (!knot.isAccepting()) {
            // The after states are ending states,
            // therefore the dictionary knots must not end anymore
            for (StateDft e : dict.statesEnd) {
                e.setAccepting(false);
            }
        }
        for (StateDft a : alKnots) {
            knot.removeAllConnectionsTo(a);
        }

        // Clear after list
        alKnots.clear();

        // Successors of the dictionary root
        for (IKnot note : dict.graph.getRootKnot().getAfter()) {
            // Collected first so the dict's own root can be cut off from its successors without
            // editing the list being walked.
            alKnots.add((StateDft) note);
        }

        // Disconnect the dictionary root from them
        for (StateDft b : alKnots) {
            ((StateDft) dict.graph.getRootKnot()).removeAllConnectionsTo(b);
        }
    }

    /**
     * Connects all knots within the first list with any knot within the
     * second list.
     *
     * <p/>
     * @param alKnots1
     * @param alKnots2
     */
    private static void connectStates(ArrayList<StateDft> alKnots1, ArrayList<StateDft> alKnots2) {
        // Connect all knots from the first list with all knots from the second one
        for (StateDft k1 : alKnots1) {
            // Every pair is linked in both directions; 3 predecessors and 4 begin states give 12
            // links.
            for (StateDft k2 : alKnots2) {

                // Inform the second knot about its predecessor
                k2.addStateBefore(k1);

                // Inform the first knot about its follower
                k1.addStateAfter(k2);
            }
        }
    }

    /**
     * Creates a new dictionary.
     *
     * <p/>
     * @param key
     * @param words
     * @return
     */
    public final Dict createDict(String key, ArrayList<String> words) {
        // Registering a key again replaces the earlier Dict; graphs already in the cache keep the
        // old expansion, since cache keys hold only the pattern.
        Dict dict = new Dict(key, words, calcInShort);
        this.dicts.put(key, dict);
        return dict;
    }

    /**
     * Decodes an already compiled regular expression object.
     *
     * <p/>
     * @param reg
     * @return
     */
    public final RegexDecodingResult decode(CompiledRegEx reg) {
        // All regexes compiled by one decoder share the same limit object, so its state is reset
        // on every decode.
        reg.getLimit().reset();
        IGraph graph = reg.getGraph();
        double cost = calculator.calcCost(graph, reg.getLimit());

        // An infinite cost yields null and decodeGraph is skipped; callers must check for null.
        if (Double.isInfinite(cost)) {
            return null;
        }
        return calculator.decodeGraph(graph);
    }

    /*
     * Compile the given regex.
     */
    public final CompiledRegEx compile(String pattern) {
        // buildGraph may return the cached instance, so each CompiledRegEx gets its own copy
        // instead of sharing it.
        CompiledRegEx ocr = new CompiledRegEx(buildGraph(pattern).copy());
        // Every compiled regex receives this same limit object, not a copy.
        ocr.setLimit(limit);
        return ocr;
    }

    /*
     * Builds the graph structure.
     */
    public final Graph buildGraph(String pattern) {
        switch (mode) {
            case 0:
                return expandDictKnots(
                                calcInShort ?
                        (Graph)    Graph.newInstanceExactBPShort(GraphBuilder.buildFromRegex(pattern, nfaFactory)):  (Graph)  Graph.newInstanceExactBP(GraphBuilder.buildFromRegex(pattern, nfaFactory))                        );
            case 1:
                // The first element is always 3, so entries differ by pattern only.
                Pair<Integer, String> key = new Pair<Integer, String>(3, pattern);
                Graph graph = graphCache.get(key);
                // A cached graph built in the other short mode is rebuilt rather than reused.
                if (graph == null || graph.isCalcInShort() != calcInShort) {
                    graph = expandDictKnots(
                                    calcInShort ?
                            (Graph)    Graph.newInstanceExactBPShort(GraphBuilder.buildFromRegex(pattern, nfaFactory)):  (Graph)  Graph.newInstanceExactBP(GraphBuilder.buildFromRegex(pattern, nfaFactory))                        );
                }
                // The oldest entry is evicted only when a new key is added to a full cache (100
                // entries by default).
                if (!graphCache.containsKey(key) && graphCache.size() >= cacheSize) {
                    graphCache.remove(graphCache.keySet().iterator().next());
                }
                // Remove then put moves the key to the end of the insertion order, so eviction
                // drops the least recently used pattern.
                graphCache.remove(key);
                graphCache.put(key, graph);
                return graph;
            default:
                throw new RuntimeException("default case not implemented");
        }
    }

    /**
     * A dictionary graph detached from its root: statesBegin are the root's former successors and
     * statesEnd its end knots, ready for linkDict to splice in.
     */
    public static class Dict implements Serializable {

        /**
         * The references to all knots, which have to be connected to the
         * predecessors.
         */
        private ArrayList<StateDft> statesBegin;
        /**
         * The references to all knots, to which the successors have to be
         * connected.
         */
        private ArrayList<StateDft> statesEnd;
        private String key;
        private int maxId;
        private final boolean calcInShort;
        private IGraph graph;

        /**
         * Returns the number of knots within the dictionary graph.
         *
         * <p/>
         * @return The number of knots within the dictionary graph.
         */
        public int size() {
            return graph.getKnots().size();
        }

        /**
         * Creates a new instance of a dictionary.
         *
         * <p/>
         * @param key
         * @param words
         */
        public Dict(String key, ArrayList<String> words, boolean calcInShort) {
            initGraph(key, words, true, calcInShort);
            // Assigned after initGraph, which receives the flag as a parameter instead of reading
            // this field.
            this.calcInShort = calcInShort;
        }

        public Dict(String key, ArrayList<String> words, boolean isDictionary, boolean calcInShort) {
            initGraph(key, words, isDictionary, calcInShort);
            this.calcInShort = calcInShort;
        }

        private Dict(String key, IGraph graph, boolean calcInShort) {

            this.key = key;
            this.graph = graph;
            // Cloned so later edits to the root's after list do not change statesBegin.
            statesBegin = (ArrayList<StateDft>) ((StateDft) graph.getRootKnot()).getStatesAfter().clone();
            statesEnd = new ArrayList<StateDft>();
            for (IKnot note : graph.getKnotsEnd()) {
                statesEnd.add((StateDft) note);
            }
            // Same unlinking as unlinkFromSuccessors: begin states drop the root from both
            // predecessor lists, while the root still lists them.
            ArrayList<StateDft> dup = new ArrayList<StateDft>();
            StateDft rootKnot = (StateDft) graph.getRootKnot();
            for (StateDft note : rootKnot.getStatesAfter()) {
                dup.add(note);
            }
            for (StateDft k : dup) {
                k.getStatesBefore().remove(rootKnot);
                k.getBefore().remove(rootKnot);
            }
            this.maxId = graph.getMaxId();
            this.calcInShort = calcInShort;
        }

        public ArrayList<StateDft> getStatesBegin() {
            return statesBegin;
        }

        public ArrayList<StateDft> getStatesEnd() {
            return statesEnd;
        }

        @Override
        public String toString() {
            return "[[:" + key + ":]]";
        }

        @Override
        public Dict clone() throws CloneNotSupportedException {
            // Builds a new Dict around graph.copy(), recomputing begin states, end states and
            // maxId from that copy.
            return new Dict(key, graph.copy(), calcInShort);
        }

        private void initGraph(String key, ArrayList<String> words, boolean isDictionary, boolean calcInShort) {
            // The pattern also matches empty text at index 0, so a key is accepted only if the
            // first match is the whole key; "ab-c" matches "ab" and is rejected.
            Matcher matcher = Pattern.compile("[A-Za-z0-9_]*").matcher(key);
            matcher.find();
            if (!matcher.group().equals(key)) {
                throw new IllegalArgumentException("invalid key. Key must only contain: [A-Za-z0-9_]*");
            }
            this.key = key;
            NFATable nfa;
            if (isDictionary) {
                nfa = (NFATable) GraphBuilder.buildFromDictionary(words);
            } else {
                nfa = (NFATable) GraphBuilder.buildFromWords(words);
            }
            // Transform NFA to NoteSeq-list
            graph = calcInShort ? Graph.newInstanceExactBPShort(nfa) : Graph.newInstanceExactBP(nfa);

            statesBegin = (ArrayList<StateDft>) ((StateDft) graph.getRootKnot()).getStatesAfter().clone();
            this.statesEnd = new ArrayList<StateDft>();
            for (IKnot note : graph.getKnotsEnd()) {
                statesEnd.add((StateDft) note);
            }
            // Taken from the NFA here, whereas the private constructor takes it from the graph.
            this.maxId = nfa.getMaxId();

            unlinkFromSuccessors((StateDft) graph.getRootKnot());

            if (Logger2.forClass(getClass()).isDebugEnabled()) {
                // Lengths 1 to 9 go to buckets 0 to 8 and 10 or more to bucket 9; an empty channel
                // string would index -1.
                int[] buckets = new int[10];
                for (IKnot note : graph.getKnots()) {
                    String chan = note.getChannels();
                    if (chan.length() < 10) {
                        buckets[chan.length() - 1]++;
                    } else {
                        buckets[9]++;
                    }
                }
                Logger2.forClass(getClass()).log(Logger2.DEBUG, "Number of arcs:" + graph.getKnots().size());
                Logger2.forClass(getClass()).log(Logger2.DEBUG, "Number of channels per arc:");
                StringBuilder sb0 = new StringBuilder();
                StringBuilder sb1 = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    int bsize = buckets[i];
                    if (i < 9) {
                        sb0.append(String.format("%6d ", i + 1));
                    } else {
                        sb0.append(String.format("%6d+", i + 1));
                    }
                    sb1.append("----------");
                    sb2.append(String.format("%6d ", bsize));
                }
                Logger2.forClass(getClass()).log(Logger2.DEBUG, sb0.toString());
                Logger2.forClass(getClass()).log(Logger2.DEBUG, sb1.toString());
                Logger2.forClass(getClass()).log(Logger2.DEBUG, sb2.toString());
            }
        }

        private static void unlinkFromSuccessors(StateDft rootNote) {
            ArrayList<StateDft> dup = new ArrayList<StateDft>();
            for (StateDft note : rootNote.getStatesAfter()) {
                dup.add(note);
            }
            for (StateDft k : dup) {
                k.getStatesBefore().remove(rootNote);
                k.getBefore().remove(rootNote);
            }
        }

        /**
         * Shifts the ID-numbers of all knots inside the dictionary by the given
         * value.
         *
         * <p/>
         * @param increase
         */
        public void shiftID(int increase) {
            // Shift all knots by the given amount
            for (IKnot item : graph.getKnots()) {

                // Adjust the id
                item.setId(item.getId() + increase);
            }
            // maxId moves with the ids, so the next shift can start at maxId + 1 without overlap.
            maxId += increase;
        }

        public int getMaxId() {
            return maxId;
        }

    }

}
