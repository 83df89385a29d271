/*
 * Per-axis helpers that compare a subsampling step with a tile extent; both reject any axis whose
 * tile is smaller than its sample.
 */
package de.seltarel.reco.convert.recurrent;

import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.seltarel.planet_ai.crx5.geom.Offset;

public final class TileGeometry {

    private static void checkTileSize(final int sample, final int tile) {
        if (tile < sample) {
            throw new IllegalArgumentException("tile<sample is not supported");
        }
    }

    /**
     * Sample 2 and tile 5 give -3 when pos is 0 or more, and 0 when pos is negative or when sample
     * equals tile.
     */
    private static int tileOffset(final int pos, final int sample, final int tile) {
        checkTileSize(sample, tile);
        if (sample == tile || pos < 0) {
            return 0;
        }
        return sample - tile;
    }

    public static Coordinate computeTileCrop(final int startX, final int startY,
                    final Offset sample, final Extent tile) {
        // per axis: 0 for equal sizes or negative start, otherwise sample - tile
        final Coordinate crop = new Coordinate();
        crop.col = TileGeometry.tileOffset(startX, sample.col, tile.col);
        crop.row = TileGeometry.tileOffset(startY, sample.row, tile.row);
        return crop;
    }

    public static boolean needsTiling(final Offset sample, final Extent tile) {
        TileGeometry.checkTileSize(sample.col, tile.col);
        TileGeometry.checkTileSize(sample.row, tile.row);
        // Equal sizes on both axes need no tiling; a larger tile on either axis does.
        return (tile.col > sample.col || tile.row > sample.row);
    }
}
