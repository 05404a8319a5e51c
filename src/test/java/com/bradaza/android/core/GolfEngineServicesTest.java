/*
 * Robolectric tests that call the engine's JAVA_ entry points through the GolfTestBase fixtures
 * (engine, golf, got, serve, field). Each test checks either return values or the native callbacks
 * read back with got, where each entry holds the arguments of one call in call order. They cover
 * the device id kept in shared preferences, key/value storage, directory and file listing, assets,
 * and HTTP fetches into buffers and files and POSTs against serve's local URLs. They also cover
 * sound samples and music on the shadowed SoundPool and MediaPlayer.
 */
package com.bradaza.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs: device facts and the key/value store, files and assets, HTTP, sound and music. */
@RunWith(RobolectricTestRunner.class)
public class GolfEngineServicesTest extends GolfTestBase {

    @Test
    public void deviceFactsAndKeyValueStore() {
        String id = engine.JAVA_GetDeviceId();
        // The returned id must equal the value saved under DEVICE_ID in the preferences file named
        // after the package.
        assertEquals(id, golf.getSharedPreferences(golf.getPackageName(), Context.MODE_PRIVATE).getString("DEVICE_ID", null));
        assertEquals(0, engine.JAVA_GetAndroidPlatform());
        assertEquals("en-US", engine.JAVA_GetSysString(3));
        assertEquals("1.0(1)", engine.JAVA_GetApp_VerName());
        assertEquals(1, engine.JAVA_GetApp_FirstVer());
        // A key never stored reads back as an empty string, not null.
        assertEquals("", engine.JAVA_GetValue("coins"));
        engine.JAVA_StoreValue("coins", "250");
        assertEquals("250", engine.JAVA_GetValue("coins"));

        golf.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("course", Uri.parse("content://courses/1")));
        assertNull(engine.JAVA_GetClipboardText()); // a clip without text gives no text
    }

    @Test
    public void filesAndAssets() throws Exception {
        engine.JAVA_GetDirs();
        // JNISaveDirs is called once, with 1, the external storage path, the files dir path and
        // the package name.
        assertEquals(Arrays.<Object>asList(1, Environment.getExternalStorageDirectory().getAbsolutePath(),
                golf.getFilesDir().getAbsolutePath(), "com.bradaza.golfclash"), got("JNISaveDirs").get(0));

        engine.JAVA_CreateDirectory("courses");
        Files.write(new File(golf.getFilesDir(), "courses/hole1.dat").toPath(), new byte[]{1, 2});
        // The created directory and the file inside it both count, giving 2. JNISaveFileName
        // reports each by name, the directory first.
        assertEquals(2, engine.JAVA_FileGetFiles());
        assertEquals(Arrays.asList(Arrays.<Object>asList("courses"), Arrays.<Object>asList("hole1.dat")),
                got("JNISaveFileName"));

        engine.JAVA_FileOpenAsset("profilepicdefault.png");
        List<Object> asset = got("JNIFileOpenAssetCallback").get(0);
        assertEquals(71, asset.get(2));

        engine.JAVA_DeleteFile(new File(golf.getFilesDir(), "courses/hole1.dat").getPath());
        // After the file is deleted only the directory is left, so the count drops to 1.
        assertEquals(1, engine.JAVA_FileGetFiles());
    }

    @Test
    public void httpGetToBufferAndFileAndPost() throws Exception {
        String url = serve("text/plain; charset=utf-8", "course-list".getBytes(StandardCharsets.UTF_8));
        byte[] buffer = new byte[64];
        // Each round adds the ANDSetDownloaded amounts reported so far; at 11 bytes per fetch the
        // totals must be 11, 22 and 33.
        for (int i = 1; i <= 3; i++) {
            assertEquals(11, engine.JAVA_ServerGetURLToBuffer(url + "/list", buffer, 0, buffer.length, 5, 5));
            assertEquals("course-list", new String(buffer, 0, 11, StandardCharsets.UTF_8));
            int downloaded = 0;
            for (List<Object> call : got("ANDSetDownloaded")) downloaded += (Integer) call.get(0);
            assertEquals(11 * i, downloaded);
        }

        // The reply is written to list.txt under the files dir, and its byte count is returned.
        assertEquals(11, engine.JAVA_ServerGetURLToFile(url + "/list", "list.txt", 5, 5));
        assertEquals("course-list", new String(Files.readAllBytes(new File(golf.getFilesDir(), "list.txt").toPath())));

        // For the body "72" the reply must be "pong:72", both on /score and on /chunked.
        byte[] reply = engine.JAVA_ServerPostMessage(url + "/score", "72".getBytes(), 2, 5, 5);
        assertArrayEquals("pong:72".getBytes(), reply);
        assertArrayEquals("pong:72".getBytes(), engine.JAVA_ServerPostMessage(url + "/chunked", "72".getBytes(), 2, 5, 5));

        // The upper-case charset name must not change the result, and an octet-stream reply on
        // /chunked still fills the buffer with its 3 bytes.
        String upper = serve("text/plain; charset=UTF-8", "course-list".getBytes(StandardCharsets.UTF_8));
        assertEquals(11, engine.JAVA_ServerGetURLToBuffer(upper + "/list", buffer, 0, buffer.length, 5, 5));
        String binary = serve("application/octet-stream", new byte[]{7, 8, 9});
        assertEquals(3, engine.JAVA_ServerGetURLToBuffer(binary + "/chunked", buffer, 0, buffer.length, 5, 5));
        assertArrayEquals(new byte[]{7, 8, 9}, Arrays.copyOf(buffer, 3));
    }

    @Test
    public void soundSamplesAndMusic() throws Exception {
        // Every media source reports 1000 ms, so the music player can prepare in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File sample = new File(golf.getFilesDir(), "putt.wav");
        try (FileOutputStream out = new FileOutputStream(sample)) { out.write(new byte[44]); }
        // Gives the sample a duration of 400 ms, which is why the 401 ms sleep below must make it
        // read as finished.
        ShadowMediaMetadataRetriever.addMetadata(sample.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "400");
        int id = engine.JAVA_SampleLoad("putt.wav");
        assertTrue(id > 0);
        int putt = engine.JAVA_SamplePlay(id, 0, 0.8f, 0f, 1f);
        SoundPool pool = ((PDSound) field(engine, "mSound")).getPool();
        assertTrue(Shadows.shadowOf(pool).wasPathPlayed(sample.getPath()));
        assertEquals(1, engine.JAVA_SampleIsPlaying(putt)); // the sample plays while the music is silent
        SystemClock.sleep(401);
        assertEquals(0, engine.JAVA_SampleIsPlaying(putt));
        // The second argument 1 loops the sample; pause, unpause and stop toggle what
        // JAVA_SampleIsPlaying reports.
        int loop = engine.JAVA_SamplePlay(id, 1, 0.8f, 0f, 1f);
        engine.JAVA_SamplePause(loop);
        assertEquals(0, engine.JAVA_SampleIsPlaying(loop));
        engine.JAVA_SampleUnPause(loop);
        assertEquals(1, engine.JAVA_SampleIsPlaying(loop));
        engine.JAVA_SampleStop(loop);
        assertEquals(0, engine.JAVA_SampleIsPlaying(loop));

        engine.JAVA_MusicPrepare("music/theme", 1);
        engine.JAVA_MusicVolume(0.5f);
        engine.JAVA_MusicStart();
        MediaPlayer music = (MediaPlayer) field(field(engine, "mSound"), "mMusicPlayer");
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        engine.JAVA_MusicStop();
        assertTrue(!music.isPlaying());
        engine.JAVA_MusicPrepare("music/theme", 0); // the next track frees the last one's player
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(music).getState());
        // After the music is paused, the finished one-shot sample still reads 0.
        engine.JAVA_MusicPause();
        assertEquals(0, engine.JAVA_SampleIsPlaying(putt));
    }
}
