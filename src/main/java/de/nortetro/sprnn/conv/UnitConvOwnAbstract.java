/*
 * Adds connection checks for conv units whose source is another unit of the same layer. connect2U
 * rejects a source from a different layer, any nonzero shift, and a source that is not a
 * UnitConvAbstract, and only then hands over to the inherited connection logic. Subclasses must
 * still provide initWeights.
 */
package de.nortetro.sprnn.conv;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.SUnitAbstract;

public abstract class UnitConvOwnAbstract extends UnitConvAbstract {

    private static final long serialVersionUID = 1;

    public UnitConvOwnAbstract(boolean bias) {
        super(bias);

    }

    @Override
    public boolean connect2U(SUnitAbstract srcUnit, int shiftY, int shiftX) {

        if(srcUnit.getMemberOfLayer()!= getMemberOfLayer()){
            throw new IllegalArgumentException("srcUnit and this unit have to have to contain to the same Layer.");
        }
        if ((shiftX != 0) || (shiftY != 0)) {
            throw new IllegalArgumentException("shifts have to be 0 for this unittype");
        }
        if (!(srcUnit instanceof UnitConvAbstract)) {
            throw new IllegalArgumentException("srcUnit is not from the same type.");
        }

        return super.connect2U(srcUnit, shiftY, shiftX);
    }
    @Override
    abstract public void initWeights(RandomDistribution rdWeights);
}
