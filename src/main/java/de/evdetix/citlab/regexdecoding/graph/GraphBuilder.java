package de.evdetix.citlab.regexdecoding.graph;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.StringChecks;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.NFADualState;
import de.evdetix.citlab.regexdecoding.graph.types.NFADualStateDict;
import de.evdetix.citlab.regexdecoding.graph.types.NFAState;
import de.evdetix.citlab.regexdecoding.graph.types.NFAStateDict;
import de.evdetix.citlab.regexdecoding.types.IKnotGraph;
import de.evdetix.citlab.regexdecoding.util.RegexEscaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Builds efficiently knot graphs from certain types of input.
 */
public class GraphBuilder {

    /**
     * Returns an instance of an automaton for the given <code>regex</code>.
     *
     * The expression is compiled, made epsilon free, converted to a dual state
     * table and equivalent states are merged.
     *
     * @param regex
     *                  The regular expression to build the automaton from.
     * @param cycleDetector
     *                  Provides the NFA builder and the cycle check.
     * @return An automaton for the given regular expression.
     * @throws RuntimeException
     *                  if the automaton contains a cycle.
     */
    public static IKnotGraph buildFromRegex(String regex, CycleDetector cycleDetector) {
        NFATable old = null;
        old = cycleDetector.nfaBuilder.compile(regex, 0);
        old = cycleDetector.nfaBuilder.epsilonFreeCopy(old, 0);
        // The epsilon-free automaton must be acyclic before its states are converted and merged.
        if (cycleDetector.hasCycle(old))
            throw new RuntimeException("Circle found!");
        old = mergeEquivalentStates(toDualStateTable(old));
        // Checked again because merging rewires transitions through epsilon edges.
        if (cycleDetector.hasCycle(old))
            throw new RuntimeException("Circle found!");
        return old;
    }

    /**
     * Builds efficiently a tree representation of the given ArrayList.
     *
     * Before each "word" is added to the tree, the longest prefix common with the
     * previous word is searched, and only the remainder of the word is compiled
     * and merged into the tree. This does only work properly if the input list is
     * sorted! If that is not the case, we sort it.
     *
     * @param sortedList
     *                       The sorted list containing the list of words to
     *                       build the tree of.
     * @return A tree representation of the given list.
     */
    public static IKnotGraph buildFromWords(ArrayList<String> sortedList) {
        StateMerger stateMerger = new StateMerger();
        // The caller's list is sorted in place when needed, since prefix sharing below relies on
        // sorted order.
        if (!isSorted(sortedList))
            Collections.sort(sortedList);
        stateMerger.table = new NFATable();
        // The start state takes id 0, and size then holds the next id to use.
        NFAState start = new NFAState(stateMerger.size++);
        stateMerger.table.add(start);
        stateMerger.nfaBuilder = new RegexNfaBuilder();
        Collections.sort(sortedList);
        ArrayList<NFAState> replacements = new ArrayList<NFAState>();
        replacements.add(start);
        // replacements is indexed by the same reset position that mergeTable and walkString
        // receive. Entry 0 is the start state.
        StateMerger.walkString(stateMerger.table, "", replacements);
        String last = "";
        for (String word : sortedList) {
            // Position right after the prefix shared with the previous word. Only the rest of the
            // word is compiled, with ids starting at size.
            int lastResetPosition = StringChecks.commonPrefixEnd(last, word) + 1;
            NFATable table = stateMerger.nfaBuilder.compile(word.substring(lastResetPosition),
                    stateMerger.size);
            table = stateMerger.nfaBuilder.epsilonFreeCopy(table, stateMerger.size);
            // Later fragments take their ids from the largest id of this fragment.
            stateMerger.size = table.getMaxId();
            StateMerger.mergeTable(stateMerger.table, table, replacements, lastResetPosition);
            StateMerger.walkString(stateMerger.table, word, replacements);
            last = word;
        }
        // Only this path removes redundant knots after the dual conversion.
        return removeRedundantKnotes(toDualStateTable(stateMerger.table));
    }

