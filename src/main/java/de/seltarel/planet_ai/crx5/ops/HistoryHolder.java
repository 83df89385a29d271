/*
 * Sets and reads the input and output tensor indices of an operation.
 */
package de.seltarel.planet_ai.crx5.ops;

public interface HistoryHolder {

    public void setInIndices(int... in_indices);

    public void setOutIndices(int... out_indices);

    public int[] getInIndices();

    public int[] getOutIndices();
}
