/*
 * Represents one automaton state whose labeled edges sit in a map from character to target list,
 * mirrored by duplicate-free successor and predecessor lists on both ends. In this class
 * addTransition, remove and removeAllConnectionsTo keep map and lists in step, so a neighbour link
 * exists while at least one character edge holds it. The channel string is derived lazily from the
 * predecessors' edges into this state and then cached. Ordering uses the id alone, while equality
 * compares the whole state, edges and neighbour lists included.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.types.IKnot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node is the union of nodes to one state and contains all information of
 * them.
 */
public class NFAState implements IKnot, Comparable<NFAState> {

    private static final long serialVersionUID = 1;

    protected String channels = null;
    /**
     * Maps each edge label to its distinct targets; a key is dropped once its list empties.
     */
    protected HashMap<IMyCharacter, ArrayList<NFAState>> transition = new HashMap<>();

    /**
     * Left null by both constructors; equals copes with that through objectsEqual.
     */
    public HashMap<Integer, String> Idx2groupName;
    public HashMap<String, Integer> groupName2Idx;

    private int id;
    public boolean acceptingState;

    public ArrayList<Integer> groups;
    protected ArrayList<NFAState> successorStates;
    protected ArrayList<NFAState> predecessorStates;

    public NFAState(int id) {
        this.id = id;
        this.acceptingState = false;
        this.groups = new ArrayList<>();
        this.successorStates = new ArrayList<>();
        this.predecessorStates = new ArrayList<>();
    }

    public NFAState(int id, ArrayList<Integer> groups) {
        this.id = id;
        this.acceptingState = false;
        this.successorStates = new ArrayList<>();
        this.predecessorStates = new ArrayList<>();
        // A shallow copy, so later edits to the caller's list do not reach this state.
        this.groups = (ArrayList) groups.clone();
    }

    public void addTransition(IMyCharacter value, NFAState to) {
        if (!transition.containsKey(value)) {
            transition.put(value, new ArrayList<>());
        }
        // A repeated call with the same label and target changes nothing; the successor list stays
        // unique even when several labels reach the same target.
        if (!transition.get(value).contains(to)) {
            transition.get(value).add(to);
            if (!this.successorStates.contains(to)) {
                this.successorStates.add(to);
            }
            to.addPredecessor(this);
        }
    }

    @Override
    public int getId() {
        return id;
    }

    protected void removePredecessor(NFAState pre) {
        this.predecessorStates.remove(pre);
    }

    public ArrayList<NFAState> getTransition(IMyCharacter value) {
        return this.transition.get(value);
    }

    public ArrayList<NFAState> getSuccessorStates() {
        return successorStates;
    }

    public ArrayList<NFAState> getPredecessorStates() {
        return predecessorStates;
    }

    /**
     * Expects the label to be present, since its list is read without a null check.
     */
    public void remove(IMyCharacter value, NFAState to) {
        transition.get(value).remove(to);
        if (transition.get(value).isEmpty()) {
            transition.remove(value);
        }

        // The neighbour links survive while another label still reaches the target: with edges 'a'
        // and 'b' to s, removing 'a' keeps s as a successor.
        for (ArrayList<NFAState> v : transition.values()) {
            if (v.contains(to)) {
                return;
            }
        }

        successorStates.remove(to);
        to.removePredecessor(this);
    }

    @Override
    public void removeAllConnectionsTo(IKnot other) {
        NFAState to = (NFAState) other;

        // Keys are gathered first because remove may drop keys from the map during the loop.
        LinkedList<IMyCharacter> keysToRemove = new LinkedList<>();
        for (IMyCharacter key : this.transition.keySet()) {
            if (this.transition.get(key).contains(to)) {
                keysToRemove.add(key);
            }
        }

        for (IMyCharacter key : keysToRemove) {
            this.remove(key, to);
        }
    }
    
    protected void addPredecessor(NFAState n) {
        if (!this.predecessorStates.contains(n)) {
            this.predecessorStates.add(n);
        }
    }

    public void addAllTransition(IMyCharacter c, ArrayList<NFAState> ns) {
        for (NFAState n : ns) {
            addTransition(c, n);
        }
    }