    /**
     * Efficiently builds a dictionary graph from a sorted list of words.
     *
     * Like buildFromWords(ArrayList), only the part of each word behind the
     * prefix common with the previous word is compiled and merged. Before that,
     * the states below the end of the common prefix are merged if they have
     * successors. States that have been merged are removed from the table every
     * 100 words and at the end.
     *
     * @param sortedList
     *                       A list of sorted words that the dictionary shall
     *                       represent.
     * @return Knot graph accepting exactly all given words.
     */
    public static IKnotGraph buildFromDictionary(ArrayList<String> sortedList) {
        StateMerger stateMerger = new StateMerger();
        if (!isSorted(sortedList))
            Collections.sort(sortedList);
        stateMerger.table = new NFATable();
        NFAState start = new NFAState(stateMerger.size++);
        stateMerger.table.add(start);
        stateMerger.nfaBuilder = new RegexNfaBuilder();
        ArrayList<NFAState> replacements = new ArrayList<NFAState>();
        replacements.add(start);
        StateMerger.walkString(stateMerger.table, "", replacements);
        stateMerger.stateIndex = new HashMap<Integer, ArrayList<NFAState>>();
        // The counts are doubles so the progress ratio is not integer division. An empty list
        // skips the loop, so the division never runs.
        double linewCount = sortedList.size(), linesRead = 0, lastRead = 0;
        stateMerger.mergedStates = new ArrayList<NFAState>();
        String last = "";
        for (String word : sortedList) {
            if (Logger2.forClass(stateMerger.getClass()).isDebugEnabled()
                    && (linesRead / linewCount) > 0.1 + lastRead) {
                lastRead += 0.1;
                String perc = String.format("%3.0f", lastRead * 100d);
                Logger2.forTag(StateMerger.class.getName())
                        .log(Logger2.DEBUG, perc + " % of the dictionary loaded.");
            }
            // Prefixes are compared on the unescaped word, while the compiled remainder is escaped
            // again so its characters match literally.
            word = StateMerger.unescapeRegex(word);

            int lastResetPosition = StringChecks.commonPrefixEnd(last, word) + 1;
            NFATable table = stateMerger.nfaBuilder
                    .compile(RegexEscaper.escape(word.substring(lastResetPosition)), stateMerger.size);
            table = stateMerger.nfaBuilder.epsilonFreeCopy(table, stateMerger.size);
            stateMerger.size = table.getMaxId();
            // In sorted order no later word re-enters a branch once a word diverges from it, so
            // the finished branch below the reset state can be merged now. A state without
            // successors has nothing to merge.
            if (!replacements.get(lastResetPosition).getSuccessorStates().isEmpty())
                stateMerger.mergeEquivalentStates(replacements.get(lastResetPosition), stateMerger.table);
            StateMerger.mergeTable(stateMerger.table, table, replacements, lastResetPosition);
            StateMerger.walkString(stateMerger.table, word, replacements);
            linesRead++;
            // Each removeAll scans the whole table, so merged states are dropped in batches of 100
            // instead of after every word.
            if (linesRead % 100 == 0) {
                stateMerger.table.removeAll(stateMerger.mergedStates);
                stateMerger.mergedStates.clear();
            }
            last = word;
        }
        // Drops the last partial batch. The final merge from the start then covers the branch of
        // the last word.
        stateMerger.table.removeAll(stateMerger.mergedStates);
        stateMerger.mergedStates.clear();
        stateMerger.mergeEquivalentStates(start, stateMerger.table);

        // Unlike buildFromWords, no redundant-knot removal follows here.
        return toDualStateTable(stateMerger.table);
    }

