package de.nortetro.sprnn.unit;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.math.util.MatrixUtil;
import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeight;
import de.nortetro.sprnn.SWeightType;
import de.nortetro.sprnn.TrainMode;
import de.nortetro.sprnn.act.SActIdent;
import de.nortetro.sprnn.act.SActStd;

import java.util.ArrayList;

/**
 * This Unit serves the standard arithmetic units of a RNN.
 */
public class SUnitDft extends SUnitAbstractWithAF implements ModeAwareUnit, NetUnit
{
    private static final long serialVersionUID = 1L;

    /** Logging Facility */
    public static Logger2 LOG = Logger2.forTag( SUnitDft.class.getName() );

    /* these following are the physical coding of this unit     */
    /* PhysWeightType[0] will be there always as Bias           */
    /* PhysWeightType[i] will be one other connection type      */
    /* w[i] will be a vector containing the weights             */
    /*      corresponding on the weightType [i]                 */
    /* For 0 there is w[0] {bias}                               */
    /* For 0 there is dw[0] {derivation for bias}               */
    /* For 0 there is dv[0] {derivation for bias predict}       */
    /* For 0 there is ldw[0] {delta t-1 bias}                   */
    /* For 0 there is v[0] {precedence for bias}                */
    /* For 0 there is PhysSrcUnit[0] {always null!!! }          */

    /** type of physical connections */
    public transient SWeightType[] PhysWeightType;
    /** physical struct: net indices of the source units per weight type */
    public transient int[][] PhysSrcUnit;
    /** physical weights -> see explanation above */
    public transient double[][] w;
    /** last delta (t-1) physical weights-> see explanation above **/
    public transient double[][] ldw;
    /** current epsilon physical weights-> see explanation above  */
    public transient double[][] dw;
    /**
     * Bias plus all logical weights, counted at the last initPhysStruct.
     */
    private int noW;

    /** prediction matrix V */
    public transient double[][] v;
    /** Epsilon of the prediction matrix V */
    public transient double[][] dv;

    /** Newton Steps delta */
    private transient double[][] newtonDelta;
    /** Derivatives */
    private transient double[][] netDerivative;

    /** unit uses bias */
    double bias = 1;

    /** bias weight */
    private SWeight Bias = new SWeight(null, 0, 0);

    /** if bigger than zero, this value takes the maximum of an error in backpropagation. */
    protected double errorBound = 0;

    /** Current Activation Function */
    protected SActStd af;

    /**
     * Constructor to create a new neural unit.
     */
    public SUnitDft(boolean isInputUnit, SActStd actFunc)
    {
        super(isInputUnit);
        // A null activation function becomes the identity.
        this.af = actFunc == null ? new SActIdent() : actFunc;
        // Training is on by default; without CHANGEWEIGHTS, changeWeights leaves w unchanged.
        this.activateModes( TrainMode.CHANGEWEIGHTS );
    }

    @Override
    public SActStd getActFct() { return af; }

    /**
     * get a simple string representation of the unit
     */
    @Override
    public String toString()
    {
        // Counts logical weights only; the bias is not included.
        return getClass().getSimpleName() + "[" + af.getClass().getSimpleName() + "]" + "(" + Weights.size() + " sources)";
    }

    /**
     * Initialize the internal structures according to the layer size
     * @param width
     * @param height
     */
    @Override
    public void setSize(int width, int height)
    {
        super.setSize(width, height);

        // The Newton arrays are created only if NEWTON is already active at this point; activating
        // it later leaves them null.
        if (isModeActive( TrainMode.NEWTON ))
        {
            newtonDelta = new double[width][height];
            netDerivative = new double[width][height];
        }
    }

    @Override
    public void initWeights(RandomDistribution d)
    {
        this.Bias.value = d.next();
        for (SWeight w : Weights)
            w.value = d.next();
    }


    /**
     * @return the Bias
     */
    public SWeight getBias()
    {
        return Bias;
    }


    /**
     * @return the isBias
     */
    public boolean isBias()
    {
        // The bias value 0 turns the bias off. The bias weight itself stays in row 0 of w.
        return bias != 0;
    }

