/*
 * A knot that also reports a dictionary name.
 */
package de.evdetix.citlab.regexdecoding.types;

public interface IKnotDict extends IKnot
{
  public String getDictname();
}
