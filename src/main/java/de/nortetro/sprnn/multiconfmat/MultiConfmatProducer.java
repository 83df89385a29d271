/*
 * Builds character maps of Unicode combining marks and registers them under string keys, each tied
 * to a set of network output unit indices. The static factories return maps where ConfMat.NaC
 * holds index 0 and the listed marks follow at consecutive indices. addCharMap guards the
 * registry: a key may be added once, and an index may belong to only one registered set.
 * getConfMatMulti builds a confidence matrix from the network's own charmap and its 3D output.
 */
package de.nortetro.sprnn.multiconfmat;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.util.SNetUtils;
import de.evdetix.citlab.citech.types.ConfMatMulti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiConfmatProducer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unicode combining diacritical marks; each follows the base character it modifies, as main
	 * shows with 'b' followed by the diaeresis.
	 */
	public static final char COMBINING_ACUTE_ACCENT = 0x0301;
	public static final char COMBINING_GRAVE_ACCENT = 0x0300;
	public static final char COMBINING_CIRCUMFLEX_ACCENT = 0x0302;
	public static final char COMBINING_DIAERESIS = 0x0308;
	public static final char COMBINING_RING_ABOVE = 0x030A;
	public static final char COMBINING_CEDILLA = 0x0327;

	public static final char COMBINING_UP_TACK_BELOW = 0x031D;
	public static final char COMBINING_DOWN_TACK_BELOW = 0x031E;

	public static final char COMBINING_LOW_LINE = 0x0332;
	public static final char COMBINING_DOUBLE_LOW_LINE = 0x0333;

	public static final char COMBINING_DOT_ABOVE = 0x0307;

	public static final char COMBINING_LONG_STROKE_OVERLAY = 0x034D;

	public static CharMap<Integer> getCharMapSupSubScript() {
		CharMap<Integer> map = new CharMap<Integer>();
		// Each put uses the current key count as its index, so entries get consecutive indices
		// from 0, and NaC always takes index 0.
		map.put(map.keySet().size(), ConfMat.NaC);
		map.put(map.keySet().size(), COMBINING_UP_TACK_BELOW);
		map.put(map.keySet().size(), COMBINING_DOWN_TACK_BELOW);
		return map;
	}

	/**
	 * For getCharMap('x','y') the map is 0→NaC, 1→'x', 2→'y'; with no arguments only NaC at 0
	 * remains.
	 */
	public static CharMap<Integer> getCharMap(char... chars) {
		CharMap<Integer> map = new CharMap<Integer>();
		map.put(map.keySet().size(), ConfMat.NaC);
		for (char c : chars) {
			map.put(map.keySet().size(), c);
		}
		return map;
	}

	public static CharMap<Integer> getCharMapStroke() {
		CharMap<Integer> map = new CharMap<Integer>();
		map.put(map.keySet().size(), ConfMat.NaC);
		map.put(map.keySet().size(), COMBINING_LONG_STROKE_OVERLAY);
		return map;
	}

	public static CharMap<Integer> getCharMapBelow() {
		CharMap<Integer> map = new CharMap<Integer>();
		map.put(map.keySet().size(), ConfMat.NaC);
		map.put(map.keySet().size(), COMBINING_LOW_LINE);
		map.put(map.keySet().size(), COMBINING_DOUBLE_LOW_LINE);
		map.put(map.keySet().size(), COMBINING_CEDILLA);
		return map;
	}

	public static CharMap<Integer> getCharMapAbove() {
		CharMap<Integer> map = new CharMap<Integer>();
		map.put(map.keySet().size(), ConfMat.NaC);
		map.put(map.keySet().size(), COMBINING_GRAVE_ACCENT);
		map.put(map.keySet().size(), COMBINING_ACUTE_ACCENT);
		map.put(map.keySet().size(), COMBINING_CIRCUMFLEX_ACCENT);
		map.put(map.keySet().size(), COMBINING_DOT_ABOVE);
		map.put(map.keySet().size(), COMBINING_DIAERESIS);
		map.put(map.keySet().size(), COMBINING_RING_ABOVE);
		return map;
	}

	/**
	 * Registry from key to char map; mapUnits links each registered map to the unit indices that
	 * were passed with it.
	 */
	private HashMap<String, CharMap<Integer>> map;
	private HashMap<CharMap<Integer>, int[]> mapUnits;
	private final SNet net;

	public MultiConfmatProducer(SNet net) {
		this.map = new HashMap<String, CharMap<Integer>>();
		this.mapUnits = new HashMap<CharMap<Integer>, int[]>();
		this.net = net;
	}

	/**
	 * Throws IllegalStateException and registers nothing if the key is taken or a unit clashes;
	 * both maps are written only after every check passes.
	 */
	public void addCharMap(String key, CharMap<Integer> cm, int[] units) {
		if (map.containsKey(key)) {
			throw new IllegalStateException("key '" + key + "' already set.");
		}
		ArrayList<SUnitAbstract> visibleUnits = SNetUtils.getVisibleUnits(net.outLayer);
		for (int u : units) {
			if (visibleUnits.contains(u)) {
				throw new IllegalStateException("unit '" + u + "' is set twice.");
			}
		}
		// Compares each requested index with every index already registered, so this loop catches
		// overlaps with earlier calls, not a unit repeated inside units itself.
		for (int us[] : mapUnits.values()) {
			for (int usCM : us) {
				for (int u : units) {
					if (u == usCM) {
						throw new IllegalStateException("unit '" + u + "' is set twice.");
					}
				}
			}
		}
		map.put(key, cm);
		mapUnits.put(cm, units);
	}

	/**
	 * The result depends only on the network's charmap and its 3D output at the time of the call.
	 */
	public ConfMat getConfMatMulti() {
		return ConfMatMulti.getConfMat(net.getCharmap(), net.getOutput3D());
	}

	public static void main(String[] args) {
		String c = String.valueOf(new char[] { 'b', COMBINING_DIAERESIS, 'a' });
		System.out.println("768=" + c);
	}
}
