/*
 * State for a knot whose channels start with NaC. calculate chains the NaC emissions from start to
 * end into prefixNaC, so each cell holds the accumulated cost, then marks every successor as a
 * start and calculates it.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IState;

public class StateEmptyBPShort extends StateAbstractBPShort {

    public StateEmptyBPShort(IKnot stateMin, boolean loop) {
        super(stateMin, loop);
        for (StateDft state : statesAfter) {
            state.setStart(true);
        }
    }

    @Override
    public void calculate() {
        isValid = true;
        // The first cell has no predecessor, so it holds only the NaC emission at start. Replace
        // mode overwrites values left over from earlier runs.
        setPrefix2(null, emisNaC[this.start], prefixNaC, this.start, true);
        for (int i = this.start + 1; i < end; i++) {
            setPrefix2(prefixNaC[i - 1], emisNaC[i], prefixNaC, i, true);
        }
        for (StateDft after : statesAfter) {
            after.setStart(true);
            after.calculate();
        }
    }

    @Override
    public double getCostEnd() {
        // The normalization is subtracted in the quantized domain before the cost is converted
        // back.
        return sdm.dequantizeSum(prefixNaC[end - 1].cost - this.norm,
                     this.sizeRead + 1);
    }

    @Override
    public void calculateNot() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IState copy() {
        StateEmptyBPShort stateEmptyBPShort = new StateEmptyBPShort(this,
                                                                    isLoop);
        stateEmptyBPShort.isStart = isStart;
        return stateEmptyBPShort;
    }
}
