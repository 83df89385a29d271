/*
 * Builds one recognition result from several parts by joining each part's confusion matrix into a
 * ConfMatCollection. It then reads the hypothesis from the language model when one is configured,
 * or else from the writing decoder's best path. The decoder and language model come from the
 * organizer of the first part's document, and prepare binds the decoder to the joined matrix
 * before any query. restrictToText, restrictToDict and findResults re-decode that matrix against a
 * text or a dictionary. Results from restrictToText carry segments that getSubResult and
 * getSubResults turn into per-part results through toResult, while OrigRangeGroup exposes a
 * language model group with part-local positions.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.util.types.ConfMatCollection;
import de.evdetix.citlab.util.types.DecodingTypeFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Result from multiple word segment, created from joined confusion matrices may
 * consist of subresults as found by word decoder.
 */
public class ConfMatCollectionResult implements TEDresult, IResultConfMat {

    /**
     * Filled only by the language-model branch of prepare.
     */
    private ILangMod.ResultInfo langModResult;
    private final List<TEDpart> parts;
    private final ConfMatCollection confMatCollection;
    private final ConfMat confMat;
    private final WritingDecoderDev writingDecoder;
    private final ILangMod langMod;
    private IWritingDecoder.Segment pathResult;
    private ILangMod.ILangModGroup langModGroup;
    private IWritingDecoder.DecodedResult decodedResult;

    private TEDresult.Label label;
    /**
     * label, text, bestPath and the costs stay unset (null or 0) when the result is built with
     * nohypothesis true, or when the language model returns no result.
     */
    private String text, bestPath;
    private double costAbs, score, costPerChar;

    /**
     * Join confusion matrices from parts and create result from given collection.
     */
    public ConfMatCollectionResult(List<TEDpart> parts) {
        this(parts, false);
    }

    /**
     * Join confusion matrices from parts and create result from given collection.
     */
    public ConfMatCollectionResult(List<TEDpart> parts, boolean nohypothesis) {
        // parts must be non-empty, and each must be a Part whose result implements IResultConfMat,
        // or the casts throw; the matrices are collected in list order before being joined.
        this.parts = parts;

        final List<ConfMat> confMats = new LinkedList();
        for (TEDpart tedpart : parts) {
            IResultConfMat result = (IResultConfMat) ((Part) tedpart).getResult(true);
            confMats.add(result.getConfMat());
        }
        this.confMatCollection = new ConfMatCollection(1.0, confMats);
        this.confMat = confMatCollection;
        // The first part in the list decides the page, document, decoder and language model for
        // the whole collection.
        Part lastPart = (Part) parts.get(0);
        Document document = (Document) lastPart.getPage().getParent();
        this.writingDecoder = (WritingDecoderDev) document.getOrganizer().getWDec(lastPart);
        this.langMod = document.getOrganizer().getLangMod(lastPart);
        prepare(nohypothesis);
    }

    /**
     * Used by toResult for a segment that spans several parts; prepare then takes its pathResult
     * branch and labels the result PART_COMPLETE.
     */
    private ConfMatCollectionResult(List<TEDpart> parts, ConfMatCollection confMatCollection, IWritingDecoder.Segment selectedPart) {
        this.parts = parts;
        this.confMatCollection = confMatCollection;
        this.confMat = confMatCollection;
        Part lastPart = (Part) this.parts.get(0);
        Document document = (Document) lastPart.getPage().getParent();
        this.writingDecoder = (WritingDecoderDev) document.getOrganizer().getWDec(lastPart);
        this.langMod = document.getOrganizer().getLangMod(lastPart);
        this.pathResult = selectedPart;
        this.langModGroup = null;
        prepare(false);
    }

    /**
     * Used by restrictToText. It does not call prepare, so it neither rebinds the decoder nor
     * reads the language model, and it keeps decodedResult for getSubResult and getSubResults.
     */
    private ConfMatCollectionResult(List<TEDpart> parts, ConfMatCollection confMatCollection, IWritingDecoder.DecodedResult decodedResult) {
        this.parts = parts;
        this.confMatCollection = confMatCollection;
        this.confMat = confMatCollection;
        Part lastPart = (Part) this.parts.get(0);
        Document document = (Document) lastPart.getPage().getParent();
        this.writingDecoder = (WritingDecoderDev) document.getOrganizer().getWDec(lastPart);
        this.langMod = document.getOrganizer().getLangMod(lastPart);
        this.decodedResult = decodedResult;
        label = TEDresult.Label.GROUP_REGEX;
        text = this.decodedResult.getText();
        bestPath = this.decodedResult.getPath();
        costAbs = this.decodedResult.getCost();
        score = this.decodedResult.getScore();
        // With empty text this double division gives Infinity, or NaN when the cost is also 0.
        costPerChar = costAbs / text.length();
    }

