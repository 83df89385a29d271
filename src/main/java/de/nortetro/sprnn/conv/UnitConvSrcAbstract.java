/*
 * Convolves one source unit's map into this unit's map, and exposes the kernel to a trainer as a
 * single physical weight matrix. initPhysStruct must run after connect2U has set the one weight:
 * it reads the source unit, its net index and its layer, and derives the sampling stride from the
 * layers' shrink factors. update sums source cells times convCoeffs for each output cell, clipped
 * to the source borders and to each kernel row's [convStartX, convEndX) range. calcError sends
 * error back along the same positions and accumulates kernel gradients. The weight accessors act
 * only in CHANGEWEIGHTS_CONV mode, converting between full-width kernel rows and compact rows.
 */
package de.nortetro.sprnn.conv;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.math.util.MatrixUtil;
import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeight;
import de.nortetro.sprnn.TrainMode;
import de.nortetro.sprnn.unit.NetUnit;

public abstract class UnitConvSrcAbstract extends UnitConvAbstract implements NetUnit {

    private static final long serialVersionUID = 1;

    public static Logger2 LOG = Logger2.forTag(UnitConvSrcAbstract.class.getName());

    /**
     * Subtracted from the scaled output position to find where kernel index 0 falls in the source,
     * so kernel element convMiddle lines up with the sampled source cell.
     */
    public int convMiddleY;
    public int convMiddleX;
    /**
     * Stride in source cells per output cell, set by initPhysStruct.
     */
    public int srcSampleY;
    public int srcSampleX;

    private SUnitAbstract srcUnit;
    protected int srcUnitIdx;
    protected SLayer srcLayer;

    /**
     * Half-open column range actually used in each kernel row; cells outside it are never read,
     * written or trained. Both arrays need at least convSizeY entries.
     */
    public int[] convStartX;
    public int[] convEndX;
    public int convSizeY;
    public int convSizeX;

    /**
     * Indexed [convY][convX]. convCoeffsEps collects the gradient and convCoeffsLdw holds the last
     * delta; both are passed to the trainer along with convCoeffs.
     */
    public double[][] convCoeffs;
    public double[][] convCoeffsEps;
    public double[][] convCoeffsLdw;

    public UnitConvSrcAbstract(boolean Bias) {
        super(Bias);
    }

    public void setConvMiddle(int yMid, int xMid) {
        convMiddleX = xMid;
        convMiddleY = yMid;
    }

    /**
     * Backward pass. It adds to varEps and convCoeffsEps with += and never resets them, so values
     * from earlier calls stay unless they are cleared elsewhere.
     */
    @Override
    public void calcError(double[][][] net, double[][][] netErr) {
        double[][] err = netErr[indexOfNet];
        double[][] varEps = netErr[srcUnitIdx];
        double[][] srcNet = net[srcUnitIdx];
        int resSizeX = MemberOfLayer.sizeX;
        int resSizeY = MemberOfLayer.sizeY;
        int srcSizeX = srcLayer.sizeX;
        int srcSizeY = srcLayer.sizeY;
        for (int y = 0; y < resSizeY; y++) {
            // Example with srcSampleY 2, convMiddleY 1, convSizeY 3 and srcSizeY 10: y=0 gives
            // startSrcY -1, so startConvY is 1 and kernel row 0, which lies above the source, is
            // skipped. y=5 gives startSrcY 9, so endConvY is min(3, 1) = 1 and only kernel row 0
            // is used.
            int startSrcY = (y * srcSampleY) - convMiddleY;
            int startConvY = Math.max(0, -startSrcY);
            int endConvY = Math.min(convSizeY, srcSizeY - startSrcY);
            for (int x = 0; x < resSizeX; x++) {
                int srcStartX = (x * srcSampleX) - convMiddleX;
                int startConvX = Math.max(0, -srcStartX);
                int endConvX = Math.min(convSizeX, srcSizeX - srcStartX);
                double localErr = err[y][x];
                for (int convY = startConvY; convY < endConvY; convY++) {
                    // Intersects the border clipping with this kernel row's configured column
                    // range.
                    int startConvXi = Math.max(startConvX, convStartX[convY]);
                    int endConvXi = Math.min(endConvX, convEndX[convY]);
                    for (int convX = startConvXi; convX < endConvXi; convX++) {
                        varEps[convY + startSrcY][convX + srcStartX] += convCoeffs[convY][convX] * localErr;
                        convCoeffsEps[convY][convX] += srcNet[convY + startSrcY][convX + srcStartX] * localErr;
                    }
                }

            }
        }
    }

