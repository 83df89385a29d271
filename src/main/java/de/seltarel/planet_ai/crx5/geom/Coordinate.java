/*
 * Mutable row/column pair that writes itself as "row col" and reads the same order back; equality
 * needs the exact same class and equal fields.
 */
package de.seltarel.planet_ai.crx5.geom;

import de.seltarel.planet_ai.tensor.util.TensorCodec;

public final class Coordinate {

  public int col;

  public int row;

  public final String format() {
    return row + " " + col;
  }

  @Override
  public final String toString() {
    return format();
  }

  /**
   * Tokens beyond the second are ignored, and a non-numeric token throws NumberFormatException.
   */
  public final void parse(final String data) {
    final String[] args = TensorCodec.tokenize(data);

    row = Integer.parseInt(args[0]);
    col = Integer.parseInt(args[1]);
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || this.getClass() != o.getClass()) {
      return false;
    }

    final Coordinate that = (Coordinate) o;

    return col == that.col && row == that.row;
  }
}
