/*
 * Abstract base for a recognition configuration that builds and holds, by key, line finders,
 * writing decoders, one language model per decoder, and image preprocessors named in string
 * parameters. getDefaultParamSet parses each "key,classname;key,classname" parameter, loads a
 * handler per entry, merges its default parameters and registers it; the first entry of each kind
 * is also registered under "DEFAULT". setParamSet, setTerminate and init forward to every
 * registered component except that alias, so each object is handled once. Lookups choose a decoder
 * or language model from an element's "spec.type" property and point it at the page's ConfMat
 * cache. getDeepCopy shows the required order: getDefaultParamSet, then setParamSet, then init.
 */
package de.seltarel.ted_base;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.api.types.TEDpage;
import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.seltarel.ted.types.Base;
import de.seltarel.ted.types.Block;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.IBlockLanguageModel;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.types.Part;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.writingdecoder.WritingDecoder;
import de.evdetix.citlab.langmod.LangMod;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class OrganizerBase extends ParamSetHandlerAbstract implements WritingConfig {

    // <editor-fold defaultstate="collapsed" desc="P/C/M">
    public static final String P_NETNAMES = "writingdecoder_netnames";
    public static final String P_PREPROCS = "preproc_classnames";
    public static final String P_TEXTFINDERCLASSNAMES = "textfinder_classnames";
    public static final String P_USELANGMOD = "useLangmod";
// </editor-fold>

    protected Set<String> specifiedKeys;
    protected Set<String> specifiedPropeties;
    private String netNames;
    private String preProcClassnames;
    private String textFinderClassnames;

    /**
     * Insertion-ordered maps keep components in configuration order, with the DEFAULT alias first.
     */
    private final LinkedHashMap<String, LineFinder> textFinders = new LinkedHashMap<>();
    private final LinkedHashMap<String, IWritingDecoder> writingDecoders = new LinkedHashMap<>();
    private final LinkedHashMap<String, ILangMod> langMods = new LinkedHashMap<>();
    private final LinkedHashMap<String, IImagePreProcess> preProcs = new LinkedHashMap<>();
    private boolean useLangMod = false;
    private boolean useTextclassifier = true;

    /**
     * Alias key for the first component registered in each map; it refers to the same object as
     * that component's own key.
     */
    private final String defaultKey = "DEFAULT";
    /**
     * A decoder configured under this key serves as the text classifier in getTextClassifier.
     */
    public String textClassifierKey = "textClassifier";

    @Override
    public ParamSet getDefaultParamSet(ParamSet _paramSet) {
        // paa holds the working parameter set only for this call and is reset to null before
        // returning.
        paa.setParamSet(_paramSet);

        paa.setParam(
            new Param(P_USELANGMOD, "use langmod", useLangMod),
            false);

        // text finders
        {
            paa.setParam(
                new Param(P_TEXTFINDERCLASSNAMES, "semicolon-sperated classnames for ITextFinder implementations, i.e. key1,classname1;key2,classname2", textFinderClassnames),
                false);
            String tmp = paa.getParam(P_TEXTFINDERCLASSNAMES).getString();
            if (!tmp.isEmpty()) {
                // Entries are separated by ";" and key from class by ","; each entry needs a
                // comma, otherwise rp[1] throws ArrayIndexOutOfBoundsException.
                String[] parts = tmp.split(";");
                for (String str : parts) {
                    String[] rp = str.split(",");
                    IParamSetHandler pSetHandler = this.loadIParamSetHandler(rp[0], rp[1], getClass().getName(), getParamPrefix() + "textfinders/");
                    // Each handler adds its own defaults to the accumulating set, which becomes
                    // the base for the next entry.
                    paa.setParamSet(pSetHandler.getDefaultParamSet(paa.getParamSet()));
                    // Example: "a,X;b,Y" yields DEFAULT→X, a→X, b→Y; a repeated key replaces the
                    // earlier entry.
                    if (this.textFinders.isEmpty()) {
                        this.textFinders.put(defaultKey, (LineFinder) pSetHandler);
                    }
                    this.textFinders.put(rp[0], (LineFinder) pSetHandler);
                }
            }
        }

        // writing decoders + langmods
        {
            paa.setParam(
                new Param(P_NETNAMES, "comma-sperated path names for SNetworks, i.e. key1,netname1;key2,netname2", netNames),
                false);

            String tmp = paa.getParam(P_NETNAMES).getString();
            if (!tmp.isEmpty()) {
                String[] parts = tmp.split(";");
                for (String str : parts) {
                    String[] rp = str.split(",");
                    IParamSetHandler pSetHandler = this.loadIParamSetHandler(rp[0], rp[1], getClass().getName(), getParamPrefix() + "netnames/");
                    paa.setParamSet(pSetHandler.getDefaultParamSet(paa.getParamSet()));
                    if (this.writingDecoders.isEmpty()) {
                        this.writingDecoders.put(defaultKey, (IWritingDecoder) pSetHandler);
                    }
                    this.writingDecoders.put(rp[0], (IWritingDecoder) pSetHandler);

                    // Every decoder gets its own LangMod wrapping it, with parameters under
                    // "netnames/<key>/langMod/".
                    LangMod langMod = new LangMod((IWritingDecoder) pSetHandler);
                    langMod.setParamPrefix(getParamPrefix() + "netnames/" + rp[0] + "/" + "langMod/");
                    paa.setParamSet(langMod.getDefaultParamSet(paa.getParamSet()));
                    if (this.langMods.isEmpty()) {
                        this.langMods.put(defaultKey, langMod);
                    }
                    this.langMods.put(rp[0], langMod);
                    
                }
            }
        }

        // preprocessors
        {
            paa.setParam(
                new Param(P_PREPROCS, "semicolon-sperated classnames for IImagePreProcess implementations, i.e. key1,classname1;key2,classname2", preProcClassnames),
                false);
            String tmp = paa.getParam(P_PREPROCS).getString();
            if (!tmp.isEmpty()) {
                String[] parts = tmp.split(";");
                for (String str : parts) {
                    String[] rp = str.split(",");
                    IParamSetHandler pSetHandler = this.loadIParamSetHandler(rp[0], rp[1], getClass().getName(), getParamPrefix() + "preprocs/");
                    paa.setParamSet(pSetHandler.getDefaultParamSet(paa.getParamSet()));
                    if (this.preProcs.isEmpty()) {
                        this.preProcs.put(defaultKey, (IImagePreProcess) pSetHandler);
                    }
                    this.preProcs.put(rp[0], (IImagePreProcess) pSetHandler);
                }
            }
        }

        ParamSet ret = paa.getParamSet();
        paa.setParamSet(null);
        return ret;
    }

    @Override
    public void setParamSet(ParamSet _paramSet) {
        // The parent's set is applied first, then the same set is passed to every component.
        super.setParamSet(_paramSet);

        // DEFAULT is skipped because it is the same object as the first key, which would otherwise
        // be handled twice.
        for (String str : this.textFinders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.textFinders.get(str).setParamSet(_paramSet);
        }

        for (String str : this.writingDecoders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.writingDecoders.get(str).setParamSet(_paramSet);
        }

        for (String str : this.langMods.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.langMods.get(str).setParamSet(_paramSet);
        }

        for (String str : this.preProcs.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.preProcs.get(str).setParamSet(_paramSet);
        }
    }

    @Override
    public void setTerminate(boolean _terminate) {
        super.setTerminate(_terminate);

        for (String str : this.textFinders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.textFinders.get(str).setTerminate(_terminate);
        }

        for (String str : this.writingDecoders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.writingDecoders.get(str).setTerminate(_terminate);
        }

        for (String str : this.langMods.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.langMods.get(str).setTerminate(_terminate);
        }

        for (String str : this.preProcs.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            this.preProcs.get(str).setTerminate(_terminate);
        }
    }

    @Override
    public void init() {
        // Runs first so the subclass can fill the specified keys and properties before components
        // initialise.
        specifyProperties();

        for (String str : textFinders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            textFinders.get(str).init();
        }

        for (String str : writingDecoders.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            IWritingDecoder decoder = writingDecoders.get(str);
            // The cache-only flag reaches only WritingDecoder instances and must be set before
            // init, so useOnlyCacheNetworks has to be called before this method.
            if (decoder instanceof WritingDecoder) {
                ((WritingDecoder) decoder).useOnlyCacheNetworks(onlyCacheNetworks);
            }
            decoder.init();
        }

        for (String str : langMods.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            langMods.get(str).init();
        }

        for (String str : preProcs.keySet()) {
            if (str.equals(defaultKey)) {
                continue;
            }
            preProcs.get(str).init();
        }

        // The language-model switch is read from the parameters only here, so getLangMod returns
        // null until init has run with useLangmod enabled.
        useLangMod = paa.getParam(P_USELANGMOD).getBoolean();
        useLangMod = paa.getParam(P_USELANGMOD).getBoolean();
    }

    public void triggerLoadNetworks() {
        // values() includes the DEFAULT alias, so the first decoder receives the trigger twice.
        for (IWritingDecoder dec : writingDecoders.values()) {
            if (dec instanceof WritingDecoder) {
                ((WritingDecoder) dec).triggerLoadNetwork();
            }
        }
    }

    private boolean onlyCacheNetworks = false;

    public void useOnlyCacheNetworks(boolean useCacheOnly) {
        onlyCacheNetworks = useCacheOnly;
    }

    @Override
    public IWritingDecoder getWDec(Part part) {
        return getWDec((Base) part);
    }

    @Override
    public IWritingDecoder getWDec(Base b) {
        IWritingDecoder ret;

        // The element's "spec.type" property selects the decoder; it is required, and "DEFAULT"
        // selects the first configured one.
        if (!b.hasProperties("spec.type")) {
            throw new IllegalArgumentException("must specify type");
        }

        ret = writingDecoders.get((String) b.getProperty("spec.type"));

        if (ret == null) {
            throw new IllegalArgumentException("spec.type unknown: " + b.getProperty("spec.type"));
        }

        // Decoders are shared between elements, so every lookup re-points the cache to the current
        // page; with no page the previous cache stays set.
        TEDpage tmpPage = IdUtils.pageOf(b);
        if (tmpPage != null) {
            ret.setCache(((Page) tmpPage).getConfMatCache());
        }

        return ret;
    }

    public void useTextClassifier(boolean useThis) {
        this.useTextclassifier = useThis;
    }

    @Override
    public IWritingDecoder getTextClassifier(Part part) {
        IWritingDecoder ret;
        // Returns null when the classifier is switched off or no decoder is registered under
        // textClassifierKey.
        if (!useTextclassifier) {
            ret = null;
        } else {
            ret = writingDecoders.get(textClassifierKey);
            if (ret == null) {
                ret = null;
            } else {
                TEDpage page = IdUtils.pageOf(part);
                if (page != null) {
                    ret.setCache(((Page) page).getConfMatCache());
                }
            }
        }

        return ret;
    }

    @Override
    public ILangMod getLangMod(Part p) {
        return getLangMod((Base) p);
    }

    public ILangMod getLangMod(Base part) {
        ILangMod ret;

        // When language models are off this returns null without checking spec.type.
        if (!useLangMod) {
            ret = null;
        } else {
            if (!part.hasProperties("spec.type")) {
                throw new IllegalArgumentException("must specify type");
            }
            ret = langMods.get((String) part.getProperty("spec.type"));
            if (ret == null) {
                throw new IllegalArgumentException("spec.type unknown: " + part.getProperty("spec.type"));
            }
            // The page cache is set on the decoder wrapped by the language model, the same decoder
            // getWDec returns for that key.
            TEDpage tmpPage = IdUtils.pageOf(part);
            if (tmpPage != null) {
                ((LangMod) ret).getWritingDecoder().setCache(((Page) tmpPage).getConfMatCache());
            }
        }

        return ret;
    }

    @Override
    public LineFinder getTextFinder(Page p) {
        // The page is not consulted; the first configured finder is returned, or null when none is
        // configured.
        return textFinders.get(defaultKey);
    }

    @Override
    public IImagePreProcess getImagePreProcessor(Document d) {
        return null;
    }

    @Override
    public IBlockLanguageModel getBlockLanguageModel(Block b) {
        return null;
    }
    
    public Set<String> getSpecifiedPropertyKeys() {
        if (specifiedKeys == null) {
            throw new IllegalStateException("no property keys specified");
        } else {
            // Returns a copy so callers cannot change the subclass's set.
            return new HashSet(specifiedKeys);
        }
    }

    @Override
    public Set<String> getSpecifiedProperties() {
        if (specifiedPropeties == null) {
            throw new IllegalStateException("no property keys specified");
        } else {
            return new HashSet(specifiedPropeties);
        }
    }
    
    /**
     * Builds a fresh instance of the given class through its no-arg constructor and replays the
     * configuration order: same prefix, defaults registered (which parses names and loads
     * components), the source's parameter set applied, then init. Reflection failures are rethrown
     * as RuntimeException.
     */
    public static RecoConfig getDeepCopy(RecoConfig toCopy, Class _class) {
        try {
            RecoConfig ret = (RecoConfig) _class.newInstance();
            ret.setParamPrefix(toCopy.getParamPrefix());
            ret.getDefaultParamSet(toCopy.getParamSet());
            ret.setParamSet(toCopy.getParamSet());
            ret.init();
            return ret;
        } catch (InstantiationException | IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Collection<IWritingDecoder> getWDecs() {
        // The live values view includes the DEFAULT alias, so the first decoder appears twice.
        return writingDecoders.values();
    }

    /**
     * Called at the start of init; implementations fill specifiedKeys and specifiedPropeties.
     */
    public abstract void specifyProperties();
}
