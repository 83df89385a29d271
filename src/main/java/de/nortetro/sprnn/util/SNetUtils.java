/*
 * Gathers and reshapes data of an SNet: sorted unit lists per layer, a per-level table of layer
 * properties, input arrays converted between 2D and 3D layouts, removal of SUnitAF layers by
 * rewiring weights, and flattening of weights or gradients into one double array and back.
 * countWeights, getVector and setVector all walk net.getUnitsTrainable() and skip units of
 * net.inLayer, so an array filled by getVector lines up with setVector only while that call
 * returns units in the same order. The get/set accessors are looked up by reflection from the
 * Vector constant name.
 */
package de.nortetro.sprnn.util;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.math.util.MatrixUtil;
import de.nortetro.sprnn.SCellAbstract;
import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeight;
import de.nortetro.sprnn.act.SActSNR;
import de.nortetro.sprnn.level.NetLevel;
import de.nortetro.sprnn.conv.LayerConv;
import de.nortetro.sprnn.unit.NetUnit;
import de.nortetro.sprnn.unit.SUnitAF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SNetUtils {
	/**
	 * Each constant name is appended to "get"/"set" to find NetUnit methods, e.g. WEps resolves
	 * getWEps(int) and setWEps(double[][], int), so renaming a constant breaks those lookups.
	 */
	public enum Vector {
		W, WEps, V, VEps
	}


	private static final Logger2				LOG					= Logger2.forTag(SNetUtils.class.getName());


	
	/**
	 * Liste aller sichtbaren Unit
	 */
	public static ArrayList<SUnitAbstract> getVisibleUnits(SLayer layer) {
		List<SCellAbstract> cells = layer.getCells();
		ArrayList<SUnitAbstract> res = new ArrayList<SUnitAbstract>();

		for(Iterator<SCellAbstract> c = cells.iterator();c.hasNext();) {
			SCellAbstract cell = c.next();
			for(Iterator<SUnitAbstract> u = cell.getUnits().iterator();u.hasNext();) {
				SUnitAbstract unit = u.next();
				// A unit reachable from several cells is added once; the result is sorted by the
				// units' natural ordering.
				if(unit.isVisable && !res.contains(unit)) {
					res.add(unit);
				}
			}
		}
		Collections.sort(res);
		return res;
	}

	/**
	 * Liste aller trainierbaren Units
	 */
	private static ArrayList<SUnitAbstract> getTrainableUnits(SLayer layer) {
		List<SCellAbstract> cells = layer.getCells();
		ArrayList<SUnitAbstract> res = new ArrayList<SUnitAbstract>();

		for(Iterator<SCellAbstract> c = cells.iterator();c.hasNext();) {
			SCellAbstract cell = c.next();
			for(Iterator<SUnitAbstract> u = cell.getUnits().iterator();u.hasNext();) {
				SUnitAbstract unit = u.next();
				// Only NetUnit instances count as trainable here, whatever their visibility.
				if(unit instanceof NetUnit && !res.contains(unit)) {
					res.add(unit);
				}
			}
		}
		Collections.sort(res);
		return res;
	}

	
	/**
	 * Returns one TreeMap per layer, keyed by column name, then merges direction layers of a level
	 * that match in every column except dirs.
	 */
	public static ArrayList<Map<String, Object>> getLayerInfo(SNet net) {
		ArrayList<Map<String, Object>> res = new ArrayList<Map<String, Object>>();

		ArrayList<NetLevel> netLevels = NetLevel.getLevels(net);
		LOG.log(Logger2.DEBUG, "number of levels: " + netLevels);
		NetLevel firstLevel = netLevels.get(0);
		firstLevel.prepare();
		LOG.log(Logger2.DEBUG, "first level: " + firstLevel);
		SLayer firstLayer = firstLevel.layers[0];
		
		// Starting at 1 makes the first level's subsample equal its own shrink rate.
		int shrinkX_old = 1;
		int shrinkY_old = 1;
		for(NetLevel level : netLevels) {
			level.prepare();
			// Taken before the sort below, so every layer of the level is checked against the
			// level's original first layer.
			SLayer layer = level.layers[0];

			int size = getTrainableUnits(layer).size();
			int shrinkY = layer.shrinkY;
			int shrinkX = layer.shrinkX;

			SLayer[] layers = level.layers;
			// Sorts level.layers in place, descending by dirX, then by dirY, so layers of one
			// level are appended next to each other in a fixed order for the merge step.
			Arrays.sort(layers, new Comparator<SLayer>() {
				@Override
				public int compare(SLayer layer1, SLayer layer2) {
					if(Integer.compare(layer2.dirX, layer1.dirX) == 0) {
						return Integer.compare(layer2.dirY, layer1.dirY);
					}
					return Integer.compare(layer2.dirX, layer1.dirX);
				}
			});
			
			// alle Layer pro Level durchgehen (gibt es richtungsabhänige Layer im Level?)
			for(SLayer l : layers) {
				if(getTrainableUnits(l).size() != size || shrinkY != l.shrinkY || shrinkX != l.shrinkX) {
					throw new RuntimeException("incompareable layer in one struchture: '" + layer + "' and '" + l + "'.");
				}
				Map<String, Object> map = new TreeMap<String, Object>(); // damit die Spalten alphabetisch sortiert werden ;)
				map.put("level", netLevels.indexOf(level));
				map.put("dirs", 1);
				map.put("shrinkX", l.shrinkX);
				map.put("shrinkY", l.shrinkY);
				// Ratio to the previous level's rate, e.g. shrinkX 4 after 2 gives 2; the
				// divisibility check below rejects rates such as 6 after 4.
				map.put("subsampleX", l.shrinkX / shrinkX_old);
				map.put("subsampleY", l.shrinkY / shrinkY_old);
				// All cells of a layer must report equal getInfo() values, otherwise the layer is
				// rejected.
				for(SCellAbstract cell : l.getCells()) {
					if(map.containsKey("cell")) {
						if(!map.get("cell").equals(cell.getInfo())) {
							throw new RuntimeException("different celltypes in one layer (" + map.get("cell") + " and " + cell.getInfo() + ")");
						}
					} else {
						map.put("cell", cell.getInfo());
					}
				}
				map.put("numberOfCells", l.getCells().size());
				res.add(map);
			}
			if(shrinkY % shrinkY_old != 0 || shrinkX % shrinkX_old != 0) {
				throw new RuntimeException("incompareable shrink rates of '" + firstLayer + "' and '" + layer + "'.");
			}
			shrinkX_old = shrinkX; // letzten shrinkrate für verbinden und subsamplen merken 
			shrinkY_old = shrinkY; // letzten shrinkrate für verbinden und subsamplen merken
		}
		
		// nun gleiche Layer-Informationen zusammenfassen
		for(int i = 0; i < res.size(); i++) { // von allen layern
			Map<String, Object> act = res.get(i);
			// j is never incremented: a removed match lets the next successor slide into j, and
			// the first mismatch ends the scan, so only consecutive equal entries merge.
			for(int j = i + 1; i != j && j < res.size();) { // -> vergleichen mit allen Nachfolgern
				Map<String, Object> act2 = res.get(j);
				// Entries of different levels are never merged; the dirs column is skipped because
				// it is the counter being built.
				boolean same = act.get("level").equals(act2.get("level"));
				LOG.log(Logger2.DEBUG, "----------------------------------");
				LOG.log(Logger2.DEBUG, "vergleiche 1:" + act.toString());
				LOG.log(Logger2.DEBUG, "vergleiche 2:" + act2.toString());
				LOG.log(Logger2.DEBUG, "same:" + same);
				for(String key : act.keySet()) {
					if(!same) {
						break;
					}
					if(key.equals("dirs")) {
						continue;
					}
					if(!act.get(key).equals(act2.get(key))) {
						LOG.log(Logger2.DEBUG, "false: " + act.get(key) + " vs " + act2.get(key));
						same = false;
					}
				}
				if(same) {
					// Four matching direction layers of one level thus end as one entry with dirs
					// 4.
					res.remove(j); // nicht j++, weil das Element wegfällt
					if(act.containsKey("dirs")) {
						act.put("dirs", Integer.parseInt(act.get("dirs").toString()) + 1);
					} else {
						act.put("dirs", "1");
					}
				} else {
					break;
				}
			}
		}
		return res;
	}


	/**
	 * Wandle die double-Werte einer Eingabe-Struktur um
	 * 
	 * @param matrix
	 *            die Matrix die umgewandelt werden soll
	 * @return ermittelte Array
	 */
	public static double[][][] to3DArray(double[][] matrix) {
		// Swaps the axes and inserts a y dimension of size 1: a matrix of 3 steps by 2 values
		// becomes [2][1][3], with matrix[step][x] stored at input[x][0][step]; an empty matrix
		// fails on matrix[0].
		double[][][] input = new double[matrix[0].length][1][matrix.length];
		
		for(int step = 0; step < matrix.length; step++) {
			for(int x = 0; x < matrix[0].length; x++) {
				input[x][0][step] = matrix[step][x];
			}
		}
		return input; 
	}


	/**
	 * Wandle die double-Werte einer Eingabe-Struktur um
	 * 
	 * @param f
	 *            die Struktur die umgewandelt werden soll
	 * @return ermittelte Array
	 */
	public static double[][] to2DArray(double[][][] f) {
		// Inverse of to3DArray, accepted only when the y dimension has size 1.
		if(f[0].length != 1) {
			throw new RuntimeException("wrong size in y-dimension: " + f.length);
		}
		double[][] matrix = new double[f[0][0].length][f.length];
		
		for(int x = 0; x < matrix.length; x++) {
			for(int y = 0; y < matrix[0].length; y++) {
				matrix[x][y] = f[y][0][x];
			}
		}
		return matrix; 
	}


	
	
	/**
	 * Skips the first layer and convolution layers, collects all incoming weights of the remaining
	 * trainable units, redirects weights that read from an SUnitAF with SActSNR activation, and
	 * finally removes layers built from SUnitAF units from the list returned by getLayers().
	 */
	public static void pruneLayers(SNet net) {
		ArrayList<SLayer> layers = net.getLayers();
		ArrayList<SWeight> connections = new ArrayList<SWeight>();

		for(int i = 1; i < net.getLayers().size(); i++) {
			SLayer layer = net.getLayers().get(i);
			
			if(layer instanceof LayerConv) {
				continue;
			}

			ArrayList<SUnitAbstract> units = getTrainableUnits(layer);
			
			for(Iterator<SUnitAbstract> u = units.iterator();u.hasNext();) {
				SUnitAbstract unit = u.next();
				connections.addAll(unit.getWeights());
			}
		}
		
		for(Iterator<SWeight> w = connections.iterator();w.hasNext();) {
			SWeight con = w.next();
			
			if(con.srcUnit instanceof SUnitAF) {
				SUnitAF unit = (SUnitAF) con.srcUnit;
				if(unit.getActFct() instanceof SActSNR) {
					if(unit.getWeights().size() != 1) {
						throw new RuntimeException("to many weights for this unit");
					}
					// The weight now reads from the unit feeding the SUnitAF, bypassing it; this
					// requires that unit to have exactly one incoming weight.
					con.srcUnit = unit.getWeights().get(0).srcUnit;					
				}
			}
		}
		
		// Layer mit SUnitAF-Units rausschmeißen
		for(int i = 0; i < layers.size(); i++) {
			SLayer layer = layers.get(i);
			// Only the first visible unit of the first cell decides whether the whole layer is
			// removed.
			if((layer.getCells().get(0).getUnitsVisable().get(0) instanceof SUnitAF)) {
				layers.remove(layer);
				LOG.log(Logger2.WARN, "remove layer " + layer);
				// Steps back so the layer that shifted into index i is also checked.
				i--;
			}
		}
	}

	/**
	 * Sum of getWeightCount() over trainable units outside the input layer; this is the array
	 * length getVector and setVector work with.
	 */
	public static int countWeights(SNet net) {
		net.getSharedUnits();
		NetUnit[] trainableUnits = net.getUnitsTrainable();
		int wcount = 0;

		for(NetUnit unit : trainableUnits) {
			wcount = ((net.inLayer != ((SUnitAbstract) unit).getMemberOfLayer()) ? (wcount + unit.getWeightCount()) : wcount);
		}
		return wcount;
	}
	
	
	/**
	 * Only gradient vectors may be cleared; each unit's matrix at index 0 is scaled to zero in
	 * place and written back through the setter, and units returning null are reported and left as
	 * they are.
	 */
	public static void resetVector(SNet net, Vector vectorType) {
		if(!vectorType.equals(Vector.VEps) && !vectorType.equals(Vector.WEps)) {
			throw new RuntimeException("only allowed for gradients");
		}
		try {
			NetUnit[] trainableUnits = net.getUnitsTrainable();
			Method setMethod = NetUnit.class.getMethod("set" + vectorType, double[][].class, int.class);
			Method getMethod = NetUnit.class.getMethod("get" + vectorType, int.class);

			for(NetUnit unit : trainableUnits) {
				if(net.inLayer != ((SUnitAbstract) unit).getMemberOfLayer()) {
					double[][] weights = (double[][]) getMethod.invoke(unit, 0);
					if(weights == null) {
						System.out.println("stop" + unit.getIndexOfNet());
					} else {
						MatrixUtil.scaleInPlace(weights, 0.0);
						setMethod.invoke(unit, weights, 0);
					}
				}
			}
		} catch(NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// Reflection failures, including exceptions thrown inside the accessors, are rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		return;
	}
	
	
	/**
	 * Reads values in the order getVector writes them; an array shorter than countWeights(net)
	 * ends in an ArrayIndexOutOfBoundsException, extra entries are ignored.
	 */
	public static void setVector(SNet net, Vector vectorType, double[] weights) {
		try {
			NetUnit[] trainableUnits = net.getUnitsTrainable();
			Method setMethod = NetUnit.class.getMethod("set" + vectorType, double[][].class, int.class);
			Method getMethod = NetUnit.class.getMethod("get" + vectorType, int.class);
			int count = 0;
			
			for(NetUnit unit : trainableUnits) {
				if(net.inLayer != ((SUnitAbstract) unit).getMemberOfLayer()) {
					double[][] w = (double[][]) getMethod.invoke(unit, 0);
					for(double[] matrix : w) {
						for(int i = 0; i < matrix.length; i++) {
							matrix[i] = weights[count++];
						}
					}
					setMethod.invoke(unit, w, 0);
				}
			}
		} catch(NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return;
	}


	/**
	 * A null array is replaced by a new one of countWeights(net) entries; a caller-supplied array
	 * must hold at least that many.
	 */
	public static double[] getVector(SNet net, Vector vectorType, double[] weights) {
		if(weights == null) {
			weights = new double[countWeights(net)];
		}
		if(LOG.isTraceEnabled()) {
			LOG.log(Logger2.TRACE, "getVector: size "+weights.length+" vs. "+countWeights(net));
		}
		try {
			NetUnit[] trainableUnits = net.getUnitsTrainable();
			Method method = NetUnit.class.getMethod("get" + vectorType, int.class);
			int wcount = 0;

			for(NetUnit unit : trainableUnits) {
				if(net.inLayer != ((SUnitAbstract) unit).getMemberOfLayer()) {
					double[][] w = (double[][]) method.invoke(unit, 0);
					// Counts down once per copied value; a unit reporting 6 weights whose matrices
					// hold 8 values ends at -2 and is rejected.
					int diff = unit.getWeightCount();
					for(double[] matrix : w) {
						for(int i = 0; i < matrix.length; i++) {
							weights[wcount++] = matrix[i];
							diff--;
						}
					}

					if(diff != 0) {
						throw new RuntimeException("unit " + unit + " of class " + unit.getClass().getName() + " differs in "+diff);
					}
				}
			}
		} catch(NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return weights;
	}

}
