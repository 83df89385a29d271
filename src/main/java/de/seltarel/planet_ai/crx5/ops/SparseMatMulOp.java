package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.tensor.util.ByteSizes;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Strided convolution of the first input channel with one sparse 2d weight matrix per output channel.
 * Each weight row only contributes within its own column range.
 */
public final class SparseMatMulOp extends BaseLayerOp {
	/**
	 * 2d weight data
	 */
	public float[][][] floatData;
	/**
	 * 2d weight data
	 */
	public double[][][] doubleData;
	/**
	 * per channel, the upper bound of the weight column index
	 */
	public int[] colLimits;
	/**
	 * per channel, the upper bound of the weight row index
	 */
	public int[] rowLimits;
	/**
	 * per channel, the column offset of the receptive field in the input
	 */
	public int[] colOffsets;
	/**
	 * per channel, the row offset of the receptive field in the input
	 */
	public int[] rowOffsets;
	
	/**
	 * per channel and weight row, the first column holding non-zero weights
	 */
	public int[][] nonZeroColStarts;
	
	/**
	 * per channel and weight row, the end (exclusive) of the columns holding non-zero weights
	 */
	public int[][] nonZeroColEnds;
	
	/**
	 * row and column stride
	 */
	public Offset size;
	
	public SparseMatMulOp() {
	}
	
	/**
	 * Only the double weights are taken here, and floatData stays null. That is why construction
	 * under FLOAT precision is refused below, since execute and serialize would read floatData
	 * there.
	 */
	public SparseMatMulOp(final int[] inIndices, final int[] outIndices, final TensorAllocator allocator, final double[][][] doubleData, final int[] colLimits, final int[] rowLimits, final int[] colOffsets, final int[] rowOffsets, final int[][] nonZeroColStarts, final int[][] nonZeroColEnds, final Offset size) {
		super(inIndices, outIndices, allocator);
		
		this.doubleData = doubleData;
		this.colLimits = colLimits;
		this.rowLimits = rowLimits;
		this.colOffsets = colOffsets;
		this.rowOffsets = rowOffsets;
		this.nonZeroColStarts = nonZeroColStarts;
		this.nonZeroColEnds = nonZeroColEnds;
		this.size = size;
		
		if (CRXGlobals.precision == CRXGlobals.Precision.FLOAT)
			throw new IllegalStateException("Globals.minPrec == Globals.Precision.FLOAT");
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// In-place use is rejected because every output cell is written while overlapping input
		// windows are still being read.
		if (sameIndices)
			throw new IllegalArgumentException("in place operation not allowed here");
	}
	
