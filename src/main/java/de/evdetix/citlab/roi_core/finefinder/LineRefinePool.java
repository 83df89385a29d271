/*
 * Refines a batch of seed Rois either inline on the calling thread or across a fixed pool with one
 * worker per refiner. Callers put LineTasks on the shared taskQueue. Any idle LineWorker takes
 * one, runs its own refiner through refineLine, stores the result or thrown error in the task, and
 * puts the task on the reply queue the task carries. refineLines then takes exactly as many
 * replies as it sent and keeps only Rois that have points. Reply queues are chosen by refineIndex,
 * so calls with different indices never receive each other's replies.
 */
package de.evdetix.citlab.roi_core.finefinder;

import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.DaemonThreadFactory;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiTransformer;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class LineRefinePool {

    /**
     * Shared by every worker; null when there is at most one refiner.
     */
    final BlockingQueue<LineTask> taskQueue;
    /**
     * One reply queue per refiner index; null in the single-refiner case.
     */
    final BlockingQueue<LineTask>[] perRefinerQueues;
    private final ParamSetHandlerAbstract handler;
    private final RoiTransformer[] refiners;
    private final ExecutorService executor;

    public LineRefinePool(final ParamSetHandlerAbstract handler, final RoiTransformer[] refiners) {
        this.handler = handler;
        this.refiners = refiners;
        // A pool is built only for two or more refiners; otherwise every call refines inline, and
        // the queues and executor stay null.
        if (refiners.length > 1) {
            final BlockingQueue<LineTask> sharedQueue = new LinkedBlockingQueue<LineRefinePool.LineTask>();
            this.taskQueue = sharedQueue;
            this.perRefinerQueues = ArrayUtil.newArray(refiners.length, LinkedBlockingQueue.class);
            for (int i = 0; i < refiners.length; ++i) {
                this.perRefinerQueues[i] = new LinkedBlockingQueue<LineRefinePool.LineTask>();
            }
            // One thread per refiner, each running a LineWorker bound to that refiner for the
            // pool's lifetime.
            this.executor = Executors.newFixedThreadPool(refiners.length, new DaemonThreadFactory("ROI-LineRefine"));
            for (int i = 0; i < refiners.length; ++i) {
                this.executor.submit(new LineWorker(handler, refiners[i]));
            }
        } else {
            this.taskQueue = null;
            this.perRefinerQueues = null;
            this.executor = null;
        }
    }

    public final ArrayList<Roi> refineLines(final RoiTransformer[] refiners, final int refineIndex, final ImageCache edgeMap, final ArrayList<Roi> revisedSeeds, final double scale, final String name, final int mode, final ArrayList<Polygon2DInt> cutLines) {
        final ArrayList<Roi> rlist1 = new ArrayList<Roi>();
        // Inline path, used when there is no pool or for 0 or 1 seed; here the refiner is the one
        // at refineIndex in the argument array.
        if (this.refiners.length < 2 || revisedSeeds.size() < 2) {
            for (Roi roi : revisedSeeds) {
                addIfValid(rlist1, refineLine(this.handler, refiners[refineIndex], edgeMap, roi, scale, name, mode, cutLines));
            }
        } else {
            try {
                final BlockingQueue<LineTask> replyQueue = this.perRefinerQueues[refineIndex];
                for (int i = 0; i < revisedSeeds.size(); ++i) {
                    // Each seed becomes a task tagged with this index's reply queue; put does not
                    // block because the no-argument LinkedBlockingQueue is unbounded.
                    this.taskQueue.put(new LineTask(edgeMap, revisedSeeds.get(i), scale, name, mode, cutLines, replyQueue));
                }
                // Every reply is taken so none is left for a later call. When terminated, the list
                // comes back empty.
                final boolean terminated = this.handler.isTerminated();
                Throwable error = null;
                for (int i = 0; i < revisedSeeds.size(); ++i) {
                    final LineTask task = replyQueue.take();
                    // terminated was sampled once, after all tasks were queued, so a later
                    // termination request does not stop the draining.
                    if (terminated) {
                        continue;
                    }
                    // Only the first error is kept, and it is rethrown wrapped in RuntimeException
                    // after the loop.
                    if (task.error != null) {
                        if (error == null) {
                            error = task.error;
                        }
                    } else {
                        addIfValid(rlist1, task.result);
                    }
                }
                if (error != null) {
                    throw new RuntimeException(error);
                }
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the Rois gathered so far are returned.
                Thread.currentThread().interrupt();
            }
        }
        return rlist1;
    }

    /**
     * Both the inline and the pooled paths go through here; once termination is requested it
     * returns null without calling the refiner.
     */
    static Roi refineLine(final ParamSetHandlerAbstract handler, final RoiTransformer refiner, final ImageCache edgeMap, final Roi seed, final double scale, final String name, final int mode, final ArrayList<Polygon2DInt> cutLines) {
        return handler.isTerminated() ? null : refiner.process(edgeMap, seed, scale, name, mode, cutLines);
    }

    /**
     * Null Rois and Rois with null or empty point lists are dropped.
     */
    private static void addIfValid(final ArrayList<Roi> rlist1, final Roi roi) {
        if (roi != null && roi.getPoints() != null && !roi.getPoints().isEmpty()) {
            rlist1.add(roi);
        }
    }

    /**
     * One seed's work item; the worker writes result and error before putting the task on
     * replyQueue, and the queue's handoff makes them visible to the caller after take.
     */
    private static final class LineTask {
        final ImageCache edgeMap;
        final Roi line;
        final double scale;
        final String name;
        final int mode;
        final BlockingQueue<LineTask> replyQueue;
        final ArrayList<Polygon2DInt> polygons;
        Roi result;
        Throwable error;

        LineTask(final ImageCache edgeMap, final Roi line, final double scale, final String name, final int mode, final ArrayList<Polygon2DInt> polygons, final BlockingQueue<LineTask> replyQueue) {
            this.edgeMap = edgeMap;
            this.line = line;
            this.scale = scale;
            this.name = name;
            this.mode = mode;
            this.polygons = polygons;
            this.replyQueue = replyQueue;
        }
    }

    private final class LineWorker implements Runnable {

        private final ParamSetHandlerAbstract handler;
        private final RoiTransformer refiner;

        public LineWorker(final ParamSetHandlerAbstract handler, final RoiTransformer refiner) {
            this.handler = handler;
            this.refiner = refiner;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    // Workers block here between batches and loop until interrupted.
                    final LineTask task = taskQueue.take();
                    try {
                        task.result = LineRefinePool.refineLine(this.handler, this.refiner, task.edgeMap, task.line, task.scale, task.name, task.mode, task.polygons);
                    } catch (Throwable e) {
                        // Any Throwable is captured into the task, so the caller still receives
                        // exactly one reply for it.
                        task.error = e;
                    }
                    task.replyQueue.put(task);
                }
            } catch (InterruptedException ignored) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
        }
    }
}
