/*
 * Robolectric tests of what the engine sends outside the game. They check activity intents for the
 * store page, the share sheet, mail and a messaging app, read back in start order with
 * nextStarted. A local notification is scheduled as an alarm and posted by PDNotificationPublisher
 * once the game is stopped. They also check a friend picture decoded and handed to
 * JNIStoreImageData, and the crash reporter's user id set through the analytics account call.
 * Finally, a push notification's tap relaunches the game, which then reports the job id, action,
 * gift context and source.
 */
package com.bradaza.android.core;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradaza.golfclash.Golf;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.util.List;

/** Jobs: outside intents, local notifications, the friend picture and TalkingData, push messages. */
@RunWith(RobolectricTestRunner.class)
public class GolfOutsideTest extends GolfTestBase {

    /**
     * Takes the next activity intent recorded by the shadowed game, so successive calls return the
     * intents in start order.
     */
    Intent nextStarted() {
        return Shadows.shadowOf(golf).getNextStartedActivity();
    }

    @Test
    public void storeShareMailAndWhatsApp() {
        engine.JAVA_MarketLaunchAppStore(null);
        // A null argument still opens the store details page for the game's own package id.
        assertEquals("market://details?id=com.bradaza.golfclash", nextStarted().getDataString());

        engine.JAVA_OpenShareSheet("Beat my score", "", 0f, 0f);
        // The started intent carries the share intent in EXTRA_INTENT, and the text is read from
        // that inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beat my score", share.getStringExtra(Intent.EXTRA_TEXT));

        engine.JAVA_SendEmail("Support", "My ball is lost", "help@studio-site.example");
        Intent mail = nextStarted();
        // A mail goes out as ACTION_SENDTO with a mailto URI, the subject and the body in the
        // standard extras.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@studio-site.example", mail.getDataString());
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My ball is lost", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The text parameter of the query is URL-decoded into EXTRA_TEXT, with %20 becoming
        // spaces, and the intent is limited to the app's package.
        engine.JAVA_WhatsAppLaunch("whatsapp://send?text=Join%20my%20clan&x=1");
        Intent whatsApp = nextStarted();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("Join my clan", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localNotificationIsPostedWhileInBackground() {
        // The last argument, 7, becomes the notification id that is looked up below.
        engine.JAVA_SendLocalNotification("Your chest is ready", 60f, 0, 7);
        ShadowAlarmManager alarms = Shadows.shadowOf(golf.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        controller.pause().stop(); // the game goes to the background
        // The shadow alarm manager does not fire alarms, so the saved intent is delivered to the
        // publisher by hand.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        new PDNotificationPublisher().onReceive(golf, fired);
        NotificationManager nm = golf.getSystemService(NotificationManager.class);
        Notification posted = Shadows.shadowOf(nm).getNotification(7);
        assertEquals("Golf", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void friendPictureReachesTheEngineAndTalkingDataSetsTheCrashUser() throws Exception {
        byte[] png;
        try (InputStream in = golf.getAssets().open("profilepicdefault.png")) {
            png = in.readAllBytes();
        }
        engine.JAVA_GetFriendPic(serve("image/png", png) + "/pic.png");
        List<Object> image = got("JNIStoreImageData").get(0);
        // The picture arrives decoded as 4 by 4, with 4 bytes per pixel, so the data holds 64
        // bytes.
        assertEquals(4, image.get(1));
        assertEquals(4, image.get(2));
        assertEquals(4 * 4 * 4, ((byte[]) image.get(0)).length);

        // As PDApplication does at start (no Bugly host resolves in tests); Bugly's crash handler,
        // which ends the process, is taken out again so that later tests' crashes stay theirs.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        CrashReport.initCrashReport(golf.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        engine.JAVA_TalkingDataSetAccount("player-42");
        engine.JAVA_TalkingDataOnMissionBegin("hole-1");
        // The account id passed to the analytics call must become the crash reporter's user id.
        assertEquals("player-42", CrashReport.getUserId());
    }

    @Test
    public void tappedPushMessageReachesTheEngine() {
        Context app = RuntimeEnvironment.getApplication();
        controller.pause().stop().destroy(); // the game has run: its notification channel exists
        // Arguments are the launch intent, the context, the text, job id 42, source "friend" and
        // gift context 3, which the asserts below read back.
        PDPushMessageReceivingService.postNotification(new Intent(app, Golf.class), app, "A gift from Ann", 42, "friend", 3);
        Notification posted = Shadows.shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(PDPushMessageReceivingService.int_notification_number);
        assertEquals("A gift from Ann", posted.extras.getString(Notification.EXTRA_TEXT));

        launch(Shadows.shadowOf(posted.contentIntent).getSavedIntent()); // the player taps it
        // The tap relaunches the game with the notification's saved intent, and the engine then
        // reports the values that were posted.
        assertEquals(42, engine.JAVA_GetRemoteNotifJobId());
        assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH.ordinal(), engine.JAVA_GetRemoteNotifAction());
        assertEquals(3, engine.JAVA_GetRemoteNotifGiftContext());
        assertEquals("friend", engine.JAVA_GetRemoteNotifSource());
        // The job id reads 0 on a second call, so each push job reaches the engine only once.
        assertEquals(0, engine.JAVA_GetRemoteNotifJobId());
    }
}
