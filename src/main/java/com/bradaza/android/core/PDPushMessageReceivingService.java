/*
 * Static push-notification helpers. They look up resources by name, relaunch the game activity
 * with push extras, and post remote messages into one fixed notification slot. A bounded stack
 * keeps up to ten received remote notifications in parallel arrays. Callers read the job id,
 * action and gift context of the top entry, which do not remove it, and then call
 * GetRemoteNotifSource, which pops it, so that order matters. The instance method stallGame
 * reports whether start-up should wait for the push token.
 */
package com.bradaza.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class PDPushMessageReceivingService
{
	private static final String TAG = "#PDPushMessage";
	/**
	 * A fixed id makes each posted remote notification replace the previous one; PDPush.getMessage
	 * cancels the same id.
	 */
	public static final int int_notification_number = 2375234;
	public static final String string_preferences = "PreferencesFile";
	public static final String string_preferences_notification_ID = "notificationID";
	public static final String string_first_launch = "first_launch";
	public static final String string_num_of_missed_messages = "MissedMessageCount";
	public static final String string_lines_of_message_count = "LinesOfMessageCount";
	private static boolean usePush = true;
	/**
	 * Capacity of the stack; AddRemoteNotif drops entries beyond it without notice.
	 */
	private static final int REMOTE_NOTIFS_MAX = 10;
    /**
     * These four arrays hold one entry per slot at the same index, and remoteNotifsNumber is both
     * the entry count and one past the top index.
     */
    private static int[] remoteNotifsJobIds = null;
    private static int[] remoteNotifsGiftContext = null;
    private static PDPush.PUSHNOTIFICATIONACTION[] remoteNotifsAction = null;
    private static String[] remoteNotifsSource = null;
    private static int remoteNotifsNumber = 0;

    public static String Push_token = "";
    
	private PDMainActivity mActivity = null;
	/**
	 * Counts stalled calls per instance. The check runs before the increment, so up to 601 calls
	 * (counts 0 through 600) return true.
	 */
	private int stallCount = 0;

	public boolean stallGame()
	{
		boolean stall = false;
		mActivity = PDMainActivity.getPDMainActivity();
		// With no activity, no native methods or a null push id, the method does not stall; only
		// an empty id means the token is still awaited.
		if(mActivity == null || mActivity.getNativeMethods() == null || mActivity.getNativeMethods().GetPushID() == null) return stall;
		String pushid = mActivity.getNativeMethods().GetPushID();
		
		if(pushid.equals("") && stallCount <= 600)
		{
			stall = true;
			stallCount++;
			new StringBuilder("pushid: Stalling awaiting push token Count:").append(stallCount);
		}
		
		return stall;
	}
	
    public static String getRString( Context ctx, String stringId )
    {
        Resources res = ctx.getResources();
        String pkgname = ctx.getPackageName();
        int resourceId = res.getIdentifier(stringId, "string", pkgname);
        // getIdentifier returns 0 for a missing name, which is mapped to null here.
        if (resourceId != 0)
        {
            return ctx.getString(resourceId);
        } else
        {
            return null;
        }
    }

    public static int getRDrawable(Context ctx, String drawableId)
    {
        // Returns 0 when the name is missing, and 0 is never a valid resource id.
        return ctx.getResources().getIdentifier(drawableId, "drawable", ctx.getPackageName());
    }

    public static int getRMipmap(Context ctx, String mipmapId)
    {
        return ctx.getResources().getIdentifier(mipmapId, "mipmap", ctx.getPackageName());
    }

    public static void sendToApp(Bundle extras, Context context)
    {
        // Recreate the activity if it's been destroyed, etc.
        Intent launchIntent = new Intent();
        try
        {
            String className = getRString(context, "push_game_class_name");
            // A failed class lookup is swallowed, which leaves the intent without a component.
            launchIntent.setClass( context, Class.forName(className) );
        }
        catch (Exception ex)
        { }

        launchIntent.putExtras(extras);
        // SINGLE_TOP delivers to a running top instance through onNewIntent, where PDPush stores
        // it with setIntent. NEW_TASK allows starting from a non-activity context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    protected static void postNotification( Intent intent, Context context, String message, int jobId, String source, int giftContext )
	{
		if (!usePush) return;
        if (PDMainActivity.DEBUG) new StringBuilder("Title:").append(getRString(context,"push_notification_title")).append(" Text:").append(message).append(" R.test:").append(getRString(context,"app_name_golf")).append(" JobId=").append(jobId).append(" giftContext=").append(giftContext);
        intent.putExtra("NotificationJobId", jobId);
        intent.putExtra("NotificationSource", source);
        intent.putExtra("NotificationGiftContext", giftContext);
		
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are replaced by the latest call, matching the single
        // notification slot.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Resources res = context.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, getRMipmap(context,PDPush.NotificationLargeIconFile));

        Notification notification =  new NotificationCompat.Builder(context, PDPush.getChannelId())
                .setSmallIcon(getRDrawable(context,PDPush.NotificationSmallIconFile))
                .setLargeIcon(icon)
                .setContentTitle(getRString(context,"push_notification_title"))
                .setContentText(message)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true)
                .setChannelId(PDPush.getChannelId())
                .build();
        mNotificationManager.notify(int_notification_number, notification);
    }
	
	    
    public static void AddRemoteNotif(int jobId, String source, int giftContext, PDPush.PUSHNOTIFICATIONACTION action)
    {
    // The four arrays are allocated together on the first add, so checking one of them for null
    // stands for all of them.
    if (remoteNotifsJobIds == null) 
	{
		remoteNotifsJobIds = new int[REMOTE_NOTIFS_MAX];
        remoteNotifsAction = new PDPush.PUSHNOTIFICATIONACTION[REMOTE_NOTIFS_MAX];
        remoteNotifsSource = new String[REMOTE_NOTIFS_MAX];
        remoteNotifsGiftContext = new int[REMOTE_NOTIFS_MAX];
	}
	 // With 10 entries already stored, the new notification is ignored.
	 if( remoteNotifsNumber < REMOTE_NOTIFS_MAX )
    {
        if (PDMainActivity.DEBUG) new StringBuilder("AddRemoteNotif #").append(remoteNotifsNumber).append(" jobId=").append(jobId).append(" source:").append(source).append(" action:").append(action).append(" giftContext:").append(giftContext);
        remoteNotifsJobIds[remoteNotifsNumber] = jobId;
        remoteNotifsAction[remoteNotifsNumber] = action;
        remoteNotifsSource[remoteNotifsNumber] = source;
        remoteNotifsGiftContext[remoteNotifsNumber] = giftContext;
        remoteNotifsNumber++;
    }
    }

    public static int GetRemoteNotifJobId()
    {
        int jobId = 0;
        // This reads the top entry without removing it and returns 0 when the stack is empty.
        if (remoteNotifsJobIds != null && remoteNotifsNumber != 0)
        {
            if (PDMainActivity.DEBUG) new StringBuilder("JobId=").append(remoteNotifsJobIds[remoteNotifsNumber-1]);
            jobId = remoteNotifsJobIds[remoteNotifsNumber-1];
        }
        return jobId;
    }

    public static int GetRemoteNotifAction()
    {
        // An empty stack yields 0 (UNDEFINED); a stored LAUNCH yields 1.
        int action = PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_UNDEFINED.ordinal();
        if (remoteNotifsJobIds != null && remoteNotifsNumber != 0)
        {
            if (PDMainActivity.DEBUG) new StringBuilder("Action=").append(remoteNotifsAction[remoteNotifsNumber-1]);
            action = remoteNotifsAction[remoteNotifsNumber-1].ordinal();
        }
        return action;
    }

    public static int GetRemoteNotifGiftContext()
    {
        int giftContext = 0;
        if (remoteNotifsJobIds != null && remoteNotifsNumber != 0)
        {
            if (PDMainActivity.DEBUG) new StringBuilder("GiftContext=").append(remoteNotifsGiftContext[remoteNotifsNumber-1]);
            giftContext = remoteNotifsGiftContext[remoteNotifsNumber-1];
        }
        return giftContext;
    }

    // Pops the most recent remote notification
    public static String GetRemoteNotifSource()
    {
        String source = null;
        if (remoteNotifsJobIds != null && remoteNotifsNumber != 0)
        {
            // Pops the top entry. For example, after adding A then B, the getters report B; this
            // call returns B's source and leaves the count at 1, so the getters then report A. An
            // empty stack returns null.
            remoteNotifsNumber--;
            source = remoteNotifsSource[remoteNotifsNumber];
        }
        return source;
    }
}
