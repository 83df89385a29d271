/*
 * Wraps a writing decoder and decodes its output with a regular expression built from begin, end
 * and word character sets, then groups the decoded segments by label. The decoder is either
 * created here and owned (innerWD), in which case init, parameters and prefix are forwarded to it,
 * or supplied from outside, in which case its sorting and scoring functions are read back. The
 * word characters come from the decoder network's charmap, a late ConfMat charmap or a loaded
 * dictionary, and each change rebuilds the regex. getResult sends the regex to the decoder, turns
 * each labelled segment into a LangModGroup or LangModLeaf, and returns them in a Result ordered
 * by position.
 */
package de.evdetix.citlab.langmod;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamTreeOrganizer;

import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.langmod.group.LangModGroup;
import de.evdetix.citlab.langmod.group.LangModLeaf;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.util.types.DictOccurrence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LangMod extends ParamTreeOrganizer implements ILangMod {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(LangMod.class.getName());

    /**
     * These strings are pasted inside [...] character classes by updateRegex, so they must be
     * valid class contents: '[' and ']' escaped and '-' placed last.
     */
    protected String charsBegin = "'\"=:(\\[£§„—",
            charsEnd = "\"'.;:,?!)\\]_=—¬“",
            charsWords = "A-ZÄÖÜa-zäöü0-9ſ";

    /**
     * currently loaded dictionary; set via setDict and cleared via removeDict
     */
    protected DictOccurrenceBase dict;
    protected String dictName = "";

    protected WritingDecoderDev wd;
    /**
     * innerWD is true only for the no-argument constructor, which creates its own
     * WritingDecoderDev.
     */
    protected boolean innerWD;
    private ImageSource image;

    /**
     * Copied from the decoder when it is attached; init either pushes them to an owned decoder or
     * reads them again from an outside one.
     */
    public ISortingFunction sf;
    public IScoringFunction sc;

    /**
     * Cleared by setRegex, after which updateRegex leaves the hand-set regex alone.
     */
    protected boolean takeRegexDft = true;
    /**
     * Bounds the repeated entry-plus-separator group, so a match holds at most maxNumOfWords + 1
     * entries.
     */
    protected int maxNumOfWords = 15;
    protected String regex;

    protected CharMap<Integer> charMap = null;

    @ParamAnnotation(description = "classname for sorting function", memberField = "sf")
    private String sortingFunctionClassname = "de.evdetix.citlab.util.sortfct.SortFunctionOOVPrior";
    @ParamAnnotation(description = "classname for scoring function", memberField = "sc")
    private String scoringFunctionClassname = "de.evdetix.citlab.util.scorefct.ScoreFunctionExp";

    public LangMod() {
        addReflection(this, LangMod.class);
        attachDecoder(new WritingDecoderDev(), true);
    }

    public LangMod(IWritingDecoder wd) {
        addReflection(this, LangMod.class);
        attachDecoder(wd, false);
    }

    public void setWritingDecoder(IWritingDecoder wdecoder) {
        attachDecoder(wdecoder, false);
    }

    /**
     * The cast means any decoder other than a WritingDecoderDev fails here with a
     * ClassCastException. The regex is first built from the current character sets; for an outside
     * decoder with a network, the network charmap replaces charsWords and the regex is rebuilt.
     */
    private void attachDecoder(IWritingDecoder wdecoder, boolean innerWD) {
        wd = (WritingDecoderDev) wdecoder;
        this.innerWD = innerWD;
        sf = wd.getSortingFunction();
        sc = wd.getScoringFunction();
        updateRegex();
        if (!innerWD) {
            ISNetwork n = wd.getNetwork();
            if (n != null) {
                setCharMap(n.getCharMap());
                updateRegex();
            }
            else {
                logger.log(Logger2.WARN, "cannot get charmap because network of writingdecoder is null. Be sure to set the correct regular expressions.");
            }
        }
    }

    @Override
    public IWritingDecoder getWritingDecoder() {
        return wd;
    }

    @Override
    public void setInput(ImageSource input) {
        image = input;
    }

    @Override
    public void init() {
        if (sf != null) {
            logger.log(Logger2.WARN, "resetting sorting function");
        }
        if (sc != null) {
            logger.log(Logger2.WARN, "resetting scoring function");
        }

        // For an owned decoder, the sorting and scoring functions held here are set on it after
        // its own init.
        super.init();

        if (innerWD) {
            wd.init();
            if (sf != null) {
                wd.setSortingFunction(sf);
            }
            if (sc != null) {
                wd.setScoringFunction(sc);
            }
        }
        else {
            sf = wd.getSortingFunction();
            sc = wd.getScoringFunction();
        }
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet ps) {
        ParamSet psOut = super.getDefaultParamSet(ps);
        // Only an owned decoder's defaults are merged, under this prefix plus "wd/".
        if (innerWD && wd != null) {
            wd.setParamPrefix(getParamPrefix() + "wd/");
            psOut = wd.getDefaultParamSet(psOut);
        }
        return psOut;
    }

    @Override
    public void setParamSet(ParamSet ps) {
        super.setParamSet(ps);
        if (innerWD) {
            wd.setParamSet(ps);
        }
    }

    @Override
    public void setParamPrefix(String paramPrefix) {
        super.setParamPrefix(paramPrefix);
        if (innerWD) {
            wd.setParamPrefix(getParamPrefix() + "wd/");
        }
    }

    @Override
    public void update() {
        // Hands the decoder the image from setInput, which is null if setInput was never called.
        wd.setInput(image);
        wd.update();
    }

    protected void setWordsBegin(Collection<String> words) {
        charsBegin = getChars(words, true);
        updateRegex();
    }

    protected void setWordsEnd(Collection<String> words) {
        charsEnd = getChars(words, true);
        updateRegex();
    }

    public void setDict(String name, Collection<String> l) {
        setDict(name, new DictOccurrence(l));
    }

    @Override
    public void setDict(String name, DictOccurrenceBase d) {
        // A null dictionary or one under the current name is ignored, so replacing a dictionary
        // needs a new name or removeDict first. sf must be non-null here.
        if (d != null && !dictName.equals(name)) {
            if (!dictName.isEmpty() && !dictName.equals(name)) {
                logger.log(Logger2.INFO, "overriding dict.");
            }
            dictName = name;
            sf.setDict(d);
            dict = d;

            // Word characters become every character found in the dictionary entries.
            charsWords = getChars(d.getDict(), false);
            updateRegex();
        }
    }

    @Override
    public void removeDict(String name) {
        // Only the currently loaded name removes anything; the word set returns to the default
        // letters and digits.
        if (dictName.equals(name)) {
            dict = null;
            dictName = "";

            charsWords = "A-ZÄÖÜa-zäöü0-9ſ";
            updateRegex();
        }
    }

    protected boolean hasDicts() {
        return dict != null;
    }

    protected String getChars(Collection<String> entries, boolean requireSingleChars) {
        Set<Character> s;

        // A single entry is split into its characters whatever requireSingleChars says, so ["ab"]
        // yields a and b, while ["ab","c"] with the check on throws.
        if (entries.size() == 1) {
            String t = entries.iterator().next();
            s = new HashSet<>(t.length());
            for (char c : t.toCharArray()) {
                s.add(c);
            }
        }
        else {
            // Set order follows the HashSet, so the order of characters in the result is not
            // fixed; an empty collection yields "".
            s = new HashSet<>(entries.size());
            for (String t : entries) {
                if (t.length() != 1 && requireSingleChars) {
                    throw new RuntimeException("unexpected length of entries: expect length 1 for '" + t + "'");
                }
                for (char c : t.toCharArray()) {
                    s.add(c);
                }
            }
        }

        StringBuilder result = new StringBuilder();
        for (Character c : s) {
            if (c.equals('[') || c.equals(']')) {
                result.append("\\");
            }
            if (122880 < (c | 0x10000) && (c | 0x10000) < 130874) {
                // characters in this range are skipped
            }
            else {
                result.append(c);
            }
        }

        // move the dash to the end so it is not read as a range
        String chars = result.toString();
        int len = chars.indexOf("-");
        // A dash at index 0 is left in place, where a character class reads it literally; for
        // "a-b" the result is "ab-".
        if (len > 0) {
            chars = chars.substring(0, len) + chars.substring(len + 1) + "-";
        }
        return chars;
    }

    protected void updateRegex() {
        if (takeRegexDft) {
            // The regex is an optional separator, up to maxNumOfWords entry-separator pairs, a
            // last entry and an optional separator. A separator is one to three spaces or dashes,
            // or ConfMat.Return. An entry is up to two begin characters, any run of word
            // characters (possibly empty), then an optional 's, 'd, 'll or 't and up to two end
            // characters. Empty begin or end sets drop their group.
            final String dchar = "(?<" + IDecodingType.Label.SPACE + ">([ -]{1,3}|" + ConfMat.Return + "))";
            final String bchar = charsBegin.isEmpty() ? "" : "(?<" + IDecodingType.Label.PRECHAR + ">[" + charsBegin + "]{0,2})";
            final String echar = charsEnd.isEmpty() ? "" : "(?<" + IDecodingType.Label.POSTCHAR + ">('(s|d|ll|t))?[" + charsEnd + "]{0,2})";
            final String entry = bchar + "(?<" + IDecodingType.Label.RAW_ENTRY + ">[" + charsWords + "]*)" + echar;
            regex = dchar + "?(" + entry + dchar + "){0," + maxNumOfWords + "}" + entry + dchar + "?";
        }
    }

    public void setRegex(String re) {
        regex = re;
        takeRegexDft = false;
    }

    public static boolean isWord(IDecodingType.Label l) {
        if (l.equals(IDecodingType.Label.RAW_ENTRY)
                || l.equals(IDecodingType.Label.DICT_ENTRY)) {
            return true;
        }
        return false;
    }

    @Override
    public ResultInfo getResult() {
        logger.log(Logger2.TRACE, "used regex: '" + regex + "'");
        // The regex is read at call time, so character-set changes must come before this call.
        IWritingDecoder.DecodedResult res = wd.getDecodedResult(regex);

        if (logger.isDebugEnabled() && !res.getText().equals(wd.getConfMat().getString(wd.getBestPath()))) {
            logger.log(Logger2.DEBUG, "=====================================");
            logger.log(Logger2.DEBUG, "best path:" + wd.getConfMat().getString(wd.getBestPath()));
            logger.log(Logger2.DEBUG, "result:   " + res.getText());
            logger.log(Logger2.DEBUG, "=====================================");
        }

        logger.log(Logger2.DEBUG, "row output: '" + res.getText() + "'");

        //create langmodgroups: group out segments via their labels and postprocess them
        Map<String, List<ILangModGroup>> groupList = new HashMap<>();

        // Each label is queried by its name; a NullPointerException is logged and ends only that
        // label's loop, and the rest are still collected.
        for (IDecodingType.Label l : IDecodingType.Label.values()) {
            try {
                for (IWritingDecoder.Segment s : res.getSegments(l.toString())) {
                    // With a dictionary, segments labelled RAW_ENTRY or DICT_ENTRY are built into
                    // a LangModGroup using the dictionary and both functions; all other segments
                    // become leaves.
                    if (hasDicts() && isWord(l)) {
                        ILangModGroup newGrp = new LangModGroup(wd, s, dict, sf, sc);
                        putNewGroup(groupList, l.toString(), newGrp);
                    }
                    else {
                        LangModLeaf langModUnknownGrp = new LangModLeaf(l, s, wd);
                        //calculate sorting & scoring cost
                        langModUnknownGrp.getSortingCosts(sf, false);
                        langModUnknownGrp.getScore(sc, false);
                        putNewGroup(groupList, l.toString(), langModUnknownGrp);
                    }
                }
            }
            catch (NullPointerException e) {
                Logger2.forTag(getClass().getName()).logThrowable(Logger2.ERROR, e.getMessage(), e);
            }
        }

        return new Result(groupList, sc);
    }

    /**
     * Also set on the decoder, so its decoding and later groups use the same function.
     */
    public void setSortingFunction(ISortingFunction sf) {
        this.sf = sf;
        wd.setSortingFunction(this.sf);
    }

    public ISortingFunction getSortingFunction() {
        return sf;
    }

    /**
     * The charmap is taken from the ConfMat only when none has been set and the default regex is
     * in use.
     */
    public void setConfMat(ConfMat cm) {
        //set charsWords after charMap is received to get valid regular expressions
        if (charMap == null && takeRegexDft) {
            logger.log(Logger2.WARN, "late initialization of charmap - update regex.");
            setCharMap(cm.getCharMap());
            updateRegex();
        }
        wd.setConfMat(cm);
    }

    public void setCharMap(CharMap<Integer> map) {
        // The check is by reference, so passing the same map again does nothing. Only alphabetic
        // characters of the map values are kept, so digits and punctuation leave the word set. The
        // regex is not rebuilt here; callers call updateRegex afterwards.
        if (map != charMap) {
            StringBuilder words = new StringBuilder();
            for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();) {
                for (char c : map.get(it.next()).toCharArray()) {
                    if (Character.isAlphabetic(c)) {
                        words.append(c);
                    }
                }
            }
            charsWords = words.toString();
            charMap = map;
        }
    }

    public void setConfMats(List<ConfMat> cm) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<ResultInfo> getResults() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Creates the list for a label on first use and appends, so segments keep their order per
     * label.
     */
    protected void putNewGroup(Map<String, List<ILangModGroup>> map, String key, ILangModGroup grp) {
        List<ILangModGroup> l = map.get(key);
        if (l == null) {
            l = new LinkedList<>();
            map.put(key, l);
        }
        l.add(grp);
    }

    /**
     * Flattens the per-label lists into one list sorted by relative start, so text follows
     * position on the line; the sort is stable, so groups with equal starts keep the map's
     * iteration order, which a HashMap does not fix.
     */
    public static final class Result implements ResultInfo {

        private final List<ILangModGroup> groups;
        private final Map<String, List<ILangModGroup>> groupMap;
        private final IScoringFunction scoring;

        public Result(final Map<String, List<ILangModGroup>> groups, final IScoringFunction scoring) {
            this.groups = new ArrayList<>(groups.size());
            this.groupMap = groups;
            for (List<ILangModGroup> l : groups.values()) {
                this.groups.addAll(l);
            }
            Collections.sort(this.groups, new Comparator<ILangModGroup>() {

                @Override
                public int compare(final ILangModGroup o1, final ILangModGroup o2) {
                    return Double.compare(o1.getStartRel(), o2.getStartRel());
                }
            });
            this.scoring = scoring;
        }

        @Override
        public final String getText() {
            final StringBuilder name = new StringBuilder();
            for (ILangModGroup g : groups) {
                name.append(g.getText());
            }
            return name.toString();
        }

        @Override
        public final double getScore() {
            // An empty result gives -1; otherwise the group scores are multiplied, e.g. 0.9 and
            // 0.5 give 0.45.
            double cost = -1;
            if (!groups.isEmpty()) {
                cost = 1;
                for (ILangModGroup g : groups) {
                    cost *= g.getScore(scoring, false);
                }
            }
            return cost;
        }

        @Override
        public final double getCostAbs() {
            // Sum of the groups' absolute costs, 0 when empty.
            double cost = 0;
            for (ILangModGroup g : groups) {
                cost += g.getCostAbs();
            }
            return cost;
        }

        @Override
        public final List<ILangModGroup> getChildren() {
            return groups;
        }

        @Override
        public final String getBestPath() {
            final StringBuilder full = new StringBuilder();
            for (ILangModGroup g : groups) {
                full.append(g.getBestPath());
            }
            return full.toString();
        }

        @Override
        public final String toString() {
            // Characters equal to ConfMat.NaC in the best path are shown as '_'.
            return getText() + "[" + getCostAbs() + "](" + getBestPath().replace(ConfMat.NaC.charValue(), '_') + ")";
        }

    }

}
