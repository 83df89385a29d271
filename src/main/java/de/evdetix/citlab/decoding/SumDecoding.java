package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;

/**
 * computes the viterbi values according to the Viterbi algorithm
 * using transition and initial probabilities
 * 
 *
 */
public class SumDecoding extends PathDecoding {
  private final static Logger2 log = Logger2.forTag(SumDecoding.class.getName());
  
  private double norm;
  private final double[][] transitions;
  private final double[] initial;
  
  /**
   * transitions[i][j] is the step from j to i, and initial is indexed by character key; both must
   * cover every column of the confmat.
   */
  public SumDecoding(double[][] transitions, double[] initial) {
    super();
    this.transitions = transitions;
    this.initial = initial;
  }
  
  /**
  * calculates the Path values
  * 
  * @param probs
  *          confmat as double array
  */
  @Override protected final void computeMaxima(double[][] probs) {
    //calculate scale
    this.scale = 1.0;
    //lowermax
    this.maxValues = new double[probs.length];
    //get path
    this.bestPath = new int[probs.length];
    //do NOT compute partition function in log! we sum over em!!
    
    norm = ForwardBackward.forwardSum(probs, transitions, initial);
    
    double[][] table = ForwardBackward.maxProductTable(probs, transitions, initial);
    this.bestPath = ForwardBackward.viterbiPath(table, probs, transitions);
    this.maxValues[0] = probs[0][bestPath[0]] * initial[bestPath[0]]; //only include initial in first char
    this.scale *= this.maxValues[0];
    for (int i = 1; i < bestPath.length; i++) {
      // The factor is indexed [current][previous], following the j to i convention of
      // ForwardBackward.
      this.maxValues[i] = probs[i][bestPath[i]] * transitions[bestPath[i]][bestPath[i - 1]];
      this.scale *= this.maxValues[i];
    }
    // The best path's score divided by the sum over all paths.
    scale /= norm;

  }

}
