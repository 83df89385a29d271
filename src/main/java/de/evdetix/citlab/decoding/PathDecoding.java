package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;

import java.util.Arrays;

/**
 * decodes a sequence against a confidence matrix using a score table
 */
public class PathDecoding  extends DecodingBase{
	
	
	/**
	 * Reused by getPath while its length still equals maxPos - minPos; getPath returns this same
	 * array, so a later call overwrites an earlier result.
	 */
	protected int[] path;

	/**stores the {@link ConfMat} as array of arrays*/
	public double[][] matrix;
	
	/**product of the maxima over all positions*/
	protected double scale;
	
	public int[] ends;
	
	/**
	 * Starts as one empty row so that table[0] can be read in ensureCapacity before the table has
	 * ever grown.
	 */
	protected double[][] table = new double[1][0];

	public PathDecoding() {
		// One empty row, so ensurePointers can read pointers[0].length on first use.
		this.pointers = new int[1][0];
	}
	
	/**
	 * calculates the Path values
	 * @param probs
	 * confmat as double array
	 */
	protected void computeMaxima(double[][] probs) {
		//calculate scale
		this.scale = 1.0;
		
		//lowermax
		this.maxValues = new double[probs.length];
		
		//get path
		this.bestPath = new int[probs.length];
		
		// Per position, the argmax over characters; the strict comparison keeps the lowest column
		// on ties.
		for (int i = 0; i < probs.length; i++) {
			maxValues[i] = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < probs[0].length; j++) {
				
				if (maxValues[i] <  probs[i][j]) {
					maxValues[i] = probs[i][j];
					bestPath[i] = j;
				}
			}
			// Product of the row maxima, e.g. maxima 0.5 and 0.4 give a scale of 0.2.
			scale *= maxValues[i];
		}
		
		
	}
	
	/**
	 * backtracks the path through the table and the pointers
	 * @param target array to write the path into
	 * @param len number of positions to fill
	 * @param startPos absolute start position of the path
	 * @param endPos absolute end position of the path
	 * @return the filled target
	 */
	@Override public final int[] tracePath(int[] target, int len, int startPos, int endPos){
		  // From here on, positions are relative to minPos, matching the indices of target, table
		  // and pointers.
		  startPos = startPos-minPos;
		  endPos = endPos-minPos;
		   if (startPos < 0) {
		     Logger2.forTag(getClass().getName()).log(Logger2.WARN,"first position negativ! error");
		   }
		   
		   if (endPos < 0) {
               Logger2.forTag(getClass().getName()).log(Logger2.WARN,"final position greater length! error");
             }
		
		// Reference characters become charMap keys; characters equal to gapKey are kept as gapKey.
		int[] charSeqVal = CharEncoding.encodeIndicesInto(new int[this.sequence.length], this.sequence, this.charMap,gapKey);
		int xpos = this.sequence.length-1;
		int ypos = endPos-1;
		//set the path to 0 behind the end position
		for (int i = len-1; i >= endPos; i--) {
			target[i] = 0;
		}

		// The table layout depends on the direction: table[x][y] when reversed, table[y][x]
		// otherwise. If the last reference entry does not score above the one before it, the path
		// ends on the earlier entry. This reads xpos - 1, so the sequence needs at least two
		// entries.
		if(reversed){
		  if (!(table[xpos][ypos] > table[xpos - 1][ypos])) {
		    xpos--;
		  }
		}else{//test if cont or delete!
		  if (!(table[ypos][xpos] > table[ypos][xpos - 1])) {
		    xpos--;
		  } 
		}
		//fill path with reference parts
		for (int i = ypos; i >= startPos; i--) {
			target[i] = charSeqVal[xpos];
			
			// CONT stays on the same reference entry, APP steps back one entry and SKIP steps back
			// two. Any other pointer value aborts with an exception.
			if(pointers[i][xpos]==DecodingStandardAbstract.KEY_CONT){
				//do nothing
			}else if (DecodingStandardAbstract.KEY_APP == pointers[i][xpos]) {
				xpos--;
			} else if (DecodingStandardAbstract.KEY_SKIP == pointers[i][xpos]) {
				xpos--;
				xpos--;
			}else{
				throw new RuntimeException("Uups. Could not calculate path. Team of highly trained monkeys is on the way. If you see them show this information to them:\n"
						+"Reference = " +String.valueOf(this.sequence).replaceAll(""+ConfMat.NaC, "_") + "\n"
				    +"final Pos = "+endPos + "\n"
						+"number of Positions = "+ (this.maxPos-this.minPos));
			}
		}
		
		//fill 0 in front of path
		for (int i = startPos-1; i >= 0; i--) {
			target[i] = 0;
		}
		 
		return target;
	}
	
	
	/**
	 * als das cost wird hier die negative log wahrscheinlichkeit verwendet.
	 * man muss ansonsten bedenken das es sich dann um die wahrscheinlchkeit
	 * des bisher besten pfades handelt
	 */
	public final double[] getCosts() {
	  double[] result;
	  if (!valid) {
		result = null;
	  } else {
	  if (reversed) {
	    if (cachedScores == null) {
	      // Per end position, the cost is the negative log of the better of the last two reference
	      // entries. Positions below half the sequence length minus one get infinity: with length
	      // 7, curXPos is 3, so indices 0 and 1 are infinite. The array stays cached until
	      // setSequence clears cachedScores.
	      int len = this.maxPos - this.minPos;
	      cachedScores = new double[len];
	        //table[xpos][ypos] has matching scores at last xposition
	        int curXPos = (int) (0.5 * (this.sequence.length - 1));

	        for (int i = 0; i < curXPos - 1; i++) {
	          cachedScores[i] = Double.POSITIVE_INFINITY;
	        }

	        for (int i = (curXPos - 1); i < len; i++) {
	          cachedScores[i] = -Math.log(Math.max(this.table[this.sequence.length - 1][i], this.table[this.sequence.length - 2][i]));
	        }
	    }
	  } else {
	  if (cachedScores==null) {
		int len = this.maxPos - this.minPos;
		cachedScores = new double[len];
		
          //table[ypos][xpos] has matching scores at last xposition
          int curXPos = (int) (0.5 * (this.sequence.length-1));

          for (int i = 0; i < curXPos - 1; i++) {
              cachedScores[i] = Double.POSITIVE_INFINITY;
          }

          for (int i = curXPos-1; i < len; i++) {
              cachedScores[i] = -Math.log(Math.max(this.table[i][this.sequence.length-1],this.table[i][this.sequence.length-2]));
          }
	}
	  }
          // Returns the cached array itself, not a copy.
          result = cachedScores;
	  }
	return result;
}

	/**
	 * return the path solution (relative, starts at minPos)
	 * @param pos end position relative to minPos
	 * @return the path or null if invalid
	 */
	public final int[] getPath(int pos) {
	  int[] result;
	  if (valid == false) {
	    result = null;
	  } else {
	  int len = this.maxPos - this.minPos;
	  if (path == null || path.length != len) {
	    path = new int[len];
	  }
	  // pos is relative, so the absolute end position is minPos + pos.
	  path = this.tracePath(path, len, this.minPos, this.minPos + pos);
	  result = path;
	  }
	  return result;
	}
	


	/**
	 * loads a confmat, takes exp of its values and computes the maxima
	 * @param mat
	 * confmat with log values
	 */
	public final void loadConfidences(ConfMat mat) {
	  double[][] matrix = mat.getDoubleMat();
	  // Writes into a separate array, so the values from getDoubleMat are not overwritten by the
	  // exp step. Every row is assumed to be as long as row 0.
	  double[][] exp = new double[matrix.length][matrix[0].length];

    for (int i = 0; i < exp.length; i++) {
      System.arraycopy(matrix[i], 0, exp[i], 0, exp[i].length);
      }
	  for (double[] row : exp) {
	    for (int i = 0; i < exp[0].length; i++) {
          row[i] = Math.exp(row[i]);
        }
	  }
		
		final CharMap<Integer> pinv = mat.getCharMap();
		this.matrix = exp;
		this.charMap = pinv;
		// Must be set before computeMaxima, because subclasses read gapKey while computing the
		// best path.
		this.gapKey = this.charMap.getKey(ConfMat.NaC);
		computeMaxima(this.matrix);
		
		
		
		this.path = null;
		// Bounds cover the whole matrix; the decoding stays invalid until a sequence is set.
		this.setBounds(0, this.matrix.length);
		this.valid = false;

	}


	/**
	 * sets all values of the table to 0 
	 */
	public final void clearTable(){
		for (double[] row : this.table) {
			Arrays.fill(row, 0);
		}
	}

	/**
	 * enlarges the table if it is smaller than the given sizes, keeping its values
	 *
	 * @param xsize first dimension of a new table
	 *
	 * @param ysize second dimension of a new table
	 */
	public final void ensureCapacity(int xsize, int ysize){
		// Only grows the table. Rows in the first dimension are copied up to xsize; the rest of
		// the new table starts at 0.
		if (this.table.length < xsize || this.table[0].length < ysize) {
			double[][] newtable = new double[xsize][ysize];
			for (int i = 0; i < Math.min(this.table.length, xsize); i++) {
				System.arraycopy(this.table[i], 0, newtable[i], 0, Math.min(this.table[i].length, ysize));
			}
			this.table = newtable;
		}
			 
	 
	}

	 


}
