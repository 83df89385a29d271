/*
 * Finds, by dynamic programming, one column per row through a cost grid so that the summed cost is
 * minimal. A forward pass fills cumulative costs and, for each cell, the step to its predecessor
 * in the row above. A backward pass starts at the cheapest cell of the last row and follows these
 * steps up to row 0. Costs are scaled by 100 to stay in integers. The positions come back with
 * yoff added again.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.math.util.VectorUtil;

import com.belmezo.misc.logging.Logger2;

public class MinCostPathFinder {

  private static final Logger2 logger = Logger2.forTag(MinCostPathFinder.class.getName());

  public static int[] findMinCostPath(short[][] costs, int[] left, int[] right, int searchPref, int yoff, int xscale, double gradCostDelta,
          double mlPosVsGrad) {
    // Diagonal steps cost xSrcCostD extra, e.g. gradCostDelta 0.5 and xscale 2 give 100; prevCostD
    // weights the distance to the preferred line.
    int xSrcCostD = (int) (100 * gradCostDelta * xscale);
    int prevCostD = (int) (100 * mlPosVsGrad * xscale);
    int[] startPos;
    // 1 pulls toward left, 2 toward right; any other value uses right but with zero weight, so
    // there is no pull.
    switch(searchPref) {
      case 1: {
        startPos = left;
        break;
      }
      case 2: {
        startPos = right;
        break;
      }
      default: {
        startPos = right;
        prevCostD = 0;
      }
    }
    final int[][] cost = new int[costs.length][costs[0].length];
    // step (-1, 0, 1) to the predecessor column in the previous row
    final int[][] prev = new int[costs.length][costs[0].length];
    int[] prevLine = null;
    for(int y = 0; y < cost.length; ++y) {
      int ptxleft = left[y] - yoff;
      int ptxright = right[y] - yoff;
      int ml_pos = startPos[y] - yoff;
      final int[] clh = cost[y];
      final int[] crh = prev[y];
      final short[] xl = costs[y];
      for(int x = 0; x < clh.length; ++x) {
        int c;
        // Only columns strictly between the bounds are allowed; e.g. prevCostD 50, ml_pos 10, x 12
        // and cost 3 give 400, while outside columns cost a flat 50000.
        if(x > ptxleft && x < ptxright) {
          c = prevCostD * Math.abs(ml_pos - x) + xl[x] * 100;
        } else {
          c = 500 * 100;
        }
        if(prevLine != null) {
          final int[] colCost = new int[3];
          if(x > 0) {
            colCost[0] = prevLine[x - 1] + xSrcCostD;
          } else {
            // Column 0 has no left neighbour, so this choice gets a large surcharge; the x + 1 and
            // x - 1 indexes need a grid at least two columns wide.
            colCost[0] = prevLine[x] + prevLine[x + 1] + 1000 * 100;
          }
          colCost[1] = prevLine[x];
          if(x < prevLine.length - 1) {
            colCost[2] = prevLine[x + 1] + xSrcCostD;
          } else {
            colCost[2] = prevLine[x] + prevLine[x - 1] + 1000 * 100;
          }
          // On ties the straight step wins, and between equal diagonals the left one wins.
          int boffs = 1;
          if(!(colCost[1] <= colCost[0] && colCost[1] <= colCost[2])) {
            if(colCost[0] <= colCost[2]) {
              boffs = 0;
            } else {
              boffs = 2;
            }
          }
          c += colCost[boffs];
          // Choices 0, 1 and 2 map to steps -1, 0 and +1.
          if(boffs == Math.abs(0)) {
            crh[x] = -1;
          }
          if(boffs == Math.abs(1)) {
            crh[x] = 0;
          }
          if(boffs == Math.abs(2)) {
            crh[x] = 1;
          }
        }
        clh[x] = c;
      }
      prevLine = clh;
    }
    int cx = VectorUtil.indexOfMinInt(prevLine);
    // The result has left.length entries, so left, right and startPos must each hold one value per
    // row of costs.
    final int[] pol = new int[left.length];
    pol[pol.length - 1] = cx + yoff;
    for(int y = pol.length - 1; y > 0; --y) {
      cx += prev[y][cx];
      pol[y - 1] = cx + yoff;
    }
    return pol;
  }
}