	@Override
	public void execute() {
		switch (CRXGlobals.precision) {
			case DOUBLE: {
				final double[][][] outputs = data.doubleTensors.get(outIndices[0]);
				final double[][][] inputs = data.doubleTensors.get(inIndices[0]);
				
				final int inputCols = data.cols[inIndices[0]];
				final int inputRows = data.rows[inIndices[0]];
				
				final int width = data.cols[outIndices[0]];
				final int height = data.rows[outIndices[0]];
				final int channels = data.channels[outIndices[0]];
				
				// rowStride holds the row stride (size.row) and colStride the column stride
				// (size.col).
				final int rowStride = size.row;
				final int colStride = size.col;
				
				for (int c = 0; c < channels; c++) {
					// rfsri and rfsci shift the receptive field. rfeci bounds the weight rows used
					// and rferi bounds the weight columns used.
					int rfsri = rowOffsets[c];
					int rfsci = colOffsets[c];
					int rfeci = rowLimits[c];
					int rferi = colLimits[c];
					
					int[] rowIndexPairs = nonZeroColStarts[c];
					int[] colIndexPairs = nonZeroColEnds[c];
					
					double[][] weight = doubleData[c];
					
					for (int row_dest = 0; row_dest < height; row_dest++) {
						// row_src is the input row that weight row 0 lands on, and it may be
						// negative. ari and aei clip the weight rows to those falling inside the
						// input. Example: stride 2, offset 1, row_dest 0 gives row_src -1, so ari
						// = 1. With 10 input rows, rowLimits 3 and row_dest 4, row_src is 7 and aei
						// = min(3, 3) = 3.
						final int row_src = row_dest * rowStride - rfsri;
						final int ari = Math.max(0, -row_src);
						final int aei = Math.min(rfeci, inputRows - row_src);
						
						for (int col_dest = 0; col_dest < width; col_dest++) {
							final int col_src = col_dest * colStride - rfsci;
							
							// The columns are clipped the same way, and also by the channel's
							// column bound.
							final int aci = Math.max(0, -col_src);
							final int bci = Math.min(rferi, inputCols - col_src);
							
							double vv = 0;
							for (int ar = ari; ar < aei; ar++) {
								// The clipped window is intersected with this weight row's
								// non-zero column range. If ai >= bi the row adds nothing. Both
								// range arrays need an entry for every weight row below
								// rowLimits[c].
								final int ai = Math.max(aci, rowIndexPairs[ar]);
								final int bi = Math.min(bci, colIndexPairs[ar]);
								final double[][] in2Row = inputs[ar + row_src];
								final double[] wWeight = weight[ar];
								for (int ac = ai; ac < bi; ac++) {
									int bc = ac + col_src;
									// Only input channel 0 is read.
									vv += in2Row[bc][0] * wWeight[ac];
								}
							}
							// The output is always overwritten, and it is 0 when the window lies
							// wholly outside the input.
							outputs[row_dest][col_dest][c] = vv;
						}
					}
				}
			}
			break;
			case FLOAT: {
				final float[][][] outputs = data.floatTensors.get(outIndices[0]);
				final float[][][] inputs = data.floatTensors.get(inIndices[0]);
				
				final int inputCols = data.cols[inIndices[0]];
				final int inputRows = data.rows[inIndices[0]];
				
				final int width = data.cols[outIndices[0]];
				final int height = data.rows[outIndices[0]];
				final int channels = data.channels[outIndices[0]];
				
				final int rowStride = size.row;
				final int colStride = size.col;
				
				for (int c = 0; c < channels; c++) {
					int rfsri = rowOffsets[c];
					int rfsci = colOffsets[c];
					int rfeci = rowLimits[c];
					int rferi = colLimits[c];
					
					int[] rowIndexPairs = nonZeroColStarts[c];
					int[] colIndexPairs = nonZeroColEnds[c];
					
					float[][] weight = floatData[c];
					
					for (int row_dest = 0; row_dest < height; row_dest++) {
						final int row_src = row_dest * rowStride - rfsri;
						final int ari = Math.max(0, -row_src);
						final int aei = Math.min(rfeci, inputRows - row_src);
						
						for (int col_dest = 0; col_dest < width; col_dest++) {
							final int col_src = col_dest * colStride - rfsci;
							
							final int aci = Math.max(0, -col_src);
							final int bci = Math.min(rferi, inputCols - col_src);
							
							float vv = 0;
							for (int ar = ari; ar < aei; ar++) {
								final int ai = Math.max(aci, rowIndexPairs[ar]);
								final int bi = Math.min(bci, colIndexPairs[ar]);
								final float[][] in2Row = inputs[ar + row_src];
								final float[] wWeight = weight[ar];
								for (int ac = ai; ac < bi; ac++) {
									int bc = ac + col_src;
									vv += in2Row[bc][0] * wWeight[ac];
								}
							}
							outputs[row_dest][col_dest][c] = vv;
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	public int weightCount() {
		return ByteSizes.byteSizeDouble3(doubleData) + ByteSizes.byteSizeFloat3(floatData);
	}
	
	@Override
	public int serialize(final List<String> layerStrings) {
		final List<String> sublayer = new ArrayList<>();
		// super.serialize appends to sublayer first. Its count is then inserted at index 0 so
		// deserialize can slice out the base section. The returned size includes that count
		// string.
		sublayer.add(0, Integer.toString(super.serialize(sublayer)));
		
		sublayer.add(size.format());
		// Only the matrices for the current precision are written, each set preceded by its count.
		// Reading them back therefore needs the same precision.
		switch (CRXGlobals.precision) {
			case DOUBLE: {
				sublayer.add(Integer.toString(doubleData.length));
				for (double[][] m : doubleData)
					sublayer.add(TensorCodec.encodeDoubleMatrix(m));
			}
			break;
			case FLOAT: {
				sublayer.add(Integer.toString(floatData.length));
				for (float[][] m : floatData)
					sublayer.add(TensorCodec.encodeFloatMatrix(m));
			}
			break;
		}
		// This order must match deserialize: the four bound vectors, then each range list as a
		// count followed by one vector per channel.
		sublayer.add(TensorCodec.encodeIntVector(colLimits));
		sublayer.add(TensorCodec.encodeIntVector(rowLimits));
		sublayer.add(TensorCodec.encodeIntVector(colOffsets));
		sublayer.add(TensorCodec.encodeIntVector(rowOffsets));
		
		sublayer.add(Integer.toString(nonZeroColStarts.length));
		for (int[] i : nonZeroColStarts)
			sublayer.add(TensorCodec.encodeIntVector(i));
		
		sublayer.add(Integer.toString(nonZeroColEnds.length));
		for (int[] i : nonZeroColEnds)
			sublayer.add(TensorCodec.encodeIntVector(i));
		
		layerStrings.addAll(sublayer);
		return sublayer.size();
	}
	
	@Override
	public void deserialize(final List<String> layerStrings) {
		int i = 0;
		final int bl = Integer.parseInt(layerStrings.get(i));
		// The base section is strings 1 to bl; i skips it together with the leading count.
		super.deserialize(layerStrings.subList(1, 1 + bl));
		i += bl + 1;
		size = new Offset();
		size.parse(layerStrings.get(i++));
		
		final int length = Integer.parseInt(layerStrings.get(i++).trim());
		switch (CRXGlobals.precision) {
			case DOUBLE: {
				doubleData = new double[length][][];
				for (int j = 0; j < length; j++) {
					final String matrixString = layerStrings.get(i++);
					if (matrixString == null || matrixString.isEmpty())
						throw new IllegalArgumentException("null or empty string");
					// format: dimension count, the dimensions, then the values row by row
					final StringTokenizer tokenizer = new StringTokenizer(matrixString);
					final int dimCount = Integer.parseInt(tokenizer.nextToken());
					if (dimCount != 2)
						throw new IllegalArgumentException("invalid 2d double array string: illegal dimensions: expected:2, found:" + dimCount);
					final int[] dims = new int[dimCount];
					for (int d = 0; d < dimCount; d++)
						dims[d] = Integer.parseInt(tokenizer.nextToken());
					// Array.newInstance builds a rectangular dims[0] x dims[1] array.
					final double[][] m = (double[][]) Array.newInstance(double.class, dims[0], dims[1]);
					for (int r = 0; r < dims[0]; r++) {
						for (int col = 0; col < dims[1]; col++) {
							m[r][col] = Double.parseDouble(tokenizer.nextToken());
						}
					}
					doubleData[j] = m;
				}
			}
			break;
			case FLOAT: {
				floatData = new float[length][][];
				for (int j = 0; j < length; j++) {
					floatData[j] = TensorCodec.parseFloatMatrix(layerStrings.get(i++));
				}
			}
			break;
		}
		
		colLimits = TensorCodec.parseIntVector(layerStrings.get(i++));
		rowLimits = TensorCodec.parseIntVector(layerStrings.get(i++));
		colOffsets = TensorCodec.parseIntVector(layerStrings.get(i++));
		rowOffsets = TensorCodec.parseIntVector(layerStrings.get(i++));
		
		int l2 = Integer.parseInt(layerStrings.get(i++).trim());
		nonZeroColStarts = new int[l2][];
		for (int j = 0; j < l2; j++) {
			nonZeroColStarts[j] = TensorCodec.parseIntVector(layerStrings.get(i++));
		}
		
		l2 = Integer.parseInt(layerStrings.get(i++).trim());
		nonZeroColEnds = new int[l2][];
		for (int j = 0; j < l2; j++) {
			nonZeroColEnds[j] = TensorCodec.parseIntVector(layerStrings.get(i++));
		}
	}
	
	@Override
	public int getInCount() {
		return 1;
	}
	
	@Override
	public int getOutCount() {
		return 1;
	}
	
	@Override
	public Offset geometry() {
		return size;
	}
	

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.ConvolutionHAWLayerOp;
    }
}
