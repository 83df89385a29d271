package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

/**
 * An abstract implemenation of the calculation of the StateDft class
 */
public abstract class StateDftDouble
        extends StateDft {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(StateDftDouble.class.getName());
    /**
     * Subtracted from the final accumulated cost, as in StateEmptyBP.getCostEnd().
     */
    protected double norm;
    /*
     * an emission object to address empty-emissions.
     */
    protected Emission invalidEmission = new Emission(ConfMat.NaC, Emission.INVALID_IDX, Double.POSITIVE_INFINITY);

    @Override
    public void setNormalization(double norm) {
        this.norm = norm;
    }

    /**
     * Entry i holds the best backpointer ending at matrix position i.
     */
    public abstract Prefix[] getPrefix1();

    public abstract Prefix[] getPrefix2();

    public abstract Prefix[] getPrefixNaC();

}