    @Override
    public void changeWeights(STrainer t)
    {
        // The trainer receives the physical arrays, so training affects the SWeight objects only
        // after savePhysStruct.
        if (isModeActive( TrainMode.CHANGEWEIGHTS ))
            t.train(this, w, dw, ldw);
    }

    @Override
    public void initPhysStruct()
    {
    	/* [0] ist always for the bias, see def for physical structure */
        ArrayList<SWeightType> types = new ArrayList<SWeightType>();
        ArrayList<ArrayList<SWeight>> stuff = new ArrayList<ArrayList<SWeight>>();

        {
            ArrayList<SWeight> a = new ArrayList<SWeight>();
            types.add( Bias.weightType );
            a.add( Bias );
            stuff.add( a );
        }

        for (SWeight wi : getWeights())
        {
            // indexOf compares with equals, so weights are grouped by type in order of first
            // appearance. Weights of types A, B, A give PhysWeightType [bias, A, B], w[1] of
            // length 2, w[2] of length 1 and noW 4.
            int ti = types.indexOf( wi.weightType );
            if (ti < 0)
            {
                types.add( wi.weightType );

                ArrayList<SWeight> a = new ArrayList<SWeight>();
                a.add( wi );
                stuff.add( a );
            }
            else
            {
                ArrayList<SWeight> tmpW = stuff.get( ti );
                tmpW.add( wi );
            }
        }

        PhysWeightType = types.toArray( new SWeightType[types.size()] );

        int pL = PhysWeightType.length;
        w = new double[pL][];
        ldw = new double[pL][];
        dw = new double[pL][];
        PhysSrcUnit = new int[pL][];

        // Values are copied out of the SWeight objects, so training changes only w until
        // savePhysStruct writes them back.
        w[0] = new double[] { Bias.value };
        ldw[0] = new double[1];
        dw[0] = new double[1];
        // Row 0 holds the bias alone and has no source unit; loops over types start at 1 for this
        // reason.
        PhysSrcUnit[0] = null;

        noW = 1;
        for (int i = 1; i < pL; i++)
        {
            ArrayList<SWeight> tmpArr = stuff.get( i );

            int l = tmpArr.size();
            noW += l;
            double[] tmpWeight = new double[l];
            double[] tmpLDelta = new double[l];
            double[] tmpEps = new double[l];
            int[] tmpSrcUnit = new int[l];

            w[i] = tmpWeight;
            ldw[i] = tmpLDelta;
            dw[i] = tmpEps;
            PhysSrcUnit[i] = tmpSrcUnit;

            for (int j = 0; j < tmpArr.size(); j++)
            {
                SWeight tmpW = tmpArr.get( j );
                tmpWeight[j] = tmpW.value;
                tmpSrcUnit[j] = tmpW.srcUnit.indexOfNet;
            }
        }
    }

    @Override
    public void savePhysStruct()
    {
        Bias.value = w[0][0];

        ArrayList<SWeight> al = getWeights();

        int pL = 0;
        for (int i = 1; i < w.length; i++)
            pL += w[i].length;

        // A count mismatch is only logged, and saving continues.
        if (pL != al.size())
            Logger2.forTag( SUnitDft.class.getName() ).log( Logger2.DEBUG, "number of logical weights (" + al.size() + ") does not fit to number of physical weights ("
                        + pL + ")" );

        // Each logical weight is found by its type and source net index. Two weights with the same
        // type and source both read the first matching slot.
        for (int j = al.size() - 1; j >= 0; j--)
        {
            SWeight sw = getWeights().get( j );

            int tI = -1;
            for (int i = 1; i < PhysWeightType.length; i++)
                if (PhysWeightType[i].equals( sw.weightType ))
                {
                    tI = i;
                    break;
                }

            // A weight with no physical slot keeps its old value; the failure is only logged.
            if ((tI < 0) || (tI >= w.length))
                Logger2.forTag( getClass().getName() ).log( Logger2.ERROR, "Saving weights failed for Weight '" + sw.toString() + "', ignore this Physical Weight" );
            else
            {
                int[] psu = PhysSrcUnit[tI];
                int sI = -1;
                for (int i = 0; i < psu.length; i++)
                    if (sw.srcUnit.indexOfNet == psu[i])
                    {
                        sI = i;
                        break;
                    }

                if ((sI < 0) || (sI >= w[tI].length))
                    Logger2.forTag( getClass().getName() ).log( Logger2.ERROR, "Saving weights failed for Weight '" + sw.toString() + "', ignore this Physical Weight" );
                else
            sw.value = w[tI][sI];
            }
        }
    }

