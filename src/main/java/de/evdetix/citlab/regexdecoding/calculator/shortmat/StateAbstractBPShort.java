/*
 * Base of the short-quantized backpointer states of a decoding graph. The constructor copies a
 * knot's accept flag, id, meta characters, groups and normalized character set. init binds the
 * state to an EmissionMatrix, sizes or resets the per-position best, second-best and NaC
 * PrefixCell arrays, and fetches the emission rows of its characters. Subclass calculate methods
 * fill those arrays through setPrefix1 and setPrefix2, where Integer.MAX_VALUE marks an unreached
 * cell. getInstanceExactBPShort turns a knot graph into these states recursively, one state per
 * knot.
 */
package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ArrayUtil;
import com.belmezo.misc.util.ShortQuantizer;
import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.calculator.StateDft;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.types.CostTable;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;
import de.evdetix.citlab.regexdecoding.types.IKnot;
import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.IState;

import java.util.Arrays;
import java.util.HashMap;

public abstract class StateAbstractBPShort extends StateDftShort {

    /**
     * Shared by all instances and only ever grown, so it covers the longest matrix seen so far;
     * every entry is invalidEmi.
     */
    public static Emission2[] invalidEmis;
    /**
     * A cost of Short.MAX_VALUE marks an emission that setPrefix1 and setPrefix2 ignore.
     */
    public static Emission2 invalidEmi = new Emission2(ConfMat.NaC, -1,
                                                       Short.MAX_VALUE);
    protected int costOffset;
    public Emission2[] emisNaC;
    protected Emission2[][] emissions;
    protected int idxNaC;
    protected boolean isMulti;
    protected boolean isValid;
    /**
     * Indexed by position. The three arrays hold the best path, the second-best path with a
     * different last character (allocated only for multi-character states), and the best path
     * ending in NaC.
     */
    public PrefixCell[] prefix1, prefix2, prefixNaC;
    protected ShortQuantizer sdm;
    /**
     * Stays MAX_VALUE until determineDistToRoot lowers it.
     */
    protected int dist = Integer.MAX_VALUE;
    /**
     * Computed in the first init and kept for later ones, because the character set fixed in the
     * constructor does not change.
     */
    private String channelsCleaned = null;

    protected StateAbstractBPShort(IKnot stateMin, boolean loop) {
        isAccepting = stateMin.isAccepting();
        id = stateMin.getId();
        metaChars = stateMin.getMetaChars();
        // The channels are normalized through CharSetMap, so characters matches the string stored
        // under charHash.
        charHash = CharSetMap.getKey(stateMin.getChannels());
        characters = CharSetMap.keyAt(charHash).toCharArray();
        this.isLoop = loop;
        setGroups(stateMin.getGroups());

    }

    @Override
    public void init(ConfMatHolder calc, CostTable.LogCostTable costTable) {
        // The range starts empty (start above end) until positions are set.
        start = Integer.MAX_VALUE;
        end = 0;
        EmissionMatrix sc = ((EmissionMatrix) calc);
        emisNaC = sc.nacEmissions;
        sizeRead = sc.confMat.getLength();
        // Because && binds tighter than ||, this is true for more than one character, or for a
        // single character whose meta characters include the any-character marker. "ab" is multi;
        // "a" without meta characters is not.
        isMulti =
                characters.length != 1 || metaChars != null &&
                                          ArrayUtil.indexOf(metaChars,
                                                      CycleDetector.anyChar) >= 0;
        if (channelsCleaned == null) {
            channelsCleaned = sc.mapToCharSet(CharSetMap.keyAt(charHash),
                                              metaChars);
        }
        sdm = sc.range;

        if (invalidEmis == null || invalidEmis.length < sizeRead) {
            Emission2[] emis = new Emission2[sizeRead];
            Arrays.fill(emis, invalidEmi);
            invalidEmis = emis;
        }

        // The arrays are reallocated only when shorter than the matrix. Otherwise the first
        // sizeRead cells are reset in place and any further cells are left untouched.
        if (prefix1 == null || prefix1.length < sizeRead) { //init values
            prefix1 = new PrefixCell[sizeRead];
            if (isMulti) {
                prefix2 = new PrefixCell[sizeRead];
            }
            prefixNaC = new PrefixCell[sizeRead];
            for (int i = 0; i < sizeRead; i++) {
                prefix1[i] = new PrefixCell(this);
                if (isMulti) {
                    prefix2[i] = new PrefixCell(this);
                }
                prefixNaC[i] = new PrefixCell(this);
            }
        } else {
            for (int i = 0; i < sizeRead; i++) {
                prefix1[i].previous = null;
                prefix1[i].emission = invalidEmission;
                // Integer.MAX_VALUE marks the cell as unreached, which setPrefix1 checks on its
                // predecessor.
                prefix1[i].cost = Integer.MAX_VALUE;
                if (isMulti) {
                    prefix2[i].previous = null;
                    prefix2[i].emission = invalidEmission;
                    prefix2[i].cost = Integer.MAX_VALUE;
                }
                prefixNaC[i].previous = null;
                prefixNaC[i].emission = invalidEmission;
                prefixNaC[i].cost = Integer.MAX_VALUE;
            }
        }
        emissions = sc.getEmissions(channelsCleaned);
        sc.confMat.getCharMap()
                  .getKey(ConfMat.NaC);
        // Normalization is a quantized 0 until setNormalization is called.
        norm = sdm.quantize(0.0);
    }


    public boolean isMulti() {
        return isMulti;
    }

    @Override
    public boolean isLoop() {
        return isMulti();
    }

    @Override
    public int getId() {
        return id;
    }

    //----------- STATIC -----------

