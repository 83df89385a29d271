package de.nortetro.sprnn.unit;

import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.act.SActStd;

public class SUnitDftSharePeepholes extends SUnitDft implements ModeAwareUnit
{
    private static final long serialVersionUID = 1L;

    private boolean hasPeepholes = false;

    /**
     * @param isInputUnit
     * @param actFunc
     */
    public SUnitDftSharePeepholes(boolean isInputUnit, SActStd actFunc)
    {
        super( isInputUnit, actFunc );
    }

    /**
     * @param hasPeepholes the hasPeepholes to set
     */
    public void setHasPeepholes(boolean hasPeepholes)
    {
        this.hasPeepholes = hasPeepholes;
    }


    @Override
    public void changeWeights(STrainer t)
    {
        super.changeWeights( t );
        // Types 1 and 2 must each have a weight at index 0. After every training step both take
        // their mean, so 0.2 and 0.6 both become 0.4.
        if (this.hasPeepholes)
        {
            // the two peephole weights share their mean value
            double mean = (w[1][0] + w[2][0])/2;
            w[1][0] = mean;
            w[2][0] = mean;
        }
    }


    @Override
    public boolean setV(double[][] v, int typeIndex)
    {
        // It is w that is averaged here; the passed v is stored unchanged.
        boolean ret = super.setV( v, typeIndex );
        if (this.hasPeepholes)
        {
            // the two peephole weights share their mean value
            double mean = (w[1][0] + w[2][0])/2;
            w[1][0] = mean;
            w[2][0] = mean;
        }
        return ret;
    }
}
