package de.evdetix.citlab.citech.types;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.itrtech.types.DictOccurrenceBase;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for a sorting function, which gets a list of DecodingTypes
 * and returns an array of (sorting) costs.
 * 
 * @see IDecodingType
 */
public interface ISortingFunction extends IParamSetHandler, Serializable {

    /** Calc a sorting cost for the given decoding
     * @param decoding to sort
     * @return double
     */
    public double getSortingCost(IDecodingType decoding);

    /**
     * Calc sorting costs for the given list of decodings.
     * @param decodings
     * @return sorting costs
     */
    public double[] getSortingCosts(List<? extends IDecodingType> decodings);

    /** Calc and set a sorting cost for the given decodings
     * @param decodings to sort
     * @return the calculated sorting cost
     */
    public double getSortingCost(List<? extends IDecodingType> decodings);

    /**
     * Unlike IScoringFunction.setDict, this returns a boolean, which is left undocumented here;
     * check the implementation before relying on it.
     */
    public boolean setDict(DictOccurrenceBase dic);

}
