/*
 * Abstract base for units that own an activation function, supplying the chain-rule helpers that
 * subclasses use and forwarding mode changes to the activation function after the unit's own
 * handling.
 */
package de.nortetro.sprnn.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.act.SActStd;

public abstract class SUnitAbstractWithAF extends SUnitAbstract {

    private static final long serialVersionUID = 847019365867038567L;

    public SUnitAbstractWithAF(boolean outputUnit) {
        super(outputUnit);
    }

    public abstract SActStd getActFct();

    public abstract void setActFct(SActStd activationFunction);

    /**
     * Second-order chain rule: f''(act)·dataX·deltaY + f'(act)·deltaX, with derivatives taken from
     * the activation value. Example: f''=2, dataX=0.5, deltaY=3, f'=0.4, deltaX=1 gives 3+0.4=3.4.
     */
    protected static double calcErrorThroughSActStd(SActStd af, double act, double deltaY, double dataX, double deltaX) {
        return (af.derivate2Act(act) * dataX * deltaY + af.derivateAct(act) * deltaX);
    }

    protected static double updateThroughSActStd(SActStd af, double act, double deltaX) {
        return af.derivateAct(act) * deltaX;
    }

    @Override
    public void setModes(Enum... mmodes) {
        super.setModes(mmodes);
        getActFct().setModes(mmodes);
    }

    @Override
    public void activateModes(Enum... mmodes) {
        super.activateModes(mmodes);
        // Only this method skips forwarding when no activation function is set; the other mode
        // methods call it directly and need one.
        if (getActFct() != null) {
            getActFct().activateModes(mmodes);
        }
    }

    @Override
    public void deactivateModes(Enum... mmodes) {
        super.deactivateModes(mmodes);
        getActFct().deactivateModes(mmodes);
    }

    @Override
    public void changeActiveModes(boolean newState, Enum... mmodes) {
        super.changeActiveModes(newState, mmodes);
        getActFct().changeActiveModes(newState, mmodes);
    }

    @Override
    public abstract void initWeights(RandomDistribution rdeval);

}
