/*
 * Turns a CrxPipeline's layer graph into native binding objects chained in mainSequence. The
 * constructor makes one FLOAT_32 channel buffer per entry of the pipeline's nonzeros list, then
 * builds one native object per graph op by its type. Convolution and scan types go through
 * helpers, which build recurrent and cell sub-objects. Each object is wired to the shared buffers
 * by the op's in/out indices and bound in order. Every native object is registered through track,
 * so one dispose releases all of them. If construction throws, what was built so far is disposed
 * before the error is rethrown.
 */
package de.seltarel.reco.convert.network;

import de.seltarel.binding.Accumulator;
import de.seltarel.binding.Buffer;
import de.seltarel.binding.Config2;
import de.seltarel.binding.Cursor2;
import de.seltarel.binding.DataInfo;
import de.seltarel.binding.Disposable;
import de.seltarel.binding.Extent;
import de.seltarel.binding.Filter;
import de.seltarel.binding.Index;
import de.seltarel.binding.Mapping;
import de.seltarel.binding.NativeBridge;
import de.seltarel.binding.NativeConnection;
import de.seltarel.binding.NativeCounter;
import de.seltarel.binding.NativeFilter;
import de.seltarel.binding.NativeGraph;
import de.seltarel.binding.NativeLayerBuilder;
import de.seltarel.binding.NativeLoader;
import de.seltarel.binding.NativeObject;
import de.seltarel.binding.NativeReader;
import de.seltarel.binding.NativeRecorder;
import de.seltarel.binding.NativeSampler;
import de.seltarel.binding.NativeSequence;
import de.seltarel.binding.NativeTimer;
import de.seltarel.binding.NativeWindow;
import de.seltarel.binding.Range;
import de.seltarel.binding.Reference2;
import de.seltarel.binding.Slice;
import de.seltarel.binding.Transform;
import de.seltarel.binding.Window;
import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Mappable;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
import de.seltarel.planet_ai.crx5.ops.CellOp;
import de.seltarel.planet_ai.crx5.ops.Convolution;
import de.seltarel.planet_ai.crx5.ops.ConvolutionLayerOp;
import de.seltarel.planet_ai.crx5.ops.ConvolutionOverlapLayerOp;
import de.seltarel.planet_ai.crx5.ops.LayerOp;
import de.seltarel.planet_ai.crx5.ops.MatrixMultiply;
import de.seltarel.planet_ai.crx5.ops.Op;
import de.seltarel.planet_ai.crx5.ops.RasterSweep;
import de.seltarel.planet_ai.crx5.ops.RecOp;
import de.seltarel.planet_ai.crx5.ops.RecurrentOp;
import de.seltarel.planet_ai.crx5.ops.SparseMatMulOp;
import de.seltarel.planet_ai.crx5.ops.WavefrontSweep;

import java.util.ArrayList;
import java.util.List;

