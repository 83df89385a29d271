/*
 * Best-path CTC decoding in which each continuation on the label nacIdx, and each frame of the
 * empty sequence, is multiplied by nacLoopProb. The table recursion is supplied through
 * CTCbestPath hooks. One overload records moves in dbox.pointers for backtracking; the other only
 * computes values. The absolute-cost getters and all match lists from the superclass are then
 * shifted by the log of a penalized forward sum over the same frame range, taken from
 * ForwardBackward.forwardSumPenalized on dbox.matrix. The decoded best path is cached until the
 * next setInput.
 */
package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.arithmetic.ArrayMax;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;

import java.util.Collection;
import java.util.List;

/**
 * Calculation of the best path output of the Connectionist Temporal Classification (CTC) output with Penalty 
 * for the none and characters labels loops.
 *
 */
public class CTCbPPenalNaCLoop extends CTCbestPath {

    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forTag(CTCbPPenalNaCLoop.class.getName());
    
    /**
     * Cache of dbox.toDecodedString(). setInput clears it so the new input gets decoded.
     */
    protected String bestPath;
    /**
     * Per-step multiplier. The constructor and setPenalty keep it in step with the MaxDecoding
     * stored in dbox.
     */
    private double nacLoopProb;

    public CTCbPPenalNaCLoop(double nacLoopProb) {
        super();
        // The inherited dbox is replaced by a MaxDecoding built with the same penalty.
        this.dbox = new MaxDecoding(nacLoopProb);
        this.nacLoopProb = nacLoopProb;
    }

    @Override
    public void setInput(Object input) {
        super.setInput(input);
        this.bestPath = null;
    }

    /**
     * Also rebuilds dbox, so later decoding and the normalising sums both use the new value.
     */
    public void setPenalty(double nacLoopProb) {
        this.nacLoopProb = nacLoopProb;
        this.dbox = new MaxDecoding(nacLoopProb);
    }

    /**
     * Multiplies probs[start+i][0]*nacLoopProb for i below end, then divides by nacLoopProb once,
     * so one frame goes unpenalized. Example: column-0 values 0.9 and 0.8 with penalty 0.5 give
     * 0.45*0.4/0.5 = 0.36. If end is 0, the result is 1/nacLoopProb.
     */
    @Override
    protected double calcEmptySeqProb(double[][] probs, char[] word, int start, int end, PathDecoding dbox) {
        // Pointers are grown to at least end by word.length before each frame is marked as a
        // continuation in column 0.
        if (dbox.pointers.length < end || dbox.pointers[0].length < word.length) {
            dbox.pointers = new int[end][word.length];
        }
        double prob = 1.0d;
        for (int i = 0; i < end; i++) {
            prob *= probs[start + i][0] * nacLoopProb;
            dbox.pointers[i][0] = KEY_CONT;
        }
        return prob / nacLoopProb;
    }

    /**
     * Starts with the value at the last frame of dec for label position word.length-2. It then
     * scans frames dec.length() to maxEnd-1 over positions word.length-2 and word.length-1. When
     * dbox.reversed is set, the table axes are swapped. Only a strictly larger value moves the
     * position, so ties keep the earliest frame. The returned position is exclusive (posMax+1).
     */
    @Override
    protected Pair<Integer, Double> calcMaxPosAndVal(char[] word, CharSequence dec, int maxEnd, PathDecoding dbox) {
        int posMax = dec.length() - 1;
        int labWord = word.length - 2;
        double logMax;
        if (dbox.reversed) {
            logMax = dbox.table[labWord][posMax];
        } else {
            logMax = dbox.table[posMax][labWord];
        }
        double d;
        if (dbox.reversed) {
            for (int j = dec.length(); j < maxEnd; j++) {
                d = Math.max(dbox.table[labWord][j], dbox.table[labWord + 1][j]);
                if (d > logMax) {
                    logMax = d;
                    posMax = j;
                }
            }
        } else {
            for (int j = dec.length(); j < maxEnd; j++) {
                d = Math.max(dbox.table[j][labWord], dbox.table[j][labWord + 1]);
                if (d > logMax) {
                    logMax = d;
                    posMax = j;
                }
            }
        }
        return new Pair<>(posMax + 1, logMax);
    }

