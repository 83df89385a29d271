/*
 * Serializable holder for the numeric settings that NumericalParam reads and writes through
 * getData() under its lock.
 */
package com.belmezo.misc.param;

import java.io.Serializable;

public class NumericalParamData
    extends ParamData
    implements Serializable
{

    private static final long serialVersionUID = 7419090126219785526L;

    protected double            Scale;
    protected double            Shift;
    protected double            Min;
    protected double            Max;
    protected double            Best;
    protected boolean           Active;
    protected double            StepSize;
    protected String            Suffix;


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Each field is assigned again after super.clone; Suffix refers to the same String, which
        // cannot change.
        NumericalParamData theClone = (NumericalParamData) super.clone();
        theClone.Scale = Scale;
        theClone.Shift = Shift;
        theClone.Min = Min;
        theClone.Max = Max;
        theClone.Best = Best;
        theClone.Active = Active;
        theClone.StepSize = StepSize;
        theClone.Suffix = Suffix;
        return theClone;
    }
}
