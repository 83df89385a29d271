package de.seltarel.imaging.util;

/**
 * Only the first length entries of data are valid.
 */
final public class ByteList {
    /**
     * Daten-Array; das Array kann laenger sein
     * als es in der Liste benoetigt wird
     * (ablesbar an <code>length</code>).
     */
    public byte[] data;

    /**
     * Anzahl an Elementen, die aus der
     * Liste gelesen werden duerfen.
     */
    public int length;


    @Override
    final public String toString() {
        final StringBuilder s_out = new StringBuilder("[");
        for (int k = 0; k < length; k++) {
            if (k > 0) {
                s_out.append(",");
            }
            s_out.append(data[k]);
        }
        return s_out.append("]").toString();
    }
}