    /**
     * Computes one cell of the max recursion and records the move in
     * dbox.pointers[labPos][posProb]. KEY_CONT uses eat, KEY_APP uses start and KEY_SKIP uses
     * jumpPrev, and the chosen factor multiplies eatPrev. As in CTC, a nacIdx label or a repeat of
     * the label two back cannot skip. Example: a nacIdx cell with eat 0.6, start 0.4 and penalty
     * 0.5 turns eat into 0.3, so KEY_APP wins and eatPrev is multiplied by 0.4.
     */
    @Override
    protected double calcTableItem(double eatPrev, double jumpPrev, double start, double eat, int labPos, int posProb, int[] line, PathDecoding dbox) {
        int lab2 = line[posProb];
        if (posProb > 1) {
            int lab0 = line[posProb - 2];
            // The penalty is applied before the comparison, so it can change which move wins.
            if (lab2 == nacIdx) {
                eat = eat * nacLoopProb;
            }
            if (lab2 == nacIdx || lab2 == lab0) {
                if (eat > start) {
                    dbox.pointers[labPos][posProb] = KEY_CONT;
                    eatPrev = eatPrev * eat;
                } else {
                    dbox.pointers[labPos][posProb] = KEY_APP;
                    eatPrev = eatPrev * start;
                }
            } else {
                if (jumpPrev > eat && jumpPrev > start) {
                    dbox.pointers[labPos][posProb] = KEY_SKIP;
                    eatPrev = eatPrev * jumpPrev;
                } else if (eat > start) {
                    dbox.pointers[labPos][posProb] = KEY_CONT;
                    eatPrev = eatPrev * eat;
                } else {
                    dbox.pointers[labPos][posProb] = KEY_APP;
                    eatPrev = eatPrev * start;
                }
            }
        } else if (posProb == 1) {
            if (labPos == 0) {
                dbox.pointers[labPos][posProb] = KEY_CONT;
            } else if (eat > start) {
                dbox.pointers[labPos][posProb] = KEY_CONT;
                eatPrev = eatPrev * eat;
            } else {
                dbox.pointers[labPos][posProb] = KEY_APP;
                eatPrev = eatPrev * start;
            }
        } else {
            dbox.pointers[labPos][posProb] = KEY_CONT;
            if (labPos != 0) {
                eatPrev = eatPrev * eat * nacLoopProb;
            }
        }
        return eatPrev;
    }

    /**
     * Returns the same value as the pointer-recording overload for equal arguments, but never
     * touches dbox.
     */
    @Override
    protected double calcTableItem(double eatPrev, double jumpPrev, double start, double eat, int labPos, int posProb, int[] line) {
        int lab2 = line[posProb];
        if (posProb > 1) {
            int lab0 = line[posProb - 2];
            if (lab2 == nacIdx) {
                eat = eat * nacLoopProb;
            }
            if (lab2 == nacIdx || lab2 == lab0) {
                if (eat > start) {
                    eatPrev = eatPrev * eat;
                } else {
                    eatPrev = eatPrev * start;
                }
            } else {
                if (jumpPrev > eat && jumpPrev > start) {
                    eatPrev = eatPrev * jumpPrev;
                } else if (eat > start) {
                    eatPrev = eatPrev * eat;
                } else {
                    eatPrev = eatPrev * start;
                }
            }
        } else if (posProb == 1) {
            if (labPos != 0) {
                if (eat > start) {
                    eatPrev = eatPrev * eat;
                } else {
                    eatPrev = eatPrev * start;
                }
            }
        } else {
            if (labPos != 0) {
                eatPrev = eatPrev * eat * nacLoopProb;
            }
        }
        return eatPrev;
    }

    /**
     * The table's value is its largest entry.
     */
    @Override
    protected double getProbFromTable(double[] table) {
        return ArrayMax.max(table);
    }

    /**
     * Keeps the larger of the running value and bestNaClOverall as the abortion threshold.
     */
    @Override
    protected double updateAbortionValue(double value, double bestNaClOverall) {
        return Math.max(value, bestNaClOverall);
    }

    /**
     * Decodes from dbox on the first call after setInput, then reuses the string.
     */
    @Override
    public String getBestPath() {
        if (bestPath == null) {
            bestPath = dbox.toDecodedString();
        }
        return bestPath;
    }

    /**
     * Delegates unchanged, so the relative cost gets no normalising term.
     */
    @Override
    public double getCostRel(CharSequence fwText, int start, int end, double logProbMax, ISortingFunction sortFct) {
        return super.getCostRel(fwText, start, end, logProbMax, sortFct);
    }

    /**
     * Adds log(norm) to the superclass cost. Example: a norm of 0.5 shifts the cost by about
     * -0.693.
     */
    @Override
    public double getCostAbs(CharSequence fwText, int start, int end, double logProbMax) {
        double costAbs = super.getCostAbs(fwText, start, end, logProbMax);
        double norm = getPathProbs(dbox.matrix, nacLoopProb, start, end);
        costAbs += Math.log(norm);
        return costAbs;
    }

    /**
     * Each match getter delegates and then runs addNorm, which also replaces every finite match's
     * path string with the best path.
     */
    @Override
    public DecodingMatch[] getMatchPosCostStd(Collection<? extends CharSequence> fwWords, int pos, int nPath, double logProbMax, DecodingMatch[] out, ISortingFunction sortFct) {
        out = super.getMatchPosCostStd(fwWords, pos, nPath, logProbMax, out, sortFct);
        out = addNorm(out);
        return out;
    }

    @Override
    public DecodingMatch[] getMatchPosCostEnd(Collection<? extends CharSequence> fwWords, int pos, int nPath, DecodingMatch[] out, ISortingFunction sortFct) {
        out = super.getMatchPosCostEnd(fwWords, pos, nPath, out, sortFct);
        out = addNorm(out);
        return out;
    }

