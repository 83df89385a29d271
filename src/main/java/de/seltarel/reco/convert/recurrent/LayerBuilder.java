/*
 * Builds the ops of each network layer by appending units to the shared list
 * ctx.network.state.nonzeros, whose positions serve as the unit indices that every op refers to.
 * Each builder takes the current list size as its first unit, appends a fixed block of units, and
 * wires cell ops such as sums, biases, activations and products. Recurrent layers also get one
 * sweep holding convolution ops that read neighbouring positions. Because each block starts at the
 * list size at call time, layers must be built one after another against the same context, and
 * earlier entries must stay in place for stored indices to remain valid. The gate and role
 * variants give every role its own unit and merge the roles into one output unit through a fixed
 * chain of lerp, product and add ops. The scaled variants differ in the Index they register and in
 * using gather and block ops.
 */
package de.seltarel.reco.convert.recurrent;

import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.ops.AccumulateCellOp;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
import de.seltarel.planet_ai.crx5.ops.AddCellOp;
import de.seltarel.planet_ai.crx5.ops.CellOp;
import de.seltarel.planet_ai.crx5.ops.ConvolutionLayerOp;
import de.seltarel.planet_ai.crx5.ops.ConvolutionOverlapLayerOp;
import de.seltarel.planet_ai.crx5.ops.CopyCellOp;
import de.seltarel.planet_ai.crx5.ops.FermiActivationCellOp;
import de.seltarel.planet_ai.crx5.ops.LayerOp;
import de.seltarel.planet_ai.crx5.ops.LerpDenseOp;
import de.seltarel.planet_ai.crx5.ops.LerpGatherOp;
import de.seltarel.planet_ai.crx5.ops.MultBlockCellOp;
import de.seltarel.planet_ai.crx5.ops.MultCellOp;
import de.seltarel.planet_ai.crx5.ops.RasterSweep;
import de.seltarel.planet_ai.crx5.ops.RecurrentOp;
import de.seltarel.planet_ai.crx5.ops.TanHActivationCellOp;
import de.seltarel.planet_ai.crx5.ops.TanHGradCellOp;
import de.seltarel.planet_ai.crx5.ops.WavefrontSweep;
import de.seltarel.reco.convert.recurrent.Types.ActivationFunctionType;
import de.seltarel.reco.convert.recurrent.TypesPlanet.UnitRoleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns layer descriptions into ops over units appended to ctx.network.state.nonzeros. Each
 * method stores its op list in ctx.layerOps and its unit indices in ctx.layerIndexData under the
 * layer id.
 */
public final class LayerBuilder {

	/**
	 * Builds a non-recurrent input layer. With one input, the single appended unit is both input
	 * and output. With 2 or 4 inputs, it appends that many input units plus one sum unit, which
	 * becomes the output. COLLAPSE is rejected before anything is appended. Other types outside
	 * NONE, FERMI and TANH are rejected in the activation switch, and num_inputs other than 1, 2
	 * or 4 in the default branch.
	 */
	public static void addInputLayer(int id, int num_inputs, Index unit_index, double[] bias,
			ActivationFunctionType act_type, ConvertContext ctx) {
		int out_index;
		int unit_offset;
		int i;
		int[] act_index;
		List<LayerOp> operations;
		LayerIndexData index_data;

		if (act_type == ActivationFunctionType.COLLAPSE) {
			throw new IllegalArgumentException(
					"illegal act_funct_type: " + ActivationFunctionType.COLLAPSE.name());
		}

		// The current list size is the index the first new unit will get; e.g. with 10 units
		// already present, the new units are 10, 11 and so on.
		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();

		switch (num_inputs) {
			case 1:
				ctx.network.state.nonzeros.add(unit_index);		
				out_index = unit_offset;
				
				// Bias is optional: a null array skips the op and leaves the unit without bias.
				// The op reads and writes the same unit.
				if (bias != null) {
					int[] bias_index = new int[] {out_index};
					operations.add(new AddBiasCellOp(bias_index,
							bias_index,
							ctx.network.state, bias));
				}
				
				act_index = new int[] {out_index};
				// Only NONE, FERMI and TANH are accepted. The chosen op reads and writes the
				// output unit in place and is listed after the bias op, so it sees the biased
				// value.
				switch (act_type) {
					case NONE:
						break;
					case FERMI:
						operations.add(new CopyCellOp(act_index,
								act_index,
								ctx.network.state));
						break;

					case TANH:
						operations.add(new TanHGradCellOp(act_index,
								act_index,
								ctx.network.state));
						break;
					default:
						throw new IllegalArgumentException(
								"invalid activatikon function type: " + act_type.name());
				}

				index_data.outIndex = out_index;
				// Both fields point to one array, so a change made through one is visible through
				// the other.
				index_data.inIndices = index_data.indices = new int[] {out_index};
				break;

			case 2:
			case 4:
				// Appends num_inputs + 1 units, inputs first and the sum last; e.g. offset 10 with
				// 4 inputs gives input units 10 to 13 and output 14.
				for (i = 0; i < num_inputs + 1; ++i)
					ctx.network.state.nonzeros.add(unit_index);
				out_index = unit_offset + num_inputs;

				int[] in_units = new int[num_inputs];
				for (i = 0; i < num_inputs; ++i)
					in_units[i] = unit_offset + i;
				// The sum is added before the bias and activation ops, because both act on the sum
				// unit and the list keeps the order in which ops are added.
				operations.add(new AccumulateCellOp(
						in_units,
						new int[] {out_index},
						ctx.network.state));
				
				if (bias != null) {
					int[] bias_index = new int[] {out_index};
					operations.add(new AddBiasCellOp(bias_index,
							bias_index,
							ctx.network.state, bias));
				}
				
				act_index = new int[] {out_index};
				switch (act_type) {
					case NONE:
						break;
					case FERMI:
						operations.add(new CopyCellOp(
								act_index,
								act_index,
								ctx.network.state));
						break;

					case TANH:
						operations.add(new TanHGradCellOp(
								act_index,
								act_index,
								ctx.network.state));
						break;
					default:
						throw new IllegalArgumentException(
								"invalid activatikon function type: " + act_type.name());
				}

				index_data.outIndex = out_index;
				// indices covers the whole block, inputs plus sum, while inIndices leaves out the
				// sum unit; outIndex is always the last entry of indices.
				index_data.indices = new int[num_inputs + 1];
				index_data.inIndices = new int[num_inputs];

				for (i = 0; i < num_inputs; ++i)
					index_data.inIndices[i] = index_data.indices[i] = unit_offset + i;
				index_data.indices[num_inputs] = unit_offset + num_inputs;

				break;

			default:
				// Reached for 0, 3 or more than 4 inputs; nothing has been appended yet, since
				// units are added only inside the cases.
				throw new IllegalArgumentException("illegal in_layer_num:" + num_inputs);
		}

		ctx.layerOps.put(id, operations);
		ctx.layerIndexData.put(id, index_data);
	}