    public SWeight getLogicalWeight(int typeIndex, int sourceIndex)
    {
        // With the bias off, index (0, 0) reaches the null row 0 of PhysSrcUnit and throws the
        // wrapped exception. No matching weight gives null.
        if (typeIndex == 0 && sourceIndex == 0 && isBias()) return getBias();
        try
    {
        int sourceUnit = PhysSrcUnit[typeIndex][sourceIndex];
        for (SWeight w : Weights)
            if (w.weightType == PhysWeightType[typeIndex] && w.srcUnit.indexOfNet == sourceUnit)
                return w;
    }
        catch (RuntimeException e)
        {
            throw new RuntimeException("Physical structure not valid", e);
        }
    return null;
    }

    public int[] getPhysicalWeight(SWeight w)
    {
        // determine type index
        int typeIndex = -1;
        // The search starts at 1, so the bias weight never matches and always causes the
        // exception.
        for (int i = 1; i < this.w.length; i++)
        {
            if (w.weightType.equals( PhysWeightType[i] ))
            {
                typeIndex = i;
                break;
            }
        }
        if (typeIndex < 0)
            throw new RuntimeException( "cannot find physical description of logical weight in this unit" );
        // determine source index
        int sourceIndex = -1;
        int[] psu = PhysSrcUnit[typeIndex];
        for (int i = 0; i < psu.length; i++)
        {
            if (w.srcUnit.indexOfNet == psu[i])
            {
            sourceIndex = i;
            break;
            }
        }
        if (sourceIndex < 0)
            throw new RuntimeException( "cannot find physical description of logical weight in this unit" );
        // Triple of unit net index, type row and position within that row.
        return new int[] { this.indexOfNet, typeIndex, sourceIndex };
    }

    @Override
    public void copyWRef(SUnitAbstract from)
    {
        SUnitDft f = (SUnitDft)from;

        // Only the shapes of the two units are compared. A type count or row length mismatch
        // throws.
        if (f.PhysWeightType.length != PhysWeightType.length)
            throw new RuntimeException( "unit do not have the same number of weighttypes (" + toString() + " vs. " + f.toString() + ")" );

        for (int i = 0; i < PhysWeightType.length; i++)
            if (w[i].length != f.w[i].length)
            throw new RuntimeException( "unit do not have the same number of wheights (" + toString() + " vs. " + f.toString() + ")" );
    }

    /**
     * @param isBias the isBias to set
     */
    public void setBias(boolean isBias)
    {
        this.bias = isBias ? 1.0 : 0.0;
    }

    @Override
    public void removeConnections2Unit(SUnitAbstract su, double da)
    {
        for (int i = 0; i < Weights.size(); i++)
        {
            SWeight sw = Weights.get( i );
            if (sw.srcUnit == su)
            {
                // Stepping i back rechecks the element that moved into the removed slot. The
                // physical arrays still hold the removed weight until initPhysStruct rebuilds
                // them.
                Weights.remove( i-- );
                // Folds the removed input into the bias as a constant contribution and switches
                // the bias on. A weight of 0.5 with da 2 adds 1.0 to the bias value.
                if (da != 0.0)
                {
                    bias = 1.0;
                    Bias.value += sw.value * da;
                }
            }
        }
    }

    public void setErrorBound(double errorBound)
    {
        this.errorBound = errorBound;
    }

    @Override
    public void setActFct(SActStd f)
    {
        this.af = f;
    }


    /**
     * Give the matrix, delimited by the given type index, containing the
     * predication matrix Vs. Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The predication matrix for the given type index or null
     */
    public double[][] getV( int typeIndex )
    {
        // Type 0 stands for the whole structure. The returned matrix covers every type row and is
        // created lazily as zeros with the shape of w.
        if (typeIndex != 0)
            return null;
        if (v == null)
            v = MatrixUtil.constantLike( w, 0.0 );
                return v;
    }

