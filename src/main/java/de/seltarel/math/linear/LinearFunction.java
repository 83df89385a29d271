package de.seltarel.math.linear;

import de.seltarel.math.functions.RealFunction;

/**
 * Linear functions are just an marker interface for y=a*x+b functions.
 */
public interface LinearFunction extends RealFunction {
}
