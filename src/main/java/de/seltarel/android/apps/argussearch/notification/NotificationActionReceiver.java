/*
 * Handles the broadcast sent from the notification action. It reads the CLOSE_ID extra, calls
 * IntentFactory.onNotificationClosed, and then cancels the notification with that id.
 */
package de.seltarel.android.apps.argussearch.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int notificationId = intent.getIntExtra("CLOSE_ID", -1);
            // A missing extra defaults to -1, so only positive ids are acted on. An id of 0 is
            // ignored as well.
            if (notificationId > 0) {
                IntentFactory.onNotificationClosed(context);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }
    }
}
