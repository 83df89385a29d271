/*
 * Holds four public integer edges: left, right, top and bottom.
 */
package de.seltarel.imaging.types;

public final class Region {
  public Region() {
  }

  public int left;
  public int right;
  public int top;
  public int bottom;
}
