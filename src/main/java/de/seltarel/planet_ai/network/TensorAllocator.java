/*
 * Keeps one three-dimensional array per tensor index, in doubleTensors or floatTensors depending
 * on CRXGlobals.precision, along with its rows, cols and channels, and counts the bytes held both
 * per instance and summed over all instances, with a peak for each. A build fills nonzeros,
 * indexGroups and transforms, and finish fixes tensorCount from nonzeros. resize derives every
 * slot's width and height from one input size through the transforms, copies them onto the tensors
 * of each slot's index group and, unless index maps are being built, allocates every tensor.
 * allocate and free let an op sequence hold tensors only around the ops that use them.
 */
package de.seltarel.planet_ai.network;

import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.IndexMapping;
import de.seltarel.planet_ai.crx5.geom.SampleSizeCalculatorRegistry;
import de.seltarel.planet_ai.crx5.geom.Mappable;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility functions for executing registrated transformations on the work coordinates
 * and managing data voxels.
 */
public final class TensorAllocator {

	/**
	 * When set, allocating an occupied slot or freeing an empty one throws instead of passing
	 * silently.
	 */
	public static boolean debugChecks = false;
	
	/**
	 * Static, so it sums bytes across every allocator instance, while currentBytes counts only
	 * this one.
	 */
	private static int totalBytes = 0;
	private static int peakTotalBytes = 0;

	private int currentBytes;
	private int peakBytes;

	/**
	 * padded left tensor dimensions
	 */
	public int[] cols;
	/**
	 * padded top tensor dimensions
	 */
	public int[] rows;
	/**
	 * padded depth tensor dimensions
	 */
	public int[] channels;
	/**
	 * current values of registrated variables (X)
	 */
	public int[] slotWidths;
	/**
	 * current values of registrated variables (Y)
	 */
	public int[] slotHeights;

	public int bufferCount;
	/**
	 * data voxels
	 */
	public List <double[][][]> doubleTensors = new ArrayList<>();
	/**
	 * data voxels
	 */
	public List <float[][][]> floatTensors = new ArrayList<>();
	/**
	 * number of input variables
	 */
	public int slotCount;
	public int tensorCount;
	/**
	 * index list for output/padding voxels
	 */
	public final List <Index> nonzeros = new ArrayList<>();

	/**
	 * index list for registrated variables
	 */
	public List <int[]> indexGroups = new ArrayList<>();
	/**
	 * registrated deterministic transformations which update the registrated variables
	 */
	public final List <Mappable> transforms = new ArrayList<>();

	public final int baseIndex;
	
	public TensorAllocator() {
		this.baseIndex = 0;
		this.currentBytes = 0;
		this.peakBytes = 0;
	}
	
	/**
	 * Ends building: the tensor count follows the index list.
	 */
	public final void finish() {
		// Every loop over tensors runs up to tensorCount, so this must run after nonzeros is
		// filled and before resize or releaseAll.
		this.tensorCount = this.nonzeros.size();
	}

	/**
	 * 
	 * @param x protected
	 * @param y protected
	 */
	final void resize(int x, int y) {
		// Freeing first uses the old rows and cols, so the bytes subtracted match the bytes
		// counted when those arrays were allocated.
		releaseAll(true);
		// Slot 0 takes the input size; the transforms then run in list order, each receiving both
		// arrays, to fill the other slots.
		slotWidths[0] = x;
		slotHeights[0] = y;
		for (Mappable t: transforms) {
			t.apply(slotWidths, slotHeights);
		}
		// Slot i's width and height go to every tensor index in indexGroups.get(i), while channels
		// keep their values; indexGroups needs at least slotCount entries.
		for (int i=0; i < this.slotCount; i++) {
			for (int j: indexGroups.get(i)) {
				this.cols[j] = slotWidths[i];
				this.rows[j] = slotHeights[i];
			}
		}
		// While index maps are being built, only the sizes are updated and no arrays are made.
		if (!CRXGlobals.buildIndexMaps) {
			switch (CRXGlobals.precision) {
			case DOUBLE -> {
				for (int i=0; i < this.tensorCount; i++) {
					allocateDouble(i);
				}
			}
			case FLOAT -> {
				for (int i=0; i < this.tensorCount; i++) {
					allocateFloat(i);
				}
			}
			}
		}
	}
	
