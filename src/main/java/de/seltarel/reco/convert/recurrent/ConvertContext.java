package de.seltarel.reco.convert.recurrent;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;
import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.LayerOp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class maintains the context for the conversion process.
 * It stores the network being converted, and the mappings between the various layers and indices.
 */
public final class ConvertContext {
    public final CrxPipeline network = new CrxPipeline();
    public final Map<Integer, LayerIndexData> layerIndexData = new HashMap<>();
    public final Map<Integer, List<LayerOp>> layerOps = new HashMap<>();
    /**
     * pairOps keys are layer numbers, and tripleOps adds the input slot as a third part.
     */
    public final Map<Pair<Integer, Integer>, List<LayerOp>> pairOps = new HashMap<>();
    public final Map<Triple<Integer, Integer, Integer>, List<LayerOp>> tripleOps = new HashMap<>();
    /**
     * The three maps below are keyed by the state index of the copy made for each convolution.
     */
    public final Map<Integer, Offset> subsampleByLayer = new HashMap<>();
    public final Map<Integer, Integer> sourceLayerByOp = new HashMap<>();
    public final Map<Integer, Integer> targetLayerByOp = new HashMap<>();
}