    @Override
    public DecodingMatch[] getMatchPosCostStart(Collection<? extends CharSequence> fwWords, int nPath, int pos, DecodingMatch[] out, ISortingFunction sortFct) {
        out = super.getMatchPosCostStart(fwWords, nPath, pos, out, sortFct);
        out = addNorm(out);
        return out;
    }

    @Override
    public List<DecodingMatch> getMatchPosCostOcc(Collection<? extends CharSequence> fwWords, int pos, int nPath, double logProbMax, List<DecodingMatch> out) {
        out = super.getMatchPosCostOcc(fwWords, pos, nPath, logProbMax, out);
        out = addNorm(out);
        return out;
    }

    @Override
    public DecodingMatch[] getMatchPosCostOcc(Collection<? extends CharSequence> fwWords, int pos, int nPath, DecodingMatch[] out, ISortingFunction sortFct) {
        out = super.getMatchPosCostOcc(fwWords, pos, nPath, out, sortFct);
        out = addNorm(out);
        return out;
    }

    /**
     * Applies the same log-norm shift as getCostAbs over start..end.
     */
    @Override
    public double getCostBegin(CharSequence word, int start, int end, double start1, int[] xChar) {
        double costsAbs = super.getCostBegin(word, start, end, start1, xChar);
        double norm = getPathProbs(dbox.matrix, nacLoopProb, start, end);
        costsAbs += Math.log(norm);
        return costsAbs;
    }

    /**
     * Applies the same log-norm shift as getCostAbs over start..end.
     */
    @Override
    public double getCostEnd(CharSequence fwWord, int start, int end, double d, int[] xChar) {
        double costsAbs = super.getCostEnd(fwWord, start, end, d, xChar);
        double norm = getPathProbs(dbox.matrix, nacLoopProb, start, end);
        costsAbs += Math.log(norm);
        return costsAbs;
    }

    @Override
    public DecodingMatch[] getMatchCostsOcc(CharSequence _fwWord, DecodingMatch[] _out, int _start, int _end, double _refAbs) {
        DecodingMatch[] out = super.getMatchCostsOcc(_fwWord, _out, _start, _end, _refAbs);
        out = addNorm(out);
        return out;
    }

    /**
     * For each match whose cost is below Double.MAX_VALUE, adds the log of the penalized forward
     * sum over its start..end to both its absolute and best-path costs. Matches at
     * Double.MAX_VALUE stay unchanged. The sum is recomputed only when start or end differs from
     * the previous match, so consecutive matches with the same range share one call.
     */
    protected DecodingMatch[] addNorm(DecodingMatch[] out) {
        int xm = -1;
        int xEnd = 0;
        double norm = 0.0d;
        for (DecodingMatch dec : out) {
            double costs = dec.getCostAbs();
            if (costs < Double.MAX_VALUE) {
                // xm starts at -1 and xEnd at 0, so the first finite match triggers a computation
                // unless its range is exactly -1..0.
                if (dec.getStart() != xm || xEnd != dec.getEnd()) {
                    xm = dec.getStart();
                    xEnd = dec.getEnd();
                    norm = ForwardBackward.forwardSumPenalized(dbox.matrix, nacLoopProb, xm, xEnd, nacIdx);
                }
                costs += Math.log(norm);
                double costs2 = dec.getCostAbsBestPath() + Math.log(norm);
                // Also overwrites each match's path string with the best path, decoded first if
                // getBestPath has not run since setInput.
                dec.set(dec.getWord(), dec.getStart(), dec.getEnd(), getBestPath(), costs, costs2, dec.getLabel());
            }
        }
        return out;
    }

    /**
     * The list form follows the same rules as the array form.
     */
    protected List<DecodingMatch> addNorm(List<DecodingMatch> out) {
        double norm = 0d;
        int xm = -1;
        int xEnd = 0;
        for (DecodingMatch dec : out) {
            double costs = dec.getCostAbs();
            if (costs < Double.MAX_VALUE) {
                if (dec.getStart() != xm || xEnd != dec.getEnd()) {
                    xm = dec.getStart();
                    xEnd = dec.getEnd();
                    norm = ForwardBackward.forwardSumPenalized(dbox.matrix, nacLoopProb, xm, xEnd, (int) nacIdx);
                }
                costs += Math.log(norm);
                double costs2 = dec.getCostAbsBestPath() + Math.log(norm);
                dec.set(dec.getWord(), dec.getStart(), dec.getEnd(), getBestPath(), costs, costs2, dec.getLabel());
            }
        }
        return out;
    }

    /**
     * Penalized forward sum over dbox.matrix for the given range, used as the normalising term by
     * the cost getters.
     */
    protected double getPathProbs(double[][] probWay, double nacLoopProb, int start, int end) {
        double norm = ForwardBackward.forwardSumPenalized(dbox.matrix, nacLoopProb, start, end, nacIdx);
        return norm;
    }
    
    /**
     * Returns the log of getPathProbs with the current nacLoopProb, the same term the cost getters
     * add.
     */
    public double getNorm(double[][] probWay, int start, int end) {
        double norm = getPathProbs(probWay, nacLoopProb, start, end);
        return Math.log(norm);
    }

}
