/*
 * Decodes a two-dimensional double signal over a character alphabet into a string paired with a
 * double array.
 */
package de.seltarel.itrtech.recognition;

import com.belmezo.misc.types.Pair;

public interface Recognizer {
    Pair<String, double[]> recognize(double[][] signal, char alphabet[]);
}
