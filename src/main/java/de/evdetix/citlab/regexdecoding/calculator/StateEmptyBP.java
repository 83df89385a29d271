/*
 * A state that reads only the empty symbol NaC. calculate accumulates the NaC emission costs over
 * its window into prefixNaC, linking each entry to the one before, then marks every successor as
 * start and calculates it. getCostEnd reports the last accumulated cost minus the normalization.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;

public class StateEmptyBP extends StateAbstractBP {

    public StateEmptyBP(IKnot copy, boolean isLoop) {
        super(copy, isLoop);
        for (StateDft a : statesAfter) {
            a.setStart(true);
        }
    }

    @Override
    public void init(ConfMatHolder m, CostTable.LogCostTable t) {
        super.init(m, t);
    }

    @Override
    public void calculate() {
        isValid = true;
        // Needs start < end inside the emission array; costs 1.0, 0.5 and 2.0 at positions 0 to 2
        // give accumulated costs 1.0, 1.5 and 3.5.
        Emission firstEmission = emisNaC[start];
        setPrefix2(null, firstEmission, firstEmission.cost, prefixNaC, start, true);
        for (int i = start + 1; i < end; ++i) {
            Prefix prev = prefixNaC[i - 1];
            Emission emission = emisNaC[i];
            double cost = prefixNaC[i - 1].costAcc + emisNaC[i].cost;
            setPrefix2(prev, emission, cost, prefixNaC, i, true);
        }
        addOffset(prefixNaC);
        for (StateDft a : statesAfter) {
            // Each successor is flagged as start before its own calculate runs.
            a.setStart(true);
            a.calculate();
        }

    }

    @Override
    public String toString() {
        return "id: " + getId() + " char: " + CharSetMap.keyAt(charHash) + ";before=" + 0 + ";after=" + statesAfter.size() + ";BR=" + groups;
    }

    @Override
    public double getCostEnd() {
        return prefixNaC[end - 1].costAcc - norm;
    }

    @Override
    public void calculateNot() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IState copy() {
        // Edges are not carried over to the copy; only the loop and start flags are.
        StateEmptyBP ret = new StateEmptyBP(this, isLoop);
        ret.isStart = isStart;
        return ret;
    }

}
