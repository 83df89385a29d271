package de.nortetro.sprnn.unit;

/**
 * A NetUnit knows its index in the net and its number of weights.
 */
public interface NetUnit extends ModeAwareUnit
{

    int getIndexOfNet();

    /**
     * In SUnitDft this count includes the bias weight.
     */
    int getWeightCount();

}
