package de.seltarel.android.ted_argusindex_android.indexing.service;

import android.support.annotation.NonNull;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntry;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntryRepository;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatus;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatusTracker;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl;
import de.seltarel.imaging.io.ImgIO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Worker to be used in conjunction with a thread by the {@link IndexingService}
 */

public final class IndexingWorker implements ServiceControl, Runnable {
    @NonNull
    private final String queueName;

    @NonNull
    private final ServiceControl.Command[] commandSlot = {null};

    @NonNull
    private final Object statusLock = new Object();

    @NonNull
    private final Object listenerLock = new Object();

    @NonNull
    private final IndexEntryRepository queue;

    @NonNull
    private final List<StatusListener> listeners = new ArrayList<>();

    private IndexStatusTracker indexer = null;

    // default status is STOPPED
    private Status status = Status.STOPPED;

    IndexingWorker(@NonNull String queueName, @NonNull IndexStatusTracker indexer, @NonNull IndexEntryRepository queue) {
        this.queueName = queueName;
        this.indexer = indexer;
        this.queue = queue;
    }

    @Override
    @NonNull
    public final Status getStatus() {
        synchronized (statusLock) {
            return status;
        }
    }

    /**
     * Locks are always taken statusLock then listenerLock. Listeners run on the worker thread with
     * both locks held, so getStatus from other threads blocks until they return.
     */
    private void setStatus(@NonNull Status status) {
        synchronized (statusLock) {
            this.status = status;
            synchronized (listenerLock) {
                for (StatusListener listener : listeners) {
                    listener.statusChanged(status);
                }
            }
        }
    }

    /**
     * run as a thread
     */
    @Override
    public final void run() {
        // drop any command left over from an earlier run
        this.takeCommand(true);
        setStatus(Status.STARTING_UP);

        // If the indexer fails to initialize, the loop is skipped and the worker goes straight to shutdown.
        if (indexer.initialize()) {
            setStatus(Status.RUNNING);

            boolean isRunning = true;
            while (isRunning) {
                // Only peeks, so the command stays in the slot until the branch below takes it.
                if (this.takeCommand(false) == null) {
                    IndexEntry entry = queue.claimNextEntry(queueName);
                    if (entry != null) {
                        String uri = null;
                        try {
                            uri = entry.label;
                            new ImgIO();
                            // Images that cannot be loaded are marked IO_ERROR without calling the
                            // indexer.
                            if (ImgIO.canLoad(uri)) {
                                if (indexer.isIndexed(uri)) {
                                    indexer.removeImages(uri);
                                }
                                IndexStatus status = indexer.indexImage(uri);
                                queue.updateEntryStatus(entry, status);
                            } else {
                                Logger2.forTag(IndexingService.class.getName()).log(Logger2.ERROR, "could not access image with uri: " + uri);
                                queue.updateEntryStatus(entry, IndexStatus.IO_ERROR);
                            }
                        } catch (Exception | ExceptionInInitializerError e) {
                            queue.updateEntryStatus(entry, IndexStatus.ERROR);
                            Logger2.forTag(IndexingService.class.getName()).logThrowable(Logger2.ERROR, "uri: " + uri, e);
                        } finally {
                            // Runs on success and on failure, so the claim is always
                            // released.
                            queue.releaseEntry(entry);
                        }
                    } else {
                        // end loop if no more entries are available
                        isRunning = false;
                    }
                } else {
                    // Holding the slot lock from taking the command until wait() releases it means
                    // a command sent in between cannot be missed.
                    synchronized (commandSlot) {
                        // take the command and clear the slot
                        Command command = this.takeCommand(true);
                        if (command != null) {
                            switch (command) {
                                // A START or CONTINUE arriving while RUNNING is simply consumed.
                                case START:
                                case CONTINUE:
                                    if (getStatus() == Status.SUSPENDED) {
                                        setStatus(Status.RUNNING);
                                    }
                                    // go on with the next entry without waiting
                                    continue;

                                case STOP:
                                case KILL:
                                    isRunning = false;
                                    continue;

                                default:
                                    // SUSPEND: wait below
                                    break;
                            }
                        }
                        // wait until the next command arrives
                        try {
                            // SUSPENDED is published while the slot lock is held, so a CONTINUE
                            // sent after seeing SUSPENDED can only arrive once the worker is
                            // waiting.
                            setStatus(Status.SUSPENDED);
                            commandSlot.wait();
                        } catch (InterruptedException e) {
                            // ignored
                        }
                    }
                }
            }
        }

        // Reached when the queue is empty or after STOP or KILL. The indexer is shut down before
        // STOPPED is reported, so a START accepted after that finds it shut down.
        setStatus(Status.SHUTTING_DOWN);

        // shut down indexer
        if (indexer != null) {
            indexer.shutdown();
        }
        // shut down
        setStatus(Status.STOPPED);
    }

    @Override
    public final void sendCommand(@NonNull Command command) {
        // @NonNull is not enforced at run time, hence the explicit check.
        if (command == null) {
            throw new IllegalArgumentException("command must not be null");
        }
        synchronized (commandSlot) {
            // The command is stored before notify, so the woken worker finds it in the slot.
            commandSlot[0] = command;
            commandSlot.notify();
        }
    }

    /**
     * Request command.
     * @param remove <code>true</code> if received command should be removed.
     * @return the requested Command
     */
    private Command takeCommand(boolean remove) {
        synchronized (commandSlot) {
            Command result = commandSlot[0];
            if (remove) {
                commandSlot[0] = null;
            }
            return result;
        }
    }

    @Override
    public final void addListener(@NonNull StatusListener... newListeners) {
        synchronized (listenerLock) {
            // Duplicates are kept, so a listener added twice is notified twice. removeAll drops
            // every copy.
            listeners.addAll(Arrays.asList(newListeners));
        }
    }

    @Override
    public final void removeListener(@NonNull StatusListener... oldListeners) {
        synchronized (listenerLock) {
            listeners.removeAll(Arrays.asList(oldListeners));
        }
    }
}
