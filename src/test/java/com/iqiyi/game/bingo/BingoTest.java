/*
 * Exercises the Bingo crash reporter under Robolectric as a fresh process each time. startBingo
 * clears Bingo's singletons and the default uncaught exception handler, then sets the network to
 * wifi or none. It fills CrashReportParams, calls Bingo.init and returns the upload directory.
 * pending joins the contents of every file there whose name ends in "_to_upload" plus an
 * extension, and the crash tests read the packaged reports through it. Because init installs a
 * process-wide handler, the handler found when the test instance was built is put back after each
 * test.
 */
package com.iqiyi.game.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.AnrHandler;
import com.iqiyi.game.bingo.crashreporter.JavaThreadCrashHandler;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.stub.LogUploadServer;
import com.iqiyi.game.bingo.stub.ShadowNativeCrashHandler;
import com.iqiyi.game.bingo.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class BingoTest {
    /**
     * Captured when JUnit builds the test instance, before startBingo replaces the handler.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /** A fresh process: Bingo's singletons forgotten, then started as BasePlatform.initBingoSDK does. */
    public static String startBingo(boolean wifi) {
        // These classes keep their singleton in a static "instance" field, while Bingo uses
        // "mInstance". Nulling them makes init build everything anew.
        for (Class<?> c : new Class<?>[] {NativeCrashHandler.class, AnrHandler.class, StorageConfigMgr.class,
                CrashReportParams.class, JavaThreadCrashHandler.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(Bingo.class, "mInstance", null);
        Thread.setDefaultUncaughtExceptionHandler(null); // no crash handler left by an earlier start
        // Native calls recorded by earlier starts are cleared, so calls.get(0) is this start's
        // initNative.
        ShadowNativeCrashHandler.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With wifi true, a connected wifi NetworkInfo is active; with false, there is no active
        // network at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Each setter returns the params object, so the report fields are filled in one chain
        // before init reads them.
        CrashReportParams.getInstance().setGame_id2("1234").setQiyi_id("q1").setQd_source("0").setSdk_mver("7.4.0")
                .setProduct_type("game");
        Bingo.getInstance().init(app);
        return StorageConfigMgr.getInstance().getBingoUploadDir();
    }

    public static String pending(String dir, String ext) throws Exception {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null when the directory is missing, and the loop would then throw
        // NullPointerException.
        for (File f : new File(dir).listFiles()) {
            // For example, "a_to_upload.jca" matches ".jca", while a finished "crash1.nca" without
            // the suffix is skipped.
            if (f.getName().endsWith("_to_upload" + ext)) {
                sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    @Test
    public void initMakesDirsReadsPolicyAndInstallsHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        // The reportLimit of 3 stored before start shows up as the fourth argument of initNative,
        // after the upload dir with a trailing slash.
        app.getSharedPreferences("crash_policy", 0).edit().putInt("reportLimit", 3).commit();
        String dir = startBingo(false);
        assertTrue(new File(dir).isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof JavaThreadCrashHandler);
        List<Object> init = ShadowNativeCrashHandler.calls.get(0);
        assertEquals(Arrays.<Object>asList("initNative", 35, dir + "/", 3), init.subList(0, 4));
        // The ninth argument names the Java callback that native code calls when it reports a
        // crash.
        assertEquals("nativeCallback", init.get(8));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the ping-back
    public void javaCrashOnThreadIsWrittenPackagedAndPingedBack() throws Exception {
        LogUploadServer server = new LogUploadServer();
        server.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HTTPS clients are pointed at the server's socket factory so the ping-back can reach it.
        // The old factory is restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        try {
            String dir = startBingo(false);
            // The thread's name is set so the report can be checked for it, along with the
            // message.
            Thread t = new Thread(() -> { throw new IllegalStateException("boom on worker"); }, "worker-1");
            t.start();
            t.join();
            String json = pending(dir, ".jca");
            assertTrue(json, json.contains("\"bug_type\":\"java_crash\"") && json.contains("boom on worker")
                    && json.contains("worker-1"));
            assertEquals(1, server.pingBacks.size());
            assertEquals("java_crash", server.pingBacks.get(0).get("bug_type"));
            // After a ping-back succeeds, the bingo_pingback folder is missing or empty, so
            // nothing is waiting to be resent.
            String[] unsent = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bingo_pingback").list();
            assertTrue(unsent == null || unsent.length == 0);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop();
        }
    }

    @Test
    public void nativeCrashFileIsCompletedAndPackaged() throws Exception {
        String dir = startBingo(true);
        File crash = new File(dir, "crash1.nca");
        // The file is written before the callback, and the callback completes and packages it.
        Files.write(crash.toPath(), "signal 11 (SIGSEGV), fault addr 0x0\n".getBytes());
        NativeCrashHandler.nativeCallback(crash.getPath(), false, android.os.Process.myPid(), "main");
        String json = pending(dir, ".nca");
        // The packaged report keeps the file's signal line and gains a Java backtrace section.
        assertTrue(json, json.contains("\"bug_type\":\"native_crash\"") && json.contains("SIGSEGV")
                && json.contains("Java Backtrace"));
    }

    @Test
    public void nativeCrashesWithin15sOrPastDailyLimitAreDropped() throws Exception {
        String dir = startBingo(true);
        // The daily counter file is named with today's date.
        File counter = new File(dir, "native_report_info_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        File first = new File(dir, "first.nca");
        File second = new File(dir, "second.nca");
        Files.write(first.toPath(), "crash one\n".getBytes());
        Files.write(second.toPath(), "crash two\n".getBytes());
        NativeCrashHandler.nativeCallback(first.getPath(), false, 1, "t");
        NativeCrashHandler.nativeCallback(second.getPath(), false, 1, "t");
        // The second crash comes within 15 seconds of the first, so its file is deleted and never
        // packaged. The counter still reads 2.
        assertFalse(second.exists());
        assertFalse(pending(dir, ".nca").contains("crash two"));
        assertTrue(Files.readAllLines(counter.toPath()).get(0).equals("2"));

        String longAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        // Rewriting the counter as 50 with a time a minute back clears the 15-second window. The
        // count alone now drops the third crash.
        Files.write(counter.toPath(), ("50\n" + longAgo + "\n").getBytes());
        File third = new File(dir, "third.nca");
        Files.write(third.toPath(), "crash three\n".getBytes());
        NativeCrashHandler.nativeCallback(third.getPath(), false, 1, "t");
        assertFalse(third.exists());
        assertFalse(pending(dir, ".nca").contains("crash three"));
    }

    @Test
    public void contentIsWrittenFromTheOriginFile() throws Exception {
        File origin = File.createTempFile("origin", ".log");
        File target = File.createTempFile("target", ".log");
        Files.write(origin.toPath(), "line one\nline two\n".getBytes());
        Files.write(target.toPath(), "old".getBytes());
        FileUtils.writeContentFromFile(target.getPath(), origin.getPath());
        // The target's earlier "old" content is gone, so the copy replaces rather than appends.
        assertEquals("line one\nline two\n", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
