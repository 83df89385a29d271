/*
 * Exposes a ConfMat that callers can read through the getter and replace through the setter.
 */
package de.evdetix.citlab.regexdecoding.types;

import com.belmezo.misc.types.ConfMat;

public interface ConfMatHolder {
    
    public ConfMat getConfMat();

    public void setConfMat(final ConfMat mat);
    
}
