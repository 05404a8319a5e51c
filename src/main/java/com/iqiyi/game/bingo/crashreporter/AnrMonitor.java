/*
 * Detects main-thread stalls using two loops, then waits for the system's stack trace dump before
 * reporting. A heartbeat runnable on the main looper stamps lastTime every TIMEPERIOD. A watchdog
 * task on a Timer thread compares the clock with that stamp at the same period; a gap above
 * TIMEOUT sets hasAnrOccurred and starts a shell running logcat. A reader thread scans that output
 * and calls callback.onANR with the main thread only after the dump is reported. When the main
 * thread runs again, the heartbeat clears the flag and, after enough further ticks, destroys the
 * logcat process.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detects main thread stalls and, once one is seen, watches logcat for the ANR stack trace dump.
 */
public class AnrMonitor {
    static Callback callback = null;

    static Handler watchHandler;
    static Process watchProcess;
    /**
     * -1 means the heartbeat has not run yet, so the watchdog skips its checks until the first
     * main-thread tick.
     */
    static volatile long lastTime = -1;
    static Timer watchTimer = new Timer();

    public static final long TIMEOUT = 3000;
    public static final long TIMEPERIOD = 500;

    /**
     * Set by the watchdog when it finds a stall, so logcat is started once per stall; the next
     * heartbeat tick clears it.
     */
    static boolean hasAnrOccurred = false;
    /**
     * Counts heartbeat ticks; the watchdog resets it to 0 when it detects a stall.
     */
    static int anrHandleTimeSpend = 0;
    public static final int DELAY_KILL_LOGCAT_TIMES = 8;//kill logcat if about TIMEPERIOD * DELAY_KILL_LOGCAT_TIMES from anr happen

    public interface Callback {
        void onANR(Thread mainThread);
    }

    /**
     * Each call posts another heartbeat and schedules another watchdog task on the shared timer.
     */
    public static void init(Callback cb) {
        callback = cb;
        watchHandler = new Handler(Looper.getMainLooper());
        watchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.d("main thread refresh" + anrHandleTimeSpend);
                anrHandleTimeSpend++;
                // Example: with TIMEPERIOD 500, the ninth tick after a reset (about 4.5 s of
                // main-thread progress) exceeds 8 and kills logcat; killLogcat does nothing when
                // no process exists.
                if (anrHandleTimeSpend > DELAY_KILL_LOGCAT_TIMES) {
                    killLogcat();
                    anrHandleTimeSpend = 0;
                }
                hasAnrOccurred = false;
                lastTime = SystemClock.elapsedRealtime();
                watchHandler.postDelayed(this, TIMEPERIOD);
            }
        }, TIMEPERIOD);

        watchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!hasAnrOccurred && lastTime != -1) {
                    long curTime = SystemClock.elapsedRealtime();
                    AppLog.d("main thread executes " + (curTime - lastTime));
                    // Example: lastTime 10000 and curTime 13500 give a gap of 3500, which is above
                    // 3000, so a stall is reported.
                    if (curTime - lastTime > TIMEOUT) {
                        hasAnrOccurred = true;
                        anrHandleTimeSpend = 0;
                        startLogcat();
                    }
                }
            }
        }, TIMEPERIOD, TIMEPERIOD);
    }

    static synchronized void killLogcat() {
        AppLog.d("AnrMonitor　killLogcat");
        if (watchProcess != null) {
            watchProcess.destroy();
            watchProcess = null;
        }
    }

    /**
     * Shares the class lock with killLogcat, so starting and destroying the process cannot
     * interleave; the null check stops a second logcat while one is running.
     */
    static synchronized void startLogcat() {
        if (watchProcess == null) {
            AppLog.d("AnrMonitor　startLogcat");
            try {
                watchProcess = Runtime.getRuntime().exec("sh");
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(watchProcess.getOutputStream()));
                final BufferedReader br = new BufferedReader(new InputStreamReader(watchProcess.getInputStream()));

                // Clearing the buffer first keeps older signal-3 and trace lines from matching
                // this stall.
                bw.write("logcat -c\n");
                bw.flush();
                // Raw format prints only the message text, which is what lets the exact equals
                // comparison below match.
                bw.write("logcat -v raw\n");
                bw.flush();

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            boolean signalSeen = false;
                            String line;
                            while ((line = br.readLine()) != null) {
                                if (line.contains("reacting to signal 3")) {
                                    signalSeen = true;
                                    AppLog.d("AnrMonitor reacting-to-signal-3");
                                }

                                // Both lines must appear in this order; the loop stops after the
                                // first report, and the process stays alive until killLogcat.
                                if (signalSeen && line.equals("Wrote stack traces to '/data/anr/traces.txt'")) {
                                    AppLog.d("AnrMonitor　startLogcat　Wrote stack traces");
                                    callback.onANR(Looper.getMainLooper().getThread());
                                    break;
                                }
                            }
                        } catch (Exception expected) {

                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
