/*
 * Collects the parameters of a convolution layer's filter units from an SNet into a FilterBank of
 * parallel arrays. buildFilterBank checks that the layer has one of the two kernel-norm cell types
 * and that its source layer has a z size of 1. It then reads the units grouped under "FILTER0" and
 * "FILTER1", which must be equally many. It interleaves the two groups so that slot 2*i holds unit
 * i of the first group and slot 2*i+1 unit i of the second, and sets the bank's geometry to the
 * layer's x and y scale.
 */
package de.seltarel.reco.convert.recurrent;

import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.conv.unit.UnitConvSrcFilter;

import java.util.ArrayList;
import java.util.List;

public final class ConvLayerBuilder {

    /**
     * Every array is indexed by filter slot and sized by the constructor; the reference entries
     * stay null until buildFilterBank fills each slot.
     */
    public static final class FilterBank {

        public final double[][][] coefficients;
        public final int[] sizeX;
        public final int[] sizeY;
        public final int[] middleX;
        public final int[] middleY;
        public final int[][] startX;
        public final int[][] endX;
        public final Offset geometry;

        public FilterBank(final int numFilter) {
            this.coefficients = new double[numFilter][][];
            this.sizeX = new int[numFilter];
            this.sizeY = new int[numFilter];
            this.middleX = new int[numFilter];
            this.middleY = new int[numFilter];
            this.startX = new int[numFilter][];
            this.endX = new int[numFilter][];

            this.geometry = new Offset();
        }
    }

    public static FilterBank buildFilterBank(final SNet net, final LayerStructData.LayerStructGeometryData layerStruct,
                    final int c1LayerIndex, final int inLayerIndex) {
        if (layerStruct.cellTypes[c1LayerIndex] != TypesPlanet.SupportedCellTypes.CellConvKerneluNorm
                        && layerStruct.cellTypes[c1LayerIndex] != TypesPlanet.SupportedCellTypes.CellConvKerneluNormuNoise) {
            throw new IllegalArgumentException("layer " + c1LayerIndex + " is not of type CellConvKerneluNorm");
        }
        if (layerStruct.numZ[inLayerIndex] != 1) {
            throw new IllegalArgumentException("invalid z size of source layer: " + layerStruct.numZ[inLayerIndex]);
        }

        final SLayer c1Layer = net.getLayers().get(c1LayerIndex);
        final List<SUnitAbstract> filterHarmonic = c1Layer.getUnits("FILTER0");
        final List<SUnitAbstract> filterHann = c1Layer.getUnits("FILTER1");

        final List<List<SUnitAbstract>> filters = new ArrayList<>();
        filters.add(filterHarmonic);
        filters.add(filterHann);

        // The interleaving loop reads index i from both lists, so unequal group sizes are refused
        // before anything is filled.
        if (filterHarmonic.size() != filterHann.size()) {
            throw new IllegalArgumentException("filter size mismatch: " + filterHarmonic.size() + " != "
                            + filterHann.size());
        }
        final int numFilter = filterHarmonic.size();
        final FilterBank retVal = new FilterBank(numFilter * 2);
        retVal.geometry.col = layerStruct.scaleX[c1LayerIndex];
        retVal.geometry.row = layerStruct.scaleY[c1LayerIndex];

        // fi counts slots across both loops; with two units per group, (i, j) = (0,0), (0,1),
        // (1,0), (1,1) give fi = 0, 1, 2, 3.
        int fi = 0;
        for (int i = 0; i < numFilter; i++) {
            for (int j = 0; j < 2; j++) {
                final SUnitAbstract unitAbs = filters.get(j).get(i);
                // A unit of any other class aborts the build with an exception, so no partially
                // filled bank is returned.
                if (!(unitAbs instanceof UnitConvSrcFilter)) {
                    throw new IllegalArgumentException("unit is not an instance of UnitConvSrcFilter");
                } else {
                    final UnitConvSrcFilter unit = (UnitConvSrcFilter) unitAbs;
                    retVal.coefficients[fi] = MatrixUtil.copyMatrix(unit.convCoeffs);
                    retVal.sizeX[fi] = unit.convSizeX;
                    retVal.sizeY[fi] = unit.convSizeY;
                    retVal.middleX[fi] = unit.convMiddleX;
                    retVal.middleY[fi] = unit.convMiddleY;
                    retVal.startX[fi] = VectorUtil.copyInts(unit.convStartX);
                    retVal.endX[fi] = VectorUtil.copyInts(unit.convEndX);
                    ++fi;
                }
            }

        }
        return retVal;
    }
}
