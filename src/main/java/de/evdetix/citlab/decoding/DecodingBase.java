package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;

/**
 * base state for decoding a character sequence against a confidence matrix
 *
 */
public abstract class DecodingBase {

	/**confidence scores stored*/
	public double[] maxValues;

	/**path stored*/
	public int[] bestPath;

	/**set of chars which can occure, standard key-value map*/
	public CharMap<Integer> charMap;

	/**bounds of the tracked interval*/
	public int maxPos, minPos;

	/**key of the gap char*/
	protected Integer gapKey;
	/**reset when a new sequence is set*/
	public int[] cachedPath;

	/**
	 * for each x and y position a key
	 * KEY_CONT: continue
	 * KEY_APP append
	 * KEY_SKIP skip
	 */
	public int[][] pointers;

	/** probability of the sequence**/
	protected double prob;

	/**
	 * cached costs
	 */
	protected double[] cachedScores;

	/** if the scoring should go up: normal order or down (reversedOrder)*/
	public boolean reversed;


	/**
	 * output string of the first char of each key in the best path
	 * @return the decoded string
	 */
	public final String toDecodedString() {
		final StringBuilder output = new StringBuilder();
		for (int i = 0; i < bestPath.length; i++) {
			// Uses only the first char of each key's value; gaps and repeats are kept, not
			// collapsed.
			output.append(charMap.get(bestPath[i]).charAt(0));
		}
		return output.toString();
	}


  /**
   * sets the current wanted track interval
   * @param minx
   * @param maxx
   */
  public void setBounds(int minx, int maxx) {
    this.minPos = minx;
    this.maxPos = maxx;
    
    // The bounds start equal to minPos/maxPos; setSequence later narrows them relative to minPos.
    bounds[0] = minx;
    bounds[1] = maxx;
  }

	/**
	 * sets the sequence, frees cached values and sets bounds
	 * @param seq
	 * @param prob
	 * @param minx
	 * @param maxx
	 */
  public final void setSequence(final char[] seq, final double prob, final int minx, final int maxx) {
    // maxx is relative to minPos. An out-of-range value is only logged and the call proceeds.
    if (this.minPos + maxx > this.maxPos) {
      Logger2.forTag(getClass().getName()).log(Logger2.ERROR,"invalid maxpos");
    }
    sequence = seq;

    this.prob = prob;
    this.cachedPath = null;
    // Stored as absolute positions: minPos + relative offset.
    this.bounds[0] = this.minPos + minx;
    this.bounds[1] = this.minPos + maxx;
    
    // Cleared so that getCosts recomputes for the new sequence; without this, stale costs would be
    // returned.
    this.cachedScores = null;
    this.reversed = false;
    // An infinite or NaN probability marks the decoding invalid, so getCosts and getPath return
    // null.
    if (prob >= Double.MAX_VALUE || Double.isNaN(prob)) {
    	this.valid = false;
	Logger2.forTag(PathDecoding.class.getName()).log(Logger2.DEBUG,"setting table to invalid because of prob = " +prob);
    } else {
    	this.valid = true;
    }
      
  }

  /**
   * Same as setSequence, except that reversed selects the transposed table layout used by
   * tracePath and getCosts.
   */
  public final void setSequenceReversed(final char[] seq, final double prob, final int minx, final int maxx) {
    if (this.minPos + maxx > this.maxPos) {
      Logger2.forTag(getClass().getName()).log(Logger2.ERROR,"invalid maxpos");
    }
    sequence = seq;

    this.prob = prob;
    this.cachedPath = null;
    this.bounds[0] = this.minPos + minx;
    this.bounds[1] = this.minPos + maxx;
    
    this.cachedScores = null;
    this.reversed = true;
    if (prob >= Double.MAX_VALUE || Double.isNaN(prob)) {
    	this.valid = false;
	Logger2.forTag(PathDecoding.class.getName()).log(Logger2.DEBUG,"setting table to invalid because of prob = " +prob);
    } else {
    	this.valid = true;
    }
      
  }

  /**whether the current sequence can be decoded
   */
  public boolean valid = false;

  /**
   * combines bounds
   * [0] starts at referencePos
   * [1] ends before referencePos
   */
  public int[] bounds = new int[2];

  /**
   * calculte the backtrack path
   * @param target array to write the path into
   * @param len number of positions
   * @param startPos start position
   * @param endPos end position
   * @return the path
   */
  public abstract int[] tracePath(int[] target, int len, int startPos, int endPos);
  

  /**
   * the reference string or character sequence
   */
  public char[] sequence = new char[0];
  
  /**
   * makes sure, that the pointer matrix is big enough, that it
   * can store the given values
   * expands the pointersize automatically if neccesarry
   * does not reset the Array
   * @param xsize the size, the xdimension must at least have
   * @param ysize the size, the ydimension must at least have
   * @param copy whether to copy the old values
   */
  public final void ensurePointers(final int xsize, final int ysize, final boolean copy){
	  // Only grows. Rows from index 1 keep their old values when copy is true and stay 0
	  // otherwise. Row 0 is always refilled with KEY_CONT.
	  if (this.pointers.length < xsize || this.pointers[0].length < ysize) {
		  final int[][] newpt = new int[Math.max(xsize, this.pointers.length)][Math.max(ysize, this.pointers[0].length)];
		  for (int i = 1  ; i < this.pointers.length; i++) {
			  System.arraycopy(this.pointers[i], 0, newpt[i],0,
  					  (copy) ? Math.min(this.pointers[i].length,newpt[i].length) : 0);
		  }
		  // Row 0 is KEY_CONT, so backtracking at the first position stays on its reference entry.
		  for (int i = 0; i<newpt[0].length;i++){
			  newpt[0][i] = DecodingStandardAbstract.KEY_CONT;
		  }
		  this.pointers = newpt;
	  }
	}
}
