package de.evdetix.citlab.langmod.group;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.itrtech.writingdecoder.IWritingDecoder.BestResult;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder.Segment;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType.Label;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.langmod.types.ILangMod.ILangModGroup;
import de.evdetix.citlab.langmod.types.ILangMod.ILangModLeaf;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A minimal class implementation of {@link ILangMod.ILangModLeaf}.
 */
public class LangModLeaf implements ILangModLeaf, Serializable {

    private static final long serialVersionUID = 1L;
    public static Logger2 LOG = Logger2.forTag(LangModLeaf.class.getName());

    /**
     * NaN marks sorting costs and score as not yet computed.
     */
    private double sortingCosts = Double.NaN;
    private double score = Double.NaN;
    private final String text;
    private final String bestPath;

    private final int startIdx;
    private final int endIdx;

    private final double startRel;
    private final double endRel;

    private transient IScoringFunction scoringFunction;
    private final double costAbs;
    private final Label label;
    /**
     * Only cmPart survives serialization. confMat, the scoring function and the decoder are
     * transient and null afterwards.
     */
    private final transient ConfMat confMat;
    private final ConfMat cmPart;
    private final int endIdxExclNac;
    private final int startIdxExclNac;

    /**
     * getCostAbs(String) needs this decoder. It is set by the constructors taking a
     * WritingDecoderDev; otherwise getCostAbs(String) makes a default one.
     */
    private transient WritingDecoderDev decoder;

    /**
     * Create a new langmodelleaf
     */
    public LangModLeaf(Label label, String text, String bestPath, int startIdx, int endIdx,
            double startRel, double endRel, double costAbs, double score, ConfMat confMat) {
        this.text = text;
        this.bestPath = bestPath;
        this.startIdx = startIdx;
        this.endIdx = endIdx;
        this.startRel = startRel;
        this.endRel = endRel;
        this.costAbs = costAbs;
        this.score = score;
        this.label = label;
        this.confMat = confMat;
        // The part is cut before the length check below, which only logs.
        this.cmPart = confMat.getSubConfMat(startIdx, endIdx);
        if (endIdx > confMat.getLength()) {
            LOG.log(Logger2.ERROR, "end is higher than cm length");
        }
        // Scans back over trailing NaC entries. The result is absolute and exclusive. With
        // startIdx 10 and a 5-char path whose last two are NaC, lastPos stops at 2, giving 13. Index 0
        // is never tested, so an all-NaC path gives startIdx + 1.
        int lastPos = bestPath.length() - 1;
        while (lastPos > 0 && bestPath.charAt(lastPos) == ConfMat.NaC) {
            lastPos--;
        }
        endIdxExclNac = lastPos + startIdx + 1;

        // Counts leading NaC entries. The result is absolute, shifted by startIdx as endIdxExclNac
        // is. An all-NaC path gives startIdx + bestPath.length().
        int firstPos = 0;
        while (firstPos < bestPath.length() && bestPath.charAt(firstPos) == ConfMat.NaC) {
            firstPos++;
        }
        startIdxExclNac = firstPos + startIdx;
    }

    /**
     * Creates a new {@link LangModLeaf} from a {@link Segment}.
     *
     * @param label label of leaf
     * @param segment current segment
     * @param wd current decoder (required for text extracting)
     */
    public LangModLeaf(Label label, Segment segment, WritingDecoderDev wd) {
        this(label, segment, wd, 0);
    }

    public LangModLeaf(Label label, Segment segment, WritingDecoderDev wd, int offset) {
        // Relative positions are shares of the decoder length. For example, start 20 with length
        // 100 gives 0.2.
        this(label, segment.getText(), wd.getBestPathSubstr(segment.getStart() + offset, segment.getEnd() + offset),
                segment.getStart() + offset, segment.getEnd() + offset,
                ((double) (segment.getStart() + offset)) / wd.getLength(),
                ((double) (segment.getEnd() + offset)) / wd.getLength(),
                wd.getCostAbs(segment.getText(), segment.getStart() + offset, segment.getEnd() + offset),
                wd);
    }

