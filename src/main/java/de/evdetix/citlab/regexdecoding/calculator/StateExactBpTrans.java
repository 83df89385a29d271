/*
 * Variant of the exact state that adds a transition cost, trans.costAt(new index, previous index),
 * to every step. Its updatePosition and updateLoop offer every pair of the three previous prefixes
 * and three emissions to setPrefix1, leaving the choice among them to that method, and updateNaC
 * offers both previous prefixes to setPrefix2. getInstanceExactBPTrans builds the state graph from
 * knots recursively, reusing states through knotMap. init has to run before any update, since
 * trans is set there.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;

import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;
import de.evdetix.citlab.regexdecoding.types.CostTable;

import java.util.HashMap;
import java.util.LinkedList;

public class StateExactBpTrans extends StateExactBP {

	private static final long serialVersionUID = 1L;
	private static final Logger2 logger = Logger2.forTag(StateExactBpTrans.class.getName());
	private CostTable.LogCostTable trans;

	public StateExactBpTrans(IKnot knot, boolean isLoop) {
		super(knot, isLoop);
		// prefixBuffer has no initializer and is created here; both lists are scratch space reused
		// on each update call.
		if (prefixBuffer == null) {
			prefixBuffer = new LinkedList<>();
		}
		if (emissionBuffer == null) {
			emissionBuffer = new LinkedList<>();
		}
	}
	private transient LinkedList<Emission> emissionBuffer = new LinkedList<>();

	@Override
	public void init(ConfMatHolder hold, CostTable.LogCostTable trans) {
		super.init(hold, trans);
		this.trans = trans;
	}

	@Override
	protected void updatePosition(int i, StateAbstractBP state, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi, boolean beginning) {
		// Only pairs whose emission index differs from the previous prefix's are offered, so
		// entering this state never repeats the previous label index.
		prefixBuffer.clear();
		prefixBuffer.add(state.prefix1[i - 1]);
		prefixBuffer.add(state.isMulti ? state.prefix2[i - 1] : infty);
		prefixBuffer.add(state.prefixNaC[i - 1]);
		emissionBuffer.clear();
		emissionBuffer.add(em1);
		emissionBuffer.add(em2);
		emissionBuffer.add(em3);
		for (Prefix pref1 : prefixBuffer) {
			for (Emission em : emissionBuffer) {
				if (em.idx != pref1.emission.idx) {
					setPrefix1(pref1, em, pref1.costAcc + em.cost + trans.costAt(em.idx, pref1.emission.idx), prefix1, prefix2, i, false);
				}
			}
		}
	}
	transient private LinkedList<Prefix> prefixBuffer;

	@Override
	protected void updateLoop(int i, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi) {
		Prefix lastPrefix1 = prefix1[i - 1];
		Prefix lastPrefixNaC = prefixNaC[i - 1];
		prefixBuffer.clear();
		prefixBuffer.add(prefix1[i - 1]);
		prefixBuffer.add(isMulti ? prefix2[i - 1] : infty);
		prefixBuffer.add(prefixNaC[i - 1]);
		emissionBuffer.clear();
		emissionBuffer.add(em1);
		emissionBuffer.add(em2);
		emissionBuffer.add(em3);
		// Inside a loop all nine pairs are offered, including repeats of the same index, each with
		// its own transition cost.
		for (Prefix pref1 : prefixBuffer) {
			for (Emission em : emissionBuffer) {
				setPrefix1(pref1, em, pref1.costAcc + em.cost + trans.costAt(em.idx, pref1.emission.idx), prefix1, prefix2, i, false);
			}
		}
		updateNaC(i, lastPrefix1, lastPrefixNaC);
	}

	@Override
	protected void updateContinued(int i, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi) {
		Prefix lastPrefix1 = prefix1[i - 1];
		Prefix lastPrefixNaC = prefixNaC[i - 1];
		// As in the parent, continuing requires equal indices, so the added cost is always the
		// self transition trans.costAt(idx, idx).
		if (lastPrefix1.emission.idx == em1.idx) {
			setPrefix1(lastPrefix1, em1, lastPrefix1.costAcc + em1.cost + trans.costAt(em1.idx, lastPrefix1.emission.idx), prefix1, prefix2, i, false);
		}
		if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
			Prefix lastPrefix2 = prefix2[i - 1];
			if (lastPrefix1.emission.idx == em2.idx) {
				setPrefix1(lastPrefix1, em2, lastPrefix1.costAcc + em2.cost + trans.costAt(em2.idx, lastPrefix1.emission.idx), prefix1, prefix2, i, false);
			}
			if (lastPrefix2.emission.idx == em1.idx) {
				setPrefix1(lastPrefix2, em1, lastPrefix2.costAcc + em1.cost + trans.costAt(em1.idx, lastPrefix2.emission.idx), prefix1, prefix2, i, false);
			}
			if (lastPrefix2.emission.idx == em2.idx) {
				setPrefix1(lastPrefix2, em2, lastPrefix2.costAcc + em2.cost + trans.costAt(em2.idx, lastPrefix2.emission.idx), prefix1, prefix2, i, false);
			}
			if (em3 != null) {
				if (lastPrefix1.emission.idx == em3.idx) {
					setPrefix1(lastPrefix1, em3, lastPrefix1.costAcc + em3.cost + trans.costAt(em3.idx, lastPrefix1.emission.idx), prefix1, prefix2, i, false);
				}
				if (lastPrefix2.emission.idx == em3.idx) {
					setPrefix1(lastPrefix2, em3, lastPrefix2.costAcc + em3.cost + trans.costAt(em3.idx, lastPrefix2.emission.idx), prefix1, prefix2, i, false);
				}
			}
		}
		updateNaC(i, lastPrefix1, lastPrefixNaC);
	}

	@Override
	protected void updateNaC(int i, Prefix lastPrefix1, Prefix lastPrefix2) {
		// Unlike the parent, both previous prefixes are offered, each charged costAt(ConfMat.NaC,
		// its emission index).
		setPrefix2(lastPrefix1, emisNaC[i],
				lastPrefix1.costAcc + emisNaC[i].cost + trans.costAt(ConfMat.NaC, lastPrefix1.emission.idx),
				prefixNaC, i, false);
		setPrefix2(lastPrefix2, emisNaC[i],
				lastPrefix2.costAcc + emisNaC[i].cost + trans.costAt(ConfMat.NaC, lastPrefix2.emission.idx),
				prefixNaC, i, false);
	}

	/**
	 * Returns the existing state for a knot already in knotMap, so shared and cyclic successors
	 * are built once. A knot whose first channel is NaC becomes an empty state; a knot that lists
	 * itself as successor, or is a loop state, becomes a loop state after its self edge is
	 * removed. The map entry is added before recursing, so cycles end at the map lookup, and each
	 * child is linked in both directions.
	 */
	public static StateDft getInstanceExactBPTrans(IKnot knotStart, HashMap<IKnot, StateDft> knotMap) {
		StateDft start;
		if (knotMap.get(knotStart) != null) {
			start = knotMap.get(knotStart);
		} else {
			if (knotStart.getChannels().charAt(0) == ConfMat.NaC) {
				start = new StateEmptyBPTrans(knotStart, false);
			} else if (!knotStart.getAfter().contains(knotStart) && !(knotStart instanceof IState && ((IState) knotStart).isLoop())) {
				start = new StateExactBpTrans(knotStart, false);
			} else {
				// the self-loop edge is replaced by the loop flag of the state
				knotStart.getAfter().remove(knotStart);
				start = new StateExactBpTrans(knotStart, true);
			}
			knotMap.put(knotStart, start);
			for (IKnot knot : knotStart.getAfter()) {
				StateDft child = getInstanceExactBPTrans(knot, knotMap);
				start.addStateAfter(child);
				child.addStateBefore(start);
			}
			// The id and, for knots that are themselves BP states, the cost offset are copied
			// after the children are linked.
			start.id = knotStart.getId();
			if (knotStart instanceof StateAbstractBP) {
				start.setCostOffset(((StateAbstractBP) knotStart).costOffset);
			}
		}
		return start;
	}

}
