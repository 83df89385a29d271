/*
 * Wraps one mutable int, printed in decimal, and equal only to an object of exactly this class
 * holding the same value.
 */
package de.seltarel.planet_ai.crx5.geom;

public final class Index {

  public int value;

  @Override
  public final String toString() {
    return Integer.toString(value);
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || this.getClass() != o.getClass()) {
      return false;
    }

    final Index that = (Index) o;

    return value == that.value;
  }
}
