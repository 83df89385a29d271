package de.seltarel.ted.types;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.api.types.TEDresult;

import java.util.List;

/**
 * IBlockLanguageModel.
 *
 */
public interface IBlockLanguageModel extends IParamSetHandler
{

    /**
     * Gets results.
     *
     * @return the results
     */
    public List<TEDresult> getResults();

}
