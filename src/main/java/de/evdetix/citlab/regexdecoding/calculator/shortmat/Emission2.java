/*
 * Holds one character's cost at one position, with its column index, and orders emissions by
 * ascending cost, so sorting puts the cheapest first; toString prints the NaC character as an
 * underscore.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.types.ConfMat;

public final class Emission2 implements Comparable {
    public static final Integer NAC_INDEX = -1;
    public char character;
    public int index;
    public short cost;

    @Override
    public final int compareTo(Object o) {
        Emission2 e = (Emission2) o;
        // Equal costs fall back to the index, so (cost 3, idx 5) sorts before (cost 3, idx 7).
        int i = Short.compare(cost, e.cost);
        return i == 0 ? Integer.compare(index, e.index) : i;
    }

    public Emission2(char character, int index, short cost) {
        this.character = character;
        this.index = index;
        this.cost = cost;
    }

    @Override
    public final String toString() {
        return ("Emission{" +
                "character=" + character +
                ", idx=" + index +
                ", cost=" + cost + '}').replace(ConfMat.NaC, '_');
    }
}
