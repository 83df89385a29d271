/*
 * Text-serializable rule that rewrites per-slot width and height arrays in place.
 */
package de.seltarel.planet_ai.crx5.geom;

/**
 * Compute dimension changes
 */
public interface Mappable {

  String format();

  void parse(String code);

  void apply(int[] widths, int[] heights);
}