	/**
	 * 
	 * @param indices protected
	 */
	final void allocate(int... indices) {
		switch (CRXGlobals.precision) {
		case DOUBLE -> {
			for (int i: indices) {
				allocateDouble(i);
			}
		}
		case FLOAT -> {
			for (int i: indices) {
				allocateFloat(i);
			}
		}
		}
	}
	
	private void allocateDouble(int index) {		
		// Bytes are rows times cols times channels times the element size; for example 4 rows, 5
		// cols and 3 channels as doubles give 480. The tensor list must already hold an entry at
		// index, since set does not grow a list.
		int size = this.rows[index] * this.cols[index] * this.channels[index] * Double.BYTES; 
		totalBytes += size;
		currentBytes += size;

		if (this.doubleTensors.get(index) != null) {
			if (debugChecks) {
				throw new RuntimeException("crx work data management algorithm error (tensor not freed)");
			}
		}
		doubleTensors.set(index, new double[this.rows[index]][this.cols[index]][this.channels[index]]);

		// Peaks are taken after the add, so they record the highest byte count reached.
		peakTotalBytes = Math.max(peakTotalBytes, TensorAllocator.totalBytes);
		peakBytes = Math.max(peakBytes, currentBytes);
	}

	private void allocateFloat(int index) {		
		int size = this.rows[index] * this.cols[index] * this.channels[index] * Float.BYTES; 
		totalBytes += size;
		currentBytes += size;
		if (this.floatTensors.get(index) != null) {
			if (debugChecks) {
				throw new RuntimeException("crx work data management algorithm error (alloc)");
			}
		}
		floatTensors.set(index, new float[this.rows[index]][this.cols[index]][this.channels[index]]);

		peakTotalBytes = Math.max(peakTotalBytes, TensorAllocator.totalBytes);
		peakBytes = Math.max(peakBytes, currentBytes);
	}

	private void freeDouble(int index) {
		// Only a filled slot is subtracted from the counts, so freeing an empty slot leaves them
		// unchanged.
		if (this.doubleTensors.get(index) != null) {
			int size = this.rows[index] * this.cols[index] * this.channels[index] * Double.BYTES; 
			totalBytes -= size;
			currentBytes -= size;
			this.doubleTensors.set(index, null);
		}
		else if (debugChecks)
			throw new RuntimeException("crx work data management algorithm error (free)");		
	}

	private void freeFloat(int index) {
		if (this.floatTensors.get(index) != null) {
			int size = this.rows[index] * this.cols[index] * this.channels[index] * Float.BYTES; 
			totalBytes -= size;
			currentBytes -= size;
			this.floatTensors.set(index, null);
		}
			else if (debugChecks)
			throw new RuntimeException("crx work data management algorithm error (free)");
	}

	/**
	 * 
	 * @param indices protected
	 */
	final void free(int... indices) {
		switch (CRXGlobals.precision) {
		case DOUBLE -> {
			for (int i: indices) {
				freeDouble(i);
			}
		}
		case FLOAT -> {
			for (int i: indices) {
				freeFloat(i);
			}
		}
		}
	}
	
