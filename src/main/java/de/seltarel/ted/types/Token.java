/*
 * Holds one decoded text segment (label, text, best path, index range, relative start and end,
 * absolute cost and score) together with its polygon inside a parent Part. The three constructors
 * fill these values from a language-model group, from a writing-decoder segment with caller-given
 * positions, or from explicit arguments. getResult rebuilds a LangModLeaf from the stored values
 * and attaches a decoder obtained through the page's Document organizer, whose ConfMat comes from
 * the page cache or is computed from the part image; the leaf is wrapped in a Result. The pattern
 * variants narrow that result and drop it on no match or excess cost.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.PolygonParent;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtoken;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.langmod.group.LangModLeaf;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.LinkedList;
import java.util.List;

public class Token extends Base implements PolygonParent, TEDtoken {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is null after deserialization; getImage then rebuilds it on demand.
     */
    private transient ImageSource cachedImage;

    // ******************************** FINALS ********************************************************
    private final Part parent;
    private final TEDpolygon tp;

    // ,--- Segment properties
    private final String label;
    private final String text;
    /**
     * Stored with every ConfMat.NaC character replaced by the "||NAC||" marker; both result
     * builders turn the marker back into the character before use.
     */
    private final String bestPath;
    private final int startIdx;
    private final int endIdx;
    private final double startRel;
    private final double endRel;
    private final double costAbs;
    private final double score;

    public Token(String name, TEDpart parent, Polygon2DInt polygon, ILangMod.ILangModGroup result) {
        super(name);
        // The parent must actually be a Part, otherwise this cast throws ClassCastException;
        // getResult also relies on Part methods such as getPartImage.
        this.parent = (Part) parent;
        this.tp = new TEDpolygon(polygon, this);
        // Kept as the enum constant name, because getResult later parses it back with
        // IDecodingType.Label.valueOf.
        label = result.getLabel().toString();
        text = result.getText();
        // Turns the NaC character into the marker, e.g. "ab" + NaC + "c" becomes "ab||NAC||c";
        // getResult reverses this.
        bestPath = result.getBestPath().replace(ConfMat.NaC + "", "||NAC||");
        startIdx = result.getStart();
        endIdx = result.getEnd();
        startRel = result.getStartRel();
        endRel = result.getEndRel();
        costAbs = result.getCostAbs();
        score = result.getScore();
    }
    
    /**
     * Tokens built from a decoder segment always get the REGEX_ENTRY label and take their score
     * from getScore. The relative positions come from the caller, not from the segment.
     */
    public Token(String name, TEDpart parent, Polygon2DInt polygon, IWritingDecoder.Segment segment, double startRel, double endRel) {
        super(name);
        this.parent = (Part) parent;
        this.tp = new TEDpolygon(polygon, this);
        label = IDecodingType.Label.REGEX_ENTRY.toString();
        text = segment.getText();
        bestPath = segment.getSymbol().replace(ConfMat.NaC + "", "||NAC||");
        startIdx = segment.getStart();
        endIdx = segment.getEnd();
        this.startRel = startRel;
        this.endRel = endRel;
        costAbs = segment.getCost();
        score = segment.getScore();
    }

    public Token(String name, TEDpart parent, Polygon2DInt polygon,
                 String label, String text, String bestPath,
                 int startIdx, int endIdx, double startRel, double endRel, double costAbs, double score
    ) {
        super(name);
        this.parent = (Part) parent;
        this.tp = new TEDpolygon(polygon, this);
        // Unlike the other constructors, the path is stored exactly as given; getResult converts
        // only the marker form back to NaC.
        this.label = label;
        this.text = text;
        this.bestPath = bestPath;
        this.startIdx = startIdx;
        this.endIdx = endIdx;
        this.startRel = startRel;
        this.endRel = endRel;
        this.costAbs = costAbs;
        this.score = score;
    }

    @Override
    public TEDresult getResult() {
        // Throws IllegalArgumentException if the label is not the name of an IDecodingType.Label
        // constant, which matters for labels passed to the explicit constructor.
        IDecodingType.Label resultLabel = IDecodingType.Label.valueOf(label);
        String path = bestPath.replace("||NAC||", "" + ConfMat.NaC);

        // The organizer chooses the decoder from the parent part's properties; this assumes the
        // page's parent is a Document and the decoder is a WritingDecoderDev.
        WritingDecoderDev wDec = (WritingDecoderDev) ((Document) parent.getPage().getParent()).getOrganizer()
                .getWDec(parent);
        ISNetwork.ConfMatCache confMatCache = ((Page) parent.getPage()).getConfMatCache();

        // reuse a cached ConfMat for this part image and net id if there is one
        boolean confMatFromCache = false;
        if (parent.getPage().hasProperties("net.id")) {
            String netId = (String) parent.getPage().getProperty("net.id");
            // The cache key joins the part image id and the net id with an underscore, e.g. image
            // id "img7" and net id "n1" give "img7_n1".
            String key = parent.getPartImage().getUniqueId() + "_" + netId;
            if (confMatCache.containsKey(key)) {
                // A cache hit hands the ConfMat straight to the decoder and skips recomputation
                // from the image.
                wDec.setConfMat(confMatCache.get(key));
                confMatFromCache = true;
            }
        }
        if (!confMatFromCache) {
            // On a miss the cache and input must be set before update, so the decoder computes on
            // this part's image and can store its ConfMat in the page cache.
            wDec.setCache(confMatCache);
            wDec.setInput(parent.getPartImage());
            wDec.update();
        }

        LangModLeaf result = new LangModLeaf(resultLabel, text,
                path,
                startIdx, endIdx, startRel, endRel, costAbs, score,
                wDec
                );

        Result res = new Result(parent, null, null, result);

        // The trace appender renders the part image, so it is built only when trace logging is on.
        if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(
               res.partImage.getImage(),
               String.format("%s - abs: %7.5f - rel: %7.5f",
                        res.text,
                        res.cost,
                        res.normalizedCost),
               PolygonUtil.wrap(new Polygon2DInt[]{this.getPolygon().getPolygonTrans()}),
               res.text));
        }
        
        return res;
    }

    /**
     * Builds a leaf backed by a freshly initialised decoder whose ConfMat is read
     * from the page cache, trying two fixed net ids in turn.
     */
    public LangModLeaf getResultWatsonMockup() {
        IDecodingType.Label resultLabel = IDecodingType.Label.valueOf(label);
        String path = bestPath.replace("||NAC||", "" + ConfMat.NaC);

        // A new decoder is created, given default parameters and initialised on each call, so it
        // shares no state with the organizer's decoders.
        WritingDecoderDev dev = new WritingDecoderDev();
        dev.setParamSet(dev.getDefaultParamSet(new ParamSet()));
        dev.init();

        String uniqueId = parent.getPartImage().getUniqueId();
        String primaryKey = uniqueId + "_" + "30656930975615";
        String fallbackKey = uniqueId + "_" + "108383467331336";
        ISNetwork.ConfMatCache confMatCache = ((Page) parent.getPage()).getConfMatCache();
        ConfMat confMat = confMatCache.get(primaryKey);
        // Falls back to the second key only when the first lookup yields null; if neither key is
        // cached, null is passed to setConfMat.
        dev.setConfMat(confMat == null ? confMatCache.get(fallbackKey) : confMat);

        LangModLeaf result = new LangModLeaf(resultLabel, text,
                path,
                startIdx, endIdx, startRel, endRel, costAbs, score,
                dev
                );
        return result;
    }

    @Override
    public List<TEDresult> getResults() {
        // Returns a list holding zero or one result.
        List<TEDresult> ret = new LinkedList<>();

        TEDresult r = getResult();
        if (r != null) {
            ret.add(r);
        }

        return ret;
    }

    @Override
    public TEDresult getResult(TEDregex dregex) {
        TEDresult ret;

        // Narrows the full result to the part matching the pattern.
        ret = getResult().restrictToText(dregex.pattern);
        // A null text means the pattern found no match, so no result is returned.
        if (((Result) ret).text == null) {
            ret = null;
        }
        //check verification threshold
        else if (((Result) ret).cost > dregex.score) {
            ret = null;
        } else if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(
                ((Result) ret).partImage.getImage(),
                String.format("%s - abs: %7.5f - rel: %7.5f",
                    ((Result) ret).text,
                    ((Result) ret).cost,
                    ((Result) ret).normalizedCost),
                PolygonUtil.wrap(new Polygon2DInt[]{this.getPolygon().getPolygonTrans()}),
                ((Result) ret).text));
        }


        return ret;
    }

    @Override
    public List<TEDresult> getResults(TEDregex dregex) {
        List<TEDresult> ret = new LinkedList<>();

        TEDresult r = getResult(dregex);
        if (r != null) {
            ret.add(r);
        }

        return ret;
    }

    @Override
    public TEDresult getResult(String pattern) {
        // Convenience overload wrapping the raw pattern in a TEDregex.
        return getResult(new TEDregex(pattern));
    }

    public List<TEDresult> getResults(String pattern) {
        return getResults(new TEDregex(pattern));
    }

    public TEDresult getCombinedResult() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReference(String text, double cost) {
        throw new UnsupportedOperationException("setReference not yet implemented for a token");
    }

    public void setReferences(List<String> texts, double cost) {
        throw new UnsupportedOperationException("setReferences does not make sense on a single token");
    }

    @Override
    public TEDpolygon getPolygon() {
        return tp;
    }

    public HybridImage getImage() {
        if (cachedImage == null) {
            // The image is cut once for this token, using the parent part's angle, and reused
            // until clearImage.
            cachedImage = new PartImage(this, parent.getAngle());
        }
        return cachedImage.getImage();
    }

    @Override
    public void polygonChanged(TEDpolygon changed) {
    }
    public void clearImage() {
        if (cachedImage != null) {
            ((PartImage)cachedImage).releaseImage();
            cachedImage = null;
        }
    }

    @Override
    public TEDpart getParent() {
        return parent;
    }

    @Override
    public TEDpage getPage() {
        return parent.getPage();
    }

    public boolean isWordToken() {
        // Only RAW_ENTRY and DICT_ENTRY count as words; tokens made from a decoder segment carry
        // REGEX_ENTRY and therefore never do.
        return label.equals("RAW_ENTRY") || label.equals("DICT_ENTRY");
    }

    
    // <editor-fold defaultstate="collapsed" desc="GETTERS">
    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public String getBestPath() {
        return bestPath;
    }

    public int getStartIdx() {
        return startIdx;
    }

    public int getEndIdx() {
        return endIdx;
    }

    public double getStartRel() {
        return startRel;
    }

    public double getEndRel() {
        return endRel;
    }

    public double getCostAbs() {
        return costAbs;
    }

    public double getScore() {
        return score;
    }
// </editor-fold desc="GETTERS">

    @Override
    public void clear() {

    }

}
