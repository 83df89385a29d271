/*
 * Keeps the neural-network objects of de.seltarel.nn in a static map keyed by long handles and
 * exposes them through static calls that take and return those numbers. The create methods build
 * an object and register it. The set and add methods look handles up, cast them to the expected
 * type, and store references into fields or lists. Every release variant removes a handle from the
 * map. Handles count up from 1, so 0 never names an object, and looking up an unknown or released
 * handle yields null. fireAll runs the actions collected in a queue.
 */
package de.seltarel.binding;

import de.seltarel.nn.Action;
import de.seltarel.nn.ActionQueue;
import de.seltarel.nn.AddN;
import de.seltarel.nn.BiasAdd;
import de.seltarel.nn.Blend;
import de.seltarel.nn.ComplexMagnitude;
import de.seltarel.nn.Conv;
import de.seltarel.nn.ConstantOp;
import de.seltarel.nn.Convolution;
import de.seltarel.nn.DataObject;
import de.seltarel.nn.Dimension;
import de.seltarel.nn.Lerp;
import de.seltarel.nn.NativeObject;
import de.seltarel.nn.Mean;
import de.seltarel.nn.ModelConfig;
import de.seltarel.nn.Noop;
import de.seltarel.nn.ProductMerge;
import de.seltarel.nn.ProductSame;
import de.seltarel.nn.ScatterAdd;
import de.seltarel.nn.Sweep;
import de.seltarel.nn.Sweep2D;
import de.seltarel.nn.SumInputs;
import de.seltarel.nn.TanhOp;
import de.seltarel.nn.TensorVector;
import de.seltarel.nn.TiledLayer;
import de.seltarel.nn.Transpose;
import de.seltarel.nn.WeightedSum;

import java.security.InvalidParameterException;
import java.util.HashMap;

public final class NativeBridge {
	static {
		// Runs once, when the class is first initialized, and prints this line to standard error.
		System.err.println("WARNING: Java-Version of PLANET-AI");
	}

	/**
	 * Holds the last handle given out; register pre-increments it, so the first handle is 1.
	 */
	private static long nextHandle = 0;
	/**
	 * Holds a strong reference to each registered object until release removes it; register,
	 * release and lookup all lock this map.
	 */
	private static final HashMap<Long, NativeObject> liveObjects = new HashMap<Long, NativeObject>();
	/**
	 * When this map is non-null, register also records the stack at the moment each handle is
	 * created.
	 */
	private static HashMap<Long, StackTraceElement[]> stackTraces = null;

	// Assigns a handle on first registration and keeps the object reachable by it
	private static long register(NativeObject obj) {
		// A positive nativeHandle means the object is already registered, so registering it again,
		// as getChild does for the same shape, returns the same number.
		long handle = obj.nativeHandle;
		if (handle <= 0) {
			synchronized (liveObjects) {
				obj.nativeHandle = handle = ++nextHandle;
				liveObjects.put(handle, obj);
				if (stackTraces != null) {
					stackTraces.put(handle, (new Throwable()).getStackTrace());
				}
			}
		}
		return handle;
	}

	/**
	 * Removing an unknown or already released handle finds nothing and changes nothing. Otherwise
	 * the object's nativeHandle is reset to 0, so a later register gives it a fresh number.
	 */
	private static void release(long handle) {
		final NativeObject obj;
		synchronized (liveObjects) {
			obj = liveObjects.remove(Long.valueOf(handle));
		}
		if (obj != null) {
			obj.nativeHandle = 0;
		}
	}

	/**
	 * Returns null for 0 and for any handle not in the map; a caller that then dereferences the
	 * result fails with NullPointerException.
	 */
	private static NativeObject lookup(long handle) {
		synchronized (liveObjects) {
			return liveObjects.get(handle);
		}
	}

	static final int zeroKind() {
		return 0;
	}

	static final int oneKind() {
		return 1;
	}

