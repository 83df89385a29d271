/*
 * A broadcast receiver that answers each broadcast by calling
 * IndexingManager.cleanUpAndReschedule; requestUpdate is the way to send it one.
 */
package de.seltarel.android.apps.argussearch.data.sync.argusmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.seltarel.android.apps.argussearch.data.indexing.jobs.IndexingManager;

public class ArgusMediaChangeReceiver extends BroadcastReceiver
{
    /**
     * Sends a broadcast to this receiver
     */
    public static void requestUpdate(Context context)
    {
        // An explicit intent naming this class, so it is delivered to this receiver without any
        // action filter.
        Intent intent = new Intent(context, ArgusMediaChangeReceiver.class);
        context.sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        IndexingManager.cleanUpAndReschedule(context);
    }
}
