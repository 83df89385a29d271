package de.seltarel.prefetch;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.belmezo.misc.logging.Logger2;

/**
 * Iterator that fills a bounded queue from a background thread. The source signals its end by
 * returning null, and next() then returns null; if the source threw, next() rethrows that instead.
 */
public class PrefetchIterator<T> implements Iterator<T> {

    private final Iterator<T> source;
    private final BlockingQueue<T> queue;
    // queued by the producer once the source returns null
    private final Object endMarker = new Object();
    // set by the producer when the source throws; next() rethrows it at the end marker
    private volatile RuntimeException failure;
    private Thread worker;
    private final Object lock = new Object();
    /**
     * Runs until the source returns null. It blocks on put while the queue is full, so at most
     * capacity elements are read ahead.
     */
    private final Runnable producer = new Runnable() {

        public final void run() {
            for (; ; ) {
                T item;
                try {
                    item = source.next();
                } catch (RuntimeException e) {
                    Logger2.forClass(PrefetchIterator.class).logThrowable(Logger2.ERROR, e, e);
                    failure = e;
                    item = null;
                }
                if (item == null) {
                    try {
                        // The marker is a plain Object cast unchecked to T, so it is only compared
                        // by identity and never returned.
                        queue.put((T) endMarker);
                    } catch (InterruptedException e) {
                        Logger2.forClass(PrefetchIterator.class).logThrowable(Logger2.ERROR, e, e);
                    }
                    break;
                }
                try {
                    queue.put(item);
                } catch (InterruptedException e) {
                    Logger2.forClass(PrefetchIterator.class).logThrowable(Logger2.ERROR, e, e);
                }
            }
        }
    };

    public PrefetchIterator(final Iterator<T> source, final int capacity) {
        this.source = source;
        int cap = capacity;
        // LinkedBlockingQueue rejects a capacity below 1, so zero and negative values become 1.
        if (capacity <= 0) {
            cap = 1;
        }
        this.queue = new LinkedBlockingQueue<T>(cap);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove is not supported yet");
    }

    @Override
    public boolean hasNext() {
        throw new UnsupportedOperationException("hasNext is not supported yet");
    }

    @Override
    public synchronized T next() {
        T ret = null;
        // The worker starts on the first next() call, so the source is not read before then.
        if (worker == null) {
            worker = new Thread(producer);
            worker.setDaemon(true);
            worker.start();
        }

        try {
            // The lock keeps the peek and the take together, so concurrent callers cannot take the
            // element another caller just checked.
            synchronized (lock) {
                // spin until the producer has queued an element
                T peek = null;
                while (peek == null) {
                    peek = queue.peek();
                }
                // The marker is peeked, never taken, so it stays at the head and every later call
                // ends the same way.
                if (peek == endMarker) {
                    if (failure != null) {
                        throw failure;
                    }
                    return ret;
                }
                ret = queue.take();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return ret;
    }
}
