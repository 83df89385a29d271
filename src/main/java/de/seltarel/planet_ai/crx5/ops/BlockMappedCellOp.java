/*
 * Once the network is wired, builds a lookup table for each input that maps every output channel
 * to the input channel feeding it. Subclasses can then combine inputs of different widths
 * blockwise.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Applies input tensors to the output tensor considering the mapping of the
 * output channel to each input channel.
 */
public abstract class BlockMappedCellOp extends BaseCellOp {

  public int[][] blockIndex = null;
  public int blockSize = 0;

  public BlockMappedCellOp() {
  }

  public BlockMappedCellOp(final int[] in,
      final int[] out,
      final TensorAllocator memory) {
    super(in, out, memory);
  }

  @Override
  public final void initialize() {
    super.initialize();

    blockSize = 0;

    // blockSize becomes the largest input channel count, and the output must have exactly that
    // many channels.
    for (final int index : inIndices) {
      if (data.channels[index] > blockSize) {
        blockSize = data.channels[index];
      }
    }

    if (blockSize != data.channels[outIndices[0]]) {
      throw new IllegalArgumentException("dimensions malconfiguration");
    }

    blockIndex = new int[inIndices.length][blockSize];

    for (int i = 0; i < inIndices.length; i++) {
      final int clsA = data.channels[inIndices[i]];

      if (clsA < blockSize) {
        if (blockSize % clsA != 0) {
          throw new IllegalArgumentException("block size malconfiguration");
        }

        // Example: blockSize 6 and an input with 2 channels give sz 3, so channels 0 to 5 map to
        // 0, 0, 0, 1, 1, 1.
        final int sz = blockSize / clsA;
        for (int internal = 0; internal < blockSize; internal++) {
          blockIndex[i][internal] = internal / sz;
        }
      } else {
        // An input as wide as the block maps each channel to itself.
        for (int internal = 0; internal < blockSize; internal++) {
          blockIndex[i][internal] = internal;
        }
      }
    }
  }
}
