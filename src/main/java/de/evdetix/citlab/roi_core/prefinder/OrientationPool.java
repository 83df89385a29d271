package de.evdetix.citlab.roi_core.prefinder;

import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.interfaces.RegionEvaluator;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.contour.DaemonThreadFactory;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;

/**
 * Sets the orientation of each region with a RegionEvaluator. With several evaluators, one daemon
 * worker per evaluator takes jobs from inputQueue and returns them on resultQueue.
 */
public final class OrientationPool {

    private final ParamSetHandlerAbstract paramSet;

    private final ExecutorService executor;

    final BlockingQueue<Job> inputQueue;
    final BlockingQueue<Job> resultQueue;

    private final RegionEvaluator[] calculators;

    public OrientationPool(ParamSetHandlerAbstract paramSet, RegionEvaluator[] calculators) {
        this.paramSet = paramSet;
        this.calculators = calculators;

        // create more than one Worker for parallel processing only if there is more than one RegionEvaluator
        if (calculators.length > 1) {
            // A put on a SynchronousQueue blocks until a worker takes the job, so when the put
            // loop ends every job is already in a worker's hands.
            inputQueue = new SynchronousQueue<Job>();
            resultQueue = new LinkedBlockingQueue<Job>();

            // One thread per evaluator, so each evaluator is only ever called from its own worker
            // thread.
            this.executor = Executors.newFixedThreadPool(calculators.length,
                new DaemonThreadFactory("ROI-CalcOrient"));

            for (int i=0;i<calculators.length;++i) {
                executor.submit(new Worker(paramSet, calculators[i]));
            }
        } else {
            // several jobs can be processed serially
            inputQueue = null;
            resultQueue = null;
            this.executor = null;
        }
    }


    //
    // Processing of several regions
    //

    public final void processAll(ImageCache context, ArrayList <Region> items) {

        // The queues exist only when there are two or more evaluators. A single item is run on the
        // calling thread with calculators[0].
        if (calculators.length >= 2 && items.size() >= 2) {
            try {
                if (inputQueue != null) {
                    // Results from an earlier call that returned without collecting them are
                    // dropped here, so they are not counted for this call.
                    inputQueue.clear();
                }
                if (resultQueue != null) {
                    resultQueue.clear();
                }

                Object batch = new Object();
                for (int i=0;i<items.size();++i) {
                    Job job = new Job(context, items.get(i));
                    job.batch = batch;
                    inputQueue.put(job);
                }

                // Once terminated, results are not awaited and the method returns while workers
                // may still be running.
                if (!paramSet.isTerminated()) {
                    // wait for the results (in order to check for job errors)
                    for (int i=0;i<items.size();) {
                        // Results arrive in completion order, not input order. Only the number of
                        // this call's results matters. The first error found is rethrown, and the
                        // remaining results stay queued until the next call clears them.
                        Job job = resultQueue.take();
                        if (job.batch != batch) {
                            continue;
                        }
                        ++i;
                        if (job.error != null) {
                            throw new RuntimeException(job.error);
                        }
                    }
                }

            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller. Some items may have no new
                // orientation.
                Thread.currentThread().interrupt();
            }

        } else {
            // there is no need for the complex machinery of inputQueue/resultQueue
            for (Region item : items) {
                processItem(paramSet, calculators[0], context, item);
            }
        }
    }

    /**
     * Does nothing once terminated, so the region keeps its previous orientation.
     */
    static void processItem(ParamSetHandlerAbstract paramSet, RegionEvaluator calculator, ImageCache context, Region item) {
        if (!paramSet.isTerminated()) {
            item.setAngle(calculator.process(context, item));
        }
    }



    //
    // Worker
    //

    /** this thread continuously processes jobs from the inputQueue */
    private final class Worker implements Runnable {
        private final ParamSetHandlerAbstract handler;
        private final RegionEvaluator calculator;

        public Worker(ParamSetHandlerAbstract handler, RegionEvaluator calculator) {
            this.handler = handler;
            this.calculator = calculator;
        }

        @Override
        public final void run() {
            try {
                for (;;) {
                    Job job = inputQueue.take();
                    try {
                        processItem(handler, calculator, job.context, job.item);
                    } catch (Throwable t) {
                        job.error = t;
                    }
                    // A job is always returned, even on error, so processAll's count of takes
                    // matches the jobs put.
                    resultQueue.put(job);
                }
            } catch (InterruptedException ex) {
                // interrupt signals end of processing
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final class Job {
        final ImageCache context;
        final Region item;
        Throwable error;
        Object batch;

        public Job(ImageCache context, Region item) {
            this.context = context;
            this.item = item;
        }
    }
}