	/**
	 * Stores the holder's value as the object's data and sets size to the array length, so a
	 * float[12] gives 12. A null holder or a null value leaves data null and size 0.
	 */
	public static final void setData(long handle, Config2.Holder holder) {
		final DataObject target = (DataObject) lookup(handle);
		final Object value = holder != null ? holder.value : null;
		// size is cleared first so that the null path and the failing path both leave it at 0.
		target.size = 0;
		target.data = value;
		if (value instanceof byte[]) {
			target.size = ((byte[]) value).length;
		} else if (value instanceof short[]) {
			target.size = ((short[]) value).length;
		} else if (value instanceof int[]) {
			target.size = ((int[]) value).length;
		} else if (value instanceof long[]) {
			target.size = ((long[]) value).length;
		} else if (value instanceof float[]) {
			target.size = ((float[]) value).length;
		} else if (value instanceof double[]) {
			target.size = ((double[]) value).length;
		} else if (value != null) {
			// When the value is not an array, data already holds that value at the moment this
			// exception is thrown, and size stays 0.
			throw new IllegalArgumentException("only array of primitive type or null allowed");
		}
	}

	/**
	 * Each release variant in this class forwards to release, so which variant is called does not
	 * depend on the type behind the handle.
	 */
	static final void releaseHandle(long handle) {
		release(handle);
	}

	/**
	 * Each create call registers a newly built object and therefore returns a new handle.
	 */
	static final long createTensor() {
		return register(new Dimension());
	}

	static final long createVector(int size) {
		return register(new Dimension(size));
	}

	static final long createMatrix(int rows, int columns) {
		return register(new Dimension(rows, columns));
	}

	static final long createTensor3(int dim0, int dim1, int dim2) {
		return register(new Dimension(dim0, dim1, dim2));
	}

	static final long createTensor4(int dim0, int dim1, int dim2, int dim3) {
		return register(new Dimension(dim0, dim1, dim2, dim3));
	}

	/**
	 * getShape0 and getShape0Alt read the same first extent; an index past the shape's rank throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int getShape0(long handle) {
		return ((Dimension) lookup(handle)).dims[0];
	}

	public static final int getShape0Alt(long handle) {
		return ((Dimension) lookup(handle)).dims[0];
	}

	public static final int getShape1(long handle) {
		return ((Dimension) lookup(handle)).dims[1];
	}

	public static final int getShape2(long handle) {
		return ((Dimension) lookup(handle)).dims[2];
	}

	/**
	 * Multiplies every extent, so dims 2, 3, 4 give 24; a 0-d shape is rejected instead of
	 * returning the empty product 1.
	 */
	public static final int getVolume(long handle) {
		final Dimension dim = ((Dimension) lookup(handle));
		if (dim.dims.length <= 0) {
			throw new InvalidParameterException("0-d data have no volume");
		}
		int volume = 1;
		for (int extent : dim.dims) {
			// This is int arithmetic, so a product above Integer.MAX_VALUE wraps around without an
			// error.
			volume *= extent;
		}
		return volume;
	}

	static final void releaseTensor(long handle) {
		release(handle);
	}

	public static final int defaultPrecision() {
		return ModelConfig.getOrderValue();
	}

	static final void releaseArrayData(long handle) {
		release(handle);
	}

	static final long createView2(int rows, int columns) {
		return register(new DataObject(rows, columns));
	}

	static final long createView1(int size) {
		return register(new DataObject(size));
	}

	static final long createView() {
		return register(new DataObject());
	}

	public static final void setShape(long handle, int rows, int columns) {
		((DataObject) lookup(handle)).init(rows, columns);
	}

	static final void releaseVector(long handle) {
		release(handle);
	}

	static final void setName(long handle, String name) {
		((DataObject) lookup(handle)).name = name;
	}

	/**
	 * Returns the DataObject's size field, which setData sets to the length of the stored array.
	 */
	public static final int getLength(long handle) {
		return ((DataObject) lookup(handle)).size;
	}

	static final String describe(long handle) {
		return ((DataObject) lookup(handle)).toString();
	}

	/**
	 * Registers the object's current shape if it has no handle yet, so repeated calls return the
	 * same handle. A null shape makes register throw NullPointerException.
	 */
	static final long getChild(long handle) {
		return register(((DataObject) lookup(handle)).shape);
	}

