package de.evdetix.citlab.langmod.group;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder.BestResult;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder.Segment;
import de.seltarel.writingdecoder.WritingDecoderDev;
import de.evdetix.citlab.citech.types.IDecodingType.Label;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingStandard;
import de.evdetix.citlab.langmod.types.ILangMod;
import de.evdetix.citlab.langmod.types.ILangMod.ILangModGroup;
import de.evdetix.citlab.langmod.types.ILangMod.ILangModLeaf;
import de.evdetix.citlab.langmod.types.SortingCostComparator;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult.RegexEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a union of multiple entries given by a
 * {@link BestResult} but tries to behave like a {@link ILangMod.ILangModLeaf}. Therefore the sorting and
 * scoring function applied for the creation of the {@link ILangMod} - object are stored and applied when a call to
 * getSortingCost() or getScore() is done.
 */
public class LangModGroup implements ILangModGroup {

    private static final long serialVersionUID = 1L;
    public static Logger2 LOG = Logger2.forTag(LangModGroup.class.getName());
    /**
     * Index 0 is the best entry once sorted, and most getters below read only entries.get(0), so
     * they throw IndexOutOfBoundsException on an empty group.
     */
    protected final List<ILangMod.ILangModGroup> entries = new LinkedList<>();
    /**
     * NaN means not yet computed; getScore() throws until getScore(IScoringFunction, boolean) has
     * set it.
     */
    protected double score = Double.NaN;
    public final transient WritingDecoderDev wd;

    protected transient IScoringFunction scoringFunction;
    protected transient ISortingFunction sortingFunction;

    /**
     * Empty {@link LangModGroup}.
     *
     * @param wd current decoder
     */
    public LangModGroup(WritingDecoderDev wd) {
        this.wd = wd;
    }

    /**
     * Combines the best dictionary results of a {@link WritingDecoderDev} for the given segment with the raw entry of
     * the segment, if the raw text is not contained in the dictionary.
     */
    protected LangModGroup(WritingDecoderDev wd, Segment seg, DictOccurrenceBase dict,
            int maxDictEntries, ISortingFunction sortingFunction, IScoringFunction scoringFunction, int offset) {
        this.wd = wd;
        List<BestResult> dictRes = new ArrayList<>();
        if (dict != null) {

            // The offset shifts segment coordinates into decoder coordinates; the same shift is
            // applied to the raw entry below.
            dictRes = wd.getBestResults(dict, seg.getStart() + offset, seg.getEnd() + offset, maxDictEntries,
                    sortingFunction, scoringFunction);

            for (BestResult details : dictRes) {
                entries.add(new LangModLeaf(Label.DICT_ENTRY, details, wd));
            }
        }

        // The raw text is added only when the dictionary lacks it, so a dictionary hit is not
        // listed twice. Without a dictionary the group holds only the raw entry.
        if (dict == null || !dict.getDict().contains(seg.getText())) {
            double costAbs = wd.getCostAbs(seg.getText(), seg.getStart() + offset, seg.getEnd() + offset);
            entries.add(new LangModLeaf(Label.RAW_ENTRY, seg.getText(),
                    wd.getBestPathSubstr(seg.getStart() + offset, seg.getEnd() + offset),
                    seg.getStart() + offset, seg.getEnd() + offset,
                    ((double) (seg.getStart() + offset)) / wd.getLength(),
                    ((double) (seg.getEnd() + offset)) / wd.getLength(), costAbs, wd));
        }
        // The functions are stored before sorting because getSortingCosts(…, true) scores the
        // group with scoringFunction only when it is non-null.
        this.scoringFunction = scoringFunction;
        this.sortingFunction = sortingFunction;
        getSortingCosts(sortingFunction, true);
        // After the sort, each entry gets its own score too; false keeps any score an entry
        // already has.
        for (ILangModGroup lmGroup : entries) {
            lmGroup.getScore(scoringFunction, false);
        }

    }

