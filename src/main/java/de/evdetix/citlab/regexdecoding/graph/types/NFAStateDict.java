/*
 * Extends a state with dictionary edges, a map from dictionary name to target list kept beside the
 * inherited character edges and sharing the same neighbour lists. A neighbour link stays while
 * either kind of edge reaches the target, except that removeAllConnectionsTo cuts every edge and
 * both lists at once.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.types.IKnot;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extra class to identify nodes, which have dictionaries as transitions.
 */
public class NFAStateDict extends NFAState {

    private static final long serialVersionUID = 1;

    private final HashMap<String, List<NFAState>> dicts = new HashMap<>();

    public NFAStateDict(int id) {
        super(id);
    }

    public void addDictTransition(String dict, NFAState to) {
        if (!dicts.containsKey(dict)) {
            dicts.put(dict, new LinkedList<NFAState>());
        }
        // As with addTransition, a repeated name and target pair changes nothing.
        if (!dicts.get(dict).contains(to)) {
            dicts.get(dict).add(to);
            if (!this.successorStates.contains(to)) {
                this.successorStates.add(to);
            }
            to.addPredecessor(this);
        }
    }

    public Collection<String> getDictTransKeys() {
        return this.dicts.keySet();
    }

    public List<NFAState> getTransition(String dict) {
        return this.dicts.get(dict);
    }

    public String getKey(NFAState state) {
        // Gives the first name found in HashMap order when several dictionaries reach the state,
        // or null if none does.
        for (Map.Entry<String, List<NFAState>> ent : this.dicts.entrySet()) {
            if (ent.getValue().contains(state)) {
                return ent.getKey();
            }
        }
        return null;
    }

    @Override
    public void removeAllConnectionsTo(IKnot other) {
        // Character edges go first, then dictionary edges; the closing link removal covers targets
        // reached only by dictionary edges, which the superclass call leaves linked.
        super.removeAllConnectionsTo(other);

        LinkedList<String> keysToRemove = new LinkedList<>();
        for (Map.Entry<String, List<NFAState>> ent : this.dicts.entrySet()) {
            if (ent.getValue().contains(other)) {
                keysToRemove.add(ent.getKey());
            }
        }

        for (String key : keysToRemove) {
            this.dicts.get(key).remove(other);
            if (this.dicts.get(key).isEmpty()) {
                this.dicts.remove(key);
            }
        }

        NFAState o = (NFAState) other;
        this.successorStates.remove(o);
        o.removePredecessor(this);
    }

    public void remove(String key, NFAState n) {
        List<NFAState> l = this.dicts.get(key);
        // An unknown dictionary name makes the call do nothing.
        if (l != null) {
            l.remove(n);
            if (l.isEmpty()) {
                this.dicts.remove(key);
            }
            // The links are kept while a char edge or a dict edge still reaches n.
            if (!this.isConnectedTo(n) && this.getKey(n) == null) {
                n.removePredecessor(this);
                this.successorStates.remove(n);
            }
        }
    }

}
