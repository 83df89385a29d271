/*
 * Mutable row/column size with the same text form as Coordinate: format gives "row col", parse
 * reads the row first, and equals compares both fields.
 */
package de.seltarel.planet_ai.crx5.geom;

import de.seltarel.planet_ai.tensor.util.TensorCodec;

public final class Extent {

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
   * A non-integer token makes parse throw NumberFormatException.
   */
  public final void parse(final String data) {
    final String[] args = TensorCodec.tokenize(data);

    row = Integer.parseInt(args[0]);
    col = Integer.parseInt(args[1]);
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Extent that = (Extent) o;

    return col == that.col && row == that.row;
  }
}
