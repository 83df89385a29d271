package de.seltarel.planet_ai.crx5.geom;

import de.seltarel.planet_ai.tensor.util.TensorCodec;

/**
 * Pads every dimension to be a multiple of the block size and computes the
 * size after subsampling by that block size.
 */
public final class PadSubSampleSpec implements Mappable {

  int from;

  int to;

  int carry;

  int blockX;

  int blockY;

  public PadSubSampleSpec() {
  }

  /**
   * @param from
   * @param to
   * @param carry
   * @param blockX
   * @param blockY
   */
  public PadSubSampleSpec(
      final int from,
      final int to,
      final int carry,
      final int blockX,
      final int blockY) {
    this.from = from;
    this.to = to;
    this.carry = carry;
    this.blockX = blockX;
    this.blockY = blockY;
  }

  @Override
  public final String format() {
    // The text order is from, to, carry, blockY, blockX, so blockY comes before blockX. parse must
    // stay in step with this order.
    return from + " " + to + " " + carry + " " + blockY + " " + blockX;
  }

  @Override
  public final void parse(final String data) {
    final String[] args = TensorCodec.tokenize(data);
    from = Integer.parseInt(args[0]);
    to = Integer.parseInt(args[1]);
    carry = Integer.parseInt(args[2]);
    blockY = Integer.parseInt(args[3]);
    blockX = Integer.parseInt(args[4]);
  }

  @Override
  public final String toString() {
    return format();
  }

  @Override
  public final void apply(final int[] widths,
      final int[] heights) {
    final int INPUT = from;
    final int SAMPLED = to;
    final int CARRY = carry;

    // Width is read from widths and height from heights, both at the same slot index.
    final int in_width = widths[INPUT];
    final int in_height = heights[INPUT];

    // A blockX or blockY of zero throws ArithmeticException here.
    final int mod_x = in_width % blockX;
    final int mod_y = in_height % blockY;

    // Each size is padded up to the next multiple of the block, and an exact multiple gets no
    // padding. For example, width 10 with blockX 4 gives mod 2, pad 2, padded width 12 and
    // subsampled width 3.
    final int pad_x = mod_x == 0 ? 0 : blockX - mod_x;
    final int pad_y = mod_y == 0 ? 0 : blockY - mod_y;

    final int pad_width = in_width + pad_x;
    final int pad_height = in_height + pad_y;

    final int new_width = pad_width / blockX;
    final int new_height = pad_height / blockY;

    // The padded size goes to slot to and the subsampled size goes to slot carry.
    widths[SAMPLED] = pad_width;
    heights[SAMPLED] = pad_height;

    widths[CARRY] = new_width;
    heights[CARRY] = new_height;
  }
}
