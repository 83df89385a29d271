/*
 * Runs a serialized operator graph on a single-channel 2D image. load parses a flat line list
 * (smoothing flag, an allocator section with buffer count, per-tensor channel counts, index groups
 * and sample size calculator pairs, then the graph lines) and calls initGraph, which sizes the
 * allocator arrays, adds empty tensor slots, initializes every op and, when buildIndexMaps is set,
 * precomputes per-op allocate and free index lists. processDoubles and processFloats then copy the
 * input into tensor 0, run the graph and read the tensor at index bufferCount as output. The
 * static precision must not change between initGraph and processing, because only the matching
 * tensor list gets slots.
 */
package de.seltarel.planet_ai.network;

import static de.seltarel.planet_ai.network.CRXGlobals.buildIndexMaps;
import static de.seltarel.planet_ai.network.CRXGlobals.precision;

import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.math.util.ArrayCopy;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.IndexMapping;
import de.seltarel.planet_ai.crx5.geom.PadSubSampleSpec;
import de.seltarel.planet_ai.crx5.geom.SampleSizeCalculatorRegistry;
import de.seltarel.planet_ai.crx5.geom.Mappable;
import de.seltarel.planet_ai.crx5.ops.LayerOp;
import de.seltarel.planet_ai.crx5.ops.NetworkStructure;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class CrxPipeline
{

    /**
     * Shared by every call; input, intermediate and output buffers all live here between calls.
     */
    public final TensorAllocator state;
    public final OpSequence graph;
    /**
     * Overwritten by load from the first line; it decides whether the output slice is transposed
     * or copied.
     */
    public boolean useSmoothing = true;

    public CrxPipeline()
    {
        state = new TensorAllocator();
        graph = new OpSequence(this);
    }

    public final double[][] processDoubles(double[][] input)
    {
        {
            TensorAllocator tensors = state;
            // input size
            int rows = input.length;
            int cols = input[0].length;
            // Width is passed first, then height; the rows and cols read from the input array are
            // swapped here.
            tensors.resize(cols, rows);
            if( buildIndexMaps )
            {
                // With index maps, initGraph leaves tensor 0 out of every op's allocation list, so
                // the input buffer has to be allocated here before it is written.
                tensors.allocate(new int[]
                { 0 });
            }

            // copy the input image into the first tensor
            switch( precision )
            {
                case DOUBLE:
                {
                    double[][][] buffer = tensors.doubleTensors.get(0);
                    for( int rIdx = 0; rIdx < rows; rIdx++ )
                    {
                        for( int cIdx = 0; cIdx < cols; cIdx++ )
                        {
                            // The input goes into channel 0 of tensor 0, indexed as
                            // [row][column][channel].
                            buffer[rIdx][cIdx][0] = input[rIdx][cIdx];
                        }
                    }
                }
                    break;
                case FLOAT:
                {
                    float[][][] buffer = tensors.floatTensors.get(0);
                    for( int rIdx = 0; rIdx < rows; rIdx++ )
                    {
                        for( int cIdx = 0; cIdx < cols; cIdx++ )
                        {
                            buffer[rIdx][cIdx][0] = (float) input[rIdx][cIdx];
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
        graph.run();
        double[][] result = null;
        {
            // read the output tensor
            TensorAllocator tensors = state;
            switch( precision )
            {
                case DOUBLE:
                {
                    // The output is the tensor at index bufferCount; initGraph never schedules it
                    // for freeing, so it is still allocated after run.
                    double[][][] buffer = tensors.doubleTensors.get(tensors.bufferCount);
                    // Only the first-index slice buffer[0] is returned; with useSmoothing it comes
                    // back transposed, otherwise as a row-by-row copy.
                    result = (useSmoothing ? MatrixUtil.transpose(buffer[0])
                            : ArrayCopy.copy2D(buffer[0]));
                }
                    break;
                case FLOAT:
                {
                    float[][][] buffer = tensors.floatTensors.get(tensors.bufferCount);
                    result = (MatrixUtil.toDoubles(useSmoothing ? MatrixUtil.transpose(buffer[0])
                            : MatrixUtil.copyRows(buffer[0])));
                }
                    break;
                default:
                    break;
            }
        }
        // release the output tensor
        if( buildIndexMaps )
        {
            // With index maps every other buffer was already freed by the op sequence, so only the
            // output remains to release.
            state.free(new int[]
            { state.bufferCount });
        }
        else
        {
            state.releaseAll(false);
        }
        return result;
    }

    public final float[][] processFloats(float[][] input)
    {
        {
            TensorAllocator tensors = state;
            // input size
            int rows = input.length;
            int cols = input[0].length;
            tensors.resize(cols, rows);
            if( buildIndexMaps )
            {
                tensors.allocate(new int[]
                { 0 });
            }

            // copy the input image into the first tensor
            switch( precision )
            {
                case DOUBLE:
                {
                    double[][][] buffer = tensors.doubleTensors.get(0);
                    for( int rIdx = 0; rIdx < rows; rIdx++ )
                    {
                        for( int cIdx = 0; cIdx < cols; cIdx++ )
                        {
                            // The float input is widened to double when stored.
                            buffer[rIdx][cIdx][0] = input[rIdx][cIdx];
                        }
                    }
                }
                    break;
                case FLOAT:
                {
                    float[][][] buffer = tensors.floatTensors.get(0);
                    for( int rIdx = 0; rIdx < rows; rIdx++ )
                    {
                        for( int cIdx = 0; cIdx < cols; cIdx++ )
                        {
                            buffer[rIdx][cIdx][0] = input[rIdx][cIdx];
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
        graph.run();
        float[][] result = null;
        {
            // read the output tensor
            TensorAllocator tensors = state;
            switch( precision )
            {
                case DOUBLE:
                {
                    double[][][] buffer = tensors.doubleTensors.get(tensors.bufferCount);
                    // The double output is converted to float only after the transpose or copy.
                    result = (MatrixUtil.toFloats(useSmoothing ? MatrixUtil.transpose(buffer[0])
                            : ArrayCopy.copy2D(buffer[0])));
                }
                    break;
                case FLOAT:
                {
                    float[][][] buffer = tensors.floatTensors.get(tensors.bufferCount);
                    result = (useSmoothing ? MatrixUtil.transpose(buffer[0])
                            : MatrixUtil.copyRows(buffer[0]));
                }
                    break;
                default:
                    break;
            }
        }
        // release the output tensor
        if( buildIndexMaps )
        {
            state.free(new int[]
            { state.bufferCount });
        }
        else
        {
            state.releaseAll(false);
        }
        return result;
    }

    public final void load(List<String> contents)
    {
        // use smoothing
        useSmoothing = Boolean.valueOf(contents.get(0));
        // number of tensor allocator lines
        int allocatorLineCount = Integer.parseInt(contents.get(1));
        // tensor allocator state
        TensorAllocator tensors = state;
        List<String> lines = contents.subList(2, allocatorLineCount + 2);
        // release all buffers
        tensors.releaseAll(true);
        tensors.nonzeros.clear();
        tensors.bufferCount = Integer.parseInt(lines.get(0));
        int sliceCount = Integer.parseInt(lines.get(1));
        // reading tensor structure
        for( String line : lines.subList(2, sliceCount + 2) )
        {
            Index idx = new Index();
            // Only the first token of each slice line is used; initGraph takes it as that tensor's
            // channel count.
            idx.value = Integer.parseInt(TensorCodec.tokenize(line)[0]);
            tensors.nonzeros.add(idx);
        }

        // index groups
        int groupsOffs = sliceCount + 2;
        int groupsStart = groupsOffs + 1;
        int groupCount = Integer.parseInt(lines.get(groupsOffs));
        List<String> groupLines = lines.subList(groupsStart, groupsStart + groupCount);
        tensors.indexGroups.clear();
        for( String line : groupLines )
        {
            tensors.indexGroups.add(TensorCodec.parseIntVector(line));
        }

        // sample size calculators, as pairs of type and data
        int sscOffs = groupsStart + groupCount;
        int sscStart = sscOffs + 1;
        int sscCount = Integer.parseInt(lines.get(sscOffs));
        List<String> sscLines = lines.subList(sscStart, sscStart + sscCount);
        tensors.transforms.clear();
        // Calculator lines come in pairs, a type name followed by its data line, so an odd count
        // cannot be parsed.
        if( sscLines.size() % 2 != 0 )
        {
            throw new IllegalArgumentException(
                    "inconsistent sample size calculator data");
        }
        for( int i = 0; i < sscLines.size(); i += 2 )
        {
            SampleSizeCalculatorRegistry.SampleSizeCalculatorType ssCalcType
                    = SampleSizeCalculatorRegistry.SampleSizeCalculatorType.valueOf(sscLines.get(i));
            Mappable spec;
            switch( ssCalcType )
            {
                case CollapseSSC:
                    spec = new IndexMapping();
                    break;
                case PadSubSampleSSC:
                    spec = new PadSubSampleSpec();
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            spec.parse(sscLines.get(i + 1));
            tensors.transforms.add(spec);
        }
        int parsed = sscStart + sscCount;
        // The declared allocator line count must cover the parsed sections exactly, with no extra
        // lines.
        if( parsed != lines.size() )
        {
            throw new IllegalArgumentException("invalid string list sizes: "
                    + lines.size() + " !=  " + parsed);
        }

        // operator graph
        int graphOffs = allocatorLineCount + 2;
        int graphStart = graphOffs + 1;
        int graphCount = Integer.parseInt(contents.get(graphOffs));
        graph.deserialize(contents.subList(graphStart, graphCount + graphStart));
        // initGraph needs both the parsed allocator lists and the deserialized ops.
        initGraph();
    }

    public final void initGraph()
    {
        TensorAllocator tensors = state;
        // The tensor count is the number of slice lines read by load, and the slot count is the
        // number of index groups.
        tensors.tensorCount = tensors.nonzeros.size();
        tensors.slotCount = tensors.indexGroups.size();
        // tensor sizes
        tensors.cols = new int[tensors.tensorCount];
        tensors.rows = new int[tensors.tensorCount];
        tensors.channels = new int[tensors.tensorCount];
        tensors.slotWidths = new int[tensors.slotCount];
        tensors.slotHeights = new int[tensors.slotCount];
        for( int i = 0; i < tensors.tensorCount; i++ )
        {
            tensors.channels[i] = tensors.nonzeros.get(i).value;
        }
        // empty tensor slots
        switch( precision )
        {
            case DOUBLE:
                // One null placeholder per tensor is appended, only to the list that matches the
                // current precision.
                for( int i = 0; i < tensors.tensorCount; i++ )
                {
                    tensors.doubleTensors.add(null);
                }
                break;
            case FLOAT:
                for( int i = 0; i < tensors.tensorCount; i++ )
                {
                    tensors.floatTensors.add(null);
                }
                break;
            default:
                break;
        }

        OpSequence opSeq = graph;
        for( LayerOp targetOp : opSeq.ops )
        {
            // Each op gets the allocator before initialize is called.
            targetOp.setData(opSeq.workspace.state);
            targetOp.initialize();
        }

        if( buildIndexMaps )
        {
            // last op writing each buffer
            Map<Integer, Integer> out2op = new TreeMap<>();
            // The loop runs backward and put overwrites, so each index ends up mapped to the
            // lowest-numbered op that lists it. Example: ops 2 and 5 both write index 3; op 5 is
            // visited first, then op 2 replaces it, so buffer 3 is allocated at op 2.
            for( int op = opSeq.ops.size() - 1; op >= 0; op-- )
            {
                LayerOp layerIo = opSeq.ops.get(op);
                for( int index : layerIo.getOutIndices() )
                {
                    out2op.put(index, op);
                }
                // collect all params
                if( layerIo instanceof NetworkStructure )
                {
                    // Indices of network structures (parameters) are treated as written by that op
                    // too, so they get an allocation point.
                    for( int index : ((NetworkStructure) layerIo).tensorIndices() )
                    {
                        out2op.put(index, op);
                    }
                }
            }

            // buffers to allocate per op
            Map<Integer, Set<Integer>> allocsPerOp = new TreeMap<>();
            for( Map.Entry<Integer, Integer> out2opEntry : out2op.entrySet() )
            {
                int matrixIndex = out2opEntry.getKey();
                int op = out2opEntry.getValue();
                // index 0 is the input tensor
                if( matrixIndex != 0 )
                {
                    if( !allocsPerOp.containsKey(op) )
                    {
                        allocsPerOp.put(op, new TreeSet<>());
                    }
                    allocsPerOp.get(op).add(matrixIndex);
                }
            }
            // Ops that allocate nothing keep a null entry rather than an empty array.
            opSeq.allocIndices = new int[opSeq.ops.size()][];
            for( Map.Entry<Integer, Set<Integer>> allocsPerOpEntry : allocsPerOp.entrySet() )
            {
                opSeq.allocIndices[allocsPerOpEntry.getKey()] = ArrayUtil.toIntArray(allocsPerOpEntry.getValue(), null);
            }

            // last op reading each buffer
            Map<Integer, Integer> in2op = new TreeMap<>();
            // This loop runs forward, so each index ends up mapped to the highest-numbered op that
            // reads it. Example: ops 1 and 4 read index 3, so buffer 3 is freed at op 4, after its
            // last use.
            for( int op = 0; op < opSeq.ops.size(); op++ )
            {
                LayerOp layerIo = opSeq.ops.get(op);
                for( int index : layerIo.getInIndices() )
                {
                    in2op.put(index, op);
                }
                // collect all params
                if( layerIo instanceof NetworkStructure )
                {
                    for( int index : ((NetworkStructure) layerIo).tensorIndices() )
                    {
                        in2op.put(index, op);
                    }
                }
            }

            // buffers to free per op, the output tensor is kept
            Map<Integer, Set<Integer>> freesPerOp = new TreeMap<>();
            for( Map.Entry<Integer, Integer> in2opEntry : in2op.entrySet() )
            {
                int input = in2opEntry.getKey();
                int op = in2opEntry.getValue();
                // The output index is left out so the process methods can read it after run and
                // then free it.
                if( input != opSeq.workspace.state.bufferCount )
                {
                    if( !freesPerOp.containsKey(op) )
                    {
                        freesPerOp.put(op, new TreeSet<>());
                    }
                    freesPerOp.get(op).add(input);
                }
            }
            opSeq.freeIndices = new int[opSeq.ops.size()][];
            for( Map.Entry<Integer, Set<Integer>> freesPerOpEntry : freesPerOp.entrySet() )
            {
                opSeq.freeIndices[freesPerOpEntry.getKey()] = ArrayUtil.toIntArray(freesPerOpEntry.getValue(), null);
            }
        }
        // maxSize is static, shared by all pipelines, and keeps the largest op size sum seen so
        // far.
        OpSequence.maxSize = Math.max(opSeq.sumOpSizes(), OpSequence.maxSize);
    }
}
