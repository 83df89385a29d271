package de.seltarel.reco.convert.recurrent;

import java.util.Arrays;

/**
 * This class stores layer index data used in the conversion process.
 * The structure keeps track of input, hidden, and output indices for a layer,
 * facilitating the mapping between indices during conversion.
 */
public final class LayerIndexData {
    /**
     * Indexed by input slot; convolution results are written to inIndices[inSlot].
     */
    public int[] inIndices;
    public int[] indices;
    /**
     * Read as the source that convolution copies are taken from.
     */
    public int outIndex;

    @Override
    public String toString() {
        return "LayerIndexData{"
                        + "inIndices=" + Arrays.toString(inIndices)
                        + ", indices=" + Arrays.toString(indices)
                        + ", outIndex=" + outIndex + '}';
    }
}
