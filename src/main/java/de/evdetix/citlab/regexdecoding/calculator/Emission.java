/*
 * Holds one emitted character with its position index and cost, ordered by ascending cost with the
 * index breaking ties: two emissions of cost 1.5 at idx 2 and 5 sort with idx 2 first.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import java.io.Serializable;

public class Emission implements Serializable, Comparable<Emission> {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(Emission.class.getName());
    public static final Integer INVALID_IDX = -1;
    public char character;
    public int idx;
    public double cost;

    public Emission(char character, int idx, double cost) {
        this.character = character;
        this.idx = idx;
        this.cost = cost;
    }

    @Override
    public int compareTo(Emission o) {
        // Double.compare places NaN after every other cost and -0.0 before 0.0.
        int diff = Double.compare(cost, o.cost);
        if (diff == 0) {
            diff = Integer.compare(idx, o.idx);
        }
        return diff;
    }

    @Override
    public String toString() {
        return ("Emission{" + "character=" + character + ", idx=" + idx + ", cost=" + cost + '}').replace(ConfMat.NaC, '_');
    }

}