    /**
     * Builds a dual state graph from a table of (normal) NFAStates that represent
     * the search paths in the given table.
     *
     * Such a dual graph contains one "dual state" per transition of the original
     * graph. Dual states are connected by epsilon transitions if the transition
     * of the first ends in the state where the transition of the second starts.
     *
     * @param old
     *                  The table of NFAState representing the knot graph.
     * @return The given table converted to a dual state graph.
     */
    private static NFATable toDualStateTable(NFATable old) {
        NFATable table = new NFATable();
        for (String group : old.getGroupName2Idx().keySet())
            table.addGroupNamePair(old.getGroupName2Idx().get(group), group);
        for (Integer idx : old.params.keySet())
            for (String key : old.params.get(idx).keySet())
                table.addParam(idx, key, old.params.get(idx).get(key));
        // One dual state per ordered pair (from, to), and all characters of that edge share its
        // label. Insertion order keeps the creation order.
        LinkedHashMap<Pair<NFAState, NFAState>, NFADualState> map = new LinkedHashMap<Pair<NFAState, NFAState>, NFADualState>();
        // get the start state of the table
        NFAState start = old.getFirst();
        int id = 0;
        // If the start loops on itself, that loop becomes the root dual state. Otherwise a NaC
        // root is made from (start, start). Either way createDualState puts it first.
        if (!start.getSuccessorStates().contains(start)) {
            // add the start dual state first, even if there is no input given
            createDualState(false, id++, String.valueOf(ConfMat.NaC), null, start, start, table, start, map);
        }

        // Here we iterate over all states.
        // collect the node characters from the node
        for (NFAState s : old) {
            ArrayList<NFAState> transitions = s.getSuccessorStates();
            // sort transition to save sorted list of the found labels
            Collections.sort(transitions);
            // Iterate over all successor nodes
            for (NFAState t : transitions) {
                String newLabel;
                newLabel = new String();
                LinkedList<IMyCharacter> set = new LinkedList<IMyCharacter>();
                // A dictionary key takes precedence for the edge from s to t. Otherwise default
                // characters are concatenated into the label and all other characters go into set.
                if (!(s instanceof NFAStateDict && ((NFAStateDict) s).getKey(t) != null)) {
                    // add all chars (no dict) to the new node
                    for (IMyCharacter c : s.getTransitionKeys()) {
                        if (s.getTransition(c).contains(t)) {
                            if (c instanceof CharacterDflt) {
                                newLabel = newLabel + c;
                            } else {
                                set.add(c);
                            }
                        }
                    }
                    // An edge with neither creates no dual state, and connectDualStates throws
                    // when it reaches that pair.
                    if (!newLabel.isEmpty() || !set.isEmpty()) {
                        createDualState(false, id++, newLabel, set, s, t, table, start, map);
                    }
                } else {
                    newLabel = ((NFAStateDict) s).getKey(t);
                    if (newLabel != null)
                        createDualState(true, id++, newLabel, set, s, t, table, start, map);
                }
            }
        }
        return connectDualStates(table, map);
    }

    /**
     * Creates a new state, adds it to the table (first, if it loops on the root)
     * and registers it to the given map.
     *
     * @param isDict
     *                       If the state is a dictionary-state
     * @param id
     *                       the index to use
     * @param newLabel
     *                       The allowed default characters or the dictionary key
     * @param set
     *                       The allowed non-default characters
     * @param s
     *                       The predecessor knote
     * @param t
     *                       The successor knot
     * @param table
     *                       The current table
     * @param root
     *                       The start state of the original table
     * @param map
     *                       the a map to store all dual transitions for labeling
     * @return The created dual state.
     */
    private static NFADualState createDualState(boolean isDict, int id, String newLabel, LinkedList<IMyCharacter> set,
            NFAState s, NFAState t, NFATable table, NFAState root, HashMap<Pair<NFAState, NFAState>, NFADualState> map) {
        NFADualState state;
        if (isDict) {
            state = new NFADualStateDict(id, newLabel, s, t);
        } else {
            state = new NFADualState(id, newLabel, set, s, t);
        }

        map.put(new Pair<NFAState, NFAState>(s, t), state);
        // Only the (root, root) dual state goes to the front, so getFirst and getRootKnot return
        // it.
        if (s.equals(root) && t.equals(root)) {
            // the root dual state keeps no groups
            state.groups.clear();
            table.addFirst(state);
        } else {
            table.add(state);
        }
        return state;
    }

