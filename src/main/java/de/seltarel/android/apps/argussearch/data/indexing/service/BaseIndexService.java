/*
 * Runs an indexer inside a foreground service that is driven by START and STOP intents, which the
 * static startIndexing and stopIndexing helpers send; subclasses supply only the service name and
 * status key. onCreate shows the progress notification and registers a receiver, which rebuilds
 * that notification each time broadcastProgress sends the done and total counts. A STOP is not
 * acted on at once: it posts a stop five seconds later, and a START arriving in that window
 * cancels it. The service also stops itself when the indexer reports STOPPED, and onDestroy
 * removes the receiver and listener registrations.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.indexing.ArgusIndexer;
import de.seltarel.android.apps.argussearch.notification.IndexingNotifications;
import de.seltarel.android.misc_android.util.ServiceUtils;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gets used by classes which provide a index-service implementation
 */
public abstract class BaseIndexService extends Service
{
    /**
     * Created lazily on the first START and kept for the life of this service instance, so
     * repeated START intents reuse one indexer with one status listener.
     */
    private ArgusIndexer indexer;
    private final Handler handler = new Handler();
    /**
     * True while a delayed stop posted by a STOP intent is pending, and set back to false when
     * that stop runs or a START cancels it; it is assigned in onCreate, so it is null before then.
     */
    private AtomicBoolean running;

    public static void broadcastProgress(final Context context, final IndexStatus2 status)
    {
        // Progress is the count already handled: with toIndex 200 and leftToIndex 50, the
        // broadcast carries PROGRESS 150 and MAX 200.
        int current = status.toIndex - status.leftToIndex;
        int max = status.toIndex;
        Intent intent = new Intent();
        // Must equal the action filtered in onCreate, or progressReceiver never sees these
        // updates.
        intent.setAction("de.seltarel.android.apps.argussearchindexprogress");
        intent.putExtra("PROGRESS", current);
        intent.putExtra("MAX", max);
        context.sendBroadcast(intent);
    }

    public static void startIndexing(Context context, Class<? extends BaseIndexService> serviceClass)
    {
        // Nothing is started unless the repository returns a collection for "default"; otherwise
        // the call does nothing.
        if (MediaRepositoryImpl.getInstance(context).loadCollection("default") != null)
        {
            Intent intent = new Intent(context, serviceClass);
            intent.setAction("START");
            // Starting with startForegroundService obliges the service to call startForeground
            // promptly, which onCreate does first thing.
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Stops the {@link BaseIndexService} for the given service class
     *
     * @param context      of the application
     * @param serviceClass of a existing {@link BaseIndexService} implementation
     */
    public static void stopIndexing(Context context, Class<? extends BaseIndexService> serviceClass)
    {
        // Checked first because startForegroundService would otherwise create a fresh instance
        // only to deliver STOP to it.
        if (ServiceUtils.isServiceRunning(context, serviceClass))
        {
            Intent intent = new Intent(context, serviceClass);
            intent.setAction("STOP");
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * @return a key identifying this service
     */
    public abstract String getStatusKey();

    /**
     * @return the name of the service used for the indexing
     */
    public abstract String getServiceName();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        //init and show Progress - Notification
        IndexingNotifications.createChannel(this);
        // Notification id 1 is shared with progressReceiver, so each later startForeground call
        // replaces this first notification, built with no progress values, instead of adding
        // another.
        startForeground(1, IndexingNotifications.buildProgressNotification(this, null));
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(progressReceiver, new IntentFilter("de.seltarel.android.apps.argussearchindexprogress"));
        running = new AtomicBoolean(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        int startMode;
        // The system passes null when it recreates a sticky service; then the superclass start
        // mode is returned and no command runs.
        if (intent == null)
        {
            startMode = super.onStartCommand(intent, flags, startId);
        }
        else
        {
            String action = intent.getAction();
            if (action != null)
            {
                switch (action)
                {
                    case "START":
                        // A pending delayed stop is cancelled, so a STOP quickly followed by a
                        // START keeps the service alive; removeCallbacks drops every queued
                        // stopRunnable, even if several STOPs each posted one.
                        if (running.get())
                        {
                            handler.removeCallbacks(stopRunnable);
                            running.set(false);
                        }
                        if (indexer == null)
                        {
                            indexer = new ArgusIndexer(this, getServiceName());
                            indexer.serviceControl.addListener(statusListener);
                        }
                        // only start the indexer if it is not already running or starting up
                        if (!indexer.serviceControl.getStatus().equals(ServiceControl.Status.RUNNING)
                                && !indexer.serviceControl.getStatus().equals(ServiceControl.Status.STARTING_UP))
                        {
                            indexer.serviceControl.sendCommand(ServiceControl.Command.START);
                        }
                        break;
                    case "STOP":
                        // The stop waits 5000 ms: with a STOP at 0 s and a START at 3 s the
                        // service keeps running, while with no START before 5 s, stopRunnable
                        // shuts it down.
                        handler.postDelayed(stopRunnable, 5000L);
                        running.set(true);
                        break;
                    default:
                        // Any other non-null action throws; a null action skips the switch and
                        // only sets the start mode.
                        throw new IllegalArgumentException("action " + action
                                + " is unknown");
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed, which then
            // reaches onStartCommand with a null intent.
            startMode = START_STICKY;
        }
        return startMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        unregisterReceiver(progressReceiver);
        stopForeground(true);
        if (indexer != null)
        {
            // Detached so that later status changes from the indexer no longer reach this
            // destroyed service.
            indexer.serviceControl.removeListener(statusListener);
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    /**
     * Posted by STOP after the delay; it stops the indexer and the service and clears the
     * pending-stop flag.
     */
    private final Runnable stopRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            getServiceName();
            stopOwnService();
            running.set(false);
        }
    };

    /**
     * Registered once on the indexer; when the indexer reports STOPPED, the service shuts itself
     * down too, so no idle foreground service is left behind.
     */
    private ServiceControl.StatusListener statusListener = new ServiceControl.StatusListener()
    {
        @Override
        public final void statusChanged(ServiceControl.Status status)
        {
            getStatusKey();
            new StringBuilder("onStatusChange ").append(status);
            if (status.equals(ServiceControl.Status.STOPPED) && indexer != null)
            {
                getServiceName();
                stopOwnService();
            }
        }
    };

    /**
     * The shutdown path shared by the delayed stop and the STOPPED listener: it sends STOP to the
     * indexer if one exists, removes the notification and ends the service.
     */
    private void stopOwnService()
    {
        if (indexer != null && indexer.serviceControl != null)
        {
            indexer.serviceControl.sendCommand(ServiceControl.Command.STOP);
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * receives progress broadcasts and updates the foreground notification
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Missing extras read as 0, so an intent without them yields the pair 0 and 0.
            final int progress = intent.getIntExtra("PROGRESS", 0);
            final int max = intent.getIntExtra("MAX", 0);
            Pair<Integer, Integer> pair = new Pair<>(progress, max);
            // The channel is created again before each update; startForeground with id 1 then
            // swaps the notification in place with the new progress pair.
            IndexingNotifications.createChannel(BaseIndexService.this);
            startForeground(1,
                    IndexingNotifications.buildProgressNotification(BaseIndexService.this, pair));
        }
    };
}
