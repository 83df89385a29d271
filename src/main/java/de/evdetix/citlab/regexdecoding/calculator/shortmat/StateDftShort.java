/*
 * Abstract base for the short-quantized states. It adds a quantized normalization and an invalid
 * emission (NaC, INVALID_IDX, cost Short.MAX_VALUE) used to reset PrefixCells, and requires
 * subclasses to provide the three per-position PrefixCell arrays that decoding reads.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.calculator.Emission;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;

public abstract class StateDftShort extends StateDft {

    private static final long serialVersionUID = 1L;
    private final static Logger2 logger = Logger2.forTag(StateDftShort.class.getName());
    protected short norm;
    protected Emission2 invalidEmission = new Emission2(ConfMat.NaC, Emission.INVALID_IDX, Short.MAX_VALUE);

    public abstract PrefixCell[] getPrefix1();

    public abstract PrefixCell[] getPrefix2();

    public abstract PrefixCell[] getPrefixNaC();

}