    /**
     * Creates a new {@link LangModLeaf} from a {@link BestResult}.
     *
     * @param label label of leaf
     * @param res current result
     * @param wd current decoder (required for text extracting)
     */
    public LangModLeaf(Label label, BestResult res, WritingDecoderDev wd) {
        this(label, res, wd, 0);
    }

    public LangModLeaf(Label label, BestResult res, WritingDecoderDev wd, int offset) {
        this(label, res.getText(), wd.getBestPathSubstr(res.getStart() + offset, res.getEnd() + offset),
                res.getStart() + offset, res.getEnd() + offset,
                ((double) (res.getStart() + offset)) / wd.getLength(),
                ((double) (res.getEnd() + offset)) / wd.getLength(),
                wd.getCostAbs(res.getText(), res.getStart() + offset, res.getEnd() + offset),
                wd);
    }

    /**
     * Get a {@link LangModLeaf} from given parameters and a decoder.
     *
     * @param label label of the leaf
     * @param text text in of this leaf
     * @param bestPath corresponding bestpath
     * @param startIdx start index in cm/decoder
     * @param endIdx end index in cm/decoder
     * @param startRel relative start position
     * @param endRel relative end position
     * @param costAbs absolute costs
     * @param decoder decoder for recalculating absolute costs in case of different texts.
     */
    public LangModLeaf(Label label, String text, String bestPath, int startIdx, int endIdx,
            double startRel, double endRel, double costAbs, WritingDecoderDev decoder) {
        // The whole ConfMat is taken from the decoder at construction time.
        this(label, text, bestPath, startIdx, endIdx, startRel, endRel, costAbs, decoder.getConfMat());
        this.decoder = decoder;

    }

    /**
     * Get a {@link LangModLeaf} from given parameters and a decoder.
     *
     * @param label label of the leaf
     * @param text text in of this leaf
     * @param bestPath corresponding bestpath
     * @param startIdx start index in cm/decoder
     * @param endIdx end index in cm/decoder
     * @param startRel relative start position
     * @param endRel relative end position
     * @param costAbs absolute costs
     * @param score score
     * @param decoder decoder for recalculating absolute costs in case of different texts.
     */
    public LangModLeaf(Label label, String text, String bestPath, int startIdx, int endIdx,
            double startRel, double endRel, double costAbs, double score, WritingDecoderDev decoder) {
        this(label, text, bestPath, startIdx, endIdx, startRel, endRel, costAbs, score, decoder.getConfMat());
        this.decoder = decoder;
    }

    /**
     * Get a {@link LangModLeaf} from given parameters and without a decoder.
     *
     * @param label label of the leaf
     * @param text text in of this leaf
     * @param bestPath corresponding bestpath
     * @param startIdx start index in cm/decoder
     * @param endIdx end index in cm/decoder
     * @param startRel relative start position
     * @param endRel relative end position
     * @param costAbs absolute costs
     * @param confMat corresponding {@link ConfMat}.
     */
    public LangModLeaf(Label label, String text, String bestPath, int startIdx, int endIdx,
            double startRel, double endRel, double costAbs, ConfMat confMat) {
        this(label, text, bestPath, startIdx, endIdx, startRel, endRel, costAbs, Double.NaN, confMat);
    }

    /**
     * get the whole {@link ConfMat} corresponding to this {@link LangModLeaf}.
     *
     * @return whole associated confmat
     */
    public ConfMat getConfMat() {
        return confMat;
    }

    /**
     * Get {@link ConfMat} corresponding to the start- and endindex of this entry.
     *
     * @return confmat part
     */
    public ConfMat getConfMatPart() {
        return cmPart;
    }

    @Override
    public int getStart() {
        return startIdx;
    }

