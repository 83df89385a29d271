package de.evdetix.citlab.citech.types;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.itrtech.types.DictOccurrenceBase;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for a scoring function, which gets a list of DecodingTypes and
 * returns an array of scores.
 *
 * @see IDecodingType
 */
public interface IScoringFunction extends IParamSetHandler, Serializable {

    /**
     * Scores a whole list at once; getScore handles a single decoding.
     */
    double[] calcScore(List<? extends IDecodingType> decodings);

    double getScore(IDecodingType decoding);

    /**
     * Unlike ISortingFunction.setDict, this returns nothing.
     */
    void setDict(DictOccurrenceBase dic);

}
