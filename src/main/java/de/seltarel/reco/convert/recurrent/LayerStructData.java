/*
 * Turns per-level configuration maps into layer geometry for the conversion. LayerStructMeta reads
 * one level's integer settings and parses its "cell" string into a cell type, a block size and
 * either activation types or a filter type. LayerStructGeometryData takes the list of these in
 * layer order and builds per-layer arrays: spatial sizes derived from the last level's shrink
 * values divided step by step by each layer's subsampling, one consecutive id per scan direction,
 * and a lookup from id back to layer. createCellGeometry and createScaleGeometry then hand out
 * per-layer depth and scale as Index and Offset values.
 */
package de.seltarel.reco.convert.recurrent;

import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.TextUtils2;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.Offset;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LayerStructData {

    /**
     * Parsed form of one level map; every field is set in the constructor, with filterType null
     * for cells that are not kernel-norm and actTypes null for kernel-norm cells.
     */
    public static final class LayerStructMeta {
        public final int level;
        public final int layerNum;
        public final int cellNum;
        public final int subsampleX;
        public final int subsampleY;
        public final int shrinkX;
        public final int shrinkY;
        public final TypesPlanet.SupportedCellTypes cellType;
        public final TypesPlanet.SupportedActivationFunctionTypes[] actTypes;
        public final boolean isBlock;
        public final int blockSize;
        public final TypesPlanet.SupportedFilterTypes filterType;

        /**
         * Each listed key must map to an Integer; a missing key unboxes null into an int field and
         * throws NullPointerException.
         */
        public LayerStructMeta(final Map<String, Object> levelData) {
            Babbler.babble(levelData);
            this.level = (Integer) levelData.get("level");
            this.layerNum = (Integer) levelData.get("dirs");
            this.cellNum = (Integer) levelData.get("numberOfCells");
            this.subsampleX = (Integer) levelData.get("subsampleX");
            this.subsampleY = (Integer) levelData.get("subsampleY");
            this.shrinkX = (Integer) levelData.get("shrinkX");
            this.shrinkY = (Integer) levelData.get("shrinkY");

            String extendedCellType = (String) levelData.get("cell");

            // A block cell string has the form CellBlock(inner,size):
            // "CellBlock(CellD1LeakyS0u1OG(SActTanh,SActFermi),3)" loses its last ')', the text
            // after the last comma gives blockSize 3, and the part between "CellBlock(" and that
            // comma becomes "CellD1LeakyS0u1OG(SActTanh,SActFermi)".
            isBlock = extendedCellType.startsWith("CellBlock");
            final String cellData = TextUtils2.trimTrailingChar(extendedCellType,
                            ')');

            String cellsType;
            if (isBlock) {
                final int splitStart = cellData.lastIndexOf(',');
                blockSize = Integer.parseInt(cellData.substring(splitStart + 1));
                cellsType = cellData.substring("CellBlock(".length(), splitStart);
            } else {
                // A non-block cell counts as a block of size 1.
                blockSize = 1;
                cellsType = cellData;
            }
            // Removing the closing parenthesis leaves name and arguments separated by a single
            // '(', e.g. "CellD1LeakyS0u1OG(SActTanh,SActFermi".
            cellsType = TextUtils2.trimTrailingChar(cellsType, ')');

            // This is only a prefix check; the exact cell name is enforced by valueOf below, which
            // throws for an unknown name.
            boolean contains = false;
            for (TypesPlanet.SupportedCellTypes cellType : TypesPlanet.SupportedCellTypes.values()) {
                contains |= cellsType.startsWith(cellType.name());
            }
            if (!contains) {
                throw new IllegalArgumentException("unsupported cell type: " + cellsType);
            }

            // this cell type is given without activation types, so tanh is assumed for both
            if (cellsType.startsWith("CellD2LeakyS0u1OG")) {
                // The appended text has no closing parenthesis, matching the already trimmed form,
                // so the split below still yields two parts.
                cellsType += "(SActTanh,SActTanh";
            }

            final String[] cellTypeSplitExtra = cellsType.split("\\(");
            // Exactly one '(' must remain: a nested parenthesis gives three parts, and a string
            // such as "CellDft(" gives one because split drops trailing empty strings.
            if (cellTypeSplitExtra.length != 2) {
                throw new IllegalArgumentException("invalid level struct data: "
                                + levelData);
            }
            cellType = TypesPlanet.SupportedCellTypes.valueOf(cellTypeSplitExtra[0].trim());

            String extra_infos = cellTypeSplitExtra[1];
            if (extra_infos.isEmpty()) {
                throw new IllegalArgumentException("invalid level struct data: "
                                + levelData);
            }
            // special parsing for harmonic filter templates
            boolean isActTypes = true;
            TypesPlanet.SupportedFilterTypes retFilterType = null;

            // startsWith also matches CellConvKerneluNormuNoise, so both kernel-norm cells take
            // this path; e.g. "filter=FilterHarmonicAndHann, pNorm=2.0" becomes the map
            // {filter=FilterHarmonicAndHann, pNorm=2.0}.
            if (cellsType.startsWith("CellConvKerneluNorm")) {
                final Map<String, String> extraInfoData = new HashMap<>();

                final String[] extractIndividualExtraInfos;

                extractIndividualExtraInfos = extra_infos.split(",");

                final String[][] extractSettings = new String[extractIndividualExtraInfos.length][];
                for (int i = 0; i < extractIndividualExtraInfos.length; i++) {
                    extractSettings[i] = extractIndividualExtraInfos[i].split("=");

                    // Each comma-separated item must contain exactly one '='; "filter" alone or
                    // "a=b=c" is rejected.
                    if (extractSettings[i].length != 2) {
                        throw new IllegalArgumentException("unsupported extra_info_str: "
                                        + extra_infos);
                    }
                }
                // remove spaces
                for (final String[] extractSetting : extractSettings) {
                    for (int j = 0; j < extractSetting.length; j++) {
                        extractSetting[j] = extractSetting[j].trim();
                    }
                }
                for (final String[] extractSetting : extractSettings) {
                    // A repeated key keeps the value of its last occurrence.
                    extraInfoData.put(extractSetting[0], extractSetting[1]);
                }
                final Set<String> keySet = extraInfoData.keySet();
                if (keySet.size() < 2 || !keySet.contains("filter")
                                || !keySet.contains("pNorm")) {
                    throw new IllegalArgumentException("unsupported extra_info_str: "
                                    + extra_infos);
                }
                // pNorm is compared as trimmed text, so only the exact string "2.0" passes; "2" or
                // "2.00" are rejected.
                if (!extraInfoData.get("pNorm").equals("2.0")) {
                    throw new IllegalArgumentException("unsupported extra_info_str: "
                                    + extra_infos);
                }
                isActTypes = false;
                // valueOf throws IllegalArgumentException for a filter name that is not a
                // SupportedFilterTypes constant.
                retFilterType = TypesPlanet.SupportedFilterTypes.valueOf(extraInfoData.get("filter"));
            }
            filterType = retFilterType;
            final String[] actTypesData = extra_infos.split(",");

            // Kernel-norm cells leave actTypes null; the geometry constructor checks for null
            // before reading a layer's first activation type.
            if (isActTypes) {
                actTypes = new TypesPlanet.SupportedActivationFunctionTypes[actTypesData.length];
            } else {
                actTypes = null;
            }

            if (actTypes != null) {
                for (int i = 0; i < actTypesData.length; i++) {
                    // Names are trimmed, so "SActTanh, SActFermi" parses to [SActTanh, SActFermi];
                    // an unknown name makes valueOf throw.
                    actTypes[i] = TypesPlanet.SupportedActivationFunctionTypes.valueOf(actTypesData[i].trim());
                }
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("LayerStructMeta\n");
            builder.append("level: ").append(level).append("\n");
            builder.append("layer_num: ").append(layerNum).append("\n");
            builder.append("cell_num: ").append(cellNum).append("\n");
            builder.append("subsample_x: ").append(subsampleX).append("\n");
            builder.append("subsample_y: ").append(subsampleY).append("\n");
            builder.append("shrink_x: ").append(shrinkX).append("\n");
            builder.append("shrink_y: ").append(shrinkY).append("\n");
            builder.append("cell_type: ").append(cellType).append("\n");
            builder.append("act_types: ").append(Arrays.toString(actTypes)).append("\n");
            builder.append("block: ").append(isBlock).append("\n");
            builder.append("block_size: ").append(blockSize).append("\n");
            builder.append("filter_type: ").append(filterType).append("\n");
            return builder.toString();
        }
    }

    /**
     * Per-layer arrays are indexed by position in the list passed to the constructor; levels,
     * maxLevel and layerLevelLut relate scan-direction ids to layers.
     */
    public static final class LayerStructGeometryData {
        public final int[] scanDirections;
        public final int[] numX;
        public final int[] numY;
        public final int[] numZ;
        public final int[] scaleX;
        public final int[] scaleY;
        public final int numLayers;
        public final int[][] levels;
        public final int[] layerLevelLut;
        public final TypesPlanet.SupportedActivationFunctionTypes[][] actFunctionTypes;
        public final TypesPlanet.SupportedCellTypes[] cellTypes;
        public final int totalUnits;
        public final int maxLevel;
        public final int outputLayer;

        public final int firstIndex;
        public final int firstOffset;

        public final boolean[] blockFlags;
        public final int[] blockSizes;
        public final TypesPlanet.SupportedFilterTypes[] filterTypes;

        /**
         * The list must be non-empty and ordered from the first to the output layer; an empty list
         * fails on get(-1).
         */
        public LayerStructGeometryData(final List<LayerStructMeta> levelData) {
            this.firstIndex = 0;
            this.firstOffset = 0;

            this.numLayers = levelData.size();
            this.numX = new int[this.numLayers];
            this.numY = new int[this.numLayers];
            this.numZ = new int[this.numLayers];
            this.scaleX = new int[this.numLayers];
            this.scaleY = new int[this.numLayers];
            this.scanDirections = new int[this.numLayers];
            this.levels = new int[this.numLayers][];
            // Layer 0's spatial size comes from the shrink values of the last level, while its
            // scale is fixed at 1; level 0's subsample values are never read.
            this.numX[0] = levelData.get(this.numLayers - 1).shrinkX;
            this.numY[0] = levelData.get(this.numLayers - 1).shrinkY;
            this.scaleX[0] = 1;
            this.scaleY[0] = 1;

            int lastLevel = 0;
            for (int i = 0; i < this.numLayers; i++) {
                this.numZ[i] = levelData.get(i).cellNum;
                scanDirections[i] = levelData.get(i).layerNum;
                lastLevel += scanDirections[i];
                // Only 1, 2 or 4 scan directions per layer are accepted; totalUnits is the sum of
                // these over all layers.
                if (this.scanDirections[i] != 1 && this.scanDirections[i] != 2
                                && this.scanDirections[i] != 4) {
                    throw new IllegalArgumentException(
                                    "unsupported number of scan directions: "
                                                    + this.scanDirections[i]);
                }
            }

            actFunctionTypes = new TypesPlanet.SupportedActivationFunctionTypes[this.numLayers][];
            cellTypes = new TypesPlanet.SupportedCellTypes[this.numLayers];
            for (int i = 0; i < this.numLayers; i++) {
                this.cellTypes[i] = levelData.get(i).cellType;
                this.actFunctionTypes[i] = levelData.get(i).actTypes;
            }

            this.totalUnits = lastLevel;

            boolean simpleSub = false;
            for (int i = 1; i < this.numLayers; i++) {
                final int scaleXLocal = levelData.get(i).subsampleX;
                final int scaleYLocal = levelData.get(i).subsampleY;

                // Each layer's subsampling must divide the previous layer's size exactly, and a
                // zero subsample throws ArithmeticException; e.g. shrinkX 64 with subsampleX 2
                // then 4 gives numX 64, 32, 8.
                if (this.numX[i - 1] % scaleXLocal != 0) {
                    throw new IllegalArgumentException(
                                    "subsampling in x doesn't match dimensions: numx:"
                                                    + this.numX[i - 1] + " scalex:" + scaleXLocal);
                }
                if (this.numY[i - 1] % scaleYLocal != 0) {
                    throw new IllegalArgumentException(
                                    "subsampling in y doesn't match dimensions: ny="
                                                    + this.numY[i - 1] + " scale_y="
                                                    + scaleYLocal);
                }
                this.numX[i] = this.numX[i - 1] / scaleXLocal;
                this.scaleX[i] = scaleXLocal;
                // Once a layer's first activation type is SUnitCollaps, simpleSub stays true for
                // it and every later layer, which get numY 1 and scaleY 1; with numY then 1, any
                // later subsampleY other than 1 fails the y divisibility check.
                if (this.actFunctionTypes[i] != null && this.actFunctionTypes[i][0] == TypesPlanet.SupportedActivationFunctionTypes.SUnitCollaps) {
                    simpleSub = true;
                }
                this.numY[i] = simpleSub ? 1 : this.numY[i - 1] / scaleYLocal;
                this.scaleY[i] = simpleSub ? 1 : scaleYLocal;
                if (this.numX[i - 1] % scaleXLocal != 0) {
                    throw new IllegalArgumentException(
                                    "subsampling doesn't match dimensions");
                }
            }
            // fill in for each field in layer a id for the level
            int currentIndex = 0;
            // Ids are handed out consecutively, one per scan direction; directions [1, 4, 2, 1]
            // give levels [[0], [1, 2, 3, 4], [5, 6], [7]], maxLevel 7 and totalUnits 8.
            for (int i = 0; i < this.numLayers; i++) {
                final int[] levelTemp = new int[this.scanDirections[i]];
                for (int j = 0; j < levelTemp.length; j++) {
                    levelTemp[j] = currentIndex;
                    currentIndex++;
                }
                this.levels[i] = levelTemp;
            }
            // now each unit has an id, we need to reverse map the levels to a layer index
            this.maxLevel = currentIndex - 1;
            this.layerLevelLut = new int[maxLevel + 1];
            if (totalUnits != maxLevel + 1) {
                throw new IllegalArgumentException("illegal output layer structure");
            }
            // The lookup inverts levels, so for the example above layerLevelLut is [0, 1, 1, 1, 1,
            // 2, 2, 3].
            for (int i = 0; i < this.numLayers; i++) {
                final int[] levels = this.levels[i];
                for (final int level : levels) {
                    layerLevelLut[level] = i;
                }
            }
            this.outputLayer = numLayers - 1;
            // The last layer is the output layer and must have a single scan direction.
            if (this.levels[outputLayer].length > 1) {
                throw new IllegalArgumentException("illegal output layer structure");
            }

            this.blockFlags = new boolean[numLayers];
            this.blockSizes = new int[numLayers];
            for (int i = 0; i < numLayers; i++) {
                // blockSizes is 1 for non-block layers, as set by LayerStructMeta.
                blockFlags[i] = levelData.get(i).isBlock;
                blockSizes[i] = levelData.get(i).blockSize;
            }

            this.filterTypes = new TypesPlanet.SupportedFilterTypes[numLayers];
            for (int i = 0; i < numLayers; i++) {
                // filterTypes stays null for every layer whose cell is not kernel-norm.
                this.filterTypes[i] = levelData.get(i).filterType;
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("LayerStructGeometryData:\n");
            builder.append("number of layers: ").append(Arrays.toString(this.scanDirections)).append("\n");
            builder.append("num x: ").append(Arrays.toString(this.numX)).append("\n");
            builder.append("num y: ").append(Arrays.toString(this.numY)).append("\n");
            builder.append("num z: ").append(Arrays.toString(this.numZ)).append("\n");
            builder.append("scale x: ").append(Arrays.toString(this.scaleX)).append("\n");
            builder.append("scale y: ").append(Arrays.toString(this.scaleY)).append("\n");
            builder.append("levels: ").append(Arrays.deepToString(this.levels)).append("\n");
            builder.append("layer level lut: ").append(Arrays.toString(this.layerLevelLut)).append("\n");
            builder.append("cell types: ").append(Arrays.toString(this.cellTypes)).append("\n");
            builder.append("act funct types: ").append(Arrays.deepToString(this.actFunctionTypes)).append("\n");
            builder.append("block: ").append(Arrays.toString(this.blockFlags)).append("\n");
            builder.append("block size: ").append(Arrays.toString(this.blockSizes)).append("\n");
            builder.append("filter: ").append(Arrays.toString(this.filterTypes)).append("\n");
            return builder.toString();
        }

        /**
         * Returns a new Index whose value is the layer's z size from numZ.
         */
        public Index createCellGeometry(final int layerIndex) {
            final Index index = new Index();
            index.value = this.numZ[layerIndex];
            return index;
        }

        /**
         * Returns a new Offset with col from scaleX and row from scaleY, the same pairing
         * ConvLayerBuilder uses for a filter bank's geometry.
         */
        public Offset createScaleGeometry(final int layerIndex) {
            final Offset offset = new Offset();
            offset.col = this.scaleX[layerIndex];
            offset.row = this.scaleY[layerIndex];
            return offset;
        }
    }
}
