/*
 * Computes, for one regex graph state, the best accumulated cost of three prefix rows over
 * positions start to end-1: prefix1 paired with the forward emissions, prefix2 with the backward
 * ones (only when isMulti), and prefixNaC for the no-character case. Evaluation is driven through
 * the graph: each predecessor calls calculate or calculateNot once, and only when cnt reaches the
 * number of predecessors does the state fill its rows and then signal its successors, so a state
 * runs after all its inputs. The first predecessor seeds the rows, the others are merged via
 * updatePosition, and a loop or continue pass then extends the state's own rows.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;
import de.evdetix.citlab.regexdecoding.types.CostTable;

public class StateExactBP extends StateAbstractBP {

	private static final Logger2 logger = Logger2.forClass(StateExactBP.class);
	/**
	 * Number of predecessors that have signalled this state so far; compared with
	 * statesBefore.size() so the computation starts once.
	 */
	int cnt;
	/**
	 * Set as soon as any predecessor calls calculate; a state whose predecessors all call
	 * calculateNot is marked invalid instead of computed.
	 */
	private boolean doCalculate;
	protected transient Emission[] emis1;
	protected transient Emission[] emis2;
	protected transient Emission[] emis3;

	@Override
	public void init(ConfMatHolder hold, CostTable.LogCostTable trans) {
		// cnt and doCalculate are reset here so a state can be evaluated again after
		// re-initialisation.
		super.init(hold, trans);
		cnt = 0;
		doCalculate = false;
		// Cached per-position emissions, indexed by matrix position like the prefix rows.
		emis1 = emissions.getForwardEmissions();
		emis2 = emissions.getBackwardEmissions();
		emis3 = emissions.getCombinedEmissions();
	}

	public StateExactBP(IKnot knot, boolean isLoop) {
		super(knot, isLoop);
	}

	protected void doCalculate() {
		isValid = true;
		// aktualisiere die prefix-matrix für jede knote
		try {
			this.initFirstPosition();
			this.initAllPositions();
		} catch (Exception e) {
			System.out.println("Exeption while initializing state" + e);
		}
		this.updateAllPositionsAppend();
		this.updateAllPositionsContinue();

		// The offset is applied to all three rows only after every pass has finished.
		addOffset(prefix1);
		addOffset(prefix2);
		addOffset(prefixNaC);

		// A state spanning more than one position passes calculate on; with start+1 >= end, e.g.
		// start=4 and end=5, the successors get calculateNot as for an empty knot.
		if(start+1<end){
			for (StateDft next : statesAfter) {
				next.calculate();
			}
		}else{// case empty normal knot
			for (StateDft next : statesAfter) {
				next.calculateNot();
			}
		}
	}

	@Override
	public String toString() {
		return CharSetMap.keyAt(this.charHash)
				+ ";before=" + statesBefore.size()
				+ ";after=" + statesAfter.size()
				+ ";BR=" + groups;
	}

	@Override
	public double getCostEnd() {
		// The end cost is the cheaper of prefix1 and prefixNaC at the last position minus norm;
		// prefix2 is not considered, and a state never reached by calculate or marked invalid
		// reports positive infinity.
		return this.doCalculate && isValid ? Math.min(prefix1[end - 1].costAcc, prefixNaC[end - 1].costAcc) - norm : Double.POSITIVE_INFINITY;
	}

	@Override
	public void print() {
		System.out.println("-------- '" + this.toString() + "-------");
		System.out.println("cost1");
		emissions.reset();
	}

	@Override
	public void calculate() {
		// Counting before the check makes the last predecessor's signal trigger the work, e.g.
		// with three predecessors only the third call reaches doCalculate.
		cnt++;
		this.doCalculate = true;
		if (logger.isTraceEnabled()) {
			Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "calculate " + this);
		}
		if (cnt == statesBefore.size()) {
			doCalculate();
		}
	}

	@Override
	public void calculateNot() {
		cnt++;
		if (logger.isTraceEnabled()) {
			Logger2.forTag(StateExactBP.class.getName()).log(Logger2.TRACE, "calculateNot " + this);
		}
		if (cnt == statesBefore.size()) {
			// If any earlier predecessor called calculate, the state is still computed; only when
			// none did is it invalidated and the negative signal forwarded.
			if (this.doCalculate) {
				doCalculate();
			} else {
				isValid = false;
				for (StateDft next : statesAfter) {
					next.calculateNot();
				}
			}
		}
	}

	@Override
	public IState copy() {
		// The new state is built with this state as its knot and keeps the loop and start flags.
		StateExactBP state = new StateExactBP(this, isLoop);
		state.isStart = isStart;
		return state;
	}

	/**
	 * Seeds position start: a start state takes the bare emission costs with no predecessor;
	 * otherwise the first predecessor's rows at start-1 are extended, or set to infinity with
	 * invalidEmission when that predecessor is invalid. prefixNaC always starts as impossible.
	 */
	protected void initFirstPosition() {

		// Initialisiere erste Spalte mit P(l_1,b)
		if (this.isStart()) {
			this.prefix1[start].before = null;
			this.prefix1[start].emission = emis1[start];
			this.prefix1[start].costAcc = emis1[start].cost;
			if (isMulti) {
				this.prefix2[start].before = null;
				this.prefix2[start].emission = emis2[start];
				this.prefix2[start].costAcc = emis2[start].cost;
			}
		} else {
			StateAbstractBP son = (StateAbstractBP) this.statesBefore.get(0);
			if (son.isValid) {
				updatePosition(start, son, prefix1, prefix2, prefixNaC, emis1[start], emis2[start], emis3[start], isMulti, true);
			} else {
				prefix1[start].costAcc = Double.POSITIVE_INFINITY;
				prefix1[start].emission = invalidEmission;
				if (isMulti) {
					prefix2[start].costAcc = Double.POSITIVE_INFINITY;
					prefix2[start].emission = invalidEmission;
				}
			}
		}
		this.prefixNaC[start].costAcc = Double.POSITIVE_INFINITY;
		this.prefixNaC[start].emission = invalidEmission;
	}

	/**
	 * Fills positions start+1 to end-1 from the first predecessor's rows at i-1 with
	 * beginning=true; the other predecessors are merged afterwards with beginning=false.
	 */
	protected void initAllPositions() {
		StateAbstractBP state = (StateAbstractBP) statesBefore.get(0);
		if (state.isValid) {
			for (int i = start + 1; i < end; i++) {
				updatePosition(i, state, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti, true);
			}
		} else {
			for (int i = start + 1; i < end; i++) {
				prefix1[i].costAcc = Double.POSITIVE_INFINITY;
				prefix1[i].emission = invalidEmission;
				if (isMulti) {
					prefix2[i].costAcc = Double.POSITIVE_INFINITY;
					prefix2[i].emission = invalidEmission;
				}
				// NaC prefix ist in allen Fällen unmöglich
				this.prefixNaC[i].costAcc = Double.POSITIVE_INFINITY;
				this.prefixNaC[i].emission = invalidEmission;
			}
		}
	}

	protected void updateAllPositionsAppend() {
		for (int j = 1; j < statesBefore.size(); j++) {
			StateAbstractBP state = (StateAbstractBP) statesBefore.get(j);
			if (state.isValid) {
				// A start state skips position start, which initFirstPosition already seeded with
				// the bare emissions; other states include it and read the predecessor's rows at
				// start-1.
				for (int i = isStart ? start + 1 : start; i < end; i++) {
					updatePosition(i, state, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti, false);
				}
			}
		}
	}

	protected void updateAllPositionsContinue() {
		// Extends the state's own rows from i-1 to i, by the loop rule for looping states or by
		// continuing only matching emission indices otherwise.
		if (isLoop) {
			for (int i = start + 1; i < end; i++) {
				updateLoop(i, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti);
			}
		} else {
			for (int i = start + 1; i < end; i++) {
				updateContinued(i, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti);
			}
		}
	}

	/**
	 * Extends this state's rows at i from a predecessor's rows at i-1. When em1's index differs
	 * from the predecessor's prefix1 emission, prefix1 takes the cheaper of that prefix1 and NaC;
	 * otherwise the label would repeat, so the choice is among prefix2+em1, prefix1+em2 and
	 * NaC+em1. Example: costs prefix1=2, prefix2=5, NaC=4, em1=1, em2=3 with equal index give
	 * diff1=6, diff2=5, diff3=5; diff2 is not below diff3, so prefix1 takes NaC with cost 5.
	 */
	protected void updatePosition(int i, StateAbstractBP state, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi, boolean beginning) {
		Prefix lastPrefix1 = state.prefix1[i - 1];
		// A predecessor without a second row contributes the shared infty prefix in its place.
		Prefix lastPrefix2 = state.isMulti ? state.prefix2[i - 1] : infty;
		Prefix lastPrefixNaC = state.prefixNaC[i - 1];
		if (em1.idx != lastPrefix1.emission.idx) {
			if (lastPrefix1.costAcc < lastPrefixNaC.costAcc) {
				setPrefix1(lastPrefix1, em1, lastPrefix1.costAcc + em1.cost, prefix1, prefix2, i, beginning);
				if (multi) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
					if (em2.idx != lastPrefix1.emission.idx) {
						setPrefix2(lastPrefix1, em2, lastPrefix1.costAcc + em2.cost, prefix2, i, beginning);
					} else {
						// Kosten für Auswahl von lastPrefix1
						double diff1 = lastPrefix1.costAcc + em3.cost;
						// Kosten für Auswahl von lastPrefix2
						double diff2 = lastPrefix2.costAcc + em2.cost;
						// Kosten für Auswahl von lastPrefixnac
						double diff3 = lastPrefixNaC.costAcc + em2.cost;
						// The comparisons are strict, so a tie between diff1 and another candidate
						// never selects lastPrefix1.
						if ((diff1 < diff2) && (diff1 < diff3)) {
							setPrefix2(lastPrefix1, em3, diff1, prefix2, i, beginning);
						} else if (diff2 < diff3) {
							setPrefix2(lastPrefix2, em2, diff2, prefix2, i, beginning);
						} else {
							setPrefix2(lastPrefixNaC, em2, diff3, prefix2, i, beginning);
						}
					}
				}
			} else {
				setPrefix1(lastPrefixNaC, em1, lastPrefixNaC.costAcc + em1.cost, prefix1, prefix2, i, beginning);
				if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
					setPrefix2(lastPrefixNaC, em2, lastPrefixNaC.costAcc + em2.cost, prefix2, i, beginning);
				}
			}
		} else {
			// Kosten für Auswahl von lastPrefix2
			double diff1 = lastPrefix2.costAcc + em1.cost;
			// Kosten für Auswahl von lastPrefix1
			double diff2 = lastPrefix1.costAcc + em2.cost;
			// Kosten für Auswahl von lastPrefixNaC aus Einlesen
			double diff3 = lastPrefixNaC.costAcc + em1.cost;
			// Kosten für Auswahl von lastPrefixNaC aus Anmerkung
			double diff4 = lastPrefixNaC.costAcc + em2.cost;
			if ((diff2 < diff3) && (diff2 < diff1)) {
				// lastPrefix1 bereits ausgewählt, ein lastPrefix wird hinzugefügt
				setPrefix1(lastPrefix1, em2, diff2, prefix1, prefix2, i, false);
				if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
					if (diff1 < diff3) {
						setPrefix2(lastPrefix2, em1, diff1, prefix2, i, false);
					} else {
						setPrefix2(lastPrefixNaC, em1, diff3, prefix2, i, false);
					}
				}
			} else if (diff1 < diff3) {
				// lastPrefix1 nicht ausgewählt
				setPrefix1(lastPrefix2, em1, diff1, prefix1, prefix2, i, false);
				if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
					if (diff2 < diff4) {
						setPrefix2(lastPrefix1, em2, diff2, prefix2, i, false);
					} else {
						setPrefix2(lastPrefixNaC, em2, diff4, prefix2, i, false);
					}
				}
			} else {
				setPrefix1(lastPrefixNaC, em1, diff3, prefix1, prefix2, i, false);
				if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
					if (diff2 < diff4) {
						setPrefix2(lastPrefix1, em2, diff2, prefix2, i, false);
					} else {
						setPrefix2(lastPrefixNaC, em2, diff4, prefix2, i, false);
					}
				}
			}

		}
	}

	/**
	 * In a loop the label may repeat, so position i extends the cheaper of prefix1 and prefixNaC
	 * at i-1 without comparing emission indices, then updates the NaC row.
	 */
	protected void updateLoop(int i, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi) {
		Prefix lastPrefix1 = prefix1[i - 1];
		Prefix lastPrefixNaC = prefixNaC[i - 1];
		if (lastPrefix1.costAcc < lastPrefixNaC.costAcc) {
			// Aktualisiere Zeile Pr(l1)[i,b] aus Pr(l_1,b)[i-1] und Pr(l2,b)[i-1]
			setPrefix1(lastPrefix1, em1, lastPrefix1.costAcc + em1.cost, prefix1, prefix2, i, false);
			if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
				setPrefix2(lastPrefix1, em2, lastPrefix1.costAcc + em2.cost, prefix2, i, false);
			}
		} else {
			// Aktualisiere Zeile Pr(l1)[i,b] aus Pr(l_1,b)[i-1] und Pr(l2,b)[i-1]
			setPrefix1(lastPrefixNaC, em1, lastPrefixNaC.costAcc + em1.cost, prefix1, prefix2, i, false);
			if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
				setPrefix2(lastPrefixNaC, em2, lastPrefixNaC.costAcc + em2.cost, prefix2, i, false);
			}
		}
		updateNaC(i, lastPrefix1, lastPrefixNaC);
	}

	/**
	 * A non-loop state may only continue its current label: each candidate is used only when the
	 * previous emission index equals the new one. Only prefix1 is written here, from prefix1 and
	 * prefix2 at i-1, and the NaC row follows from prefix1 and the previous NaC.
	 */
	protected void updateContinued(int i, Prefix[] prefix1, Prefix[] prefix2, Prefix[] prefixNaC, Emission em1, Emission em2, Emission em3, boolean multi) {
		Prefix lastPrefix = prefix1[i - 1];
		Prefix lastPrefixNaC = prefixNaC[i - 1];
		if (lastPrefix.emission.idx == em1.idx) {
			setPrefix1(lastPrefix, em1, lastPrefix.costAcc + em1.cost, prefix1, prefix2, i, false);
		}
		if (isMulti) { // Pr2-Zustände gibts nur, wenn es ein zweites Beispiel gibt.
			Prefix lastPrefix3 = prefix2[i - 1];
			if (lastPrefix.emission.idx == em2.idx) {
				setPrefix1(lastPrefix, em2, lastPrefix.costAcc + em2.cost, prefix1, prefix2, i, false);
			}
			if (lastPrefix3.emission.idx == em1.idx) {
				setPrefix1(lastPrefix3, em1, lastPrefix3.costAcc + em1.cost, prefix1, prefix2, i, false);
			}
			if (lastPrefix3.emission.idx == em2.idx) {
				setPrefix1(lastPrefix3, em2, lastPrefix3.costAcc + em2.cost, prefix1, prefix2, i, false);
			}
			// The combined emission may be null and is then skipped.
			if (em3 != null) {
				if (lastPrefix.emission.idx == em3.idx) {
					setPrefix1(lastPrefix, em3, lastPrefix.costAcc + em3.cost, prefix1, prefix2, i, false);
				}
				if (lastPrefix3.emission.idx == em3.idx) {
					setPrefix1(lastPrefix3, em3, lastPrefix3.costAcc + em3.cost, prefix1, prefix2, i, false);
				}
			}
		}
		updateNaC(i, lastPrefix, lastPrefixNaC);
	}

	/**
	 * The NaC row at i extends the cheaper of the given label prefix and the previous NaC by the
	 * NaC emission cost; on a tie lastPrefixNaC is used.
	 */
	protected void updateNaC(int i, Prefix lastPrefix, Prefix lastPrefixNaC) {
		if (lastPrefix.costAcc < lastPrefixNaC.costAcc) {
			// Aktualisiere Zeile Pr(l1)[i,b] aus Pr(l_1,b)[i-1], wenn kein Label existiert
			setPrefix2(lastPrefix, emisNaC[i], lastPrefix.costAcc + emisNaC[i].cost, prefixNaC, i, false);
		} else {
			// Aktualisiere Zeile Pr(l1)[i,b] aus Pr(l_1,b)[i-1], wenn kein Label existiert
			setPrefix2(lastPrefixNaC, emisNaC[i], lastPrefixNaC.costAcc + emisNaC[i].cost, prefixNaC, i, false);
		}
	}

}
