/*
 * Posts notifications under one fixed id and builds the close action that removes them.
 * showNotification registers the channel on every call on Android O and later, then calls notify
 * with NOTIFICATION_ID, so each new notification replaces the previous one. The close action
 * broadcasts to NotificationActionReceiver with CLOSE_ID set to that same id, which lets the
 * receiver cancel the shown notification.
 */
package de.seltarel.android.apps.argussearch.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.seltarel.android.apps.argussearch.production.R;

public final class NotificationHelper {
    public static final void showNotification(Context context, Notification notification) {

        // Creating a channel whose id already exists is allowed by the platform and does not reset
        // settings the user has changed. This makes it harmless to repeat the registration on
        // every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(
                        NotificationConstants.CHANNEL_ID,
                        NotificationConstants.channelName,
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setDescription(context.getString(R.string.notification_channel_description));
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.notify(NotificationConstants.NOTIFICATION_ID, notification);
        }
    }

    public static final NotificationCompat.Action createChangePlanAction(Context context) {
        // The icon resource 0 means no icon is given for the action. Only the label and the close
        // broadcast are set.
        return new NotificationCompat.Action(0, context.getString(R.string.notification_action_change_plan),
                createClosePendingIntent(context));
    }

    public static final PendingIntent createClosePendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        // NOTIFICATION_ID is 2, which passes the receiver's positive-id check. A value of 0 or
        // below would make a tap do nothing.
        intent.putExtra("CLOSE_ID", NotificationConstants.NOTIFICATION_ID);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls share one broadcast
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
