/*
 * Base for conv units that read a unit in a layer of the same resolution. connect2U requires a
 * zero shift, shrink factors equal to this layer's in both directions and no existing weight, and
 * then connects with shift 0. initPhysStruct must run after the connection; it stores the source
 * from the first weight in srcUnit for subclasses to read. Subclasses supply initWeights.
 */
package de.nortetro.sprnn.conv;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.SUnitAbstract;

public abstract class UnitConvSrcImgProcAbstract extends UnitConvAbstract {

    private static final long serialVersionUID = 1;
    protected SUnitAbstract srcUnit;

    public UnitConvSrcImgProcAbstract(boolean bias) {
        super(bias);

    }

    @Override
    public boolean connect2U(SUnitAbstract srcUnit, int shiftY, int shiftX) {
        if (!((shiftX == 0) && (shiftY == 0))) {
            throw new IllegalArgumentException("shifts have to be 0 for this unittype");
        }
        if ((srcUnit.getMemberOfLayer().shrinkX != getMemberOfLayer().shrinkX)
                || (srcUnit.getMemberOfLayer().shrinkY != getMemberOfLayer().shrinkY)) {
            throw new IllegalStateException("the layer of the source layer have to have the same shrink factor as the layer of this unit.");
        }
        // Only one weight is allowed, since initPhysStruct reads just the first.
        if (!Weights.isEmpty()) {
            throw new RuntimeException("a weight is already set.");
        }
        return super.connect2U(srcUnit, 0, 0);
    }

    @Override
    public void initPhysStruct() {
        srcUnit = getWeights().get(0).srcUnit;
    }

    @Override
    abstract public void initWeights(RandomDistribution rdWeights);
}
