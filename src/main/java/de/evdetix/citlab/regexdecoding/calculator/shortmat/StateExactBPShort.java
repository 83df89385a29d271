/*
 * Computes, for one graph state covering positions start to end-1, the cheapest paths that end in
 * its first emission row (prefix1), its second row (prefix2, only when isMulti) or NaC
 * (prefixNaC). Each of these cells is linked back through previous. init resets a per-pass
 * counter, and each predecessor then reports through calculate or calculateNot. After the last
 * report the state either fills its cells or marks itself invalid, and it then notifies its
 * successors the same way. Filling runs in a fixed order: seed start, take over the first
 * predecessor, merge the other predecessors, then extend within the state.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.logging.Logger2;

import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;

public class StateExactBPShort extends StateAbstractBPShort {
    @SuppressWarnings("FieldCanBeLocal")
    private static final Logger2 logger = Logger2.forClass(StateExactBPShort.class);
    /**
     * Counts predecessor reports in the current pass. init sets it to zero, and calculate and
     * calculateNot act only once it reaches statesBefore.size().
     */
    int cnt;
    /**
     * Set once any predecessor called calculate in this pass. While it is false, getCostEnd
     * returns infinity.
     */
    private boolean doCalculate;
    public Emission2 emis1[], emis2[], emis3[];

    public StateExactBPShort(IKnot path, boolean loop) {
        super(path, loop);
    }

    @Override
    public void init(ConfMatHolder confMat, CostTable.LogCostTable matIndices) {
        super.init(confMat, matIndices);
        cnt = 0;
        doCalculate = false;

        // Missing rows fall back to invalidEmis, so emis2[i] and emis3[i] can be read at every
        // position. With only one row, emis2 and emis3 are both invalidEmis.
        emis1 = emissions.length > 0 ? emissions[0] : invalidEmis;
        emis2 = emissions.length > 1 ? emissions[1] : invalidEmis;
        emis3 = emissions.length > 2 ? emissions[2] : invalidEmis;
    }

    protected void doCalculate() {
        isValid = true;
        initFirstPosition();
        initAllPositions();
        updateAllPositionsAppend();
        updateAllPositionsContinue();
        for (PrefixCell pc : prefix1) {
            // Every prefix1 cell must belong to this state; otherwise an exception without a
            // message is thrown.
            if (pc.state != this) throw new RuntimeException();
        }
        // Successors are calculated only when the state spans at least two positions. With start 4
        // and end 5 the test 5 < 5 fails, so they get calculateNot.
        if (start + 1 < end) {
            for (StateDft next : statesAfter) {
                next.calculate();
            }
        } else {
            for (StateDft next : statesAfter) {
                next.calculateNot();
            }
        }
    }

    protected void updateAllPositionsContinue() {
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

    protected void updateContinued(int i, PrefixCell[] prefix1, PrefixCell[] prefix2, PrefixCell[] prefixNaC, Emission2 emis1, Emission2 emis2, Emission2 emis3, boolean isMulti) {
        PrefixCell pf1 = prefix1[i - 1];
        PrefixCell pfNaC = prefixNaC[i - 1];
        // A cell is extended only by an emission whose index matches its last one, so a non-loop
        // state keeps one character across positions. prefixNaC is never extended by a character
        // here.
        if (pf1.emission.index == emis1.index) setPrefix1(pf1, emis1, prefix1, prefix2, i, false);
        // Here the field isMulti decides, not the parameter. The two best prefixes are then also
        // tried against the second row and, when set, the third.
        if (this.isMulti) {
            PrefixCell pf2 = prefix2[i - 1];
            if (pf1.emission.index == emis2.index) setPrefix1(pf1, emis2, prefix1, prefix2, i, false);
            if (pf2.emission.index == emis1.index) setPrefix1(pf2, emis1, prefix1, prefix2, i, false);
            if (pf2.emission.index == emis2.index) setPrefix1(pf2, emis2, prefix1, prefix2, i, false);
            if (emis3 != null) {
                if (pf1.emission.index == emis3.index) setPrefix1(pf1, emis3, prefix1, prefix2, i, false);
                if (pf2.emission.index == emis3.index) setPrefix1(pf2, emis3, prefix1, prefix2, i, false);
            }
        }
        updateNaC(i, pf1, pfNaC);
    }

    protected void updateNaC(int i, PrefixCell pf1, PrefixCell pfNaC) {
        // Extends the cheaper of prefix1 and prefixNaC with NaC. On a tie, for example both at 12,
        // the NaC cell is the one extended.
        if (pf1.cost < pfNaC.cost) setPrefix2(pf1, emisNaC[i], prefixNaC, i, false);
        else setPrefix2(pfNaC, emisNaC[i], prefixNaC, i, false);
    }

    protected void updateLoop(int i, PrefixCell[] prefix1, PrefixCell[] prefix2, PrefixCell[] prefixNaC, Emission2 emis1, Emission2 emis2, Emission2 emis3, boolean isMulti) {
        PrefixCell pf1 = prefix1[i - 1];
        PrefixCell pfNaC = prefixNaC[i - 1];
        // In a loop state the next character follows the cheaper of prefix1 and prefixNaC, with
        // ties going to prefixNaC, and no check is made on repeated indices.
        if (pf1.cost < pfNaC.cost) {
            setPrefix1(pf1, emis1, prefix1, prefix2, i, false);
            if (this.isMulti) setPrefix2(pf1, emis2, prefix2, i, false);
        } else {
            setPrefix1(pfNaC, emis1, prefix1, prefix2, i, false);
            if (this.isMulti) setPrefix2(pfNaC, emis2, prefix2, i, false);
        }
        updateNaC(i, pf1, pfNaC);
    }

    protected void updateAllPositionsAppend() {
        // Index 0 is skipped because the init steps already took that predecessor over. Invalid
        // predecessors add nothing. A start state begins at start+1, because its start position
        // was seeded from its own emissions.
        for (int bi = 1; bi < statesBefore.size(); bi++) {
            StateAbstractBPShort stateBefore = (StateAbstractBPShort) statesBefore.get(bi);
            if (!stateBefore.isValid) continue;
            for (int i = isStart ? start + 1 : start; i < end; i++) {
                updatePosition(i, stateBefore, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti, false);
            }
        }
    }

    protected void initAllPositions() {
        // The first predecessor writes every cell from start+1 with init set to true. If it is
        // invalid, the cells are reset to the largest cost, so the later merges start from
        // unreachable.
        StateAbstractBPShort stateBefore = (StateAbstractBPShort) statesBefore.get(0);
        if (stateBefore.isValid) {
            for (int i = start + 1; i < end; i++) {
                updatePosition(i, stateBefore, prefix1, prefix2, prefixNaC, emis1[i], emis2[i], emis3[i], isMulti, true);
            }
        } else {
            for (int i = start + 1; i < end; i++) {
                prefix1[i].cost = Integer.MAX_VALUE;
                prefix1[i].emission = invalidEmission;
                if (isMulti) {
                    prefix2[i].cost = Integer.MAX_VALUE;
                    prefix2[i].emission = invalidEmission;
                }
                prefixNaC[i].cost = Integer.MAX_VALUE;
                prefixNaC[i].emission = invalidEmission;
            }
        }
    }

    protected void initFirstPosition() {
        // A start state seeds position start from its own emissions, with no previous cell. Any
        // other state has position start follow predecessor 0 at start-1.
        if (isStart()) {
            prefix1[start].previous = null;
            prefix1[start].emission = emis1[start];
            prefix1[start].cost = emis1[start].cost;
            if (isMulti) {
                prefix2[start].previous = null;
                prefix2[start].emission = emis2[start];
                prefix2[start].cost = emis2[start].cost;
            }
        } else {
            StateAbstractBPShort stateBefore = (StateAbstractBPShort) statesBefore.get(0);
            if (stateBefore.isValid) {
                updatePosition(start, stateBefore, prefix1, prefix2, prefixNaC, emis1[start], emis2[start], emis3[start], isMulti, true);
            } else {
                prefix1[start].cost = Integer.MAX_VALUE;
                prefix1[start].emission = invalidEmission;
                if (isMulti) {
                    prefix2[start].cost = Integer.MAX_VALUE;
                    prefix2[start].emission = invalidEmission;
                }
            }
        }
        // No path enters this state on a NaC, so the NaC cell at start is always unreachable.
        prefixNaC[start].cost = Integer.MAX_VALUE;
        prefixNaC[start].emission = invalidEmission;
    }

    protected void updatePosition(int pos, StateAbstractBPShort bp, PrefixCell[] prefix1, PrefixCell[] prefix2, PrefixCell[]
            prefixNaC, Emission2 emis1, Emission2 emis2, Emission2 emis3, boolean isMulti, boolean init) {
        // Reads the predecessor's cells at pos-1. oldPrefix2 is null when that predecessor is not
        // multi.
        PrefixCell oldPrefix1 = bp.prefix1[pos - 1];
        PrefixCell oldPrefix2 = bp.isMulti ? bp.prefix2[pos - 1] : null;
        PrefixCell oldPrefixNaC = bp.prefixNaC[pos - 1];
        // When emis1 differs from the character ending the predecessor's prefix1, it directly
        // follows whichever of prefix1 and prefixNaC is cheaper.
        if (emis1.index != oldPrefix1.emission.index) {
            if (oldPrefix1.cost < oldPrefixNaC.cost) {
                setPrefix1(oldPrefix1, emis1, prefix1, prefix2, pos, init);
                if (isMulti) {
                    // When emis2 equals that ending character, the second cell takes the cheapest
                    // of prefix1 plus emis3, prefix2 plus emis2 and NaC plus emis2.
                    if (emis2.index != oldPrefix1.emission.index)
                        setPrefix2(oldPrefix1, emis2, prefix2, pos, init);
                    else {
                        // Sums are taken as long because a cost can be Integer.MAX_VALUE.
                        // MAX_VALUE plus 40 then stays larger instead of wrapping negative, and a
                        // null prefix2 counts as MAX_VALUE.
                        long cost1 = (long) oldPrefix1.cost + emis3.cost;
                        long cost2 = oldPrefix2 == null ? Integer.MAX_VALUE : (long) oldPrefix2.cost + emis2.cost;
                        long costNaC2 = (long) oldPrefixNaC.cost + emis2.cost;
                        if (cost1 < cost2 && cost1 < costNaC2) {
                            setPrefix2(oldPrefix1, emis3, prefix2, pos, init);
                        } else if (cost2 < costNaC2) {
                            setPrefix2(oldPrefix2, emis2, prefix2, pos, init);
                        } else {
                            setPrefix2(oldPrefixNaC, emis2, prefix2, pos, init);
                        }
                    }
                }
            } else {
                setPrefix1(oldPrefixNaC, emis1, prefix1, prefix2, pos, init);
                if (this.isMulti) setPrefix2(oldPrefixNaC, emis2, prefix2, pos, init);
            }
        } else {
            // Here emis1 equals the predecessor's last character, so prefix1 is not extended by
            // emis1. The candidates are prefix1 plus emis2, prefix2 plus emis1, and NaC plus emis1
            // or emis2. With 10+7=17, 14+3=17 and 12+3=15, NaC plus emis1 wins the first cell; the
            // second cell then compares 17 with 12+7=19 and takes prefix1 plus emis2.
            long cost2 = oldPrefix2 == null ? Integer.MAX_VALUE : (long) oldPrefix2.cost + emis1.cost;
            long cost1 = (long) oldPrefix1.cost + emis2.cost;
            long costNaC1 = (long) oldPrefixNaC.cost + emis1.cost;
            long costNaC2 = (long) oldPrefixNaC.cost + emis2.cost;
            if (cost1 < costNaC1 && cost1 < cost2) {
                setPrefix1(oldPrefix1, emis2, prefix1, prefix2, pos, init);
                if (this.isMulti) {
                    if (cost2 < costNaC1) setPrefix2(oldPrefix2, emis1, prefix2, pos, init);
                    else setPrefix2(oldPrefixNaC, emis1, prefix2, pos, init);
                }
            } else {
                if (cost2 < costNaC1) {
                    setPrefix1(oldPrefix2, emis1, prefix1, prefix2, pos, init);
                    if (this.isMulti) {
                        if (cost1 < costNaC2) setPrefix2(oldPrefix1, emis2, prefix2, pos, init);
                        else setPrefix2(oldPrefixNaC, emis2, prefix2, pos, init);
                    }
                } else {
                    setPrefix1(oldPrefixNaC, emis1, prefix1, prefix2, pos, init);
                    if (this.isMulti) {
                        if (cost1 < costNaC2) setPrefix2(oldPrefix1, emis2, prefix2, pos, init);
                        else setPrefix2(oldPrefixNaC, emis2, prefix2, pos, init);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return CharSetMap.keyAt(charHash) + ";before=" + statesBefore.size() + ";after=" + statesAfter.size() + ";BR=" + groups;
    }

    @Override
    public double getCostEnd() {
        // Takes the cheaper of prefix1 and prefixNaC at end-1, with ties going to prefixNaC;
        // prefix2 is not considered.
        PrefixCell min = prefix1[end - 1].cost < prefixNaC[end - 1].cost ? prefix1[end - 1] : prefixNaC[end - 1];
        double cost;
        // The cost is infinite when the cell is unreachable, when subtracting norm would exceed
        // the int range, or when this pass did not calculate a valid state.
        if (min.cost == Integer.MAX_VALUE || min.cost - (double) norm > Integer.MAX_VALUE || !(doCalculate && isValid)) {
            cost = Double.POSITIVE_INFINITY;
        } else {
            // number of steps back to the first cell of the path
            int steps = -1;
            // For example, a chain of three cells gives 2.
            for (PrefixCell pc = min; pc != null; pc = pc.previous) {
                steps++;
            }
            cost = sdm.dequantizeSum(min.cost - norm, steps);
        }
        return cost;
    }

    @Override
    public void print() {
    }

    @Override
    public void calculate() {
        // Each predecessor reports once per pass, and the fill runs only on the last report, after
        // all of them have reported.
        cnt++;
        doCalculate = true;
        if (logger.isDebugEnabled())
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "calculate " + this);
        if (cnt == statesBefore.size()) doCalculate();
    }

    @Override
    public void calculateNot() {
        cnt++;
        if (logger.isDebugEnabled())
            Logger2.forTag(StateExactBPShort.class.getName()).log(Logger2.TRACE, "calculateNot " + this);
        // When no predecessor calculated, the state becomes invalid and passes calculateNot on, so
        // its successors still reach their own count.
        if (cnt == statesBefore.size()) {
            if (doCalculate) doCalculate();
            else {
                isValid = false;
                for (StateDft next : statesAfter) {
                    next.calculateNot();
                }
            }
        }
    }

    @Override
    public IState copy() {
        // The copy receives this state as its path argument together with the loop and start
        // flags. Its cnt and doCalculate are set by init.
        StateExactBPShort state = new StateExactBPShort(this, isLoop);
        state.isStart = isStart;
        return state;
    }
}
