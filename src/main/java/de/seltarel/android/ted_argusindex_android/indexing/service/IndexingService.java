package de.seltarel.android.ted_argusindex_android.indexing.service;

import android.support.annotation.NonNull;

import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntryRepository;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatusTracker;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl.Command;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl.Status;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl.StatusListener;

/**
 * Background service that processes entries in an IndexEntryRepository.
 *
 * Use {@link #sendCommand(Command)} to send updates to the service.
 */
public class IndexingService implements de.seltarel.android.ted_argusindex_android.indexing.base.IndexingService {

    /**
     * One worker serves every thread started by START, so its listeners carry over between runs.
     */
    private final IndexingWorker worker;
    private Thread thread = null;

    public IndexingService(@NonNull String label, @NonNull IndexStatusTracker indexer,
                           @NonNull IndexEntryRepository queue) {
        this.worker = new IndexingWorker(label, indexer, queue);
    }

    /**
     * CONTINUE needs SUSPENDED, START needs STOPPED and SUSPEND needs RUNNING; otherwise
     * UnsupportedOperationException is thrown. STOP and KILL do nothing unless a thread is alive,
     * and START does nothing while the thread of an earlier START is still alive.
     */
    @Override
    public final void sendCommand(@NonNull Command command) {
        switch (command) {
            case CONTINUE:
                if (getStatus() != Status.SUSPENDED) {
                    throw new UnsupportedOperationException("invalid status (" + getStatus() + ") for " + command + " command");
                }
                worker.sendCommand(Command.CONTINUE);
                break;

            case START:
                if (getStatus() != Status.STOPPED) {
                    throw new UnsupportedOperationException("invalid status (" + getStatus() + ") for " + command + " command");
                }
                // a thread started by an earlier START may not have left STOPPED yet
                if (thread != null && thread.isAlive()) {
                    break;
                }
                // A new Thread is created each time because a finished Java thread cannot be
                // started again.
                thread = new Thread(worker);
                thread.start();
                break;

            case STOP:
                if (thread != null && thread.isAlive()) {
                    // STOP is only a request: the worker finishes its current entry before reading
                    // it.
                    worker.sendCommand(Command.STOP);
                }
                break;

            case KILL:
                if (thread != null && thread.isAlive()) {
                    // the worker ends its run like STOP, so the status returns to STOPPED
                    worker.sendCommand(Command.KILL);
                }
                break;

            case SUSPEND:
                if (getStatus() != Status.RUNNING) {
                    throw new UnsupportedOperationException("invalid status (" + getStatus() + ") for " + command + " command");
                }
                worker.sendCommand(Command.SUSPEND);
                break;

            default:
                break;
        }
    }

    @Override
    @NonNull
    public final synchronized Status getStatus() {
        return this.worker.getStatus();
    }

    @Override
    public final void addListener(@NonNull StatusListener... listeners) {
        worker.addListener(listeners);
    }

    @Override
    public final void removeListener(@NonNull StatusListener... listeners) {
        worker.removeListener(listeners);
    }
}
