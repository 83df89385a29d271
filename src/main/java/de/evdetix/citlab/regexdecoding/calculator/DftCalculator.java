/*
 * Runs regex decoding of a state graph against a ConfMat. setConfMat stores the matrix and resets
 * the range to the whole line. Only when the charMap changes does it build a new emission holder,
 * short-quantized or dense depending on the flag from setShortMode. calculateGraph loads the
 * matrix into that holder once per matrix and recomputes the graph only when the graph object or
 * the start/end range changed. calcCost and decodeGraph both go through it: the first returns the
 * cheapest end cost, the second rebuilds the best path at the last position.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ShortQuantizer;
import de.evdetix.citlab.regexdecoding.DecodingCalculator;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult;
import de.evdetix.citlab.regexdecoding.calculator.shortmat.EmissionMatrix;
import de.evdetix.citlab.regexdecoding.calculator.shortmat.StateAbstractBPShort;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.ILimit;
import de.evdetix.citlab.regexdecoding.types.IState;

public class DftCalculator implements DecodingCalculator {

    protected Graph graph;
    public CharMap<Integer> charMap;
    protected ConfMat confMat;
    protected ConfMatHolder calculator;
    /**
     * True once the current matrix has been loaded into calculator.
     */
    protected boolean distCalculated;
    /**
     * True while graph holds results for the current matrix, graph and range.
     */
    protected boolean valid;
    private boolean useShort;
    /**
     * Start at MAX_VALUE and end at 0, so the first setMinMax call always counts as a change.
     */
    protected int startPos = Integer.MAX_VALUE;
    protected int endPos = 0;
    private final Logger2 logger = Logger2.forTag(DftCalculator.class.getName());

    protected CycleDetector pathTool;

    public DftCalculator() {
        pathTool = new CycleDetector();
    }


    @Override
    public final void setConfMat(ConfMat confMat) {
        // On the first call charMap is null, so the holder is always created then. setShortMode
        // only matters when a holder is built here, meaning before the first matrix or on a
        // charMap change.
        if (!confMat.getCharMap().equals(charMap)) {
            if (this.charMap != null) {
                logger.log(Logger2.DEBUG,
                         "charMap is not equal to initialized charMap.");
            }
            this.charMap = confMat.getCharMap();
            calculator = useShort ? new EmissionMatrix(this.charMap) : new DenseCalculator(this.charMap);
        }
        this.confMat = confMat;
        setMinMax(0, confMat.getLength());
        distCalculated = false;
        // Results are invalidated even when the range is unchanged, because the matrix itself is
        // new.
        valid = false;
        graph = null;
    }

    @Override
    public final void setMinMax(int startPos, int endPos) {
        if (this.startPos != startPos || this.endPos != endPos) {
            this.startPos = startPos;
            this.endPos = endPos;
            valid = false;
        }
    }

    private void calculateGraph(IGraph graph) {
        ((IState) graph.getRootKnot()).determineDistToRoot(0);
        // The holder receives the matrix lazily, at the first calculation after setConfMat.
        if (!distCalculated) {
            calculator.setConfMat(confMat);
            distCalculated = true;
        }
        if (this.graph != graph) {
            //new Graph ?
            this.graph = (Graph) graph;
            valid = false;
        }
        if (!valid) {
            // init runs before the positions are set on the root and before calculate, which
            // starts from the root.
            this.graph.init(calculator, startPos, endPos);
            this.graph.root.setStartPosition(startPos);
            this.graph.root.setEndPosition(endPos);
            this.graph.root.calculate();
            valid = true;
        }
    }

    @Override
    public final double calcCost(IGraph graph, ILimit limit) {
        // Limits are set on every knot before any recomputation.
        for (IKnot f : graph.getKnots()) {
            ((IState) f).setLimit(limit);
        }
        calculateGraph(graph);
        // If there are no end knots the result stays positive infinity.
        double min = Double.POSITIVE_INFINITY;
        for (IKnot state : graph.getKnotsEnd()) {
            min = Math.min(((StateDft) state).getCostEnd(), min);
        }
        return min;
    }

    @Override
    public final RegexDecodingResult decodeGraph(IGraph graph) {
        Prefix result;
        calculateGraph(graph);
        ConfMat pMat = confMat;
        int start = this.startPos;
        int end = this.endPos;
        ConfMatHolder calc = calculator;

        if (graph.isCalcInShort()) {
            StateAbstractBPShort bpsLive = null;
            // Picks the cheapest end state; when end costs are equal, the first one seen is kept.
            for (IKnot f : graph.getKnotsEnd()) {
                StateAbstractBPShort peek = (StateAbstractBPShort) f;
                if (bpsLive == null) {
                    bpsLive = peek;
                } else {
                    bpsLive = PrefixUtil.isCostlier(bpsLive, peek) ? peek : bpsLive;
                }

            }
            ShortQuantizer sdm = ((EmissionMatrix) calc).range;

            // At the last position the non-NaC cell wins only if it is strictly cheaper, so ties
            // go to the NaC cell. The quantized cell chain is then converted back to doubles. end
            // must be at least 1 and at least one end knot must exist.
            result = bpsLive.prefix1[end - 1].cost < bpsLive.prefixNaC[end - 1].cost ?
                     PrefixUtil.buildPrefix(bpsLive.prefix1[end - 1], sdm) :
                     PrefixUtil.buildPrefix(bpsLive.prefixNaC[end - 1], sdm);
        } else {
            StateAbstractBP bpLive = null;
            for (IKnot f : graph.getKnotsEnd()) {
                StateAbstractBP peek = (StateAbstractBP) f;
                if (bpLive == null) {
                    bpLive = peek;
                } else {
                    bpLive = PrefixUtil.isCostlier(bpLive, peek) ? peek : bpLive;
                }
            }
            // The dense mode makes the same choice, using the accumulated double costs directly.
            result = bpLive.prefix1[end - 1].costAcc < bpLive.prefixNaC[end - 1].costAcc ?
                     bpLive.prefix1[end - 1] :
                     bpLive.prefixNaC[end - 1];
        }
        return new RegexDecodingResult(result, graph, start, end, pMat.getBestPath());
    }

    @Override
    public final void setShortMode(boolean useShort) {
        this.useShort = useShort;
    }
}
