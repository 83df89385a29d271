/*
 * Base class for nodes of a state graph that is evaluated over a sequence of sizeRead positions.
 * Each node keeps lists of its successors and predecessors and an active window [start, end) of
 * positions. setStartPosition and setEndPosition pass start and end from a node on to its
 * successors, and setLimit passes a shared limit the same way. The element-wise array helpers act
 * only inside that window, so the positions must be set before the helpers are used. Subclasses
 * supply the cost at the end, the cost offset and the normalization.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.ILimit;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This class serves as interface for different knot implementation. A knot is a
 * node in the BestPath algorithm.
 */
public abstract class StateDft
        implements IState {

    public int id;
    protected boolean isAccepting;
    protected boolean isLoop;
    protected boolean isStart;
    protected ArrayList<StateDft> statesAfter = new ArrayList<>();
    protected ArrayList<StateDft> statesBefore = new ArrayList<>();
    public int charHash;
    public char[] characters;
    public IMyCharacter[] metaChars;
    protected ArrayList<Integer> groups;
    /**
     * start begins at Integer.MAX_VALUE and end at 0, so the window is empty and every windowed
     * helper does nothing until setStartPosition and setEndPosition have run.
     */
    protected int start = Integer.MAX_VALUE;
    protected int end = 0;
    protected ILimit limit;
    protected int sizeRead;

    /**
     * add the other matrix to mat, in place
     *
     * @param mat from
     * @param add
     */
    protected void addInPlace(double[] mat, double[] add) {
        // Only indices from start up to end - 1 are changed; values outside the window keep what
        // they had.
        for (int i = start; i < end; ++i) {
            mat[i] += add[i];
        }
    }

    protected double[] add(double[] mat, double[] add) {
        // The result has length sizeRead and holds zeros outside the window, e.g. start 2, end 4
        // and sizeRead 5 give [0, 0, m2+a2, m3+a3, 0].
        double[] ret = new double[sizeRead];
        for (int i = start; i < end; ++i) {
            ret[i] = mat[i] + add[i];
        }
        return ret;
    }

    public void addStateAfter(StateDft after) {
        // contains uses the overridden equals, so a state equal to one already listed is not added
        // again.
        if (!statesAfter.contains(after)) {
            statesAfter.add(after);
        }

    }

    public void addStateBefore(StateDft before) {
        if (!statesBefore.contains(before)) {
            statesBefore.add(before);
        }
    }

    public boolean hasStateBefore(StateDft before) {
        return statesBefore.contains(before);
    }

    public boolean hasStateAfter(StateDft after) {
        return statesAfter.contains(after);
    }

    protected double[] subtract(double[] mat, double[] sub) {
        double[] ret = new double[sizeRead];
        for (int i = start; i < end; ++i) {
            ret[i] = mat[i] - sub[i];
        }
        return ret;
    }

    public void subtractInPlace(double[] mat, double[] sub) {
        for (int i = start; i < end; ++i) {
            mat[i] -= sub[i];
        }
    }

    /**
     * Returns 0 when the window is empty, as it is before the positions are set.
     */
    public double addElements(double[] mat) {
        double sum = 0;
        for (int i = start; i < end; ++i) {
            sum += mat[i];
        }
        return sum;
    }

    public abstract void setCostOffset(double costOffset);

    public abstract double getCostEnd();

    protected void print(double[] mat, int digits) {
        // Positions before start and from end up to sizeRead are printed as a caret placeholder,
        // and the window values with the given number of decimals, all on one line.
        String format0 = "%9." + digits + "f", format1;
        format1 = "^^^.";
        for (int i = 0; i < digits; ++i) {
            format1 += "^";
        }
        StringBuilder sb = new StringBuilder();
        for (int t = 0, e = start; t < e; ++t) {
            sb.append(format1);
        }
        for (int t = start, e = end; t < e; ++t) {
            sb.append(String.format(format0, mat[t]));
        }
        for (int t = end, e = sizeRead; t < e; ++t) {
            sb.append(format1);
        }
        System.out.println(sb);
    }

    @Override
    public boolean isAccepting() {
        return isAccepting;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }

    @Override
    public boolean isStart() {
        return isStart;
    }

    @Override
    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void setAccepting(boolean accepting) {
        isAccepting = accepting;
    }

    @Override
    public void setLimit(ILimit limit) {
        // The reference check stops the recursion at states that already hold this limit, so the
        // walk ends on cycles.
        if (this.limit != limit) {
            this.limit = limit;
            for (StateDft c : statesAfter) {
                c.setLimit(limit);
            }
        }
    }

    @Override
    public Collection<? extends IKnot> getAfter() {
        return statesAfter;
    }

    @Override
    public Collection<? extends IKnot> getBefore() {
        return statesBefore;
    }

    public ArrayList<StateDft> getStatesAfter() {
        return statesAfter;
    }

    public ArrayList<StateDft> getStatesBefore() {
        return statesBefore;
    }

    /**
     * Removes all connection to the other state.
     *
     * @param prev0
     */
    @Override
    public void removeAllConnectionsTo(IKnot prev0) {
        StateDft prev = (StateDft) prev0;
        this.statesAfter.remove(prev);
        prev.getStatesBefore().remove(this);
        this.getAfter().remove(prev0);
        prev0.getBefore().remove(this);
    }

    @Override
    public void setStartPosition(int startPos) {
        // start only ever decreases, and a state reached again with a start no smaller than its
        // own stops the walk, which ends it on cycles. A successor flagged as start gets the same
        // position and any other successor one position later: from start 0, a chain of two
        // non-start successors gets 1 and then 2.
        if (start > startPos) {
            start = startPos;
            for (StateDft a : statesAfter) {
                if (a.isStart) {
                    a.setStartPosition(startPos);
                } else {
                    a.setStartPosition(startPos + 1);
                }
            }
        }
    }

    @Override
    public void setEndPosition(int endPos) {
        // Every reachable successor gets the same end; the walk stops at states that already have
        // it.
        if (end != endPos) {
            end = endPos;
            for (StateDft a : statesAfter) {
                a.setEndPosition(endPos);
            }
        }
    }

    @Override
    public int getCharHash() {
        return charHash;
    }

    @Override
    public ILimit getLimit() {
        return limit;
    }

    @Override
    public IMyCharacter[] getMetaChars() {
        return metaChars;
    }

    public abstract void setNormalization(double norm);

    @Override
    public List<Integer> getGroups() {
        return groups;
    }

    @Override
    public void setGroups(List<Integer> groups) {
        // The list is created once and then refilled, so it holds a copy of the given elements,
        // and later changes to the caller's list do not reach this state.
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public void addGroup(Integer group) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(group);
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getChannels() {
        return String.valueOf(characters);
    }

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 7;
		// The hash uses only fields that equals also compares, so equal states hash alike.
		result = prime * result + (isAccepting ? 1 : 0);
		result = prime * result + (isLoop ? 1 : 0);
		result = prime * result + (isStart ? 1 : 0);
		result = prime * result + Arrays.hashCode(characters);
		result = prime * result + charHash;
		result = prime * result + id;
		return result;
	}

	private static boolean equalOrBothNull(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		// States of different runtime subclasses are never equal, even when their fields match.
		if (obj == null || getClass() != obj.getClass())
			return false;
		
		StateDft other = (StateDft) obj;
		
		return start == other.start &&
				end == other.end &&
				sizeRead == other.sizeRead &&
				isAccepting == other.isAccepting &&
				isLoop == other.isLoop &&
				isStart == other.isStart &&
				charHash == other.charHash &&
				id == other.id &&
				statesAfter == other.statesAfter &&
				statesBefore == other.statesBefore &&
				Arrays.equals(characters, other.characters) && 
				Arrays.equals(metaChars, other.metaChars) && 
				equalOrBothNull(limit, other.limit) && 
				equalOrBothNull(groups, other.groups);
	}
}
