/*
 * Extends Graph with cost offsets for pairs of consecutive characters. Offsets collected by
 * setTransitionOffset are turned in init into a square matrix over the confidence matrix alphabet,
 * wrapped as a LogCostTable and handed to every state; accepting states also receive a
 * normalization computed from the padding range. Offsets must be set before init to take effect,
 * and the tables read through getTransHandle and getTranscost reflect the last init. Without
 * offsets the LogCostTable is null and states are initialized with null.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.CostTable.LogCostTable;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotGraph;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphTrans extends Graph {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(GraphTrans.class.getName());
    private CostTable transHandle;
    private ArrayList<Transition> transList;
    private LogCostTable transcost;

    public GraphTrans(IState rootKnot, Set<StateDft> knots, IKnotGraph graph, boolean calculateInPrec) {
        super(rootKnot, knots, graph, calculateInPrec);
    }

    /**
     * Graph containing transitions between characters represented by
     * transKnots.
     */
    public static IGraph newInstanceGraphTrans(IGraph normalKnotGraph) {
        IKnot normalRoot = normalKnotGraph.getRootKnot();
        HashMap<IKnot, StateDft> translation = new HashMap<>();
        StateDft cloneRoot = StateEmptyBPTrans.getInstanceExactBPTrans(normalRoot, translation);
        translation.put(normalRoot, cloneRoot);
        return new GraphTrans(cloneRoot, new HashSet<>(translation.values()), normalKnotGraph, false);
    }

    /**
     * Set an offset of log modification to modify Confmat when using a
     * transition between two consecutive characters. An offset of 0 is ignored.
     *
     * @param from start character of transition
     * @param to end character of transition
     * @param offset logarithmic difference in costs to confidence matrix when
     * using transition
     */
    public void setTransitionOffset(char from, char to, double offset) {
        // A zero offset is not stored, so it neither changes costs nor triggers the duplicate
        // warning.
        if (offset != 0) {
            if (transList == null) {
                transList = new ArrayList<>();
            }
            transList.add(new Transition(from, to, offset));
        }
    }

    /**
     *
     * @return list of transition offsets
     */
    public List<Transition> getTransList() {
        return transList;
    }

    @Override
    void init(ConfMatHolder myMat, int paddingLeft, int paddingRight) {
        // The CostTable is created once and reused; each init rebinds it to the new matrix and
        // alphabet and clears its transition costs and cache.
        if (transHandle == null) {
            transHandle = new CostTable();
        }
        ConfMat confMat = myMat.getConfMat();
        transHandle.logProbs = confMat.getDoubleMat();
        transHandle.alphabet = confMat.getCharMap();
        transHandle.transitionCosts = null;
        transHandle.costCache = null;

        List<Transition> transList = getTransList();
        if (transList == null || transList.size() == 0) {
            transHandle.transitionCosts = null;
        } else {
            if (transHandle.transitionCosts == null) {
                // Entries default to 1 and offsets are written at [to][from]; an entry that is
                // already not 1 means the same pair was set twice, which is logged, and the later
                // offset overwrites it.
                transHandle.transitionCosts = new double[transHandle.alphabet.keySet().size()][transHandle.alphabet.keySet().size()];
                for (double[] trans : transHandle.transitionCosts) {
                    Arrays.fill(trans, 1);
                }
                for (Transition offSetandTrans : transList) {
                    Integer from = transHandle.alphabet.getKey(offSetandTrans.from);
                    Integer to = transHandle.alphabet.getKey(offSetandTrans.to);
                    if (transHandle.transitionCosts[to][from] != 1) {
                        CostTable.LOG.log(Logger2.WARN, "double Offset set for " + offSetandTrans);
                    }
                    transHandle.transitionCosts[to][from] = offSetandTrans.offset;
                }
            }
        }
        // Runs whether or not offsets exist, so accepting states always get a norm for the padding
        // range.
        applyNormalization(transHandle, paddingLeft, paddingRight);
        LogCostTable logTransCost;
        if (transHandle.transitionCosts == null) {
            logTransCost = null;
        } else {
            logTransCost = new LogCostTable(transHandle.transitionCosts, transHandle.alphabet);
        }
        transcost = logTransCost;
        // Each state receives the same LogCostTable, or null when no offsets were set.
        for (IState knot : this.knots) {
            knot.init(myMat, logTransCost);
        }
    }

    private void applyNormalization(CostTable transHandle, int paddingLeft, int paddingRight) {
        double norm = transHandle.costBetween(paddingLeft, paddingRight);
        for (StateDft knot : this.knotsEnd) {
            knot.setNormalization(norm);
        }
    }

    /**
     * Norm for a line from start index to end index.
     */
    public double getNorm(int start, int end) {
        // transHandle is only created by init, so this needs init to have run first.
        return transHandle.costBetween(start, end);
    }

    /**
     *
     * @return object with costs of transitions from one character to another.
     */
    public CostTable getTransHandle() {
        return transHandle;
    }

    /**
     *
     * @return object with costs of transitions from one character to another.
     */
    public LogCostTable getTranscost() {
        return transcost;
    }

}