	/**
	 * Builds a single-unit recurrent layer. Block layout, sum and bias match addInputLayer, and
	 * one sweep then runs a ConvolutionLayerOp on the output unit together with the activation.
	 * With 4 directions it uses two shift axes, both weight sets and a WavefrontSweep. With 2
	 * directions it uses one axis, only direction_weights and a RasterSweep.
	 */
	public static void addDirectionalLayer(int id, int num_inputs, Index unit_index,
			double[] bias, int direction_id, 
			int num_directions, double [][] direction_weights, 
			double [][] alternating_direction_weights,
			ActivationFunctionType act_type, ConvertContext ctx) {
		int unit_offset;
		int out_index;
		List<LayerOp> operations;
		LayerIndexData index_data;

		if (num_directions != 2 && num_directions != 4) {
			throw new IllegalArgumentException(
					"invalid dir_num: " + num_directions);
		}
		// direction_id must lie in 0 .. num_directions-1; it selects the shift signs below and is
		// passed on to the sweep.
		if (direction_id < 0 || direction_id >= num_directions) {
			throw new IllegalArgumentException("invalid dir_idx: " + direction_id);
		}

		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();

		switch (num_inputs) {
			case 1:
				ctx.network.state.nonzeros.add(unit_index);
				out_index = unit_offset;
				
				if (bias != null) {
					int[] bias_index = new int[] {out_index};
					operations.add(new AddBiasCellOp(bias_index,
							bias_index,
							ctx.network.state, bias));
				}
				
				index_data.outIndex = out_index;
				index_data.inIndices = index_data.indices = new int[] {out_index};
				
				int[] index = new int[] {out_index};
				// For 4 directions, ids 0 and 1 step -1 on the first axis and ids 2 and 3 step +1;
				// even ids step -1 on the second axis and odd ids +1. E.g. id 3 gives shift {1,0}
				// and alternating shift {0,1}. For 2 directions, id 0 gives {-1} and id 1 gives
				// {1}, the alternating shift is {0}, and alternating_direction_weights is not
				// used.
				RecurrentOp[] recurrent_ops = new RecurrentOp[] {
						new ConvolutionLayerOp(index, index, ctx.network.state,
								num_directions==4?
										new int[] {direction_id<2?-1:1, 0}
									:new int[] {direction_id==0?-1:1},
								num_directions==4?
										new int[] {0, direction_id%2==0?-1:1}
									:new int[] {0},
								num_directions==4?
										new double[][][] {direction_weights, alternating_direction_weights}
									:new double[][][] {direction_weights})
				};

				// Unlike in addInputLayer, the activation is not a separate entry in the op list;
				// it is a cell op handed to the sweep, and an empty array stands for NONE.
				CellOp[] cell_ops = new CellOp[0];
				switch (act_type) {
					case NONE:
						break;
					case FERMI:
						cell_ops = new CellOp[] { new FermiActivationCellOp(index, index, ctx.network.state) };
						break;
					case TANH:
						cell_ops = new CellOp[] { new TanHActivationCellOp(index, index, ctx.network.state) };
						break;
					default:
						throw new IllegalArgumentException(
								"invalid activatikon function: " + act_type.name());
				}
				
				LayerOp sweep = null;
				
				if (num_directions == 4) {
					sweep = new WavefrontSweep(
							direction_id, ctx.network.state, recurrent_ops, cell_ops);
				} else {
					sweep = new RasterSweep(
							direction_id, ctx.network.state, recurrent_ops, cell_ops);
				}
				// The sweep gets the output unit as both in and out index, matching the
				// convolution, which was given that same unit for both index arrays.
				sweep.setInIndices(index);
				sweep.setOutIndices(new int[] { index_data.outIndex });
				operations.add(sweep);
				
				// layerOps is written inside each case and layerIndexData after the switch; both
				// end up under the same id.
				ctx.layerOps.put(id, operations);
				break;
			case 2:
			case 4:				
				for (int i = 0; i < num_inputs + 1; ++i)
					ctx.network.state.nonzeros.add(unit_index);
				// Same layout as in addInputLayer; e.g. offset 7 with 2 inputs gives input units 7
				// and 8 and output 9.
				out_index = unit_offset + num_inputs;

				int[] in_units = new int[num_inputs];
				for (int i = 0; i < num_inputs; ++i)
					in_units[i] = unit_offset + i;
				operations.add(new AccumulateCellOp(
						in_units,
						new int[] {out_index},
						ctx.network.state));
				
				if (bias != null) {
					int[] bias_index = new int[] {out_index};
					operations.add(new AddBiasCellOp(bias_index,
							bias_index,
							ctx.network.state, bias));
				}
				
				index_data.outIndex = out_index;
				index_data.indices = new int[num_inputs + 1];
				index_data.inIndices = new int[num_inputs];

				for (int i = 0; i < num_inputs; ++i)
					index_data.inIndices[i] = index_data.indices[i] = unit_offset + i;
				index_data.indices[num_inputs] = unit_offset + num_inputs;
				
				// From here on, the convolution, activation and sweep act only on the sum unit;
				// the raw inputs reach it through the AccumulateCellOp listed before the sweep.
				index = new int[] {out_index};
				recurrent_ops = new RecurrentOp[] {
						new ConvolutionLayerOp(index, index, ctx.network.state,
								num_directions==4?
										new int[] {direction_id<2?-1:1, 0}
									:new int[] {direction_id==0?-1:1},
								num_directions==4?
										new int[] {0, direction_id%2==0?-1:1}
									:new int[] {0},
								num_directions==4?
										new double[][][] {direction_weights, alternating_direction_weights}
									:new double[][][] {direction_weights})
				};

				cell_ops = new CellOp[0];
				switch (act_type) {
					case NONE:
						break;
					case FERMI:
						cell_ops = new CellOp[] { new FermiActivationCellOp(index, index, ctx.network.state) };
						break;
					case TANH:
						cell_ops = new CellOp[] { new TanHActivationCellOp(index, index, ctx.network.state) };
						break;
					default:
						throw new IllegalArgumentException(
								"invalid activatikon function: " + act_type.name());
				}

				sweep = null;
				
				if (num_directions == 4) {
					sweep = new WavefrontSweep(
							direction_id, ctx.network.state, recurrent_ops, cell_ops);
				} else {
					sweep = new RasterSweep(
							direction_id, ctx.network.state, recurrent_ops, cell_ops);
				}
				
				sweep.setInIndices(index);
				sweep.setOutIndices(new int[] { index_data.outIndex });
				operations.add(sweep);
				
				ctx.layerOps.put(id, operations);
				break;

			default:
				throw new IllegalArgumentException("illegal in_layer_num:" + num_inputs);
		}

		ctx.layerIndexData.put(id, index_data);
	}

