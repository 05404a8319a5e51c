/*
 * Detects ANRs in this app and writes a report file that is handed to Bingo.handleCrash. init
 * chooses one of three detectors. Before Lollipop a FileObserver watches /data/anr. Otherwise a
 * polling ANRLoopRunnable is used when Bingo exposes a trace file, and an AnrMonitor callback when
 * it does not. Every detector ends in handleTraceFile, which throttles using a daily counter file,
 * keeps only traces for this process or package, skips repeated stacks and calls
 * constructAnrLogFile to build the report. init must run first, because handleTraceFile relies on
 * mContext, mCrashFileDir and the stored names.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.FileObserver;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.utils.AppLog;
import com.iqiyi.game.bingo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnrHandler {
    /**
     * Prefix of the per-day counter file in mCrashFileDir; the current day, formatted by
     * formatter, is appended, so the count starts over each calendar day.
     */
    public static final String REPORT_TAG ="anr_report_info_";
    public Context mContext;
    private static AnrHandler instance = null;
    public String mCrashFileDir;
    /**
     * Date-only pattern used in counter file names; delCrashInfoFile compares file-name endings
     * with it.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Pattern for the second line of the counter file, which holds the time of the last report.
     */
    private DateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays -1 until getCrashInfo loads it from the counter file.
     */
    private int crashCount = -1;
    private Date lastCrashTime = null;
    /**
     * handleTraceFile reports while the stored count is <= this limit; with the default 50, counts
     * 0 through 50 pass, so a day gets up to 51 reports.
     */
    private int reportLimit = 50;
    /**
     * Passed to logcat as -t, the number of recent lines dumped from the main and events buffers.
     */
    private int logSize = 200;
    /**
     * A trace's app name or a broadcast's process name must equal this or mPackageName for a
     * report to be made.
     */
    private String mProcessName = "";
    private String mPackageName = "";

    // observe anr directory
    protected FileObserver fileObserver;
    // or observe anr file
    protected ANRLoopRunnable anrLoopRunnable;

    /**
     * Stack of the last reported trace; the same trace reached again through another route is then
     * ignored.
     */
    protected String mLastAnrStack = "";

    private AnrHandler() {
    }

    /**
     * Creates the singleton lazily; being synchronized means concurrent first callers get the same
     * object.
     */
    public static synchronized AnrHandler getInstance() {
        if (instance == null) {
            instance = new AnrHandler();
        }
        return instance;
    }

    /**
     * The limits are assigned before delegating, so they change even if the handler is already
     * initialized.
     */
    public synchronized void init(Context ctx, String procName, int limit, int logsize) {
        reportLimit = limit;
        logSize = logsize;
        init(ctx, procName);
    }

    public synchronized void init(Context ctx, String procName) {
        // A non-null mContext marks the handler as initialized. A null ctx leaves it
        // uninitialized, so a later call can still succeed.
        if (mContext != null) {
            AppLog.i("initCrashReporter: crash reporter already initialized!");
            return;
        }
        if (ctx == null) {
            return;
        }

        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        mContext = ctx.getApplicationContext();

        mPackageName = mContext.getPackageName();
        mProcessName = procName;

        mCrashFileDir = StorageConfigMgr.getInstance().getBingoUploadDir();
        // Clears counter files from earlier days, leaving only today's file.
        getInstance().delCrashInfoFile(mCrashFileDir);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startObserveAnrFiles(); // for old versions
        } else {
            File traceFile = Bingo.getInstance().getTraceFile();
            AppLog.d("readable file:" + (traceFile == null ? "" : traceFile.getAbsolutePath()));
            if (traceFile != null) {
                startLoopAnrFile();
            } else {
                // This route passes mProcessName as procName. Even with no readable trace,
                // handleTraceFile then reaches its process-name branch and dumps live Java stacks.
                AnrMonitor.init(new AnrMonitor.Callback() {
                    @Override
                    public void onANR(Thread thread) {
                        handleTraceFile(Bingo.getInstance().getTraceFile(), mProcessName);
                    }
                });
            }
        }
    }

    /**
     * Creates and starts the observer on a new thread. It fires only on CLOSE_WRITE, when a writer
     * closes a file in /data/anr.
     */
    private void startObserveAnrFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileObserver = new FileObserver("/data/anr/",
                        FileObserver.CLOSE_WRITE) {
                    Timer timer = null;
                    long lastModifyTime;

                    @Override
                    public void onEvent(int event, String path) {
                        AppLog.d("onEvent event:"
                                + event + "path:" + path);
                        if (path != null) {
                            // The event path is relative to the watched directory, and names
                            // without "trace" are ignored.
                            final String observeTracePath = "/data/anr/" + path;
                            if (!observeTracePath.contains("trace")) {
                                AppLog.d
                                    ("not anr file " + observeTracePath);
                                return;
                            }
                            // One timer per observer; events arriving while it runs are dropped.
                            // From one second on, it checks the modification time every second and
                            // handles the file at the first tick that sees no change. Example: if
                            // the first check finds a change, lastModifyTime is updated and the
                            // file is handled at two seconds if it stayed the same.
                            if (timer == null) {
                                // handle the trace file once it has stopped changing
                                timer = new Timer();
                                lastModifyTime = new File(observeTracePath).lastModified();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        long curModifyTime = new File(observeTracePath)
                                            .lastModified();
                                        AppLog.d("onEvent check: " +
                                            "curModifyTime=" + curModifyTime +
                                            " lastModifyTime=" + lastModifyTime);
                                        if (curModifyTime == lastModifyTime) {
                                            handleTraceFile(new
                                                    File(observeTracePath), "");
                                            timer.cancel();
                                            timer = null;
                                        } else {
                                            lastModifyTime = curModifyTime;
                                        }
                                    }
                                }, 1000, 1000);
                            } else {
                                return;
                            }
                        }
                    }
                };
                // Exceptions from startWatching are logged, and the observer then delivers no
                // events.
                try {
                    fileObserver.startWatching();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }).start();
    }

    private void startLoopAnrFile() {
        // Keeps a second init path from starting another polling thread.
        if (anrLoopRunnable != null) {
            AppLog.d("Loop detect thread is already running.");
            return;
        }
        // The unreadable and missing-file callbacks do nothing; on an ANR only the detected file
        // is passed on, with an empty procName.
        anrLoopRunnable = new ANRLoopRunnable(
                new IDetectCallback() {
                    @Override
                    public void onFileCannotRead() {
                    }

                    @Override
                    public void onFileNotExist() {
                    }

                    @Override
                    public void onANR(File detectedAnrPath, boolean isa, long currentTime) {
                        AppLog.d("onANR detected path:" + detectedAnrPath);
                        handleTraceFile(detectedAnrPath, "");
                    }
                });
        new Thread(anrLoopRunnable).start();
    }

    /**
     * Reloads the counter from disk on each call, then reports only if at least 15 s have passed
     * since the last report and the count is within reportLimit. Example: a report 10 s ago logs
     * "frequent anr". Every path returns 0.
     */
    protected synchronized int handleTraceFile(File tracePath, String procName) {
        getInstance().getCrashInfo();
        int count = getInstance().crashCount;
        Date time = getInstance().lastCrashTime;
        Date curTime = new Date();

        // abs measures the gap as a distance, so a clock set back still needs 15 s between
        // reports.
        if ((time == null || Math.abs(curTime.getTime() - time.getTime()) >=
                15000L) &&
                count <= getInstance().reportLimit) {

            String intentLogPath = "";
            if (tracePath != null) {
                intentLogPath = tracePath.getAbsolutePath();
                // If parsing yields null, intentLogPath keeps the path and the raw trace file is
                // copied without the app or duplicate checks.
                TracesItem tracesItem = TracesParser.parse(tracePath.getAbsolutePath());
                AppLog.d("trace item:" + tracesItem);

                if (null != tracesItem){
                    String app = tracesItem.getApp();
                    AppLog.d("--app :" + app);
                    // A trace naming another app is not copied; only traces for this process or
                    // package are reported and checked for duplicates.
                    if (app.equals(mProcessName) || app.equals(mPackageName)){
                        String anrStack = tracesItem.getStack();
                        AppLog.d("ANR at current process...");
                        // mLastAnrStack is updated only after this check, so the first copy of a
                        // stack is reported and later copies are skipped.
                        if (TextUtils.isEmpty(anrStack) || mLastAnrStack.equals(anrStack)) {
                            AppLog.d("info insufficient or duplicate, ignore...");
                            return 0;
                        }
                        intentLogPath = tracePath.getAbsolutePath();
                        mLastAnrStack = anrStack;
                    } else {
                        // A trace for another app is cleared here, so it can still be reported
                        // only through the procName branch below.
                        intentLogPath = "";
                    }
                }
            }
            if (!TextUtils.isEmpty(intentLogPath)) {
                String logPath = constructAnrLogFile(intentLogPath);
                Bingo.getInstance().
                        handleCrash(mContext, mPackageName,
                                LogUploadControl.BUG_TYPE_ANR, logPath);
            }else if (!TextUtils.isEmpty(procName) &&
                    (procName.equals(mProcessName)
                            || procName.equals(mPackageName))) { //ANRApplicationNotResponding
                // With an empty trace path, constructAnrLogFile writes live thread stacks instead
                // of a trace copy.
                String logPath = constructAnrLogFile(intentLogPath);
                Bingo.getInstance().
                        handleCrash(mContext, mPackageName,
                        LogUploadControl.BUG_TYPE_ANR, logPath);
            } else {
                return 0;
            }
            {
                // Adds one to the count read by getCrashInfo and stores it with curTime, which
                // becomes lastCrashTime for the next throttle check.
                count = getInstance().crashCount;
                count += 1;
                getInstance().saveCrashInfo(count, curTime);
            }
        } else {
            AppLog.d("frequent anr,ignore");
            return 0;
        }
        return 0;
    }

    /**
     * The report is named version-process-yyyyMMdd-HHmmss.anr in mCrashFileDir, so two reports in
     * the same second share a name. Exceptions are caught and logged, and the path is returned
     * even when writing stopped early.
     */
    protected String constructAnrLogFile(String traceFilePath) {
        AppLog.d("constructAnrLogFile:" + traceFilePath);
        FileOutputStream out = null;

        String version = CrashReporterUtils.getPackageVersion(mContext);
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String date = formatter.format(new Date());
        String crashFileName = version + "-" + mProcessName +"-" + date + ".anr";

        String logPath = mCrashFileDir + File.separator + crashFileName;
        try {
            out = new FileOutputStream(logPath);
            // A non-empty path means the trace file is copied as is; otherwise stacks are dumped
            // from the running JVM.
            if (!TextUtils.isEmpty(traceFilePath)) {
                //ANR快照
                AppLog.d("get from traceFilePath");
                FileUtils.writeFileWithOutputStream(out, traceFilePath);
            } else {
                //ANRApplicationNotResponding
                AppLog.d("get stack from Java Backtrace");
                // Main Thread
                out.write("\n>>> Java Backtrace <<<\n".getBytes());
                // The main thread is written first; getAllStackTraces below includes it again
                // along with every other live thread.
                Thread mainThread = Looper.getMainLooper().getThread();
                out.write(("\nMain Thread:\"" + mainThread.getName() + "\" state:" +
                        mainThread.getState() + " >>STACK<<:\n").getBytes());
                for (StackTraceElement ste : mainThread.getStackTrace()) {
                    out.write((ste.getClassName() + "." + ste.getMethodName() + " (" +
                            ste.getFileName() + ":" +
                            ste.getLineNumber() + ")\n").getBytes());
                }
                // Other Threads
                Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
                for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
                    Thread currThread = entry.getKey();
                    out.write(("\nThread name:\"" + currThread.getName() + "\" state:" +
                            currThread.getState() + " >>STACK<<:\n").getBytes());
                    for (StackTraceElement ste : entry.getValue()) {
                        out.write((ste.getClassName() + "." + ste.getMethodName() + "(" +
                                ste.getFileName() + ":" + ste.getLineNumber() + ")\n").getBytes());
                    }
                }
            }
            out.write("\n>>> Bingo Info <<<\n".getBytes());

            // Only the hash of the first signing certificate is written.
            Signature[] sigs = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature sig = sigs[0];
            out.write(("Signature: " + sig.hashCode() + "\n").getBytes());

            // ps -t lists the threads of this process id; stderr is merged so errors land in the
            // report too.
            String pid = String.valueOf(android.os.Process.myPid());
            Process logcatProcess = new ProcessBuilder().command("ps",
                    "-t", pid).redirectErrorStream(true).start();
            out.write("\n>>> Threads <<<\n".getBytes());
            FileUtils.writeLogWithFileOutputStream(out, logcatProcess.getInputStream());

            // -d dumps and exits, -t limits output to the last logSize lines, and *:D keeps Debug
            // level and above for all tags.
            logcatProcess = new ProcessBuilder().command("/system/bin/logcat", "-v",
                    "threadtime", "-t", String.valueOf(logSize), "-d", "*:D")
                    .redirectErrorStream(true).start();
            out.write("\n>>> Logcat <<<\n".getBytes());
            FileUtils.writeLogWithFileOutputStream(out, logcatProcess.getInputStream());

            // Same dump, taken from the events buffer.
            logcatProcess = new ProcessBuilder().command("/system/bin/logcat", "-v",
                    "threadtime", "-b", "events", "-t",
                    String.valueOf(logSize), "-d").redirectErrorStream(true).start();
            out.write("\n>>> Events <<<\n".getBytes());
            FileUtils.writeLogWithFileOutputStream(out, logcatProcess.getInputStream());

            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logPath;
    }

    /**
     * The counter file has two lines: the count, then the last report time. A newly created file
     * resets both to zero or null. If createNewFile returns false, the existing file is read
     * instead.
     */
    private void getCrashInfo() {
        String fileDate = formatter.format(new Date());
        File file = new File(mCrashFileDir + File.separator + REPORT_TAG + fileDate);
        if (!file.exists()) {
            try {
                boolean isSuccess = file.createNewFile();
                if (isSuccess) {
                    AppLog.d("文件>>>" + file
                            .getAbsolutePath() + "创建成功");
                    crashCount = 0;
                    lastCrashTime = null;
                    return;
                }
            } catch (IOException e) {
                crashCount = 0;
                lastCrashTime = null;
                return;
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String count = reader.readLine();
            String lastTime = reader.readLine();
            // A missing or malformed time line makes parse throw, and the catch resets the count
            // to zero.
            if (!TextUtils.isEmpty(count) && !TextUtils.isEmpty(count)) {
                try {
                    Date date = timeFormatter.parse(lastTime);
                    crashCount = Integer.parseInt(count);
                    lastCrashTime = date;
                    return;
                } catch (Exception e) {
                    crashCount = 0;
                    lastCrashTime = null;
                    return;
                }
            } else {
                crashCount = 0;
                lastCrashTime = null;
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a read error; crashCount and lastCrashTime keep their earlier values
        // and the file is removed, so the next call creates a new one.
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites today's counter file with the count and time on two lines; the file name uses
     * today's date, not lasttime.
     */
    private synchronized boolean saveCrashInfo(int count, Date lasttime) {
        boolean isSaveSuccess = false;
        String fileDate = formatter.format(new Date());
        File file = new File(mCrashFileDir + File.separator + REPORT_TAG + fileDate);
        if (!file.exists()) {
            try {
                boolean isSuccess = file.createNewFile();
                if (isSuccess) {
                    AppLog.d("文件>>>" + file.getAbsolutePath() + "创建成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            String countStr = String.valueOf(count) + "\n";
            out.write(countStr.getBytes());

            String timeStr = timeFormatter.format(lasttime) + "\n";
            out.write(timeStr.getBytes());
            out.flush();

            isSaveSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.d("isSaveSuccess = " + isSaveSuccess);
        AppLog.d("Count" + count + " time:" + timeFormatter.format(lasttime));
        return isSaveSuccess;
    }

    /**
     * Deletes every file whose path contains REPORT_TAG but does not end with today's date,
     * leaving only today's counter.
     */
    private void delCrashInfoFile(String filepath) {
        String fileDate = formatter.format(new Date());
        try {
            File root = new File(filepath);
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    if(file.getAbsolutePath().contains(REPORT_TAG) &&
                            !file.getAbsolutePath().endsWith(fileDate)) {
                        file.delete();
                        AppLog.d("delete file = " + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the process name from the "processName" extra, so handleTraceFile reports only when it
     * names this process or package.
     */
    private class AnrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String procName = intent.getStringExtra("processName");
            AppLog.d("ANR at process:" + procName);
            handleTraceFile(Bingo.getInstance().getTraceFile(), procName);
        }
    }
}
