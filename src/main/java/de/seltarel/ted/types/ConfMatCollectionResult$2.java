package de.seltarel.ted.types;

import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.List;

/**
 * Wraps a language-model group. Start and end come from the second element of the given index
 * pairs; every other call goes to the group.
 */
class ConfMatCollectionResult$2 implements ILangMod.ILangModGroup {
    
    final ConfMatCollectionResult this$0;
    final ILangMod.ILangModGroup group;
    final Pair origStartIdx;
    final Pair origEndIdx;
    private double sortingCosts = Double.NaN;

    ConfMatCollectionResult$2(ConfMatCollectionResult this$0, ILangMod.ILangModGroup group, Pair origStartIdx, Pair origEndIdx) {
        this.this$0 = this$0;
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
        // Position divided by the group's best-path length: index 3 with a 12-character path gives
        // 0.25. An empty path gives infinity or NaN.
        return (double) (((Integer) this.origStartIdx.second).intValue()) / (double) this.group.getBestPath().length();
    }

    @Override
    public double getEndRel() {
        // Same scaling as getStartRel, applied to the end index.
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
        // Absolute start and end are the stored indices themselves, not the group's own positions.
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
