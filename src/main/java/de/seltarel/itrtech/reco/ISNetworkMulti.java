/*
 * Extends the recognition network with confusion matrices grouped under string identifiers, which
 * can be read for one identifier or all at once as a map.
 */
package de.seltarel.itrtech.reco;

import com.belmezo.misc.types.ConfMat;

import java.util.List;
import java.util.Map;

public interface ISNetworkMulti extends ISNetwork {

    public static enum CMIdent {
        CM_SINGLE, CM_RECO, CM_TEXTTYPE
    }

    public abstract List<ConfMat> getConfMats(String ident);

    public abstract Map<String, List<ConfMat>> getAllConfMats();
}
