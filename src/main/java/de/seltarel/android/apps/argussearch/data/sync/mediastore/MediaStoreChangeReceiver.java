/*
 * A broadcast receiver that starts MS2AmSyncService with an empty Intent each time it receives a
 * broadcast; requestUpdate sends it one.
 */
package de.seltarel.android.apps.argussearch.data.sync.mediastore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.seltarel.android.apps.argussearch.data.sync.mediastore2argusfile.MS2AmSyncService;

public class MediaStoreChangeReceiver extends BroadcastReceiver
{
    public static void requestUpdate(Context context)
    {
        // Addressed explicitly to this class, so no action or filter is needed for delivery.
        Intent intent = new Intent(context, MediaStoreChangeReceiver.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The received intent is not used; a new empty Intent is passed on.
        MS2AmSyncService.start(context, new Intent());
    }
}
