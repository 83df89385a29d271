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

    /*
     * The weight vectors by type index (0 stands for all weights); SNetUtils reaches them by
     * reflection through this interface as "get"/"set" + SNetUtils.Vector.
     */
    double[][] getW(int typeIndex);

    boolean setW(double[][] w, int typeIndex);

    double[][] getWEps(int typeIndex);

    boolean setWEps(double[][] eps, int typeIndex);

    double[][] getV(int typeIndex);

    boolean setV(double[][] v, int typeIndex);

    double[][] getVEps(int typeIndex);

    boolean setVEps(double[][] vEps, int typeIndex);

}
