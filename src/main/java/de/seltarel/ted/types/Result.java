/*
 * Holds one recognition result for a Part: text, best path, absolute and normalized cost, score
 * and label. Every constructor fetches the decoder and language model from the document's
 * organizer. decode fills the decoder with the part's confidence matrix, either from the page
 * cache or by running the decoder on the part image, and then takes the result from the first
 * source present: fixed text, segment, language-model group, language model, or the decoder's own
 * best path. The restrict, find and sub-result methods query the decoder within this result's
 * range and wrap each hit in a new Result for the same part.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ShortQuantizer;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.util.types.DecodingTypeFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Result implements TEDresult, IResultConfMat {

    /**
     * Stopwatches that time the language-model branch of decode through Timings: the whole step,
     * fetching the result, and reading its text.
     */
    private static StopWatch decodeLock = new StopWatch();
    private static StopWatch resultLock = new StopWatch();
    private static StopWatch textLock = new StopWatch();

    static {
        Timings.addListener(new Timings.TimingListener(){});
    }

    /**
     * sorts in ascending order
     */
    public static Comparator<TEDresult> costComparator = new Comparator<TEDresult>() {
        // Compares getScore, which returns the normalized cost rather than the score field, so
        // lower cost per character sorts first.
        public final int compare(TEDresult o1, TEDresult o2) {
            return (int) Math.signum(o1.getScore() - o2.getScore());
        }
    };
    /**
     * Set only by the language-model branch of decode; it stays null for every other source.
     */
    private ILangMod.ResultInfo langModResult; // not null if LangMod is used
    /**
     * Filled on first call to getTexttype and reused afterwards.
     */
    private transient TEDtexttype textType;
    private final Part part;

    final WritingDecoderDev decoder;
    private final ILangMod langMod;
    private final String fixedText;
    /**
     * Segment given in decoder frame indices; getStart, getConfMat and getPolygon use its start
     * and end directly.
     */
    final IWritingDecoder.Segment subRange;
    /**
     * Group given in relative positions from 0 to 1, turned into frames by multiplying with the
     * decoder length, e.g. 0.25 of 200 frames is frame 50.
     */
    final ILangMod.ILangModGroup groupRange;

    private TEDresult.Label label;

    final ImageSource partImage;

    /**
     * Non-null only after fixed-text decoding or in the private constructor taking a decoded
     * result; getSubResult and getSubResults need it.
     */
    IWritingDecoder.DecodedResult decodedResult;
    String text;
    private String bestPath;
    double cost;
    /**
     * Absolute cost divided by the text length; for cost 12 on text abcd this is 3.0. Empty text
     * gives an infinite or NaN value.
     */
    double normalizedCost;
    private double score;

    /**
     * construct a result with the requested {@link IWritingDecoder.Segment}
     *
     */
    public Result(Part part,
                  String fixedText, IWritingDecoder.Segment subRange, ILangMod.ILangModGroup groupRange) {

        this.part = part;

        decoder = (WritingDecoderDev) ((Document) part.getPage().getParent()).getOrganizer().getWDec(part);
        langMod = ((Document) part.getPage().getParent()).getOrganizer().getLangMod(part);
        this.fixedText = fixedText;

        // Dictionaries named in the fixed text must be in the decoder before decode asks it to
        // match that text.
        if (fixedText != null) {
            loadDictionaries(fixedText);
        }

        this.subRange = subRange;
        this.groupRange = groupRange;

        partImage = part.getPartImage();

        // The result is computed at once; if decoding fails, text and costs keep their defaults of
        // null and zero.
        decode(false);
    }

    /**
     * construct a result for the whole part
     *
     */
    public Result(Part part, boolean onlyCache) {

        this.part = part;

        decoder = (WritingDecoderDev) ((Document) part.getPage().getParent()).getOrganizer().getWDec(part);
        langMod = ((Document) part.getPage().getParent()).getOrganizer().getLangMod(part);
        this.fixedText = null;

        this.subRange = null;
        this.groupRange = null;

        partImage = part.getPartImage();

        // With onlyCache true only the confidence matrix is loaded, and text, path, costs and
        // label stay unset.
        decode(onlyCache);
    }

    /**
     * construct a result with the requested {@link IWritingDecoder.Segment}
     *
     */
    private Result(Part part,
                   String text, String bestPath, double cost, double score2,
                   IWritingDecoder.Segment subRange, ILangMod.ILangModGroup groupRange, Label label) {

        this.part = part;

        this.decoder = (WritingDecoderDev) ((Document) part.getPage().getParent()).getOrganizer().getWDec(part);
        this.langMod = ((Document) part.getPage().getParent()).getOrganizer().getLangMod(part);
        this.fixedText = null;

        this.subRange = subRange;
        this.groupRange = groupRange;

        this.label = label;

        this.partImage = part.getPartImage();

        this.text = text;
        this.bestPath = bestPath;
        this.cost = cost;
        this.score = score2;

        // Unlike the public constructors this one does not call decode, so the values come as
        // given and only the normalized cost is derived.
        normalizedCost = cost / this.text.length();
    }

    private Result(Part part, IWritingDecoder.DecodedResult decodedResult) {


        this.part = part;

        this.decoder = (WritingDecoderDev) ((Document) part.getPage().getParent()).getOrganizer().getWDec(part);
        this.langMod = ((Document) part.getPage().getParent()).getOrganizer().getLangMod(part);
        this.fixedText = null;

        this.subRange = null;
        this.groupRange = null;

        // Results built from a decoded result are always labelled as a regex group.
        this.label = Label.GROUP_REGEX;

        this.partImage = part.getPartImage();

        this.decodedResult = decodedResult;

        text = decodedResult.getText();
        bestPath = decodedResult.getPath();
        cost = decodedResult.getCost();
        normalizedCost = cost / text.length();
        score = decodedResult.getScore();

    }

    /** loads the dictionaries defined in the TEDhierarchy into the decoder **/
    private void loadDictionaries(String text) {
        // Each dictionary whose key occurs as a substring of the text is copied into the decoder
        // under the dictionary's ID, unless the decoder already reports having that key.
        for (Map.Entry<String, TEDdict> entry : part.getDictionaries().entrySet()) {
            if (text.contains(entry.getKey())){
                if (!decoder.hasDict(entry.getKey())){
                    decoder.setDict(entry.getValue().getID(), new ArrayList(entry.getValue().getItems()));
                }
            }
        }
    }

    /**
     * @return false if no result could be decoded, else true
     */
    final boolean decode(boolean onlyCache) {
        // set confmat cache for faster decoding
        final Page cachePage = (Page) part.getPage();
        final ISNetwork.ConfMatCache cache = cachePage.getConfMatCache();
        boolean loadedCache = false;
        // The cache key joins the part image id and the page's net.id property; without that
        // property the cache is never read and the decoder always recomputes.
        if (part.getPage().hasProperties("net.id")) {
            String netId = (String) part.getPage().getProperty("net.id");
            String key = partImage.getUniqueId() + "_" + netId;
            if (cache.containsKey(key)) {
                decoder.setConfMat(cache.get(key));
                loadedCache = true;
            }
        }
        // On a miss the decoder receives the page cache and the part image and is updated, which
        // produces the matrix the later queries read.
        if (!loadedCache) {
            decoder.setCache(cache);
            decoder.setInput(partImage);
            decoder.update();
        }

        // Callers that only need the decoder to hold this part's matrix stop here; getConfMat,
        // getStart and the search methods use this before each query.
        if (onlyCache) {
            return true;
        }


        // Fixed text wins over every other source; a null decoded result makes decode return
        // false.
        if (fixedText != null) {
            decodedResult = decoder.getDecodedResult(fixedText);
            if (decodedResult == null) {
                return false;
            }

            text = decodedResult.getText();
            bestPath = decodedResult.getPath();
            cost = decodedResult.getCost();
            normalizedCost = cost / text.length();
            score = decodedResult.getScore();
            label = Label.PART_COMPLETE;
        } else if (subRange != null) {
            text = subRange.getText();
            bestPath = subRange.getSymbol();
            cost = subRange.getCost();
            normalizedCost = cost / text.length();
            score = subRange.getScore();
            label = Label.GROUP_REGEX;
        } else if (groupRange != null) {
            text = groupRange.getText();
            bestPath = groupRange.getBestPath();
            cost = groupRange.getCostAbs();
            normalizedCost = cost / text.length();
            score = groupRange.getScore();

            // The language model's group label is mapped to the result label; labelOf does the
            // same mapping for label strings.
            switch (groupRange.getLabel()) {
                case SPACE:
                    label = Label.GROUP_WHITESPACE;
                    break;
                case RAW_ENTRY:
                    label = Label.GROUP_WORD_FREE;
                    break;
                case PRECHAR:
                case POSTCHAR:
                    label = Label.GROUP_PUNCT;
                    break;
                case DICT_ENTRY:
                    label = Label.GROUP_WORD_DICT;
                    break;
                default:
                    label = Label.GROUP_USER;
                    break;
            }

        } else if (langMod != null) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use langmod");
            langMod.setInput(partImage);
            langMod.update();
            // The decode stopwatch must be stopped on the early return below as well, or its
            // timing would stay open.
            Timings.startTiming(decodeLock);
            Timings.startTiming(resultLock);
            langModResult = langMod.getResult();
            Timings.stopTiming(resultLock);
            if (langModResult == null) {
                Timings.stopTiming(decodeLock);
                return false;
            }

            Timings.startTiming(textLock);
            text = langModResult.getText();
            Timings.stopTiming(textLock);
            bestPath = langModResult.getBestPath();
            cost = langModResult.getCostAbs();
            normalizedCost = cost / text.length();
            score = langModResult.getScore();
            label = Label.PART_COMPLETE;
            Timings.stopTiming(decodeLock);
        } else {
            // Without fixed text, ranges or language model, the decoder's best path is read back
            // into text and its absolute cost.
            bestPath = decoder.getBestPath();
            text = decoder.getString(bestPath);
            cost = decoder.getCostAbs(text);
            normalizedCost = cost / text.length();
            // The absolute cost is passed twice, and the sorting costs are computed before the
            // decoder derives the score from this decoding type.
            IDecodingType result = DecodingTypeFactory.create(text, bestPath, cost, cost, decoder.getLength());
            result.getSortingCosts(decoder.getSortingFunction(), false);
            score = decoder.getScore(result);

            label = Label.PART_COMPLETE;
        }


        return true;
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final double getScore() {
        // Returns the normalized cost, not the score field, so lower values mean a better match.
        return normalizedCost;
    }

    @Override
    public final ConfMat getConfMat() {
        // Reloads this part's matrix before the sub-matrix is cut from it.
        decode(true);
        if (decoder instanceof WritingDecoderDev) {
            ConfMat complete = decoder.getConfMat();

            if (subRange != null) {
                return complete.getSubConfMat(subRange.getStart(), subRange.getEnd());
            } else if (groupRange != null) {
                // A group spanning 0.1 to 0.5 of a 200-frame decoder yields frames 20 to 100.
                return complete.getSubConfMat(
                        (int) Math.round(groupRange.getStartRel() * decoder.getLength()),
                        (int) Math.round(groupRange.getEndRel() * decoder.getLength()));
            }

            return complete;
        }
        Logger2.forTag(getClass().getName()).log(Logger2.WARN,
                "access to ConfMat not possible without WritingDecoderDev");
        return null;
    }

    public final double getStart() {
        decode(true);
        // Gives the start as a fraction of the line: segment start 50 of 200 frames is 0.25, and a
        // whole-part result starts at 0.
        return subRange != null ? (double) subRange.getStart() / decoder.getLength() :
                groupRange != null ? groupRange.getStartRel() :
                        0;
    }

    @Override
    public final TEDresult restrictToText(String text) {
        decode(true);
        // Forces the decoder to explain the given text within this result's frame range, or over
        // the whole line when there is no range.
        IWritingDecoder.DecodedResult newDecodedResult = subRange != null ? decoder.getDecodedResult(
                text, subRange.getStart(), subRange.getEnd()) :
                groupRange != null ? decoder.getDecodedResult(
                        text,
                        (int) Math.round(groupRange.getStartRel() * decoder.getLength()),
                        (int) Math.round(groupRange.getEndRel() * decoder.getLength())) :
                        decoder.getDecodedResult(text);

        // Returns null when the decoder finds no decoding for the text.
        return newDecodedResult == null ? null : new Result(part, newDecodedResult);
    }

    @Override
    public final TEDresult restrictToDict(TEDdict dict) {
        decode(true);
        // The score is replaced by the confidence of the best hit whenever there is one; with no
        // hit the method returns null.
        double score = 1;

        IWritingDecoder.BestResult best;
        if (subRange != null) {
            best = decoder.getBestResult(dict.getDictOccurrence(), subRange.getStart(), subRange.getEnd());

            if (best != null) {
                score = best.getConfidence();
            }
        } else if (groupRange != null) {
            best = decoder.getBestResult(dict.getDictOccurrence(),
                    (int) Math.round(groupRange.getStartRel() * decoder.getLength()),
                    (int) Math.round(groupRange.getEndRel() * decoder.getLength()));
            if (best != null) {
                score = best.getConfidence();
            }
        } else {
            best = decoder.getBestResult(dict.getDictOccurrence());

            if (best != null) {
                score = best.getConfidence();
            }
        }

        // The new result keeps this result's ranges, takes the best path only between the hit's
        // frames, and gets its label from the hit's path string.
        return best == null ? null :
                new Result(part, best.getText(),
                        decoder.getBestPathSubstr(best.getStart(),
                                best.getEnd()),
                        best.getCost(), score,
                        subRange, groupRange, labelOf(best.getPath())
                );
    }

    @Override
    public final List<TEDresult> findResults(TEDdict dict, int maxCount) {
        decode(true);
        double score;

        List<IWritingDecoder.BestResult> bests;
        if (subRange != null) {
            bests = decoder.getBestResults(dict.getDictOccurrence(),
                    subRange.getStart(), subRange.getEnd(), maxCount);
        } else if (groupRange != null) {
            bests = decoder.getBestResults(dict.getDictOccurrence(),
                    (int) Math.round(groupRange.getStartRel() * decoder.getLength()),
                    (int) Math.round(groupRange.getEndRel() * decoder.getLength()), maxCount);
        } else {
            bests = decoder.getBestResults(dict.getDictOccurrence(), maxCount);
        }

        List<TEDresult> list = new LinkedList<TEDresult>();
        // Each hit of up to maxCount becomes its own Result with its confidence as score, in the
        // order the decoder returns them.
        for (int i = 0, end = bests.size(); i < end; i++) {
            IWritingDecoder.BestResult best = bests.get(i);
            score = best.getConfidence();
            list.add(new Result(part, best.getText(), decoder.getBestPathSubstr(best.getStart(),
                    best.getEnd()), best.getCost(), score,
                    subRange, groupRange, labelOf(best.getPath())
            ));
        }

        return list;
    }

    @Override
    public final TEDresult getSubResult(String text) {
        Result r = null;
        // Only results that hold a decoded result can be split; all others give null here and an
        // empty list below.
        if (decodedResult != null) {
            IWritingDecoder.Segment subRange = decodedResult.getSegment(text);
            if (subRange != null) {
                // The segment becomes the new result's subRange, so its decode takes the segment
                // branch and is labelled as a regex group.
                r = new Result(part, null, subRange, null);
            }
        }
        return r;
    }

    @Override
    public final List<TEDresult> getSubResults(String text) {
        List<TEDresult> list = new LinkedList<TEDresult>();
        if (decodedResult != null) {
            for (IWritingDecoder.Segment current : decodedResult.getSegments(text)) {
                list.add(new Result(part, null, current, null));
            }
        }
        return list;
    }

    private static TEDresult.Label labelOf(String strLabel) {
        // Compares against the label names: SPACE, PRECHAR or POSTCHAR, DICT_ENTRY and RAW_ENTRY
        // map to their groups, and any other string becomes GROUP_USER.
        return strLabel.equals(IDecodingType.Label.SPACE.toString()) ? TEDresult.Label.GROUP_WHITESPACE :
                strLabel.equals(IDecodingType.Label.PRECHAR.toString()) || strLabel.equals(IDecodingType.Label.POSTCHAR.toString()) ? TEDresult.Label.GROUP_PUNCT :
                        strLabel.equals(IDecodingType.Label.DICT_ENTRY.toString()) ? TEDresult.Label.GROUP_WORD_DICT :
                                strLabel.equals(IDecodingType.Label.RAW_ENTRY.toString()) ? TEDresult.Label.GROUP_WORD_FREE :
                                        TEDresult.Label.GROUP_USER;
    }

    @Override
    public final Label getLabel() {
        return label;
    }

    @Override
    public TEDpolygon getPolygon() {
        // Only ranged results crop the polygon; whole-part results return the part polygon as is.
        if (subRange != null || groupRange != null) {
            decode(true);
            int startInt, endInt;
            if (groupRange != null) {
                startInt = (int) Math.round(groupRange.getStartRel() * decoder.getLength());
                endInt = (int) Math.round(groupRange.getEndRel() * decoder.getLength());
            } else {
                startInt = subRange.getStart();
                endInt = subRange.getEnd();
            }
            // The crop gets the frame span and the total frame count, e.g. frames 50 to 100 out of
            // 200.
            final int decoderLength = decoder.getLength();
            // crop polygon
            Polygon2DInt pdi = IdUtils.cropPolygon(
                    part.getPolygon().getPolygon(),
                    startInt, endInt, decoderLength);

            return new TEDpolygon(pdi, part);
        }
        return part.getPolygon();
    }

    public String toString() {
        // Prints the score field rather than getScore, with NaC characters in the path shown as
        // dots.
        return String.format("%s (%s) - score: %7.5f", text, bestPath.replace(ConfMat.NaC, '.'), score);
    }

    @Override
    public final TEDtexttype getTexttype() {
        // The texttype is computed once; every exit, UNKNOWN included, stores its value so later
        // calls return it directly.
        if (textType == null) {

            RecoConfig organizer = ((Document) part.getPage().getParent()).getOrganizer();

            // Only a WritingConfig organizer supplies a text classifier; any other gives UNKNOWN
            // with a NaN confidence.
            if (!(organizer instanceof WritingConfig)) {
                textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
                return textType;
            }

            WritingDecoderDev dec = (WritingDecoderDev) ((WritingConfig) organizer).getTextClassifier(part);

            if (dec == null) {
                textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
            } else {
                // set confmat cache for faster decoding
                final Page cachePage = (Page) part.getPage();
                final ISNetwork.ConfMatCache cache = cachePage.getConfMatCache();
                boolean loadedCache = false;
                // Same cache lookup as in decode, but keyed by the page's textclassifier.id
                // property and filled by the classifier decoder.
                if (part.getPage().hasProperties("textclassifier.id")) {
                    String netId = (String) part.getPage().getProperty("textclassifier.id");
                    String key = part.getPartImage().getUniqueId() + "_" + netId;
                    if (cache.containsKey(key)) {
                        dec.setConfMat(cache.get(key));
                        loadedCache = true;
                    }
                }
                if (!loadedCache) {
                    dec.setCache(cache);
                    dec.setInput(part.getPartImage());
                    dec.update();
                }

                ConfMat completeConfMat = dec.getConfMat();

                // The classifier's character map must hold the characters m and h; their indices
                // select the machine and hand columns.
                int machineIndex = (int) completeConfMat.getCharMap().getKey('m');
                int handIndex = (int) completeConfMat.getCharMap().getKey('h');

                int startInt = 0, endInt = completeConfMat.getLength();
                if (subRange != null || groupRange != null) {
                    decode(true);
                    if (groupRange != null) {
                        startInt = (int) Math.round(groupRange.getStartRel() * completeConfMat.getLength());
                        endInt = (int) Math.round(groupRange.getEndRel() * completeConfMat.getLength());
                    } else {
                        // Segment frames are counted in the text decoder, so they are rescaled to
                        // the classifier length: frame 50 of 200 becomes 25 when the classifier
                        // has 100 frames.
                        startInt = (int) Math.round((double) subRange.getStart() / decoder.getLength() * completeConfMat.getLength());
                        endInt = (int) Math.round((double) subRange.getEnd() / decoder.getLength() * completeConfMat.getLength());
                    }
                }

                double handwritten = 0;
                double machinewritten = 0;

                short[][] mat = completeConfMat.getShortMat();
                ShortQuantizer quant = new ShortQuantizer(ConfMat.getMinLogValueForConversion(),
                        ConfMat.getMaxLogValueForConversion());

                int[] maxIdx = completeConfMat.getMaxIdxs();
                int sum = 0;
                // Only frames whose top entry is hand or machine count; both of their values are
                // added up.
                for (int i = startInt; i < endInt; i++) {
                    if (maxIdx[i] == handIndex || maxIdx[i] == machineIndex) {
                        handwritten += quant.dequantize(mat[i][handIndex]);
                        machinewritten += quant.dequantize(mat[i][machineIndex]);
                        sum++;
                    }
                }

                // If no frame in the range had hand or machine on top, the type stays UNKNOWN.
                if (sum == 0) {
                    textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
                    return textType;
                }

                double summed = handwritten + machinewritten;

                // Each sum is taken as a share of the total and subtracted from 1: hand 2 and
                // machine 6 give 0.75 and 0.25, so the smaller sum gets the larger value.
                handwritten = 1 - (handwritten / summed);
                machinewritten = 1 - (machinewritten / summed);

                // The larger of the two values decides the type and becomes its confidence; a tie
                // gives UNKNOWN.
                if (machinewritten > handwritten) {
                    textType = new TEDtexttype(TEDtexttype.TYPE.MACHINEWRITTEN, machinewritten);
                } else if (handwritten > machinewritten) {
                    textType = new TEDtexttype(TEDtexttype.TYPE.HANDWRITTEN, handwritten);
                } else {
                    textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
                }
            }
        }

        return textType;
    }

}
