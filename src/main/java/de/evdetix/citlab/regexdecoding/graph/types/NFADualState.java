/*
 * Models an extra node on an epsilon step between a before and an after state, with its channel
 * string and meta characters given rather than derived from edges. Its outgoing links skip the
 * character map and live only in the neighbour lists, so removal edits those lists directly.
 */
package de.evdetix.citlab.regexdecoding.graph.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.types.IKnot;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Extranode for ep-transitions.
 */
public class NFADualState extends NFAState implements Serializable {

    private final LinkedList<IMyCharacter> metaChars;
    public NFAState from;
    public NFAState to;

    public int callsCounter;

    public NFADualState(int id, String channelSet, LinkedList<IMyCharacter> metaChars, NFAState before, NFAState after) {
        super(id);
        this.setChannels(channelSet);

        this.from = before;
        this.to = after;

        // The node takes over acceptance and groups from its after state.
        if (after.acceptingState) {
            this.acceptingState = true;
        }

        this.groups.addAll(after.groups);

        this.metaChars = metaChars;
    }

    @Override
    public String getChannels() {
        // Moves the dashes to the end and keeps one: "a-b" becomes "ab-" and is stored that way,
        // while "ab-" stays as it is.
        if (channels.contains("-") && !channels.endsWith("-")) {
            channels = channels.replaceAll("-", "");
            channels += "-";
        }
        return channels;
    }

    @Override
    public void addTransition(IMyCharacter value, NFAState to) {
        if (!this.successorStates.contains(to)) {
            this.successorStates.add(to);
        }
        to.addPredecessor(this);
    }

    @Override
    public void removeAllConnectionsTo(IKnot to) {
        NFAState n = (NFAState) to;
        this.successorStates.remove(n);
        n.predecessorStates.remove(this);
    }

    @Override
    public IMyCharacter[] getMetaChars() {
        return this.metaChars == null ? null : this.metaChars.toArray(new IMyCharacter[this.metaChars.size()]);
    }

}