    @Override
    public int getEnd() {
        return endIdx;
    }

    /**
     * Get start index without nac's
     *
     * @return idx of first non-nac char
     */
    public int getStartExclNac() {
        return startIdxExclNac;
    }

    /**
     * Get end index without nac's
     *
     * @return end index of last non-nac char
     */
    public int getEndExclNac() {
        return endIdxExclNac;
    }

    @Override
    public List<ILangModGroup> entries() {
        // A leaf has no children. A new empty list is returned each call, so additions to it are
        // lost.
        return new LinkedList<>();
    }

    @Override
    public Label getLabel() {
        return label;
    }

    @Override
    public double getStartRel() {
        return startRel;
    }

    @Override
    public double getEndRel() {
        return endRel;
    }

    @Override
    public double getCostAbs() {
        return this.costAbs;
    }

    @Override
    public double getSortingCosts() {
        // Only logs; NaN is still returned to the caller.
        if (Double.isNaN(sortingCosts)) {
            LOG.log(Logger2.ERROR, "sorting costs not yet set. call  getSortingCosts(ISortingFunction sc, boolean overwrite) first");
        }
        return sortingCosts;
    }

    @Override
    public double getSortingCosts(ISortingFunction sc, boolean overrideCalc) {
        // Unlike the score, an override always recomputes, even with the same function.
        if (Double.isNaN(sortingCosts) || overrideCalc) {
            sortingCosts = sc.getSortingCost(this);
        }
        return sortingCosts;
    }

    @Override
    public double getScore() {
        if (Double.isNaN(score)) {
            LOG.log(Logger2.ERROR, "Score not set");
        }
        return score;
    }

    /**
     * Calculate and get score; it is only calculated anew if it is not set yet or if it should be overwritten and the
     * scoring function has changed.
     *
     * @param sf current scoring function
     * @param overrideCalc override existing score
     * @return current score
     */
    @Override
    public double getScore(IScoringFunction sf, boolean overrideCalc) {
        // Reference comparison: the same function instance never triggers a recomputation.
        if (Double.isNaN(score) || (overrideCalc && scoringFunction != sf)) {
            score = sf.getScore(this);
            scoringFunction = sf;
        }
        return score;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getCollapsedBP() {
        return cmPart.getString(bestPath);
    }

    @Override
    public String getBestPath() {
        return this.bestPath;
    }

    @Override
    public void fillLeafList(List<ILangModLeaf> l) {
        l.add(this);
    }

    @Override
    public double getCostAbs(String text) {
        double costAbs;
        if (decoder == null) {
            // Built from a matrix alone or read back from a stream: a default decoder scores cmPart.
            decoder = new WritingDecoderDev();
            decoder.setParamSet(decoder.getDefaultParamSet(new ParamSet()));
            decoder.init();
        }
        ConfMat previous = decoder.getConfMat();
        try {
            // The cost covers only this leaf's range. The shared decoder gets its previous
            // matrix back afterwards.
            decoder.setConfMat(cmPart);
                costAbs = decoder.getCostAbs(text);
        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.log(Logger2.INFO, e);
            costAbs =Double.MAX_VALUE;
        } finally {
            decoder.setConfMat(previous);
        }
        return costAbs;
    }

    @Override
    public String toString() {
        return String.format("[%5.3f,%5.3f]%8.4f|%10s '%s' [%5d,%5d]", getStartRel(), getEndRel(),
                getCostAbs(), getLabel().toString(), getText(),getStart(),getEnd());
    }

    @Override
    public double getCostAbsBestPath() {
        // Cost of the leaf's own collapsed best-path text under its matrix part.
        return getCostAbs(cmPart.getString(bestPath));
        
    }

    @Override
    public double getCostAbsRel() {
        // Integer length as divisor; start equal to end gives Infinity or NaN.
        return costAbs/(endIdx - startIdx);
    }

   

}