    /**
     * Shift the ID of this node by the given number.
     *
     * @param pos
     */
    public void shiftID(int pos) {
        // Id 3 shifted by 10 becomes 13, which moves the state in compareTo order and changes its
        // hash.
        this.id += pos;
    }

    @Override
    public Collection<? extends IKnot> getBefore() {
        return getPredecessorStates();
    }

    @Override
    public Collection<? extends IKnot> getAfter() {
        return getSuccessorStates();
    }

    @Override
    public String getChannels() {
        // Computed once, from the labels of predecessor edges whose target is this very object;
        // later edge changes are not seen until setChannels overwrites the cache. Labels are
        // joined by their toString in HashSet order, so with several labels the order is not
        // fixed.
        if (this.channels == null) {
            this.channels = "";
            Set<IMyCharacter> keys = new HashSet<IMyCharacter>();

            for (NFAState n : this.predecessorStates) {
                for (IMyCharacter i : n.transition.keySet()) {
                    for (NFAState s : n.getTransition(i)) {
                        if (s == this) {
                            keys.add(i);
                        }
                    }
                }
            }
            for (IMyCharacter i : keys) {
                this.channels += i;
            }
        }
        return channels;
    }

    @Override
    public boolean isAccepting() {
        return this.acceptingState;
    }

    @Override
    public ArrayList<Integer> getGroups() {
        return this.groups;
    }

    /**
     * only for splitting nodes by branches
     *
     * @param channels the channels to set
     */
    public void setChannels(String channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        // Calls getChannels, so printing fills the channel cache.
        return this.getChannels() + ":" + this.id + ":BR(" + this.groups + ")";
    }

    /**
     * Return live map views, so edits through them bypass the neighbour lists.
     */
    public Set<IMyCharacter> getTransitionKeys() {
        return this.transition.keySet();
    }

    public Collection<ArrayList<NFAState>> getTransitionValues() {
        return this.transition.values();
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setGroups(List<Integer> groups) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int compareTo(NFAState o) {
        // Sorting uses only the id, unlike equals.
        return Integer.compare(this.id, o.id);
    }

    private static boolean objectsEqual(Object one, Object two) {
        return one == two || (one != null && one.equals(two));
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 19 * hash + this.id;
        hash = 19 * hash + (this.acceptingState ? 1 : 0);
        hash = 19 * hash + (this.channels != null ? this.channels.hashCode() : 0);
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
        final NFAState other = (NFAState) obj;

        if (this.id != other.id) {
            return false;
        }
        if (this.acceptingState != other.acceptingState) {
            return false;
        }
        if (!NFAState.objectsEqual(this.channels, other.channels)) {
            return false;
        }
        // Beyond id, acceptance and channels, edges, groups, both name maps and both neighbour
        // lists must match element by element.
        if (!NFAState.objectsEqual(this.transition, other.transition)) {
            return false;
        }
        if (!NFAState.objectsEqual(this.groups, other.groups)) {
            return false;
        }
        if (!NFAState.objectsEqual(this.groupName2Idx, other.groupName2Idx)) {
            return false;
        }
        if (!NFAState.objectsEqual(this.Idx2groupName, other.Idx2groupName)) {
            return false;
        }
        if (!NFAState.objectsEqual(this.successorStates, other.successorStates)) {
            return false;
        }
        if (!NFAState.objectsEqual(this.predecessorStates, other.predecessorStates)) {
            return false;
        }

        return true;
    }

    /**
     * Looks only at character edges, not at the neighbour lists.
     */
    protected boolean isConnectedTo(NFAState to) {
        for (Map.Entry<IMyCharacter, ArrayList<NFAState>> ent : this.transition.entrySet()) {
            if (ent.getValue().contains(to)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IMyCharacter[] getMetaChars() {
        LinkedList<IMyCharacter> chars = new LinkedList<>();
        // Collects the labels that are CharacterSpecial instances, in map order; a state without
        // them yields an empty array.
        for (IMyCharacter c : this.transition.keySet()) {
            if (c instanceof CharacterSpecial) {
                chars.add(c);
            }
        }
        return chars.toArray(new IMyCharacter[chars.size()]);
    }

}