    public static StateDft getInstanceExactBPShort(IKnot state,
                                                   HashMap<IKnot, StateDft> finishedStates) {
        // finishedStates holds one state per knot, so shared successors and cycles resolve to the
        // same instance.
        StateDft ret = finishedStates.get(state);
        if (ret == null) {
            // A knot whose channels start with NaC becomes an empty state. A knot with a self edge
            // or a loop flag becomes a loop state. Dictionary knots get the dictionary subclass.
            if (!state.getChannels()
                      .isEmpty() &&
                state.getChannels()
                     .charAt(0) == ConfMat.NaC) {
                ret = new StateEmptyBPShort(state, false);
            } else if (state.getAfter()
                            .contains(state) ||
                       state instanceof IState && ((IState) state).isLoop()) {
                // The self edge is removed from the input knot itself, so the loop is carried by
                // the state's flag and the state is not linked as its own successor below.
                state.getAfter()
                     .remove(state);
                if (state instanceof IKnotDict) {
                    ret = new StateExactBPDictShort((IKnotDict) state, true);
                } else {
                    ret = new StateExactBPShort(state, true);
                }
            } else if (state instanceof IKnotDict) {
                ret = new StateExactBPDictShort((IKnotDict) state, false);
            } else {
                ret = new StateExactBPShort(state, false);
            }
            // The state is registered before its successors are built, so a cycle back to this
            // knot finds it instead of recursing again.
            finishedStates.put(state, ret);
            for (IKnot stateAfter : state.getAfter()) {
                StateDft tmp =
                        getInstanceExactBPShort(stateAfter, finishedStates);
                // Edges are linked in both directions.
                ret.addStateAfter(tmp);
                tmp.addStateBefore(ret);
            }
            ret.id = state.getId();
        }
        return ret;
    }

    @Override
    public void print() {
    }

    @Override
    public PrefixCell[] getPrefix1() {
        return prefix1;
    }

    @Override
    public PrefixCell[] getPrefix2() {
        return prefix2;
    }

    @Override
    public PrefixCell[] getPrefixNaC() {
        return prefixNaC;
    }

    @Override
    public void determineDistToRoot(int d) {
        // Only a strictly shorter distance is propagated. Each state is revisited only when it
        // improves, and cycles stop because the distance grows along them.
        if (dist > d) {
            dist = d;
        } else {
            return;
        }
        statesAfter.forEach(f -> {
            f.determineDistToRoot(d + 1);
        });
    }

    public int getDist() {
        return dist;
    }

    public double getCostOffset() {
        throw new UnsupportedOperationException("no offset defined?");
    }

    @Override
    public void setCostOffset(double costOffset) {
        throw new UnsupportedOperationException("Not yet supported");

    }

    @Override
    public void setNormalization(double normalization) {
        this.norm = sdm.quantize(normalization);
    }

    protected void setPrefix1(PrefixCell previous, Emission2 emi,
                              PrefixCell[] cell1, PrefixCell[] cell2, int pos,
                              boolean replace) {
        PrefixCell prefix1, tmp;
        Emission2 tmpEmi;
        // Nothing is stored when the emission is invalid or the predecessor is unreached.
        if (emi.cost == Short.MAX_VALUE || previous.cost == Integer.MAX_VALUE ||
            previous.cost == Integer.MAX_VALUE) {
            return;
        }
        // Adds the short emission cost to the int predecessor cost and keeps the result in an int.
        int cost = emi.cost + previous.cost;
        // In replace mode the cell is overwritten unconditionally and no second-best candidate is
        // produced.
        if (replace) {
            prefix1 = cell1[pos];
            prefix1.previous = previous;
            prefix1.cost = cost;
            prefix1.emission = emi;
            return;
        }
        // The losing path is offered to the second-best array. If cell1 holds 'a' at cost 10 and a
        // new 'b' path costs 7, cell1 becomes 'b'/7 and 'a'/10 goes to setPrefix2. If the cell was
        // unreached, the loser carries invalidEmission and setPrefix2 drops it.
        if (cell1[pos] == null || cell1[pos].cost > cost) {
            prefix1 = cell1[pos];
            tmp = prefix1.previous;
            tmpEmi = prefix1.emission;
            prefix1.previous = previous;
            prefix1.cost = cost;
            prefix1.emission = emi;
        } else {
            tmpEmi = emi;
            tmp = previous;
        }
        // the path not kept in cell1 is a candidate for the second best prefix
        if (isMulti && tmpEmi.index != cell1[pos].emission.index) {
            setPrefix2(tmp, tmpEmi, cell2, pos, false);
        }
    }

    protected void setPrefix2(PrefixCell previous, Emission2 emi,
                              PrefixCell[] cell2, int pos, boolean replace) {
        PrefixCell prefix2;
        int cost;
        if (emi.cost == Short.MAX_VALUE || previous != null &&
                                           previous.cost == Integer.MAX_VALUE) {
            return;
        }

        // A null predecessor starts a path at this position, so the cost is the emission alone.
        if (previous == null) {
            cost = emi.cost;
        } else {
            cost = emi.cost + previous.cost;
        }

        // Without replace, only a strictly cheaper path takes the cell.
        if (replace || cell2[pos].cost > cost) {
            prefix2 = cell2[pos];
            prefix2.previous = previous;
            prefix2.cost = cost;
            prefix2.emission = emi;
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("id: ")
         .append(getId())
         .append(" char: ")
         .append(CharSetMap.keyAt(charHash))
         .append(";before=")
         .append(0)
         .append(";after=")
         .append(statesAfter.size())
         .append(";BR=")
         .append(groups);
        return b.toString()
                .replace(ConfMat.NaC, '_');
    }

}
