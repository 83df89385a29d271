/*
 * Represents one recognizable piece of a line, holding the part polygon, the rotation angle and a
 * reference text, and produces recognition results and word tokens from confidence matrices. Each
 * result request builds a new Result object, and an annotated image is logged only at trace level.
 * Confidence matrices are fetched from the page's ConfMat cache under a key made of the part image
 * id and a network id. Tokens are built lazily on the first child access: a language model decodes
 * the matrix, and each returned group becomes a Token whose polygon is cropped from the parent
 * line polygon. Images, matrices and the text type are transient and are rebuilt on demand.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.PolygonParent;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.api.types.TEDtoken;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.ISNetwork.ConfMatCache;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.reco.types.SNetwork;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.langmod.LangMod;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Part extends Base implements PolygonParent, TEDpart {

    private static final long serialVersionUID = -1993431690608181773L;
    public static Logger2 LOG = Logger2.forTag(Part.class.getName());

    private transient ImageSource partImage;
    private transient HybridImage preprocImage;
    private transient TEDtexttype textType;
    private transient ConfMat confmatLocal;
    private transient ConfMat confmatLocalTC;
    private transient String uniqueId;
    /**
     * Null until tokens are created or added; hasToken and remove treat null as having no tokens.
     */
    private Parent<TEDtoken> myTokens;
    private String recognition;
    /**
     * langMod and wdec can be preset with setLangMod and setWritingDecoder before the first token
     * access, which decides how createTokensFromConfmat decodes.
     */
    LangMod langMod = null;
    IWritingDecoder wdec = null;
    private final TEDline parent;
    private final TEDpolygon tp;
    private final double angle;
    private String reference;

    public Part(String id, TEDline parent, Polygon2DInt pdi, double angle) {
        super(id);
        this.parent = parent;
        // Every part owns a polygon registered with this part as its PolygonParent.
        this.tp = new TEDpolygon(pdi, this);
        this.angle = angle;
        copyDictionaries(parent);
    }

    public Part(String id, TEDline parent, Polygon2DInt pdi, double angle, String reference) {
        super(id);
        this.parent = parent;
        this.tp = new TEDpolygon(pdi, this);
        this.angle = angle;
        this.reference = reference;
        copyDictionaries(parent);
    }

    @Override
    public TEDresult getResult() {
        // Nothing is cached here; each call runs a new Result. At trace level the part image is
        // loaded and annotated with the text, the absolute and normalized cost, and the
        // transformed polygon.
        Result result = new Result(this, null, null, null);
        if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE,
                    AppenderFactory.createAppender(result.partImage.getImage(), String.format("%s - abs: %7.5f - rel: %7.5f", result.text, result.cost, result.normalizedCost),
                            PolygonUtil.wrap(new Polygon2DInt[]{getPolygon().getPolygonTrans()}), result.text));
        }
        return result;
    }

    public TEDresult getResult(boolean realWD) {
        Result result = new Result(this, realWD);
        if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE,
                    AppenderFactory.createAppender(result.partImage.getImage(), String.format("%s - abs: %7.5f - rel: %7.5f", result.text, result.cost, result.normalizedCost),
                            PolygonUtil.wrap(new Polygon2DInt[]{getPolygon().getPolygonTrans()}), result.text));
        }
        return result;
    }

    @Override
    public List<TEDresult> getResults() {
        List<TEDresult> results = new LinkedList<>();
        TEDresult result = getResult();
        if (result != null) {
            results.add(result);
        }
        return results;
    }

    @Override
    public TEDresult getResult(TEDregex regex) {
        TEDresult result = null;

        Result myResult = new Result(this, regex.pattern, null, null);
        // A result is kept only if text was found and its cost is not above regex.score. Because
        // the test is negated, a NaN cost also passes.
        if (myResult.text != null && !(myResult.cost > regex.score)) {
            result = myResult;
            if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
                Logger2.forTag(getClass().getName()).log(Logger2.TRACE,
                        AppenderFactory.createAppender(myResult.partImage.getImage(), String.format("%s - abs: %7.5f - rel: %7.5f", myResult.text, myResult.cost, myResult.normalizedCost),
                                PolygonUtil.wrap(new Polygon2DInt[]{getPolygon().getPolygonTrans()}), myResult.text));
            }
        }

        return result;
    }

    @Override
    public List<TEDresult> getResults(TEDregex regex) {
        List<TEDresult> results = new LinkedList<>();
        // The list holds zero or one entry.
        TEDresult result = getResult(regex);
        if (result != null) {
            results.add(result);
        }
        return results;
    }

    @Override
    public TEDresult getResult(String str) {
        return getResult(new TEDregex(str));
    }

    public List<TEDresult> getResults(String str) {
        return getResults(new TEDregex(str));
    }

    public TEDresult getCombinedResult() {
        List<TEDpart> parts = new LinkedList<>();
        // The combined result has the same type a line produces, with this part as its only
        // member.
        parts.add(this);
        return new ConfMatCollectionResult(parts);
    }

    @Override
    public void setReference(String ref, double alpha) {
        // Logging the recognized text runs a full getResult, but only when tracing is enabled.
        if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE,
                    "setReference '" + ref + "' for recognized text '" + getResult().getText() + "'");
        }
        this.reference = ref;
    }

    public void setReferences(List<String> refs, double alpha) {
        // References from a word list are chosen per line; on a single part this always throws.
        throw new UnsupportedOperationException("setReferences does not make sense on a single part");
    }

    public ConfMat getConfMat() {
        ConfMat mat = null;
        String netuuid = null;
        WritingDecoderDev wdec = null;
        // The network id comes from the page property 'net.id' when present, and otherwise from
        // the organizer's writing decoder for this part. The cache key is '<part image
        // id>_<network id>'. A cache miss returns null, and nothing is recognized here.
        if (getPage().hasProperties("net.id")) {
            netuuid = getPage().getProperty("net.id").toString();
        } else {
            wdec = ((WritingDecoderDev) ((Document) getPage().getParent()).getOrganizer().getWDec(this));
            netuuid = wdec.getNetworkUniqueID();
        }
        String key = getPartImage().getUniqueId() + "_" + netuuid;
        ConfMat confMat = ((Page) getPage()).getConfMatCache().get(key);
        if (confMat != null) {
            // A cached matrix with no char map gets the decoder network's map. That is possible
            // only on the decoder path, so when the id came from the page property this throws
            // instead.
            if (confMat.getCharMap() == null) {
                if (wdec == null) {
                    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "confMat.getCharMap() is null and writingDecoder in not available");
                    throw new RuntimeException("confMat.getCharMap() is null and writingDecoder in not available");
                }
                confMat.setCharMap(wdec.getNetwork().getCharMap());
            }
            mat = confMat;
        }
        return mat;
    }

    public ConfMat getConfMatWatsonMockup() {
        ConfMat mat = null;
        // Two fixed ids are tried in order and the first cached matrix found is returned. Unlike
        // getConfMat, a missing char map is never filled in and throws instead.
        String uuid = getPartImage().getUniqueId();
        String key30656930975615 = uuid + "_30656930975615";
        String key108383467331336 = uuid + "_108383467331336";
        ConfMatCache cache = ((Page) getPage()).getConfMatCache();
        ConfMat confMat = cache.get(key30656930975615);
        if (confMat == null) {
            confMat = cache.get(key108383467331336);
        }
        if (confMat == null) {
            mat = null;
        } else {
            if (confMat.getCharMap() == null) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, "confMat.getCharMap() is null and writingDecoder in not available");
                throw new RuntimeException("confMat.getCharMap() is null and writingDecoder in not available");
            }
            mat = confMat;
        }
        return mat;
    }

    public void setConfmatLocal(ConfMat confmatLocal) {
        this.confmatLocal = confmatLocal;
    }

    public ConfMat getConfmatLocal() {
        return confmatLocal;
    }

    public void setConfmatLocalTC(ConfMat conf) {
        this.confmatLocalTC = conf;
    }

    public ConfMat getConfmatLocalTC() {
        return confmatLocalTC;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setTextType(TEDtexttype textType) {
        this.textType = textType;
    }

    public TEDtexttype getTextType(boolean iterate) {
        // With iterate false the stored value is returned as is, possibly null, without running
        // classification.
        return iterate ? getTextType() : textType;
    }

    public TEDtexttype getTextType() {
        // Classification runs only while the field is null. The outcome, including UNKNOWN with
        // NaN confidence when the organizer is not a WritingConfig or has no classifier, stays
        // stored until setTextType or deserialization.
        if (textType == null) {
            TEDpage p = getPage();
            RecoConfig organizer = ((Document) p.getParent()).getOrganizer();
            if (organizer instanceof WritingConfig) {
                WritingDecoderDev textClassifier = (WritingDecoderDev) ((WritingConfig) organizer).getTextClassifier(this);
                if (textClassifier == null) {
                    textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
                } else {
                    ConfMatCache cache = ((Page) getPage()).getConfMatCache();
                    boolean taken = false;
                    // A matrix cached under '<part image id>_<textclassifier.id>' is reused.
                    // Otherwise the classifier runs on the part image with the page cache
                    // attached.
                    if (getPage().hasProperties("textclassifier.id")) {
                        String uuid = (String) getPage().getProperty("textclassifier.id");
                        String key = getPartImage().getUniqueId() + "_" + uuid;
                        if (cache.containsKey(key)) {
                            textClassifier.setConfMat(cache.get(key));
                            taken = true;
                        }
                    }
                    if (!taken) {
                        textClassifier.setCache(cache);
                        textClassifier.setInput(getPartImage());
                        textClassifier.update();
                    }
                    textType = IdUtils.classifyText(textClassifier.getConfMat());
                }
            } else {
                textType = new TEDtexttype(TEDtexttype.TYPE.UNKNOWN, Double.NaN);
            }
        }
        return textType;
    }

    @Override
    public TEDpage getPage() {
        return getParent().getPage();
    }

    public String getReference() {
        return reference;
    }

    @Override
    public double getAngle() {
        return angle;
    }

    @Override
    public TEDpolygon getPolygon() {
        return tp;
    }

    public HybridImage getImage() {
        return getPartImage().getImage();
    }

    public HybridImage getHybridImage() {
        return getPartImage().getImage();
    }

    public ImageSource getPartImage() {
        if (partImage == null) {
            TEDline parent = getParent();
            boolean invers = false;
            // The line property is cast to String and parsed as a boolean. A missing property, or
            // any value other than 'true' ignoring case, leaves the image uninverted.
            if (parent.hasProperties("roi.inverted")) {
                invers = Boolean.parseBoolean((String) parent.getProperty("roi.inverted"));
            }
            this.partImage = new PartImage(this, angle, invers);
        }
        return partImage;
    }

    public void setPartPreprocImage(HybridImage preprocImage) {
        this.preprocImage = preprocImage;
    }

    public HybridImage getPartPreprocImage() {
        return preprocImage;
    }

    public void setRecognition(String recognition) {
        this.recognition = recognition;
    }

    public String getRecognition() {
        return recognition;
    }

    public void clearImage() {
        // This releases the part image, the preprocessed image slots and every token's image, so
        // the next access rebuilds them. The cast expects the image source to be a PartImage, as
        // getPartImage creates.
        if (partImage != null) {
            ((PartImage) partImage).releaseImage();
            partImage = null;
        }
        if (preprocImage != null) {
            preprocImage.releaseSlots(-1, false);
            preprocImage = null;
        }
        if (myTokens != null) {
            for (TEDtoken token : myTokens.getChildren()) {
                ((Token) token).clearImage();
            }
        }
    }

    @Override
    public TEDline getParent() {
        return parent;
    }

    @Override
    public Iterable<TEDtoken> getChildren() {
        // Every token read first builds the tokens if needed, so the first getChildren, getChild,
        // keySet or size call can run the language model.
        createTokensFromConfmat();
        return myTokens.getChildren();
    }

    @Override
    public TEDtoken getChild(String id) {
        createTokensFromConfmat();
        return myTokens.getChild(id);
    }

    public Set<String> keySet() {
        createTokensFromConfmat();
        return myTokens.keySet();
    }

    @Override
    public int size() {
        createTokensFromConfmat();
        return myTokens.size();
    }

    public int numWordToken() {
        createTokensFromConfmat();
        int count = 0;
        for (TEDtoken token : myTokens.getChildren()) {
            count = ((Token) token).isWordToken() ? count + 1 : count;
        }
        return count;
    }

    /**
     * idx counts only word tokens, from zero. With tokens [word, non-word, word], idx 1 returns
     * the third token; an idx out of range returns null.
     */
    public TEDtoken getWordToken(int idx) {
        createTokensFromConfmat();
        int count = 0;
        TEDtoken myToken = null;
        for (TEDtoken token : myTokens.getChildren()) {
            if (!((Token) token).isWordToken()) {
                continue;
            }
            if (count == idx) {
                myToken = token;
                break;
            }
            count++;
        }
        return myToken;
    }

    @Override
    public void clear() {
        // The emptied container is kept, so later reads see no tokens instead of rebuilding them.
        if (myTokens != null) {
            myTokens.clear();
        }
    }

    public void addChildren(TEDtoken child) {
        // Creating the container here also stops createTokensFromConfmat from building tokens
        // later, because it only runs while myTokens is null.
        if (myTokens == null) {
            myTokens = new Parent<>();
        }
        myTokens.addChildren(child);
    }

    @Override
    public TEDtoken addChild(Polygon2DInt pdi, double angle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean remove(String key) {
        return myTokens != null ? myTokens.remove(key) : false;
    }

    public boolean hasToken() {
        // True once the token container exists, even if it is empty.
        return myTokens != null;
    }

    @Override
    public void polygonChanged(TEDpolygon poly) {

    }

    public WritingDecoderDev getWDec() {
        return (WritingDecoderDev) (((Document) parent.getPage().getParent()).getOrganizer().getWDec(this));
    }

    public HybridImage getPreprocImage() {
        // Runs the decoder network's preprocessing on the part image on every call, without
        // storing the output in preprocImage.
        return ((SNetwork) ((WritingDecoderDev) ((Document) parent.getPage().getParent()).getOrganizer().getWDec(this)).getNetwork()).getPreProc().preProcess(getHybridImage());
    }

    public void createTokens() {
        // Here the organizer's language model decodes the part image, while
        // createTokensFromConfmat decodes a cached matrix. The container is set before decoding,
        // so a missing result leaves an empty token list that is never retried.
        if (myTokens == null) {
            int counter = 0;
            myTokens = new Parent<>();
            ILangMod langmod = ((Document) getPage().getParent()).getOrganizer().getLangMod(this);
            langmod.setInput(getPartImage());
            langmod.update();
            IWritingDecoder wdec = langmod.getWritingDecoder();
            ILangMod.ResultInfo res = langmod.getResult();
            if (res == null) {
                LOG.log(Logger2.WARN, "no result from langmod to create token");
            } else {
                List<ILangMod.ILangModGroup> roots = res.getChildren();
                // Groups are sorted by start position, so token ids T0, T1 and so on follow their
                // order along the line.
                Collections.sort(roots, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        ILangMod.ILangModGroup g0 = (ILangMod.ILangModGroup) arg0;
                        ILangMod.ILangModGroup g1 = (ILangMod.ILangModGroup) arg1;
                        return Integer.compare(g0.getStart(), g1.getStart());
                    }
                });
                for (ILangMod.ILangModGroup group : roots) {
                    // Relative bounds are scaled by the decoder length: startRel 0.25 and endRel
                    // 0.5 with length 200 give 50 and 100. The crop is taken from the parent
                    // line's polygon, not from this part's own polygon.
                    int start = (int) Math.round(group.getStartRel() * wdec.getLength());
                    int end = (int) Math.round(group.getEndRel() * wdec.getLength());
                    Polygon2DInt root_pdi = IdUtils.cropPolygon(parent.getPolygon().getPolygon(), start, end, wdec.getLength());
                    myTokens.addChildren(new Token(getID() + ".T" + counter, this, root_pdi, group));
                    counter++;
                }
            }
        }
    }

    public void setLangMod(LangMod mod) {
        langMod = mod;
    }

    public void setWritingDecoder(IWritingDecoder wd) {
        wdec = wd;
    }

    public void createTokensFromConfmat() {
        if (myTokens == null) {
            int counter = 0;
            myTokens = new Parent<>();
            if (wdec == null) {
                // no decoder given, fall back to a language model with default parameters
                langMod = new LangMod();
                langMod.setParamSet(langMod.getDefaultParamSet(new ParamSet()));
                langMod.init();
                wdec = langMod.getWritingDecoder();
            } else if (langMod == null) {
                // a decoder given without a language model is wrapped in one
                langMod = new LangMod(wdec);
            }

            // The matrix comes from the two fixed cache keys, and a null from that lookup is
            // passed to the model unchanged.
            langMod.setConfMat(getConfMatWatsonMockup());
            ILangMod.ResultInfo res = langMod.getResult();
            if (res == null) {
                LOG.log(Logger2.WARN, "no result from langmod to create token");
            } else {
                List<ILangMod.ILangModGroup> roots = res.getChildren();
                Collections.sort(roots, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        ILangMod.ILangModGroup g0 = (ILangMod.ILangModGroup) arg0;
                        ILangMod.ILangModGroup g1 = (ILangMod.ILangModGroup) arg1;
                        return Integer.compare(g0.getStart(), g1.getStart());
                    }
                });
                // Tokens are scaled, cropped and numbered the same way as in createTokens, with
                // the length taken from wdec as chosen above.
                for (ILangMod.ILangModGroup group : roots) {
                    int start = (int) Math.round(group.getStartRel() * wdec.getLength());
                    int end = (int) Math.round(group.getEndRel() * wdec.getLength());
                    Polygon2DInt root_pdi = IdUtils.cropPolygon(parent.getPolygon().getPolygon(), start, end, wdec.getLength());
                    myTokens.addChildren(new Token(getID() + ".T" + counter, this, root_pdi, group));
                    counter++;
                }
            }
        }
    }

}
