/*
 * Holds a layered network and runs its forward, backward and second-order passes over arrays
 * shared by all units. Layers are appended in evaluation order, and init() flattens them into
 * PhysLayerStruct and PhysUnitStruct, giving each unit an index into dataY, dataYEps, dataRY and
 * dataRYEps. The forward path is setInput, then update or calcResult, then getResult. The backward
 * path is setGrad, then backpropError from the last layer down to layer 1. The R-pass methods
 * (setInputDVec, calcResultDVec, setGradDVec, backpropGradDVev) do the same over the dataRY
 * arrays, and weights are exchanged as flat vectors through SNetUtils. Build the layers first,
 * then call init() before any mode, input or pass call; deserialization reruns init() itself.
 */
package de.nortetro.sprnn;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.Pair;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.util.MatrixUtil;
import de.nortetro.sprnn.level.NetLevel;
import de.nortetro.sprnn.cell.CellDft;
import de.nortetro.sprnn.multiconfmat.MultiConfmatProducer;
import de.nortetro.sprnn.unit.NetUnit;
import de.nortetro.sprnn.unit.SUnitCollaps;
import de.nortetro.sprnn.unit.SUnitDft;
import de.nortetro.sprnn.util.SNetUtils;
import de.evdetix.citlab.citech.trainer.ITrainableObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class SNet extends SNetAbstract implements ITrainableObject.IHessianVec {

	private static final long serialVersionUID = 1L;

	/**
	 * Public and not final, so readObject restores it if it is null; the debug image output in the
	 * pass methods only runs when its trace level is enabled.
	 */
	public static Logger2 LOG = Logger2.forTag(SNet.class.getName());

	// data: dim(dataY) = no_of_units x sizey x sizex
	public transient double dataY[][][] = new double[0][0][0]; // output of the units,
	/**
	 * dataY and dataYEps are indexed by each unit's indexOfNet and are not serialized.
	 * initPhysStruct allocates only their first dimension, one slot per physical unit. setInput
	 * stores the caller's input arrays themselves in dataY, and setGrad stores the caller's Eps
	 * arrays in the visible output slots of dataYEps.
	 */
	public transient double dataYEps[][][] = new double[0][0][0]; // deviation of T.units outputs
											// (used for training)

	public transient double dataRY[][][] = new double[0][0][0]; // output of the units (Newton)
	/**
	 * Used by the second-order pass. In NEWTON mode setInput gives every input unit zeroed arrays
	 * here, and setInputDVec and setGradDVec later put caller arrays into these slots.
	 */
	public transient double dataRYEps[][][] = new double[0][0][0]; // deviation of output of units
												// (Newton)

	// Saver of the physikal structure
	public transient SUnitAbstract[] PhysUnitStruct = new SUnitAbstract[0];
	/**
	 * Snapshots taken by init(): a unit's position in PhysUnitStruct equals its indexOfNet. Layer
	 * 0 of PhysLayerStruct holds the input, and every forward and backward loop starts at 1.
	 */
	public transient SLayer[] PhysLayerStruct = new SLayer[0];

	// For compute Stuff:
	public transient SLayer inLayer = null;
	/**
	 * addLayer sets these to the first and the latest added layer, and initPhysStruct resets them
	 * from PhysLayerStruct. The spatial size stored in inLayer by setInput is the size every layer
	 * update receives.
	 */
	public transient SLayer outLayer = null;

	/**
	 * The only layer structure that is serialized; insertion order is the evaluation order used by
	 * init() and all passes.
	 */
	private ArrayList<SLayer> Layers = new ArrayList<SLayer>(1);

	/**
	 * Built by init() only when MULTITHREAD is active at that moment; update and calcResultDVec
	 * iterate over it in that mode.
	 */
	private transient ArrayList<NetLevel> m_levels;

	/**
	 * -1 stands for no bound. init() copies the value into each SUnitDft, so a change made through
	 * setBoundErrorRange reaches the units only at the next init().
	 */
	private double errorBound = -1;

	/**
	 * Not serialized; init() creates it once and keeps it on later calls, so active modes survive
	 * a re-init. Every mode method dereferences it, so init() must run before them.
	 */
	private transient ModeHandlerDefault modeHandler;
	/**
	 * Volatile so another thread can stop a running pass; each pass checks it before every layer
	 * or level, and init() resets it to false.
	 */
	private volatile boolean terminated = false;

	/**
	 * Serialized together with the layers; init() replaces a null map with an empty one.
	 */
	private HashMap<SUnitAbstract, SUnitAbstract> sharedUnits = new HashMap<SUnitAbstract, SUnitAbstract>();
	private HashMap<SWeight, SWeight> sharedWeights = new HashMap<SWeight, SWeight>();

	/**
	 * When non-null, getConfMat returns this producer's combined matrix instead of the inherited
	 * result.
	 */
	private MultiConfmatProducer mcmp = null;

	@Deprecated
	private String preclass = "";
	@Deprecated
	private int preheight = 48;

	@Deprecated
	private boolean gabor_features = false;

	/**
	 * Pairs of caller simple class name and message, appended by writeLogger and serialized with
	 * the net.
	 */
	private ArrayList<Pair<String, String>> traininfo = new ArrayList<Pair<String, String>>();
	private HashMap<String, String> trainparams = new HashMap<String, String>();

	@Deprecated
	public static final String KEY_PRECLASS = "preclass";
	@Deprecated
	public static final String KEY_PREHEIGHT = "preheight";
	@Deprecated
	public static final String KEY_GABOR_FEATURES = "gaborfeatures";
	@Deprecated
	public static final String KEY_CHARMAP = "charMap";
	@Deprecated
	public static final String Key_STATTRANSFORMER = "transformer";

	/**
	 * Built lazily by getCharmap from the KEY_CHARMAP parameter unless setCharmap supplied one.
	 */
	private CharMap<Integer> charmap = null;

	public SNet() {
		super();
	}

	/**
	 * Rebuilt by initPhysStruct; null until init() has run.
	 */
	private NetUnit[] unitsTrainable = null;

	@Deprecated
	private Object stattransformer = null;

	/**
	 * The first layer ever added stays inLayer, while each call moves outLayer to the new layer,
	 * so callers must add layers from input to output.
	 */
	public SLayer addLayer(SLayer aLayer) {
		if (inLayer == null)
			inLayer = aLayer;
		outLayer = aLayer;
		Layers.add(aLayer);
		return aLayer;
	}

	public SLayer[] addLayers(SLayer[] aLayers) {
		for (SLayer aLayer : aLayers)
			addLayer(aLayer);
		return aLayers;
	}

	public ArrayList<SLayer> getLayers() {
		return Layers;
	}

	public ArrayList<NetLevel> getLevels() {

		return this.m_levels;

	}

	@Override
	public CharMap<Integer> getCharmap() {
		// Built only on the first call, as a new CharMap wrapping the object stored under
		// KEY_CHARMAP in the parameter set; later calls return the cached instance.
		if (charmap == null)
			charmap = new CharMap<Integer>((CharMap)getPAA().getParam(KEY_CHARMAP).getObject());

		return charmap;



	}

	public HashMap<SUnitAbstract, SUnitAbstract> getSharedUnits() {
		return sharedUnits;
	}

	public HashMap<SWeight, SWeight> getSharedWeights() {
		return sharedWeights;
	}

	@Override
	public ConfMat getConfMat(ConfMat conf) {
		// The conf argument is used only by the inherited path; with a producer set it is ignored.
		if(mcmp== null)
			return super.getConfMat(conf);
		return mcmp.getConfMatMulti();


	}
	
	@Override
	public void setCharmap(CharMap<Integer> charMap) {
		this.charmap = charMap;
		
	}


	/**
	 * Every layer drops its connections to the cell, not only the layer holding it.
	 */
	public void removeConnections2Cell(SCellAbstract SA) {
		for (SLayer aLayer : Layers)
			aLayer.removeConnections2Cell(SA);
	}

	public void removeConnections2Unit(SUnitAbstract SA) {
		for (SLayer aLayer : Layers)
			aLayer.removeConnections2Unit(SA);
	}

	public void removeConnections2Unit(SUnitAbstract SA, double rand) {
		for (SLayer aLayer : Layers)
			aLayer.removeConnections2Unit(SA, rand);
	}

	public void removeCell(SCellAbstract SA) {
		// Connections are stripped from all layers first, so no remaining unit references the cell
		// once its own layer removes it. The physical arrays keep the old layout until init() runs
		// again.
		removeConnections2Cell(SA);
		SA.MemberOfLayer.removeCell(SA);
	}

	public void removeUnit(SUnitAbstract SA) {
		removeConnections2Unit(SA);
		SA.MemberOfLayer.removeUnit(SA);
	}

	// liest Input-Neuronen aus, berechnet die Layer und rechnet Output aus.
	@Override
	public boolean update() {
	

		// Returns false when termination is seen before a layer or level runs; layers after that
		// point keep their outputs from the previous pass.
		Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE, "do update...");

		if (isModeActive(TrainMode.MULTITHREAD)) {

			// Levels run strictly in order. A level with one layer is updated on the calling
			// thread. For larger levels each worker is prepared and its thread started, and all
			// workers are then awaited before the next level. The first worker error found is
			// rethrown as a RuntimeException.
			for (NetLevel lev : m_levels) {
				if (isTerminated()) {
					Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,
							"update is not done - terminated.");
					
					return false;
				}

				// Every layer is computed at the spatial size of the input set by setInput, read
				// fresh for each level.
				int sizeY = inLayer.sizeY;
				int sizeX = inLayer.sizeX;

				lev.net = this;
				if (lev.layers.length == 1)
					lev.layers[0].update(sizeY, sizeX, this);
				else {

					for (int i = 0; i < lev.layers.length; i++) {

						NetLevel.UpdateWorker worker = lev.workers[i];

						worker.prepare(sizeY, sizeX);
						worker.thread.start();

					}
					for (NetLevel.UpdateWorker worker : lev.workers) {
						worker.awaitResult();
						if (NetLevel.UpdateWorker.errorOf(worker) != null)
							throw new RuntimeException(NetLevel.UpdateWorker.errorOf(worker));
					}
				}
			}
		} else {
			// Starts at 1 because layer 0 holds the input already written into dataY by setInput.
			for (int i = 1; i < PhysLayerStruct.length; i++) {
				if (isTerminated()) {
					Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,
							"update is not done - terminated.");

					return false;
				}
			
				PhysLayerStruct[i].update(inLayer.sizeY, inLayer.sizeX, this);
				
			}
		}
		// Writes a normalized image of the first visible unit of each layer. Any Throwable is
		// logged and swallowed, so debug output never fails the pass.
		if (LOG.isTraceEnabled()) {
			try {
				for (int i = 0; i < Layers.size(); i++) {

					SLayer l = Layers.get(i);
					HybridImage img = HybridImage.fromDoubles(MatrixUtil.normalize(dataY[SNetUtils
							.getVisibleUnits(l).get(0).indexOfNet]));

					LOG.log(Logger2.INFO, AppenderFactory.createAppender(img,
							"layer " + i + ":" + l.getName() + "'"));
				}

			} catch (Throwable e) {
				LOG.logThrowable(Logger2.TRACE, "cannot print debug images", e);
			}
		}
		
		return true;

	}

	@Override
	public synchronized void changeWeights() {

		// Always throws; weight changes are not done by the net itself.
		throw new RuntimeException(
				"not implemented for the offline case any more. Use STrainer therefor");
	}

	// initialisiert die Gewichte aller Units mit der gegebenen Verteilung
	@Override
	public void initWeights(RandomDistribution dist) {
		// Records the distribution's description in traininfo, then initializes every unit of
		// every layer with it.
		writeLogger(this, "init weights with Distribution'" + dist.describe() + "'");
		for (Iterator<SLayer> iterator = Layers.iterator(); iterator.hasNext();) {
			SLayer L = iterator.next();
			for (SUnitAbstract u:L.getUnits(null)) {
				u.initWeights(dist);
			}
		}
	}

	// setzt die Pattern-Eingabe(Variable input in den Eingangs-Units
	@Override
	public void setInput(Object input) {
		// Dispatches on the input type: a HybridImage or a 2D array becomes a single channel, and
		// anything else is cast to a 3D array, so other types fail with ClassCastException.
		if (input instanceof HybridImage)
			setInput(new double[][][] { ((HybridImage) input).getDoubleData() });
		else if (input instanceof double[][])
			setInput(new double[][][] { (double[][]) input });
		else
			setInput((double[][][]) input);
	}

	// setzt die Pattern-Eingabe(Variable input in den Eingangs-Units
	@Override
	public void setInput(double[][][] input) {

		// The channel count must equal the number of physical input units. The spatial size is
		// taken from channel 0 alone; for example, three channels of 32×100 set sizeY=32 and
		// sizeX=100.
		if (input.length != inLayer.PhysUnitArray.length)
			throw new IllegalArgumentException("size of input (" + input.length
					+ ") does not fit to No of Neurons in the first layer ("
					+ inLayer.PhysUnitArray.length + ")");

		inLayer.sizeY = input[0].length;
		inLayer.sizeX = input[0][0].length;

		for (int i = 0; i < input.length; i++) {
			int index = inLayer.PhysUnitArray[i];
			// Stores the caller's array itself rather than a copy.
			dataY[index] = input[i];
			// With CALCERROR active each input unit gets a fresh zero error array of the input
			// size, replacing the one from the previous pattern.
			if (isModeActive(TrainMode.CALCERROR))
				dataYEps[index] = new double[inLayer.sizeY][inLayer.sizeX];
			if (isModeActive(TrainMode.NEWTON)){
				this.dataRY[index] = new double[inLayer.sizeY][inLayer.sizeX];
				this.dataRYEps[index] = new double[inLayer.sizeY][inLayer.sizeX];
			}
		}

	}

	// gibt die Outputs der sichtbaren Units als Array zurück
	@Override
	public double[][][] getOutput3D() {
		// Returns a copy, row by row, of the visible output units at the output layer's size, so
		// callers may change the result without touching dataY; getResult builds the same copy.
		double[][][] out = new double[outLayer.PhysUnitArrayVisible.length][outLayer.sizeY][outLayer.sizeX];
		for (int i = 0; i < outLayer.PhysUnitArrayVisible.length; i++) {
			final double[][] dst = out[i];
			final double[][] src = dataY[outLayer.PhysUnitArrayVisible[i]];
			for (int j = 0; j < outLayer.sizeY; j++) {
				System.arraycopy(src[j], 0, dst[j], 0, outLayer.sizeX);

			}
		}
		return out;
	}

	/**
	 * For Newton
	 */
	public double[][][] getOutputDW3D() {
		// Copies the visible output rows from dataRY instead of dataY, cut to the output layer's
		// sizeY×sizeX.
		double[][][] out = new double[outLayer.PhysUnitArrayVisible.length][outLayer.sizeY][outLayer.sizeX];
		for (int i = 0; i < outLayer.PhysUnitArrayVisible.length; i++) {
			final double[][] dst = out[i];
			final double[][] src = dataRY[outLayer.PhysUnitArrayVisible[i]];
			for (int j = 0; j < outLayer.sizeY; j++) {
				System.arraycopy(src[j], 0, dst[j], 0, outLayer.sizeX);

			}
		}
		return out;
	}

	// setzt den Eps-Wert für die Backpropagation in den sichtbaren Units
	@Override
	public void setGrad(Object Eps) {
		setGrad((double[][][]) Eps);
	}

	// setzt den Eps-Wert für die Backpropagation in den sichtbaren Units
	@Override
	public void setGrad(double[][][] Eps) {
		// The number of channels must equal the number of visible output units. Channel i is
		// stored by reference in the dataYEps slot of visible unit i.
		if (Eps.length != outLayer.PhysUnitArrayVisible.length)
			throw new IllegalArgumentException("dimension of visible units ("
					+ outLayer.PhysUnitArrayVisible.length
					+ ") does not fit to dimension of Eps(" + Eps.length + ")");

		for (int i = 0; i < Eps.length; i++)
			dataYEps[outLayer.PhysUnitArrayVisible[i]] = Eps[i];
	}

	public SLayer addLayerStruct(SLayer oLayer, SCellAbstract aCell, int numberOfNeurons,
			int SymXY) {
		// The layer is named after the simple class name of the cell and filled by addCells with
		// numberOfNeurons cells.
		SLayer actLayer = getLayer().setParam(oLayer, 1, SymXY, 1, 1).setName(aCell
				.getClass().getSimpleName());
		addLayer(actLayer);
		actLayer.addCells(aCell, numberOfNeurons);
		return actLayer;
	}

	public SLayer[] addLayerStructD1(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int SymXY) {
		// Uses depth also as the connection length.
		return addLayerStructD1(oLayer, aCell, numberOfNeurons, depth, depth, SymXY);
	}

	public SLayer[] addLayerStructD1(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int directions) {

		// A directions value of 0 builds one layer without a recurrent self-connection, and 1 or 2
		// build that many layers using x signs 1 and -1. Each neuron gets its own copy of aCell.
		// setParam only ever receives oLayer[0], but every layer in oLayer is connected. With a
		// null oLayer no connections are made, not even recurrent ones.
		if (directions > 2) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=2.");
			throw new RuntimeException("directions to big: directions<=2.");
		}

		int[] dx = { 1, -1 };

		SLayer[] a = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < a.length; i++) {
			SLayer actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0],
					1, depth, 1, dx[i]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++)
				actLayer.addCell(aCell.copy());
			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++)
					actLayer.connect2L(oLayer[j], 0, 0, 0, len - 1);
				if (directions > 0)
					actLayer.connect2L(actLayer, 0, 1);
			}
			a[i] = actLayer;
		}

		return a;
	}

	public SLayer[] addLayerStructD2(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int directions, boolean collapsed) {
		return addLayerStructD2(oLayer, aCell, numberOfNeurons, depth, len, depth,
				len, directions, collapsed);
	}

	public SLayer[] addLayerStructD2(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depthY, int lenX, int depthX, int lenY,
			int directions, boolean collapsed) {
		// Up to four layers, taking the first rows of the sign table in order, so directions=3
		// uses (1,1), (-1,1) and (1,-1). depthY and lenX go to setParam, while depthX and lenY set
		// the input window, 0..depthX-1 by 0..lenY-1. Each layer then gets self-connections at
		// offsets (0,1) and (1,0).
		if (directions > 4) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=4.");
			throw new RuntimeException("directions to big: directions<=4.");
		}

		int[][] mx = { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } };

		SLayer[] ret = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < ret.length; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0], depthY,
					lenX, mx[i][0], mx[i][1]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++)
				actLayer.addCell(aCell.copy());
			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++)
					actLayer.connect2L(oLayer[j], 0, depthX - 1, 0, lenY - 1);
				if (directions > 0) {
					actLayer.connect2L(actLayer, 0, 1);
					actLayer.connect2L(actLayer, 1, 0);
				}
			}
			ret[i] = actLayer;

		}

		// When collapsed is set, a collapsed layer with step 1 is appended for each directional
		// layer and those are returned instead.
		return collapsed ? addLayersCollapsed(ret, 1) : ret;
	}

	public SLayer[] addLayersCollapsed(SLayer[] input, int sizeCollaps) {

		// Each collapsed layer is appended right after the layers already present, and the result
		// keeps the order of input.
		SLayer[] c = new SLayer[input.length];
		for (int i = 0; i < input.length; i++) {
			c[i] = addLayerCollapsed(input[i], sizeCollaps);
		}
		return c;
	}

	public SLayer[] addLayerStructD2ROI(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int directions, boolean collapsed) {
		// Passes depth as xStep and len as yStep, so the window and the recurrent offsets take the
		// same sizes.
		return addLayerStructD2ROI(oLayer, aCell, numberOfNeurons, depth, len, depth,
				len, directions, collapsed);
	}


	public SLayer[] addLayerStructD2ROI(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int xDepth, int len, int xStep, int yStep, int directions, boolean collapsed) {
		if (directions > 4) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=4.");
			throw new RuntimeException("directions to big: directions<=4.");
		}

		int[][] mx = { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } };

		SLayer[] ret = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < ret.length; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0], xDepth,
					len, mx[i][0], mx[i][1]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++)
				actLayer.addCell(aCell.copy());
			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++)
					actLayer.connect2L(oLayer[j], 0, xStep - 1, 0, yStep - 1);
				if (directions > 0) {
					actLayer.connect2L(actLayer, 0, yStep);
					actLayer.connect2L(actLayer, xStep, 0);
				}
			}
			ret[i] = actLayer;

		}

		return collapsed ? addLayersCollapsed(ret, 1) : ret;
	}

	public SLayer[] addLayerStructD2AllAjustable(SLayer[] inLayer,
			SCellAbstract aCell, int numberOfNeurons, int middleY, int middleX,
			int lenY, int lenX, int recurrentStepY, int recurrentStepX) {
		// Both recurrent steps must be at least 1; otherwise an ASSERT is logged and a
		// RuntimeException is thrown.
		if (recurrentStepY <= 0) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"recurrentStepY to small (" + recurrentStepY + ")");
			throw new RuntimeException("recurrentStepY to small (" + recurrentStepY
					+ ")");
		}
		if (recurrentStepX <= 0) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"recurrentStepX to small (" + recurrentStepX + ")");
			throw new RuntimeException("recurrentStepX to small (" + recurrentStepX
					+ ")");
		}

		int[][] mx = { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } };

		// Always builds all four sign combinations and never collapses. The parameter inLayer
		// hides the field of the same name within this method.
		SLayer[] ret = new SLayer[4];

		for (int i = 0; i < 4; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((inLayer == null) ? null : inLayer[0],
					middleY, middleX, mx[i][0], mx[i][1]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++) {
				actLayer.addCell(aCell.copy());
			}

			if (inLayer != null) {
				for (int j = 0; j < inLayer.length; j++) {
					actLayer.connect2L(inLayer[j], 0, lenY - 1, 0, lenX - 1);
				}

				// The two self-connections use the given steps as offsets, for example (2,0) and
				// (0,3) for steps 2 and 3.
				actLayer.connect2L(actLayer, recurrentStepY, 0);
				actLayer.connect2L(actLayer, 0, recurrentStepX);
			}

			ret[i] = actLayer;
		}

		return ret;
	}

	public SLayer[] addLayerStructD1ROI(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int directions,
			boolean collapsed) {
		// Because directions is at most 2, only the first two sign pairs, (1,1) and (-1,1), are
		// reachable. The self-connection offset equals len; for example, len=4 gives an input
		// window of 0..3 and recurrence at offset (0,4).
		if (directions > 2) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=2.");
			throw new RuntimeException("directions to big: directions<=2.");
		}

		int[][] mx = { { 1, 1 }, { -1, 1 }, { 1, -1 }, { -1, -1 } };

		SLayer[] ret = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < ret.length; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0], 1,
					depth, mx[i][0], mx[i][1]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++)
				actLayer.addCell(aCell.copy());
			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++)
					actLayer.connect2L(oLayer[j], 0, 0, 0, len - 1);
				if (directions > 0)
					actLayer.connect2L(actLayer, 0, len);
			}
			ret[i] = actLayer;

		}
		return collapsed ? addLayersCollapsed(ret, 1) : ret;
	}

	public SLayer[] addLayerStructD1ROI(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int recurrentStep, int directions,
			boolean collapsed) {

		if (directions > 2) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=2.");
			throw new RuntimeException("directions to big: directions<=2.");
		}

		// The x signs here are -1 first and then 1, the reverse order of addLayerStructD1.
		int[] mx = { -1, 1 };

		SLayer[] ret = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < ret.length; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0], 1,
					depth, 1, mx[i]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++) {
				actLayer.addCell(aCell.copy());
			}

			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++) {
					actLayer.connect2L(oLayer[j], 0, 0, 0, len - 1);
				}

				if (directions > 0) {
					// The recurrent offset is independent of the window length len.
					actLayer.connect2L(actLayer, 0, recurrentStep);
				}
			}

			ret[i] = actLayer;

		}
		return collapsed ? addLayersCollapsed(ret, 1) : ret;
	}

	public SLayer[] addLayerStructD2_(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depth, int len, int directions, boolean collapsed) {
		return addLayerStructD2_(oLayer, aCell, numberOfNeurons, depth, len, depth,
				len, directions, collapsed);
	}

	public SLayer[] addLayerStructD2_(SLayer[] oLayer, SCellAbstract aCell,
			int numberOfNeurons, int depthY, int lenX, int depthX, int lenY,
			int directions, boolean collapsed) {
		// Limited to two layers, with x signs 1 and -1, and each layer gets only the (0,1)
		// self-connection, unlike the four-direction addLayerStructD2.
		if (directions > 2) {
			Logger2.forTag(SNet.class.getName()).log(Logger2.ASSERT,
					"directions to big: directions<=2.");
			throw new RuntimeException("directions to big: directions<=2.");
		}

		int[] mx = { 1, -1 };

		SLayer[] ret = new SLayer[(directions == 0) ? 1 : directions];

		for (int i = 0; i < ret.length; i++) {
			SLayer actLayer = null;
			actLayer = getLayer().setParam((oLayer == null) ? null : oLayer[0], depthY,
					lenX, 1, mx[i]).setName(aCell.type);
			addLayer(actLayer);

			for (int j = 0; j < numberOfNeurons; j++)
				actLayer.addCell(aCell.copy());
			if (oLayer != null) {
				for (int j = 0; j < oLayer.length; j++)
					actLayer.connect2L(oLayer[j], 0, depthX - 1, 0, lenY - 1);
				if (directions > 0)
					actLayer.connect2L(actLayer, 0, 1);
			}
			ret[i] = actLayer;
		}

		return collapsed ? addLayersCollapsed(ret, 1) : ret;
	}

	public SLayer addLayerCollapsed(SLayer inLayer) {
		// Step 0 is passed to each SUnitCollaps.
		return addLayerCollapsed(inLayer, 0);
	}

	public SLayer addLayerCollapsed(SLayer inLayer, int step) {

		// For each visible unit of each cell in inLayer, one CellDft with a single SUnitCollaps is
		// added and wired from that unit at offset (0,0). For example, three cells with two
		// visible units each give six cells here.
		SLayer aLayer = getLayer().setParam(inLayer, 1, 1, 1, 1).setName("Collapsed");
		addLayer(aLayer);
		aLayer.isCollapsed = true;

		for (Iterator<SCellAbstract> iterator = inLayer.getCells().iterator(); iterator.hasNext();) {
			SCellAbstract Cell = iterator.next();
			for (SUnitAbstract PreSUnit : Cell.getUnitsVisable()) {

				SCellAbstract cell = aLayer
						.addCell(new CellDft(new SUnitCollaps(true, step)));
				// only the first unit of the new cell is connected
				cell.getUnits().get(0).connect2U(PreSUnit, 0, 0);
			}
		}
		return aLayer;
	}


	/**
	 * Intentionally empty.
	 */
	@Override
	public void initLastDW() {


	}


	@Override
	public void setBoundErrorRange(double bound) {
		// Any non-positive bound switches bounding off: 0.5 stays 0.5, while 0 or -3 become -1.
		if (bound > 0)
			errorBound = bound;
		else
			errorBound = -1;

	}

	@Override
	public void setGrad(double[][] eps2d) {
		// Converts the 2D gradient through SNetUtils.to3DArray and then follows the 3D path with
		// its size check.
		setGrad(SNetUtils.to3DArray(eps2d));
	}

	@Override
	public void setSeed(long aSeed) {
		// Seeds the inherited generator; init() only creates one, seeded with 1234, when none
		// exists.
		rnd.setSeed(aSeed);
	}

	@Override
	public void setThreaded(boolean threaded) {
		// Only logs; threading is controlled by the MULTITHREAD mode.
		Logger2.forTag(SNet.class.getName()).log(
				Logger2.INFO,
				"setThreaded hat keinen Einfluss");
		
	}

	@Override
	public void calcShrink() {
		// Takes the shrink of the output layer, so outLayer must already be set.
		xShrink = outLayer.getShrink();

	}

	@Override
	public int getInSize() {
		// Counts all physical input units, whereas getGradInput returns only the visible ones.
		return inLayer.PhysUnitArray.length;
	}

	@Override
	public int getOutSize() {
		return outLayer.PhysUnitArrayVisible.length;
	}

	@Override
	@Deprecated
	public SNet getCopyWRef() {
		// Always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public double[][][][] getImageArray() {
		return new double[][][][] { getOutput3D() };
	}

	@Override
	public void setInput(double[][] Input) {
		setInput(new double[][][] { Input });

	}

	public PM getPM() {
		return new PM();
	}

	// Layer
	public SLayer getLayer() {
		// Factory through which every layer builder obtains its new layers.
		return new SLayer();
	}

	public void clearPhysStruct() {
		for (SLayer aLayer : Layers) {

			aLayer.clearPhysStruct();

		}
	}

	@Override
	public void init() {

		// A generator set earlier, for example through setSeed, is kept.
		if(rnd == null)
		rnd = new Random(1234);

		if(this.modeHandler==null)
			modeHandler = new ModeHandlerDefault(TrainMode.class);


		initParams();

		clearPhysStruct();

		// The snapshots must be taken before units are indexed, because indexOfNet is the position
		// in PhysUnitStruct.
		PhysLayerStruct = Layers.toArray(new SLayer[Layers.size()]);

		ArrayList<SUnitAbstract> units = getUnits();

		PhysUnitStruct = units.toArray(new SUnitAbstract[units.size()]);

		setTerminate(false);

		// Indices follow getUnits order, layer by layer, and are assigned before any layer runs
		// init().
		for (int i = 0; i < PhysUnitStruct.length; i++) {
			PhysUnitStruct[i].indexOfNet = i;
			if (PhysUnitStruct[i] instanceof SUnitDft) {
				SUnitDft u = (SUnitDft) PhysUnitStruct[i];
				u.setErrorBound(errorBound);
			}
		}



		// All layers finish init() in this first pass before the second pass wires them, so
		// connectPM, weight-type sharing and the physical layer structure of each layer run only
		// after every layer has been initialized.
		for (int i = 0; i < Layers.size(); i++) {
			SLayer aLayer = Layers.get(i);
			aLayer.indexOfNet = i;
			aLayer.init();
		}

		for (int i = 0; i < Layers.size(); i++) {
			SLayer aLayer = Layers.get(i);
			aLayer.connectPM();
			aLayer.collectAndShareWeightTypes();
			aLayer.initPhysStruct();
		}

		// Allocates the net-wide data arrays for the indices just assigned and collects the
		// trainable units.
		initPhysStruct();

		// Just for calculate Shrink
		calcShrink();

		if (sharedUnits == null)
			sharedUnits = new HashMap<SUnitAbstract, SUnitAbstract>();
		if (sharedWeights == null)
			sharedWeights = new HashMap<SWeight, SWeight>();

		// Starts the worker threads of each level. A StackOverflowError while building levels is
		// logged as a warning, and MULTITHREAD is switched off for the net and all layers, so the
		// single-threaded loops are used.
		if (isModeActive(TrainMode.MULTITHREAD)) {

			try {
				Logger2.forTag(SNet.class.getName()).log(Logger2.DEBUG,
						"multithread mode = " + isModeActive(TrainMode.MULTITHREAD));
				this.m_levels = NetLevel.create(this);

				for (NetLevel lev : m_levels) {

					lev.startWorkers();

				}

			} catch (StackOverflowError e) {
				Logger2.forTag(SNet.class.getName()).logThrowable(Logger2.WARN,
						"network cannot be run multithreaded, is set singlethreaded", e);
				deactivateModes(TrainMode.MULTITHREAD);
			}

		}
	}

	@Override
	public void initParams() {

	}





	// Liefert alle Units in einem ArrayList
	public ArrayList<SUnitAbstract> getUnits() {
		// The concatenation order of this list defines each unit's indexOfNet in init().
		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SLayer aLayer : Layers) {
			ret.addAll(aLayer.getUnits(null));
		}
		return ret;
	}

	@Override
	public ArrayList<Pair<String, String>> getTraininfo() {
		return traininfo;
	}

	@Override
	public HashMap<String, String> getTrainparams() {
		return trainparams;
	}

	@Override
	public void setTrainparams(HashMap<String, String> trainparams) {
		this.trainparams = trainparams;
	}

	public ArrayList<SUnitAbstract> getUnitsAbstractTrainable() {

		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SLayer aLayer : Layers) {
			ret.addAll(aLayer.getUnitsTrainable());

		}
		return ret;
	}

	public NetUnit[] getUnitsTrainable() {

		// Each trainable unit is cast to NetUnit in initPhysStruct, so a trainable unit of another
		// type makes init() fail with ClassCastException.
		return unitsTrainable;
	}

	// Liefert alle sichtbaren Units in einem ArrayList
	public ArrayList<SUnitAbstract> getUnitsVisable() {
		// Visible units of all layers, in layer order.
		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SLayer aLayer : Layers) {
			ret.addAll(SNetUtils.getVisibleUnits(aLayer));
		}
		return ret;
	}

	/**
	 * Only the first dimension is allocated; the per-unit 2D arrays stay null until setInput or
	 * the layer updates fill them.
	 */
	public void initPhysStruct() {

		// Anlegen des Speichers für die Outputs und Eps
		dataY = new double[PhysUnitStruct.length][][];
		dataYEps = new double[PhysUnitStruct.length][][];

		dataRY = new double[PhysUnitStruct.length][][];
		dataRYEps = new double[PhysUnitStruct.length][][];

		for (SUnitAbstract u : PhysUnitStruct) {
			u.initPhysStruct();
		}

		// With no units, inLayer and outLayer keep the values set by addLayer.
		if (PhysUnitStruct.length > 0) {
			inLayer = PhysLayerStruct[0];
			outLayer = PhysLayerStruct[PhysLayerStruct.length - 1];
		}

		ArrayList<SUnitAbstract> aUnitsTrainable = getUnitsAbstractTrainable();
		unitsTrainable = new NetUnit[aUnitsTrainable.size()];
		for (int i = 0; i < aUnitsTrainable.size(); i++)
			unitsTrainable[i] = (NetUnit) aUnitsTrainable.get(i);

	}

	public void savePhysStruct() {

		// Logs an error and saves nothing when the array is null; otherwise every unit saves its
		// own physical structure.
		if (PhysUnitStruct == null)
			Logger2.forTag(SNet.class.getName())	.log(Logger2.ERROR,
							"weights cannot be saved in savePhysStruct: Physical stucture is empty");
		else
			for (SUnitAbstract u : PhysUnitStruct) {
				u.savePhysStruct();

			}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Transient fields come back null, not with their declared initial values, so init() has
		// to rebuild the arrays, the mode handler and the levels. LOG is static and is not
		// restored by the stream.
		in.defaultReadObject();

		if (LOG == null)
			LOG = Logger2.forTag(SNet.class.getName());

		init();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Each unit saves its physical structure before the default write, so the serialized
		// fields reflect the current weights. A RuntimeException there is wrapped in an
		// IOException, which aborts the write.
		initParams();
		try {
			savePhysStruct();

		} catch (RuntimeException e) {
			Logger2.forTag(SNet.class.getName()).logThrowable(Logger2.ASSERT, "physic structure is not saved", e);
			throw new IOException(e);
		
			
		}
		out.defaultWriteObject();
		Logger2.forTag(SNet.class.getName()).log(Logger2.DEBUG,
				"Method 'writeObject' done");
		
	}

	@Override
	public void setTerminate(boolean bTerminate) {
		terminated = bTerminate;

	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void setParamPrefix(String root) {
		// Each layer that handles parameter sets gets the net's current root key followed by l_
		// and its two-digit index, for example l_03/ for layer 3.
		paa.setRootKey(root);
		for (int i = 0; i < Layers.size(); i++) {
			SLayer l = Layers.get(i);
			if (l instanceof IParamSetHandler)
				((IParamSetHandler) l).setParamPrefix(getParamPrefix() + String.format("l_%02d/", i));
		}
	}

	@Override
	public String getParamPrefix() {
		return paa.getRootKey();
	}

	@Override
	public void complete() {

	}

	@Override
	public void setParamSet(ParamSet param) {
		// The same parameter set is handed to every layer that handles parameter sets.
		super.setParamSet(param);
		for (SLayer aLayer : Layers)
			if (aLayer instanceof IParamSetHandler) {
				((IParamSetHandler) aLayer).setParamSet(param);
			}

	}

	@Override
	public ParamSet getDefaultParamSet(ParamSet parent_optional) {
		// The set is threaded through each layer handling parameter sets in turn, so all their
		// defaults accumulate in one object; a null parent starts a new one.
		ParamSet ret = parent_optional == null ? new ParamSet() : parent_optional;
		for (SLayer aLayer : Layers)
			if (aLayer instanceof IParamSetHandler) {
				ret = ((IParamSetHandler) aLayer).getDefaultParamSet(ret);
			}
		return ret;
	}

	@Override
	public void writeLogger(Object caller, String text) {
		// A null caller throws a NullPointerException when its class is read; that exception is
		// caught and logged, so the message is lost without failing the caller.
		try {
			if (traininfo == null)
				traininfo = new ArrayList<Pair<String, String>>();

			traininfo.add(new Pair<String, String>(caller.getClass()
					.getSimpleName(), text));
		} catch (RuntimeException e) {
			Logger2.forTag(SNet.class.getName()).logThrowable(Logger2.ERROR, "fail saving information '"
					+ text + "' from object '" + caller + "'.", e);
		}
	}


	@Override
	public void activateModes(Enum... modes) {
		// Layers mirror the net's modes, but isModeActive asks only the net's handler. The same
		// holds for the following three mode methods.
		modeHandler.activateModes(modes);
		for (SLayer aLayer : Layers)
		{
			aLayer.activateModes(modes);
		}

	}

	@Override
	public void deactivateModes(Enum... modes) {
		modeHandler.deactivateModes(modes);
		for (SLayer aLayer : Layers)
		{
			aLayer.deactivateModes(modes);
		}

	}

	@Override
	public void changeActiveModes(boolean activate, Enum... modes) {
		modeHandler.changeActiveModes(activate, modes);
		for (SLayer aLayer : Layers)
		{
			aLayer.changeActiveModes(activate, modes);
		}

	}

	@Override
	public void setModes(Enum... modes) {
		modeHandler.setModes(modes);
		for (SLayer aLayer : Layers)
		{
			aLayer.setModes(modes);
		}

	}

	@Override
	public boolean isModeActive(Enum mode) {
		return modeHandler.isModeActive(mode);
	}

	public void setInputDVec(Object input) {

		// Places the R-input directions into dataRY for the input units by reference, and updates
		// the input size as setInput does. Unlike setInput, it allocates no error arrays.
		double[][][] input3d = (double[][][]) input;
		if (input3d.length != inLayer.PhysUnitArray.length)
			throw new IllegalArgumentException(
					"size of input does not fit to No of Neurons in the first layer");

		inLayer.sizeY = input3d[0].length;
		inLayer.sizeX = input3d[0][0].length;

		for (int i = 0; i < input3d.length; i++) {
			int index = inLayer.PhysUnitArray[i];

			dataRY[index] = input3d[i];

		}
	}

	public void setGradDVec(Object Eps) {
		double[][][] eps3d = (double[][][]) Eps;
		// Stores the R-gradient of each visible output unit by reference into dataRYEps.
		if (eps3d.length != outLayer.PhysUnitArrayVisible.length)
			throw new IllegalArgumentException("dimension of visible units ("
					+ outLayer.PhysUnitArrayVisible.length
					+ ") does not fit to dimension of Eps(" + eps3d.length + ")");

		for (int i = 0; i < eps3d.length; i++)
			dataRYEps[outLayer.PhysUnitArrayVisible[i]] = eps3d[i];

	}

	public void backpropGradDVev() {
		// Runs from the last layer down to layer 1, calling each layer's derivative error step in
		// that order.
		for (int i = PhysLayerStruct.length - 1; i > 0; i--) {

			PhysLayerStruct[i].calcErrorDW(this);
		}

	}

	public void calcResultDVec() {
		Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,
				"do update...");


		// Same level and worker structure as update, but uses updateDW and each worker's dwThread.
		// It returns without a result when terminated.
		if (isModeActive(TrainMode.MULTITHREAD)) {
			for (NetLevel lev : m_levels) {
				if (isTerminated()) {
					Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,
							"update is not done - terminated.");
					return;
				}

				int sizeY = inLayer.sizeY;
				int sizeX = inLayer.sizeX;
				if (lev.layers.length == 1)
					lev.layers[0].updateDW(sizeY, sizeX, this);
				else {

					for (int i = 0; i < lev.layers.length; i++) {

						NetLevel.UpdateWorker worker = lev.workers[i];

						worker.prepare(sizeY, sizeX);
						worker.dwThread.start();

					}
					for (NetLevel.UpdateWorker worker : lev.workers) {
						worker.awaitResult();
						if (NetLevel.UpdateWorker.errorOf(worker) != null)
							throw new RuntimeException(NetLevel.UpdateWorker.errorOf(worker));
					}
				}
			}
		} else {
			for (int i = 1; i < PhysLayerStruct.length; i++) {

				if (isTerminated()) {
					Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,
							"update is not done - terminated.");
					return;
				}
				PhysLayerStruct[i].updateDW(inLayer.sizeY, inLayer.sizeX, this);
			}
		}
		if (LOG.isTraceEnabled()) {
			try {
				for (int i = 0; i < Layers.size(); i++) {

					SLayer l = Layers.get(i);
					HybridImage img = HybridImage.fromDoubles(MatrixUtil.normalize(dataRY[SNetUtils
							.getVisibleUnits(l).get(0).indexOfNet]));

					LOG.log(Logger2.INFO,
							AppenderFactory.createAppender(img, "DW: layer " + i + ":"
									+ l.getName() + "'"));
				}

			} catch (Throwable e) {
				LOG.logThrowable(Logger2.TRACE, "cannot print debug images", e);
			}
		}
	}

	public void backpropGradBoth() {
		for (int i = PhysLayerStruct.length - 1; i > 0; i--) {

			PhysLayerStruct[i].calcErrorBoth(this);
		}

	}

	public void calcResultBoth() {
		Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE,"do update...");
				// Throws in MULTITHREAD mode; only the single-threaded loop computes both passes
				// together with updateBoth.
				if (isModeActive(TrainMode.MULTITHREAD)) {
					throw new NoSuchMethodError("not implemented - use update & updateDw");
			
				} else{
					for (int i = 1; i < PhysLayerStruct.length; i++) {

							if (isTerminated()) {
									Logger2.forTag(SNet.class.getName()).log(Logger2.TRACE, "update is not done - terminated.");
									return;
								}
							PhysLayerStruct[i].updateBoth(inLayer.sizeY, inLayer.sizeX, this);
											}
		}
		// Shows normalized dataRY images of the first visible unit per layer, and swallows any
		// failure as update does.
		if (LOG.isTraceEnabled()) {
			try {
				for (int i = 0; i < Layers.size(); i++) {

					SLayer l = Layers.get(i);
					HybridImage img = HybridImage.fromDoubles(MatrixUtil.normalize(dataRY[SNetUtils
							.getVisibleUnits(l).get(0).indexOfNet]));

							LOG.log(Logger2.INFO, AppenderFactory.createAppender(img, "Both: layer " + i + ":"
											+ l.getName() + "'"));
						}

					} catch (Throwable e) {
							LOG.logThrowable(Logger2.TRACE, "cannot print debug images", e);
						}
		}
	}

	public double[][][] getResultDVec() {
		// Returns a copy of the visible output rows from dataRY.
		double[][][] out = new double[outLayer.PhysUnitArrayVisible.length][outLayer.sizeY][outLayer.sizeX];
		for (int i = 0; i < outLayer.PhysUnitArrayVisible.length; i++) {
			final double[][] dst = out[i];
			final double[][] src = dataRY[outLayer.PhysUnitArrayVisible[i]];
			for (int j = 0; j < outLayer.sizeY; j++) {
				System.arraycopy(src[j], 0, dst[j], 0, outLayer.sizeX);

			}
		}
		return out;
		
	}

	

	public double[][][] getGradDVecInput() {
		// Returns the R-gradient arrays of the visible input units by reference, not copied.
		int[] ar=inLayer.PhysUnitArrayVisible;
		double[][][] ra=new double[ar.length][][];
		for(int i=0;i<ar.length;i++)
			ra[i]=dataRYEps[ar[i]];
		return ra;
	}




	public void setVec(double[] vector) {
		// These three methods map to the vector kinds V and VEps of SNetUtils, the R-pass
		// counterparts of the W and WEps vectors used for theta.
		SNetUtils.setVector(this, SNetUtils.Vector.V, vector);

	}

	public double[] getDVec(double[] out) {
		return SNetUtils.getVector(this, SNetUtils.Vector.VEps, out);

	}

	public void resetDVec() {
		SNetUtils.resetVector(this, SNetUtils.Vector.VEps);

	}

	@Override
	public void setMode(ITrainableObject.Mode type) {
		// DEFAULT switches off all four training modes for a plain forward pass. GRAD enables
		// error calculation and weight changes, and HESSIAN also enables NEWTON.
		// CHANGEWEIGHTS_CONV is switched off in every case, and deactivation always runs before
		// activation. A null type throws from the switch.
		switch(type){
		case DEFAULT:
			deactivateModes(TrainMode.CALCERROR,TrainMode.CHANGEWEIGHTS,TrainMode.NEWTON,TrainMode.CHANGEWEIGHTS_CONV);
			break;
		case GRAD:
			deactivateModes(TrainMode.NEWTON,TrainMode.CHANGEWEIGHTS_CONV);
			activateModes(TrainMode.CALCERROR,TrainMode.CHANGEWEIGHTS);
			break;
		case HESSIAN:
			deactivateModes(TrainMode.CHANGEWEIGHTS_CONV);
			activateModes(TrainMode.NEWTON,TrainMode.CALCERROR,TrainMode.CHANGEWEIGHTS);
			break;
		default:
			throw new RuntimeException("unexpected mode " + type);
		
		}
		
	}

	@Override
	public void backpropGrad() {
		
		this.backpropError();
		
	}

	@Override
	public void backpropError() {
		// Walks from the last layer down to layer 1, so each layer computes its error after every
		// layer above it.
		for (int i = PhysLayerStruct.length - 1; i > 0; i--) {

			
				PhysLayerStruct[i].calcError(this);
			
		}

		
	}

	@Override
	public void calcResult() {
		// The boolean from update is discarded, so a terminated pass is not reported to the
		// caller.
		this.update();
		
	}

	@Override
	public double[][][] getResult() {
		double[][][] out = new double[outLayer.PhysUnitArrayVisible.length][outLayer.sizeY][outLayer.sizeX];
		for (int i = 0; i < outLayer.PhysUnitArrayVisible.length; i++) {
			final double[][] dst = out[i];
			final double[][] src = dataY[outLayer.PhysUnitArrayVisible[i]];
			for (int j = 0; j < outLayer.sizeY; j++) {
				System.arraycopy(src[j], 0, dst[j], 0, outLayer.sizeX);

			}
		}
		return out;
	}
	
	@Override
	public double[] getTheta(double[] in) {
		
		// Reads all weights as one flat vector, of length getThetaDim, through SNetUtils.
		return SNetUtils.getVector(this,SNetUtils.Vector.W,in);
	}
	
	@Override
	public void setTheta(double[] in) {
		SNetUtils.setVector(this, SNetUtils.Vector.W, in);
		
	}
	
	@Override
	public double[] getDTheta(double[] out) {
		return SNetUtils.getVector(this, SNetUtils.Vector.WEps, out);
		
	}
	
	@Override
	public void resetDTheta() {
		// Resets the weight-gradient vector WEps through SNetUtils.
		SNetUtils.resetVector(this, SNetUtils.Vector.WEps);
		
	}
	
	@Override
	public int getThetaDim() {
		
		return SNetUtils.countWeights(this);
	}
	
	@Override
	public double[][][] getGradInput() {
		// Returns the error arrays of the visible input units by reference, not copied.
		int[] ar=inLayer.PhysUnitArrayVisible;
		double[][][] ra=new double[ar.length][][];
		for(int i=0;i<ar.length;i++)
			ra[i]=dataYEps[ar[i]];
		return ra;
	}
}
