/*
 * Helpers for choosing the cheaper of two end states and for turning a quantized PrefixCell chain
 * into a Prefix chain with double costs.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.util.ShortQuantizer;
import de.evdetix.citlab.regexdecoding.calculator.shortmat.Emission2;
import de.evdetix.citlab.regexdecoding.calculator.shortmat.PrefixCell;

public final class PrefixUtil {

    static boolean isCostlier(StateDft peek, StateDft sabps) {
        return peek.getCostEnd() > sabps.getCostEnd();
    }

    static Prefix buildPrefix(PrefixCell cell, ShortQuantizer sdm) {
        Prefix prefix = null;
        if (cell != null) {
            // The predecessor is built first, so the earliest cell becomes the head. Recursion
            // depth equals the chain length.
            Prefix prev = buildPrefix(cell.previous, sdm);
            Emission2 emis = cell.emission;
            double cost = sdm.dequantize(emis.cost);
            prefix = new Prefix(prev, new Emission(emis.character, emis.index,
                                                   cost), cell.state);
        }
        return prefix;
    }
}
