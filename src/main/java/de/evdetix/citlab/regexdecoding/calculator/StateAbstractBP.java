package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ArrayUtil;

import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.EmissionSource;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.HashMap;

/**
 * Creates from a knot an abstract representation to calculate the backpointer
 * objects for the emissions matrix.
 */
public abstract class StateAbstractBP extends StateDftDouble {

    /**
     * Shared sentinel for an unreachable predecessor: an empty emission with an invalid index,
     * infinite cost and no owning state.
     */
    protected final static Prefix infty = new Prefix(StateExactBP.infty, 
            new Emission(ConfMat.NaC, Emission.INVALID_IDX, Double.POSITIVE_INFINITY), null);
    /**
     * distance to the root (STARTKNOT)
     */
    protected int dist = Integer.MAX_VALUE;
    protected boolean isMulti;
    protected boolean isValid;
    protected double costOffset;

    public transient Emission[] emisNaC;
    public transient EmissionSource emissions;
    /**
     * the predecessor entry that minimizes the probability from reading at least one nonEmptyData
     */
    public transient Prefix[] prefix1;
    /**
     * the probability that only nonEmptyData has been read at that time
     */
    public transient Prefix[] prefix2;
    /**
     * the emission entry when only empty data has been read at the current
     * position
     */
    public transient Prefix[] prefixNaC;
    private String channelsCleaned = null;
    protected int idxNaC;

    protected StateAbstractBP(IKnot k, boolean isLoop) {
        this.isAccepting = k.isAccepting();
        this.id = k.getId();
        this.charHash = CharSetMap.getKey(k.getChannels());
        this.metaChars = k.getMetaChars();
        this.characters = CharSetMap.keyAt(charHash).toCharArray();
        this.isLoop = isLoop;
        setGroups(k.getGroups());
    }

    @Override
    public void init(ConfMatHolder f, CostTable.LogCostTable t) {
        start = Integer.MAX_VALUE;
        end = 0;
        DenseCalculator f2 = (DenseCalculator) f;
        emisNaC = f2.nacEmissions;
        sizeRead = f2.confMat.getLength();

        // A second prefix array is kept unless the state has exactly one character and no any-char
        // meta character. "a" is single; "ab", or "a" plus any-char, is multi.
        isMulti = !(characters.length == 1
                && (metaChars == null || !(ArrayUtil.indexOf(metaChars, CycleDetector.anyChar) >= 0)));
        // The mapped channel string is computed once per state and reused by every later init
        // call.
        if (channelsCleaned == null) {
            channelsCleaned = f2.mapToCharSet(CharSetMap.keyAt(charHash), metaChars);
        }
        // Arrays are only reallocated when missing or shorter than the matrix. Otherwise the
        // existing Prefix objects are reset in place, so references into them stay the same
        // objects.
        if (prefix1 == null || prefix1.length < sizeRead) { // initialize data
            int t2 = sizeRead;
            prefix1 = new Prefix[t2];
            if (isMulti) {
                prefix2 = new Prefix[t2];
            }
            prefixNaC = new Prefix[t2];

            for (int i = 0; i < t2; ++i) {
                prefix1[i] = new Prefix(null, invalidEmission, this);
                if (isMulti) {
                    prefix2[i] = new Prefix(null, invalidEmission, this);
                }
                prefixNaC[i] = new Prefix(null, invalidEmission, this);
            }
        } else {
            // Only the first sizeRead entries are reset; a longer array keeps its later entries
            // untouched.
            int t2 = sizeRead;
            for (int i = 0; i < t2; ++i) {
                prefix1[i].before = null;
                prefix1[i].emission = invalidEmission;
                prefix1[i].costAcc = Double.POSITIVE_INFINITY;
                if (isMulti) {
                    prefix2[i].before = null;
                    prefix2[i].emission = invalidEmission;
                    prefix2[i].costAcc = Double.POSITIVE_INFINITY;
                }
                prefixNaC[i].before = null;
                prefixNaC[i].emission = invalidEmission;
                prefixNaC[i].costAcc = Double.POSITIVE_INFINITY;
            }
        }
        emissions = f2.lookup(channelsCleaned);
        f2.confMat.getCharMap().getKey(ConfMat.NaC);
    }

    public boolean isMulti() {
        return isMulti;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }
    @Override
    public int getId() {
        return id;
    }

    /**
     * Returns the state already built for a knot, or builds it and then its successors. A knot
     * whose channels start with NaC becomes an empty state. A self-edge is removed from the knot's
     * own successor list and kept only as the loop flag, so this changes the input graph.
     */
    public static StateDft getInstanceExactBP(IKnot k, HashMap<IKnot, StateDft> knot2State) {
        StateDft ret = knot2State.get(k);
        if (ret != null) {
            return knot2State.get(k);
        } else if (!k.getChannels().isEmpty() && k.getChannels().charAt(0) == ConfMat.NaC) {
            ret = new StateEmptyBP(k, false);
        } else {
            boolean isLoop = k.getAfter().contains(k);
            isLoop = isLoop || (k instanceof IState && ((IState) k).isLoop());
            if (isLoop) {
                k.getAfter().remove(k);
            }
            if (k instanceof IKnotDict) {
                ret = new StateExactBPDict((IKnotDict) k, isLoop);
            } else {
                ret = new StateExactBP(k, isLoop);
            }
        }
        // Registered before recursing, so a cycle back to this knot returns this state instead of
        // recursing forever.
        knot2State.put(k, ret);
        for (IKnot i : k.getAfter()) {
            StateDft n = getInstanceExactBP(i, knot2State);
            ret.addStateAfter(n);
            n.addStateBefore(ret);
        }
        ret.id = k.getId();
        return ret;
    }

