/*
 * Robolectric tests of specific engine behaviours: keyboard setup, sample panning and looping,
 * truncation of HTTP replies and their error codes, web view URL building, and back key handling
 * in the web view and message box. They also cover the Android id, dropping and cancelling local
 * notifications, resuming music, and refused permissions. Each test drives JAVA_ entry points or
 * activity callbacks on golf and checks the shadow state or the callbacks read back with got.
 */
package com.bradaza.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The rules the jobs rest on, the mended argument orders among them. */
@RunWith(RobolectricTestRunner.class)
public class GolfRulesTest extends GolfTestBase {

    @Test
    public void keyboardTakesItsLengthLimitAndFieldType() {
        // Text longer than the limit of 5 is cut to its first five characters, and these arguments
        // select an email-address text input type.
        engine.JAVA_KeyboardInit("abcdefg", 1, 0, 0, 0, 1, 5);
        idle();
        PDEditText edit = child(PDEditText.class);
        assertEquals("abcde", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit.getInputType());
    }

    @Test
    public void samplePanSplitsTheVolumeAndLoopRepeats() throws Exception {
        File sample = new File(golf.getFilesDir(), "wind.wav");
        Files.write(sample.toPath(), new byte[44]);
        int id = engine.JAVA_SampleLoad("wind.wav");
        // Pan 1 moves all the volume to the right channel, leaving the left at 0. Loop flag 1
        // becomes SoundPool loop -1, which repeats without end.
        engine.JAVA_SamplePlay(id, 1, 1f, 1f, 1f); // pan fully right
        ShadowSoundPool.Playback play = Shadows.shadowOf(((PDSound) field(engine, "mSound")).getPool())
                .getPathPlaybacks(sample.getPath()).get(0);
        assertEquals(0f, play.leftVolume, 0f);
        assertEquals(1f, play.rightVolume, 0f);
        assertEquals(-1, play.loop);
    }

    @Test
    public void bufferReplyIsCutToTheBufferSizeAndErrorsHaveCodes() throws Exception {
        String url = serve("text/plain", "0123456789abcdef".getBytes());
        String json = serve("application/json", "0123456789abcdef".getBytes());
        byte[] buffer = new byte[10];
        // A 16-byte reply into a 10-byte buffer returns 10 and fills the buffer with the first ten
        // bytes.
        assertEquals(10, engine.JAVA_ServerGetURLToBuffer(url + "/a", buffer, 0, 10, 5, 5));
        assertEquals("0123456789", new String(buffer));
        byte[] small = new byte[6];
        // A reply shorter than the buffer returns its own length, 5.
        assertEquals(5, engine.JAVA_ServerGetURLToBuffer(serve("text/plain", "hello".getBytes()) + "/a", small, 0, 6, 5, 5));
        assertEquals("hello", new String(small, 0, 5));
        // These are the codes the engine gets: -7 for the missing path, -1 for the JSON-typed
        // reply, and -6 for a string that is not a URL.
        assertEquals(-7, engine.JAVA_ServerGetURLToBuffer(url + "/missing", buffer, 0, 10, 5, 5));
        assertEquals(-1, engine.JAVA_ServerGetURLToBuffer(json + "/json", buffer, 0, 10, 5, 5));
        assertEquals(-6, engine.JAVA_ServerGetURLToBuffer("not a url", buffer, 0, 10, 5, 5));
    }

    @Test
    public void webViewHeightJoinsAnExistingQuery() {
        // The height, 300, is joined with "&" because the URL already has a query.
        engine.JAVA_WebViewController_OpenURL_Sized("http://hub.example/news?lang=en", 1, 0, 100, 300, 400);
        idle();
        assertEquals("http://hub.example/news?lang=en&height=300",
                Shadows.shadowOf(PDWebViewController.webView[1]).getLastLoadedUrl());
    }

    @Test
    public void backKeyClosesAnOpenWebViewElseGoesToTheEngine() {
        engine.JAVA_WebViewController_OpenURL_Sized("http://hub.example/hub", 0, 0, 0, 300, 400);
        idle();
        // The first back press closes web view slot 0 without telling the engine. The second, with
        // no web view open, reaches the engine as one JNIPressBackButton call.
        golf.onBackPressed();
        idle();
        assertNull(PDWebViewController.webView[0]);
        assertEquals(0, got("JNIPressBackButton").size());
        golf.onBackPressed();
        assertEquals(1, got("JNIPressBackButton").size());
    }

    @Test
    public void messageBoxBackKeyChoosesTheSecondButtonOnce() {
        engine.JAVA_MessageBox("Quit", "Leave the match?", "Stay", "Leave");
        idle();
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        // A back key down and up together give one messageBoxResult of 2, the second button, and
        // close the box.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(box.isShowing());
        assertEquals(Collections.singletonList(Collections.<Object>singletonList(2)), got("messageBoxResult"));
    }

    @Test
    public void androidIdIsTheDevicesAndroidId() {
        // The setting is written before launch, so the launched game reads this value.
        Settings.Secure.putString(golf.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        launch(null);
        assertEquals("a1b2c3", engine.JAVA_GetDeviceAndroidId());
    }

    @Test
    public void localNotificationIsDroppedInGameAndActionOneCancels() {
        engine.JAVA_SendLocalNotification("Tournament starts", 30f, 0, 9);
        AlarmManager am = golf.getSystemService(AlarmManager.class);
        Intent fired = Shadows.shadowOf(Shadows.shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        new PDNotificationPublisher().onReceive(golf, fired); // the game is in front
        // While the game is in front the notification is dropped, and nothing is posted.
        assertEquals(0, Shadows.shadowOf(golf.getSystemService(NotificationManager.class)).size());

        // Action 1 with the same id 9 cancels the pending alarm, so none stays scheduled.
        engine.JAVA_SendLocalNotification("Tournament starts", 30f, 1, 9);
        assertNull(Shadows.shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void resumeRestartsOnlyMusicThatWasPlaying() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller.pause().resume(); // nothing prepared: nothing is started
        engine.JAVA_MusicPrepare("theme", 0);
        engine.JAVA_MusicStart();
        // Pausing stops the music; resume restarts it only because it was playing when paused.
        controller.pause();
        MediaPlayer music = (MediaPlayer) field(field(engine, "mSound"), "mMusicPlayer");
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
    }

    @Test
    public void refusedPermissionEndsTheWait() {
        PDPermissions permissions = golf.getPermissions();
        // Request 3 stalls the game until a result arrives. A denied camera permission ends the
        // stall, and the engine then reads 0.
        permissions.requestPermission(3);
        assertTrue(permissions.stallGame());
        golf.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(permissions.stallGame());
        assertEquals(0, engine.JAVA_CAMERA_GetPermission());
    }

    @Test
    public void refusedMicrophoneShowsItsRationale() {
        PDPermissions permissions = golf.getPermissions();
        permissions.requestPermission(5);
        // When a rationale should be shown, a denial opens the explanation dialog and the game
        // stays stalled.
        Shadows.shadowOf(golf.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        golf.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(permissions.stallGame());
    }
}
