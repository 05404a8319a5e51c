/*
 * Activity base that adds notification support to the game activity. onCreatePush must run first:
 * it stores this instance as the static PDMainActivity and, on API 26+, creates the notification
 * channel whose id the builders use. The stop and resume hooks toggle inBackground.
 * sendLocalNotification builds a notification up front and hands it to an AlarmManager broadcast
 * aimed at PDNotificationPublisher, or cancels that broadcast, with pushid identifying each
 * schedule.
 */
package com.bradaza.android.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

public class PDPush extends AppCompatActivity {

    /**
     * GetRemoteNotifAction reports these as ordinals (UNDEFINED 0, LAUNCH 1, BACKGROUND 2, INGAME
     * 3), so reordering them changes the values callers receive.
     */
    public enum PUSHNOTIFICATIONACTION
    {
        PUSHNOTIFICATIONACTION_UNDEFINED,
        PUSHNOTIFICATIONACTION_LAUNCH,
        PUSHNOTIFICATIONACTION_BACKGROUND,
        PUSHNOTIFICATIONACTION_INGAME
    }

    //String Resourse File Name
    public static final String NotificationLargeIconFile = "icon";
    public static final String NotificationSmallIconFile = "notif_icon";

	/**
	 * Static so that the static sendLocalNotification can reach the activity; it is null until
	 * onCreatePush runs.
	 */
	private static PDMainActivity mActivity = null;
    /**
     * Starts true and becomes false only in onResumePush.
     */
    public static boolean inBackground = true;

    private SharedPreferences savedValues;
    private String numOfMissedMessages;

    /**
     * Stays null below API 26, where no channel is created and the builders get a null channel id.
     */
    private static String mChannelId = null;
    public static String getChannelId() {
        return mChannelId;
    }

    public void onCreatePush(Bundle savedInstanceState)
	{
		// This cast throws ClassCastException unless the running subclass is a PDMainActivity.
		mActivity = (PDMainActivity)this;
        // Create the Notification Channel at Startup
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library 
            String ChannelName = "Golf Clash game";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is fixed, so running this on every start reuses the existing channel
            // with that id.
            NotificationChannel notificationChannel = new NotificationChannel("GolfClashChannel1", ChannelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            notificationManager.createNotificationChannel(notificationChannel);
            mChannelId = notificationChannel.getId();
        }
    }

    public void onStopPush()
    {
        inBackground = true;
    }

    public void onRestartPush()
    {

    }

    public void onResumePush()
    {
        inBackground = false;
    }

	 @Override
    public void onNewIntent(Intent intent)
	 {
        super.onNewIntent(intent);

		// The running activity is reused for the new intent, so store it as the current one
		// so that later getIntent() calls see it instead of the launch intent.
		setIntent(intent);
    }

    private String getMessage(int notificationId)
    {
        NotificationManager mNotificationManager;
        mNotificationManager=(NotificationManager)getSystemService(AppCompatActivity.NOTIFICATION_SERVICE);
        // Clears the single remote notification slot that postNotification uses, then returns an
        // empty string.
        mNotificationManager.cancel(PDPushMessageReceivingService.int_notification_number);
        String message = "";

        return message;
    }
	
	/**
	 * action 1 cancels the alarm scheduled under pushid; any other value schedules one. Both
	 * PendingIntents use pushid as their request code, so a later call with the same pushid
	 * replaces or cancels the earlier schedule.
	 */
	public static void sendLocalNotification(String message, float delayInSeconds, int action, int pushid){

        if (PDMainActivity.DEBUG) new StringBuilder(" r("+action+")")
                .append("   delay:")
                .append((delayInSeconds/60))
                .append(" minutes for '")
                .append(message)
                .append("' pushId:").append(pushid);

        Intent intent = null;
        try {
            // The activity to open on tap is named by the "push_game_class_name" string resource.
            intent = new Intent(mActivity
				,Class.forName(PDPushMessageReceivingService.getRString(mActivity,
                    "push_game_class_name")));
        } catch ( ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Categories are part of intent equality, so two messages under the same pushid still get
        // separate content PendingIntents.
        intent.addCategory(message);
        PendingIntent notificationIntent =
                PendingIntent.getActivity(mActivity,
                        pushid,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity,PDPush.getChannelId());

		Resources res = mActivity.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res,
                PDPushMessageReceivingService.getRMipmap(mActivity,NotificationLargeIconFile));
	
		builder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(PDPushMessageReceivingService.getRDrawable(mActivity,NotificationSmallIconFile))
                .setLargeIcon(icon)
                .setContentTitle(PDPushMessageReceivingService.getRString(mActivity,"push_notification_title"))
                .setContentText(message)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS) // Sound and lights; set last so it replaces the earlier defaults
                .setContentIntent(notificationIntent);

        Intent notificationIntentLocal = new Intent(mActivity, PDNotificationPublisher.class);
        notificationIntentLocal.putExtra(PDNotificationPublisher.NOTIFICATION_ID, pushid);
        // The fully built Notification travels as a Parcelable extra, so the publisher only has to
        // post it.
        notificationIntentLocal.putExtra(PDNotificationPublisher.NOTIFICATION, builder.build());
        notificationIntentLocal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras are not part of PendingIntent matching, so a cancel call finds the scheduled
        // broadcast through pushid and the publisher class alone.
        PendingIntent pendingIntentLocal = PendingIntent.getBroadcast(mActivity, pushid, notificationIntentLocal,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		if (action == 1) alarmManager.cancel(pendingIntentLocal);
		else alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (long)delayInSeconds * 1000L, pendingIntentLocal);
    }

}
