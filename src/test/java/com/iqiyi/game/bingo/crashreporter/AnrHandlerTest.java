/*
 * Feeds AnrHandler.handleTraceFile temporary traces files and checks what appears in the Bingo
 * directory that BingoTest.startBingo returns: a pending ".anr" report and the per-day
 * "anr_report_info_" count file. Three inputs are covered: a trace of the app's own process, which
 * is parsed and reported; a file TracesParser cannot parse, which is reported as raw text; and a
 * trace whose Cmd line names a different process, which is neither reported nor counted. Each test
 * calls startBingo before it writes any files.
 */
package com.iqiyi.game.bingo.crashreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.game.bingo.BingoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AnrHandlerTest {
    /**
     * One process block between the "----- pid" and "----- end" lines, in the form TracesParser
     * reads: a Cmd line naming the process, then two threads, the first being the blocked main
     * thread whose Golf.onTouch frame the first test expects in the report.
     */
    private static final String TRACES = "\n----- pid 4242 at 2026-12-13 02:00:00 -----\n"
            + "Cmd line: com.bradaza.golfclash\n\nDALVIK THREADS (2):\n"
            + "\"main\" prio=5 tid=1 Blocked\n  at com.bradaza.golfclash.Golf.onTouch(Golf.java:88)\n"
            + "  at android.os.Looper.loop(Looper.java:193)\n\n"
            + "\"Signal Catcher\" daemon prio=5 tid=3 Runnable\n  at x.y(z.java:1)\n\n----- end 4242 -----\n";

    /**
     * Day stamp used as the suffix of the per-day count files. A run that crosses midnight between
     * writing a file and reading it back would look for a different file.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void anrFromTracesIsWrittenAndPackagedWithItsOwnCount() throws Exception {
        String dir = BingoTest.startBingo(false);
        // today's native count is at its limit: ANR reports keep their own count
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Two lines, a count then a timestamp. The anr count is asserted as 1 below, so the anr
        // count did not start from this 50.
        Files.write(new File(dir, "native_report_info_" + today()).toPath(), ("50\n" + now + "\n").getBytes());
        File traces = write(TRACES);

        // The tests read the report and the count straight after this call, with no waiting.
        AnrHandler.getInstance().handleTraceFile(traces, "");

        // Returns the pending report text for the suffix, or "" when there is none, as the third
        // test relies on.
        String json = BingoTest.pending(dir, ".anr");
        assertTrue(json, json.contains("\"bug_type\":\"anr\"") && json.contains("Golf.onTouch(Golf.java:88)"));
        // The first line of the anr count file is the number of ANR reports written today: one.
        assertEquals("1", Files.readAllLines(new File(dir, "anr_report_info_" + today()).toPath()).get(0));
    }

    @Test
    public void tracesThatDoNotParseAreStillReportedAsTheyAre() throws Exception {
        String dir = BingoTest.startBingo(false);
        File traces = write("no process block here\n");
        // Confirms that the input really does not parse, while the standard TRACES does, so the
        // report below comes from the path that handles an unparsed file.
        assertNull(TracesParser.parse(traces.getPath()));
        assertEquals("com.bradaza.golfclash", TracesParser.parse(write(TRACES).getPath()).getApp());

        AnrHandler.getInstance().handleTraceFile(traces, "");

        assertTrue(BingoTest.pending(dir, ".anr").contains("no process block here"));
    }

    @Test
    public void anotherAppsTraceIsNotReportedNorCounted() throws Exception {
        String dir = BingoTest.startBingo(false);

        // Only the Cmd line differs from TRACES, so the process name alone decides the outcome.
        AnrHandler.getInstance().handleTraceFile(write(TRACES.replace("Cmd line: com.bradaza.golfclash",
                "Cmd line: com.other.app")), "");

        assertEquals("", BingoTest.pending(dir, ".anr"));
        // File.length gives 0 both for a missing file and for an empty one, so either case passes.
        assertEquals(0, new File(dir, "anr_report_info_" + today()).length());
    }

    private static File write(String text) throws Exception {
        // Created in the default temp directory and not deleted afterwards.
        File f = File.createTempFile("traces", ".txt");
        Files.write(f.toPath(), text.getBytes());
        return f;
    }
}
