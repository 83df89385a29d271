/*
 * Best-path CTC decoding in which each move is weighted by a label-to-label transition matrix and
 * the first label by a start distribution, with absolute costs shifted by a log forward-sum norm.
 * The constructor and setProbs build a SumDecoding box from the two arrays, and setInput checks
 * that the matrix size matches the confusion matrix's char map. The calcTableItem overrides fill
 * the decoding table with the transition-weighted best of skip, append and continue. Cost and
 * match queries delegate to CTCbestPath and then add the log of ForwardBackward.forwardSumRange
 * over the queried range. The decoded best path is cached until setInput or setProbs clears it.
 */
package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;

import java.util.Collection;
import java.util.List;

public class CTCbPTrans
	extends
		CTCbestPath {

	/**
	 * Serialization id must be updated when class structure is modified
	 */
	private static final long			serialVersionUID	= 1;
	/**
	 * Logging
	 */
	private static final Logger2	logger				= Logger2.forTag( CTCbPTrans.class.getName() );
	/**
	 * Cached result of getBestPath; null means it has to be decoded again from dbox.
	 */
	protected String					bestPath;
	/**
	 * Indexed as [current label][previous label], both taken from scriptToWord; entry [0][0] is
	 * the factor for staying on label 0.
	 */
	protected double[][]				transProbs;
	/**
	 * Start probability per label, used in the first table row and in the empty-sequence product.
	 */
	protected double[]					startprobs;

	/**
	 * Calls the initialisation for this decoder with probable transition and
	 * start values
	 *
	 * @param transProbs Transition matrix with the transition probabilities
	 * @param startprobs Start value for each symbol
	 */
	public CTCbPTrans ( final double transProbs[][], final double[] startprobs ) {
		// Replaces the PathDecoding box that the CTCbestPath constructor, which runs first, has
		// set.
		dbox = new SumDecoding ( transProbs, startprobs );
		this.transProbs = transProbs;
		this.startprobs = startprobs;
	}

	/**
	 * The method sets the input of this decoder
	 *
	 * @param input Input for this decoder(ConfusionMatrix)
	 */
	@Override
	public void setInput ( final Object input ) {
		super.setInput ( input );

		// Runs after super.setInput has set cm: transProbs needs one row per key of its char
		// map, otherwise the label indices used below would not line up.
		if ( transProbs.length != cm.getCharMap ().keySet ().size () ) {
			throw new RuntimeException ( "Decoder is not initialized for this confMat. Initialize a new decoder." );
		}

		bestPath = null;
	}

	/**
	 * Sets the propable discrete transition matrix and start probabilities.
	 *
	 * @param transProbs Transition matrix (transProbs[i][j] is the probality
	 *            from label j to i)
	 * @param startprobs Array for start distribution.
	 */
	public void setProbs ( final double transProbs[][], final double startprobs[] ) {
		this.transProbs = transProbs;
		this.startprobs = startprobs;
		// The decoding box is rebuilt so it keeps matching the fields, and the cached bestPath is
		// cleared.
		dbox = new SumDecoding ( transProbs, startprobs );
		bestPath = null;
	}

	@Override
	protected double calcEmptySeqProb ( final double[][] probs, final char[] chars, final int offset, final int length,
	                                    final PathDecoding path ) {
		// Grows the pointer grid when it has fewer rows than frames or fewer columns than chars;
		// it is never shrunk here.
		if ( path.pointers.length < length || path.pointers[0].length < chars.length ) {
			path.pointers = new int[length][chars.length];
		}
		// The loop applies one [0][0] transition per frame and the final division takes one back
		// out, leaving length - 1 transitions: with t = transProbs[0][0] and length 3 the result
		// is startprobs[0]·p0·p1·p2·t².
		double prob = startprobs[0];
		for ( int k = 0; k < length; ++k ) {
			prob *= probs[offset + k][0] * transProbs[0][0];
			path.pointers[k][0] = KEY_CONT;
		}
		return prob / transProbs[0][0];
	}

	@Override
	protected Pair<Integer, Double> calcMaxPosAndVal ( final char[] chars, final CharSequence sequence, final int end,
	                                                   final PathDecoding path ) {
		double m, maxVal;
		// The seed row is sequence.length() - 1 and reads only column last; rows from
		// sequence.length() to end - 1 use the larger of columns last and last + 1. For a sequence
		// of length 3 and end 6, row 2 seeds and rows 3, 4 and 5 are scanned.
		int maxPos = sequence.length () - 1;
		int len;
		final int last = chars.length - 2;
		// A reversed table is indexed [column][row], a forward one [row][column].
		if ( path.reversed ) {
			maxVal = path.table[last][maxPos];
		} else {
			maxVal = path.table[maxPos][last];
		}
		if ( path.reversed ) {
			for ( len = sequence.length (); len < end; ++len ) {
				m = Math.max ( path.table[last][len], path.table[last + 1][len] );
				if ( m > maxVal ) {
					maxPos = len;
					maxVal = m;
				}
			}
		} else {
			for ( len = sequence.length (); len < end; ++len ) {
				m = Math.max ( path.table[len][last], path.table[len][last + 1] );
				if ( m > maxVal ) {
					maxPos = len;
					maxVal = m;
				}
			}
		}
		// Returns one past the best row, so a best row of 4 gives 5, together with that row's
		// value.
		return new Pair<Integer, Double> ( maxPos + 1, maxVal );
	}

	/**
	 * Weights each incoming move by the transition from the label it comes from to the current
	 * label wi, keeps the largest product, and records the winning move in path.pointers.
	 */
	@Override
	protected double calcTableItem ( double value, double skip, double app, double cont, int row, int column,
	                                 int[] scriptToWord, PathDecoding path ) {
		int wi;
		double result;
		if ( column > 1 ) {
			wi = scriptToWord[column];
			double[] transProbs_i = transProbs[scriptToWord[column]];
			int wi_1 = scriptToWord[column - 1];
			int wi_2 = scriptToWord[column - 2];
			// Skipping back two columns is barred when the current label is 0 or repeats the label
			// two columns back, so only continue and append compete, and a tie goes to append.
			if ( ( wi == 0 ) || ( scriptToWord[column] == scriptToWord[column - 2] ) ) {
				if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
					path.pointers[row][column] = KEY_CONT;
					result = transProbs_i[wi] * ( value * cont );
				} else {
					path.pointers[row][column] = KEY_APP;
					result = transProbs_i[wi_1] * ( value * app );
				}
			} else {
				// Skip wins only if strictly larger than both others. Example:
				// transProbs_i[wi]=0.5 with cont=0.4 gives 0.2, transProbs_i[wi_1]=0.3 with
				// app=0.6 gives 0.18, and skip at 0.1·0.9=0.09 loses, so continue is chosen and
				// the result is 0.2·value.
				if ( transProbs_i[wi_2] * skip > transProbs_i[wi] * cont
					&& transProbs_i[wi_2] * skip > transProbs_i[wi_1] * app ) {
					path.pointers[row][column] = KEY_SKIP;
					result = transProbs_i[wi_2] * ( skip * value );
				} else {
					if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
						path.pointers[row][column] = KEY_CONT;
						result = transProbs_i[wi] * ( value * cont );
					} else {
						path.pointers[row][column] = KEY_APP;
						result = transProbs_i[wi_1] * ( value * app );
					}
				}
			}
		} else if ( column == 1 ) {
			wi = scriptToWord[column];
			final double[] transProbs_i = transProbs[scriptToWord[column]];
			final int wi_1 = scriptToWord[column - 1];
			// In the first row, column 1 is entered straight from the start distribution, so no
			// transition factor applies.
			if ( row == 0 ) {
				path.pointers[row][column] = KEY_CONT;
				result = startprobs[scriptToWord[column]] * value;
			} else {
				if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
					path.pointers[row][column] = KEY_CONT;
					result = transProbs_i[wi] * ( value * cont );
				} else {
					path.pointers[row][column] = KEY_APP;
					result = transProbs_i[wi_1] * ( value * app );
				}
			}
		} else {
			// Column 0 can only continue: the first row takes its label's start probability and
			// each later row one [0][0] transition, matching calcEmptySeqProb.
			wi = scriptToWord[column];
			path.pointers[row][column] = KEY_CONT;
			if ( row == 0 ) {
				result = startprobs[wi] * value;
			} else {
				result = value * cont * transProbs[0][0];
			}
		}
		return result;
	}

	/**
	 * Makes the same choice as the path-recording overload but leaves path.pointers untouched, for
	 * callers that only need the score.
	 */
	@Override
	protected double calcTableItem ( double value, double skip, double app, double cont, int row, int column,
	                                 int[] scriptToWord ) {
		int wi;
		double result;
		if ( column > 1 ) {
			wi = scriptToWord[column];
			double[] transProbs_i = transProbs[scriptToWord[column]];
			int wi_1 = scriptToWord[column - 1];
			int wi_2 = scriptToWord[column - 2];
			if ( ( wi == 0 ) || ( scriptToWord[column] == scriptToWord[column - 2] ) ) {
				if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
					result = transProbs_i[wi] * ( value * cont );
				} else {
					result = transProbs_i[wi_1] * ( value * app );
				}
			} else {
				if ( transProbs_i[wi_2] * skip > transProbs_i[wi] * cont
					&& transProbs_i[wi_2] * skip > transProbs_i[wi_1] * app ) {
					result = transProbs_i[wi_2] * ( skip * value );
				} else {
					if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
						result = transProbs_i[wi] * ( value * cont );
					} else {
						result = transProbs_i[wi_1] * ( value * app );
					}
				}
			}
		} else if ( column == 1 ) {
			wi = scriptToWord[column];
			final int wi_1 = scriptToWord[column - 1];
			if ( row == 0 ) {
				result = startprobs[scriptToWord[column]] * value;
			} else {
				final double[] transProbs_i = transProbs[scriptToWord[column]];
				if ( transProbs_i[wi] * cont > transProbs_i[wi_1] * app ) {
					result = transProbs_i[wi] * ( value * cont );
				} else {
					result = transProbs_i[wi_1] * ( value * app );
				}

			}
		} else {
			wi = scriptToWord[column];

			if ( row == 0 ) {
				result = startprobs[wi] * value;
			} else {
				result = value * cont * transProbs[0][0];
			}

		}
		return result;
	}

	@Override
	protected double getProbFromTable ( final double[] row ) {
		// Best path keeps the maximum of a row rather than its sum.
		return de.evdetix.citlab.decoding.arithmetic.ArrayMax.max ( row );
	}

	@Override
	protected double updateAbortionValue ( double abortionValue, final double value ) {
		return Math.max ( abortionValue, value );
	}

	@Override
	public String getBestPath () {
		// Decoded from dbox on first use and reused until setInput or setProbs resets it to null.
		if ( bestPath == null ) {
			bestPath = dbox.toDecodedString ();
		}
		return bestPath;
	}

	@Override
	public double getCostRel ( final CharSequence textSeq, final int position, final int length, final double costAbsBestPath,
							   final ISortingFunction sorter) {
		// Delegates without adding the norm term that getCostAbs, getCostBegin and getCostEnd add.
		return super.getCostRel ( textSeq, position, length, costAbsBestPath, sorter );
	}

	@Override
	public double getCostAbs (final CharSequence textSeq, final int position, final int length, final double costAbsBestPath) {
		// getNorm receives position and length as its begin and end.
		return super.getCostAbs ( textSeq, position, length, costAbsBestPath) + getNorm ( dbox.matrix, position, length );
	}

	@Override
	public DecodingMatch[] getMatchPosCostStd ( final Collection<? extends CharSequence> words,
												final int position, final int length, final double threshold,
												final DecodingMatch[] uebergabe, ISortingFunction Sorter) {
		// Each match query below runs the superclass search and passes its result through addNorm.
		return addNorm ( super.getMatchPosCostStd (
					 words, position, length, threshold, uebergabe,Sorter) );
	}

	@Override
	public DecodingMatch[] getMatchPosCostEnd (final Collection<? extends CharSequence> words,
											   final int position,
											   final int length, DecodingMatch[] uebergabe,final ISortingFunction Sorter) {
		return addNorm ( super.getMatchPosCostEnd ( words, position, length, uebergabe ,Sorter ) );
	}

	@Override
	public DecodingMatch[] getMatchPosCostStart (final Collection<? extends CharSequence> words, final int position,
												 final int length,
												 DecodingMatch[] uebergabe, ISortingFunction Sorter) {
		return addNorm ( super.getMatchPosCostStart ( words, position, length, uebergabe,Sorter ) );
	}

	@Override
	public List<DecodingMatch> getMatchPosCostOcc ( final Collection<? extends CharSequence> words,
													final int position, final int length, final double threshold,
													List<DecodingMatch> uebergabe ) {
		return addNorm ( super.getMatchPosCostOcc ( words, position, length, threshold, uebergabe ) );
	}

	@Override
	public DecodingMatch[] getMatchPosCostOcc ( final Collection<? extends CharSequence> words,
												final int position, final int length, DecodingMatch[] uebergabe,
												ISortingFunction Sorter) {
		return addNorm ( super.getMatchPosCostOcc ( words, position, length, uebergabe , Sorter) );
	}

	@Override
	public double getCostBegin (final CharSequence textSeq, final int position, final int length,
                                final double costAbsBestPath, final int[] scriptToWord) {
		return super.getCostBegin ( textSeq,position, length, costAbsBestPath, scriptToWord ) + getNorm ( dbox.matrix, position, length );
	}

	@Override
	public double getCostEnd (final CharSequence textSeq, final int position, final int length, final double costAbsBestPath,
							  final int[] scriptToWord) {
		return super.getCostEnd ( textSeq, position,	length, costAbsBestPath,	scriptToWord ) + getNorm ( dbox.matrix, position, length );
	}

	@Override
	public DecodingMatch[] getMatchCostsOcc ( final CharSequence confusionWord,
											  DecodingMatch[] uebergabe, final int position, final int length,
											  final double threshold) {
		return addNorm ( super.getMatchCostsOcc ( confusionWord, uebergabe, position,
						 length, threshold ) );
	}

	/**
	 * Adds the log forward sum over each match's start-end range to both its absolute cost and its
	 * best-path cost, and stores the current best path in the match; the array is changed in place
	 * and returned.
	 */
	protected DecodingMatch[] addNorm (final DecodingMatch[] uebergabe ) {
		double norm = 0;
		int priorstart = -1;
		int priorend = 0;
		for ( final DecodingMatch m : uebergabe ) {
			// Matches whose cost is Double.MAX_VALUE are left unchanged.
			if ( m.getCostAbs () < Double.MAX_VALUE ) {
				// The norm is recomputed only when the range differs from the previous scored
				// match, so consecutive matches with the same range share one forwardSumRange
				// call; priorstart -1 forces the first computation.
				if ( m.getStart () != priorstart || priorend != m.getEnd () ) {
					priorstart = m.getStart ();
					priorend = m.getEnd ();
					norm = de.evdetix.citlab.decoding.arithmetic.ForwardBackward.forwardSumRange ( dbox.matrix, transProbs, startprobs, priorstart,
								 priorend );
				}
				// The best path is decoded first if getBestPath has not run since setInput.
				m.set ( m.getWord ()  ,  m.getStart () ,  m.getEnd () ,  getBestPath () ,  m.getCostAbs () + Math.log ( norm ),
						m.getCostAbsBestPath () + Math.log ( norm ), m.getLabel () ) ;
			}
		}
		return uebergabe;
	}

	/**
	 * List form of the array overload, with the same norm caching across consecutive equal ranges.
	 */
	protected List<DecodingMatch> addNorm (final List<DecodingMatch> uebergabe ) {
		double norm = 0;
		int priorstart = -1;
		int priorend = 0;
		for ( final DecodingMatch m : uebergabe ) {
			if ( m.getCostAbs () < Double.MAX_VALUE ) {
				if ( m.getStart () != priorstart || priorend != m.getEnd () ) {
					priorstart = m.getStart ();
					priorend = m.getEnd ();
					norm = de.evdetix.citlab.decoding.arithmetic.ForwardBackward.forwardSumRange ( dbox.matrix, transProbs, startprobs, priorstart,
								 priorend );
				}
				// getBestPath decodes only on its first call and returns the cached string
				// afterwards.
				m.set ( m.getWord ()  ,  m.getStart () ,  m.getEnd () ,  getBestPath () ,  m.getCostAbs () + Math.log ( norm ),
						m.getCostAbsBestPath () + Math.log ( norm ), m.getLabel () ) ;
			}
		}
		return uebergabe;
	}

	protected double getPathProbs ( final double[][] normMatrix,
	                                final double[][] transProbs, final double[] startprobs, final int begin,
	                                final int end ) {
		// The forward sum runs over dbox.matrix with the passed transition and start arrays
		// between begin and end.
		return de.evdetix.citlab.decoding.arithmetic.ForwardBackward.forwardSumRange ( dbox.matrix, transProbs, startprobs, begin, end );
	}

	public double getNorm ( final  double[][] normMatrix,final int begin,
	                        final int end ) {
		// A forward sum of zero gives negative infinity here, by Math.log.
		return Math.log ( getPathProbs ( normMatrix,  transProbs, startprobs, begin,
		                                 end ) );
	}
}
