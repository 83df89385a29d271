/*
 * Pairs a pattern string with a mutable score that starts at Double.MAX_VALUE.
 */
package de.seltarel.api.types;

public class TEDregex
{
    public final String pattern;
    public double score = java.lang.Double.MAX_VALUE;

    public TEDregex(String pattern)
    {
        this.pattern = pattern;
    }

}
