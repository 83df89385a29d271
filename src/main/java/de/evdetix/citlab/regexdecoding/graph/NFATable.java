package de.evdetix.citlab.regexdecoding.graph;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.NFAState;
import de.evdetix.citlab.regexdecoding.graph.types.NFAStateDict;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Extension of the LinkedList<NFAState> for NFAs to fit them to the interface
 * IKnotGraph.
 *
 * @see de.evdetix.citlab.regexdecoding.types.IKnotGraph
 * @see de.evdetix.citlab.regexdecoding.types.IKnot
 */
public class NFATable extends LinkedList<NFAState> implements IKnotGraph {

	private static final long serialVersionUID = 1L;
	/**
	 * Largest id ever added through the add methods. Removal never lowers it, and shift raises it
	 * by the offset.
	 */
	private int maxId = 0;

	private HashMap<String, Integer> groupName2Idx = new HashMap<String, Integer>();
	private HashMap<Integer, String> idx2groupName = new HashMap<Integer, String>();
	public HashMap<Integer, HashMap<String, String>> params = new HashMap<Integer, HashMap<String, String>>();

	@Override
	public HashMap<String, Integer> getGroupName2Idx() {
		return this.groupName2Idx;
	}

	@Override
	public HashMap<Integer, String> getIdx2groupName() {
		return this.idx2groupName;
	}

	/**
	 * A name that is already registered keeps its first index. Every state's groups get idx
	 * replaced by that index, and both maps stay unchanged. A null name is ignored.
	 */
	public void addGroupNamePair(int idx, String group) {
		if (group != null) {
			if (this.groupName2Idx.keySet().contains(group)) {
				Integer i = this.groupName2Idx.get(group);
				Logger2.forClass(this.getClass()).log(Logger2.DEBUG, "Replaceing index " + idx + " by " + i);
				for (NFAState s : this)
					if (s.groups.contains(idx)) {
						// The Integer cast selects remove(Object), so the value idx is removed
						// rather than the element at position idx.
						s.groups.remove((Integer) idx);
						s.groups.add(i);
					}
			} else {
				this.groupName2Idx.put(group, idx);
				this.idx2groupName.put(idx, group);
			}
		}
	}

	/**
	 * Copies the states with new ids counting up from offset and returns the next unused id. For
	 * example, three states at offset 10 get 10, 11 and 12, and 13 is returned. The target must be
	 * empty because the second pass pairs states by list position.
	 */
	public int getCopy(int offset, NFATable table) {
		if (!table.isEmpty())
			throw new RuntimeException("Table is not empty!");
		HashMap<NFAState, NFAState> map = new HashMap<NFAState, NFAState>();
		for (NFAState s : this) {
			NFAState o;
			if (s instanceof NFAStateDict) {
				o = new NFAStateDict(offset++);
			} else {
				o = new NFAState(offset++);
			}
			o.acceptingState = s.acceptingState;
			o.groups = (ArrayList<Integer>) s.groups.clone();
			table.add(o);
			map.put(s, o);
		}
		// This runs after the states exist, so a remapped group index reaches the copied groups.
		for (String group : this.groupName2Idx.keySet()) {
			table.addGroupNamePair(this.groupName2Idx.get(group), group);
		}
		for (Integer idx : this.params.keySet()) {
			for (String key : this.params.get(idx).keySet())
				table.addParam(idx, key, this.params.get(idx).get(key));
		}
		// Transitions need the copy of every successor to be in map already, hence a separate
		// second pass.
		for (int i = 0; i < this.size(); i++) {
			NFAState s = this.get(i);
			NFAState t = table.get(i);
			for (IMyCharacter key : s.getTransitionKeys()) {
				for (NFAState succ : s.getTransition(key))
					t.addTransition(key, map.get(succ));
			}
			if (s instanceof NFAStateDict) {
				NFAStateDict ds = (NFAStateDict) s;
				for (String key : ds.getDictTransKeys()) {
					for (NFAState succ : ds.getTransition(key))
						((NFAStateDict) t).addDictTransition(key, map.get(succ));
				}
			}
		}
		return offset;
	}

