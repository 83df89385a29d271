package de.seltarel.ted.types;

import com.belmezo.misc.types.ConfMat;

/**
 * IResultConfMat.
 *
 */
public interface IResultConfMat
{

    /**
     * Gets the confmat.
     *
     * @return the confmat of the result
     */
    public ConfMat getConfMat();

}