    /**
     * Give the "Epsilon of the predicted matrix", delimited by the given type
     * index. Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The "Epsilon of the predicted matrix" for the given type index or null
     */
    public double[][] getVEps( int typeIndex )
    {
        if (typeIndex != 0)
            return null;
        if (dv == null)
            dv = MatrixUtil.constantLike( w, 0.0 );
        return dv;
    }

    /**
     * Give the weight matrix, delimited by the given type index.
     * Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The weight matrix for the given type index or null
     */
    public double[][] getW( int typeIndex )
    {
        if (typeIndex != 0)
            return null;
        // Returns the live array, so the caller's changes act on this unit directly.
        return w;
    }

    /**
     * Give the weights matrices "Epsilon", delimited by the given type index.
     * Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The weights "Epsilon" matrix for the given type index or null
     */
    public double[][] getWEps( int typeIndex )
    {
        if (typeIndex != 0)
            return null;
        return dw;
    }

    /**
     * Give the weights matrices "last Delta", delimited by the given type index.
     * Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The weights "last Epsilon" matrix for the given type index or null
     */
    public double[][] getWLastDelta( int typeIndex )
    {
        if (typeIndex != 0)
            return null;
        return ldw;
    }

    /**
     * Give the weights matrices "sigma", delimited by the given type index.
     * Supported are only type 0, the bias Weight!
     * @param typeIndex Typindex
     * @return The weights "sigma" matrix for the given type index or null
     */
    public double[][] getWSigma( int typeIndex )
    {
        if (typeIndex != 0)
            return null;
        // Assembles variances from the logical weights in physical order: the bias at [0][0], then
        // one entry per weight in each type row.
        double[][] s = MatrixUtil.constantLike( w, 0.0 );
        s[0][0] = this.Bias.variance;
        for (int t=1; t < s.length; t++)
        {
            double[] row = s[t];
            for (int j=0; j < row.length; j++)
                row[j] = getLogicalWeight( t, j ).variance;
        }
        return s;
    }

    public int getNoPhysWeights() { return 1;}

    /**
     * Sets the given matrix as the predication Matrix V for the given type
     * index. Supported are only type 0, the bias Weight!
     * @param v Predication matrix V
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setV( double[][] v, int typeIndex )
    {
        if (typeIndex != 0)
            throw new RuntimeException( "index is out of Range" );
        this.v = v;
        return true;
    }

    /**
     * Sets the matrix "predicted epsilon" for the given type.
     * Supported are only type 0, the bias Weight!
     * @param v "epsilon of the predicted matrix"
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setVEps( double[][] v, int typeIndex )
    {
        if (typeIndex != 0)
            throw new RuntimeException( "index is out of Range" );
        dv = v;
        return true;
    }

    /**
     * Sets the given weight matrix to the given type.
     * Supported are only type 0, the bias Weight!
     * @param w The weights
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setW( double[][] w, int typeIndex )
    {
        if (typeIndex != 0)
            throw new RuntimeException( "index is out of Range" );
        // The new matrix replaces w; update and the error methods index it by PhysWeightType and
        // PhysSrcUnit, so its rows must keep their shape.
        this.w = w;
        return true;
    }

    /**
     * Sets the matrix with the epsilons per weight for the given type.
     * Supported are only type 0, the bias Weight!
     * @param eps The epsilons
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setWEps( double[][] eps, int typeIndex )
    {
        if (typeIndex != 0)
            throw new RuntimeException( "index is out of Range" );
        dw = eps;
        return true;
    }

    /**
     * Sets the matrix with the last Delta per weight for the given type.
     * Supported are only type 0, the bias Weight!
     * @param eps The epsilons
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setWLastDelta( double[][] eps, int typeIndex )
    {
        if (typeIndex != 0)
            throw new RuntimeException( "index is out of Range" );
        ldw = eps;
        return true;
    }

    /**
     * Sets the matrix with the sigma per weight for the given type.
     * Supported are only type 0, the bias Weight!
     * @param s The sigmas
     * @param typeIndex The typeindex
     * @return true by success
     */
    public boolean setWSigma( double[][] s, int typeIndex )
    {
        // Unlike the other setters, typeIndex is not checked here. s must have the shape of w.
        this.Bias.variance = s[0][0];
        for (int t=1; t < s.length; t++)
        {
            double[] row = s[t];
            for (int j=0; j < row.length; j++)
                getLogicalWeight( t, j ).variance = row[j];
        }
        return true;
    }

