/*
 * Extends the short-matrix CTC best-path decoder so that staying on the NaC label for consecutive
 * frames costs an extra loop penalty per step, and reports costs relative to the best path of the
 * queried region. setInput must run before decoding: it clears the cached best-path string and
 * reads the penalty from the PathDecoder built in the constructor, shifted by the decoder's
 * zeroCode. The penalty enters through the overridden table-init and cell methods and the
 * empty-sequence cost. The overridden cost and match methods then subtract
 * PathDecoder.costAt(start, end), and addNorm rewrites match arrays and lists in place.
 */
package de.evdetix.citlab.decoding.shortmat;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.DecodingStandardAbstract;
import de.evdetix.citlab.decoding.arithmetic.LogMath;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;

import java.util.Collection;
import java.util.List;

public class CTCbPPenalNaCLoopShort extends CTCbestPathShort {

	private static final long serialVersionUID = 1L;
	private static final Logger2 logger = Logger2.forTag(CTCbPPenalNaCLoopShort.class.getName());

	/**
	 * Decoded best-path string, filled lazily by getBestPath; null means it has not yet been
	 * computed for the current input.
	 */
	protected String bestPath = null;
	/**
	 * Raw loop penalty read from PathDecoder.yIndex on each setInput; the empty-sequence cost uses
	 * it unshifted.
	 */
	private short nacLoopOffset;
	/**
	 * Loop penalty minus dbox.zeroCode, so a penalty equal to zeroCode adds nothing to table
	 * entries; e.g. yIndex 7 and zeroCode 5 give 2.
	 */
	private int nacLoopOffsetZeroShifted;

	/**
	 * yIdx goes to a PathDecoder, which replaces the ShortMatDecoder set by the superclass
	 * constructor; the casts to PathDecoder below rely on this.
	 */
	public CTCbPPenalNaCLoopShort(double yIdx) {
		super();
		this.dbox = new PathDecoder(yIdx);
	}

	@Override
	public void setInput(Object input) {
		super.setInput(input);
		// Clearing bestPath keeps getBestPath from returning the string of a previous input.
		bestPath = null;
		this.nacLoopOffset = ((PathDecoder) this.dbox).yIndex;
		this.nacLoopOffsetZeroShifted = this.nacLoopOffset - this.dbox.zeroCode; //shift the value such that zero is zero
	}

	@Override
	protected double calcEmptySeqNLP(short[][] B, char[] xSeq, int col, int s, ShortMatDecoder dbox) {
		double res = super.calcEmptySeqNLP(B, xSeq, col, s, dbox);
		// Adds one loop penalty per frame after the first to the plain NaC-only cost: for s = 4
		// frames that is three penalties, priced by getCost over s - 1 frames once the region is
		// bounded to col..col + s.
		dbox.setBounds(col, col + s);
		double resPenal = dbox.getCost(nacLoopOffset * (s - 1), s - 1);
		return resPenal + res;
	}

	@Override
	protected int calcTableItem(short emitCost, int skipCost, int appCost, int contCost, int i, int j, int[] xSeq,
			ShortMatDecoder dbox) {
		// Only contCost is penalised, so staying in a NaC column costs extra while entering it by
		// APP or SKIP does not; the saturated add keeps a large contCost from wrapping.
		int prev_pos = xSeq[j];
		//check costs
		contCost = i > 0 && prev_pos == nacIdx //if previous position is a nac: allow to continue on another nac with additional penalty (nac-loop)
				? LogMath.saturatedAdd(nacLoopOffsetZeroShifted, contCost) //neglect if transition pos (i==0)
				: contCost;
		return super.calcTableItem(emitCost, skipCost, appCost, contCost, i, j, xSeq, dbox);
	}

	@Override
	protected int calcTableItem(short emitCost, int skipCost, int appCost, int contCost, int i, int j, int[] xSeq) {
		// Same penalty rule as the pointer-recording variant; both must agree so table values
		// match whether or not pointers are kept.
		int prev_pos = xSeq[j];
		//check costs
		contCost = i > 0 && prev_pos == nacIdx //if previous position is a nac: allow to continue on another nac with additional penalty (nac-loop)
				? LogMath.saturatedAdd(nacLoopOffsetZeroShifted, contCost) //neglect if transition pos (i==0)
				: contCost;
		return super.calcTableItem(emitCost, skipCost, appCost, contCost, i, j, xSeq);
	}

