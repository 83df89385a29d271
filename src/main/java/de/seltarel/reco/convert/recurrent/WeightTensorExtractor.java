/*
 * Converts the weights of a layered SNet into plain arrays: a 4D tensor of per-unit tiles indexed
 * by shift, the tile extent spanned by those shifts, square or rectangular matrices of same-layer
 * weights with a nonzero x or y shift, and a bias vector. Each public method looks up a layer and
 * its units of a given role, then uses a filter helper to keep only incoming weights whose source
 * unit's layer has a given indexOfNet. indexOfUnitInRole then maps each source unit to its
 * position among the OUT units of its layer. All methods are static and share no state, so they
 * can be called in any order.
 */
package de.seltarel.reco.convert.recurrent;

import com.belmezo.misc.util.ArrayUtil;
import com.belmezo.misc.util.Babbler;

import de.seltarel.math.util.ArrayCopy;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeight;
import de.nortetro.sprnn.unit.SUnitDft;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WeightTensorExtractor {
	
	//------------------------------------------------------------------------------
	// Class methods (private)
	//------------------------------------------------------------------------------
	
	private static List<SWeight>
	filterWeightsByNet(List<SWeight> weights_ , int index_net_){
		// Callers pass a layer index as index_net_, so this keeps the weights coming from that
		// layer and drops those from any other layer.
		List<SWeight> ret = new ArrayList<>();
		for(SWeight w: weights_) {
			if (w.srcUnit.getMemberOfLayer().indexOfNet == index_net_) ret.add(w);
		}
		return ret;
	}
	
	private static int
	indexOfUnitInRole(
		SNet net_ , int index_layer_ ,
		TypesPlanet.UnitRoleType role_ , 
		int unit_index_of_layer_){
		SLayer l = net_.getLayers().get(index_layer_);
		ArrayList<SUnitAbstract> units  = l.getUnits(role_.name());
		
		// build map
		Map<Integer, Integer> map_unit2_role = new HashMap<>();
		for(int i = 0 ; i < units.size(); i++) {
			// Keys are the units' layer-wide indices and values are their positions in the role
			// list. For example, role units with indexOfLayer 3, 7 and 9 map 7 to position 1.
			map_unit2_role.put(units.get(i).indexOfLayer, i);
		}
		
		if (!map_unit2_role.containsKey(unit_index_of_layer_)) {
			throw new IllegalArgumentException("invalid unit_index_of_layer: " + unit_index_of_layer_);
		}
		return map_unit2_role.get(unit_index_of_layer_);
	}
	
	//------------------------------------------------------------------------------
	// Class methods (public)
	//------------------------------------------------------------------------------
	

    /** Convert the weights of a layer coming from a given source layer
     * into one tile tensor per unit, permuted into a 4D tensor.
     */
    public static double[][][][]
	buildTileWeights(
			SNet net_, 
			int index_layer_src_ ,
			int index_layer_ , 
			TypesPlanet.UnitRoleType role_) {
    	
    	// Each tile is first built in [unit][input][y][x] order, then permute4D reorders its axes
    	// by this array.
    	int[] dim_order = new int[] {0, 2, 3, 1};
    	List<?> layers       = net_.getLayers();
    	SLayer layer         = (SLayer) layers.get(index_layer_);
    	SLayer layer_src         = (SLayer) layers.get(index_layer_src_);
    	// The tile's first axis counts the source layer's OUT units. Each weight is placed at its
    	// source's position among them.
    	int num_in_units     = layer_src.getUnits(TypesPlanet.UnitRoleType.OUT.name()).size();
    	int dir_x            = layer.dirX;
    	int dir_y            = layer.dirY;

    
    	// derive tile shape in the next pass
    	List<SUnitAbstract> units = layer.getUnits(role_.name());
    	double[][][][] tile_weights_list = new double[units.size()][][][];
    	 
    	// iterate over all units
    	int[] all_delta_x = new int[units.size()];
    	int[] all_delta_y = new int[units.size()];
        // First pass: for each unit, find the largest x and y shift among its weights from the
        // source layer. Both maxima start at 0, so shifts below 0 never enlarge them.
        for (int i = 0 ; i < units.size(); i++) {
    		List<SWeight> weights = filterWeightsByNet(
    				units.get(i).getWeights(), 
    				index_layer_src_);         
    	  
            // find the maximal shifts in x and y
            int delta_x = 0;
            int delta_y = 0;
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int weight_shift_y = weight.weightType.shiftY;
                int weight_shift_x = weight.weightType.shiftX;
                if (weight_shift_y > delta_y){
                	delta_y = weight_shift_y;
                }
                if (weight_shift_x > delta_x){
                	delta_x = weight_shift_x;
                }
    		}
    		all_delta_x[i] = delta_x;
    		all_delta_y[i] = delta_y;
            
        }
        
        // sanity check
        Set<Integer> set_delta_x = new HashSet<Integer>(ArrayUtil.toIntegerList(all_delta_x));
        Set<Integer> set_delta_y = new HashSet<Integer>(ArrayUtil.toIntegerList(all_delta_y));
        if (set_delta_x.size() > 1 || set_delta_y.size() > 1) {
        	Babbler.babble("inconsistent unit tile data - maybe as result of previous pruning");
        	throw new IllegalArgumentException("inconsistent unit tile data");
        }
        
        // setup final tensor
        if (units.isEmpty()) return new double[0][][][];
        // Tile size is the maximal shift plus one. For example, a largest x shift of 2 gives 3
        // columns for shifts 0, 1 and 2.
        int sz_x = all_delta_x[0] + 1;
        int sz_y = all_delta_y[0] + 1;
    	for (int i = 0 ; i < units.size(); i++) {
    		// Second pass: the weights are filtered again because the first pass kept only their
    		// maxima.
    		List<SWeight> weights = filterWeightsByNet(
    				units.get(i).getWeights(), 
    				index_layer_src_);
    		int[] tile_shape = new int[] {num_in_units, sz_y, sz_x};
    		// The new tile starts filled with zeros, so any shift or input with no weight stays 0.
    		// If two weights land on the same cell, the later one overwrites it.
    		double[][][] tile = (double[][][]) Array.newInstance(double.class, tile_shape);
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int weight_shift_y = weight.weightType.shiftY;
                int weight_shift_x = weight.weightType.shiftX;
                int index_src_unit_role = indexOfUnitInRole(
                		net_, 
                		index_layer_src_, 
                		TypesPlanet.UnitRoleType.OUT , 
                		weight.srcUnit.indexOfLayer);
                tile[index_src_unit_role][weight_shift_y][weight_shift_x] = weight.value;
    		}
    		// flip left/right
            if (dir_x > 0){
                for (int j = 0; j < tile.length; j++){
                    for (int k = 0; k < tile[j].length; k++){
                        tile[j][k] = VectorUtil.reverseDoubles(tile[j][k]);
                    }
                }
            }

            // flip up/down
            if (dir_y > 0){
                for (int j = 0; j < tile.length; j++)
                    tile[j] = MatrixUtil.reverseRows(tile[j]);
            }
            
            tile_weights_list[i] = tile;
    	}
        
        // The permuted tensor is built from tile_weights_list in unit order, one tile per unit of
        // the requested role.
        return ArrayCopy.permute4D(tile_weights_list , dim_order);

    }

   
    /** Compute the tile size spanned by the weight shifts from the source layer */
    public static Extent
	computeGridSize(
			SNet net_, 
			int index_layer_src_ ,
			int index_layer_ , 
			TypesPlanet.UnitRoleType role_) {
    	List<?> layers = net_.getLayers();
    	SLayer layer = (SLayer) layers.get(index_layer_);
    	layers.get(index_layer_src_);
    	
    	// derive size in next pass
        List<SUnitAbstract> units = layer.getUnits(role_.name());

      
        // Unlike buildTileWeights, this takes the maximum over all units together and does not
        // check that units agree. With no units or no matching weights, both maxima stay 0.
        int max_delta_x = 0;
        int max_delta_y = 0;
    	for (int i = 0 ; i < units.size(); i++) {
    		List<SWeight> weights = filterWeightsByNet(
    				units.get(i).getWeights(), 
    				index_layer_src_);         
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
    			int delta_y = weight.weightType.shiftY;
    			int delta_x = weight.weightType.shiftX;
                if (delta_x > max_delta_x){
                	max_delta_x = delta_x;
                }
                if (delta_y > max_delta_y){
                    max_delta_y = delta_y;
                }
    		}
    	}
    	Extent ret = new Extent();
    	// For example, shifts up to x=2 and y=1 give an extent of 3 columns and 2 rows.
    	ret.col  = max_delta_x + 1;
    	ret.row  = max_delta_y + 1;
    	return ret;
    }
    
	private static List<SWeight>
	filterXShiftWeightsByNet(List<SWeight> weights_ , int index_net_){
		// Keeps weights from the given layer whose x shift is nonzero. A weight shifted in both x
		// and y passes this filter and the y filter too.
		List<SWeight> ret = new ArrayList<>();
		for(SWeight w: weights_) {
			if (w.srcUnit.getMemberOfLayer().indexOfNet == index_net_) { 
				if (w.weightType.shiftX != 0) {
					ret.add(w);
				}
			}
		}
		return ret;
	}
	
	private static List<SWeight>
	filterYShiftWeightsByNet(List<SWeight> weights_ , int index_net_){
		// The y counterpart of the x filter: it keeps weights from the given layer with a nonzero
		// y shift.
		List<SWeight> ret = new ArrayList<>();
		for(SWeight w: weights_) {
			if (w.srcUnit.getMemberOfLayer().indexOfNet == index_net_) { 
				if (w.weightType.shiftY != 0) {
					ret.add(w);
				}
			}
		}
		return ret;
	}

	
    /** Build up a matrix of weights with non-zero x shifts */
    public static double[][]
    buildXShiftMatrix(
    		SNet net_, 
    		int index_layer_ , 
    		TypesPlanet.UnitRoleType role_ ){
    	// Both dimensions equal the number of units in the role, giving a square matrix.
    	int[] shape = new int[]{0,0};
    	SLayer layer = net_.getLayers().get(index_layer_);
    	List<SUnitAbstract> units = layer.getUnits(role_.name());
    	shape[0] = units.size();
    	shape[1] = units.size();
   	
    	double[][] weights_matrix = (double[][]) Array.newInstance(double.class, shape);

        for (int i = 0 ; i < units.size(); i++) {
    		// Passing index_layer_ as the net index keeps only weights whose source unit lies in
    		// this same layer, i.e. recurrent connections.
    		List<SWeight> weights = filterXShiftWeightsByNet(
    				units.get(i).getWeights(), 
    				index_layer_);
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int index_src_unit_role = indexOfUnitInRole(
                		net_, 
                		index_layer_, 
                		TypesPlanet.UnitRoleType.OUT , 
                		weight.srcUnit.indexOfLayer);
                // Row i is the receiving unit. The column is the source unit's position among this
                // layer's OUT units, so the role's units should line up with OUT positions.
                // Entries without a weight stay 0.
                weights_matrix[i][index_src_unit_role] = weight.value;
    		}
        }
        return weights_matrix;
    }

    /** Build a matrix of recurrent weights shifted in the y direction */
	public static double[][]
	buildYShiftMatrix(SNet net_, int index_layer_, TypesPlanet.UnitRoleType role_){
    	// Same layout as the x-shift matrix, but it selects weights with a nonzero y shift.
    	int[] shape = new int[]{0,0};
    	SLayer layer = net_.getLayers().get(index_layer_);
    	List<SUnitAbstract> units = layer.getUnits(role_.name());
    	shape[0] = units.size();
    	shape[1] = units.size();
   	
    	double[][] weights_matrix = (double[][]) Array.newInstance(double.class, shape);
        for (int i = 0 ; i < units.size(); i++) {
    		List<SWeight> weights = filterYShiftWeightsByNet(
    				units.get(i).getWeights(), 
    				index_layer_);
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int index_src_unit_role = indexOfUnitInRole(
                		net_, 
                		index_layer_, 
                		TypesPlanet.UnitRoleType.OUT , 
                		weight.srcUnit.indexOfLayer);
                // If one source feeds a unit through several y-shifted weights, only the last one
                // listed remains in the cell.
                weights_matrix[i][index_src_unit_role] = weight.value;
    		}
        }
        return weights_matrix;
	}

    /** Build up a matrix of weights with non-zero x shifts */
    public static double[][]
    buildXShiftMatrix(
    		SNet net_, 
    		int index_layer_ , 
    		TypesPlanet.UnitRoleType role_source_units_,
    		TypesPlanet.UnitRoleType role_target_units_ ){
    	// Rows follow the units of role_source_units_, whose incoming weights are read. The column
    	// count comes from the units of role_target_units_.
    	int[] shape = new int[]{0,0};
    	SLayer layer = net_.getLayers().get(index_layer_);
    	List<SUnitAbstract> units_src = layer.getUnits(role_source_units_.name());
    	List<SUnitAbstract> units_tgt = layer.getUnits(role_target_units_.name());
    	shape[0] = units_src.size();
    	shape[1] = units_tgt.size();
   	
    	double[][] weights_matrix = (double[][]) Array.newInstance(double.class, shape);

        for (int i = 0 ; i < units_src.size(); i++) {
    		List<SWeight> weights = filterXShiftWeightsByNet(
    				units_src.get(i).getWeights(), 
    				index_layer_);
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int index_src_unit_role = indexOfUnitInRole(
                		net_, 
                		index_layer_, 
                		TypesPlanet.UnitRoleType.OUT , 
                		weight.srcUnit.indexOfLayer);
                // The column comes from the source unit's OUT position, not from its position in
                // role_target_units_. That index must stay below the target role's unit count.
                weights_matrix[i][index_src_unit_role] = weight.value;
    		}
        }
        return weights_matrix;
    }

    /** Build a matrix of recurrent weights shifted in the y direction */
	public static double[][]
	buildYShiftMatrix(
			SNet net_, 
			int index_layer_, 
    		TypesPlanet.UnitRoleType role_source_units_,
    		TypesPlanet.UnitRoleType role_target_units_){
    	// Rectangular y-shift variant: rows follow the units of role_source_units_, and the column
    	// count is the size of role_target_units_.
    	int[] shape = new int[]{0,0};
    	SLayer layer = net_.getLayers().get(index_layer_);
    	List<SUnitAbstract> units_src = layer.getUnits(role_source_units_.name());
    	List<SUnitAbstract> units_tgt = layer.getUnits(role_target_units_.name());
    	shape[0] = units_src.size();
    	shape[1] = units_tgt.size();
   	
    	double[][] weights_matrix = (double[][]) Array.newInstance(double.class, shape);
        for (int i = 0 ; i < units_src.size(); i++) {
    		List<SWeight> weights = filterYShiftWeightsByNet(
    				units_src.get(i).getWeights(), 
    				index_layer_);
    		for(int j = 0 ; j < weights.size(); j++) {
    			SWeight weight = weights.get(j);
                int index_src_unit_role = indexOfUnitInRole(
                		net_, 
                		index_layer_, 
                		TypesPlanet.UnitRoleType.OUT , 
                		weight.srcUnit.indexOfLayer);
                // As in the x variant, the column is the source unit's position among this layer's
                // OUT units.
                weights_matrix[i][index_src_unit_role] = weight.value;
    		}
        }
        return weights_matrix;
	}

	/** Extract the bias vector of a layer */
	public static double[]
	extractBiasVector(SNet net_ , int index_layer_, TypesPlanet.UnitRoleType role_) {
    	SLayer layer = net_.getLayers().get(index_layer_);
    	List<SUnitAbstract> units = layer.getUnits(role_.name());
        // Units without a bias keep the default 0 in their slot.
        double[] bias = new double[units.size()];
        boolean does_bias_exist = false;
        for (int i = 0; i < units.size(); i++){
        	SUnitAbstract unit = units.get(i);
            if (!(unit instanceof SUnitDft) ){
                // A single unit that is not an SUnitDft makes the whole result null, even if
                // earlier slots were already filled.
                return null;
            }
            SUnitDft unit_dft = (SUnitDft) unit;
            if (unit_dft.isBias()){
                does_bias_exist = true;
                bias[i] = unit_dft.getBias().value;
            }
        }

        // Null also signals that no unit in the role has a bias. An empty role therefore yields
        // null rather than an empty array.
        if (!does_bias_exist)
            return null;
        return bias;
    }

}
