/*
 * A knot that can also be computed. init hands it a ConfMat holder and a LogCostTable, start and
 * end positions bound its span, and calculate and calculateNot are its computation entry points.
 * It carries an ILimit, a start flag and a distance to the root.
 */
package de.evdetix.citlab.regexdecoding.types;

import java.io.Serializable;

public interface IState extends IKnot, Serializable {
    public void calculate();
    public void calculateNot();
    public IState copy();
    public void determineDistToRoot(final int distToRoot);
    public int getCharHash();
    public ILimit getLimit();
    public void init(final ConfMatHolder mat, final CostTable.LogCostTable logCostTable);
    public boolean isLoop();
    public boolean isStart();
    public void print();
    public void setEndPosition(final int end);
    public void setLimit(final ILimit limit);
    public void setStart(final boolean isStart);
    public void setStartPosition(final int start);
    
}