	@Override
	protected double getNLPFromTable(int[] chain, int x, ShortMatDecoder dbox) {
		return super.getNLPFromTable(chain, x, dbox);
	}

	@Override
	public String getBestPath() {
		// Computed once per input from dbox.toDecodedString and reused until setInput clears it;
		// addNorm calls this for every finite match.
		if (bestPath == null) {
			bestPath = dbox.toDecodedString();
		}
		return bestPath;
	}

	@Override
	public double getCostRel(CharSequence word, int start, int end, double asd, ISortingFunction cs) {
		// Passed through as is, so unlike getCostAbs this cost is not reduced by the region's
		// best-path cost.
		return super.getCostRel(word, start, end, asd, cs);
	}

	/**
	 * Subtracts the best-path cost of the region from the superclass cost, so 0 means the word
	 * costs as much as the best path; e.g. 12.5 against a best path of 10.0 gives 2.5.
	 */
	@Override
	public double getCostAbs(CharSequence letters, int start, int end, double asd) {
		//normalize by best path for the given region
		return super.getCostAbs(letters, start, end, asd)
			- ((PathDecoder) dbox).costAt(start, end);
	}

	/**
	 * Counterpart of CTCbPPenalNaCLoop.getNorm: the log of the amount the cost methods add.
	 */
	public double getNorm(int start, int end) {
		// Negated so that adding it to a raw cost gives the same value getCostAbs returns.
		return -((PathDecoder) dbox).costAt(start, end);
	}

	/**
	 * This and the following match queries pass the superclass result through addNorm, so their
	 * costs share the scale of getCostAbs.
	 */
	@Override
	public DecodingMatch[] getMatchPosCostStd(final Collection<? extends CharSequence> words, final int start,
			final int end, double match_cutoff, DecodingMatch[] results, ISortingFunction sorts) {
		return addNorm(super.getMatchPosCostStd(words, start, end, match_cutoff, results, sorts));
	}

	@Override
	public DecodingMatch[] getMatchPosCostEnd(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results, ISortingFunction sorts) {
		return addNorm(super.getMatchPosCostEnd(words, start, end, results, sorts));
	}

	@Override
	public DecodingMatch[] getMatchPosCostStart(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results, ISortingFunction sorts) {
		return addNorm(super.getMatchPosCostStart(words, start, end, results, sorts));
	}

