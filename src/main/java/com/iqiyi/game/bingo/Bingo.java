/*
 * Process-wide crash reporting singleton. init records package, process and app version into the
 * shared CrashReportParams, prepares storage config and resends earlier pingbacks. It then loads
 * the crash policy from shared preferences and starts the Java, native and ANR handlers, posting
 * leftover crash files when Wi-Fi is on. The crash entry points all go through handleCrash, which
 * tags the bug type, reads the crash file into a LogUploadInfo for gzip upload and sends a
 * pingback. init must run first, because the post methods use the stored mContext.
 */
package com.iqiyi.game.bingo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.AnrHandler;
import com.iqiyi.game.bingo.crashreporter.CrashReporterUtils;
import com.iqiyi.game.bingo.crashreporter.JavaThreadCrashHandler;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.logupload.LogUploadInfo;
import com.iqiyi.game.bingo.pingback.BingoPingBack;
import com.iqiyi.game.bingo.pingback.PingBackController;
import com.iqiyi.game.bingo.utils.AppLog;
import com.iqiyi.game.bingo.utils.NetworkUtil;
import com.iqiyi.game.bingo.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Bingo {
    public static final String SDK_VERSION = "1.5.3.1";
    /**
     * Lazily created single instance, guarded by mObj in getInstance.
     */
    protected static Bingo mInstance = null;
    protected static Object mObj = new Object();
    /**
     * Application context, set once by init; a non-null value also makes later init calls return
     * early.
     */
    protected Context mContext = null;
    /**
     * Becomes true only after initCrashHandler has started the handlers.
     */
    protected boolean bInit = false;
    private static boolean bSupportJavaThreadReport = true;
    /**
     * This flag and the next gate native and ANR handler setup in initCrashHandler.
     */
    private static boolean bSupportNativeReport = true;
    private static boolean bSupportAnrReport = true;
    public static final int NO_REPORT = 0;
    public static final int REPORT_NO_LOG = 1;
    public static final int MICRODUMP = 2;
    public static final int MINIDUMP = 3;
    public static final int NORMAL_REPORT = 4;
    /**
     * Defaults of NORMAL_REPORT, 50 and 200; getCrashPolicy overwrites them from preferences
     * before they are passed to the native and ANR handlers.
     */
    public int policy = 4;
    public int max_count = 50;
    public int log_size = 200;

    protected Bingo() {
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once built, and the second test
     * inside the lock stops two racing threads from each creating an instance.
     */
    public static Bingo getInstance() {
        if (mInstance == null) {
            synchronized (mObj) {
                if (mInstance == null) {
                    mInstance = new Bingo();
                }
            }
        }
        return mInstance;
    }

    /**
     * Tries three paths in order and returns the first that is a readable regular file: the shared
     * traces.txt, a per-process traces_<process>.txt, then the path printed by getprop for
     * dalvik.vm.stack-trace-file. Returns null if none qualifies.
     */
    public File getTraceFile() {
        String anrFileName = "/data/anr/traces.txt";

        File fileAnr = new File(anrFileName);
        boolean isFile = fileAnr.isFile();
        boolean canRead = fileAnr.canRead();

        if (isFile && canRead) {
            AppLog.d("getTraceFile ok " + fileAnr.getAbsolutePath());
            return fileAnr;
        } else {
            AppLog.d("can't find /data/anr/traces.txt isFile:" + isFile
                    + " canRead:" + canRead);
        }

        // For process "app:game" this builds /data/anr/traces_app:game.txt.
        anrFileName = "/data/anr/traces_" + getReportParams().getProcessName()
                + ".txt";
        fileAnr = new File(anrFileName);
        isFile = fileAnr.isFile();
        canRead = fileAnr.canRead();

        if (isFile && canRead) {
            AppLog.d("getTraceFile ok " + fileAnr.getAbsolutePath());
            return fileAnr;
        } else {
            AppLog.d("can't find " + anrFileName + " isFile:" + isFile
                    + " canRead:" + canRead);
        }

        String param = "dalvik.vm.stack-trace-file";
        String traceFile = "";
        try {
            // stderr is merged into stdout, so the one line read may be error text; the isFile
            // check below then rejects it.
            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command("/system/bin/getprop", param)
                    .redirectErrorStream(true);
            Process getprop = processBuilder.start();
            BufferedReader data = null;
            try {

                data = new BufferedReader(new InputStreamReader(
                        getprop.getInputStream()), 100);

                // Only the first output line is used as the path.
                traceFile = data.readLine();
                AppLog.i("getprop returned " + traceFile);
            } finally {
                try {
                    if (data != null)
                        data.close();
                } catch (IOException ex) {
                    // A failed close discards whatever was read, which leads to the null return
                    // below.
                    traceFile = "";
                }
                // The child process is destroyed whether or not reading succeeded.
                getprop.destroy();
            }
        } catch (IOException e) {
        }

        // readLine gives null when getprop prints nothing, and an IOException from starting
        // getprop leaves the empty string; both end here.
        if ((traceFile == null) || (traceFile.length() <= 0)) {
            AppLog.d("getTraceFile fail");
            return null;
        }

        AppLog.d("trace file path " + traceFile);
        fileAnr = new File(traceFile);
        isFile = fileAnr.isFile();
        canRead = fileAnr.canRead();
        if (isFile && canRead) {
            AppLog.d("getTraceFile ok " + fileAnr.getAbsolutePath());
            return fileAnr;
        } else {
            AppLog.d("getTraceFile fail. isFile?" + isFile + " canRead?"
                    + canRead);
        }
        return null;
    }

    public CrashReportParams getReportParams() {
        return CrashReportParams.getInstance();
    }

    public void init(Context context) {
        AppLog.fd("initialize version: " + SDK_VERSION);
        AppLog.i("KPI bingo init start");
        // Either guard makes a repeat call a no-op, so the first caller's context wins.
        if (bInit) {
            AppLog.w("initialized already...");
            return;
        }

        if (mContext != null) {
            AppLog.d("bingo already initialized!");
            return;
        }

        // The application context is stored so the singleton does not keep the caller's activity
        // alive.
        mContext = context.getApplicationContext();

        getReportParams().setPackageName(mContext.getPackageName());
        // Fallback chain for the process name: a value already set in the params, then the
        // manifest's process name, then the package name.
        String processName = getReportParams().getProcessName();
        if(TextUtils.isEmpty(processName)) {
            processName = mContext.getApplicationInfo().processName;
            if (TextUtils.isEmpty(processName)) {
                processName = mContext.getPackageName();
            }
        }
        getReportParams().setProcessName(processName);
        AppLog.d("-- package name:" + getReportParams().getPackageName());
        AppLog.d("-- process name:" + getReportParams().getProcessName());

        getReportParams().setAppVersion(Utility.getVersionName(mContext));

        // Storage config is initialized before any crash handler is started.
        StorageConfigMgr.getInstance().init(mContext);

        BingoPingBack.getInstance().addBasicCrashParams(mContext)
                .resendPreviousPingback();

        initCrashHandler(mContext, getReportParams().getProcessName());
        AppLog.i("KPI bingo init end");
    }

    /**
     * getCrashPolicy must run first so the stored policy, count and size reach the handlers. The
     * Java handler always starts. The native handler also needs native reporting not disabled in
     * the params, and the ANR handler needs its flag. A null context skips everything and leaves
     * bInit false.
     */
    private void initCrashHandler(Context context, String processName) {
        if (context != null) {
            getCrashPolicy();

            JavaThreadCrashHandler.getInstance().init(context,
                    processName);
            if (bSupportNativeReport && !getReportParams().isNativeReportDisabled()) {
                NativeCrashHandler.getInstance().init(context,
                        processName, policy, max_count, log_size);
            }
            if (bSupportAnrReport) {
                AnrHandler.getInstance().init(context, processName,
                        max_count, log_size);
            }
            bInit = true;
            // Crash files left from earlier runs are sent only while Wi-Fi is on.
            if (NetworkUtil.isWifiOn(context)) {
                LogUploadControl.postRemainedCrashFiles();
            }
        }
    }

    protected void sendPingback(Context context, String processName,
                                String bugType, String originFile) {
        // The current param map already holds the bug type that handleCrash set.
        HashMap<String, String> bugInfos = getReportParams().getCurParamMap();
        PingBackController.getInstance().crashPingback(mContext, bugInfos);
    }

    /**
     * The bug type is stored before anything else so both the upload and the pingback map carry
     * it. The pingback is sent even when constructCrashLog stops early.
     */
    public void handleCrash(Context context, String processName, String bugType, String file) {
        getReportParams().setBug_type(bugType);
        constructCrashLog(context, processName, bugType, file);
        sendPingback(context, processName, bugType, file);
    }

    public void postCrashReport(String processName, String file) {
        // Passes the stored mContext, which is null until init has run.
        handleCrash(mContext, processName, LogUploadControl.BUG_TYPE_JAVA_CRASH, file);
    }

    public void postNativeCrashReport(String processName, String file) {
        handleCrash(mContext, processName,
                LogUploadControl.BUG_TYPE_NATIVE_CRASH, file);
    }


    private long getSystemTimeMillis() {
        // Milliseconds since boot, not counting deep sleep.
        return SystemClock.uptimeMillis();
    }

    /**
     * 获取当前系统的准确时间(System.currentTimeMillis)
     */
    private long getSystemCurrentTimeMillis() {

        return System.currentTimeMillis();

    }

    private PackageInfo getPackageInfo(String processName, String bugType) {
        String uid = "uid";// 当前暂无可用的USERID // TODO
        String qpid = "";// 当前暂无可用的QPID // TODO
        String product_type = getReportParams().getProduct_type();
        long timeStamp = getSystemCurrentTimeMillis();
        // With product type "game" and wall-clock time 12345 ms this gives "game.12345". It is
        // stored in the params because uploadLog reads the log name from there.
        String logname = product_type + "." + timeStamp;
        getReportParams().setLog_name(logname);
        return new PackageInfo(processName, logname,
                bugType, product_type, uid, qpid, timeStamp + "");
    }

    protected String constructCrashLog(Context context, String processName, String bugType, String crashDefaultFileName) {

        PackageInfo packageInfo = getPackageInfo(processName, bugType);

        if (LogUploadControl.BUG_TYPE_JAVA_CRASH.equals(bugType)) {
            AppLog.d("handleCrash: " + bugType + " packgeName:"
                    + packageInfo.getPackageName() + " uid:"
                    + packageInfo.getUid() + " origin file:" + crashDefaultFileName);
        } else {
            AppLog.d("handleCrash:" + bugType + " receiver packgeName: "
                    + packageInfo.getPackageName() + " uid= "
                    + packageInfo.getUid());
        }
        // Nothing is uploaded when no product type is registered.
        if (TextUtils.isEmpty(packageInfo.getProductType())) {
            AppLog.i("handleCrash: do not report log of ["
                    + processName
                    + "], because of no ProductType registered");
            return null;
        }

        // Native and ANR files are uploaded as given. A Java crash file is first mapped through
        // getCrashUpLoadPath, and an empty result stops the upload.
        if (LogUploadControl.BUG_TYPE_NATIVE_CRASH.equals(bugType)
                || LogUploadControl.BUG_TYPE_ANR.equals(bugType)) {
            this.uploadLog(context, packageInfo, crashDefaultFileName, bugType);
        } else {
            String crashUpLoadPath = CrashReporterUtils
                    .getCrashUpLoadPath(crashDefaultFileName);
            if(TextUtils.isEmpty(crashUpLoadPath)) {
                AppLog.e("handleCrash: error: JavaCrashUpLoadPath is empty, return");
                return null;
            }
            this.uploadLog(context, packageInfo, crashUpLoadPath, bugType);
        }
        return null;
    }


    /**
     * Builds the upload metadata from the params and device info, reads the whole crash file into
     * it and hands it to LogUploadControl with the file name and bug type. Any exception, such as
     * a missing file, is printed and swallowed, so nothing is posted.
     */
    private void uploadLog(Context context, final PackageInfo packageInfo,
                           String fileName, String bugType) {

        AppLog.d("uploadLog: crashFile:" + fileName);
        // Local time to the millisecond, with a colon before the milliseconds field.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Date curDate = new Date();
        String timeStamp = formatter.format(curDate);
        BufferedReader br = null;
        try {
            LogUploadInfo logUploadInfo = new LogUploadInfo()
                    .setBugType(bugType)
                    .setProductType(
                            getReportParams().getProduct_type())
                    .setProductVersion(getReportParams().getAppVersion())
                    .setSN(CrashReporterUtils.getSerialNumber())
                    .setSdkVersion(getReportParams().getSdk_ver())
                    .setSdkMVersion(getReportParams().getSdk_mver())
                    .setRomVersion(CrashReporterUtils.getOsVersion())
                    .setMacAddress(CrashReporterUtils.getWifiMacAddress(context))
                    .setTimeStamp(timeStamp)
                    .setProductName(getReportParams().getPackageName())
                    .setProductId(getReportParams().getGame_id())
                    .setLogName(getReportParams().getLog_name());

            String line = null;
            br = new BufferedReader(new FileReader(fileName));
            StringBuilder content = new StringBuilder();

            while ((line = br.readLine()) != null) {
                // Each line is prefixed by a newline, so lines "a" and "b" become "\na\nb" and the
                // content starts with a newline.
                content.append("\n" + line);
            }
            logUploadInfo.setLogContent(content.toString());
            LogUploadControl.postGzipLog(logUploadInfo, fileName, bugType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed on every path once it has been opened.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the "crash_policy" preferences in multi-process mode so values written by another
     * process are reloaded. The keys are reportType, reportLimit and logSize, and the current
     * field values serve as defaults, so missing keys keep 4, 50 and 200. Nothing changes while
     * mContext is null.
     */
    private void getCrashPolicy() {
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(
                    "crash_policy", Context.MODE_MULTI_PROCESS);
            policy = pref.getInt("reportType", policy);
            max_count = pref.getInt("reportLimit", max_count);
            log_size = pref.getInt("logSize", log_size);
            AppLog.i("getCrashPolicy:type " + policy + " limit " + max_count
                    + " log_size " + log_size);
        }
    }
}
