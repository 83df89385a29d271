package com.belmezo.misc.util;

/**
 * Quantizes double values to short values.
 */
public final class ShortQuantizer {
    /** Minimum value which takes the full range. */
    private double min;
    /** Maximum value which takes the full range. */
    private double max;
    /** Scale factor applied to values before adding offset. */
    private double scale;
    /** Offset that maps input [min, max] to quantized [Short.MIN_VALUE, Short.MAX_VALUE], incorporating Short.MIN_VALUE and 0.5 roundoff. */
    private double offset;
    /**
     * Dequantization constants, derived from scale and min.
     */
    private double inverseScale;
    private double inverseOffset;

    /**
     * Creates an uninitialized quantizer.
     */
    public ShortQuantizer() { }

    /**
     * Creates quantizer for specified input range to short range.
     */
    public ShortQuantizer(final double min, final double max) {
        this.min = min;
        this.max = max;
        // max must exceed min. There are 65535 steps between min and max, e.g. min=0, max=1 gives
        // scale=65535 and offset=-32767.5.
        scale = 65535.0/(max-min);
        offset = Short.MIN_VALUE-scale*min+0.5;
        inverseScale = 1.0/scale;
        // These map Short.MIN_VALUE back to min and Short.MAX_VALUE back to max. With min=0,
        // max=1: inverseScale=1/65535 and dequantize(0)=32768/65535≈0.50002.
        inverseOffset = min-inverseScale*Short.MIN_VALUE;
    }

    /**
     * Convenience method to quantize all values in given array.
     * Values equal or less than {@link #min} are quantized to the
     * minimum short value {@link Short#MIN_VALUE}.
     * Values equal or greater than {@link #max} are quantized to the
     * maximum short value {@link Short#MAX_VALUE}.
     * All other values are in the open interval ({@link #min},{@link #max})
     * and are mapped to [{@link Short#MIN_VALUE},{@link Short#MAX_VALUE}] using
     * linear interpolation.
     * @param sourceValues Values to quantize.
     * @param targetValues Storage to put the result into.
     * @return Targetvalues.
     */
    public final short[] quantizeAll(final double[] sourceValues, short[] targetValues) {
        // The given array is reused only if it is long enough. Entries past sourceValues.length
        // are left as they were, so use the returned array.
        if (targetValues == null || targetValues.length < sourceValues.length) {
            targetValues = new short[sourceValues.length];
        }
        for (int i = 0; i < sourceValues.length; ++i) {
            targetValues[i] = quantize(sourceValues[i]);
        }
        return targetValues;
    }

    /**
     * Quantize the given {@code value}.
     * Values equal or less than {@link #min} are quantized to the
     * minimum short value {@link Short#MIN_VALUE}.
     * Values equal or greater than {@link #max} are quantized to the
     * maximum short value {@link Short#MAX_VALUE}.
     * All other values are in the open interval ({@link #min},{@link #max})
     * and are mapped to [{@link Short#MIN_VALUE},{@link Short#MAX_VALUE}] using
     * linear interpolation.
     * @param value Value to quantize.
     * @return Quantized value.
     */
    public final short quantize(final double value) {
        // Clamping first keeps the cast in range. The +0.5 in offset makes floor round to nearest:
        // with min=0, max=1, 0.5 gives floor(0.0)=0. NaN fails both comparisons and casts to 0.
        return value <= min ? Short.MIN_VALUE : value >= max ? Short.MAX_VALUE : (short)Math.floor(scale*value+offset);
    }

    /**
     * Convenience method to dequantize all values in given array.
     * @param sourceValues Values to dequantize.
     * @param targetValues Storage to put the result into.
     * @return Targetvalues.
     */
    public final double[] dequantizeAll(final short[] sourceValues, double[] targetValues) {
        // The given array is reused only if it is long enough; use the returned array.
        if (targetValues == null || targetValues.length < sourceValues.length) {
            targetValues = new double[sourceValues.length];
        }
        for (int i = 0; i < sourceValues.length; ++i) {
            targetValues[i] = dequantize(sourceValues[i]);
        }
        return targetValues;
    }

    /**
     * Dequantize the given {@code value}.
     * @param value Value to dequantize.
     * @return Dequantized value.
     */
    public final double dequantize(final short value) {
        return inverseScale*value+inverseOffset;
    }

    /**
     * Computes {@code inverseScale*quantizedSum + inverseOffset*count}, e.g. the dequantized sum
     * of {@code count} values whose quantized sum is {@code quantizedSum}.
     * @param quantizedSum First factor, scaled by the inverse scale.
     * @param count  Second factor, scaled by the inverse offset.
     */
    public final double dequantizeSum(final int quantizedSum, final int count) {
        // For count quantized values summing to quantizedSum, this equals the sum of their dequantized
        // values, e.g. 2 values: inverseScale*(v1+v2)+2*inverseOffset.
        return inverseScale*quantizedSum+inverseOffset*count;
    }
}
