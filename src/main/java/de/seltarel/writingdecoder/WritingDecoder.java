/*
 * Runs a neural network that turns an image into a ConfMat, then decodes that matrix against word
 * lists through an inner IDecoder and against regular expressions through a RegexDecoder. A matrix
 * arrives either from setInput followed by update, or directly through setConfMat. Each decoding
 * call hands the active matrix usedCM to its decoder only once, tracked by decoderPrepared and
 * regexdecoderSet. useUpper swaps usedCM for an upper-case copy and clears both flags, and reset
 * clears everything. Results are wrapped in WordMatch, RegexResult and RegexMatch, which read
 * their values from the underlying match and from the scoring function.
 */
package de.seltarel.writingdecoder;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamTreeOrganizer;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.reco.types.SNetworkNoUniqueID;
import de.seltarel.writingdecoder.decoder.CTCbPPenalNaCLoop;
import de.seltarel.writingdecoder.decoder.CTCbPTrans;
import de.seltarel.writingdecoder.decoder.IDecoder;
import de.seltarel.writingdecoder.decoder.IDecoderOcc;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.DecodingBase;
import de.evdetix.citlab.decoding.PathDecoding;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.types.MatchPosAndWord;
import de.evdetix.citlab.decoding.types.MutableMatch;
import de.evdetix.citlab.regexdecoding.CompiledRegEx;
import de.evdetix.citlab.regexdecoding.RegexDecoder;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult.RegexEntry;
import de.evdetix.citlab.util.types.DictOccurrence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class WritingDecoder extends ParamTreeOrganizer implements IWritingDecoder {

    private static final long serialVersionUID = 1L;

    /**
     * The three timers are static, so every instance adds to the same totals. getBestResults
     * brackets its dictionary setup, its dynamic limit and its matching phases with them.
     */
    private static StopWatch dictTimer = new StopWatch();

    private static StopWatch matchTimer = new StopWatch();

    private static StopWatch dynLimitTimer = new StopWatch();

    /**
     * An empty name means there is no network file. Loading then either only logs or installs an
     * SNetworkNoUniqueID placeholder, depending on the printWarnings flag.
     */
    @ParamAnnotation(alias = "netfilename", description = "path to ISNetwork")
    private String netfilename = "";

    /**
     * Instance field initializers run before the constructor body, so decoderClassname already
     * holds its default here; with isOccurrence true it becomes
     * "de.seltarel.writingdecoder.decoder.CTCbPPenalNaCLoopOcc".
     */
    public WritingDecoder(String filename, boolean isOccurrence) {
        if (isOccurrence) {
            this.decoderClassname += "Occ";
        }
        this.netfilename = filename;
        this.addReflection(this, WritingDecoder.class);
    }

    public WritingDecoder(boolean isOccurrence) {
        this("", isOccurrence);
    }

    public WritingDecoder(String filename) {
        this(filename, false);
    }

    /**
     * Same as WritingDecoder("", false): no network file and the standard decoder class.
     */
    public WritingDecoder() {
        this("");
    }

    @ParamAnnotation(alias = "decoderClassname", description = "classname for inner decoder of type "
            + "de.seltarel.writingdecoder.decoder.IDecoder", memberField = "decoder")
    private String decoderClassname = "de.seltarel.writingdecoder.decoder.CTCbPPenalNaCLoop";

    @ParamAnnotation(alias = "addOOV", description = "add oov case to best match method calls")
    private boolean addOOV = false;

    /**
     * When true, getBestResults derives a cost bound from the dictionary words next to the best
     * path. Only the getMatchPosCostStd branch uses that bound.
     */
    @ParamAnnotation(alias = "calcDynLimit", description = "calc dynamic limit")
    private boolean calcDynLimit = false;

    /**
     * Added to the neighbour-based cost, so with offset 1.0 a neighbour cost of 9.0 admits matches
     * up to about 10.0 before the norm correction.
     */
    @ParamAnnotation(alias = "limitOffset", description = "offset to calculated limit")
    private double limitOffset = 1.0;

    /**
     * inner decoder
     */
    protected IDecoder decoder;

    /**
     * flag to check if inner decoder is prepared for a decoding
     */
    private transient boolean decoderPrepared = false;

    /**
     * nac loop for regex grf transitions
     */
    @ParamAnnotation(alias = "regexNacLoop", description = "regex nac loop transition prob")
    private double regexNacLoop = 1.0;

    /**
     * flag to check if the regex decoder got the current ConfMat
     */
    transient boolean regexdecoderSet = false;

    /**
     * classname of the sorting function for decoding results
     */
    @ParamAnnotation(alias = "sortingFunction", description = "classname for sorting function", memberField = "sf")
    private String sortingFunction = "de.evdetix.citlab.util.sortfct.SortFunctionOOVPrior";

    /**
     * classname of the scoring function for decoding results
     */
    @ParamAnnotation(alias = "scoringFunction", description = "classname for scoring function", memberField = "scf")
    private String scoringFunction = "de.evdetix.citlab.util.scorefct.ScoreFunctionExp";

    protected transient LinkedHashMap<Collection<String>, LinkedHashMap<String, Double>> dictOccMap;
    /**
     * Turns a match into the confidence reported by WordMatch.getConfidence and by the getScore
     * overloads.
     */
    protected IScoringFunction scf;

    /**
     * Filled by setDict and keyed by the dictionary's toString value, not by the name passed in;
     * hasDict looks names up here.
     */
    private transient LinkedHashMap<String, RegexDecoder.Dict> dicts;
    /**
     * Receives setDict(dict) before every dictionary match, so it always describes the dictionary
     * currently being searched.
     */
    protected ISortingFunction sf;

    /**
     * Set in init; until init has run, the OOV branches of getBestResult and getBestResults would
     * sort with a null comparator.
     */
    private transient Comparator resultComparator;

    /**
     * When true, loading skips the named network file and goes straight to the .cdy variant. It
     * must be set before the network is loaded to have any effect.
     */
    private boolean useOnlyCacheNetworks = false;

    @Override
    public void init() {
        // super.init runs first so parameter-driven members are set up before the network and
        // decoder below are used; decoder is not assigned anywhere in this class before
        // decoder.init is called.
        super.init();

        // A missing parameter set is only logged; initialisation continues.
        if (paa.getParamSet() == null) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.ERROR, "no paramset available");
        }

        // Any value of the property defers loading, including an empty one. network then stays
        // null until triggerLoadNetwork, setCache, getNetworkUniqueID, setInput or update loads
        // it.
        if (System.getProperty("NETWORK_LOAD_ONDEMAND") != null) {
            Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "load neural networks only on demand");
        } else {
            loadNetwork(true);
        }

        // The regex decoder and the inner decoder get the same shortMode, so both work on the same
        // kind of matrix representation.
        this.regexdecoder = new RegexDecoder(shortMode);
        this.regexdecoder.enableGraphCache();
        this.dicts = new LinkedHashMap();
        this.decoder.enableShort(shortMode);
        this.decoder.init();
        // Orders results by ascending getScore, so index 0 holds the lowest sorting cost and the
        // last element is the first to be dropped.
        resultComparator = new Comparator() {

            @Override
            public final int compare(final Object o1, final Object o2) {
                final BestResult wm1 = (BestResult) o1;
                final BestResult wm2 = (BestResult) o2;
                return Double.compare(wm1.getScore(), wm2.getScore());
            }
        };
    }

    /**
     * Null until one of the load paths runs; replaced, not reused, when getUninitializedNetwork
     * reloads from a file.
     */
    ISNetwork network;

    /**
     * cm is the matrix from the network or setConfMat; usedCM is what all decoding reads, either
     * cm or upperCM; upperCM is built at most once per matrix by useUpper.
     */
    transient ConfMat cm;
    transient ConfMat usedCM;
    transient ConfMat upperCM;

    /**
     * Boolean.getBoolean is true only when the system property calc.short equals "true", ignoring
     * case. It is read once per instance when the object is created.
     */
    private final boolean shortMode = Boolean.getBoolean("calc.short");

    static {
        Timings.addListener(new Timings.TimingListener() {

        });
    }

    transient RegexDecoder regexdecoder;

    /**
     * @return the current ConfMat or null if none is set
     */
    @Override
    public ConfMat getConfMat() {
        return cm;
    }

    @Override
    public void setConfMat(ConfMat cm) {
        // reset runs first so decoderPrepared, regexdecoderSet and upperCM from the previous
        // matrix cannot leak into the new one.
        Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "use given ConfMat");
        reset();
        this.cm = cm;
        this.usedCM = this.cm;
    }

    public ISortingFunction getSortingFunction() {
        return this.sf;
    }

    public void setSortingFunction(ISortingFunction sf) {
        this.sf = sf;

    }

    public IScoringFunction getScoringFunction() {
        return this.scf;
    }

    public void setScoringFunction(IScoringFunction scf) {
        this.scf = scf;
    }

    /**
     * Only read while loading, so changing it after the network exists has no effect until a
     * reload.
     */
    public void useOnlyCacheNetworks(boolean flag) {
        this.useOnlyCacheNetworks = flag;
    }

    /**
     * Loads with printWarnings true, so an empty filename only logs and network stays null.
     */
    public void triggerLoadNetwork() {
        if (network == null) {
            loadNetwork(true);
        }
    }

    /**
     * Follows the same load steps as loadNetwork but never calls init on the network. With a
     * filename set it always reloads from disk, even when a network already exists. With an empty
     * filename and printWarnings true it returns the existing network, which may be null.
     */
    public ISNetwork getUninitializedNetwork(boolean printWarnings) {
        final ISNetwork loadedNetwork = network;
        if (loadedNetwork != null) {
            loadedNetwork.setParamPrefix(this.getParamPrefix() + "network/");
            loadedNetwork.setParamSet(loadedNetwork.getDefaultParamSet(new ParamSet()));
        }

        if (netfilename.isEmpty()) {
            if (printWarnings) {
                Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "empty network filename set");
            } else {
                network = new SNetworkNoUniqueID("SNetworkNoUniqueID");
            }
        } else {
            try {
                if (!useOnlyCacheNetworks) {
                    network = (ISNetwork) Serializer.loadObject(this.netfilename);
                } else {
                    Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "loading only cache dummy");
                }
                // Fallback path: "model.sprnn" becomes "model.cdy" and "model.tf" becomes
                // "model.cdy". String.replace changes every occurrence in the whole path, not only
                // the suffix.
                if (network == null) {
                    Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "could not load .sprnn or .tf file, try to load .cdy file (Cache Dummy)");
                    network = (ISNetwork) Serializer.loadObject(this.netfilename.replace(".sprnn", ".cdy").replace(".tf", ".cdy"));
                    if (network == null) {
                        throw new IOException("could not load network for filename " + this.netfilename);
                    }
                }

            } catch (IOException | ClassNotFoundException ex) {
                Logger2.forTag(this.getClass().getName()).logThrowable(Logger2.ERROR, "could not load network; "
                        + "reason: " + ex.getMessage(), ex);
                // Checked load failures surface as RuntimeException, so callers such as update and
                // setInput declare nothing.
                throw new RuntimeException(ex);
            }
            if (network != null) {
                network.setParamPrefix(this.getParamPrefix() + "network/");
                network.setParamSet(network.getDefaultParamSet(new ParamSet()));
            }
        }
        return network;

    }

    /**
     * Loads or reloads the network and initialises it. Callers that need a usable object right
     * away (setCache, getNetworkUniqueID, setInput, update) pass false, so an empty filename
     * yields an SNetworkNoUniqueID placeholder instead of leaving network null.
     */
    private void loadNetwork(boolean printWarnings) {
        final ISNetwork loadedNetwork = network;
        if (loadedNetwork != null) {
            loadedNetwork.setParamPrefix(this.getParamPrefix() + "network/");
            loadedNetwork.setParamSet(loadedNetwork.getDefaultParamSet(new ParamSet()));
            // An existing network is reconfigured and initialised here even when a non-empty
            // filename then replaces it below.
            loadedNetwork.init();
        }

        if (netfilename.isEmpty()) {
            if (printWarnings) {
                Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "empty network filename set");
            } else {
                network = new SNetworkNoUniqueID("SNetworkNoUniqueID");
            }
        } else {
            try {
                if (!useOnlyCacheNetworks) {
                    network = (ISNetwork) Serializer.loadObject(this.netfilename);
                } else {
                    Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "loading only cache dummy");
                }
                if (network == null) {
                    Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "could not load .sprnn or .tf file, try to load .cdy file (Cache Dummy)");
                    network = (ISNetwork) Serializer.loadObject(this.netfilename.replace(".sprnn", ".cdy").replace(".tf", ".cdy"));
                    if (network == null) {
                        throw new IOException("could not load network for filename " + this.netfilename);
                    }
                }

            } catch (IOException | ClassNotFoundException ex) {
                Logger2.forTag(this.getClass().getName()).logThrowable(Logger2.ERROR, "could not load network; "
                        + "reason: " + ex.getMessage(), ex);
                throw new RuntimeException(ex);
            }
            if (network != null) {
                network.setParamPrefix(this.getParamPrefix() + "network/");
                network.setParamSet(network.getDefaultParamSet(new ParamSet()));
                // Every path that gets here with a network calls init after the parameter set is
                // installed; getUninitializedNetwork skips this call.
                network.init();
            }
        }
        
    }

    @Override
    public void setCache(final Object cache) {
        if (network == null) {
            loadNetwork(false);
        }
        // The cache must be an ISNetwork.ConfMatCache; any other type fails with a ClassCastException.
        network.setCache((ISNetwork.ConfMatCache) cache);
    }

    @Override
    public String getNetworkUniqueID() {
        if (network == null) {
            loadNetwork(false);
        }
        return network.getUniqueId();
    }

    @Override
    public void setInput(ImageSource iSource) {
        // Dropping the old matrix comes first; the new ConfMat exists only after update has run
        // the network on this input.
        reset();
        if (network == null) {
            loadNetwork(false);
        }
        network.setInput(iSource);
    }

    @Override
    public void update() {
        if (network == null) {
            loadNetwork(false);
        }
        // update must follow setInput. It replaces cm and usedCM but leaves decoderPrepared,
        // regexdecoderSet and upperCM as they are.
        network.update();
        cm = network.getConfMat();
        usedCM = cm;
    }

    @Override
    public String getBestPath() {
        // The inner decoder receives usedCM lazily on first use and keeps it until reset or
        // useUpper clears the flag.
        if (decoderPrepared == false) {
            decoder.setInput(usedCM);
            decoderPrepared = true;
        }
        return decoder.getBestPath();
    }

    @Override
    public String getBestPathSubstr(int start, int end) {
        final String path = getBestPath();
        // start and end index the best path; bounds outside it throw StringIndexOutOfBoundsException.
        return path.substring(start, end);
    }

    @Override
    public String getString(String path) {
        // Maps a path over the matrix's symbols to readable text with usedCM. getBestResult and
        // getBestResults use it to turn the raw best path into an OOV word.
        return usedCM.getString(path);
    }

    @Override
    public int getLength() {
        return usedCM.getLength();
    }

    @Override
    public double getCostAbs(String path, int start, int end) {
        if (decoderPrepared == false) {
            decoder.setInput(usedCM);
            decoderPrepared = true;
        }
        // Double.MAX_VALUE is passed as the cost bound, so the decoder gets no cutoff for this
        // single path.
        return decoder.getCostAbs(path, start, end, Double.MAX_VALUE);
    }

    @Override
    public double getCostAbs(String path) {
        // Scores the path over the whole matrix, from index 0 to usedCM.getLength().
        return getCostAbs(path, 0, usedCM.getLength());
    }

    public double getScore(IDecodingType type) {
        return this.scf.getScore(type);
    }

    @Override
    public double getScore(String path) {
        return getScore(path, 0, usedCM.getLength());
    }

    @Override
    public double getScore(String path, int start, int end) {
        // The same absolute cost fills both cost fields of the match, labelled DICT_ENTRY, so the
        // scoring function sees it like a dictionary hit.
        final double cost = getCostAbs(path, start, end);
        MutableMatch wm = new MutableMatch();
        wm.set(path, start, end, path, cost, cost, IDecodingType.Label.DICT_ENTRY);
        return this.scf.getScore(wm);
    }

    @Deprecated
    @Override
    public BestResult getBestResult(Collection<String> dict) {
        return getBestResult(dict, 0, usedCM.getLength());
    }

    @Deprecated
    @Override
    public BestResult getBestResult(Collection<String> dict, int start, int end) {
        // The plain collection is wrapped in a DictOccurrence so old callers reach the
        // occurrence-based path.
        return getBestResult(new DictOccurrence(dict), start, end);
    }

    @Override
    public BestResult getBestResult(DictOccurrenceBase dict) {
        return getBestResult(dict, 0, usedCM.getLength());
    }

    @Override
    public BestResult getBestResult(DictOccurrenceBase dict, int start, int end) {
        return getBestResult(dict, start, end, sf, this.scf);
    }

    /**
     * Returns the single best dictionary word in [start, end), or null when the matrix is empty or
     * nothing matched and no OOV entry was added. With addOOV, the raw best-path text competes as
     * a RAW_ENTRY when it is not in the dictionary, and the lower sorting cost wins.
     */
    public BestResult getBestResult(DictOccurrenceBase dict, int start, int end, ISortingFunction sf, IScoringFunction scf) {
        if (usedCM.getLength() == 0) {
            return null;
        }
        if (decoderPrepared == false) {
            decoder.setInput(usedCM);
            decoderPrepared = true;
        }


        if (sf != null) {
            sf.setDict(dict);
        }

        DecodingMatch[] ms;
        // The occurrence decoder takes no cost bound; the standard one gets Double.MAX_VALUE, so
        // neither prunes here.
        if (decoder instanceof IDecoderOcc) {
            ms = ((IDecoderOcc) decoder).getMatchPosCostOcc(dict.getDict(), start, end, new MatchPosAndWord[1], sf);
        } else {
            ms = decoder.getMatchPosCostStd(dict.getDict(), start, end, Double.MAX_VALUE, new MatchPosAndWord[1], sf);
        }

        List<BestResult> results = new LinkedList<>();

        // The decoder may return null or leave the single slot empty when no word fits.
        if (ms != null && ms[0] != null && ms[0].getWord() != null) {
            results.add(new WordMatch(ms[0], scf));
        }

        if (addOOV) {
            String best = getBestPathSubstr(start, end);
            best = getString(best);

            // A best-path text already in the dictionary adds no OOV entry, because the dictionary
            // match already covers it.
            if (dict.getDict().contains(best) == false) {
                final double costAbs = getCostAbs(best, start, end);
                final MatchPosAndWord oovResult = new MatchPosAndWord(costAbs, costAbs, best, best, start, end, IDecodingType.Label.RAW_ENTRY, sf);
                results.add(new WordMatch(oovResult, scf));
                // Example: dictionary match with sorting cost 3.2 and OOV with 2.5 sort to [2.5,
                // 3.2]; the size is 2 > 1, so 3.2 is dropped and the OOV word is returned. A lone
                // OOV entry is kept.
                Collections.sort(results, resultComparator);
                if (results.size() > 1) {
                    results.remove(results.size() - 1);
                }
            }
        }
        return (results.isEmpty()) ? null : results.get(0);
    }

    @Deprecated
    @Override
    public List<BestResult> getBestResults(Collection<String> dict, int maxResults) {
        return getBestResults(dict, 0, usedCM.getLength(), maxResults);
    }

    @Deprecated
    @Override
    public List<BestResult> getBestResults(Collection<String> dict, int start, int end, int MaxResults) {
        return getBestResults(new DictOccurrence(dict), start, end, MaxResults);
    }

    @Override
    public List<BestResult> getBestResults(DictOccurrenceBase dict, int maxResults) {
        return getBestResults(dict, 0, usedCM.getLength(), maxResults);
    }

    @Override
    public List<BestResult> getBestResults(DictOccurrenceBase dict, int start, int end, int maxResults) {
        return getBestResults(dict, start, end, maxResults, sf, this.scf);
    }

    /**
     * Like getBestResult but with up to maxResults slots. Without addOOV the list keeps the order
     * in which the decoder filled its array and is not re-sorted here. It returns null, not an
     * empty list, when the matrix is empty.
     */
    public List<BestResult> getBestResults(DictOccurrenceBase dict, int start, int end, int maxResults, ISortingFunction sf, IScoringFunction scf) {

        if (usedCM.getLength() == 0) {
            return null;
        }
        if (decoderPrepared == false) {
            decoder.setInput(usedCM);
            decoderPrepared = true;
        }
        Timings.startTiming(dictTimer);
        if (sf != null) {
            sf.setDict(dict);
        }
        Timings.stopTiming(dictTimer);

        Timings.startTiming(dynLimitTimer);

        double costabs = Double.MAX_VALUE;

        // Builds a cost bound from the dictionary words next to the best-path text.
        // Collections.binarySearch needs dict.getDict() to be in natural String order; otherwise
        // the neighbours are arbitrary.
        if (calcDynLimit) {
            final String bestPath = decoder.getBestPath();
            final ConfMat cm = usedCM;
            final IDecoder decoder = this.decoder;

            final LinkedList<String> list = new LinkedList(dict.getDict());
            // Example: list [apple, melon, pear] and best text "lemon" give -2, which
            // getCostForIdx turns into insertion point 1, so "apple" and "melon" become the
            // neighbours.
            final int idx = Collections.binarySearch(list, cm.getString(bestPath.substring(start, end)).trim());
            double calcCostAbs = getCostForIdx(decoder, list, start, end, idx);

            // With calc.short the data box is a ShortMatDecoder, which holds no probability matrix.
            final DecodingBase box = decoder.getDataBox();
            final double[][] probs = (box instanceof PathDecoding) ? ((PathDecoding) box).matrix : null;
            final double costNorm;
            // Norm correction: a CTCbPPenalNaCLoop decoder's norm takes precedence, then a
            // CTCbPTrans norm, otherwise 0. probs may be null in short mode and is passed on as it
            // is.
            if (decoder instanceof CTCbPTrans) {
                final double idxNormValue = ((CTCbPTrans) decoder).getNorm(probs, start, end);
                costNorm = idxNormValue;
            } else {
                costNorm = 0;
            }

            double idxCorrection;
            if (decoder instanceof CTCbPPenalNaCLoop) {
                final double idxNormValue = ((CTCbPPenalNaCLoop) decoder).getNorm(probs, start, end);
                idxCorrection = idxNormValue;
            } else {
                idxCorrection = costNorm;
            }
            // Example: neighbour cost 12.0, correction 4.0 and offset 1.0 give a bound of 9.0.
            // When getCostForIdx returns Double.MAX_VALUE, adding or subtracting such small values
            // leaves the bound at Double.MAX_VALUE in double arithmetic.
            costabs = calcCostAbs - idxCorrection + limitOffset;
        }

        Timings.stopTiming(dynLimitTimer);

        Timings.startTiming(matchTimer);
        DecodingMatch[] ms;
        if (decoder instanceof IDecoderOcc) {
            ms = ((IDecoderOcc) decoder).getMatchPosCostOcc(dict.getDict(), start, end, new MatchPosAndWord[maxResults], sf);
        } else {
            ms = decoder.getMatchPosCostStd(dict.getDict(), start, end, costabs, new MatchPosAndWord[maxResults], sf);
        }
        Timings.stopTiming(matchTimer);

        List<BestResult> results = new LinkedList<>();

        // The array has maxResults slots; unfilled slots are null and are skipped.
        int length = ms.length;
        for (int i = 0; i < length; i++) {
            DecodingMatch m = ms[i];
            if (m != null && m.getWord() != null) {
                results.add(new WordMatch(m, scf));
            }
        }

        if (addOOV) {
            String best = getBestPathSubstr(start, end);
            best = getString(best);

            if (dict.getDict().contains(best) == false) {
                final double costAbs = getCostAbs(best, start, end);
                final MatchPosAndWord oovResult = new MatchPosAndWord(costAbs, costAbs, best, best, start, end, IDecodingType.Label.RAW_ENTRY, sf);
                results.add(new WordMatch(oovResult, scf));
                Collections.sort(results, resultComparator);
                // Only one entry is added, so one removal restores the cap as long as the decoder
                // returned at most maxResults matches.
                if (results.size() > maxResults) {
                    results.remove(results.size() - 1);
                }

            }
        }
        return results;
    }

    /**
     * Returns the lower cost of the two words that surround idx, a raw Collections.binarySearch
     * result, in the sorted list. A negative idx becomes the insertion point -idx-1. An exact hit
     * at idx compares the word itself with the word before it.
     */
    public double getCostForIdx(IDecoder decoder, final List<String> list, final int start, final int end, int idx) {
        double idxCost = Double.MAX_VALUE;
        if (idx < 0) {
            idx = -idx - 1;
        }
        // Positions 0 and list.size() lack a word on one side, so only a warning is logged, with
        // NaC shown as '.', and Double.MAX_VALUE is returned. This also happens for an exact hit
        // on the first word.
        if ((idx == 0) || (idx == list.size())) {
            Logger2.forTag(this.getClass().getName())
                    .log(Logger2.WARN, "search index is " + idx + " [(" + start + "," + end + ") " + decoder.getBestPath().replace(ConfMat.NaC, '.') + "]");
        } else {
            final String candidateBefore = list.get(idx - 1);
            final String candidateAfter = list.get(idx);
            idxCost = Math.min(decoder.getCostAbs(candidateAfter, start, end, Double.MAX_VALUE), decoder.getCostAbs(candidateBefore, start, end, Double.MAX_VALUE));
        }
        return idxCost;
    }

    @Override
    public String setDict(String name, ArrayList<String> list) {
        // The returned key is the dictionary's toString value, and hasDict must be asked with that
        // key, not necessarily with name.
        final RegexDecoder.Dict createDict = regexdecoder.createDict(name, list);
        dicts.put(createDict.toString(), createDict);
        return createDict.toString();
    }

    @Override
    public boolean hasDict(String name) {
        return dicts.containsKey(name);
    }

    @Override
    public DecodedResult getDecodedResult(String patternString) {
        return getDecodedResult(patternString, 0, usedCM.getLength());
    }

    @Override
    public DecodedResult getDecodedResult(String patternString, int start, int end) {
        if (usedCM.getLength() == 0) {
            return null;
        }

        // The regex decoder receives usedCM only once per matrix; reset and useUpper clear the
        // flag.
        if (this.regexdecoderSet == false) {
            this.regexdecoder.setConfusion(this.usedCM);
            this.regexdecoderSet = true;
        }

        // The window limits the search to [start, end) for this and later decodes until it is set
        // again.
        this.regexdecoder.setWindow(start, end);
        final CompiledRegEx compile = this.regexdecoder.compile(patternString);
        // The NaC-to-NaC transition of this compiled pattern gets the regexNacLoop parameter as
        // its offset.
        compile.setTransitionOffset(ConfMat.NaC, ConfMat.NaC, this.regexNacLoop);
        RegexDecodingResult result = null;
        result = this.regexdecoder.decode(compile);

        if (result != null) {
            // The wrapper keeps the current sf and scf, so changing them later does not affect
            // results already returned.
            return new RegexResult(result, this.sf, this.scf);
        }
        return null;
    }

    /**
     * Returns the character sequence the inner decoder aligns with path in [start, end). It
     * returns "" for an empty matrix and null when the data box is not valid and no path could be
     * traced.
     */
    @Override
    public String getOptPath(String path, int start, int end) {
        if (usedCM.getLength() == 0) {
            return "";
        }
        if (decoderPrepared == false) {
            decoder.setInput(usedCM);
            decoderPrepared = true;
        }
        // Run only for its side effect: it fills the decoder's data box for this path, which is
        // read below.
        decoder.getCostAbs(path, start, end, Double.MAX_VALUE);

        final DecodingBase baseDecoder = decoder.getDataBox();
        if (baseDecoder.cachedPath == null) {

            if (baseDecoder.valid) {
                // The traced path has one entry per position from minPos to maxPos. The bounds
                // checks below only log; tracing still uses bounds[0] and bounds[1].
                int length = baseDecoder.maxPos - baseDecoder.minPos;
                if (baseDecoder.bounds[1] != baseDecoder.maxPos) {
                    Logger2.forTag(baseDecoder.getClass().getName()).log(Logger2.ERROR, "maxPos out of CM-Range. Reference = " + String.valueOf(baseDecoder.sequence));
                }
                if (baseDecoder.bounds[0] < baseDecoder.minPos) {
                    Logger2.forTag(baseDecoder.getClass().getName()).log(Logger2.ERROR, "minPos out of CM-Range");
                }
                if (baseDecoder.cachedPath == null) {
                    baseDecoder.cachedPath = new int[length];
                    baseDecoder.cachedPath = baseDecoder.tracePath(baseDecoder.cachedPath, length, baseDecoder.bounds[0], baseDecoder.bounds[1]);
                }

            }
            if (baseDecoder.cachedPath == null) {
                return null;
            }

        }
        final StringBuilder sb = new StringBuilder();
        for (int i : baseDecoder.cachedPath) {
            // Each index is mapped through charMap, and only the first character of each symbol is
            // kept.
            sb.append(baseDecoder.charMap.get(i).charAt(0));
        }
        return sb.toString();
    }

    @Override
    public void useUpper(boolean upper) {
        // Both decoders must receive the newly chosen matrix, so their preparation flags are
        // cleared.
        decoderPrepared = false;
        this.regexdecoderSet = false;

        if (upper) {
            if (upperCM == null) {
                // Built from cm once per matrix and reused on later useUpper(true) calls; cm must
                // already be set.
                upperCM = cm.toUpper();
            }
            usedCM = upperCM;
        } else {
            usedCM = cm;
        }
    }

    @Override
    public void reset() {
        // Clears the matrices and both flags so the next decoding call hands the new matrix to the
        // decoders again.
        cm = null;
        usedCM = null;
        upperCM = null;
        decoderPrepared = false;
        this.regexdecoderSet = false;
    }

    /**
     * Adapts a DecodingMatch to BestResult. getScore is the sorting cost that resultComparator
     * orders by, getConfidence comes from the scoring function, and getPath returns the match
     * label, such as RAW_ENTRY.
     */
    public static final class WordMatch implements IWritingDecoder.BestResult {

        private final DecodingMatch match;
        private final IScoringFunction scorer;

        public WordMatch(DecodingMatch match, IScoringFunction scf) {
            this.match = match;
            this.scorer = scf;
        }

        @Override
        public final double getCost() {
            return match.getCostAbs();
        }

        @Override
        public final double getScore() {
            return match.getSortingCosts();
        }

        @Override
        public final double getConfidence() {
            return scorer.getScore(match);
        }

        @Override
        public final String getText() {
            return match.getText();
        }

        @Override
        public final int getStart() {
            return match.getStart();
        }

        @Override
        public final int getEnd() {
            return match.getEnd();
        }

        @Override
        public final String getPath() {
            return this.match.getLabel().toString();
        }
    }

    /**
     * Adapts one regex group entry to Segment. getSymbol returns the entry's raw text, while
     * getText returns its readable text.
     */
    public static final class RegexMatch implements IWritingDecoder.Segment {

        private final RegexEntry match;
        private final ISortingFunction sortFunction;
        private final IScoringFunction scorer;
        private double cachedSortingCost = Double.MAX_VALUE;

        public RegexMatch(RegexEntry match, ISortingFunction sf, IScoringFunction scf) {
            this.match = match;
            this.sortFunction = sf;
            this.scorer = scf;
        }

        @Override
        public final int getStart() {
            return match.getStart();
        }

        @Override
        public final int getEnd() {
            return match.getEnd();
        }

        @Override
        public final double getCost() {
            return match.getCostAbs();
        }

        @Override
        public final String getText() {
            return match.getText();
        }

        @Override
        public final String getSymbol() {
            return match.rawText;
        }

        @Override
        public final String toString() {
            return match.toString();
        }

        @Override
        public final double getScore() {
            // The sorting cost is computed once with the sort function and stored; the value
            // returned comes from the scoring function.
            if (this.cachedSortingCost == Double.MAX_VALUE) {
                this.cachedSortingCost = match.getSortingCosts(sortFunction, false);
            }
            return scorer.getScore(match);
        }
    }

    /**
     * Adapts a RegexDecodingResult to DecodedResult and hands its sort and scoring functions on to
     * every Segment it creates.
     */
    public static final class RegexResult implements IWritingDecoder.DecodedResult {

        private final RegexDecodingResult regexResult;
        private final ISortingFunction sortFunction;
        private final IScoringFunction scorer;
        private double cachedSortingCost = Double.MAX_VALUE;

        public RegexResult(RegexDecodingResult result, ISortingFunction sortFunction, IScoringFunction scorer) {
            this.regexResult = result;
            this.sortFunction = sortFunction;
            this.scorer = scorer;
        }

        @Override
        public final String getPath() {
            return regexResult.rawText;
        }

        @Override
        public final String getText() {
            return regexResult.getText();
        }

        @Override
        public final double getCost() {
            return regexResult.getCostAbs();
        }

        @Override
        public final List<Segment> getSegments(String key) {
            // One RegexMatch is created per entry of the named group, in the order entriesForGroup
            // returns them.
            List<RegexEntry> get = regexResult.entriesForGroup(key);
            List<Segment> liste = new LinkedList();
            for (RegexEntry entry : get) {
                liste.add(new RegexMatch(entry, sortFunction, scorer));
            }
            return liste;
        }

        @Override
        public final String toString() {
            return regexResult.toString();
        }

        @Override
        public final double getScore() {
            if (this.cachedSortingCost == Double.MAX_VALUE) {
                this.cachedSortingCost = regexResult.getSortingCosts(sortFunction, false);
            }
            return scorer.getScore(regexResult);
        }

        /**
         * Returns the first entry of the named group, or null for an unknown group name. The entry
         * found by findEntry(dictIndex, 0) is stored in entriesById, so later calls for the same
         * group reuse it without searching again.
         */
        @Override
        public final Segment getSegment(String dictName) {
            final RegexEntry match;
            final RegexDecodingResult result = regexResult;
            if (result.groupNameToIdx.containsKey(dictName)) {
                final int dictIndex = result.groupNameToIdx.get(dictName);
                if (!result.entriesById.containsKey(dictIndex)) {
                    RegexEntry entry = result.findEntry(dictIndex, 0);
                    result.entriesById.put(dictIndex, match = entry);
                } else {
                    match = result.entriesById.get(dictIndex);
                }
            } else {
                match = null;
            }
            return (match != null) ? new RegexMatch(match, sortFunction, scorer) : null;
        }
    }

}