	/**
	 * frees all data voxels; with full set, empty slots are skipped instead of checked
	 * 
	 * @param full protected 
	 */
	final void releaseAll(boolean full) {
		switch (CRXGlobals.precision) {
		case DOUBLE -> {
			// full walks every slot and skips empty ones, which lets resize run before anything
			// was allocated; the other branch frees each slot through freeDouble, which throws on
			// an empty slot when debugChecks is on.
			if (full) {
				for (int i=0; i < this.tensorCount; i++) {		
					if (this.doubleTensors.get(i) != null) {
						int size = this.rows[i] * this.cols[i] * this.channels[i] * Double.BYTES; 
						totalBytes -= size;
						currentBytes -= size;
						doubleTensors.set(i, null);
					}
				}
			}
			else {
				for (int i=0; i < this.tensorCount; i++) {
					freeDouble(i);
				}
			}
		}
		case FLOAT -> {
			if (full) {
				for (int i=0; i < this.tensorCount; i++) {		
					if (this.floatTensors.get(i) != null) {
						int size = this.rows[i] * this.cols[i] * this.channels[i] * Float.BYTES; 
						totalBytes -= size;
						currentBytes -= size;
						floatTensors.set(i, null);
					}
				}
			}
			else {
				for (int i=0; i < this.tensorCount; i++) {
					freeFloat(i);
				}
			}
		}
		}
	}

	public final void printTensors() {
		switch (CRXGlobals.precision) {
		case DOUBLE -> {
			int i = 0;
			for (double[][][] x: this.doubleTensors) {		
				// Empty slots print as null so the printed positions stay aligned with tensor
				// indices.
				System.out.println(i++ + ": " + (x != null ? TensorCodec.encodeDoubleTensor3(x) : "null"));
			}
		}
		case FLOAT -> {
			int i = 0;
			for (float[][][] x: this.floatTensors) {		
				System.out.println(i++ + ": " + (x != null ? TensorCodec.encodeFloatTensor3(x) : "null"));
			}
		}
		}
	}

	/**
	 * 
	 * @param indices protected
	 */
	public final void printTensorsAt(int[] indices) {
		switch (CRXGlobals.precision) {
		case DOUBLE -> {
			int i = 0;
			for (int index: indices) {		
				double[][][] x = this.doubleTensors.get(index);
				System.out.println(i++ + ": " + (x != null ? TensorCodec.encodeDoubleTensor3(x) : "null"));
			}
		}
		case FLOAT -> {
			int i = 0;
			for (int index: indices) {		
				float[][][] x = this.floatTensors.get(index);
				System.out.println(i++ + ": " + (x != null ? TensorCodec.encodeFloatTensor3(x) : "null"));
			}
		}
		}
	}

	public final void printNonzeros() {
		// Prints each tensor index with its nonzeros entry's value, up to tensorCount.
		for (int i=0; i < tensorCount; i++) {
			System.out.println("idx:" + i + " nz:" + nonzeros.get(i).value);
		}
	}

	/**
	 * 
	 * @param ret return (var/lazy method)
	 * @return count
	 */
	public final int listNonzeros(List <String> ret) {
		// Appends each value as a decimal string in list order and returns how many were added.
		for (Index signedInt: nonzeros) {
			ret.add(Integer.toString(signedInt.value));
		}
		return nonzeros.size();
	}
	
	/**
	 * 
	 * @param ret return (var/lazy method)
	 * @return count
	 */
	public final int listIndexGroups(List <String> ret) {
		for (int[] indexGroup: indexGroups) {
			// Each group becomes one string through TensorCodec, in slot order.
			ret.add(TensorCodec.encodeIntVector(indexGroup));
		}
		return indexGroups.size();
	}

	/**
	 * 
	 * @param ret return (var/lazy method)
	 * @return count
	 */
	public final int listTransforms(List <String> ret) {
		for (Mappable m: transforms) {
			// An IndexMapping is written under the CollapseSSC type name and any other transform
			// under PadSubSampleSSC.
			ret.add((m instanceof IndexMapping ? SampleSizeCalculatorRegistry.SampleSizeCalculatorType.CollapseSSC
					: SampleSizeCalculatorRegistry.SampleSizeCalculatorType.PadSubSampleSSC).name());
			ret.add(m.format());
		}
		// Two strings per transform: the type name that load reads, then its formatted form.
		return transforms.size() * 2;
	}
}