public final class NetworkBuilder
implements Disposable
{
    public final Reference2 mainSequence;
    /**
     * Channel buffers indexed like pipeline.state.nonzeros; every op's in and out indices select
     * entries of this list.
     */
    public final ArrayList<Config2> buffers;
    public final int outputIndex;
    public final List<int[]> indexLists;
    public final List<Mappable> transforms;
    /**
     * Copied nonzeros values, one per channel buffer; its length sets how many buffers the
     * constructor creates.
     */
    public final int[] sizes;
    final boolean useSmoothing;
    /**
     * Every tracked object in creation order; dispose walks this list.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<Disposable>();
    private final CrxPipeline source;
    
    public NetworkBuilder(final CrxPipeline pipeline) {
        this.source = pipeline;
        // The try covers all native allocation, so any RuntimeException or Error releases the
        // partly built network before it propagates.
        try {
        this.mainSequence = new Reference2();
        this.track(this.mainSequence);
        this.buffers = new ArrayList<Config2>();
        this.indexLists = this.source.state.indexGroups;
        this.transforms = this.source.state.transforms;
        this.useSmoothing = this.source.useSmoothing;
        this.sizes = new int[pipeline.state.nonzeros.size()];
        for (int i = 0; i < this.sizes.length; ++i) {
            this.sizes[i] = pipeline.state.nonzeros.get(i).value;
        }
        for (int i = 0; i < this.sizes.length; ++i) {
            // Each channel buffer is created with its type only. Buffer 0 gets no Slice, while
            // each later buffer is bound to mainSequence through its own Slice, ahead of all layer
            // objects.
            final Config2 buffer = this.track(new Config2(DataInfo.Type.FLOAT_32));
            this.buffers.add(buffer);
            if (i > 0) {
                final Slice slice = this.track(new Slice());
                slice.connectTo(buffer);
                this.mainSequence.bind(slice);
            }
        }
        // Layer objects are bound in graph order, so mainSequence order follows
        // pipeline.graph.ops.
        for (final LayerOp layerOp : pipeline.graph.ops) {
            NativeObject layerBuilder;
            switch (layerOp.layerOpType()) {
                case ActFunctFermiLayerOp: {
                    // Fermi activation layers, like unknown types in the default case, throw an
                    // AssertionError, which the catch below turns into disposal and rethrow.
                    throw new AssertionError(layerOp.layerOpType().name());
                }
                case ActFunctTanHLayerOp: {
                    layerBuilder = this.track(new Cursor2());
                    break;
                }
                case AddLayerOp: {
                    layerBuilder = this.track(new NativeSampler());
                    break;
                }
                case BiasLayerOp: {
                    // The bias values become a float buffer that the reader receives at
                    // construction.
                    final Config2 buffer = this.createBuffer(((AddBiasCellOp)layerOp).biasDouble);
                    layerBuilder = this.track(new NativeReader(buffer));
                    break;
                }
                case CollapseLayerOp: {
                    layerBuilder = this.track(new NativeTimer());
                    break;
                }
                case ComplexAbsLayerOp: {
                    layerBuilder = this.track(new NativeCounter());
                    break;
                }
                case ConvolutionHAWLayerOp: {
                    layerBuilder = this.buildConvolutionHAW((SparseMatMulOp)layerOp);
                    break;
                }
                case ConvolutionLayerOp: {
                    final MatrixMultiply matrixMultiply = (MatrixMultiply)layerOp;
                    // The value NativeBridge reports as default precision is read as a data order,
                    // and anything but YXC aborts the build.
                    final Mapping.Order dataOrder = Mapping.Order.fromValue(NativeBridge.defaultPrecision());
                    if (dataOrder != Mapping.Order.yxcOrder) {
                        throw new AssertionError("DataOrder has to be YXC");
                    }
                    final Offset dims = matrixMultiply.dims;
                    final double[][][][] weights = matrixMultiply.doubleValues;
                    // Window takes dims.col, dims.row, then the third, second, first and fourth
                    // array lengths: weights [2][3][5][7] give Window(col, row, 5, 3, 2, 7).
                    final int length = weights.length;
                    final int length2 = weights[0].length;
                    final int length3 = weights[0][0].length;
                    final int length4 = weights[0][0][0].length;
                    final Window window = this.track(new Window(dims.col, dims.row, length3, length2, length, length4));
                    layerBuilder = window;
                    window.setWeights(this.createBuffer(weights));
                    break;
                }
                case ConvolutionOverlapLayerOp: {
                    final Convolution convolution = (Convolution)layerOp;
                    final Offset step = convolution.step;
                    final de.seltarel.planet_ai.crx5.geom.Extent window = convolution.window;
                    final Coordinate padding = convolution.padding;
                    final double[][][][] weights = convolution.doubleValues;
                    final int length5 = weights.length;
                    final int length6 = weights[0].length;
                    final int length7 = weights[0][0].length;
                    final int length8 = weights[0][0][0].length;
                    // Same length order as the Window case above, after the step, window and
                    // padding pairs.
                    final NativeLayerBuilder overlapBuilder = this.track(new NativeLayerBuilder(step.col, step.row, window.col, window.row, padding.col, padding.row, length7, length6, length5, length8));
                    layerBuilder = overlapBuilder;
                    overlapBuilder.setWeights(this.createBuffer(weights));
                    break;
                }
                case CopyIntoLayerOp: {
                    layerBuilder = this.track(new NativeRecorder());
                    break;
                }
                case DiagScanLayerOp: {
                    layerBuilder = this.buildDiagScan((WavefrontSweep)layerOp, this.buffers);
                    break;
                }
                case HorScanLayerOp: {
                    layerBuilder = this.buildHorScan((RasterSweep)layerOp, this.buffers);
                    break;
                }
                case ResetLayerOp: {
                    layerBuilder = this.track(new Slice());
                    break;
                }
                default: {
                    throw new AssertionError(layerOp.layerOpType().name());
                }
            }
            // Wiring happens before binding, so each layer object has its inputs and outputs
            // connected when it enters the sequence.
            attachBuffers(layerOp, layerBuilder, this.buffers);
            this.mainSequence.bind(layerBuilder);
        }
        } catch (final RuntimeException | Error e) {
            this.dispose();
            throw e;
        }
        // Set only after a successful build, and taken from the pipeline's bufferCount rather than
        // from the size of buffers.
        this.outputIndex = pipeline.state.bufferCount;
    }
    
    @Override
    public final synchronized void dispose() {
        for (final Disposable disposable : this.disposables) {
            disposable.dispose();
        }
        this.disposables.clear();
    }
    
    /**
     * Returns its argument, so creating and registering an object fits in one expression.
     */
    public final synchronized <T extends Disposable> T track(final T t) {
        this.disposables.add(t);
        return t;
    }
    
    /**
     * SINT_32 buffer holding the array as user data, with a one-dimensional extent of its length.
     */
    private Config2 createBuffer(final int[] userData) {
        final Config2 buffer = this.track(new Config2(DataInfo.Type.SINT_32, userData.length));
        buffer.setUserData(userData);
        buffer.setExtent(this.track(new Extent(userData.length)));
        return buffer;
    }
    
    /**
     * Narrows each double to float; precision beyond float is lost.
     */
    private Config2 createBuffer(final double[] array) {
        final Config2 buffer = this.track(new Config2(DataInfo.Type.FLOAT_32, array.length));
        final float[] userData = new float[array.length];
        for (int i = 0; i < array.length; ++i) {
            userData[i] = (float)array[i];
        }
        buffer.setUserData(userData);
        buffer.setExtent(this.track(new Extent(array.length)));
        return buffer;
    }
    
    /**
     * Flattens row by row, so [i][j] lands at i * length2 + j, and every row is read to the first
     * row's length. The extent is given width first: a 2x3 array gives 6 floats, [1][2] at index
     * 5, extent (3, 2). An empty outer array throws at array[0].
     */
    private Config2 createBuffer(final double[][] array) {
        final int length = array.length;
        final int length2 = array[0].length;
        final float[] userData = new float[length * length2];
        int n = -1;
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < length2; ++j) {
                ++n;
                userData[n] = (float)array[i][j];
            }
        }
        final Config2 buffer = this.track(new Config2(DataInfo.Type.FLOAT_32, userData.length));
        buffer.setUserData(userData);
        buffer.setExtent(this.track(new Extent(array[0].length, array.length)));
        return buffer;
    }
    
    /**
     * Flattens with the last index fastest: [i][j][k][l] lands at ((i * length2 + j) * length3 +
     * k) * length4 + l. The extent lists sizes innermost first, so [2][3][5][7] gives 210 floats
     * and extent (7, 5, 3, 2).
     */
    private Config2 createBuffer(final double[][][][] array) {
        final int length = array.length;
        final int length2 = array[0].length;
        final int length3 = array[0][0].length;
        final int length4 = array[0][0][0].length;
        final float[] userData = new float[length * length2 * length3 * length4];
        int n = -1;
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < length2; ++j) {
                for (int k = 0; k < length3; ++k) {
                    for (int l = 0; l < length4; ++l) {
                        ++n;
                        userData[n] = (float)array[i][j][k][l];
                    }
                }
            }
        }
        final Config2 buffer = this.track(new Config2(DataInfo.Type.FLOAT_32, userData.length));
        buffer.setUserData(userData);
        buffer.setExtent(this.track(new Extent(array[0][0][0].length, array[0][0].length, array[0].length, array.length)));
        return buffer;
    }
    
    /**
     * OmniWeightRecOp builds a Filter whose source holds the column offsets and whose target holds
     * the row offsets. It also gets one flattened kernel buffer per weight matrix, in list order.
     * OmniHistRecOp builds a Transform with the same two offset buffers but no kernels. These
     * offset buffers get no Extent, unlike those from createBuffer(int[]).
     */
    private NativeObject buildOmniRec(final RecurrentOp recurrentOp) {
        switch (recurrentOp.recOpType()) {
            case OmniWeightRecOp: {
                final ConvolutionLayerOp convolutionLayerOp = (ConvolutionLayerOp)recurrentOp;
                final Filter filter = this.track(new Filter());
                final int[] colOffsets = convolutionLayerOp.colOffsets;
                final Config2 buffer = this.track(new Config2(DataInfo.Type.SINT_32, colOffsets.length));
                buffer.setUserData(colOffsets);
                filter.setSource(buffer);
                final int[] rowOffsets = convolutionLayerOp.rowOffsets;
                final Config2 buffer2 = this.track(new Config2(DataInfo.Type.SINT_32, rowOffsets.length));
                buffer2.setUserData(rowOffsets);
                filter.setTarget(buffer2);
                final NativeSequence sequence = this.track(new NativeSequence());
                for (final double[][] array : convolutionLayerOp.doubleWeights) {
                    sequence.append(this.createBuffer(array));
                }
                filter.setKernels(sequence);
                return filter;
            }
            case OmniHistRecOp: {
                final RecOp recOp = (ConvolutionOverlapLayerOp)recurrentOp;
                final Transform transform = this.track(new Transform());
                final int[] colOffsets = recOp.colOffsets;
                final Config2 buffer3 = this.track(new Config2(DataInfo.Type.SINT_32, colOffsets.length));
                buffer3.setUserData(colOffsets);
                transform.setSource(buffer3);
                final int[] rowOffsets = recOp.rowOffsets;
                final Config2 buffer4 = this.track(new Config2(DataInfo.Type.SINT_32, rowOffsets.length));
                buffer4.setUserData(rowOffsets);
                transform.setTarget(buffer4);
                return transform;
            }
            default: {
                throw new AssertionError(recurrentOp.recOpType().name());
            }
        }
    }
    
    /**
     * Each cell type maps to one native object with no settings of its own; the caller wires it
     * through attachBuffers.
     */
    private NativeObject buildCell(final CellOp cellOp) {
        switch (cellOp.getCellOpType()) {
            case ActFunctFermiCellOp: {
                return this.track(new Buffer());
            }
            case ActFunctTanHCellOp: {
                return this.track(new Cursor2());
            }
            case ConvexCombinationBlockCellOp: {
                return this.track(new NativeWindow());
            }
            case ConvexCombinationCellOp: {
                return this.track(new NativeGraph());
            }
            case MultBlockCellOp: {
                return this.track(new Index());
            }
            case MultCellOp: {
                return this.track(new Range());
            }
            case AddCellOp: {
                return this.track(new NativeLoader());
            }
            default: {
                throw new AssertionError(cellOp.getCellOpType().name());
            }
        }
    }
    
    /**
     * Casts o to Op, connects the object from each input buffer and to each output buffer in index
     * order, and returns the same object. Every index must be valid in list, or the get throws.
     */
    private static NativeObject attachBuffers(final Object o, final NativeObject nativeObject, final ArrayList<Config2> list) {
        final Op op = (Op)o;
        final int[] inIndices = op.getInIndices();
        for (int length = inIndices.length, i = 0; i < length; ++i) {
            nativeObject.connectFrom(list.get(inIndices[i]));
        }
        final int[] outIndices = op.getOutIndices();
        for (int length2 = outIndices.length, j = 0; j < length2; ++j) {
            nativeObject.connectTo(list.get(outIndices[j]));
        }
        return nativeObject;
    }
    
    /**
     * Recurrent parts go to addBackwardOp and cell parts to addForwardOp, each wired to the shared
     * channel buffers first. Order within each side follows the op lists.
     */
    private NativeObject buildDiagScan(final WavefrontSweep wavefrontSweep, final ArrayList<Config2> list) {
        // The sweep's layerIndex is handed to the native filter; no buffer wiring is done for the
        // filter itself.
        final NativeFilter nativeFilter = this.track(new NativeFilter(wavefrontSweep.layerIndex));
        for (final RecurrentOp recurrentOp : wavefrontSweep.recOps) {
            final NativeObject omniRec = this.buildOmniRec(recurrentOp);
            attachBuffers(recurrentOp, omniRec, list);
            nativeFilter.addBackwardOp(omniRec);
        }
        for (final CellOp cellOp : wavefrontSweep.cellOps) {
            final NativeObject cell = this.buildCell(cellOp);
            attachBuffers(cellOp, cell, list);
            nativeFilter.addForwardOp(cell);
        }
        return nativeFilter;
    }
    
    /**
     * Same layout as buildDiagScan: recurrent parts go through addForwardOp and cell parts through
     * addBackwardOp.
     */
    private NativeObject buildHorScan(final RasterSweep rasterSweep, final ArrayList<Config2> list) {
        // The same build as buildDiagScan, with the native side methods swapped as the comment
        // above states.
        final Accumulator accumulator = this.track(new Accumulator(rasterSweep.layerIndex));
        for (final RecurrentOp recurrentOp : rasterSweep.recOps) {
            final NativeObject omniRec = this.buildOmniRec(recurrentOp);
            attachBuffers(recurrentOp, omniRec, list);
            accumulator.addForwardOp(omniRec);
        }
        for (final CellOp cellOp : rasterSweep.cellOps) {
            final NativeObject cell = this.buildCell(cellOp);
            attachBuffers(cellOp, cell, list);
            accumulator.addBackwardOp(cell);
        }
        return accumulator;
    }
    
    /**
     * Builds a NativeConnection of size.col by size.row. Its kernels are one flattened buffer per
     * matrix of doubleData, and colLimits, rowLimits, colOffsets and rowOffsets each become one
     * SINT_32 buffer. Note the pairing: colLimits goes to setInHeight and rowLimits to setInWidth.
     * nonZeroColStarts and nonZeroColEnds become sequences of per-entry int buffers, passed as row
     * starts and row ends.
     */
    private NativeObject buildConvolutionHAW(final SparseMatMulOp sparseMatMulOp) {
        final Offset size = sparseMatMulOp.size;
        final NativeConnection nativeConnection = this.track(new NativeConnection(size.col, size.row));
        final NativeSequence sequence = this.track(new NativeSequence());
        for (final double[][] array : sparseMatMulOp.doubleData) {
            sequence.append(this.createBuffer(array));
        }
        nativeConnection.setKernels(sequence);
        nativeConnection.setInHeight(this.createBuffer(sparseMatMulOp.colLimits));
        nativeConnection.setInWidth(this.createBuffer(sparseMatMulOp.rowLimits));
        nativeConnection.setOffsetX(this.createBuffer(sparseMatMulOp.colOffsets));
        nativeConnection.setOffsetY(this.createBuffer(sparseMatMulOp.rowOffsets));
        final NativeSequence sequence2 = this.track(new NativeSequence());
        for (final int[] array2 : sparseMatMulOp.nonZeroColStarts) {
            sequence2.append(this.createBuffer(array2));
        }
        nativeConnection.setRowStarts(sequence2);
        final NativeSequence sequence3 = this.track(new NativeSequence());
        for (final int[] array3 : sparseMatMulOp.nonZeroColEnds) {
            sequence3.append(this.createBuffer(array3));
        }
        nativeConnection.setRowEnds(sequence3);
        return nativeConnection;
    }
}
