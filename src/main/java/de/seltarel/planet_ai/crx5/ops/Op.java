package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.Arrays;
import java.util.List;

/**
 * Generic computation node in a static CRX graph.
 * <p>
 * Stores input/output tensor indices
 */
public abstract class Op {

    /**
     * Input tensor indices.
     */
    protected int[]             inIndices      = null;
    /**
     * Output tensor indices.
     */
    protected int[]             outIndices     = null;
    /**
     * Shared tensor allocator/pool.
     */
    protected TensorAllocator   data           = null;
    /**
     * If true, {@code inIndices} and {@code outIndices} are identical.
     */
    protected boolean           sameIndices    = false;

    /**
     * Default no-arg constructor.
     */
    public Op() {

    }

    /**
     * Constructs an op with input/output indices and a tensor allocator.
     * <p>
     * If {@link #getInCount()} or {@link #getOutCount()} return a fixed value,
     * the provided index arrays must match these counts (some layers support variable I/O).
     *
     * @param inIndices input tensor indices
     * @param outIndices output tensor indices
     * @param data tensor allocator/pool
     */
    public Op(int[] inIndices, int[] outIndices, TensorAllocator data) {
        // Copies are taken so that later writes to the caller's arrays leave this op's indices
        // unchanged. A null array throws NullPointerException here.
        this.inIndices = Arrays.copyOf(inIndices, inIndices.length);
        this.outIndices = Arrays.copyOf(outIndices, outIndices.length);
        this.data = data;

        // getInCount() is called while the superclass is still being constructed, so overrides
        // must not rely on subclass fields. A count of -1 skips the check. For example, an op with
        // count 2 rejects inIndices {3}.
        if (getInCount() != -1) {
            if (getInCount() != this.inIndices.length) {
                throw new RuntimeException("inIndices.length != " + getInCount());
            }
        }
        if (getOutCount() != -1) {
            if (getOutCount() != this.outIndices.length) {
                throw new RuntimeException("outIndices.length != " + getOutCount());
            }
        }
    }

    /**
     * Initializes derived flags and validates required fields.
     *
     * @throws RuntimeException if required fields are missing
     */
    public void initialize() {
        // The no-arg constructor leaves these fields null, so a missing setter call is caught here
        // rather than at the first tensor access.
        if (inIndices == null) {
            throw new RuntimeException("inIndices == null");
        }
        if (outIndices == null) {
            throw new RuntimeException("outIndices == null");
        }
        if (data == null) {
            throw new RuntimeException("data == null");
        }

        // This is fixed at initialize time, so changing the indices afterwards leaves it stale
        // until initialize runs again. Order matters: {1,2} against {2,1} gives false.
        sameIndices = Arrays.equals(inIndices, outIndices);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{inIndices=" + Arrays.toString(inIndices) + ", outIndices=" + Arrays.toString(outIndices) + '}';
    }

    // -- Getter and Setter -- \\

    /**
     * Returns the input tensor indices.
     *
     * @return input tensor indices
     */
    public final int[] getInIndices() {
        // Returns the internal array, so writes through it change this op.
        return inIndices;
    }

    /**
     * Sets the input tensor indices.
     *
     * @param newInIndex input tensor indices
     */
    public final void setInIndices(int... newInIndex) {
        this.inIndices = Arrays.copyOf(newInIndex, newInIndex.length);
    }

    /**
     * Returns the output tensor indices.
     *
     * @return output tensor indices
     */
    public final int[] getOutIndices() {
        return outIndices;
    }

    /**
     * Sets the output tensor indices. Only the first index is kept.
     *
     * @param newOutIndex output tensor indices
     */
    public final void setOutIndices(int... newOutIndex) {
        this.outIndices = Arrays.copyOf(newOutIndex, 1);
    }

    /**
     * Assigns the tensor allocator used by this op.
     *
     * @param data tensor allocator/pool
     */
    public void setData(TensorAllocator data) {
        this.data = data;
    }

    /**
     * Serializes the base op configuration into {@code data}.
     * <p>
     * Adds: {@code [inIndices][outIndices]}.
     *
     * @param data destination list
     * @return number of elements added
     */
    public int serialize(List<String> data) {
        // The order is part of the format: deserialize reads inIndices from entry 0 and outIndices
        // from entry 1.
        data.add(TensorCodec.encodeIntVector(inIndices));
        data.add(TensorCodec.encodeIntVector(outIndices));

        // Callers such as LayerOp2 use this count to write a length prefix.
        return 2;
    }

    /**
     * Deserializes the base op configuration from {@code data}.
     *
     * @param data tokens produced by {@link #serialize(List)}
     */
    public void deserialize(List<String> data) {
        // Only the first two entries are read and later ones are ignored. The arity check from the
        // constructor is not repeated here.
        inIndices = TensorCodec.parseIntVector(data.get(0));
        outIndices = TensorCodec.parseIntVector(data.get(1));
    }

    /**
     * Describes this node for logging/debugging.
     *
     * @return node description string
     */
    public final String describe() {
        return getClass().getSimpleName() + "{inIndices=" + Arrays.toString(inIndices) + ", outIndices=" + Arrays.toString(outIndices) + '}';
    }

    /**
     * Returns the size in bytes of the parameters held by this op.
     * <p>
     * Default: {@code 0}.
     *
     * @return parameter size in bytes
     */
    public int weightCount() {
        // LayerOp2 sums this value over its sub-ops.
        return 0;
    }

    /**
     * Returns the expected number of inputs or {@code -1} for variable input arity.
     *
     * @return expected inputs, or {@code -1}
     */
    public abstract int getInCount();

    /**
     * Returns the expected number of outputs or {@code -1} for variable output arity.
     *
     * @return expected outputs, or {@code -1}
     */
    public abstract int getOutCount();
}
