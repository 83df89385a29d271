package de.nortetro.sprnn.level;

import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A dependency level of an SNet: layers whose source layers (other than themselves) all lie in
 * earlier levels, so the layers of one level can be updated in parallel. Level 0 holds the input
 * layer alone.
 */
public class NetLevel {

	/**
	 * The net the workers update.
	 */
	public SNet net;

	/**
	 * The layers of this level in order of the net; set by prepare().
	 */
	public SLayer[] layers = new SLayer[0];

	/**
	 * One worker per layer; set by startWorkers().
	 */
	public UpdateWorker[] workers = new UpdateWorker[0];

	private final ArrayList<SLayer> members = new ArrayList<SLayer>();

	private NetLevel(SNet net) {
		this.net = net;
	}

	/**
	 * Groups the layers of the (initialised) net into levels: the input layer is level 0, any
	 * other layer lies one level after the highest level among its source layers (connections to
	 * itself do not count). Source layers that form a cycle recurse without end and end in a
	 * StackOverflowError.
	 */
	public static ArrayList<NetLevel> getLevels(SNet net) {
		ArrayList<SLayer> netLayers = net.getLayers();
		ArrayList<NetLevel> levels = new ArrayList<NetLevel>();
		if (netLayers.isEmpty()) {
			return levels;
		}
		SLayer inLayer = netLayers.get(0);
		HashMap<SLayer, Integer> depths = new HashMap<SLayer, Integer>();
		for (SLayer layer : netLayers) {
			int depth = depthOf(layer, inLayer, depths);
			while (levels.size() <= depth) {
				levels.add(new NetLevel(net));
			}
			levels.get(depth).members.add(layer);
		}
		// A level may stay empty only if a source layer is not part of the net.
		for (int i = levels.size() - 1; i >= 0; i--) {
			if (levels.get(i).members.isEmpty()) {
				levels.remove(i);
			}
		}
		return levels;
	}

	/**
	 * The levels the net computes in update: all levels but the input level, whose outputs
	 * setInput gives.
	 */
	public static ArrayList<NetLevel> create(SNet net) {
		ArrayList<NetLevel> levels = getLevels(net);
		if (!levels.isEmpty()) {
			levels.remove(0);
		}
		return levels;
	}

	private static int depthOf(SLayer layer, SLayer inLayer, HashMap<SLayer, Integer> depths) {
		Integer known = depths.get(layer);
		if (known != null) {
			return known;
		}
		int depth = 0;
		if (layer != inLayer) {
			depth = 1;
			for (SLayer src : layer.getLayersSrc()) {
				if (src != null && src != layer) {
					depth = Math.max(depth, depthOf(src, inLayer, depths) + 1);
				}
			}
		}
		depths.put(layer, depth);
		return depth;
	}

	/**
	 * Fixes the layers of this level, in order of the net.
	 */
	public void prepare() {
		final ArrayList<SLayer> netLayers = net.getLayers();
		ArrayList<SLayer> sorted = new ArrayList<SLayer>(members);
		Collections.sort(sorted, new Comparator<SLayer>() {
			@Override
			public int compare(SLayer l1, SLayer l2) {
				return Integer.compare(netLayers.indexOf(l1), netLayers.indexOf(l2));
			}
		});
		layers = sorted.toArray(new SLayer[sorted.size()]);
	}

	/**
	 * Prepares the level and gives each of its layers a worker.
	 */
	public void startWorkers() {
		prepare();
		workers = new UpdateWorker[layers.length];
		for (int i = 0; i < layers.length; i++) {
			workers[i] = new UpdateWorker(this, layers[i]);
		}
	}

	/**
	 * Updates one layer of a level on a thread of its own: prepare(sY, sX) makes a new thread for
	 * the forward update (thread) and one for the Newton update (dwThread); the caller starts one
	 * of them and waits with awaitResult().
	 */
	public static class UpdateWorker {

		private final NetLevel level;
		private final SLayer layer;
		public Thread thread;
		public Thread dwThread;
		private volatile Throwable error;

		public UpdateWorker(NetLevel level, SLayer layer) {
			this.level = level;
			this.layer = layer;
		}

		public void prepare(final int sY, final int sX) {
			error = null;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						layer.update(sY, sX, level.net);
					} catch (Throwable t) {
						error = t;
					}
				}
			}, "NetLevel-update-" + layer.indexOfNet);
			dwThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						layer.updateDW(sY, sX, level.net);
					} catch (Throwable t) {
						error = t;
					}
				}
			}, "NetLevel-updateDW-" + layer.indexOfNet);
		}

		/**
		 * Waits until the started thread has finished (a thread not started returns at once).
		 */
		public void awaitResult() {
			try {
				thread.join();
				dwThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				error = e;
			}
		}

		/**
		 * @return what the worker's last run threw, or null
		 */
		public static Throwable errorOf(UpdateWorker worker) {
			return worker.error;
		}
	}
}