	/**
	 * A child handle of 0, or one not in the map, stores null as the shape, because casting null
	 * succeeds.
	 */
	static final void setChild(long handle, long child) {
		((DataObject) lookup(handle)).shape = (Dimension) lookup(child);
	}

	/**
	 * identityBase, omniBase and cellBase set the first ordinal of the three ActivationFunction
	 * ranges.
	 */
	static final int identityBase() {
		return 1000;
	}

	/**
	 * Called while ActivationFunction is still initializing; IDENTITY is already assigned by then
	 * because it is declared before NONE.
	 */
	static final int identityKind() {
		return NativeActivation.ActivationFunction.IDENTITY.ordinal;
	}

	static final int logisticKind() {
		return NativeActivation.ActivationFunction.LOGISTIC.ordinal;
	}

	static final int omniBase() {
		return 2000;
	}

	static final int cellBase() {
		return 3000;
	}

	static final void releaseActivation(long handle) {
		release(handle);
	}

	static final void releaseObject(long handle) {
		release(handle);
	}

	static final String describeVertex(long handle) {
		return ((Action) lookup(handle)).toString();
	}

	/**
	 * Passes the looked-up data object to the action's inputs list; an input handle not in the map
	 * passes null.
	 */
	static final void addInbound(long handle, long inbound) {
		final Action action = (Action) lookup(handle);
		final DataObject data = (DataObject) lookup(inbound);
		action.inputs.add(data);
	}

	/**
	 * Same as addInbound, but for the action's outputs.
	 */
	static final void addOutbound(long handle, long outbound) {
		final Action action = (Action) lookup(handle);
		final DataObject data = (DataObject) lookup(outbound);
		action.outputs.add(data);
	}

	static final long createConstantOp() {
		return register(new ConstantOp((byte) 0));
	}

	static final void releaseOutput(long handle) {
		release(handle);
	}

	static final long createTanhOp() {
		return register(new TanhOp());
	}

	static final void releaseParams(long handle) {
		release(handle);
	}

	static final long createNoop() {
		return register(new Noop());
	}

	static final void releasePattern(long handle) {
		release(handle);
	}

	static final long createTiledLayer(int p0, int p1, int p2, int p3, int p4, int p5) {
		return register(new TiledLayer(p0, p1, p2, p3, p4, p5));
	}

	/**
	 * Replaces the layer's weights with the result of TiledLayer.wrapInput on the looked-up data
	 * object.
	 */
	static final void setTiledLayerWeights(long handle, long source) {
		((TiledLayer) lookup(handle)).weights = TiledLayer.wrapInput((DataObject) lookup(source));
	}

	static final void releaseStack(long handle) {
		release(handle);
	}

	static final long createBiasAdd(long handle) {
		return register(new BiasAdd((DataObject) lookup(handle)));
	}

	static final void releaseReader(long handle) {
		release(handle);
	}

	static final long createMean() {
		return register(new Mean());
	}

	static final void releaseTimer(long handle) {
		release(handle);
	}

	static final long createSweep2D(int size) {
		return register(new Sweep2D(size));
	}

	/**
	 * In Sweep2D, backward ops go to recurrentOps and forward ops go to cellOps.
	 */
	static final void addSweep2DBackwardOp(long handle, long actionHandle) {
		final Sweep2D sweep = (Sweep2D) lookup(handle);
		final Action action = (Action) lookup(actionHandle);
		sweep.recurrentOps.add(action);
	}

	static final void addSweep2DForwardOp(long handle, long actionHandle) {
		final Sweep2D sweep = (Sweep2D) lookup(handle);
		final Action action = (Action) lookup(actionHandle);
		sweep.cellOps.add(action);
	}

	static final void releaseFilter(long handle) {
		release(handle);
	}

	static final long createSweep(int size) {
		return register(new Sweep(size));
	}