	/**
	 * Builds a gated recurrent layer over TypesPlanet.IN_ROLES_WITHOUT_LG: per role input sum, bias and
	 * activation, then one sweep that mixes the neighbour's state through the FG, NG0 and NG1
	 * roles. act_type[0] is the IN activation and act_type[1] is the output activation.
	 */
	public static void addDirectionalGateLayer(int id, int num_inputs, Index unit_index,
			double[][] biases, int direction_id, 
			int num_directions, double [][][] direction_weights, 
			double [][][] alternating_direction_weights,
			ActivationFunctionType [] act_type, ConvertContext ctx) {
		int unit_offset;
		int num_units;
		List<LayerOp> operations;
		LayerIndexData index_data;
		int index;
		int index_max;
		Map<UnitRoleType,Integer> role_index_map;
		List<Integer> inbound_indices;
		List<Integer> outbound_indices;
		int role_id;
		
		ActivationFunctionType in_act;
		ActivationFunctionType unit_act;
		ActivationFunctionType out_act;

		if (num_directions != 2 && num_directions != 4) {
			throw new IllegalArgumentException(
					"invalid dir_num: " + num_directions);
		}
		if (direction_id < 0 || direction_id >= num_directions) {
			throw new IllegalArgumentException("invalid dir_idx: " + direction_id);
		}

		// act_type needs at least two entries. Role activations are fixed: IN uses in_act and
		// every other role uses FERMI. Unlike out_act, an in_act of NONE is therefore rejected by
		// the role activation switch below.
		in_act = act_type[0];
		out_act = act_type[1];
		unit_act = ActivationFunctionType.FERMI;
		
		UnitRoleType[] roles = TypesPlanet.IN_ROLES_WITHOUT_LG;
		final int num_roles = roles.length;
		
		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();
		
		// Each role takes one unit with a single input, or num_inputs inputs plus a sum otherwise;
		// five more units follow the roles. E.g. with 2 inputs each role takes 3 units, so R roles
		// need 3R + 5. The check near the end compares this count with the units actually handed
		// out.
		num_units = 0
				  + num_roles * (num_inputs > 1 ? num_inputs + 1 : num_inputs)
				  + 2 * 2
				  + 1;
		
		// All units are appended before any is assigned, so the layout loop below only hands out
		// indices inside this block.
		for (int i = 0; i < num_units; ++ i) {
			ctx.network.state.nonzeros.add(unit_index);
		}
		
		index = unit_offset;
		role_index_map = new HashMap<>();
		inbound_indices = new ArrayList<>();
		outbound_indices = new ArrayList<>();
		
		// Gives each role a contiguous run of its raw inputs followed by its sum unit, which
		// role_index_map records; with one input the raw unit itself is the role unit.
		// inbound_indices collects only raw input units.
		for (UnitRoleType r : roles) {
			switch (num_inputs) {
				case 1:
					role_index_map.put(r, index);
					inbound_indices.add(index);
					++index;
					break;
				case 2:
				case 4:
					int[] in_units = new int[num_inputs];
					for (int i = 0; i < num_inputs; ++i) {
						in_units[i] = index;
						inbound_indices.add(index);
						++index;
					}
					role_index_map.put(r, index);
					
					operations.add(new AccumulateCellOp(
							in_units,
							new int[] {index},
							ctx.network.state));
					++index;
					break;
				default:
					// Reached for num_inputs other than 1, 2 or 4, after all units were already
					// appended to the list.
					throw new RuntimeException("algorithm error: invalid in_layer_num:" + num_inputs);
			}
		}
		
		// Bias arrays are looked up by TypesPlanet.roleIndex, not by position in roles, and a null
		// entry leaves that role without bias. outbound_indices receives every role unit in roles
		// order and later becomes the sweep's in indices.
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			final int[] bias_index = new int[] { role_index_map.get(r) };
			outbound_indices.add(bias_index[0]);
			if (biases[role_id] != null)
				operations.add(new AddBiasCellOp(bias_index,
						bias_index,
						ctx.network.state, biases[role_id]));
		}
		
		// units after the role units: output, state, neighbour state and the two gated values
		final int out_index = index++;
		final int reset_input = index++;
		final int reset_dir_activation = index++;
		final int reset_multiplicatively = index++;
		final int reset_active = index++;
		index_max = index;

		// One slot per role, filled at its roleIndex, plus a last slot for the state feedback op.
		// This requires roleIndex to map the roles one to one onto 0 .. roles.length-1.
		RecurrentOp [] recurrent_ops = new RecurrentOp[roles.length+1];
		// Same shift rule as in addDirectionalLayer; alternation is 0 for 2 directions and is only
		// used as the second-axis step with 4 directions.
		final int[] shift = num_directions==4?
								new int[] {direction_id<2?-1:1, 0}
							:new int[] {direction_id==0?-1:1};
		int alternation = num_directions==4?
								direction_id%2==0?-1:1 : 0;
		final int[] alternating_shift = num_directions==4?
								new int[] {0, alternation} : new int[] {0};
		final int[] out_indices = new int[] {out_index};
		
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			
			final int[] in_indices = new int[] { role_index_map.get(r) };
			
