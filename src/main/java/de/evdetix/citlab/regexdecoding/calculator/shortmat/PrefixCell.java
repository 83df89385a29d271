/*
 * One link in a backpointer chain, holding the summed cost, the emission taken at this position
 * and the previous cell. Following previous yields the decoded characters. A new cell starts at
 * the largest int cost with a shared NaC emission of index -1.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.calculator.StateDft;

public class PrefixCell {
    private static final Logger2 logger = Logger2.forTag(PrefixCell.class.getName());
    private static Emission2 invalidEmission = new Emission2(ConfMat.NaC, Emission2.NAC_INDEX, Short.MAX_VALUE);
    public int cost = Integer.MAX_VALUE;
    public Emission2 emission = invalidEmission;
    public PrefixCell previous = null;
    public StateDft state;
    private String path;

    PrefixCell(StateAbstractBPShort state) {
        this.state = state;
    }

    private String buildPath() {
        // The path is built recursively once and then memoized, so later changes to previous or
        // emission do not show in toString.
        if (path == null) {
            path = (previous != null ? previous.buildPath() : "") + emission.character;
        }
        return path;
    }

    @Override
    public String toString() {
        return "(" + cost + ") " + buildPath().replace(ConfMat.NaC, '_');
    }
}