    /**
     * This creates a new LanguageModel from a {@link RegexEntry}.
     *
     * @param decoding current decoding standard
     * @param entry    input entry from current seg
     * @param dict     dictionary for decoding instances
     * @param maxEntries max number of dictionary entries
     * @param sortingFunction sorting function
     * @param scoringFunction scoring function
     * @param offset offset in language model coordinates
     * @param csm confusion matrix 
     */
    public LangModGroup(IDecodingStandard decoding, RegexEntry entry, DictOccurrenceBase dict,
            int maxEntries, ISortingFunction sortingFunction, IScoringFunction scoringFunction, int offset, ConfMat csm) {
        

        // Sets the input first so the match costs below refer to csm.
        decoding.setInput(csm);
        if (dict != null) {
            DecodingMatch[] dictRes = decoding.getMatchPosCostStd(
                    dict.getDict(),entry.getStart()+offset , entry.getEnd()+offset, Double.MAX_VALUE,
                    new DecodingMatch[maxEntries], sortingFunction);

            for (DecodingMatch details : dictRes) {
                entries.add(new LangModLeaf(Label.DICT_ENTRY, details.getText(),
                        csm.getBestPath().substring(entry.getStart() + offset, entry.getEnd() + offset),
                        entry.getStart()+offset, entry.getEnd()+offset,
                        ((double) (entry.getStart() + offset)) / csm.getLength(),
                        ((double) (entry.getEnd()+ offset)) / csm.getLength(), 
                        details.getCostAbs(), csm));

            }
        }
        // The raw text is the collapsed best path over the shifted entry range, as its cost.
        String text = csm.getString(csm.getBestPathSubstr(entry.getStart() + offset, entry.getEnd() + offset));
        double costAbs = decoding.getCostAbs(text, entry.getStart()+offset, entry.getEnd()+offset, Double.MAX_VALUE);
        if (dict == null || !dict.getDict().contains(text)) {
            entries.add(new LangModLeaf(Label.RAW_ENTRY, text,
                    csm.getBestPath().substring(entry.getStart() + offset, entry.getEnd() + offset),
                    entry.getStart()+offset, entry.getEnd()+offset,
                    ((double) (entry.getStart() + offset)) / csm.getLength(),
                    ((double) (entry.getEnd()+ offset)) / csm.getLength(), 
                    costAbs, csm));
        }
        this.scoringFunction = scoringFunction;
        this.sortingFunction = sortingFunction;
        getSortingCosts(sortingFunction, true);
        // This path decodes through IDecodingStandard and the ConfMat, so no WritingDecoderDev is
        // kept. Only the group score is computed here; entries are not scored one by one as in the
        // segment constructor.
        wd = null;

    }

    /**
     * Shares the entry objects of the source group and re-sorts them. The source's sorting
     * function must be set, because every entry's sorting costs are recalculated with it.
     */
    public LangModGroup(LangModGroup group) {
        this.wd = group.wd;
        this.entries.addAll(group.entries);
        this.scoringFunction = group.scoringFunction;
        this.sortingFunction = group.sortingFunction;
        getSortingCosts(sortingFunction, true);
    }

    /**
     * Build a Group from a given list of {@link ILangModGroup} entries with max length maxResults.
     *
     * @param list list to be copied
     * @param maxResults max num of results
     */
    public LangModGroup(List<ILangModGroup> list, int maxResults) {
        // A negative maxResults keeps the whole list. For example, 25 entries with maxResults 10
        // keep the first 10, and with -1 all 25. The list order is kept unsorted, and the
        // functions stay null, so getScore() throws until a score is computed.
        int size = maxResults < 0 ? list.size() : Math.min(maxResults, list.size());
        for (int i = 0; i < size; i++) {
            this.entries.add(list.get(i));
        }
        wd = null;
    }

    /**
     * Creates a {@link LangModGroup} with raw and 10 best results.
     *
     * @param wd current {@link WritingDecoderDev}
     * @param seg current segment
     * @param dict current dictionary
     * @param sortingFunction sorting function
     * @param scoringFunction scoring function
     */
    public LangModGroup(WritingDecoderDev wd, Segment seg, DictOccurrenceBase dict,
            ISortingFunction sortingFunction, IScoringFunction scoringFunction) {
        // Defaults to 10 dictionary entries and no offset.
        this(wd, seg, dict, 10, sortingFunction, scoringFunction, 0);

    }

    /**
     * Creates a {@link LangModGroup} with raw and 10 best results.
     *
     * @param wd current {@link WritingDecoderDev}
     * @param seg current segment
     * @param dict current dictionary
     * @param sortingFunction sorting function
     * @param scoringFunction scoring function
     * @param offset offset in case a substring is selected
     */
    public LangModGroup(WritingDecoderDev wd, Segment seg, DictOccurrenceBase dict,
            ISortingFunction sortingFunction, IScoringFunction scoringFunction, int offset) {
        this(wd, seg, dict, 10, sortingFunction, scoringFunction, offset);
    }

