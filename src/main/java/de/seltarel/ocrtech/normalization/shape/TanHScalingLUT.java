package de.seltarel.ocrtech.normalization.shape;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.util.ArrayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps source index i to round(tanh(i / (targetSize - 1)) * (targetSize - 1)). Small i map nearly
 * one to one, and more and more source indices share a target as i grows, up to targetSize - 1.
 */
class TanHScalingLUT implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * back lookup table from target index to source index, built lazily.
     */
    private transient int[] backLut = null;
    
    private final int targetSize;
    private final int maxVal;
    private final int[] lookupTable;
    
    int getTargetSize() {
        return targetSize;
    }
    
    TanHScalingLUT(final int targetSize, final int maxSize) {
        this.targetSize = targetSize;
        this.maxVal = targetSize - 1;
        lookupTable = buildLookupTable(maxSize);
    }
    
    /**
     * build lookup table for a given target size.
     * 
     * @param maxSize
     *            minimal table size, i.e. the largest source size the table has to cover
     * @return lookup table
     */
    private int[] buildLookupTable(final int maxSize) {
        final List<Integer> tmp = new ArrayList<>();
        final double origScale = targetSize - 1;
        int i = 0;
        int val = 0;
        // Example for targetSize 10: indices 0 to 5 give 0 to 5, then 6 gives 5, 7 and 8 give 6,
        // and 9 gives 7.
        do {
            val = (int) Math.round(Math.tanh(i / origScale) * origScale);
            tmp.add(val);
            i++;
        } while (val != maxVal || tmp.size() < maxSize);
        return ArrayUtil.toIntArray(tmp, new int[tmp.size()]);
    }
    
    /**
     * lookup new index for a given index. logs a message and falls back to the maximal value if lut has not been
     * built that high.
     * 
     * @param input
     *            index to lookup
     * @return new index
     */
    int lookup(final int input) {
        // Indices past the table, or negative ones, log on every call and return targetSize - 1.
        // For indices past the end this matches what the formula gives there.
        try {
            return lookupTable[input];
        } catch (final ArrayIndexOutOfBoundsException e) {
            Logger2.forTag(TanHScalingLUT.class.getName())
                    .log(Logger2.WARN, "TanH scaler lookup table too small - using fallback mechanism for value: " + input
                            + ". Increase size for higher performance!");
            return maxVal;
        }
    }
    
    /**
     * create lookup table for scaling.
     * 
     * @param size
     *            table size
     * @param direction
     *            position of interest - beginning or end
     * @return lookup table for scaling source array to target using scale() method.
     */
    int[] createLUT(final int size, final ScalingDirection direction) {
        final int[] result = new int[size];
        switch (direction) {
            case POSITIVE:
                for (int i = 0; i < size; i++) {
                    result[i] = lookup(i);
                }
                break;
            case NEGATIVE:
                final int endIdx = size - 1;
                for (int i = 0; i < size; i++) {
                    // Mirrored, so the last source index maps to targetSize - 1. With targetSize
                    // 10 and size 3 this gives {7, 8, 9}.
                    result[i] = maxVal - lookup(endIdx - i);
                }
                break;
        }
        return result;
    }
    
    /**
     * generate backlookup table for projecting to original size.
     * 
     * @return back lookup table
     */
    public int[] getBackLUT() {
        // Built on first use and transient, so it is rebuilt after deserialization.
        if (backLut == null) {
            backLut = new int[targetSize];
            int lastVal = -1;
            int nVal = 0;
            int i = 0;
            final double origScale = targetSize - 1;
            do {
                nVal = (int) Math.round(Math.tanh(i / origScale) * origScale);
                // The first source index reaching a new value wins. tanh rises by less than one
                // per step here, so values go up by at most one and every target index gets an
                // entry.
                if (nVal > lastVal) {
                    lastVal = nVal;
                    backLut[nVal] = i;
                }
                i++;
            } while (nVal != targetSize - 1);
        }
        return backLut;
    }
    
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("TanHScalingLUT{")
                .append("targetSize=")
                .append(targetSize)
                .append(", maxVal=")
                .append(maxVal)
                .append('}')
                .append('\n');
        buffer.append("lut:").append('\n');
        for (int i = 0; i < lookupTable.length; i++) {
            int val = lookupTable[i];
            buffer.append(i).append(" -> ").append(val).append('\n');
            // Later entries all repeat targetSize - 1.
            if (val == targetSize - 1) {
                buffer.append("...").append('\n');
                break;
            }
        }
        buffer.append("backlut:").append('\n');
        int[] backLUT = getBackLUT();
        for (int i = 0; i < backLUT.length; i++) {
            buffer.append(i).append(" -> ").append(backLUT[i]).append('\n');
            
        }
        return buffer.toString();
    }
    
    public static void main(final String[] args) {
        TanHScalingLUT lut = new TanHScalingLUT(10, 30);
        System.out.println(lut);
    }
    
    /**
     * scaling directions.
     */
    enum ScalingDirection {
                           NEGATIVE, POSITIVE
    }
}
