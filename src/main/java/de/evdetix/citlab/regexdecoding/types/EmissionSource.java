/*
 * Supplies Emission arrays for the forward, backward and combined directions, plus a reset hook.
 */
package de.evdetix.citlab.regexdecoding.types;

import de.evdetix.citlab.regexdecoding.calculator.Emission;

public interface EmissionSource
{
  public Emission[] getForwardEmissions();
  
  public Emission[] getBackwardEmissions();
  
  public Emission[] getCombinedEmissions();
  
  public void reset();
}
