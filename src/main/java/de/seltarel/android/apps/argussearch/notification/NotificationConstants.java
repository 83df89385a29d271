/*
 * Shared channel id, channel name and fixed notification id for the notification classes.
 */
package de.seltarel.android.apps.argussearch.notification;

public final class NotificationConstants {
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final CharSequence channelName = "Analyse status";
    public static final int NOTIFICATION_ID = 2;
}
