/*
 * Lists the two sample-size calculator kinds by constant name.
 */
package de.seltarel.planet_ai.crx5.geom;

public final class SampleSizeCalculatorRegistry {

  public enum SampleSizeCalculatorType {

    CollapseSSC,

    PadSubSampleSSC,
  }
}
