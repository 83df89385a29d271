/*
 * An ILimit that never rejects a candidate: exceedsLimit returns false for any arguments.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.regexdecoding.types.ILimit;

/**
 * Limit to use no conservative Limit (Limit where every candidate up front is
 * approved).
 */
public class LimitNone implements ILimit {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(LimitNone.class.getName());

    public LimitNone() {
    }

    @Override
    public boolean exceedsLimit(boolean match, int currentPosition, int posBoundLower, int posBoundUpper, double cost, double[] upperBound, double[] lowerBound, double[] bound) {
        return false;
    }

    @Override
    public ILimit copy() {
        // The object holds no state, so copy shares the same instance and reset has nothing to
        // clear.
        return this;
    }

    @Override
    public void reset() {
        //do nothing
    }

    @Override
    public String toString() {
        return "no Limit";
    }

}
