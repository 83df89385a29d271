/*
 * Wraps a decoding graph together with a limit, which starts as LimitNone. The first transition
 * offset other than 1.0 builds a GraphTrans from the graph, and from then on getGraph and
 * getGroups read that copy instead of the original. After load deserializes an instance,
 * initAfterLoading recomputes each knot's charHash through CharSetMap. That is needed because
 * CharSetMap hands out indices from a static map in the order sets are first requested, so an
 * index is only meaningful within one run.
 */
package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.Serializer;

import de.evdetix.citlab.regexdecoding.calculator.GraphTrans;
import de.evdetix.citlab.regexdecoding.calculator.LimitNone;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.ILimit;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A compiled regex represents a graph which has a limit, some weighted
 * transitions and groups. Multiple knots can belong to a group.
 */
public class CompiledRegEx implements ICompiledRegEx, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger2 log = Logger2.forTag(CompiledRegEx.class.getName());

    private final IGraph graph;
    /**
     * Stays null until setTransitionOffset receives an f other than 1.0. Once set, it replaces
     * graph for every read.
     */
    private GraphTrans graphTrans;
    private ILimit limit;

    public CompiledRegEx(IGraph noteSet) {
        this.graph = noteSet;
        limit = new LimitNone();
    }

    @Override
    public void setLimit(ILimit limit) {
        this.limit = limit;
    }

    @Override
    public GroupSet getGroups(String name) {
        IGraph tmpNoteSet = graph;
        if (graphTrans != null) {
            tmpNoteSet = graphTrans;
        }
        ArrayList<StateDft> grpList = new ArrayList<>();
        // An unknown name gives a null idx, which is handed to KnotGroup unchanged.
        Integer idx = tmpNoteSet.getGroupName2Idx().get(name);
        for (IKnot note : tmpNoteSet.getKnots()) {
            if (note.getGroups().contains(idx)) {
                // The cast requires every knot to be a StateDft. Any other knot type throws
                // ClassCastException.
                grpList.add((StateDft) note);
            }
        }

        return new KnotGroup(grpList, idx, tmpNoteSet);
    }

    @Override
    public void setTransitionOffset(char NaC1, char NaC2, double f) {

        if (graphTrans == null) {

            // A value of 1.0 is skipped only while no copy exists, so no GraphTrans is built for
            // it. Once the copy exists, 1.0 is passed through like any other value.
            if (f == 1.0) {
                return;
            }

            graphTrans = (GraphTrans)GraphTrans.newInstanceGraphTrans(graph);
        }

        // Guarded so the message is built only when INFO is enabled; NaC is printed as '*'.
        if (log.level <= Logger2.INFO) {
            log.log(Logger2.INFO, (
                    "New RegEx-NaC-Loop-Prob vor " + NaC1 + " \u2192 " + NaC2 + " = " + f).replace(ConfMat.NaC.charValue(), '*'));
        }

        graphTrans.setTransitionOffset(NaC1, NaC2, f);

    }

    @Override
    public IGraph getGraph() {
        if(graphTrans==null) return graph;
        return graphTrans;
    }

    @Override
    public ILimit getLimit() {
        return limit;
    }

    /**
     * Both IOException and ClassNotFoundException are rethrown wrapped in a RuntimeException, so
     * callers only see unchecked failures.
     */
    public static ICompiledRegEx load(String path) {
        try {
            ICompiledRegEx ocr = (ICompiledRegEx) Serializer.loadObject(path);
            ocr.initAfterLoading();
            return ocr;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void initAfterLoading() {
        // This walks the original graph, not graphTrans.
        for (IKnot note : graph.getKnots()) {
            ((StateDft) note).charHash = CharSetMap.getKey(note.getChannels());
        }
    }

    public static final class KnotGroup implements GroupSet {

        private ArrayList<StateDft> noteGrp;
        private final IGraph noteSet;
        private final Integer grpIdx;

        private KnotGroup(ArrayList<StateDft> noteGrp, Integer grpIdx, IGraph noteSet) {
            this.noteGrp = noteGrp;
            this.grpIdx = grpIdx;
            this.noteSet = noteSet;
        }
    }

}
