package de.seltarel.planet_ai.crx5.geom;

import de.seltarel.planet_ai.tensor.util.TensorCodec;

/**
 * Maps one slot onto another. apply copies the source entry of widths into the target entry and
 * marks the target in heights with 1.
 */
public final class IndexMapping implements Mappable {

  int source;

  int target;

  public IndexMapping() {
  }

  public IndexMapping(final int source,
      final int target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public final String format() {
    return source + " " + target;
  }

  @Override
  public final void parse(final String data) {
    final String[] args = TensorCodec.tokenize(data);

    // format writes source then target, so parse must read them in that order.
    source = Integer.parseInt(args[0]);
    target = Integer.parseInt(args[1]);
  }

  @Override
  public final String toString() {
    return this.format();
  }

  @Override
  public final void apply(final int[] widths, final int[] heights) {
    widths[target] = widths[source];
    heights[target] = 1;
  }
}