	@Override
	public List<DecodingMatch> getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, final double allowed_cost, List<DecodingMatch> results) {
		return addNorm(super.getMatchPosCostOcc(words, start, end, allowed_cost, results));
	}

	@Override
	public DecodingMatch[] getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results, ISortingFunction sorts) {
		return addNorm(super.getMatchPosCostOcc(words, start, end, results, sorts));
	}

	/**
	 * Normalised like getCostAbs; cost and min_max_pos go to the superclass as given.
	 */
	@Override
	public double getCostBegin(CharSequence word, int start, int end, double cost, int[] min_max_pos) {
		return super.getCostBegin(word, start, end, cost, min_max_pos)
			//normalize by best path for the given region
			- ((PathDecoder) dbox).costAt(start, end);
	}

	/**
	 * Normalised like getCostBegin, against the best path of the same region.
	 */
	@Override
	public double getCostEnd(CharSequence word, int start, int end, double cost, int[] min_max_pos) {
		return super.getCostEnd(word, start, end, cost, min_max_pos)
			//normalize by best path for the given region
			- ((PathDecoder) dbox).costAt(start, end);
	}

	@Override
	public DecodingMatch[] getMatchCostsOcc(final CharSequence word, final DecodingMatch[] words, final int start_pos,
			final int end_pos, double costcutoff) {
		return addNorm(super.getMatchCostsOcc(word, words, start_pos, end_pos, costcutoff));
	}

	/**
	 * normalize array of match costs by subtracting best path cost for the given
	 * match position (in-place)
	 *
	 * @param matches
	 *            array of input matches
	 * @return normalized input array
	 */
	protected DecodingMatch[] addNorm(final DecodingMatch[] matches) {
		// norm holds costAt for the current region; lastStart = -1 forces the first finite match
		// to compute it, and later matches reuse it while start and end stay the same, so arrays
		// grouped by region call costAt once per group.
		double norm = 0;
		int lastStart = -1;
		int lastEnd = 0;
		PathDecoder pdbox = ((PathDecoder) dbox);
		for (DecodingMatch match : matches) {
			// Matches whose cost is Double.MAX_VALUE are skipped and keep their cost.
			if (match.getCostAbs() < Double.MAX_VALUE) {
				if (match.getStart() != lastStart || lastEnd != match.getEnd()) {
					lastStart = match.getStart();
					lastEnd = match.getEnd();
					norm = pdbox.costAt(lastStart, lastEnd);
				}
				// Refills the match in place with the same word, positions and label, the current
				// best-path string as path, and both its own cost and its best-path cost lowered
				// by norm.
				match.set(match.getWord(), match.getStart(), match.getEnd(), getBestPath(),
						match.getCostAbs() - norm, match.getCostAbsBestPath() - norm, match.getLabel());
			}
		}
		return matches;
	}

	protected List<DecodingMatch> addNorm(final List<DecodingMatch> matches) {
		
		// Same in-place normalisation and per-region caching of costAt as the array variant.
		double norm = 0;
		PathDecoder pdbox = (PathDecoder) dbox;
		int lastStart = -1;
		int lastEnd = 0;
		for (DecodingMatch match : matches) {
			if (match.getCostAbs() < Double.MAX_VALUE) {
				if (match.getStart() != lastStart || lastEnd != match.getEnd()) {
					lastStart = match.getStart();
					lastEnd = match.getEnd();
					norm = pdbox.costAt(lastStart, lastEnd);
				}
				match.set(match.getWord(), match.getStart(), match.getEnd(), getBestPath(),
						match.getCostAbs() - norm, match.getCostAbsBestPath() - norm, match.getLabel());
			}
		}
		return matches;
	}

	@Override
	protected void initFirstCol(int[][] B, short[][] T, int s, int e, int x) {
		// B supplies only minimum sizes; values go into dbox.dpTable after growTable, in the
		// frame-per-row layout (reversed flag false), with at least e rows and x columns.
		int i = B.length;
		int j = B[0].length;
		dbox.growTable(Math.max(e, i), Math.max(j, x), false);
		// Pointers are sized to the grown table so the loop below can index them by frame.
		dbox.ensurePointers(dbox.dpTable.length, dbox.dpTable[0].length, false);
		int[][] B2 = dbox.dpTable;
		int costs_ic = 0;
		// Fills column 0 with the running NaC cost of frames s to s + e - 1, adding one loop
		// penalty between consecutive frames: NaC costs 5, 3, 4 with shifted penalty 2 give 5, 10,
		// 16.
		for (int ntce = s; ntce < s + e; ntce++) {
			int nt = ntce;
			// T is read frame first here, as T[frame][label].
			costs_ic += T[nt][nacIdx];
			B2[ntce - s][0] = costs_ic;
			dbox.pointers[ntce - s][0] = DecodingStandardAbstract.KEY_CONT;
			//add loop punishment for next state
			costs_ic += nacLoopOffsetZeroShifted;
		}
	}

	/**
	 * init the first row of dpTable according to the emission/transcritpion
	 * matrix T.
	 */
	@Override
	protected void initFirstRow(int[][] B, short[][] T, int s, int e) {
		// Mirror of initFirstCol for the transposed layout (reversed flag true): frames run along
		// row 0, so the table needs at least e columns, and pointers are sized with the table's
		// dimensions swapped so they stay indexed by frame first.
		int i = B.length;
		int j = B[0].length;
		dbox.growTable(Math.max(1, i), Math.max(j, e), true);
		dbox.ensurePointers(dbox.dpTable[0].length, dbox.dpTable.length, true);
		int[][] B2 = dbox.dpTable;
		// Here T is read label first, so T[nacIdx] holds the NaC cost of every frame.
		short[] tjk = T[nacIdx];
		int costs_ic = 0;
		// Same running sum with one loop penalty between consecutive frames as initFirstCol,
		// written along row 0.
		for (int ntce = s; ntce < s + e; ntce++) {
			int nt = ntce;
			costs_ic += tjk[nt];
			B2[0][ntce - s] = costs_ic;
			dbox.pointers[ntce - s][0] = DecodingStandardAbstract.KEY_CONT;
			//add loop punishment for next state
			costs_ic += nacLoopOffsetZeroShifted;
		}
	}
}
