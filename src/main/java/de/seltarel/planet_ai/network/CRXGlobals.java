/*
 * Process-wide mutable switches, read statically by the pipeline, for tensor precision and
 * index-map building.
 */
package de.seltarel.planet_ai.network;

public final class CRXGlobals
{

    public enum Precision
    {
        FLOAT,
        DOUBLE,
    }

    public static Precision precision = Precision.DOUBLE;
    public static boolean buildIndexMaps = true;
}