	/**
	 * In Sweep the pairing is reversed relative to Sweep2D: forward ops go to recurrentOps and
	 * backward ops go to cellOps.
	 */
	static final void addSweepForwardOp(long handle, long actionHandle) {
		final Sweep sweep = (Sweep) lookup(handle);
		final Action action = (Action) lookup(actionHandle);
		sweep.recurrentOps.add(action);
	}

	static final void addSweepBackwardOp(long handle, long actionHandle) {
		final Sweep sweep = (Sweep) lookup(handle);
		final Action action = (Action) lookup(actionHandle);
		sweep.cellOps.add(action);
	}

	static final void releaseSlice(long handle) {
		release(handle);
	}

	static final long createWeightedSum() {
		return register(new WeightedSum());
	}

	/**
	 * Takes the data object's current array as int[] offsets. Data of another array type throws
	 * ClassCastException, and null data stores null.
	 */
	static final void setWeightedSumOffsetX(long handle, long data) {
		((WeightedSum) lookup(handle)).offsetX = (int[]) (((DataObject) lookup(data)).data);
	}

	static final void setWeightedSumOffsetY(long handle, long data) {
		((WeightedSum) lookup(handle)).offsetY = (int[]) (((DataObject) lookup(data)).data);
	}

	/**
	 * Builds a new outer array holding each item's float[] data in list index order, so a
	 * three-item list fills kernels[0] to kernels[2].
	 */
	static final void setWeightedSumKernels(long handle, long listHandle) {
		final WeightedSum sum = (WeightedSum) lookup(handle);
		final TensorVector list = (TensorVector) lookup(listHandle);
		// The float arrays are shared, not copied, and are read at this moment. A later setData on
		// an item replaces that item's data but not the array already captured here.
		final int count = (int) list.size();
		sum.kernels = new float[count][];
		for (int i = 0; i < count; i++) {
			sum.kernels[i] = (float[]) list.get(i).data;
		}
	}

	static final void releaseBuffer(long handle) {
		release(handle);
	}

	static final long createScatterAdd() {
		return register(new ScatterAdd());
	}

	/**
	 * Uses the same int[] casts as the WeightedSum offset setters, with the same
	 * ClassCastException and null outcomes.
	 */
	static final void setScatterAddOffsetX(long handle, long data) {
		((ScatterAdd) lookup(handle)).offsetX = (int[]) (((DataObject) lookup(data)).data);
	}

	static final void setScatterAddOffsetY(long handle, long data) {
		((ScatterAdd) lookup(handle)).offsetY = (int[]) (((DataObject) lookup(data)).data);
	}

	static final void releaseMatrix(long handle) {
		release(handle);
	}

	static final long createSumInputs() {
		return register(new SumInputs());
	}

	static final void releaseModel(long handle) {
		release(handle);
	}

	static final long createLerp() {
		return register(new Lerp());
	}

	static final void releaseGraph(long handle) {
		release(handle);
	}

	static final long createBlend() {
		return register(new Blend());
	}

	static final void releaseWindow(long handle) {
		release(handle);
	}

	static final long createProductSame() {
		return register(new ProductSame());
	}

	static final void releaseMeter(long handle) {
		release(handle);
	}

	static final long createProductMerge() {
		return register(new ProductMerge());
	}

	static final void releaseStream(long handle) {
		release(handle);
	}

	static final long createAddN() {
		return register(new AddN());
	}

	static final void releaseLoader(long handle) {
		release(handle);
	}

	static final long createTranspose() {
		return register(new Transpose());
	}

	static final void releaseRecorder(long handle) {
		release(handle);
	}

	/**
	 * NativeConnection passes its inputOps and outputOps here, where they become rows and cols.
	 */
	static final long createConvolution(int rows, int cols) {
		return register(new Convolution(rows, cols));
	}

	static final void setConvolutionKernels(long handle, long node) {
		((Convolution) lookup(handle)).kernels = (TensorVector) lookup(node);
	}

	/**
	 * The InHeight setter fills kernelSizesX, and the InWidth setter below fills kernelSizesY.
	 */
	static final void setConvolutionInHeight(long handle, long node) {
		((Convolution) lookup(handle)).kernelSizesX = (DataObject) lookup(node);
	}

