/*
 * Sets up the low-importance notification channel and builds the ongoing notification that reports
 * indexing progress. On Android O and later, createChannel should run before a notification built
 * here is posted, because the platform does not show a notification whose channel is missing.
 * buildProgressNotification turns an optional pair of counts into either a determinate progress
 * bar with a "progress / max" text or an indeterminate bar. Tapping the notification opens the
 * content intent from IntentFactory.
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
import android.util.Pair;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

public final class IndexingNotifications {
    public static final void createChannel(Context context) {
        // Channels exist only from API 26 on. On older versions nothing is registered, and the
        // builder below ignores its channel id.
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
    }

    public static final Notification buildProgressNotification(Context context,
                                                               Pair<Integer, Integer> status) {
        NotificationCompat.Builder progressNotification =
                new NotificationCompat.Builder(context.getApplicationContext(), NotificationConstants.CHANNEL_ID)
                        .setContentTitle(context.getString(R.string.indexing_notification_title))
                        .setContentText("")
                        .setSmallIcon(R.drawable.ic_sync_white_24dp);
        progressNotification.setChannelId(NotificationConstants.CHANNEL_ID);
        progressNotification = progressNotification.setAutoCancel(false);
        progressNotification.setShowWhen(false);
        // Ongoing means the user cannot swipe it away, and alerting only once keeps repeated
        // progress updates under the same id silent.
        progressNotification.setOngoing(true);
        progressNotification.setOnlyAlertOnce(true);
        Intent cancelIntent = IntentFactory.createContentIntent(context);
        // With request code 0 and FLAG_UPDATE_CURRENT, every build reuses the same PendingIntent
        // and replaces its extras, instead of stacking up new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        progressNotification.setContentIntent(pendingIntent);

        if (status != null) {
            // The pair is read as (done, total). Both elements are unboxed, so a null element
            // throws NullPointerException even when the pair itself is non-null.
            int progress = status.first;
            // Taking the larger value keeps the bar from overflowing. For example, (7, 5) gives
            // max 7 and the text "7 / 7", while (3, 10) gives "3 / 10". With (0, 0) the bar has
            // maximum 0.
            int maxProgress = Math.max(status.first, status.second);
            progressNotification.setProgress(maxProgress, progress, false);
            progressNotification.setContentText(progress + " / " + maxProgress);
        } else {
            // With no pair the bar is indeterminate, and the text stays the empty string set
            // above.
            progressNotification.setProgress(0,0, true);
        }

        return progressNotification.build();
    }

}