    /**
     * Aggregates all states that have the same successors with same characters.
     *
     * Two states are merged if their channels are permutations of each other,
     * they share all successor states, they have the same groups and both are
     * either accepting or not accepting.
     *
     * Note that this method has a worst case of O(n^2). Due to the concurrent
     * modification while iterating, the states of 'table' are copied first.
     *
     * @param table
     *                  A table containing the automaton.
     * @return A smaller automaton describing the same expression.
     */
    private static NFATable mergeEquivalentStates(NFATable table) {
        // copy all states of the table into an ArrayList to enable the work on
        // concurrent modification
        ArrayList<NFAState> tableList = new ArrayList<NFAState>();
        for (NFAState nfaState : table) {
            tableList.add(nfaState);
        }

        // this set keeps all states for removing; they are removed at the end
        HashSet<NFAState> toBeRemoved = new HashSet<NFAState>();

        // the set is only used for a single state and stores all states of the same
        // class
        HashSet<NFAState> set = new HashSet<NFAState>();
        for (NFAState state : tableList) {
            set.clear();
            // skip to be removed states
            if (toBeRemoved.contains(state))
                continue;
            // compare state with all other states
            for (NFAState state2 : table) {
                if (state2.equals(state))
                    continue;
                // skip to be removed states
                if (toBeRemoved.contains(state2))
                    continue;
                // definition of equality:
                // The alphabet is a permutation of each other (size and inclusion)
                // they share all succeeding states
                // they have the same input groups
                // both are either accepting or not accepting states
                boolean equal = isPermutation(state.getChannels(), state2.getChannels())
                        && state.getSuccessorStates().equals(state2.getSuccessorStates())
                        && state.groups.equals(state2.groups) && !(state.acceptingState ^ state2.acceptingState);
                // Successor lists are compared with List.equals, which also requires the same
                // order.
                if (equal)
                    set.add(state2);
            }
            // Each merged state hands its edges to state and is queued for removal, so it is never
            // used as a merge target later.
            for (NFAState nfaState : set) {
                toBeRemoved.add(nfaState);

                // remove all outgoing connections from nfaState and create them for state
                for (NFAState succ : (ArrayList<NFAState>) nfaState.getSuccessorStates().clone()) {
                    if (!state.getSuccessorStates().contains(succ))
                        // create the epsilon transition
                        state.addTransition(CycleDetector.epsilon, succ);
                    nfaState.removeAllConnectionsTo(succ);
                }
                // remove all transitions to nfaState and create them to state
                for (NFAState pred : (ArrayList<NFAState>) nfaState.getPredecessorStates().clone()) {
                    if (!state.getPredecessorStates().contains(pred))
                        pred.addTransition(CycleDetector.epsilon, state);
                    pred.removeAllConnectionsTo(nfaState);
                }
            }
        }
        // remove the states collected during merging
        for (NFAState nfaState : toBeRemoved)
            table.remove(nfaState);

        return table;
    }

    /**
     * Removes redundant knot notes connected with a knot containing the same
     * transition.
     *
     * Similar states are merged if they have the same successors (searched
     * backwards from the accepting states) or the same predecessors (searched
     * forwards from the root). The calls counter of each state keeps track of how
     * many of its neighbours have not been visited yet.
     *
     * Input tables have to be in dual state representation already.
     *
     * @param table
     *                  the table containing.
     * @return The given table without the redundant states.
     */
    private static NFATable removeRedundantKnotes(NFATable table) {
        ArrayList<NFAState> states = new ArrayList<NFAState>();
        for (NFAState nfaState : table) {
            // callsCounter counts successors other than the state itself. Accepting states get one
            // more.
            if (nfaState.getSuccessorStates().contains(nfaState))
                ((NFADualState) nfaState).callsCounter = nfaState.getSuccessorStates().size() - 1;
            else
                ((NFADualState) nfaState).callsCounter = nfaState.getSuccessorStates().size();
            if (nfaState.acceptingState) {
                states.add(nfaState);
                ((NFADualState) nfaState).callsCounter += 1;
            }
        }
        // The backward pass starts from the accepting states.
        int nRemoved = removePredecessorDuplicates(states, table);
        // Counters are reset to predecessor counts, self loop excluded, for the forward pass.
        for (NFAState nfaState : table) {
            if (nfaState.getPredecessorStates().contains(nfaState))
                ((NFADualState) nfaState).callsCounter = nfaState.getPredecessorStates().size() - 1;
            else
                ((NFADualState) nfaState).callsCounter = nfaState.getPredecessorStates().size();
        }

        NFAState knote = table.getFirst();
        // The forward pass starts from the root's successors.
        nRemoved += removeSuccessorDuplicates(knote.getSuccessorStates(), table);
        Logger2.forTag(GraphBuilder.class.getName()).log(Logger2.TRACE, "# of deleted knotes " + nRemoved);
        return table;
    }

