/*
 * Base for convolution units that support no weight-gradient work. Each of the four training hooks
 * checks whether TrainMode.CHANGEWEIGHTS_CONV is active; if it is, the hook logs an error naming
 * the concrete class and throws UnsupportedOperationException. With the mode off, calcErrorDw and
 * updateDw do nothing, calcErrorBoth falls through to calcError and updateBoth falls through to
 * update. Subclasses therefore only need to supply the plain forward and backward passes.
 */
package de.nortetro.sprnn.conv;

import com.belmezo.misc.logging.Logger2;

import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.TrainMode;

public abstract class UnitConvAbstract extends SUnitAbstract {

    private static final long serialVersionUID = 1;
    public static Logger2 LOG = Logger2.forTag(UnitConvAbstract.class.getName());
    
    public UnitConvAbstract(boolean Bias) {
        super(Bias);
    }

    @Override
    public void calcErrorDw(double[][][] net, double[][][] netErr, double[][][] netDw, double[][][] netErrDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            LOG.log(Logger2.ERROR, "Not supported for class " + this.getClass().getCanonicalName());
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void updateDw(double[][][] net, double[][][] netDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            LOG.log(Logger2.ERROR, "Not supported for class " + this.getClass().getCanonicalName());
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public void calcErrorBoth(double[][][] net, double[][][] netErr, double[][][] netDw, double[][][] netErrDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            LOG.log(Logger2.ERROR, "Not supported for class " + this.getClass().getCanonicalName());
            throw new UnsupportedOperationException("Not supported yet.");
        }
        // Reached only with the conv weight mode off, so the Dw arrays are ignored and only the
        // plain error pass runs.
        calcError(net, netErr);
    }

    @Override
    public void updateBoth(double[][][] net, double[][][] netDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            LOG.log(Logger2.ERROR, "Not supported for class " + this.getClass().getCanonicalName());
            throw new UnsupportedOperationException("Not supported yet.");
        }
        update(net);
    }
}