    @Override
    public void print() {
    }

    @Override
    public String toString() {
        return super.toString() + "(BR:" + groups + ")";
    }

    @Override
    public Prefix[] getPrefix1() {
        return prefix1;
    }

    @Override
    public Prefix[] getPrefix2() {
        return prefix2;
    }

    @Override
    public Prefix[] getPrefixNaC() {
        return prefixNaC;
    }

    @Override
    public void determineDistToRoot(int dist) {
        // Only propagates when the distance improves, so it ends on cyclic graphs and each state
        // keeps its smallest hop count.
        if (this.dist > dist) {
            this.dist = dist;
            for (StateDft s : statesAfter) {
                s.determineDistToRoot(dist + 1);
            }
        }
    }

    public int getDist() {
        return dist;
    }

    public double getCostOffset() {
        throw new UnsupportedOperationException("no offset defined?");
    }

    /**
     * Returns the index within characters, or null if the character is not in this state. NaC
     * always maps to 0.
     */
    protected Integer convert2Idx(char c) {
        if (c != ConfMat.NaC) {
            for (int i = 0; i < characters.length; ++i) {
                if (characters[i] == c) {
                    return i;
                }
            }
            return null;
        } else {
            return 0;
        }
    }

    @Override
    public void setCostOffset(double costOffset) {
        this.costOffset = costOffset;
    }

    /**
     * Sets the entry at position j of otherPrefix. With allowEmpty the entry
     * is overwritten; otherwise it is only replaced by a cheaper one. For
     * multiple characters the entry that lost is passed to setPrefix2() if its
     * emission idx differs from the kept one.
     *
     * This method does NOT call addOffset()
     *
     * @param mat
     * @param newEmission
     * @param costAcc
     * @param otherPrefix
     * @param prefix2
     * @param j
     * @param allowEmpty
     */
    protected void setPrefix1(Prefix mat, Emission newEmission,
                              double costAcc, Prefix[] otherPrefix, Prefix[] prefix2, int j, boolean allowEmpty) {
        // Overwrites unconditionally; prefix2 is not touched on this path.
        if (allowEmpty) {
            Prefix m = otherPrefix[j];
            m.before = mat;
            m.costAcc = costAcc;
            m.emission = newEmission;
        } else {
            Prefix m2;
            Emission em2;
            double costAcc2;
            // The cheaper candidate is swapped into otherPrefix[j]. The previous occupant's values
            // then become the losing entry checked below.
            if (otherPrefix[j] == null || otherPrefix[j].costAcc > costAcc) {
                m2 = mat;
                em2 = newEmission;
                costAcc2 = costAcc;
                Prefix m = otherPrefix[j];
                mat = m.before;
                newEmission = m.emission;
                costAcc = m.costAcc;
                m.before = m2;
                m.costAcc = costAcc2;
                m.emission = em2;
            }
            // The loser goes to prefix2 only if its emission index differs from the kept one.
            // prefix2 thus holds the best alternative with a different emission.
            if (isMulti && (newEmission.idx != otherPrefix[j].emission.idx)) {
                setPrefix2(mat, newEmission, costAcc, prefix2, j, false);
            }
        }
    }

    /**
     * This method sets the info for the case where only emptyCharacters have
     * been read.
     *
     * The p2 is set if allowEmpty is true or the new cost is lower.; This
     * method does NOT call addOffset()
     *
     * @param m
     * @param newEmission
     * @param costAcc
     * @param otherPrefix
     * @param j
     * @param allowEmpty
     */
    protected void setPrefix2(Prefix m, Emission newEmission, double costAcc, Prefix[] otherPrefix, int j, boolean allowEmpty) {
        // Only a strictly lower cost replaces; on a tie the existing entry stays.
        if (allowEmpty || otherPrefix[j].costAcc > costAcc) {
            Prefix newPrefix = otherPrefix[j];
            newPrefix.before = m;
            newPrefix.costAcc = costAcc;
            newPrefix.emission = newEmission;
        }
    }

    protected void addOffset(Prefix[] m) {
        // The offset is added to every array entry, not only those in [start, end). Calling this
        // twice adds it twice.
        if (costOffset == 0 || m == null) {
            return;
        }
        for (int i = 0, t = m.length; i < t; ++i) {
            Prefix mm = m[i];
            mm.costAcc = mm.costAcc + costOffset;
        }
    }

}
