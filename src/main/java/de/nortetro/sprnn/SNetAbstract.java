/*
 * Base for networks whose subclasses implement input, forward update, error backpropagation,
 * weight change and output storage. Helpers here build on those hooks: weight initialisation from
 * a min/max range, reading the first output block as 3D or 2D, and filling a confusion matrix from
 * that output. A training step always runs backpropError before changeWeights. With a
 * CountingBarrier, each of the two steps is followed by a barrier acquire, so threads sharing it
 * can be kept in step between the phases.
 */
package de.nortetro.sprnn;

import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.Pair;

import de.nortetro.sprnn.util.RandomRange;
import de.nortetro.sprnn.util.SNetUtils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public abstract class SNetAbstract implements IModeHandler, IParamSetHandler, Serializable {

	private static final long serialVersionUID = 1L;
	public String Name = null;
 	protected final ParamAccessAdapter paa = new ParamAccessAdapter();

	public int xShrink = 1;
	/**
	 * Fixed seed, so each new instance draws the same sequence for initWeights(min, max) unless it
	 * is reseeded.
	 */
	protected Random rnd=new Random(1234);

	
	@Deprecated
	public abstract SNetAbstract getCopyWRef();
	public abstract void setCharmap(CharMap<Integer> charmap);
	public abstract int getInSize();
	public abstract int getOutSize();

	public abstract void writeLogger(Object LoggerObj, String string);
	public abstract boolean update();
	public abstract void calcShrink();
	public abstract void backpropError();
	public abstract void initLastDW();
	public abstract void changeWeights();
	public abstract CharMap<Integer> getCharmap();
	public abstract void setInput(double[][][] image);
	public abstract double[][][][] getImageArray();
	@Override
	public abstract void init();
	public abstract void complete();
	public abstract void setGrad(double[][][] Grads);
	public abstract void setGrad(double[][] actgrad);
	public abstract void setInput(double[][] image);
	public abstract void initWeights(RandomDistribution rnd);
	public abstract void initParams();

	/**
	 * Default rejects trainers with an unchecked exception; a subclass that uses an STrainer must
	 * override this.
	 */
	public void setTrainer(STrainer trainer) {
		throw new RuntimeException("class " + getClass().getName()
				+ " does not override setTrainer(STrainer trainer) of class " + SNetAbstract.class.getName() + ".");
	}
	
	public abstract ArrayList<Pair<String,String>> getTraininfo();
	public abstract HashMap<String,String> getTrainparams();
	public abstract void setTrainparams(HashMap <String,String> params);	
	public abstract void setThreaded(boolean val);	
	public abstract void setBoundErrorRange(double val);	
	public abstract void setSeed(long val);
	
	public void setName(String name) {	this.Name = name; }
	public String getName() {	return Name; }
	
	@Override
	public void setParamSet(ParamSet paramSet) {this.paa.setParamSet(paramSet);	}
	public ParamSet getParamSet() { return this.paa.getParamSet();}
	public ParamAccessAdapter getPAA(){	return paa;}

	@Override
	public abstract ParamSet getDefaultParamSet(ParamSet paramSet);
	
	/**
	 * The range distribution shares this net's rnd, so consecutive calls continue the same random
	 * sequence rather than restarting it.
	 */
	public void initWeights(double min, double max) {
		initWeights(new RandomRange(rnd,min,max));
	}
	


	
	/**
	 * Only the first element of the outermost dimension of the image array is returned.
	 */
	public double[][][] getOutput3D() {
		double[][][][] buffer = getImageArray();
		return buffer[0];
	}

	/**
	 * Returns null when no image array exists; otherwise only the first 3D block is flattened
	 * through SNetUtils.to2DArray.
	 */
	public double[][] getOutputArray() {
		double[][] buffer=null;
		double[][][][] dim4= getImageArray();
		if (dim4 != null) {
			buffer=SNetUtils.to2DArray(dim4[0]);
		}
		return buffer;
	}

	/**
	 * Single-threaded entry point: the null barrier skips all synchronisation, and an
	 * InterruptedException is only printed, not rethrown.
	 */
	public void train() {
		try {
			train(null);
		} catch (InterruptedException e) {
			e.printStackTrace();
		};
	}
	
	public void train(CountingBarrier barrier) throws InterruptedException {
		backpropError(barrier );
		changeWeights(barrier );
	}
	
	/**
	 * The caller for which acquire returns true resets the barrier, so the same barrier can be
	 * used again for the following changeWeights step.
	 */
	public void backpropError(CountingBarrier barrier) throws InterruptedException {
		backpropError();
		if (barrier != null) {
			if (barrier.acquire()) {
				barrier.reset();
			}
		}
	}

	public void changeWeights(CountingBarrier barrier) throws InterruptedException {
		changeWeights();
		if (barrier != null) {
			if (barrier.acquire()) {
				barrier.reset();
			}
		}
	}

	/**
	 * A null pmat is replaced by a new matrix over this net's charmap; the result is null when
	 * there is no 3D output, otherwise pmat after copying in the transposed output.
	 */
	public ConfMat getConfMat(ConfMat pmat) {
		if (pmat == null) {
			// create a new
			pmat = new ConfMat(getCharmap());
		}
		double[][][] in = getOutput3D();
		if (in == null) {
			pmat = null;
		} else {
			pmat.copyFrom(SNetAbstract.dim3toDim2(in));
		}
		return pmat;
	}
	
	/**
	 * Transposes an [m][1][n] array into [n][m], dropping the y axis, which must have size 1, else
	 * a RuntimeException is thrown. Example: in of shape 5x1x3 gives res of shape 3x5 with
	 * res[2][4] = in[4][0][2]. Both the size check and the width come from in[0], so in must not
	 * be empty.
	 */
	public static double[][] dim3toDim2(double[][][] in) {
		if (in[0].length == 1) {
			double[][] res=(double[][])Array.newInstance(double.class, new int[]{in[0][0].length, in.length});
			for (int n = 0 ; n < res.length ;n++) {
				for (int m = 0 ; m < res[0].length ; m++) {
					res[n][m] = in[m][0][n];
				}
			}
			return res;
		} else {
			throw new RuntimeException("wrong size in y-dimension: "+in[0].length);
		}
	}

}
