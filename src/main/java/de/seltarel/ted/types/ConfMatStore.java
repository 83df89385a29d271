/*
 * Pairs one confidence matrix with a list of ambiguated variants in two public, mutable fields.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.types.ConfMat;

import java.util.List;

public class ConfMatStore {

    public ConfMat mat;
    public List<ConfMat> mats;

    public ConfMatStore(ConfMat confMat, List<ConfMat> ambiguatedConfMats) {
        this.mat = confMat;
        this.mats = ambiguatedConfMats;
    }
}
