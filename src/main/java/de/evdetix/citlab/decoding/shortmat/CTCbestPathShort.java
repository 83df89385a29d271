/*
 * Computes CTC best-path costs of words over a span of frames from a short-valued cost matrix,
 * keeping sums as ints and converting them through dbox.getCost. The dynamic-programming table and
 * back-pointers live in the ShortMatDecoder; the table is stored frame-per-row or, when
 * dbox.reversed is set, transposed, and each method indexes it accordingly. calcTableItem fills
 * one cell from SKIP, APP or CONT predecessors, calcEndPosAndNLP picks the cheapest end row, and
 * calcStartPos walks the pointers back to the row where the path leaves column 0. calcEmptySeqNLP
 * prices a span that emits only NaC.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.decoding.CTCbPTrans;
import de.evdetix.citlab.decoding.DecodingStandardAbstract;
import de.evdetix.citlab.decoding.arithmetic.LogMath;

public class CTCbestPathShort extends DecodingOccurenceShortAbstract {

	private static final Logger2 logger = Logger2.forTag(CTCbPTrans.class.getName());

	public CTCbestPathShort() {
		this.dbox = new ShortMatDecoder();
	}

	@Override
	protected double calcEmptySeqNLP(short[][] T, char[] xSeq, int s, int slen, ShortMatDecoder dbox) {
		// Pointers are reallocated only when too small for slen frames or xSeq.length columns, and
		// reallocation drops their earlier contents.
		if (dbox.pointers.length < slen || dbox.pointers[0].length < xSeq.length) {
			dbox.pointers = new int[slen][xSeq.length];
		}
		int cost_emptyseq = 0;
		// Sums the NaC cost of frames s to s + slen - 1 and marks each frame CONT in column 0;
		// slen = 0 gives a raw cost of 0.
		for (int i = 0; i < slen; i++) {
			int tmp = T[s + i][nacIdx];
			cost_emptyseq = cost_emptyseq + tmp;
			dbox.pointers[i][0] = DecodingStandardAbstract.KEY_CONT;
		}
		return dbox.getCost(cost_emptyseq, slen);
	}

	@Override
	protected Pair<Integer, Double> calcEndPosAndNLP(char[] xSeq, CharSequence word, int s, ShortMatDecoder dbox) {
		// Row word.length() - 1 is the first end candidate, read at column xSeq.length - 2 in
		// whichever layout dbox.reversed selects.
		int endPos = word.length() - 1; // endpos within dpTable <r; <c
		int[][] B = dbox.dpTable;
		int prevpos = (dbox.reversed == true)
				? B[xSeq.length - 2][endPos]
				: B[endPos][xSeq.length - 2];
		// Each frame after the end row up to s is charged zeroCode: with s = 10 and endPos = 3
		// that is 6 * zeroCode.
		int costs = prevpos + (s - endPos - 1) * this.dbox.zeroCode;
		// check costs for finishing word in a later column
		if (dbox.reversed == true) {
			// Later end rows compete with the cheaper of the last two columns plus their own
			// padding; strict < keeps the earliest row on ties.
			for (int pos = word.length(); pos < s; pos++) {
				int smooth = (s - pos - 1) * this.dbox.zeroCode;
				int tmp = Math.min(B[xSeq.length - 2][pos], B[xSeq.length - 1][pos]) + smooth;
				if (tmp < costs) {
					costs = tmp;
					endPos = pos;
				}
			}
		} else {
			// Same search for the frame-per-row layout.
			for (int pos = word.length(); pos < s; pos++) {
				int smooth = (s - pos - 1) * this.dbox.zeroCode;
				int tmp = Math.min(B[pos][xSeq.length - 2], B[pos][xSeq.length - 1]) + smooth;
				if (tmp < costs) {
					costs = tmp;
					endPos = pos;
				}
			}
		}
		// Returns the number of rows up to and including the end row, and the cost converted over
		// all s frames by getCost.
		return new Pair<>(endPos + 1, dbox.getCost(costs, s));
	}

	@Override
	protected int calcTableItem(short emitCost, int skipCost, int appCost, int contCost, int i, int j, int[] xSeq,
			ShortMatDecoder dbox) {
		// skipCost is the SKIP cost, appCost the APP cost and contCost the CONT cost. SKIP is allowed
		// only for a nonzero label that differs from the label two columns back. Ties favour SKIP,
		// then APP over CONT. Saturated adds keep sums from overflowing.
		int ret = emitCost;
		// SKIP jumps two columns, so it is considered only from column 2 on.
		if (j > 1) {
			if (xSeq[j] != 0 && xSeq[j] != xSeq[j - 2]) { //xSeq[j] == xSeq[j-2] -> blank must be inserted, no skip
				if (skipCost <= contCost && skipCost <= appCost) {
					dbox.pointers[i][j] = DecodingStandardAbstract.KEY_SKIP;
					ret = LogMath.saturatedAddShort((short) ret, skipCost);
				} else if (contCost < appCost) {
					dbox.pointers[i][j] = DecodingStandardAbstract.KEY_CONT;
					ret = LogMath.saturatedAddShort((short) ret, contCost);
				} else {
					dbox.pointers[i][j] = DecodingStandardAbstract.KEY_APP;
					ret = LogMath.saturatedAddShort((short) ret, appCost);
				}
			} else {
				if (contCost < appCost) {
					dbox.pointers[i][j] = DecodingStandardAbstract.KEY_CONT;
					ret = LogMath.saturatedAddShort((short) ret, contCost);
				} else {
					dbox.pointers[i][j] = DecodingStandardAbstract.KEY_APP;
					ret = LogMath.saturatedAddShort((short) ret, appCost);
				}
			}
		} else if (j == 1) {
			// At the first row, column 1 takes only its emission cost, with no predecessor cost
			// added.
			if (i == 0) {
				dbox.pointers[i][j] = DecodingStandardAbstract.KEY_CONT;
			} else if (contCost < appCost) {
				dbox.pointers[i][j] = DecodingStandardAbstract.KEY_CONT;
				ret = LogMath.saturatedAddShort((short) ret, contCost);
			} else {
				dbox.pointers[i][j] = DecodingStandardAbstract.KEY_APP;
				ret = LogMath.saturatedAddShort((short) ret, appCost);
			}
		} else {
			// Column 0 can only continue itself; its predecessor cost is added from the second row
			// on.
			dbox.pointers[i][j] = DecodingStandardAbstract.KEY_CONT;

			if (i != 0) {
				ret = LogMath.saturatedAddShort((short) ret, contCost);
			}
		}
		return ret;
	}

	@Override
	protected int calcTableItem(short emitCost, int skipCost, int appCost, int contCost, int i, int j, int[] xSeq) {
		// Same choice as the variant above but without recording pointers; the two must stay in
		// step so both give the same table values.
		int ret = emitCost;
		if (j > 1) {
			if (xSeq[j] != 0 && xSeq[j] != xSeq[j - 2]) { //xSeq[j] == xSeq[j-2] -> blank must be inserted, no skip
				if (skipCost <= contCost && skipCost <= appCost) {
					ret = LogMath.saturatedAddShort((short) ret, skipCost);
				} else if (contCost < appCost) {
					ret = LogMath.saturatedAddShort((short) ret, contCost);
				} else {
					ret = LogMath.saturatedAddShort((short) ret, appCost);
				}
			} else {
				if (contCost < appCost) {
					ret = LogMath.saturatedAddShort((short) ret, contCost);
				} else {
					ret = LogMath.saturatedAddShort((short) ret, appCost);
				}
			}
		} else if (j == 1) {
			if (i != 0) {
				if (contCost < appCost) {
					ret = LogMath.saturatedAddShort((short) ret, contCost);
				} else {
					ret = LogMath.saturatedAddShort((short) ret, appCost);
				}
			}
		} else if (i != 0) {
			ret = LogMath.saturatedAddShort((short) ret, contCost);
		}
		return ret;
	}

	@Override
	protected int calcStartPos(Integer upperBound, int angle, ShortMatDecoder dbox) {
		int maxRowPos = 0;
		// save best subpath in column+rowcount
		int[][] tab = dbox.dpTable;
		if (!dbox.reversed) {
			// Before backtracking, if the last row is not cheaper at angle than at angle - 1, the
			// path is taken to end in angle - 1, so ties go there.
			if (tab[upperBound - 1][angle] >= tab[upperBound - 1][angle - 1]) {
				angle -= 1; // append nac pos
			}
		} else {
			if (tab[angle][upperBound - 1] >= tab[angle - 1][upperBound - 1]) {
				angle -= 1;
			}
		}
		// maxRowPos is the first row, scanning from the last one down, after whose pointer the
		// column index is 0; it stays 0 if that never happens.
		boolean status = false; // last status returned in path
		// we consider cols of the chars sequence
		for (int pos = upperBound - 1; pos >= 0; pos--) {

			// Pointers are indexed [row][column] in both layouts, unlike the table: CONT keeps the
			// column, APP moves one left, SKIP two.
			if (dbox.pointers[pos][angle] == DecodingStandardAbstract.KEY_CONT) {
				//noop
			} else if (DecodingStandardAbstract.KEY_APP == dbox.pointers[pos][angle]) {
				angle -= 1; // append nac pos
			} else if (DecodingStandardAbstract.KEY_SKIP == dbox.pointers[pos][angle]) {
				angle -= 1;
				angle -= 1; // skip emptycost

			} else {
				// Any other pointer value stops the walk with a logged warning and a
				// RuntimeException.
				logger.log(Logger2.WARN, "pos: " + pos + " maxpos: " + upperBound + " ref: " + angle);
				throw new RuntimeException("Uups. Could not calculate path. ");
			}
			if (!status && angle == 0) {
				status = true;
				maxRowPos = pos;
			}
		}
		return maxRowPos;
	}

	@Override
	protected int updateAbortionValue(int local, int global) {
		// Keeps the smaller of the local and global costs as the abort value.
		return Math.min(local, global);
	}

	@Override
	protected double getNLPFromTable(int[] chain, int x, ShortMatDecoder dbox) {
		// Returns the smallest raw cost in chain, converted over x frames; an empty chain throws
		// on chain[0].
		int min = chain[0];
		for (final int i : chain) {
			min = (min <= i) ? min : i;//track min value
		}
		return dbox.getCost(min, x);
	}
}