    /**
     * Helper Method of removeRedundantKnotes(NFATable) that merges states with
     * the same predecessors, searching forwards.
     *
     * @param states
     *                   The start states of the search
     * @param table
     *                   a already epsilonless and dualstated table
     * @return The number of removed states.
     */
    private static int removeSuccessorDuplicates(ArrayList<NFAState> states, NFATable table) {
        int rem = 0;
        // Each start state is entered from one parent, so its counter drops by one. Zero means
        // every predecessor has been handled.
        for (NFAState s : states)
            ((NFADualState) s).callsCounter--;

        ArrayList<NFAState> parents = new ArrayList<NFAState>();
        ArrayList<ArrayList<NFAState>> mergedStates = new ArrayList<ArrayList<NFAState>>();
        for (int i = 0; i < states.size(); i++) {
            NFADualState s1 = (NFADualState) states.get(i);
            // States still waiting on other predecessors are skipped here and handled when reached
            // through their last one.
            if (s1.callsCounter == 0) {
                // collect all states that can be merged with s1
                parents.add(s1);
                ArrayList<NFAState> temp = new ArrayList<NFAState>();
                temp.add(s1);
                // Only later entries are compared. A match gets its counter raised so it is not
                // taken as a group head itself.
                for (int j = i + 1; j < states.size(); j++) {
                    NFAState s2 = states.get(j);
                    // Predecessor lists must match in order. Dictionary dual states merge only
                    // with dual states of the same dictionary name, and plain ones only with plain
                    // ones.
                    if (isPermutation(s1.getChannels(), s2.getChannels())
                            && s1.getPredecessorStates().equals(s2.getPredecessorStates())
                            && s1.groups.equals(s2.groups) && !(s1.acceptingState ^ s2.acceptingState)
                            && (s1 instanceof NFADualStateDict
                                    ? s2 instanceof NFADualStateDict && ((NFADualStateDict) s2).getDictname()
                                            .equals(((NFADualStateDict) s1).getDictname())
                                    : !(s2 instanceof NFADualStateDict))) {
                        temp.add(s2);
                        ((NFADualState) s2).callsCounter++;
                    }
                }
                rem += temp.size() - 1;
                mergedStates.add(temp);
            }
        }
        NFAState prest;
        // The first state of each group is kept, and the others pass their successors to it and
        // leave the table.
        for (ArrayList<NFAState> temp : mergedStates) {
            prest = null;
            for (NFAState s : temp) {
                if (prest != null) {
                    for (NFAState succ : (ArrayList<NFAState>) s.getSuccessorStates().clone()) {
                        NFADualState ndSucc = (NFADualState) succ;
                        // if the kept state is not linked to the successor create an edge
                        if (!prest.getSuccessorStates().contains(succ)) {
                            // Every added or removed edge adjusts the successor's counter so it
                            // still counts unhandled predecessors.
                            prest.addTransition(CycleDetector.epsilon, succ);
                            ndSucc.callsCounter++;
                        }
                        s.removeAllConnectionsTo(succ);
                        ndSucc.callsCounter--;
                    }
                    for (NFAState pred : (ArrayList<NFAState>) s.getPredecessorStates().clone()) {
                        pred.removeAllConnectionsTo(s);
                    }
                    table.remove(s);
                } else {
                    prest = s;
                    continue;
                }
            }
        }

        // recursion
        for (NFAState s : (ArrayList<NFAState>) parents.clone()) {
            ArrayList<NFAState> children = ((ArrayList<NFAState>) s.getSuccessorStates().clone());
            if (children.contains(s)) {
                children.remove(s);
            }
            rem += removeSuccessorDuplicates(children, table);
        }
        return rem;
    }

    /**
     * Helper Method of removeRedundantKnotes(NFATable) that merges states with
     * the same successors, searching backwards.
     *
     * @param states
     *                   The start states of the search
     * @param table
     *                   a already epsilonless and dualstated table
     * @return The number of removed states.
     */
    private static int removePredecessorDuplicates(ArrayList<NFAState> states, NFATable table) {
        int rem = 0;
        ArrayList<NFAState> children = new ArrayList<NFAState>();
        ArrayList<ArrayList<NFAState>> mergedStates = new ArrayList<ArrayList<NFAState>>();
        // Mirrors removeSuccessorDuplicates with predecessors and successors swapped. Here the
        // start counters are decremented first as well.
        for (NFAState s : states)
            ((NFADualState) s).callsCounter--;
        for (int i = 0; i < states.size(); i++) {
            NFADualState s1 = (NFADualState) states.get(i);
            if (s1.callsCounter == 0) {
                // collect all states that can be merged with s1
                children.add(s1);
                ArrayList<NFAState> temp = new ArrayList<NFAState>();
                temp.add(s1);
                for (int j = i + 1; j < states.size(); j++) {
                    NFAState s2 = states.get(j);
                    // take only states with the same successors
                    if (isPermutation(s1.getChannels(), s2.getChannels())
                            && s1.getSuccessorStates().equals(s2.getSuccessorStates())
                            && s1.groups.equals(s2.groups) && !(s1.acceptingState ^ s2.acceptingState)
                            && (s1 instanceof NFADualStateDict
                                    ? s2 instanceof NFADualStateDict && ((NFADualStateDict) s2).getDictname()
                                            .equals(((NFADualStateDict) s1).getDictname())
                                    : !(s2 instanceof NFADualStateDict))) {
                        // Matching later states get their counter raised so they never head a
                        // group.
                        temp.add(s2);
                        ((NFADualState) s2).callsCounter++;
                    }
                }
                rem += temp.size() - 1;
                mergedStates.add(temp);
            }
        }
        NFAState prest;
        // The kept state takes over the predecessors of each merged state, with counters adjusted
        // to match.
        for (ArrayList<NFAState> temp : mergedStates) {
            prest = null;
            for (NFAState s : temp) {
                if (prest != null) {
                    for (NFAState pred : (ArrayList<NFAState>) s.getPredecessorStates().clone()) {
                        NFADualState ndPred = (NFADualState) pred;
                        // if the predecessor is not linked to the kept state create an edge
                        if (!prest.getPredecessorStates().contains(pred)) {
                            pred.addTransition(CycleDetector.epsilon, prest);
                            ndPred.callsCounter++;
                        }
                        pred.removeAllConnectionsTo(s);
                        ndPred.callsCounter--;
                        for (NFAState succ : (ArrayList<NFAState>) s.getSuccessorStates().clone())
                            s.removeAllConnectionsTo(succ);
                        table.remove(s);
                    }
                } else {
                    prest = s;
                    continue;
                }
            }
        }
        // Recurses into the predecessors of each group head, excluding a self loop.
        for (NFAState s : (ArrayList<NFAState>) children.clone()) {
            ArrayList<NFAState> parents = ((ArrayList<NFAState>) s.getPredecessorStates().clone());
            if (parents.contains(s))
                parents.remove(s);
            rem += removePredecessorDuplicates(parents, table);
        }
        return rem;
    }

