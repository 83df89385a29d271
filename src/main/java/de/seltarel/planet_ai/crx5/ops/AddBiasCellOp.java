/*
 * Writes the input plus a per-channel bias into the output tensor and stores that bias as text.
 * execute and the serializers act only on the bias array that matches CRXGlobals.precision:
 * biasFloat under FLOAT and biasDouble under DOUBLE. serialize emits a base record with its token
 * count in front, followed by one bias token, and deserialize checks that exact layout before
 * reading it back.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a per-channel bias vector to the input tensor.
 * <p>
 * Writes {@code out[y][x][c] = in[y][x][c] + bias[c]}.
 */
public final class AddBiasCellOp extends BaseLayerOp {

    /**
     * Bias vector for float precision (shape: one value per channel) (optional).
     */
    public float[]  biasFloat;

    /**
     * Bias vector for double precision (shape: one value per channel) (optional).
     */
    public double[] biasDouble;

    /**
     * Default no-arg constructor.
     */
    public AddBiasCellOp() {
        super();
    }

    public AddBiasCellOp(int[] inIdx, int[] outIdx, TensorAllocator data, double[] bias) {
        super(inIdx, outIdx, data);
        // Only the double bias is set here, and the check below allows this constructor only under
        // DOUBLE precision; under FLOAT it throws IllegalStateException.
        this.biasDouble = bias;

        if (CRXGlobals.precision == CRXGlobals.Precision.FLOAT) {
            throw new IllegalStateException("Globals.minPrec == Globals.Precision.FLOAT");
        }
    }

    @Override
    public final void execute() {

        switch (CRXGlobals.precision) {
            case FLOAT -> {
                float[][][] outv = data.floatTensors.get(outIndices[0]);
                float[][][] inv = data.floatTensors.get(inIndices[0]);
                int width = data.cols[outIndices[0]];
                int height = data.rows[outIndices[0]];
                int numFeatures = data.channels[outIndices[0]];
                // With no bias for the current precision nothing is written, so the output keeps
                // whatever it held before rather than receiving a copy of the input.
                if (biasFloat != null) {
                    for (int y = 0; y < height; y++) {
                        float[][] inv0 = inv[y];
                        float[][] ov = outv[y];
                        for (int x = 0; x < width; x++) {
                            float[] inv00 = inv0[x];
                            float[] ov0 = ov[x];
                            for (int c = 0; c < numFeatures; c++) {
                                // Channel c gets bias[c], so the bias needs at least numFeatures
                                // entries; an input of 0.5 with a bias of 0.25 writes 0.75.
                                ov0[c] = inv00[c] + biasFloat[c];
                            }
                        }
                    }
                }
            }
            case DOUBLE -> {
                double[][][] outv = data.doubleTensors.get(outIndices[0]);
                double[][][] inv = data.doubleTensors.get(inIndices[0]);
                int width = data.cols[outIndices[0]];
                int height = data.rows[outIndices[0]];
                int numFeatures = data.channels[outIndices[0]];
                if (biasDouble != null) {
                    for (int y = 0; y < height; y++) {
                        double[][] inv0 = inv[y];
                        double[][] ov = outv[y];
                        for (int x = 0; x < width; x++) {
                            double[] inv00 = inv0[x];
                            double[] ov0 = ov[x];
                            for (int c = 0; c < numFeatures; c++) {
                                ov0[c] = inv00[c] + biasDouble[c];
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int serialize(List<String> data) {
        int n;

        List<String> subData = new ArrayList<>();
        // The base tokens go into a separate list so that their count n can be put in front of
        // them, giving [n, base tokens..., bias].
        n = super.serialize(subData);
        subData.add(0, Integer.toString(n));

        switch (CRXGlobals.precision) {
            case FLOAT -> {
                if (biasFloat != null) {
                    subData.add(TensorCodec.encodeFloatVector(biasFloat));
                }
                else {
                    // The literal token null stands for a missing bias, and it is what deserialize
                    // compares against.
                    subData.add("null");
                }
            }
            case DOUBLE -> {
                if (biasDouble != null) {
                    subData.add(TensorCodec.encodeDoubleVector(biasDouble));
                }
                else {
                    subData.add("null");
                }
            }
        }

        data.addAll(subData);

        // Returns n plus 2: the count token, the n base tokens and the bias token.
        return subData.size();
    }

    @Override
    public final void deserialize(List<String> data) {
        int n;
        int idx = 0;

        n = Integer.parseInt(data.get(idx));
        // The list must hold exactly the count token, n base tokens and the bias token, and any
        // other size throws IllegalArgumentException; for example, n of 2 requires four tokens.
        if (data.size() != (n + 2)) {
            throw new IllegalArgumentException();
        }
        // The base tokens sit at positions 1 through n and are passed as a view that excludes both
        // the count and the bias.
        super.deserialize(data.subList(++idx, n + 1));

        String bias = data.get(data.size() - 1);

        switch (CRXGlobals.precision) {
            case FLOAT -> {
                // Trimming lets a padded null token still count as a missing bias.
                if (!bias.trim().equals("null")) {
                    this.biasFloat = TensorCodec.parseFloatVector(data.get(data.size() - 1));
                }
                else {
                    this.biasFloat = null;
                }
            }
            case DOUBLE -> {
                if (!bias.trim().equals("null")) {
                    this.biasDouble = TensorCodec.parseDoubleVector(data.get(data.size() - 1));
                }
                else {
                    this.biasDouble = null;
                }
            }
        }

    }

    @Override
    public final int getInCount() {
        return 1;
    }

    @Override
    public final int getOutCount() {
        return 1;
    }

    @Override
    public final int weightCount() {
        int c = 0;

        if (biasDouble != null) {
            // Returns bytes, not entries: 8 per double and 4 per float. A 16-channel double bias
            // gives 128, and if both arrays are set their sizes add up.
            c += biasDouble.length * 64 / 8;
        }
        if (biasFloat != null) {
            c += biasFloat.length * 32 / 8;
        }

        return c;
    }

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.BiasLayerOp;
    }
}
