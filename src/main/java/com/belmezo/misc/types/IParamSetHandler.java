package com.belmezo.misc.types;

import com.belmezo.misc.param.ParamSet;

/**
 * This interface is for connection context-based paramsets by using build-in functionality.
 */
public interface IParamSetHandler extends TerminateControl {

    /**
     * @return actual used param definitions holder
     */
    public ParamSet getParamSet();

    /**
     * @see #getParamSet()
     *
     * @param set empty or values presetted
     */
    void setParamSet(final ParamSet set);

    /**
     * Initialization.
     */
    void init();

    /**
     * @param prefix the param prefix
     */
    void setParamPrefix(final String prefix);

    /**
     * The default param set for somewhat users.
     *
     * @return default param set
     */
    public ParamSet getDefaultParamSet(ParamSet argParamSet);

    /**
     * @return the param prefix
     */
    String getParamPrefix();
}
