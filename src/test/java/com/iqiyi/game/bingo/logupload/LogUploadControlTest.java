/*
 * Checks that a crash report queued during one Bingo start is uploaded during a later
 * startBingo(true), sent to a local HTTPS stub server, and that only the files the server accepted
 * are deleted. Before each test the stub's client SSL factory becomes the JVM-wide
 * HttpsURLConnection default, so uploads reach the stub. After each test the earlier default is
 * put back before the server stops, so later tests in the same JVM use the normal factory again.
 */
package com.iqiyi.game.bingo.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.BingoTest;
import com.iqiyi.game.bingo.stub.LogUploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the uploads
public class LogUploadControlTest {
    /**
     * Collects each upload it receives as a JSON object in its received list.
     */
    private final LogUploadServer server = new LogUploadServer();
    private SSLSocketFactory defaultFactory;

    @Before // in the test's environment, where Conscrypt is off
    public void startServer() throws Exception {
        server.start();
        // The default factory is static state shared by the whole JVM, so it is saved here and
        // restored in stopServer.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop();
    }

    @Test
    public void nextStartOnWifiUploadsReportsAndDeletesOnlyAccepted() throws Exception {
        String dir = BingoTest.startBingo(false);
        File crash = new File(dir, "1.0-main-20261213-020000.jca");
        Files.write(crash.toPath(), "java.lang.RuntimeException: lost\n".getBytes());
        // Turns the raw crash log into a pending report, which the second start should upload.
        Bingo.getInstance().postCrashReport("main", crash.getPath());
        File rejected = new File(dir, "bad_1_to_upload.jca");
        // A pending-style file whose JSON has a log_name but no log_content. The test expects it
        // to stay on disk, as an upload that was not accepted.
        Files.write(rejected.toPath(), "{\"log_name\":\"no content\"}".getBytes());

        BingoTest.startBingo(true);

        // The upload runs in the background. This polls up to 100 times at 100 ms (about 10 s)
        // until no pending .jca contains "lost", then waits 200 ms more before asserting.
        for (int i = 0; i < 100 && BingoTest.pending(dir, ".jca").contains("lost"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        // Exactly one upload was recorded, and its content and bug_type show it is the crash log.
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0).get("log_content").getAsString().contains("RuntimeException: lost"));
        assertEquals("java_crash", server.received.get(0).get("bug_type").getAsString());
        String[] left = new File(dir).list();
        assertTrue(String.join(",", left), rejected.exists() && !crash.exists());
        // Apart from the rejected file, no .jca remains, so both the raw crash log and its pending
        // copy were removed.
        for (String name : left) {
            assertTrue(name, !name.endsWith(".jca") || name.equals(rejected.getName()));
        }
    }
}
