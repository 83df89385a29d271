/*
 * Best-path CTC decoding: each table cell multiplies its incoming value by the largest of the
 * skip, append and continue scores. The path-aware variants also record the winning move in
 * path.pointers as KEY_SKIP, KEY_APP or KEY_CONT. calcMaxPosAndVal scans the last two columns for
 * the best end row, and calcMinPos then walks the pointers back from that row to the row where the
 * path reaches column 0. getProbFromTable and updateAbortionValue both take maxima, so scores are
 * max-products rather than sums.
 */
package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

/**
 * Class, which can fulfill Decoding for the special case of CTC_Score(to_be
 * more precise, a Decoder, whose best path decoding is used as distances) Via
 * the CTC-Score approach (one label per char) with a best-Path decoding.
 */
public class CTCbestPath
	extends
		DecodingOccurenceAbstract {

	/**
	 * Logging instance
	 */
	private static final Logger2	logger	= Logger2.forTag( CTCbPTrans.class.getName () );

	/**
	 * Constructor
	 */
	public CTCbestPath () {
		// CTCbPTrans replaces this box with a SumDecoding after this constructor has run.
		dbox = new PathDecoding ();
	}

	@Override
	protected double calcEmptySeqProb ( final double[][] probs, final char[] chars, final int offset, final int length,
	                                    final PathDecoding path ) {
		if ( path.pointers.length < length || path.pointers[0].length < chars.length ) {
			path.pointers = new int[length][chars.length];
		}
		// Product of the label-0 entries over length frames; a length of 0 gives 1.
		double prob = 1;
		for ( int k = 0; k < length; ++k ) {
			prob *= probs[offset + k][0];
			path.pointers[k][0] = KEY_CONT;
		}
		return prob;
	}

	@Override
	protected Pair<Integer, Double> calcMaxPosAndVal ( final char[] chars, final CharSequence sequence, final int end,
	                                                   final PathDecoding path ) {
		double m, maxVal;
		int maxPos = sequence.length () - 1;
		int len;
		final int last = chars.length - 2;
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
		return new Pair<Integer, Double> ( maxPos + 1, maxVal );
	}

	/**
	 * Skip is barred when the label is 0 or repeats the label two columns back. In this overload
	 * skip wins ties with both others, while continue must beat append strictly.
	 */
	@Override
	protected double calcTableItem ( double value, double skip, double app, double cont, final int row, final int column,
	                                 final int[] scriptToWord,final PathDecoding path ) {
		if ( column > 1 ) {
			if ( ( scriptToWord[column] == 0 ) || ( scriptToWord[column] == scriptToWord[column - 2] ) ) {
				if ( cont > app ) {
					path.pointers[row][column] = KEY_CONT;
					value = value * cont;
				} else {
					path.pointers[row][column] = KEY_APP;
					value = value * app;
				}
			} else {
				if ( skip >= cont && skip >= app ) {
					path.pointers[row][column] = KEY_SKIP;
					value = value * skip;
				} else {
					if ( cont > app ) {
						path.pointers[row][column] = KEY_CONT;
						value = value * cont;
					} else {
						path.pointers[row][column] = KEY_APP;
						value = value * app;
					}
				}
			}
		} else if ( column == 1 ) {
			// Row 0 of column 1 keeps value unchanged and is marked as continue.
			if ( row == 0 ) {
				path.pointers[row][column] = KEY_CONT;
			} else {
				if ( cont > app ) {
					path.pointers[row][column] = KEY_CONT;
					value = value * cont;
				} else {
					path.pointers[row][column] = KEY_APP;
					value = value * app;
				}
			}
		} else {
			path.pointers[row][column] = KEY_CONT;
			if ( row != 0 ) {
				value = value * cont;
			}
		}
		return value;
	}

	/**
	 * Score-only variant; here skip must be strictly greater than both cont and app to win.
	 */
	@Override
	protected double calcTableItem ( double value, double skip, double app, double cont, final int row, final int column,
	                                 final int[] scriptToWord ) {
		if ( column > 1 ) {
			if ( ( scriptToWord[column] == 0 ) || ( scriptToWord[column] == scriptToWord[column - 2] ) ) {
				if ( cont > app ) {
					value = value * cont;
				} else {
					value = value * app;
				}
			} else {
				if ( skip > cont && skip > app ) {
					value = value * skip;
				} else {
					if ( cont > app ) {
						value = value * cont;
					} else {
						value = value * app;
					}
				}
			}
		} else if ( column == 1 ) {
			if ( row != 0 ) {
				if ( cont > app ) {
					value = value * cont;
				} else {
					value = value * app;
				}
			}
		} else {
			if ( row != 0 ) {
				value = value * cont;
			}
		}
		return value;
	}

	/**
	 * Walks the recorded pointers backwards from the row before maxPos and returns the row where
	 * the path first reaches column 0.
	 */
	@Override
	protected int calcMinPos ( final Integer maxPos, final int column, final PathDecoding path ) {
		int position = 0;
		int rest = column;
		// The walk starts in whichever of column and column - 1 scores higher at row maxPos - 1; a
		// tie starts it at column - 1.
		if ( path.table[maxPos - 1][column] > path.table[maxPos - 1][column - 1] ) {
			rest = column;
		} else {
			rest = column - 1;
		}
		boolean stelle = false;
		// Continue keeps the column, append moves one left and skip two. Example: starting in
		// column 3, pointers APP, CONT, SKIP lead to columns 2, 2, 0, and the row of the SKIP step
		// is returned. If column 0 is never reached, 0 is returned.
		for ( int k = maxPos - 1; k >= 0; k-- ) {
			if ( path.pointers[k][rest] == KEY_CONT ) {
				// stays in the same column
			} else if ( KEY_APP == path.pointers[k][rest] ) {
				rest = rest - 1;
			} else if ( KEY_SKIP == path.pointers[k][rest] ) {
				rest = rest - 1;
				rest = rest - 1;
			} else {
				logger.log ( Logger2.WARN, "pos: " + k + " maxpos: " + maxPos + " ref: " + rest );
				throw new RuntimeException ( "Uups. Could not calculate path. " );
			}

			if ( !stelle && rest == 0 ) {
				stelle = true;
				position = k;
			}
		}
		return position;
	}

	@Override
	protected double getProbFromTable ( final double[] row ) {
		return de.evdetix.citlab.decoding.arithmetic.ArrayMax.max ( row );
	}

	@Override
	protected double updateAbortionValue ( double abortionValue, final double value ) {
		// The abortion value follows the largest value seen so far.
		return Math.max ( abortionValue, value );
	}
}
