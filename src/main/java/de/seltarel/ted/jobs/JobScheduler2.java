/*
 * Wraps a fixed-size thread pool whose waiting tasks are ordered by priority rather than by
 * arrival. Its size comes from the processor count or is given directly.
 */
package de.seltarel.ted.jobs;

import com.belmezo.misc.logging.Logger2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class JobScheduler2 {

    /**
     * A PriorityBlockingQueue with no comparator orders its entries by their natural order, so
     * each submitted Runnable has to be Comparable or adding it fails with ClassCastException.
     */
    private final BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();

    public final int threadCount;
    public final ThreadPoolExecutor executor;

    public JobScheduler2() {
        // at most 6 processors are considered, two of them are left free
        int processors = Runtime.getRuntime().availableProcessors();
        // Example: 8 processors gives min(6, 8) - 2 = 4 threads, and 2 processors gives max(1, 0)
        // = 1 thread.
        threadCount = Math.max(1, Math.min(6, processors) - 2);
        // The core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threadCount threads.
        executor = new ThreadPoolExecutor(threadCount, threadCount, 10L, TimeUnit.SECONDS, queue);
        Logger2.forTag(getClass().getName()).log(Logger2.INFO, "use job scheduler with " + threadCount + " threads");
    }

    public JobScheduler2(int threads) {
        // Not checked here: ThreadPoolExecutor rejects a value below 1 with
        // IllegalArgumentException.
        threadCount = threads;
        executor = new ThreadPoolExecutor(threadCount, threadCount, 10L, TimeUnit.SECONDS, queue);
        Logger2.forTag(getClass().getName()).log(Logger2.INFO, "use job scheduler with " + threadCount + " threads");
    }

    public final int getQueueSize() {
        // Counts only tasks still waiting, not the ones being run.
        return queue.size();
    }
}
