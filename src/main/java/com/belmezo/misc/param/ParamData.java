package com.belmezo.misc.param;

import com.belmezo.misc.VariantData;

import java.io.Serializable;

/**
 * Diese VariantData enthält einen String (Device) zur näheren Definierung
 * des Types und ein Boolean, welches beschreibt, ob dieser Eintrag im GUI
 * angezeigt wird.
 */
public class ParamData extends VariantData implements Serializable
{
    private static final long serialVersionUID = 1603077759302024883L;

    /** description to param. histbox tip */
    protected String Descr = null;
    /** sichtbarkeit z.B in ParamBox */
    protected boolean Visible = true;


    public ParamData()
    {
        super();
    }


    public ParamData(long Flag)
    {
        super(Flag);
    }


    /**
     *Kopie des Objekts erstellen
     */
    public Object clone()
            throws CloneNotSupportedException
    {
        // Descr is shared by reference. Strings are immutable, so the two copies cannot affect
        // each other. Visible defaults to true.
        ParamData result = (ParamData) super.clone();
        result.Descr = Descr;
        result.Visible = Visible;

        return result;
    }
}
