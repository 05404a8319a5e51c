/*
 * Broadcast receiver that posts the notification carried in the intent extras, but only while
 * PDPush.inBackground is set. Intents without the notification extra, or received while that flag
 * is off, are dropped.
 */
package com.bradaza.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PDNotificationPublisher extends BroadcastReceiver
{
    private static final String TAG = "#PDNotificationPub";

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    /**
     * Used as the id when the intent carries none; it is incremented after each post made by this
     * instance.
     */
    private int pushNum = 0;

    public PDNotificationPublisher()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.hasExtra(NOTIFICATION))
        {

            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            int         notificationId = intent.getIntExtra(NOTIFICATION_ID, pushNum);

            if (PDPush.inBackground)
            {
                StringBuilder str = new StringBuilder();
                str.append("PDNotificationPublisher onReceive handled pushId:").append(notificationId).append(" pushNum:").append(pushNum);
                pushNum++;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting with an id that is already showing replaces that notification instead of
                // adding a new one.
                notificationManager.notify(notificationId, notification);
            }
        }
    }

}