    /**
     * A method simplifying the check, if the two given sets are permutations of
     * each other.
     *
     * @param first
     *                  First set to test.
     * @param second
     *                  The other set.
     * @return True, if and only if the first set is a permutation of the second.
     */
    private static boolean isPermutation(String first, String second) {
        boolean ret = false;
        // The result rests on equal length and on every char of first being found in second. Two
        // empty strings count as permutations.
        if (first.length() == second.length()) {
            ret = true;
            for (char c : first.toCharArray())
                if (!second.contains(String.valueOf(c))) {
                    ret = false;
                    break;
                }
        }
        return ret;
    }

    /**
     * Helper mehtod to test if the given ArrayList is in lexicographical order.
     *
     * @param list
     *                      A list of strings to test.
     * @return True, if the given list is sorted lexicographically.
     */
    private static boolean isSorted(ArrayList<String> list) {
        Iterator<String> it = list.iterator();
        if (it.hasNext()) {
            String last = it.next();
            while (it.hasNext()) {
                String n = it.next();
                // compareTo is the natural order Collections.sort uses, so a list that passes
                // needs no sorting. Empty and one-element lists pass.
                if (last.compareTo(n) > 0)
                    return false;
                last = n;
            }
        }
        return true;
    }

    /**
     * Helper Method of toDualStateTable(NFATable). It connects the dualstates
     * according to the graph of the original single state table.
     *
     * @param table
     *                  The dual state table
     * @param map
     *                  Collection of the dual state transitions.
     * @return A table with dual state transitions.
     */
    private static NFATable connectDualStates(NFATable table, HashMap<Pair<NFAState, NFAState>, NFADualState> map) {
        Logger2.forTag(GraphBuilder.class.getName()).log(Logger2.TRACE, "Size of the Table: " + table.size());
        // One Pair is reused as the lookup key and never stored, so its fields are overwritten for
        // each lookup.
        Pair<NFAState, NFAState> pair = new Pair<NFAState, NFAState>();
        NFAState to;
        // The raw cast below holds because toDualStateTable fills the table only with dual states.
        NFADualState dt;
        // Now build for each node the transition to the following dual states
        for (NFADualState s : (Iterable<NFADualState>) (Iterable) table) {
            // the connections of this dual state ends back in the selected node of the
            // original graph.
            // Now we destribute it to the single dual states.
            to = s.to;
            // for all successor nodes of the saved one
            for (NFAState t : to.getSuccessorStates()) {
                // A dual state for (from, to) links to every dual state that starts at to.
                pair.first = s.to;
                pair.second = t;
                dt = map.get(pair);
                // Reached when an edge had no label and therefore got no dual state.
                if (dt == null)
                    throw new RuntimeException("State not found although it was created.");
                // create the connection
                s.addTransition(CycleDetector.epsilon, dt);
            }
        }
        return table;
    }
}
