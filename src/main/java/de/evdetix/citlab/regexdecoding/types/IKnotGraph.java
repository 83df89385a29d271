package de.evdetix.citlab.regexdecoding.types;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/**
 * Read access to a serializable knot graph: its root knot, all knots, the largest id, and maps
 * between group names and group indices in both directions.
 */
public interface IKnotGraph extends Serializable {
    
    public HashMap<String, Integer> getGroupName2Idx();

    public HashMap<Integer, String> getIdx2groupName();

    public Collection<? extends IKnot> getKnots();

    public int getMaxId();

    public IKnot getRootKnot();
    
}
