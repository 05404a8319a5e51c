/*
 * Installs one shared handler as the process default and keeps the handler it replaced. On a crash
 * it writes a report file named from the app version, the process and the time, and asks Bingo to
 * post it. It then always chains to the earlier handler, so the system's own crash handling still
 * runs. Nothing is caught until init runs.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.content.Context;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Catches uncaught Java exceptions on any thread: writes the .jca report into bingo_report, hands it
 * to Bingo.postCrashReport, then passes the exception on to the handler it replaced.
 */
public class JavaThreadCrashHandler implements Thread.UncaughtExceptionHandler {
    private static JavaThreadCrashHandler instance = null;
    private Context mContext;
    private String mProcessName;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized JavaThreadCrashHandler getInstance() {
        if (instance == null) {
            instance = new JavaThreadCrashHandler();
        }
        return instance;
    }

    public synchronized void init(Context context, String processName) {
        // Only the first init with a non-null context installs the handler; later calls are
        // ignored, which also keeps the handler from chaining to itself.
        if (mContext != null || context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        mProcessName = processName;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing or posting, even an Error, is swallowed so that the chain
        // below still runs.
        try {
            String file = writeReport(thread, ex);
            if (file != null) {
                Bingo.getInstance().postCrashReport(mProcessName, file);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the trace goes only to stderr.
            ex.printStackTrace();
        }
    }

    private String writeReport(Thread thread, Throwable ex) {
        // Uses the default locale and time zone. At one-second precision, two crashes of one
        // process in the same second get the same name, and the later report overwrites the
        // earlier one.
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        String name = CrashReporterUtils.getPackageVersion(mContext) + "-" + mProcessName + "-" + date
                + StorageConfigMgr.FILE_POSTFIX_JAVA_CRASH;
        File file = new File(StorageConfigMgr.getInstance().getBingoUploadDir(), name);
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(file));
            out.println(">>> Java Crash <<<");
            out.println("Process: " + mProcessName);
            out.println("Thread: \"" + thread.getName() + "\" id=" + thread.getId());
            ex.printStackTrace(out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLog.e("write java crash report failed: " + e);
            // Null tells uncaughtException to skip posting.
            return null;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