    @Override
    public int getIndexOfNet()
    {
        return indexOfNet;
    }

    public boolean isMemberOfLayer(SLayer layer)
    {
        return MemberOfLayer == layer;
    }

    @Override
    public int getWeightCount()
    {
        return noW;
    }

    @Override
    public void update(double[][][] Y)
    {
        double bi = bias;
        double net = w[0][0] * bi;
        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            // A type without source position adds nothing to the net input.
            if (relPos != null)
            {
                double[] tmpW = w[i];
                int[] tmpI = PhysSrcUnit[i];
                // The srcPos entries are used directly as indices into the source unit's output
                // plane.
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < tmpW.length; j++)
                    net += tmpW[j] * Y[tmpI[j]][x][y];
            }
        }
        // Activation function and stored in the output of this
        // unit with its correct position inside the layer.
        double out = af.activate(net);
        if (Double.isNaN(out)) LOG.log(Logger2.INFO, "NaN values in unit "+getClass().getName() + " " + this);
        // The output is stored at [row Y][column X] of this unit's own plane, where the next units
        // read it.
        Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = out;
    }

    @Override
    public void updateDw(double[][][] Y, double[][][] Dw)
    {
        double bi = bias;
        // Forward derivative of the net input by the product rule: w times the source's Dw plus v
        // times the source's output. v must already be set through getV or setV.
        double net = v[0][0] * bi;
        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            if (relPos != null)
            {
                double[] tmpW = w[i];
                double[] tmpDw = v[i];
                int[] tmpI = PhysSrcUnit[i];
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < tmpW.length; j++)
                    net += (tmpW[j] * Dw[tmpI[j]][x][y]) + (tmpDw[j] * Y[tmpI[j]][x][y]);
            }
        }
        // Stored so that calcErrorDw and calcErrorBoth can use the net-input derivative of this
        // step; this array exists only when NEWTON was active during setSize.
        netDerivative[MemberOfLayer.Y][MemberOfLayer.X] = net;
        double out = updateThroughSActStd( af, Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], net );
        Dw[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = out;
    }

    /**
     * updates both, Y and DW.
     * @param Y Outputs
     * @param DW Derivatives
     */
    @Override
    public void updateBoth(double[][][] Y, double[][][] DW)
    {
        // One pass computes both the net input and its derivative, giving the same results as
        // update followed by updateDw.
        double net = bias * w[0][0];
        double dwNet = bias * v[0][0];
        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            if (relPos != null)
            {
                double[] wei = w[i];
                double[] dw = v[i];
                int[] srcUnit = PhysSrcUnit[i];
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < wei.length; j++)
                {
                    double o = Y[srcUnit[j]][x][y];
                    net += wei[j] * o;
                    double ndw = wei[j] * DW[srcUnit[j]][x][y];
                    dwNet += (o * dw[j]) + ndw;
                }
            }
        }
        // Activation function and stored in the output of this
        // unit with its correct position inside the layer.
        double outVar = af.activate(net);
        Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = outVar;
        netDerivative[MemberOfLayer.Y][MemberOfLayer.X] = dwNet;
        outVar = updateThroughSActStd( af, outVar, dwNet );
        DW[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = outVar;
    }

    @Override
    public void calcError(double[][][] Y, double[][][] DE)
    {
        double err = DE[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
        // derivateAct receives the unit's output, not its net input. Errors accumulate in dw and
        // DE with +=, so they sum over calls until reset elsewhere.
        double eps = af.derivateAct(Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X]) * err;
        // Clamps the error to [-errorBound, errorBound]; with a bound of 0.5, an eps of -2 becomes
        // -0.5. A bound of 0 or less turns clamping off.
        if (errorBound > 0)
        {
            if (Math.abs( eps ) > errorBound)
            {
                Logger2.forTag( SUnitDft.class.getName() ).log( Logger2.WARN, "epsilon in calcError bigger than bound. Reducing from " + eps + " to " + (eps > 0 ? errorBound : -errorBound) + "." );
                eps = eps > 0 ? errorBound : -errorBound;
            }
        }
        if (isModeActive( TrainMode.NEWTON ))
            newtonDelta[MemberOfLayer.Y][MemberOfLayer.X] = eps;
        // Bias calculation
        dw[0][0] += bias * eps;

        // Other weights
        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            if (relPos != null)
            {
                double[] wei = w[i];
                double[] tmpE = dw[i];
                int[] tmpI = PhysSrcUnit[i];
                // Get unit position inside of sourcelayer due to relative
                // position of the weight and current position of this unit
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < wei.length; j++)
                {
                    // Sends the weighted error back to the source unit's slot, so sources receive
                    // it added to what other units already sent.
                    DE[tmpI[j]][x][y] += w[i][j] * eps;
                    // Epsilon inside of singed Weight gets calculated
                    tmpE[j] += Y[tmpI[j]][x][y] * eps;
                }
            }
        }
    }

    /**
     * calculates the derivatives and epsilon derivatives.
     * @param Y
     * @param DY
     * @param DE epsilon derivatives
     * @param DW errors
     */
    @Override
    public void calcErrorDw(double[][][] Y, double[][][] DY, double[][][] DE, double[][][] DW)
    {
        double dw = DW[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
        dw = calcErrorThroughSActStd( af, Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], DY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X], netDerivative[MemberOfLayer.Y][MemberOfLayer.X], dw );
        // newtonDelta is written only by calcError under NEWTON mode, so calcError must run before
        // this for the same position.
        double eps = newtonDelta[MemberOfLayer.Y][MemberOfLayer.X];
        dv[0][0] += bias * dw;
        // Other weights
        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            if (relPos != null)
            {
                double[] wei = w[i];
                double[] tmpDw = v[i];
                double[] tmpEDW = dv[i];
                int[] tmpI = PhysSrcUnit[i];
                // Get unit position inside of sourcelayer due to relative
                // position of the weight and current position of this unit
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < wei.length; j++)
                {
                    DW[tmpI[j]][x][y] += wei[j] * dw + tmpDw[j] * eps;
                    // Epsilon inside of singed Weight gets calculated
                    tmpEDW[j] += Y[tmpI[j]][x][y] * dw + DE[tmpI[j]][x][y] * eps;
                }
            }
        }
    }

    /**
     * calculates both, epsilon and dw.
     */
    @Override
    public void calcErrorBoth(double[][][] Y, double[][][] DY, double[][][] DE, double[][][] DW)
    {
        double o = Y[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
        double dy = DY[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
        double err = DW[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];

        // Here DY holds the incoming error and receives the propagated error. This eps is neither
        // clamped by errorBound nor stored in newtonDelta.
        double eps = dy * af.derivateAct( o );
        double dw = calcErrorThroughSActStd( af, o, dy, netDerivative[MemberOfLayer.Y][MemberOfLayer.X], err );

        this.dw[0][0] += bias * eps;
        dv[0][0] += bias * dw;

        for (int i = 1; i < PhysWeightType.length; i++)
        {
            int[] relPos = PhysWeightType[i].srcPos;
            if (relPos != null)
            {
                double[] wei = w[i];
                double[] tmpDw = v[i];
                double[] tmpE = this.dw[i];
                double[] tmpEDw = dv[i];
                int[] tmpI = PhysSrcUnit[i];
                int x = relPos[0];
                int y = relPos[1];
                for (int j = 0; j < wei.length; j++)
                {
                    o = Y[tmpI[j]][x][y];
                    DY[tmpI[j]][x][y] += w[i][j] * eps;
                    tmpE[j] += o * eps;
                    DW[tmpI[j]][x][y] += wei[j] * dw + tmpDw[j] * eps;
                    tmpEDw[j] += o * dw + DE[tmpI[j]][x][y] * eps;
                }
            }
        }
    }
}
