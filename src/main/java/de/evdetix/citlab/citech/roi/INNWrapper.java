package de.evdetix.citlab.citech.roi;

import java.io.Serializable;

/**
 * Interface for a trained net. In addition to the updating of the input,
 * it enables the access to the outputs of the net.
 *
 */

public interface INNWrapper extends Serializable {

    /** Updating the net with the given input.
     * The format of the input has to match the input of the underlying type of net.
     * For example a DRAM-RNN-net needs a 3d-double-array: [t][u][x'].
     */
    public void update(Object input);

    /** Get the probabilities for the last given input.
     * For example, a DRAM-RNN-net returns a vector of number of symbols plus one
     * for the blank-label.
     */
    public double[] getProbs();
    
    /**
     * WrapperDRAM throws UnsupportedOperationException here, so callers of that wrapper must use
     * update() and then getProbs().
     */
    public double[] getProbs(Object[] input);

    /** Get the costs = -log(probabilities) for the last given input.
     *  @see getProbs()
     */
    public double[] getCosts();
    
    /** Get the cost for a given input, without set the state of the net.
     * In opposite to update() and getCost(), the state (resp. output) of
     * the net remains. That is, the values returned by getCosts() or by
     * getProbs() are the values from before calling getCost(input).
     */
    public double getCost(Object input);
    
    /** Get the costs for a given input, without set the state of the net.
     * In opposite to update() and getCost(), the state (resp. outputs) of
     * the net remains. That is, the values returned by getCosts() or by
     * getProbs() are the values from before calling getCosts(input).
     */
    public double[] getCosts(Object[] inputs);
}
