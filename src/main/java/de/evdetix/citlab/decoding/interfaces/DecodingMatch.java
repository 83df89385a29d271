/*
 * Declares a decoding result that can be compared with other results, gives its word, is cleared
 * by reset and refilled in place through set, and takes a sorting function.
 */
package de.evdetix.citlab.decoding.interfaces;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.ISortingFunction;

public interface DecodingMatch extends IDecodingType, Comparable<DecodingMatch> {

    public CharSequence getWord();

    public void reset();

    public void set(CharSequence word, int start_pos, int end_pos, String path, double cost, double cost_best_path,
                    Label label);

    public void setCalcSortingCosts(ISortingFunction calcSortingCosts);

}