	/**
	 * Searches all states that have no predecessor and removes their ongoing
	 * transitions.
	 */
	public void removeStatesWithoutPredecessor() {
		ListIterator<NFAState> li = this.listIterator();
		// Skips the first state, the root, which is never removed here. An empty table throws at
		// this call. There is only one pass, so states orphaned by these removals stay in the
		// table.
		li.next();
		ArrayList<NFAState> remove = new ArrayList<NFAState>();
		while (li.hasNext()) {
			NFAState s = li.next();
			if (s.getPredecessorStates().isEmpty()) {
				remove.add(s);
				// Successors are copied first because removing connections may change the list
				// being iterated.
				LinkedList<NFAState> succStates = new LinkedList<NFAState>();
				for (NFAState succ : s.getSuccessorStates())
					succStates.add(succ);
				for (NFAState succ : succStates)
					s.removeAllConnectionsTo(succ);
			}
		}
		this.removeAll(remove);
	}

	@Override
	public void addFirst(final NFAState item) {
		super.addFirst(item);
		if (item.getId() > this.maxId)
			this.maxId = item.getId();
	}

	@Override
	public void addLast(final NFAState item) {
		super.addLast(item);
		if (item.getId() > this.maxId)
			this.maxId = item.getId();
	}

	@Override
	public boolean add(final NFAState item) {
		if (item.getId() > this.maxId)
			this.maxId = item.getId();
		return super.add(item);
	}

	@Override
	public boolean addAll(final Collection<? extends NFAState> states) {
		for (NFAState s : states)
			if (s.getId() > this.maxId)
				this.maxId = s.getId();
		return super.addAll(states);
	}

	@Override
	public boolean addAll(final int index, final Collection<? extends NFAState> states) {
		for (NFAState s : states)
			if (s.getId() > this.maxId)
				this.maxId = s.getId();
		return super.addAll(index, states);
	}

	@Override
	public void add(final int index, final NFAState element) {
		if (element.getId() > this.maxId)
			this.maxId = element.getId();
		super.add(index, element);
	}

	public void addParam(int groupNo, String attr, String val) {
		if (this.params.get(groupNo) == null)
			this.params.put(groupNo, new HashMap<String, String>());
		this.params.get(groupNo).put(attr, val);
	}

	@Override
	public IKnot getRootKnot() {
		// Throws on an empty table.
		return this.getFirst();
	}

	@Override
	public List<IKnot> getKnots() {
		ArrayList<IKnot> out = new ArrayList<IKnot>();
		for (NFAState s : this)
			out.add(s);
		return out;
	}

	@Override
	public int getMaxId() {
		return this.maxId;
	}

	/**
	 * Increases all internal identifiers of all states by <code>offset</code>.
	 *
	 * Use it in order to merge two automata. This way the combined automaton will
	 * not have inconsistent identifiers.
	 *
	 * @param offset
	 *                   The number to add to all internal identifiers.
	 *
	 */
	public void shift(int offset) {
		this.maxId += offset;
		for (NFAState state : this)
			state.shiftID(offset);
	}

	/**
	 * Determines if the expression represented by this instance contains the
	 * string.
	 *
	 * @param word
	 *                 The string to test.
	 * @return Whether the given expression can be matched.
	 */
	public boolean existsPath(String word) {
		return this.matchesFrom(word, this.getFirst());
	}

	/**
	 * Helper method for "existsPath(String)".
	 *
	 * @param word
	 *                The remainder of the word we have to match.
	 * @param state
	 *                The current NFA state.
	 * @return Whether the given expression can be matched.
	 */
	private boolean matchesFrom(String word, NFAState state) {
		boolean result = false;
		// the rest of the word is empty, we check if we are in an accepting
		// state
		if (word.isEmpty() && state.isAccepting())
			result = true;
		else if (!word.isEmpty()) {
			// we'd have to accept one more character...
			char ch = word.charAt(0);
			// A null result means there is no transition for ch. Each fresh CharacterDflt must
			// equal the stored key. Recursion depth equals the word length.
			if (state.getTransition(new CharacterDflt(ch)) != null) {
				// we use any of the possible transitions that allow to read ch and
				// remove char ch from word
				for (NFAState nextState : state.getTransition(new CharacterDflt(ch)))
					if (matchesFrom(word.substring(1), nextState))
						return true;
			}
		}
		return result;
	}
}
