/*
 * Spreads FineFinderRR.calcRegion over a fixed set of worker threads, one call per region.
 * calcRegions hands each region to a worker through a SynchronousQueue, then collects one reply
 * per region from resultQueue and concatenates the Roi lists. Each RegionWorker passes its own
 * index to calcRegion. The queues and executor exist only when threadCount is above 1.
 */
package de.evdetix.citlab.roi_core.finefinder;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.DaemonThreadFactory;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.Roi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;

public final class RegionPool {

    final FineFinderRR finder;
    final int threadCount;
    final BlockingQueue<RegionTask> taskQueue;
    final BlockingQueue<RegionTask> resultQueue;

    private final ExecutorService executor;

    public RegionPool(final FineFinderRR finder, final int threadCount) {
        this.finder = finder;
        this.threadCount = threadCount;
        if (threadCount > 1) {
            // A SynchronousQueue has no capacity, so the producer's put returns only once a worker
            // has taken the task.
            this.taskQueue = new SynchronousQueue<RegionTask>();
            // Unbounded, so a worker putting a finished task never waits on the caller.
            this.resultQueue = new LinkedBlockingQueue<RegionTask>();
            this.executor = Executors.newFixedThreadPool(threadCount, new DaemonThreadFactory("ROI-FineFinderRR"));
            for (int i = 0; i < threadCount; ++i) {
                this.executor.submit(new RegionWorker(i));
            }
        } else {
            this.taskQueue = null;
            this.resultQueue = null;
            this.executor = null;
        }
    }

    /**
     * Returns null if termination is seen while tasks are handed out; once collection starts, a
     * termination check returns whatever has been merged so far. Lists are merged in completion
     * order, not roiList order: replies [a], null and [b, c] give [a, b, c] in whichever order
     * they finished.
     */
    final ArrayList<Roi> calcRegions(final ImageCache imageCache, final ArrayList<Region> roiList, final List<Polygon2DInt> predefinedRegions, final HybridImage img) {
        ArrayList<Roi> result = null;
        Throwable error = null;
        try {
            int tasks;
            for (tasks = 0; tasks < roiList.size(); ++tasks) {
                if (finder.isTerminated()) {
                    return null;
                }
                this.taskQueue.put(new RegionTask(imageCache, roiList.get(tasks), predefinedRegions, img));
            }

            if (finder.isTerminated()) {
                return null;
            }

            for (tasks = 0; tasks < roiList.size(); ++tasks) {
                if (finder.isTerminated()) {
                    return result;
                }
                RegionTask task;
                task = this.resultQueue.take();
                // A failing task contributes nothing; the first error is rethrown wrapped in
                // RuntimeException after all replies are taken, unless a termination check returns
                // first.
                if (task.error != null) {
                    if (error == null) {
                        error = task.error;
                    }
                    continue;
                }
                result = mergeRegions(result, task.result);
            }

            if (error != null) {
                throw new RuntimeException(error);
            }
            return result;
        } catch (InterruptedException e) {
            // Interrupt restores the flag and returns the partial merge.
            Thread.currentThread().interrupt();
            return result;
        }
    }

    /**
     * The first non-null list becomes the accumulator and later lists are appended to it; for
     * example, null then [a] yields that same [a] list, and a null result leaves regions
     * unchanged.
     */
    static ArrayList<Roi> mergeRegions(ArrayList<Roi> regions, ArrayList<Roi> result) {
        if (regions == null) {
            regions = result;
        } else {
            if (result != null) {
                regions.addAll(result);
            }
        }
        return regions;
    }

    private final class RegionWorker implements Runnable {

        /**
         * Worker number from 0 to threadCount-1, passed to every calcRegion call this worker
         * makes.
         */
        final int index;

        public RegionWorker(final int index) {
            this.index = index;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    final RegionTask task = taskQueue.take();
                    try {
                        task.result = finder.calcRegion(task.edgeMap, task.roi, task.polygons, task.image, this.index);
                    } catch (Throwable e) {
                        // Any Throwable is stored, so every task taken yields exactly one reply.
                        task.error = e;
                    }
                    resultQueue.put(task);
                }
            } catch (InterruptedException e) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The worker sets result and error before putting the task on resultQueue, which makes them
     * visible to the caller that takes it.
     */
    private static final class RegionTask {

        final ImageCache edgeMap;
        final Region roi;
        final HybridImage image;
        final List<Polygon2DInt> polygons;
        ArrayList<Roi> result;
        Throwable error;

        public RegionTask(final ImageCache edgeMap, final Region roi, final List<Polygon2DInt> polygons, final HybridImage image) {
            this.edgeMap = edgeMap;
            this.roi = roi;
            this.polygons = polygons;
            this.image = image;
        }
    }
}