	static final void setConvolutionInWidth(long handle, long node) {
		((Convolution) lookup(handle)).kernelSizesY = (DataObject) lookup(node);
	}

	static final void setConvolutionOffsetX(long handle, long node) {
		((Convolution) lookup(handle)).offsetX = (DataObject) lookup(node);
	}

	static final void setConvolutionOffsetY(long handle, long node) {
		((Convolution) lookup(handle)).offsetY = (DataObject) lookup(node);
	}

	static final void setConvolutionRowStarts(long handle, long node) {
		((Convolution) lookup(handle)).rowStarts = (TensorVector) lookup(node);
	}

	static final void setConvolutionRowEnds(long handle, long node) {
		((Convolution) lookup(handle)).rowEnds = (TensorVector) lookup(node);
	}

	static final void releaseConnection(long handle) {
		release(handle);
	}

	/**
	 * Passes the ten integers to Conv in the same order; NativeLayerBuilder names them xbegin
	 * through hend.
	 */
	static final long createConv(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
		return register(new Conv(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9));
	}

	static final void setConvWeights(long handle, long node) {
		((Conv) lookup(handle)).weights = (DataObject) lookup(node);
	}

	static final void releaseLayerBuilder(long handle) {
		release(handle);
	}

	static final long createComplexMagnitude() {
		return register(new ComplexMagnitude());
	}

	static final void releaseCounter(long handle) {
		release(handle);
	}

	static final long createActionQueue() {
		return register(new ActionQueue());
	}

	static final void releaseChannel(long handle) {
		release(handle);
	}

	/**
	 * Adds an action to the list that fireAll later walks.
	 */
	static final void addLink(long handle, long actionHandle) {
		final ActionQueue queue = (ActionQueue) lookup(handle);
		final Action action = (Action) lookup(actionHandle);
		queue.actions.add(action);
	}

	/**
	 * Runs each action synchronously, in the iteration order of the queue's list; an exception
	 * from one action stops the rest.
	 */
	public static final void fireAll(long handle) {
		for (Action action : ((ActionQueue) lookup(handle)).actions) {
			action.run();
		}
	}

	static final String describeList(long handle) {
		return ((ActionQueue) lookup(handle)).toString();
	}

	static final long createTensorVector() {
		return register(new TensorVector());
	}

	/**
	 * Passes the looked-up data object to the list's add; an item handle not in the map passes
	 * null.
	 */
	static final void appendItem(long handle, long item) {
		((TensorVector) lookup(handle)).add((DataObject) lookup(item));
	}

	static final void releaseSequence(long handle) {
		release(handle);
	}

	// Wrapper and base share one handle, so the upcasts return it unchanged
	static final long upcastConstantOp(long handle) {
		return handle;
	}

	static final long upcastTanhOp(long handle) {
		return handle;
	}

	static final long upcastNoop(long handle) {
		return handle;
	}

	static final long upcastTiledLayer(long handle) {
		return handle;
	}

	static final long upcastBiasAdd(long handle) {
		return handle;
	}

	static final long upcastMean(long handle) {
		return handle;
	}

	static final long upcastSweep2D(long handle) {
		return handle;
	}

	static final long upcastSweep(long handle) {
		return handle;
	}

	static final long upcastWeightedSum(long handle) {
		return handle;
	}

	static final long upcastScatterAdd(long handle) {
		return handle;
	}

	static final long upcastSumInputs(long handle) {
		return handle;
	}

	static final long upcastLerp(long handle) {
		return handle;
	}

	static final long upcastBlend(long handle) {
		return handle;
	}

	static final long upcastProductSame(long handle) {
		return handle;
	}

	static final long upcastProductMerge(long handle) {
		return handle;
	}

	static final long upcastAddN(long handle) {
		return handle;
	}

	static final long upcastTranspose(long handle) {
		return handle;
	}

	static final long upcastConvolution(long handle) {
		return handle;
	}

	static final long upcastConv(long handle) {
		return handle;
	}

	static final long upcastComplexMagnitude(long handle) {
		return handle;
	}
}