    @Override
    public void calcErrorDw(double[][][] net, double[][][] netErr, double[][][] netDw, double[][][] netErrDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            super.calcErrorDw(net, netErr, netDw, netErrDw);
        }
    }

    /**
     * With the mode off nothing runs here; with it on, the inherited method throws.
     */
    @Override
    public void calcErrorBoth(double[][][] net, double[][][] netErr, double[][][] netDw, double[][][] netErrDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            super.calcErrorBoth(net, netErr, netDw, netErrDw);
        }
    }

    /**
     * Passes the full-width matrices, not the compact caches, and only in conv weight mode.
     */
    @Override
    public void changeWeights(STrainer trainer) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            trainer.train(this, convCoeffs, convCoeffsEps, convCoeffsLdw);
        }

    }

    /**
     * Forward pass. It writes this unit's net values from the source's net values using the same
     * clipping as calcError.
     */
    @Override
    public void update(double[][][] net) {
        int resSizeX = MemberOfLayer.sizeX;
        int resSizeY = MemberOfLayer.sizeY;
        int srcSizeX = srcLayer.sizeX;
        int srcSizeY = srcLayer.sizeY;
        double[][] resErr = net[indexOfNet];
        double[][] srcNet = net[srcUnitIdx];
        for (int y = 0; y < resSizeY; y++) {
            int startSrcY = (y * srcSampleY) - convMiddleY;
            int startConvY = Math.max(0, -startSrcY);
            int endConvY = Math.min(convSizeY, srcSizeY - startSrcY);
            for (int x = 0; x < resSizeX; x++) {
                int srcStartX = (x * srcSampleX) - convMiddleX;
                int startConvX = Math.max(0, -srcStartX);
                int endConvX = Math.min(convSizeX, srcSizeX - srcStartX);
                double localRes = 0;

                for (int convY = startConvY; convY < endConvY; convY++) {
                    int startConvXi = Math.max(startConvX, convStartX[convY]);
                    int endConvXi = Math.min(endConvX, convEndX[convY]);
                    double[] srcNetX = srcNet[convY + startSrcY];
                    double[] coeffsX = convCoeffs[convY];
                    for (int convX = startConvXi; convX < endConvXi; convX++) {
                        localRes += srcNetX[convX + srcStartX] * coeffsX[convX];
                    }
                }
                // Assigned rather than added, so the previous value is discarded. A cell whose
                // kernel falls entirely outside the source becomes 0.
                resErr[y][x] = localRes;
            }
        }
    }

    @Override
    public void updateDw(double[][][] net, double[][][] netDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            super.updateDw(net, netDw);
        }
    }

    /**
     * With the mode on, the inherited method throws before update; with it off, update runs once.
     */
    @Override
    public void updateBoth(double[][][] net, double[][][] netDw) {
        if (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            super.updateBoth(net, netDw);
        }
        update(net);
    }

    /**
     * Only the first weight is used, which is why connect2U allows just one. The stride uses
     * integer division: with this layer's shrink 4 and the source's shrink 2, srcSample is 2.
     * Rebuilding the caches also sets weightCount.
     */
    @Override
    public void initPhysStruct() {
        //take the unit of the first weight
        srcUnit = getWeights().get(0).srcUnit;
        srcUnitIdx = srcUnit.indexOfNet;
        srcLayer = srcUnit.getMemberOfLayer();
        srcSampleY = MemberOfLayer.shrinkY / srcLayer.shrinkY;
        srcSampleX = MemberOfLayer.shrinkX / srcLayer.shrinkX;

        cachedW = compactCoeffs(convCoeffs);
        cachedWEps = compactCoeffs(convCoeffsEps);
    }

    @Override
    public boolean connect2U(SUnitAbstract srcUnit, int shiftY, int shiftX) {
        if (!Weights.isEmpty()) {
            throw new RuntimeException("a weight is already set.");
        }
        return super.connect2U(srcUnit, shiftY, shiftX);
    }

    @Override
    public void savePhysStruct() {
    }

    /**
     * Assigns the array reference, so both units share one kernel and in-place changes are seen by
     * both. convCoeffsEps and convCoeffsLdw stay separate.
     */
    @Override
    public void copyWRef(SUnitAbstract pointer) {
        if (!(pointer instanceof UnitConvSrcAbstract)) {
            throw new RuntimeException("unexpected class " + pointer.getClass().getName() + " vs. " + this.getClass().getName());
        }
        ((UnitConvSrcAbstract) pointer).convCoeffs = convCoeffs;
    }

    @Override
    public UnitConvSrcAbstract copy() {
        return (UnitConvSrcAbstract) super.copy();
    }

    public boolean isBias() {
        return false;
    }

    public void setBias(boolean bias) {
        throw new UnsupportedOperationException("this unit has no bias");
    }

    /**
     * Total number of compact entries, set by compactCoeffs. Being transient, it is 0 after
     * deserialization until initPhysStruct or a getter recomputes it.
     */
    private transient int weightCount = 0;
    
    @Override
    public int getWeightCount() {
        return (isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) ? weightCount : 0;
    }

    // copies the used range [convStartX, convEndX) of each row into a compact matrix
    private double[][] compactCoeffs(double[][] in) {
        // A null input yields a zero-row matrix and leaves weightCount unchanged. With
        // convStartX[i]=1 and convEndX[i]=4, row i gets 3 entries copied from in[i][1..3]. Rows
        // whose end is not above their start become empty, and any non-null input overwrites
        // weightCount.
        double[][] out;
        if (in == null) {
            out = new double[0][];
        } else {
            out = new double[in.length][];
            int weightCount = 0;
            for (int i = 0; i < in.length; i++) {

                int count = convEndX[i] - convStartX[i];
                if (count > 0) {
                    out[i] = new double[count];
                    weightCount += count;
                } else {
                    out[i] = new double[0];
                }
            }
            this.weightCount = weightCount;
        }
        for (int y = 0; y < out.length; y++) {
            double[] oX = out[y];
            double[] iX = in[y];
            int sourceOffset = convStartX[y];
            for (int x = 0; x < oX.length; x++) {
                oX[x] = iX[x + sourceOffset];
            }
        }
        return out;
    }

    // writes a compact matrix back into the used range of each row
    private void expandCoeffs(double[][] to, double[][] from) {
        // Writes only inside each row's range; entries outside keep their old values. A row of
        // from must not be longer than its range, or the index runs past the row of to.
        for (int y = 0; y < from.length; y++) {
            double[] iX = from[y];
            double[] oX = to[y];
            int targetOffset = convStartX[y];
            for (int x = 0; x < iX.length; x++) {
                oX[x + targetOffset] = iX[x];
            }
        }
    }

    public int[] getPhysicalWeight(SWeight w) {
        return null;
    }

    public SWeight getLogicalWeight(int i, int j) {
        return null;
    }

    public SWeight getBias() {
        return null;
    }
    /**
     * Compact copies, so in-place edits to cachedW do not reach convCoeffs until setW expands
     * them.
     */
    private transient double[][] cachedW;
    private transient double[][] cachedV;
    private transient double[][] cachedWEps;
    private transient double[][] cachedVEps;

    /**
     * Returns the cached matrix as it stands; it is rebuilt only when missing.
     */
    public double[][] getW(int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return new double[0][];
        } else if (i != 0) {
            return null;
        } else if (cachedW != null) {
            return cachedW;
        } else {
            //take weights from convCoeffs
            cachedW = compactCoeffs(convCoeffs);
            return cachedW;
        }
    }

    /**
     * Both branches recompute from convCoeffsEps when the mode is on and i is 0, so the result
     * reflects gradients accumulated since the last call, unlike getW.
     */
    public double[][] getWEps(int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return new double[0][];
        } else if (i != 0) {
            return null;
        } else if (cachedWEps != null) {
            cachedWEps = compactCoeffs(convCoeffsEps);
            return cachedWEps;
        } else {
            //take weights from convCoeffsEps
            cachedWEps = compactCoeffs(convCoeffsEps);
            return cachedWEps;
        }
    }

    // gibt die Anzahl der physikalischen (für die ML nötigen) KNN-Gewichte an,
    // 1 normal, n-sharing, 0 FF-Layer...
    public int getNoPhysWeights() {
        return 1;
    }

    /**
     * Stores the given matrix as the cache and copies it into the used range of convCoeffs. With
     * the mode off, it returns true only for a zero-row matrix.
     */
    public boolean setW(double[][] W, int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return W.length == 0;
        } else if (i != 0) {
            throw new RuntimeException("index is out of Range");
        } else {
            cachedW = W;
            expandCoeffs(convCoeffs, cachedW);
            return true;
        }
    }

    public boolean setWEps(double[][] WEps, int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return WEps.length == 0;
        } else if (i != 0) {
            throw new RuntimeException("index is out of Range");
        } else {
            cachedWEps = WEps;
            expandCoeffs(convCoeffsEps, cachedWEps);
            return true;
        }
    }

    @Override
    public int getIndexOfNet() {
        return indexOfNet;
    }

    /**
     * Returns a fresh compact copy and logs a warning on each call; the copy also resets
     * weightCount.
     */
    public double[][] getWLastDelta(int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return new double[0][];
        } else if (i != 0) {
            return null;
        } else {

            LOG.log(Logger2.WARN, "last delta weight should not be saved in units");
            return compactCoeffs(convCoeffsLdw);
        }
    }

    public boolean setWLastDelta(double[][] wLastDelta, int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return wLastDelta.length == 0;
        } else if (i != 0) {
            throw new RuntimeException("index is out of Range");
        } else {
            expandCoeffs(convCoeffsLdw, wLastDelta);
            return true;
        }

    }

    /**
     * A zero matrix shaped like cachedW, regardless of mode or index.
     */
    public double[][] getWSigma(int i) {
        return MatrixUtil.constantLike(cachedW, 0.0);
    }

    /**
     * For index 0 this always returns true; nonzero variances are logged and dropped.
     */
    public boolean setWSigma(double[][] wSigma, int i) {
        if(i!=0){ throw new RuntimeException("index is out of Range");}
        if(MatrixUtil.sum(wSigma)!=0.0){
            LOG.log(Logger2.DEBUG, "variance!=0 set in unit. variances is ignored");
        }
        return true;
    }

    public boolean isMemberOfLayer(SLayer l) {
        return MemberOfLayer == l;
    }

    /**
     * cachedV and cachedVEps are only stored and returned, never expanded into the kernel or used
     * by update. getV returns null until setV is called, and setV and setVEps return false with
     * the mode off.
     */
    public double[][] getVEps(int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return new double[0][];
        } else if (i != 0) {
            return null;
        } else {
            return cachedVEps;
        }
    }

    public boolean setV(double[][] v, int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return false;
        } else if (i != 0) {
            throw new RuntimeException("index is out of Range");
        } else {

            cachedV = v;
            return true;
        }
    }

    public double[][] getV(int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return new double[0][];
        } else if (i != 0) {
            return null;
        } else {
            return cachedV;
        }
    }

    public boolean setVEps(double[][] vEps, int i) {
        if (!isModeActive(TrainMode.CHANGEWEIGHTS_CONV)) {
            return false;
        } else if (i != 0) {
            throw new RuntimeException("index is out of Range");
        } else {
            cachedVEps = vEps;
            return true;
        }
    }
}
