package de.evdetix.citlab.regexdecoding.types;

import java.io.Serializable;

/**
 * A serializable, copyable, resettable test that decides from a loop flag, limit index, start and
 * end positions and cost arrays whether a limit is exceeded.
 */
public interface ILimit extends Serializable {
    
    public ILimit copy();

    public boolean exceedsLimit(final boolean isLoop, final int limitIndex, final int start, final int end, final double atStart, final double[] atEnd, final double[] limits, final double[] previousMinSums);

    public void reset();

    @Override
    public String toString();
    
}
