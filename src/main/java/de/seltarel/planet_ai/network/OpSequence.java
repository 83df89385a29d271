/*
 * Runs an ordered list of layer operations against the tensor store of a shared CrxPipeline, and
 * writes that list to and reads it from a flat list of strings. During run, op i first has the
 * tensors named in allocIndices[i] allocated, then executes, then has those in freeIndices[i]
 * freed, so both tables, when set, need one row per op position. The flag and index fields only
 * choose what is printed while running. serialize and deserialize share one layout: an op count,
 * then for each op its type name, its string count and its strings.
 */
package de.seltarel.planet_ai.network;

import de.seltarel.planet_ai.crx5.ops.OpRegistry;
import de.seltarel.planet_ai.crx5.ops.LayerOp;
import de.seltarel.planet_ai.crx5.ops.ResetLayerOp;
import de.seltarel.planet_ai.crx5.ops.CopyCellOp;
import de.seltarel.planet_ai.crx5.ops.TanHGradCellOp;
import de.seltarel.planet_ai.crx5.ops.AccumulateCellOp;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
import de.seltarel.planet_ai.crx5.ops.AverageInputsOp;
import de.seltarel.planet_ai.crx5.ops.ComplexMagnitudeOp;
import de.seltarel.planet_ai.crx5.ops.SparseMatMulOp;
import de.seltarel.planet_ai.crx5.ops.MatrixMultiply;
import de.seltarel.planet_ai.crx5.ops.Convolution;
import de.seltarel.planet_ai.crx5.ops.Copy;
import de.seltarel.planet_ai.crx5.ops.WavefrontSweep;
import de.seltarel.planet_ai.crx5.ops.RasterSweep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OpSequence {

	public static int instanceCount = 0;
	/**
	 * Largest sumOpSizes of any pipeline initialised so far.
	 */
	public static int maxSize = 0;

	public boolean verbose = false;
	public boolean verboseAll = false;
	public boolean printResults = false;
	public boolean printAllocations = false;

	public boolean showIndices = true;

	/**
	 * Position of the single op to trace and print; a negative value means no op is watched, and
	 * with printResults on it makes every op's result print instead.
	 */
	public int watchIndex = -1;
	public boolean traceAll = false;

	public int[][] allocIndices = null;
	public int[][] freeIndices = null;

	public final CrxPipeline workspace;
	public List <LayerOp> ops = new ArrayList<>();

	
	public OpSequence(CrxPipeline workspace) {
		this.workspace = workspace;
	}

	final void run() {		
		if (ops != null) {
			for (int i=0; i < ops.size(); i++) {
				LayerOp op = ops.get(i);
				// Tracing prints when traceAll is on, or when verbose is on and either verboseAll
				// is set or this is the watched op.
				if (traceAll || (this.verbose && (verboseAll || (i == watchIndex)))) {
					System.out.println("executing: " + op.describe());
				}
				if (this.allocIndices != null) {
					int[] tempAllocInd = this.allocIndices[i];
					if (tempAllocInd != null) {
						if (this.verbose && this.printAllocations) {
							System.out.println("allocating tensors: " + Arrays.toString(tempAllocInd));
						}
						// Allocated before execute so the op's tensors exist when it runs.
						workspace.state.allocate(tempAllocInd);
					}
				}
				op.execute();
				if (this.freeIndices != null) {
					int[] tempFreeInd = this.freeIndices[i];
					if (tempFreeInd != null) {
						if (this.verbose && this.printAllocations) {
							System.out.println("freeing tensors: " + Arrays.toString(tempFreeInd));
						}
						// Freeing only after execute lets this op still read the tensors released
						// at its position.
						workspace.state.free(tempFreeInd);
					}
				}
				if (traceAll || (this.verbose && (verboseAll || (i == watchIndex)))) {
					System.out.println("success: " + op.describe());
				}
				if (this.verbose) {
					if (this.printResults) {
						// With no watched op every op's result prints, otherwise only the watched
						// one's; showIndices narrows the output to this op's out tensors instead
						// of the whole store.
						if (this.watchIndex < 0) {
							System.out.println("result:");
							if (this.showIndices) {
								System.out.println("out indices: "  + Arrays.toString(op.getOutIndices()));
								workspace.state.printTensorsAt(op.getOutIndices());
								System.out.println("");								
							}
							else {
								workspace.state.printTensors();
								System.out.println("");
							}
						} else if (i == this.watchIndex) {
							System.out.println("result:");
							if (this.showIndices) {
								System.out.println("out indices: "  + Arrays.toString(op.getOutIndices()));
								workspace.state.printTensorsAt(op.getOutIndices());
								System.out.println("");								
							}
							else {
								workspace.state.printTensors();
								System.out.println("");	
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param buffer protected
	 * @return serialize size
	 */
	public final int serialize(List <String> buffer) {
		List kids = new ArrayList<String>();
		kids.add(Integer.toString(ops.size()));
		for (LayerOp c: ops) {
			List <String> buff = new ArrayList<String>();
			OpRegistry.LayerOpType typeKey = c.layerOpType();
			String keyStr = typeKey.name();
			buff.add(keyStr);
			// The op appends its own strings after the type name and returns a count; deserialize
			// reads exactly that many strings as the op's slice, so the count must match what the
			// op appended.
			String sSize = Integer.toString(c.serialize(buff));
			// The count is inserted at position 1, between type name and op data. Example: two ops
			// writing 3 and 1 strings give ["2", name, "3", a, b, c, name, "1", d] and a return of
			// 9.
			buff.add(1, sSize);
			kids.addAll(buff);
		}		
		buffer.addAll(kids);
		return kids.size();
	}

	/**
	 * 
	 * @param buffer protected
	 */
	final void deserialize(List <String> buffer) {
		// buffer must start with the op count written by serialize; the ops read are appended to
		// the existing list rather than replacing it.
		int nodeSize = Integer.parseInt(buffer.get(0));
		int bufferPointer = 1;
		for (int i=0; i < nodeSize; i++) {
			OpRegistry.LayerOpType key = OpRegistry.LayerOpType.valueOf(buffer.get(bufferPointer++));
			LayerOp c;
			switch (key) {
			case ConvolutionLayerOp -> {
				c = new MatrixMultiply();
			}
			case ConvolutionHAWLayerOp -> {
				c = new SparseMatMulOp();
			}
			case ActFunctTanHLayerOp -> {
				c = new TanHGradCellOp();
			}
			case ActFunctFermiLayerOp -> {
				c = new CopyCellOp();
			}
			case ResetLayerOp -> {
				c = new ResetLayerOp();
			}
			case BiasLayerOp -> {
				c = new AddBiasCellOp();
			}
			case AddLayerOp -> {
				c = new AccumulateCellOp();
			}
			case CollapseLayerOp -> {
				c = new AverageInputsOp();
			}
			case CopyIntoLayerOp -> {
				c = new Copy();
			}
			case ConvolutionOverlapLayerOp -> {
				c = new Convolution();
			}
			case HorScanLayerOp -> {
				c = new RasterSweep();
			}
			case DiagScanLayerOp -> {
				c = new WavefrontSweep();
			}
			case ComplexAbsLayerOp -> {
				c = new ComplexMagnitudeOp();
			}
			// valueOf already throws IllegalArgumentException for an unknown name; this branch
			// covers enum constants that have no case here.
			default -> throw new IllegalArgumentException();
			}
			int childSize = Integer.parseInt(buffer.get(bufferPointer++));
			// Each op sees only a sublist view of its own strings, and the pointer then skips past
			// them to the next type name.
			c.deserialize(buffer.subList(bufferPointer, bufferPointer + childSize));
			ops.add(c);
			bufferPointer += childSize;
		}
	}
	
	/**
	 * Sums weightCount over all ops; an empty list gives 0.
	 */
	public final int sumOpSizes() {
		int ret = 0;
		for (LayerOp o: this.ops) {
			ret += o.weightCount();
		}
		return ret;
	}
}