    private boolean prepare(boolean nohypothesis) {
        // Binding comes first on every path, so getBestPathSubstr and later decoder queries see
        // this collection's matrix.
        this.writingDecoder.setConfMat(confMat);

        // With nohypothesis the call only binds the decoder; the restrict and find methods rely on
        // this.
        if (nohypothesis) {
            return true;
        }

        // Precedence: a fixed segment, then a language model group, then the language model, then
        // the decoder's own best path.
        if (pathResult != null) {
            label = TEDresult.Label.PART_COMPLETE;
            text = pathResult.getText();
            // The path is cut from the decoder's best path between the segment's start and end,
            // which are indices into the joined matrix.
            bestPath = this.writingDecoder.getBestPathSubstr(pathResult.getStart(), pathResult.getEnd());
            costAbs = pathResult.getCost();
            score = pathResult.getScore();
            costPerChar = costAbs / text.length();
        } else if (langModGroup != null) {
            TEDresult.Label tmpLabel;
            // PRECHAR and POSTCHAR both become GROUP_PUNCT, and any label not listed becomes
            // GROUP_USER; labelOf applies the same mapping to label strings.
            switch (langModGroup.getLabel()) {
                case PRECHAR:
                case POSTCHAR:
                    tmpLabel = TEDresult.Label.GROUP_PUNCT;
                    break;
                case DICT_ENTRY:
                    tmpLabel = TEDresult.Label.GROUP_WORD_DICT;
                    break;
                case RAW_ENTRY:
                    tmpLabel = TEDresult.Label.GROUP_WORD_FREE;
                    break;
                case SPACE:
                    tmpLabel = TEDresult.Label.GROUP_WHITESPACE;
                    break;
                default:
                    tmpLabel = TEDresult.Label.GROUP_USER;
            }
            label = tmpLabel;
            text = langModGroup.getText();
            bestPath = langModGroup.getBestPath();
            costAbs = langModGroup.getCostAbs();
            score = langModGroup.getScore();
            costPerChar = costAbs / text.length();
        } else if (langMod != null) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use langmod");
            langModResult = this.langMod.getResult();
            // With a language model that yields no result, prepare returns false and leaves text,
            // label and costs unset; it does not fall back to the decoder.
            if (langModResult != null) {
                text = langModResult.getText();
                bestPath = langModResult.getBestPath();
                costAbs = langModResult.getCostAbs();
                score = langModResult.getScore();
                costPerChar = costAbs / text.length();
                label = TEDresult.Label.PART_COMPLETE;
            } else {
                return false;
            }
        } else {
            // The text is the string read from the decoder's best path, and getCostAbs prices that
            // text.
            text = writingDecoder.getString(writingDecoder.getBestPath());
            bestPath = this.writingDecoder.getBestPath();
            costAbs = this.writingDecoder.getCostAbs(text);
            costPerChar = costAbs / text.length();
            // The decoding type gets the text, the path, the absolute cost passed twice and the
            // decoder length; getSortingCosts is called on it with the decoder's sorting function
            // ahead of getScore.
            IDecodingType decodingType = DecodingTypeFactory.create(text, bestPath, costAbs, costAbs, this.writingDecoder.getLength());
            decodingType.getSortingCosts(this.writingDecoder.getSortingFunction(), false);
            score = this.writingDecoder.getScore(decodingType);
            label = TEDresult.Label.PART_COMPLETE;
        }
        return true;
    }

    @Override
    public final String getText() {
        return text;
    }

    /**
     * Returns the cost per character, not the score field, which only toString shows.
     */
    @Override
    public final double getScore() {
        return costPerChar;
    }

    @Override
    public final ConfMat getConfMat() {
        return confMat;
    }

    @Override
    public final TEDresult restrictToText(String restrict) {
        // Rebinds the decoder to this matrix without changing this result's own text or label.
        this.prepare(true);

        final IWritingDecoder.DecodedResult newDecodedResult = writingDecoder.getDecodedResult(restrict);
        // Returns null when the decoder finds no decoding for the text; otherwise the new result
        // is labelled GROUP_REGEX.
        return (newDecodedResult == null) ? null : new ConfMatCollectionResult(parts, confMatCollection, newDecodedResult);
    }

    @Override
    public final TEDresult restrictToDict(TEDdict dict) {
        this.prepare(true);

        double logScore = 0;
        String bestText = null;
        ConfMatResult result = null;
        // Up to two dictionary hits are requested, but only the first is used; with none, null is
        // returned.
        List<IWritingDecoder.BestResult> bestResults = writingDecoder.getBestResults(dict.getDictOccurrence(), 2);
        IWritingDecoder.BestResult bestResult = null;
        if (!bestResults.isEmpty()) {
            bestResult = bestResults.get(0);
            logScore = bestResult.getConfidence();
            bestText = bestResult.getText();
        }
        if (bestResult == null) {
            return result;
        } else {
            // The hit's confidence becomes the score, labelOf turns its path string into the
            // label, and the polygon is the hull over all parts.
            result = new ConfMatResult(confMat, this.getPolygon().getPolygon(), writingDecoder, langMod, bestText,
                    writingDecoder.getBestPathSubstr(bestResult.getStart(), bestResult.getEnd()),
                    bestResult.getCost(), logScore, labelOf(bestResult.getPath()));
            return result;
        }
    }

    @Override
    public final List<TEDresult> findResults(TEDdict dict, int limit) {
        this.prepare(true);
        List<TEDresult> tmpList = new LinkedList<>();
        // Returns at most limit results in the decoder's order, each built the same way as in
        // restrictToDict, or an empty list when nothing matches.
        List<IWritingDecoder.BestResult> bestResults = writingDecoder.getBestResults(dict.getDictOccurrence(), limit);
        for (int i = 0; i < bestResults.size(); i++) {
            IWritingDecoder.BestResult bestResult = bestResults.get(i);
            double tmpScore = 0;
            tmpScore = bestResult.getConfidence();
            String tmpBestText = bestResult.getText();
            tmpList.add(new ConfMatResult(confMat, this.getPolygon().getPolygon(), writingDecoder, langMod, tmpBestText,
                    writingDecoder.getBestPathSubstr(bestResult.getStart(), bestResult.getEnd()),
                    bestResult.getCost(), tmpScore, labelOf(bestResult.getPath())));
        }
        return tmpList;
    }

    /**
     * getOrigIdx maps a joined-matrix index to a pair of part index (first) and index within that
     * part (second). A segment 12..18 mapped to (1,2) and (1,8) yields a Result on parts.get(1)
     * spanning 2..8, with cost, text, symbol and score taken from the segment.
     */
    private TEDresult toResult(final IWritingDecoder.Segment segment) {
        final int startIdx = segment.getStart();
        final int endIdx = segment.getEnd();
        final Pair origStartIdx = confMatCollection.getOrigIdx(startIdx);
        final Pair origEndIdx = confMatCollection.getOrigIdx(endIdx);
        if (((Integer) origStartIdx.first).equals(origEndIdx.first)) {
            return new Result((Part) parts.get(((Integer) origStartIdx.first).intValue()), null,
                    new IWritingDecoder.Segment() {
                @Override
                public final int getStart() {
                    return (Integer) origStartIdx.second;
                }

                @Override
                public final int getEnd() {
                    return (Integer) origEndIdx.second;
                }

                @Override
                public final double getCost() {
                    return segment.getCost();
                }

                @Override
                public final String getText() {
                    return segment.getText();
                }

                @Override
                public final String getSymbol() {
                    return segment.getSymbol();
                }

                @Override
                public final double getScore() {
                    return segment.getScore();
                }
            },
            null);
        } else {
            // When start and end fall in different parts, the new result keeps every part and the
            // whole collection, with the segment as its fixed path.
            return new ConfMatCollectionResult(parts, confMatCollection, segment);
        }
    }

    @Override
    public final TEDresult getSubResult(String subText) {
        // Only results made by restrictToText carry a decoded result; on any other result this
        // returns null, and getSubResults returns an empty list.
        if (decodedResult != null) {
            IWritingDecoder.Segment segment = decodedResult.getSegment(subText);
            if (segment != null) {
                return toResult(segment);
            }
        }
        return null;
    }

    @Override
    public final List<TEDresult> getSubResults(String subText) {
        final List<TEDresult> results = new LinkedList<>();
        if (decodedResult != null) {
            for (IWritingDecoder.Segment segment : decodedResult.getSegments(subText)) {
                results.add(toResult(segment));
            }
        }
        return results;
    }

    private static Label labelOf(String path) {
        // Compares the path string with each decoding label's toString. A path equal to the SPACE
        // label's text gives GROUP_WHITESPACE, and any unmatched string gives GROUP_USER.
        if (path.equals(IDecodingType.Label.SPACE.toString())) {
            return TEDresult.Label.GROUP_WHITESPACE;
        } else if (path.equals(IDecodingType.Label.PRECHAR.toString()) || path.equals(IDecodingType.Label.POSTCHAR.toString())) {
            return TEDresult.Label.GROUP_PUNCT;
        } else if (path.equals(IDecodingType.Label.DICT_ENTRY.toString())) {
            return TEDresult.Label.GROUP_WORD_DICT;
        } else if (path.equals(IDecodingType.Label.RAW_ENTRY.toString())) {
            return TEDresult.Label.GROUP_WORD_FREE;
        } else {
            return TEDresult.Label.GROUP_USER;
        }
    }

    @Override
    public final TEDresult.Label getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // A null best path prints as "null"; otherwise each ConfMat.NaC character shows as a dot.
        // The score field, not getScore, is printed with five decimals.
        return String.format("%s (%s) - score: %7.5f", text,
                bestPath == null ? null : bestPath.replace(ConfMat.NaC, '.'), score);
    }

    @Override
    public TEDpolygon getPolygon() {
        // Built anew on every call from the parts' current polygons.
        List ploys = new ArrayList();
        for (TEDpart part : parts) {
            ploys.add(part.getPolygon().getPolygon());
        }
        // convex hull of the union of all part polygons
        return new TEDpolygon(PolygonUtil.convexHull(PolygonUtil.union(ploys)), null);
    }

    @Override
    public final TEDtexttype getTexttype() {
        // Always UNKNOWN, with a NaN confidence.
        return new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
    }

    /**
     * Forwards every call to the wrapped group except positions. getStart and getEnd return the
     * part-local index (the pair's second element, cast to Integer), and the relative positions
     * divide that by the group's best path length, so local start 3 on a 12-character path gives
     * 0.25.
     */
    static final class OrigRangeGroup implements ILangMod.ILangModGroup {
    
        final ILangMod.ILangModGroup group;
        final Pair origStartIdx;
        final Pair origEndIdx;
        private double sortingCosts = Double.NaN;

        OrigRangeGroup(ILangMod.ILangModGroup group, Pair origStartIdx, Pair origEndIdx) {
            this.group = group;
            this.origStartIdx = origStartIdx;
            this.origEndIdx = origEndIdx;
        }

        @Override
        public List<ILangMod.ILangModGroup> entries() {
            return this.group.entries();
        }

        @Override
        public IDecodingType.Label getLabel() {
            return this.group.getLabel();
        }

        @Override
        public double getStartRel() {
            return (double) (((Integer) this.origStartIdx.second).intValue()) / (double) this.group.getBestPath().length();
        }

        @Override
        public double getEndRel() {
            return (double) (((Integer) this.origEndIdx.second).intValue()) / (double) this.group.getBestPath().length();
        }

        @Override
        public double getCostAbs() {
            return this.group.getCostAbs();
        }

        @Override
        public double getSortingCosts() {
            return this.group.getSortingCosts();
        }

        @Override
        public double getSortingCosts(ISortingFunction f, boolean partCost) {
            return this.group.getSortingCosts(f, partCost);
        }

        @Override
        public double getScore() {
            return this.group.getScore();
        }

        @Override
        public String getText() {
            return this.group.getText();
        }

        @Override
        public String getBestPath() {
            return this.group.getBestPath();
        }

        @Override
        public void fillLeafList(List<ILangMod.ILangModLeaf> list) {
            this.group.fillLeafList(list);
        }

        @Override
        public double getCostAbs(String cs) {
            return this.group.getCostAbs(cs);
        }

        @Override
        public String getCollapsedBP() {
            return this.group.getCollapsedBP();
        }

        @Override
        public int getStart() {
            return (Integer) this.origStartIdx.second;
        }

        @Override
        public int getEnd() {
            return (Integer) this.origEndIdx.second;
        }

        @Override
        public double getCostAbsBestPath() {
            return this.group.getCostAbsBestPath();
        }

        @Override
        public double getScore(IScoringFunction f, boolean partCosts) {
            return this.group.getScore(f, partCosts);
        }

        @Override
        public double getCostAbsRel() {
            return this.group.getCostAbsRel();
        }
    
    }

}