			// direction_weights needs an entry for every roleIndex. alternating_direction_weights
			// may be null as a whole or for a single role, and in either case only the directional
			// set is passed.
			final double[][] directional_weights = direction_weights[role_id];
			final double[][] alternating_weights = 
					alternating_direction_weights != null ?
							alternating_direction_weights[role_id] : null;
			
			final double[][][] weights = alternating_weights != null ?
					new double[][][] {directional_weights, alternating_weights} :
					new double[][][] {directional_weights};
						
			// Every role op writes the shared out_index while reading its own role unit, so all
			// roles feed one output unit.
			recurrent_ops[role_id] = new ConvolutionLayerOp(
					out_indices,
					in_indices,
					ctx.network.state,
					shift,
					alternating_shift,
					weights);
		}
		
		// Connects reset_input with reset_dir_activation at offset shift[0] on the first axis and
		// 0 on the second. This works for both grid sizes, since shift always has at least one
		// entry.
		recurrent_ops[recurrent_ops.length-1] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {reset_dir_activation},
				ctx.network.state,
				new int[] {shift[0]},
				new int[] {0});
		
		// Role activations fill slots 0 .. roles.length-1, then come four combining ops, then the
		// output activation only when out_act is not NONE. E.g. R roles with a TANH output give R
		// + 5 entries and with NONE R + 4, so after the AddCellOp the running index equals the
		// length and no slot stays empty.
		CellOp[] cell_ops = new CellOp[roles.length + (4 + (out_act == ActivationFunctionType.NONE ? 0 : 1))];

		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			final ActivationFunctionType activation = r == UnitRoleType.IN ? in_act : unit_act;

			final int[] role_data = new int[] {role_index_map.get(r)};
			
			switch (activation) {
				case FERMI:
					cell_ops[role_id] = new FermiActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				case TANH:
					cell_ops[role_id] = new TanHActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				default:
					throw new IllegalArgumentException(
							"invalid activation function: " + activation.name());
			}
		}
		
		// The combining ops are ordered so each reads only units written by an earlier entry: the
		// lerp writes reset_input for the NG0 product, both products feed the sum into out_index,
		// and the output activation comes last.
		index = roles.length;
		cell_ops[index++] = new LerpDenseOp(
				new int[] {role_index_map.get(UnitRoleType.FG), reset_dir_activation, role_index_map.get(UnitRoleType.IN)},
				new int[] {reset_input},
				ctx.network.state);
		cell_ops[index++] = new MultCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG0), reset_input},
				new int[] {reset_multiplicatively},
				ctx.network.state);
		cell_ops[index++] = new MultCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG1), reset_dir_activation},
				new int[] {reset_active},
				ctx.network.state);
		cell_ops[index++] = new AddCellOp(
				new int[] { reset_active, reset_multiplicatively },
				new int[] { out_index },
				ctx.network.state);
		
		final int[] out_data = new int[] { out_index };
		// Types other than NONE, FERMI and TANH are rejected here, after the units and earlier ops
		// were already built.
		switch (out_act) {
			case NONE:
				break;
			case FERMI:
				cell_ops[index] = new FermiActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			case TANH:
				cell_ops[index] = new TanHActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			default:
				throw new IllegalArgumentException(
						"invalid activation function: " + out_act.name());
		}
		
		LayerOp sweep = null;
		
		// With 4 directions a WavefrontSweep is used, with 2 a RasterSweep; both receive
		// direction_id and the same two op arrays.
		if (num_directions == 4) {
			sweep = new WavefrontSweep(
					direction_id,
					ctx.network.state,
					recurrent_ops,
					cell_ops);
		} else {
			sweep = new RasterSweep(
					direction_id,
					ctx.network.state,
					recurrent_ops,
					cell_ops);
		}
		
		operations.add(sweep);
		
		// Compares the precomputed count with the indices handed out; e.g. adding a tail unit
		// without raising the 2 * 2 + 1 term makes this throw.
		if (num_units != index_max - unit_offset) {
			throw new RuntimeException("algorithm error: " + num_units + " != " + (index_max - unit_offset));
		}
		
		ctx.layerOps.put(id, operations);
		
		index_data.outIndex = out_index;
		// indices covers the whole block, unit_offset .. unit_offset + num_units - 1, including
		// raw inputs, sums and the five tail units.
		index_data.indices = new int[num_units];
		for (int i = 0; i < num_units; ++i) index_data.indices[i] = unit_offset + i;
		// index_data.inIndices lists the raw input units, while the sweep's in indices are the
		// role units. With num_inputs 1 the two lists are equal.
		index_data.inIndices = ArrayUtil.toIntArray(inbound_indices, null);
		
		sweep.setInIndices(ArrayUtil.toIntArray(outbound_indices, null));
		sweep.setOutIndices(new int[] { index_data.outIndex });
		
		ctx.layerIndexData.put(id, index_data);
	}
	
	/**
	 * Builds a gated layer like addDirectionalGateLayer, but over TypesPlanet.IN_ROLES with the LG
	 * role and a second neighbour state, always on the 4-direction grid with a WavefrontSweep.
	 * act_type[0] is the IN activation and act_type[1] the output one. num_inputs may only be 1 or
	 * 4, and alternating_direction_weights itself must not be null.
	 */
	public static void addRoleLayer(int id, int num_inputs, Index unit_index,
			double[][] biases, int direction_id, double [][][] direction_weights, 
			double [][][] alternating_direction_weights,
			ActivationFunctionType [] act_type, ConvertContext ctx) {
		int unit_offset;
		int num_units;
		List<LayerOp> operations;
		LayerIndexData index_data;
		int index;
		int index_max;
		Map<UnitRoleType,Integer> role_index_map;
		List<Integer> inbound_indices;
		List<Integer> outbound_indices;
		int role_id;
		
		ActivationFunctionType in_act;
		ActivationFunctionType unit_act;
		ActivationFunctionType out_act;

		// Only direction ids 0 to 3 are valid, since shifts are always built for four directions.
		if (direction_id < 0 || direction_id >= 4) {
			throw new IllegalArgumentException("invalid dir_idx: " + direction_id);
		}

		in_act = act_type[0];
		out_act = act_type[1];
		unit_act = ActivationFunctionType.FERMI;
		
		UnitRoleType[] roles = TypesPlanet.IN_ROLES;
		final int num_roles = roles.length;
		
		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();
		
		// Seven tail units (3 * 2 + 1) instead of five; e.g. 1 input with R roles needs R + 7
		// units.
		num_units = 0
				  + num_roles * (num_inputs > 1 ? num_inputs + 1 : num_inputs)
				  + 3 * 2
				  + 1;
		
		for (int i = 0; i < num_units; ++ i)
			ctx.network.state.nonzeros.add(unit_index);
		
		index = unit_offset;
		role_index_map = new HashMap<>();
		inbound_indices = new ArrayList<>();
		outbound_indices = new ArrayList<>();
		
		for (UnitRoleType r : roles) {
			switch (num_inputs) {
				case 1:
					role_index_map.put(r, index);
					inbound_indices.add(index);
					++index;
					break;
				// Unlike in the gate layer, 2 inputs have no case here and end in the default
				// branch.
				case 4:
					int[] in_units = new int[num_inputs];
					for (int i = 0; i < num_inputs; ++i) {
						in_units[i] = index;
						inbound_indices.add(index);
						++index;
					}
					role_index_map.put(r, index);
					
					operations.add(new AccumulateCellOp(
							in_units,
							new int[] {index},
							ctx.network.state));
					++index;
					break;
				default:
					throw new RuntimeException("algorithm error: invalid in_layer_num:" + num_inputs);
			}
		}
		
		for (UnitRoleType r : roles) {
			// Roles are numbered by roleIndexWithLg here and below, so bias arrays, weight arrays
			// and op slots all follow that numbering.
			role_id = TypesPlanet.roleIndexWithLg(r);
			final int[] bias_index = new int[] { role_index_map.get(r) };
			outbound_indices.add(bias_index[0]);
			if (biases[role_id] != null)
				operations.add(new AddBiasCellOp(bias_index,
						bias_index,
						ctx.network.state, biases[role_id]));
		}
		
		// units after the role units: output, state, both neighbour states and the gated values
		final int out_index = index++;
		final int reset_input = index++;
		final int ngf_recent = index++;
		final int ngf_index_0 = index++;
		final int reset_multiplicatively = index++;
		final int ngf_index_1 = index++;
		final int reset_active = index++;
		index_max = index;

		// Roles fill slots 0 .. roles.length-1, followed by two feedback slots: one along the
		// first axis and one along the second.
		RecurrentOp [] recurrent_ops = new RecurrentOp[roles.length + 2];
		// Fixed four-direction shifts; e.g. id 2 gives {1,0} and alternating {0,-1}.
		final int[] shift = direction_id < 2 ? new int[] {-1, 0} : new int[] {1, 0};
		final int[] alternating_shift = direction_id%2==0 ? new int[] {0, -1} : new int[] {0, 1};
		final int[] out_indices = new int[] {out_index};
		
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndexWithLg(r);
			
			final int[] in_indices = new int[] { role_index_map.get(r) };
			
			final double[][] directional_weights = direction_weights[role_id];
			// The outer array is indexed without a null check; a null per-role entry still falls
			// back to the directional weights alone.
			final double[][] alternating_weights = alternating_direction_weights[role_id];
			
			final double[][][] weights = alternating_weights != null ?
					new double[][][] {directional_weights, alternating_weights} :
					new double[][][] {directional_weights};
						
			recurrent_ops[role_id] = new ConvolutionLayerOp(
					out_indices,
					in_indices,
					ctx.network.state,
					shift,
					alternating_shift,
					weights);
		}
		
		// Connects reset_input with ngf_recent at offset shift[0] on the first axis only.
		recurrent_ops[recurrent_ops.length-2] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {ngf_recent},
				ctx.network.state,
				new int[] {shift[0]},
				new int[] {0});
		
		// Connects reset_input with ngf_index_0 at the second-axis offset only, so the layer links
		// states along both axes.
		recurrent_ops[recurrent_ops.length-1] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {ngf_index_0},
				ctx.network.state,
				new int[] {0},
				new int[] {alternating_shift[1]});
		
		// Five combining ops here, so R roles with a FERMI output give R + 6 entries.
		CellOp[] cell_ops = new CellOp[roles.length + (5 + (out_act == ActivationFunctionType.NONE ? 0 : 1))];

		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndexWithLg(r);
			final ActivationFunctionType activation = r == UnitRoleType.IN ? in_act : unit_act;

			final int[] role_data = new int[] {role_index_map.get(r)};
			
			switch (activation) {
				case FERMI:
					cell_ops[role_id] = new FermiActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				case TANH:
					cell_ops[role_id] = new TanHActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				default:
					throw new IllegalArgumentException(
							"invalid activation function: " + activation.name());
			}
		}
		
		// The LG lerp of the two neighbour states writes ngf_index_1. The FG lerp of ngf_index_1
		// and IN then writes reset_input, and the NG0 and NG1 products are summed into out_index.
		// Each step reads only what earlier steps wrote.
		index = roles.length;
		cell_ops[index++] = new LerpDenseOp(
				new int[] {role_index_map.get(UnitRoleType.LG), ngf_index_0, ngf_recent},
				new int[] {ngf_index_1},
				ctx.network.state);
		cell_ops[index++] = new LerpDenseOp(
				new int[] {role_index_map.get(UnitRoleType.FG), ngf_index_1, role_index_map.get(UnitRoleType.IN)},
				new int[] {reset_input},
				ctx.network.state);
		cell_ops[index++] = new MultCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG0), reset_input},
				new int[] {reset_multiplicatively},
				ctx.network.state);
		cell_ops[index++] = new MultCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG1), ngf_index_1},
				new int[] {reset_active},
				ctx.network.state);
		cell_ops[index++] = new AddCellOp(
				new int[] { reset_active, reset_multiplicatively },
				new int[] { out_index },
				ctx.network.state);
		
		final int[] out_data = new int[] { out_index };
		switch (out_act) {
			case NONE:
				break;
			case FERMI:
				cell_ops[index] = new FermiActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			case TANH:
				cell_ops[index] = new TanHActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			default:
				throw new IllegalArgumentException(
						"invalid activation function: " + out_act.name());
		}
		
		LayerOp sweep = null;
		// Always a WavefrontSweep, matching the two-axis shifts built above.
		sweep = new WavefrontSweep(
				direction_id,
				ctx.network.state,
				recurrent_ops,
				cell_ops);
		
		operations.add(sweep);
		
		// Same count check as in addDirectionalGateLayer, here with seven tail units.
		if (num_units != index_max - unit_offset) {
			throw new RuntimeException("algorithm error: " + num_units + " != " + (index_max - unit_offset));
		}
		
		ctx.layerOps.put(id, operations);
		
		index_data.outIndex = out_index;
		index_data.indices = new int[num_units];
		for (int i = 0; i < num_units; ++i) index_data.indices[i] = unit_offset + i;
		// As in the gate layer, inIndices holds the raw inputs, while the sweep's in indices below
		// are the role units.
		index_data.inIndices = ArrayUtil.toIntArray(inbound_indices, null);
		
		sweep.setInIndices(ArrayUtil.toIntArray(outbound_indices, null));
		sweep.setOutIndices(new int[] { index_data.outIndex });
		
		ctx.layerIndexData.put(id, index_data);
	}

	/**
	 * Builds the same units and ops as addDirectionalGateLayer, with two differences. Units are
	 * registered with a new Index scaled by hor_scale, except the role units of hidden roles. The
	 * combining steps use LerpGatherOp and MultBlockCellOp where the gate layer uses the dense
	 * lerp and plain product.
	 */
	public static void addScaledDirectionalGateLayer(int id, int num_inputs, Index unit_index,
			int hor_scale, double[][] biases, 
			int direction_id, 
			int num_directions, double [][][] direction_weights, 
			double [][][] alternating_direction_weights,
			ActivationFunctionType [] act_type, ConvertContext ctx) {
		int unit_offset;
		int num_units;
		List<LayerOp> operations;
		LayerIndexData index_data;
		int index;
		int index_max;
		Map<UnitRoleType,Integer> role_index_map;
		List<Integer> inbound_indices;
		List<Integer> outbound_indices;
		int role_id;
		
		ActivationFunctionType in_act;
		ActivationFunctionType unit_act;
		ActivationFunctionType out_act;

		if (num_directions != 2 && num_directions != 4) {
			throw new IllegalArgumentException(
					"invalid dir_num: " + num_directions);
		}
		if (direction_id < 0 || direction_id >= num_directions) {
			throw new IllegalArgumentException("invalid dir_idx: " + direction_id);
		}

		in_act = act_type[0];
		out_act = act_type[1];
		unit_act = ActivationFunctionType.FERMI;
		
		UnitRoleType[] roles = TypesPlanet.IN_ROLES_WITHOUT_LG;
		final int num_roles = roles.length;
		
		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();
		
		num_units = 0
				  + num_roles * (num_inputs > 1 ? num_inputs + 1 : num_inputs)
				  + 2 * 2
				  + 1;
		
		// One new Index is created for the whole block with value times hor_scale, and unit_index
		// itself is left unchanged; e.g. value 8 and hor_scale 3 give 24.
		Index unit_index_styles = new Index();
		unit_index_styles.value = unit_index.value * hor_scale;

		for (int i = 0; i < num_units; ++ i) {
			ctx.network.state.nonzeros.add(unit_index_styles);
		}
		
		index = unit_offset;
		role_index_map = new HashMap<>();
		inbound_indices = new ArrayList<>();
		outbound_indices = new ArrayList<>();
		
		for (UnitRoleType r : roles) {
			switch (num_inputs) {
				case 1:
					role_index_map.put(r, index);
					inbound_indices.add(index);
					++index;
					break;
				case 2:
				case 4:
					int[] in_units = new int[num_inputs];
					for (int i = 0; i < num_inputs; ++i) {
						in_units[i] = index;
						inbound_indices.add(index);
						++index;
					}
					role_index_map.put(r, index);
					
					operations.add(new AccumulateCellOp(
							in_units,
							new int[] {index},
							ctx.network.state));
					++index;
					break;
				default:
					throw new RuntimeException("algorithm error: invalid in_layer_num:" + num_inputs);
			}
		}

		// these roles keep the unscaled unit index
		for (UnitRoleType r : TypesPlanet.hiddenRoles) {
			// containsKey skips hidden roles that have no unit in this layer. Only the role unit
			// is reset; with 2 or 4 inputs, the raw input units before it keep the scaled Index.
			if (role_index_map.containsKey(r)) {
				final int role_unit = role_index_map.get(r);
				ctx.network.state.nonzeros.set(role_unit, unit_index);
			}
		}
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			final int[] bias_index = new int[] { role_index_map.get(r) };
			outbound_indices.add(bias_index[0]);
			if (biases[role_id] != null)
				operations.add(new AddBiasCellOp(bias_index,
						bias_index,
						ctx.network.state, biases[role_id]));
		}
		
		// units after the role units: output, state, neighbour state and the two gated values
		final int out_index = index++;
		final int reset_input = index++;
		final int reset_dir_activation = index++;
		final int reset_multiplicatively = index++;
		final int reset_active = index++;
		index_max = index;

		RecurrentOp [] recurrent_ops = new RecurrentOp[roles.length+1];
		final int[] shift = num_directions==4?
								new int[] {direction_id<2?-1:1, 0}
							:new int[] {direction_id==0?-1:1};
		int alternation = num_directions==4?
								direction_id%2==0?-1:1 : 0;
		final int[] alternating_shift = num_directions==4?
								new int[] {0, alternation} : new int[] {0};
		final int[] out_indices = new int[] {out_index};
		
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			
			final int[] in_indices = new int[] { role_index_map.get(r) };
			
			final double[][] directional_weights = direction_weights[role_id];
			final double[][] alternating_weights = 
					alternating_direction_weights != null ?
							alternating_direction_weights[role_id] : null;
			
			final double[][][] weights = alternating_weights != null ?
					new double[][][] {directional_weights, alternating_weights} :
					new double[][][] {directional_weights};
						
			recurrent_ops[role_id] = new ConvolutionLayerOp(
					out_indices,
					in_indices,
					ctx.network.state,
					shift,
					alternating_shift,
					weights);
		}
		
		recurrent_ops[recurrent_ops.length-1] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {reset_dir_activation},
				ctx.network.state,
				new int[] {shift[0]},
				new int[] {0});
		
		CellOp[] cell_ops = new CellOp[roles.length + (4 + (out_act == ActivationFunctionType.NONE ? 0 : 1))];

		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndex(r);
			final ActivationFunctionType activation = r == UnitRoleType.IN ? in_act : unit_act;

			final int[] role_data = new int[] {role_index_map.get(r)};
			
			switch (activation) {
				case FERMI:
					cell_ops[role_id] = new FermiActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				case TANH:
					cell_ops[role_id] = new TanHActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				default:
					throw new IllegalArgumentException(
							"invalid activation function: " + activation.name());
			}
		}
		
		index = roles.length;
		// Same wiring as the gate layer's lerp and product steps, using the gather and block
		// variants.
		cell_ops[index++] = new LerpGatherOp(
				new int[] {role_index_map.get(UnitRoleType.FG), reset_dir_activation, role_index_map.get(UnitRoleType.IN)},
				new int[] {reset_input},
				ctx.network.state);
		cell_ops[index++] = new MultBlockCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG0), reset_input},
				new int[] {reset_multiplicatively},
				ctx.network.state);
		cell_ops[index++] = new MultBlockCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG1), reset_dir_activation},
				new int[] {reset_active},
				ctx.network.state);
		cell_ops[index++] = new AddCellOp(
				new int[] { reset_active, reset_multiplicatively },
				new int[] { out_index },
				ctx.network.state);
		
		final int[] out_data = new int[] { out_index };
		switch (out_act) {
			case NONE:
				break;
			case FERMI:
				cell_ops[index] = new FermiActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			case TANH:
				cell_ops[index] = new TanHActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			default:
				throw new IllegalArgumentException(
						"invalid activation function: " + out_act.name());
		}
		
		LayerOp sweep = null;
		
		if (num_directions == 4) {
			sweep = new WavefrontSweep(
					direction_id,
					ctx.network.state,
					recurrent_ops,
					cell_ops);
		} else {
			sweep = new RasterSweep(
					direction_id,
					ctx.network.state,
					recurrent_ops,
					cell_ops);
		}
		
		operations.add(sweep);
		
		if (num_units != index_max - unit_offset) {
			throw new RuntimeException("algorithm error: " + num_units + " != " + (index_max - unit_offset));
		}
		
		ctx.layerOps.put(id, operations);
		
		index_data.outIndex = out_index;
		// The layout is the same as in the unscaled gate layer, so with equal arguments indices
		// and outIndex come out identical.
		index_data.indices = new int[num_units];
		for (int i = 0; i < num_units; ++i) index_data.indices[i] = unit_offset + i;
		index_data.inIndices = ArrayUtil.toIntArray(inbound_indices, null);
		
		sweep.setInIndices(ArrayUtil.toIntArray(outbound_indices, null));
		sweep.setOutIndices(new int[] { index_data.outIndex });
		
		ctx.layerIndexData.put(id, index_data);
	}
	
	/**
	 * Builds the same units and ops as addRoleLayer, with the scaled Index of
	 * addScaledDirectionalGateLayer and with LerpGatherOp and MultBlockCellOp in the combining
	 * steps. num_inputs is limited to 1 or 4, and the sweep is always a WavefrontSweep.
	 */
	public static void addScaledRoleLayer(int id, int num_inputs, Index unit_index,
			int hor_scale, double[][] biases, 
			int direction_id, double [][][] direction_weights, 
			double [][][] alternating_direction_weights,
			ActivationFunctionType [] act_type, ConvertContext ctx) {
		int unit_offset;
		int num_units;
		List<LayerOp> operations;
		LayerIndexData index_data;
		int index;
		int index_max;
		Map<UnitRoleType,Integer> role_index_map;
		List<Integer> inbound_indices;
		List<Integer> outbound_indices;
		int role_id;
		
		ActivationFunctionType in_act;
		ActivationFunctionType unit_act;
		ActivationFunctionType out_act;

		if (direction_id < 0 || direction_id >= 4) {
			throw new IllegalArgumentException("invalid dir_idx: " + direction_id);
		}

		in_act = act_type[0];
		out_act = act_type[1];
		unit_act = ActivationFunctionType.FERMI;
		
		UnitRoleType[] roles = TypesPlanet.IN_ROLES;
		final int num_roles = roles.length;
		
		unit_offset = ctx.network.state.nonzeros.size();
		operations = new ArrayList<>();
		index_data = new LayerIndexData();
		
		num_units = 0
				  + num_roles * (num_inputs > 1 ? num_inputs + 1 : num_inputs)
				  + 3 * 2
				  + 1;
		// Example: value 5 and hor_scale 2 register the block with 10; hidden role units are set
		// back to unit_index below.
		Index unit_index_styles = new Index();
		unit_index_styles.value = unit_index.value * hor_scale;
		
		for (int i = 0; i < num_units; ++ i)
			ctx.network.state.nonzeros.add(unit_index_styles);
		
		index = unit_offset;
		role_index_map = new HashMap<>();
		inbound_indices = new ArrayList<>();
		outbound_indices = new ArrayList<>();
		
		for (UnitRoleType r : roles) {
			switch (num_inputs) {
				case 1:
					role_index_map.put(r, index);
					inbound_indices.add(index);
					++index;
					break;
				// As in addRoleLayer, 2 inputs have no case and are rejected.
				case 4:
					int[] in_units = new int[num_inputs];
					for (int i = 0; i < num_inputs; ++i) {
						in_units[i] = index;
						inbound_indices.add(index);
						++index;
					}
					role_index_map.put(r, index);
					
					operations.add(new AccumulateCellOp(
							in_units,
							new int[] {index},
							ctx.network.state));
					++index;
					break;
				default:
					throw new RuntimeException("algorithm error: invalid in_layer_num:" + num_inputs);
			}
		}
		
		// these roles keep the unscaled unit index
		for (UnitRoleType r : TypesPlanet.hiddenRoles) {
			// This must run after the layout loop, since it needs the role unit positions stored
			// in role_index_map.
			if (role_index_map.containsKey(r)) {
				final int role_unit = role_index_map.get(r);
				ctx.network.state.nonzeros.set(role_unit, unit_index);
			}
		}
		
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndexWithLg(r);
			final int[] bias_index = new int[] { role_index_map.get(r) };
			outbound_indices.add(bias_index[0]);
			if (biases[role_id] != null)
				operations.add(new AddBiasCellOp(bias_index,
						bias_index,
						ctx.network.state, biases[role_id]));
		}
		
		// units after the role units: output, state, both neighbour states and the gated values
		final int out_index = index++;
		final int reset_input = index++;
		final int ngf_recent = index++;
		final int ngf_index_0 = index++;
		final int reset_multiplicatively = index++;
		final int ngf_index_1 = index++;
		final int reset_active = index++;
		index_max = index;

		RecurrentOp [] recurrent_ops = new RecurrentOp[roles.length + 2];
		final int[] shift = direction_id < 2 ? new int[] {-1, 0} : new int[] {1, 0};
		final int[] alternating_shift = direction_id%2==0 ? new int[] {0, -1} : new int[] {0, 1};
		final int[] out_indices = new int[] {out_index};
		
		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndexWithLg(r);
			
			final int[] in_indices = new int[] { role_index_map.get(r) };
			
			final double[][] directional_weights = direction_weights[role_id];
			// The outer array is indexed directly, so it must not be null; a null per-role entry
			// keeps only the directional weights.
			final double[][] alternating_weights = alternating_direction_weights[role_id];
			
			final double[][][] weights = alternating_weights != null ?
					new double[][][] {directional_weights, alternating_weights} :
					new double[][][] {directional_weights};
						
			recurrent_ops[role_id] = new ConvolutionLayerOp(
					out_indices,
					in_indices,
					ctx.network.state,
					shift,
					alternating_shift,
					weights);
		}
		
		// Same two feedback ops as in addRoleLayer: first axis into ngf_recent, second axis into
		// ngf_index_0.
		recurrent_ops[recurrent_ops.length-2] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {ngf_recent},
				ctx.network.state,
				new int[] {shift[0]},
				new int[] {0});
		
		recurrent_ops[recurrent_ops.length-1] = new ConvolutionOverlapLayerOp(
				new int[] {reset_input},
				new int[] {ngf_index_0},
				ctx.network.state,
				new int[] {0},
				new int[] {alternating_shift[1]});
		
		CellOp[] cell_ops = new CellOp[roles.length + (5 + (out_act == ActivationFunctionType.NONE ? 0 : 1))];

		for (UnitRoleType r : roles) {
			role_id = TypesPlanet.roleIndexWithLg(r);
			final ActivationFunctionType activation = r == UnitRoleType.IN ? in_act : unit_act;

			final int[] role_data = new int[] {role_index_map.get(r)};
			
			switch (activation) {
				case FERMI:
					cell_ops[role_id] = new FermiActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				case TANH:
					cell_ops[role_id] = new TanHActivationCellOp(
							role_data, role_data, ctx.network.state);
					break;
				default:
					throw new IllegalArgumentException(
							"invalid activation function: " + activation.name());
			}
		}
		
		index = roles.length;
		// The LG step must come before the FG step, because the FG lerp reads ngf_index_1, which
		// the LG step writes.
		cell_ops[index++] = new LerpGatherOp(
				new int[] {role_index_map.get(UnitRoleType.LG), ngf_index_0, ngf_recent},
				new int[] {ngf_index_1},
				ctx.network.state);
		cell_ops[index++] = new LerpGatherOp(
				new int[] {role_index_map.get(UnitRoleType.FG), ngf_index_1, role_index_map.get(UnitRoleType.IN)},
				new int[] {reset_input},
				ctx.network.state);
		cell_ops[index++] = new MultBlockCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG0), reset_input},
				new int[] {reset_multiplicatively},
				ctx.network.state);
		cell_ops[index++] = new MultBlockCellOp(
				new int[] {role_index_map.get(UnitRoleType.NG1), ngf_index_1},
				new int[] {reset_active},
				ctx.network.state);
		cell_ops[index++] = new AddCellOp(
				new int[] { reset_active, reset_multiplicatively },
				new int[] { out_index },
				ctx.network.state);
		
		final int[] out_data = new int[] { out_index };
		switch (out_act) {
			case NONE:
				break;
			case FERMI:
				cell_ops[index] = new FermiActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			case TANH:
				cell_ops[index] = new TanHActivationCellOp(
						out_data,
						out_data,
						ctx.network.state);
				break;
			default:
				throw new IllegalArgumentException(
						"invalid activation function: " + out_act.name());
		}
		
		LayerOp sweep = null;
		sweep = new WavefrontSweep(
				direction_id,
				ctx.network.state,
				recurrent_ops,
				cell_ops);
		
		operations.add(sweep);
		
		// Count check: R role blocks plus seven tail units.
		if (num_units != index_max - unit_offset) {
			throw new RuntimeException("algorithm error: " + num_units + " != " + (index_max - unit_offset));
		}
		
		ctx.layerOps.put(id, operations);
		
		index_data.outIndex = out_index;
		index_data.indices = new int[num_units];
		for (int i = 0; i < num_units; ++i) index_data.indices[i] = unit_offset + i;
		// inIndices gets the raw input units, while the sweep's in indices below get the role
		// units.
		index_data.inIndices = ArrayUtil.toIntArray(inbound_indices, null);
		
		sweep.setInIndices(ArrayUtil.toIntArray(outbound_indices, null));
		sweep.setOutIndices(new int[] { index_data.outIndex });
		
		ctx.layerIndexData.put(id, index_data);
	}
}
