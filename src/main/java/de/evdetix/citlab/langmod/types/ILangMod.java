/*
 * Declares a language model that takes an image, holds named dictionaries and exposes a decoding
 * writer and a result. Results form a tree: ResultInfo lists child ILangModGroup nodes, and each
 * group has a relative start and end, costs, a score, a label and its own entries. Costs and
 * scores can be computed either with the current defaults or with a supplied scoring or sorting
 * function.
 */
package de.evdetix.citlab.langmod.types;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.evdetix.citlab.citech.types.IDecodingGroup;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;

import java.io.Serializable;
import java.util.List;

public interface ILangMod extends IParamSetHandler {

    interface ResultInfo {

        public String getBestPath();

        public double getScore();

        public double getCostAbs();

        public List<ILangModGroup> getChildren();

        public String getText();

    }

    /**
     * Adds no methods of its own. It only marks a group as a leaf, which is the element type that
     * fillLeafList collects.
     */
    public interface ILangModLeaf extends ILangModGroup {

    }

    public interface ILangModGroup extends IDecodingGroup, Serializable {

        
        public double getStartRel();

        public double getEndRel();

        @Override
        public String getText();

        @Override
        public double getCostAbs();

        public double getCostAbsRel();

        public List<ILangModGroup> entries();

        /**
         * Adds leaves to a list the caller supplies instead of returning a new one, so several
         * groups can fill the same list.
         */
        public void fillLeafList(List<ILangModLeaf> list);

        public String getBestPath();

        @Override
        public double getSortingCosts();

        /**
         * SortingCostComparator calls this form, passing its sorting function and a recalc flag
         * that it always sets to false.
         */
        @Override
        public double getSortingCosts(ISortingFunction f, boolean recalc);

        public double getScore();

        public double getScore(IScoringFunction f, boolean recalc);

        @Override
        public IDecodingType.Label getLabel();

        public double getCostAbs(String path);

    }

    public void setInput(ImageSource img);

    public void setDict(String dictKey, DictOccurrenceBase dict);
    
    public void removeDict(String dictKey);

    public void update();

    public ResultInfo getResult();

    public IWritingDecoder getWritingDecoder();
}
