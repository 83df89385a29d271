/*
 * A network unit with exactly one incoming connection and no trainable weights: it passes the
 * value at one source position through an activation function. initPhysStruct must run after
 * connecting and before any update or error call, since it caches the source unit index and the
 * connection's weight type that all of them read. Forward passes read the source activation from
 * dataY and write this unit's activation; backward passes add into the source's entries of deltaY
 * or deltaX. updateDw and updateBoth instead push a derivative forward from the source's deltaY
 * into this unit's own entry.
 */
package de.nortetro.sprnn.unit;

import com.belmezo.misc.logging.Logger2;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeight;
import de.nortetro.sprnn.SWeightType;
import de.nortetro.sprnn.act.SActIdent;
import de.nortetro.sprnn.act.SActStd;

public class SUnitAF extends SUnitAbstractWithAF {

    private static final long serialVersionUID = 1L;

    public SActStd af;

    // phys. structure
    public transient SWeightType PhysWeightType;
    /**
     * Net index of the single source unit; together with PhysWeightType, whose srcPos gives the
     * source's [y][x] position, it is filled by initPhysStruct. PhysWeightType is transient, so
     * after deserialization initPhysStruct must run again before use.
     */
    public int PhysSrcUnit;

    // 2D-data (if used)
    private double[][] dataX;

    public SUnitAF(boolean outputUnit, SActStd activationFunction) {
        super(outputUnit);
        // A null argument is replaced by the identity function.
        af = (activationFunction == null) ? new SActIdent() : activationFunction;
    }

    @Override
    public SActStd getActFct() {
        return af;
    }

    @Override
    public void setActFct(SActStd activationFunction) {
        af = activationFunction;
    }

    @Override
    public void initPhysStruct() {
        // Exactly one weight is required; connect2U enforces the same from the other side by
        // refusing a second connection.
        if (getWeights().size() != 1) {
            throw new RuntimeException("wrong number of inputs for unit with only one expected weight (has "
                    + getWeights().size() + ")");
        }
        SWeight w = getWeights().get(0);

        PhysSrcUnit = w.srcUnit.indexOfNet;
        PhysWeightType = w.weightType;
    }

    @Override
    public void savePhysStruct() {
    }

    @Override
    public void changeWeights(STrainer trainer) {
    }

    @Override
    public void setSize(int nx, int ny) {
        super.setSize(nx, ny);
        // Sized to the unit's nx by ny layout; the error methods take dataX as a parameter, which
        // shadows this field.
        dataX = new double[nx][ny];
    }

    @Override
    public void calcError(double[][][] dataY, double[][][] deltaY) {
        // A null srcPos leaves the source's delta unchanged. Otherwise the chain rule adds this
        // unit's delta times f', evaluated from the stored activation rather than the input.
        // Example: delta 0.5 and f' 0.2 add 0.1 to the source.
        int[] o = PhysWeightType.srcPos;
        if (o != null) {
            deltaY[PhysSrcUnit][o[0]][o[1]] += deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] * af.derivateAct(dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X]);
        }
    }

    @Override
    public void calcErrorDw(double[][][] dataY, double[][][] deltaY, double[][][] dataX, double[][][] deltaX) {
        int[] o = PhysWeightType.srcPos;
        if (o != null) {
            // Adds the second-order term from calcErrorThroughSActStd, combining this unit's
            // activation and deltas with the source's dataX value.
            deltaX[PhysSrcUnit][o[0]][o[1]] +=
                    calcErrorThroughSActStd(af, dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X],
                            deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], dataX[PhysSrcUnit][o[0]][o[1]], deltaX[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X]);
        }
    }

    @Override
    public void calcErrorBoth(double[][][] dataY, double[][][] deltaY, double[][][] dataX, double[][][] deltaX) {
        int[] o = PhysWeightType.srcPos;
        if (o != null) {
            // Does the work of calcError and calcErrorDw with a single read of the activation.
            double act = dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
            deltaY[PhysSrcUnit][o[0]][o[1]] += deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] * af.derivateAct(act);

            deltaX[PhysSrcUnit][o[0]][o[1]] +=
                    calcErrorThroughSActStd(af, act, deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], dataX[PhysSrcUnit][o[0]][o[1]],
                            deltaX[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X]);
        }
    }

    @Override
    public void updateDw(double[][][] dataY, double[][][] deltaY) {
        int[] o = PhysWeightType.srcPos;
        if (o != null) {
            // This unit's deltaY is overwritten, not accumulated, with f'(act) times the source's
            // deltaY, so update must already have written act.
            deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] =
                    updateThroughSActStd(af, dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], deltaY[PhysSrcUnit][o[0]][o[1]]);
        }
    }

    @Override
    public void update(double[][][] dataY) {
        int[] o = PhysWeightType.srcPos;
        // Without a source position the input is 0.0, so the output is af.activate(0.0).
        double src = (o != null) ? dataY[PhysSrcUnit][o[0]][o[1]] : 0.0;
        double inner_sum = src;

        // activation
        dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = af.activate(inner_sum);
    }

    @Override
    public void updateBoth(double[][][] dataY, double[][][] deltaY) {
        int[] o = PhysWeightType.srcPos;
        double src = (o != null) ? dataY[PhysSrcUnit][o[0]][o[1]] : 0.0;
        double inner_sum = src;

        // activation
        double act = af.activate(inner_sum);
        dataY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = act;

        // The derivative step uses the act just computed, so it must come after the activation;
        // with no source position this unit's deltaY is left as it was.
        if (o != null) {
            deltaY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = updateThroughSActStd(af, act, deltaY[PhysSrcUnit][o[0]][o[1]]);
        }
    }

    @Override
    public boolean connect2U(SUnitAbstract unit, int shiftY, int shiftX) {
        // Any existing weight means the unit is already connected; a second call logs and throws
        // instead of adding a connection.
        if (!getWeights().isEmpty()) {
            Logger2.forTag(SUnitConst.class.getName()).log(Logger2.ERROR, "just one connection allowed for this unit");
            throw new RuntimeException("just one connection allowed for this unit");
        }
        return super.connect2U(unit, shiftY, shiftX);
    }

    @Override
    public void initWeights(RandomDistribution rdguess) {
    }

    @Override
    public void copyWRef(SUnitAbstract copyStructure) {
    }

}
