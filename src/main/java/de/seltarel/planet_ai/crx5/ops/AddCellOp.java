package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Algorithm implementation that performs elementwise addition for one position.
 * <p>
 * Computes {@code out[row][col][c] = in0[row][col][c] + in1[row][col][c]} for {@code c in [0, channels)}.
 */
public final class AddCellOp extends BaseCellOp {

    /**
     * Default no-arg constructor.
     */
    public AddCellOp() {
        super();
    }

    /**
     * Constructs the cell op with index mapping and tensor allocator.
     *
     * @param inIdx   input tensor indices (2 expected)
     * @param outIdx  output tensor indices (1 expected)
     * @param data    tensor allocator/pool
     */
    public AddCellOp(int[] inIdx, int[] outIdx, TensorAllocator data) {
        super(inIdx, outIdx, data);
    }

    @Override
    public final void forwardDouble(int col, int row) {
        double[][][] in0v = data.doubleTensors.get(inIndices[0]);
        double[][][] in1v = data.doubleTensors.get(inIndices[1]);
        double[][][] outv = data.doubleTensors.get(outIndices[0]);
        // The channel count comes from the output tensor, so both inputs need at least that many
        // entries at this position.
        int channels = data.channels[outIndices[0]];
        addInto(col, row, in0v, in1v, outv, channels);
    }

    @Override
    public final void forwardFloat(int col, int row) {
        float[][][] in0v = data.floatTensors.get(inIndices[0]);
        float[][][] in1v = data.floatTensors.get(inIndices[1]);
        float[][][] outv = data.floatTensors.get(outIndices[0]);
        int channels = data.channels[outIndices[0]];
        addInto(col, row, in0v, in1v, outv, channels);
    }

    public static void addInto(int col, int row, double[][][] in0v, double[][][] in1v, double[][][] outv, int channels) {
        double[] ov = outv[row][col];
        double[] ov0 = in0v[row][col];
        double[] ov1 = in1v[row][col];

        int c;
        // Only the first channels entries are written. With channels 3, in0 {1,2,3} and in1
        // {10,20,30} give out {11,22,33}. Each element is read before it is written, so out may be
        // the same array as an input.
        for (c = 0; c < channels; c++) {
            ov[c] = ov0[c] + ov1[c];
        }
    }

    public static void addInto(int col, int row, float[][][] in0v, float[][][] in1v, float[][][] outv, int channels) {
        float[] ov = outv[row][col];
        float[] ov0 = in0v[row][col];
        float[] ov1 = in1v[row][col];

        int c;
        for (c = 0; c < channels; c++) {
            ov[c] = ov0[c] + ov1[c];
        }
    }

    @Override
    public final int getInCount() {
        // Exactly two inputs are required, and the constructor enforces this.
        return 2;
    }

    @Override
    public final int getOutCount() {
        return 1;
    }
}