    /**
     * Creates a {@link LangModGroup} with raw and maxDictEntries best results.
     *
     * @param wd current {@link WritingDecoderDev}
     * @param seg current segment
     * @param dict current dictionary
     * @param maxDictEntries max entries from dictionary
     * @param sortingFunction sorting function
     * @param scoringFunction scoring function
     */
    public LangModGroup(WritingDecoderDev wd, Segment seg, DictOccurrenceBase dict,
            int maxDictEntries, ISortingFunction sortingFunction, IScoringFunction scoringFunction) {
        this(wd, seg, dict, maxDictEntries, sortingFunction, scoringFunction, 0);
    }

    public LangModGroup(List<ILangModGroup> entries) {
        // Caps the group at the first 10 entries.
        this(entries, 10);
    }

    @Override
    public List<ILangModGroup> entries() {
        return entries;
    }

    /**
     * This getter and the similar ones below answer for the first entry, which is the best one
     * after a sort.
     */
    @Override
    public Label getLabel() {
        return this.entries.get(0).getLabel();
    }

    @Override
    public double getStartRel() {
        return this.entries.get(0).getStartRel();
    }

    @Override
    public double getEndRel() {
        return this.entries.get(0).getEndRel();
    }

    @Override
    public double getCostAbs() {
        return this.entries.get(0).getCostAbs();
    }

    @Override
    public double getSortingCosts() {
        // Returns the cached cost of the best entry, computed with the stored sorting function,
        // without recalculating.
        return entries.get(0).getSortingCosts(sortingFunction, false);
    }

    /**
     * If requested, recalculates the sorting costs of all entries and re-sorts them; returns the sorting costs of the
     * best entry.
     */
    @Override
    public double getSortingCosts(ISortingFunction sc, boolean overrideCalc) {
        // Recurses into every entry first, so nested groups are re-sorted before this list is
        // ordered by their costs.
        if (overrideCalc) {
            LOG.log(Logger2.TRACE, "recalculate sortingcosts. best entry before: " + entries.get(0));
            for (ILangModGroup e : entries) {
                e.getSortingCosts(sc, overrideCalc);
            }
            // After this sort, index 0 is the entry the comparator ranks first.
            Collections.sort(entries, new SortingCostComparator(sc));
            LOG.log(Logger2.TRACE, "recalculate sortingcosts. best entry after:  " + entries.get(0));
            // The stored function is passed, so an existing score is kept; it is computed here
            // only while it is still NaN.
            if (scoringFunction != null) {
                getScore(scoringFunction, true);
            }
        }
        return entries.get(0).getSortingCosts(sc, false);
    }

    @Override
    public double getScore() {
        if (Double.isNaN(score)) {
            throw new RuntimeException("set sortfunctionn first");
        }
        return score;
    }

    @Override
    public double getScore(IScoringFunction sf, boolean overrideCalc) {
        // Recomputes only if no score exists, or if an override is asked with a different function
        // instance (reference comparison).
        if (Double.isNaN(score) || (overrideCalc && scoringFunction != sf)) {
            // The scoring function rates the whole entry list; its first value is taken as the
            // group score.
            score = sf.calcScore(entries)[0];
            scoringFunction = sf;
        }
        return score;
    }

    @Override
    public String getText() {
        return this.entries.get(0).getText();
    }

    @Override
    public String getCollapsedBP() {
        return entries.get(0).getCollapsedBP();
    }

    @Override
    public void fillLeafList(List<ILangModLeaf> l) {
        entries.get(0).fillLeafList(l);
    }

    @Override
    public double getCostAbs(String text) {
        double costAbs;
        // Any failure of the best entry counts as maximal cost, so that text ranks worst instead
        // of aborting.
        try {
            costAbs = entries.get(0).getCostAbs(text);
        } catch (Throwable e) {
            LOG.logThrowable(Logger2.ERROR, "rference='" + text + "'", e);
            costAbs = Double.MAX_VALUE;
        }
        return costAbs;
    }

    @Override
    public int getStart() {
        return entries.get(0).getStart();
    }

    @Override
    public int getEnd() {
        return entries.get(0).getEnd();
    }

    @Override
    public double getCostAbsBestPath() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getBestPath() {
        return entries.get(0).getBestPath();
    }

    @Override
    public String toString() {
        return String.format("[%5.3f,%5.3f]%8.4f|%10s '%s'", getStartRel(), getEndRel(),
                getCostAbs(), getLabel().toString(), getText());
    }

    @Override
    public double getCostAbsRel() {
        // A zero-length range divides a double by 0 and gives Infinity or NaN instead of throwing.
        // For example, cost 6.0 over start 4 and end 7 gives 2.0.
        ILangModGroup e1 = entries.iterator().next();
        return e1.getCostAbs() / (e1.getEnd() - e1.getStart());
    }

}
