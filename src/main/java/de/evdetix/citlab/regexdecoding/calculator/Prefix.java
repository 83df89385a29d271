package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

public class Prefix {

    private static final Logger2 logger = Logger2.forTag(Prefix.class.getName());
    public Emission emission;
    public StateDft state;
    public Prefix before;
    public double costAcc;

    private Prefix(Prefix prefix, Emission emi, StateDft state, double costsAcc) {
        this.emission = emi;
        this.state = state;
        this.before = prefix;
        this.costAcc = costsAcc;
    }

    /**
     * takes an emission
     *
     * @param prefix the preceding prefix, or null
     * @param emi the emission appended to the prefix
     * @param state the state the emission belongs to
     */
    public Prefix(Prefix prefix, Emission emi, StateDft state) {
        // The cost accumulates along the chain, e.g. a prefix at 1.5 plus an emission of 0.7 gives
        // 2.2.
        this(prefix, emi, state, prefix == null ? emi.cost : emi.cost + prefix.costAcc);
    }

    @Override
    public String toString() {
        String ret = "Prefix{costAcc=" + costAcc + ", emission=" + emission +
                     ", before=" + before + ", state=" + state + '}';
        // The whole chain is printed recursively through before, with NaC shown as '_'.
        return ret.replace(ConfMat.NaC, '_');
    }
}
