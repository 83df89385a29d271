/*
 * Like its parent, it accumulates the NaC emission costs over the window, but for each step after
 * the first it also adds the NaC-to-NaC transition cost from the table given to init, so init must
 * run before calculate. A static factory turns a graph of knots into these states.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.HashMap;

public class StateEmptyBPTrans extends StateEmptyBP {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(StateEmptyBPTrans.class.getName());

    private CostTable.LogCostTable trans;

    public StateEmptyBPTrans(IKnot copy, boolean isLoop) {
        super(copy, isLoop);
    }

    @Override
    public void init(ConfMatHolder m, CostTable.LogCostTable t) {
        super.init(m, t);
        trans = t;
    }

    @Override
    public void calculate() {
        isValid = true;
        Emission firstEmission = emisNaC[start];
        setPrefix2(null, firstEmission, firstEmission.cost, prefixNaC, start, true);
        for (int i = start + 1; i < end; ++i) {
            Prefix prev = prefixNaC[i - 1];
            Emission emission = emisNaC[i];
            double cost = prefixNaC[i - 1].costAcc + emisNaC[i].cost;
            // E.g. emissions of 1.0 and 0.5 with a transition cost of 0.2 give 1.0 and 1.7; the
            // first position gets no transition cost.
            setPrefix2(prev, emission, cost + trans.costAt(idxNaC, idxNaC), prefixNaC, i, true);
        }
        addOffset(prefixNaC);
        for (StateDft a : statesAfter) {
            a.setStart(true);
            a.calculate();
        }
    }

    public static StateDft getInstanceExactBPTrans(IKnot k, HashMap<IKnot, StateDft> knot2State) {
        StateDft ret = knot2State.get(k);
        // Returns the state already built for this knot, so shared knots map to a single state.
        if (ret != null) {
            return knot2State.get(k);
        } else if (!k.getChannels().isEmpty() && k.getChannels().charAt(0) == ConfMat.NaC) {
            ret = new StateEmptyBPTrans(k, false);
        } else {
            boolean isLoop = k.getAfter().contains(k);
            isLoop = isLoop || (k instanceof IState && ((IState) k).isLoop());
            // A self-edge is removed from the knot and kept only as the loop flag.
            if (isLoop) {
                k.getAfter().remove(k);
            }
            ret = new StateExactBpTrans(k, isLoop);
        }
        // The state is stored before its successors are converted, so a cycle back to this knot
        // finds it and the recursion ends.
        knot2State.put(k, ret);
        for (IKnot i : k.getAfter()) {
            StateDft n = StateExactBpTrans.getInstanceExactBPTrans(i, knot2State);
            ret.addStateAfter(n);
            n.addStateBefore(ret);
        }
        ret.id = k.getId();
        // The cost offset is copied only when the source knot is itself such a state.
        if (k instanceof StateAbstractBP) {
            ret.setCostOffset(((StateAbstractBP) k).costOffset);
        }
        return ret;
    }
}
