/*
 * Captures native crashes through a JNI library and adds Java-side details to each crash file
 * before it is uploaded. init loads the library, registers the static nativeCallback by name
 * through initNative, and removes per-day counter files from earlier days. When the native side
 * reports a crash, nativeCallback reads and updates today's counter file and drops crashes that
 * come too close together or go over the daily limit. For the rest, it appends stacks, the thread
 * list and logcat output, optionally copies the file to a backup folder, and posts it only on
 * Wi-Fi. All state lives in one lazily created singleton, so init must run before any callback
 * arrives.
 */
package com.iqiyi.game.bingo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.utils.AppLog;
import com.iqiyi.game.bingo.utils.NetworkUtil;
import com.iqiyi.game.bingo.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收集分析native crash
 *
 */
final public class NativeCrashHandler {
    public static final String TAG = "NativeCrashHandler";

    /**
     * Created lazily by getInstance; the static nativeCallback reaches all handler state through
     * this instance.
     */
    private static NativeCrashHandler instance;

    //native crash 信息存放目录
    public static final String CRASH_DIR = "NativeCrash";

    //native crash信息文件前缀
    public static final String CRASH_TAG = "native_report_info_";

    public static final String LAST_CRASH_NAME = "native_crash_last";

    /**
     * Day-level format that names the counter file, so each new calendar day starts a new, empty
     * counter.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used both to write and to parse the second line of the counter file, so writing and reading
     * must keep this exact layout.
     */
    private DateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Application context; once it is non-null the handler counts as initialized, so init's body
     * runs at most once even if loading the library later fails.
     */
    private Context mContext;
    /**
     * Directory from StorageConfigMgr that is passed to the native side as its output directory
     * and also holds the per-day counter files.
     */
    private String crashPath;
    /**
     * Today's crash count and the time of the previous crash, loaded from disk by getCrashInfo
     * right before nativeCallback reads them; -1 and null mean nothing has been read yet.
     */
    private int crashCount = -1;
    private Date lastCrashTime = null;

    /**
     * Static so the static callback can hand it to the upload; it is assigned only after the
     * library has loaded.
     */
    private static String processName; // 当前进程名

    public static final String GZIP_HOST = "http://crash-report.example/gzip";

    //插件包包名&版本
    private String mPluginPackageName = "";
    private String mPluginVersion="";
    private String mPluginGrayVersion="";

    /**
     * native crash上报配置参数
     * <=0:不初始化上报库
     * 1:不追加java堆栈、线程、logcat等信息
     * 4:初始化native crash捕获
     */
    private int reportType = 4;

    /**
     * crash文件本地保留个数
     */
    private int reportLimit = 50;

    /**
     * Count of most recent log lines requested with -t from both the main and the events logcat
     * buffers in fillLog.
     */
    private int logSize = 200;

    /**
     * Private so the only instance comes from getInstance.
     */
    private NativeCrashHandler() {

    }

    /**
     * Synchronized so two threads calling it first at the same time cannot create two instances.
     */
    public static synchronized NativeCrashHandler getInstance() {
        if (instance == null) {
            instance = new NativeCrashHandler();
        }
        return instance;
    }

    /**
     * Stores the settings before delegating so the two-argument init sees them; after
     * initialization a repeat call still overwrites these fields, even though the delegated init
     * returns early.
     */
    public synchronized void init(Context ctx, String process, int type, int limit, int log) {
        AppLog.d("bingo init NT start");
        reportLimit = limit;
        reportType = type;
        logSize = log;
        init(ctx, process);
        AppLog.d("bingo init NT end");
    }

    /**
     * 初始化NativeCrashHander
     *
     * @param ctx
     */
    public synchronized void init(Context ctx, String process) {
        // The context check comes before the reportType check, so a handler skipped because
        // reportType <= 0 stays uninitialized and can be initialized by a later call.
        if (mContext != null) {
            AppLog.i("initCrashReporter: crash reporter already initialized!");
            return;
        }

        // 不使用原生上报或者上下文为空，不初始化上报库
        if (ctx == null || reportType <= 0)
            return;

        // Keeps the application context rather than the caller's, so a short-lived component
        // passed in is not retained.
        mContext = ctx.getApplicationContext();

        crashPath = StorageConfigMgr.getInstance().getBingoUploadDir();

        //需要加载的so库名
        final String libSoPkg = "bingo";
        final String libUwPkg = "bingo_unwind23";
        //是否加载unwind库
        final boolean shouldLoadUnwindSo = false;
        // Tries the normal library lookup first; if that throws, it falls back to an absolute path
        // built from the parent of getFilesDir, e.g. <data dir>/lib/libbingo.so. The unwind
        // library is never loaded on either path because its flag is a constant false.
        try {
            System.loadLibrary(libSoPkg);
            if (shouldLoadUnwindSo) {
                System.loadLibrary(libUwPkg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            String libName = "lib" + libSoPkg + ".so";
            String libUwName = "lib" + libUwPkg + ".so";

            String libPath = mContext.getFilesDir().getParent() + "/lib/" + libName;
            String libUwPath = mContext.getFilesDir().getParent() + "/lib/" + libUwName;

            try {
                System.load(libPath);
                if (shouldLoadUnwindSo) {
                    System.load(libUwPath);
                }
            } catch (Throwable e1) {
                // If both loads fail, init returns without calling initNative, so no native
                // capture is installed, yet mContext stays set and later init calls return early.
                e1.printStackTrace();
                AppLog.e("init nativeCrashHandler fail");
                return;
            }
        }

        // Assigned only after a successful load, so a failed init leaves the process name unset.
        NativeCrashHandler.processName = process;
        // Joins the version name and the process name with a dash, e.g.
        // "1.2.0-com.example:remote", for the native side.
        String pkgInfo = Utility.getVersionName(mContext) + "-" + NativeCrashHandler.processName;

        // Only type 4 installs the native handler; any other positive type loads the library and
        // prunes files but registers nothing. The callback name passed in the call must stay equal
        // to nativeCallback's name, and the directory gets a trailing separator.
        if (reportType == 4) {
            // 调用初始化函数
            initNative(Build.VERSION.SDK_INT, crashPath + File.separator, reportLimit, pkgInfo, true, true, null, "nativeCallback");
        }

        AppLog.i("init nativeCrashHandler for " + pkgInfo);
        // Removes counter files from earlier days so only today's counter can remain.
        getInstance().delCrashInfoFile(crashPath);
    }

    /**
     * 获取上次crash的信息
     */
    private void getCrashInfo() {
        // Reads today's counter file, whose first line is the crash count and whose second line is
        // the last crash time in timeFormatter layout, into crashCount and lastCrashTime.
        Date date = new Date();
        String path = crashPath + File.separator + CRASH_TAG + formatter.format(date);

        File file = new File(path);
        // A missing file means no crash yet today, so it is created and the state is reset to 0
        // and null; if createNewFile returns false, the code goes on and tries to read the file
        // anyway.
        if (!file.exists()) {
            try {
                boolean succ = file.createNewFile();
                if (succ) {
                    AppLog.d("文件>>>" + file.getAbsolutePath() + "创建成功");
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

        String count = null;
        String time = null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            count = br.readLine();
            time = br.readLine();

            // A missing or empty first line is treated as no history.
            if (TextUtils.isEmpty(count) || TextUtils.isEmpty(count)) {
                crashCount = 0;
                lastCrashTime = null;
                return;
            }
            // A count that is not a number, or a time that does not parse (including a missing
            // second line), resets both values so no half-loaded state remains.
            try {
                crashCount = Integer.parseInt(count);
                lastCrashTime = timeFormatter.parse(time);
            } catch (Exception e) {
                crashCount = 0;
                lastCrashTime = null;
            }
            // A successful read returns here after finally closes the reader, so only an I/O
            // failure reaches the deletion below.
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 读取失败时删除记录文件
        try {
            // After this deletion, crashCount and lastCrashTime keep whatever values they had
            // before, e.g. -1 and null on first use.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存crash次数和时间
     *
     * @param count
     * @param time
     * @return
     */
    private synchronized boolean saveCrashInfo(int count, Date time) {
        // Writes the count and time into today's counter file, creating it first if needed; it
        // returns true only when both lines were written, and nativeCallback ignores the result.
        boolean isSaveSuccess = false;
        Date date = new Date();
        String path = crashPath + File.separator + CRASH_TAG + formatter.format(date);

        File file = new File(path);
        if (!file.exists()) {
            try {
                boolean succ = file.createNewFile();
                if (succ) {
                    AppLog.d("文件>>>" + file.getAbsolutePath() + "创建成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            // Opening without append truncates the file, so it holds exactly the latest two lines.
            fos = new FileOutputStream(file);
            String s;
            s = String.valueOf(count) + "\n";
            fos.write(s.getBytes());
            s = timeFormatter.format(time) + "\n";
            fos.write(s.getBytes());
            fos.flush();
            isSaveSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.d("isSaveSuccess = " + isSaveSuccess);
        AppLog.d("Count" + count + " time:" + timeFormatter.format(time));

        return isSaveSuccess;
    }

    private void delCrashInfoFile(String filepath) {
        // Deletes each file whose path contains CRASH_TAG but does not end with today's date
        // string, so earlier days' counters go and today's stays; files without the prefix, such
        // as crash reports, are untouched.
        Date date = new Date();
        String dateStr = formatter.format(date);
        try {
            File f = new File(filepath);
            File[] fs = f.listFiles();
            if (fs != null) {
                for (File file : fs) {
                    if (file.getAbsolutePath().contains(CRASH_TAG)
                            && !file.getAbsolutePath().endsWith(dateStr)) {
                        file.delete();
                        AppLog.d("delete file = " + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeLog(FileWriter os, InputStream is) {
        // Copies the stream line by line with "\n" endings and closes only its own reader; the
        // writer stays open because the caller writes more sections to it.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
            String line = br.readLine();
            while (line != null) {
                os.write(line + "\n");
                line = br.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 填充crash相关信息
     *
     * @param file
     * @param isAnr
     * @param tid
     * @param tname
     */
    private void fillLog(String file, boolean isAnr, int tid, String tname) {

        // Appends sections to the native crash file in a fixed order: matching Java stacks, the ps
        // thread list, recent logcat, ANR traces when isAnr is set, then the events buffer. An
        // exception stops the remaining sections, but text already written is kept because the
        // writer is closed in finally.
        FileWriter os = null;

        try {
            AppLog.d("fill additional log");
            // Append mode keeps the native report already in the file.
            os = new FileWriter(file, true);

            // Type 1 returns right after opening, leaving the file unchanged; finally still closes
            // the writer.
            if (reportType == 1)
                return;

            // A crashing thread id equal to the process id marks a main-thread crash, since the
            // main thread's Linux id is the pid.
            boolean isMainThread = tid == android.os.Process.myPid();

            // 输出所有的Java堆栈信息
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            //写入java堆栈
            for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
                Thread thread = entry.getKey();

                // Keeps a thread only if its name contains the crashing thread's name, or if it is
                // "main" for a main-thread crash; e.g. tname "Render" also matches "RenderThread",
                // and a blank tname matches every thread because every string contains "".
                if (!thread.getName().contains(tname.trim()) && !(isMainThread && thread.getName().equals("main")))
                    continue;

                os.write("\n>>> Java Backtrace <<<\n");
                os.write('"' + thread.getName() + '"' + ":\n");
                StackTraceElement[] stackTraceElements = entry.getValue();
                for (StackTraceElement element : stackTraceElements) {
                    os.write(element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")\n");
                }
            }

            // ps -t lists the threads of this process; stderr is merged so error output also lands
            // in the report.
            String pid = String.valueOf(android.os.Process.myPid());

            //写入线程信息
            Process p = new ProcessBuilder().command("ps", "-t", pid).redirectErrorStream(true).start();
            os.write("\n>>> " + "Threads" + " <<<\n");
            writeLog(os, p.getInputStream());

            AppLog.d("fill logcat");
            //写入logcat
            p = new ProcessBuilder()
                    .command("/system/bin/logcat", "-v", "threadtime", "-t",
                            String.valueOf(logSize), "-d", "*:D").redirectErrorStream(true).start();
            // The command above dumps (-d) the last logSize lines of the main buffer at debug
            // level and above, with thread columns, and then exits, so reading its output ends.
            os.write("\n>>> " + "Logcat" + " <<<\n");
            writeLog(os, p.getInputStream());

            // 写入traces
            if (isAnr) {
                os.write("\n>>> " + "Traces" + " <<<\n");
                // If Bingo has no trace file, or the file is missing, the header is still written
                // with nothing under it.
                File traceFile = Bingo.getInstance().getTraceFile();

                if (traceFile != null && traceFile.exists()) {
                    writerTraceFile(traceFile, os);
                }
            }

            AppLog.d("fill events");

            //写入events 日志
            p = new ProcessBuilder()
                    .command("/system/bin/logcat", "-v", "threadtime", "-b", "events", "-t",
                            String.valueOf(logSize), "-d").redirectErrorStream(true).start();
            // Same as the logcat section but for the events buffer, with no level filter.
            os.write("\n>>> " + "Events" + " <<<\n");
            writeLog(os, p.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void writerTraceFile(File traceFile, FileWriter os) {

        // Copies from the trace file only the blocks for this app: a block starts at a line "Cmd
        // line: <package>..." and also writes the line just before it, and the block ends after a
        // line containing "----- end".
        AppLog.d("process traces file " + traceFile.getAbsolutePath());

        FileInputStream fin = null;
        BufferedReader br = null;
        try {
            fin = new FileInputStream(traceFile);
            br = new BufferedReader(new InputStreamReader(fin));

            boolean isPrintLine = false;

            String line = "";
            String lastLine = "";

            //正则表达式,匹配包名
            String patternStr = String.format("^Cmd\\sline:\\s%s.*",
                    mContext.getPackageName());
            // The trailing .* also matches names that extend the package, such as
            // "<package>:remote", so blocks for those processes are copied too.
            Pattern pattern = Pattern.compile(patternStr);

            while ((line = br.readLine()) != null) {

                Matcher matcher = pattern.matcher(line);

                if (matcher.matches()) {
                    isPrintLine = true;
                    // lastLine already ends with a newline, and it is empty when the match is on
                    // the first line.
                    os.write(lastLine);
                }

                if (isPrintLine)
                    os.write(line + "\n");

                lastLine = line + "\n";

                // Checked after the line is written, so the end marker itself is included.
                if (isPrintLine && line.contains("----- end"))
                    isPrintLine = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void backupCrashLog(String file) {
        // Copies the crash file into the backup folder under its own file name, after clearing old
        // .nca and dmp files once the folder grows past reportLimit entries.
        File ncr_file = new File(file);//崩溃log
        File tempFile = new File(ncr_file.getName().trim());
        String backupFileName = tempFile.getName();

        // A null external files dir means external storage is not available, so no backup is made.
        if (mContext.getExternalFilesDir(null) == null) {
            return;
        }
        //nca log路径
        String crashDirPath = StorageConfigMgr.getInstance().getBingoBackupDir();

        File folder = new File(crashDirPath);//nca log此 目录
        AppLog.d("crashDirPath = " + crashDirPath);

        boolean tag = false;
        if (folder.exists() && folder.isDirectory()) {
            tag = true;
        } else {
            AppLog.d(folder + " dir not exist");
            mContext.getExternalFilesDir(null);
            tag = folder.mkdirs();
        }

        if (tag) {
            File files[] = folder.listFiles();
            // Pruning is all or nothing: with reportLimit 50, 51 entries in the folder delete
            // every .nca or dmp file, not just the oldest. The count includes all entries, but
            // only those names are deleted.
            if (files != null && files.length > reportLimit) {
                for (File newfile : files) {
                    if (newfile.getName().contains(".nca") || newfile.getName().contains("dmp")) {
                        newfile.delete();
                        AppLog.d("delete file = " + newfile.getAbsolutePath());
                    }
                }
            }

            try {
                FileInputStream fin = new FileInputStream(ncr_file);

                String crashFilePath = folder + File.separator + backupFileName;
                //目标文件路径
                FileOutputStream fout = new FileOutputStream(crashFilePath);
                AppLog.d("crashFilePath:" + crashDirPath);
                //1K的数据缓冲
                byte[] bs = new byte[1024];
                //读取到的数据长度
                int len = 0;
                //开始读取
                while ((len = fin.read(bs)) > 0) {
                    // Writes only len bytes, because the last read may fill less than the 1 KB
                    // buffer.
                    fout.write(bs, 0, len);
                }
                fin.close();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * crash 回调
     *
     * @param file  文件目录
     * @param isAnr 是否为anr crash
     * @param tid   crash线程id
     * @param tname crash线程名
     */
    public static void nativeCallback(String file, boolean isAnr, int tid, String tname) {
        // Entry point the native library calls after writing a crash file. It loads and increments
        // today's count and saves it before filtering, so crashes that get dropped still count
        // toward reportLimit; it then fills, backs up and uploads the file.
        try {

            // Removes CR and LF from the thread name so the log line and the name match in fillLog
            // each work on a single line.
            String threadName = tname.replaceAll("\n|\r", "");

            AppLog.i("call back from native");
            AppLog.d("crash file:"
                    + file + " isAnr:" + isAnr + " tid: " + tid + " tname: " + threadName);

            File ncr_file = new File(file);//崩溃

            // Refreshes the singleton's counter fields from disk before they are read below.
            getInstance().getCrashInfo();

            int crashCount = getInstance().crashCount;
            Date lastCrashTime = getInstance().lastCrashTime;

            final Date currentCrashTime = new Date();

            // If getCrashInfo failed to read, the count keeps its earlier value, e.g. -1 on first
            // use, which becomes 0 here.
            ++crashCount;

            getInstance().saveCrashInfo(crashCount, currentCrashTime);

            //15秒内多次crash，只记入一次，忽略后续的crash
            boolean isFrequentCrash = lastCrashTime != null && Math.abs(currentCrashTime.getTime() - lastCrashTime.getTime()) < 0x3A98;
            // Example: a crash 10 seconds after the previous one falls inside the window and is
            // dropped; with reportLimit 50, the 51st crash of the day is dropped too. Both cases
            // delete the crash file so it is never uploaded.
            if (isFrequentCrash || crashCount > getInstance().reportLimit) {
                AppLog.d("frequent crash,ignore");
                ncr_file.delete();
                return;
            }

            // Fill runs before the backup so the copy includes the added sections.
            getInstance().fillLog(file, isAnr, tid, threadName);
            //备份到sdcard
            if (StorageConfigMgr.getInstance().needBackupToExternal()) {
                getInstance().backupCrashLog(file);
            }

            //非wifi环境不发送log
            if (!NetworkUtil.isWifiOn(getInstance().mContext))
                return;

            // Hands the file to Bingo with the process name saved during init.
            Bingo.getInstance().postNativeCrashReport(processName, file);

        } catch (Exception e) {
            // Any exception ends the callback quietly and skips the pause below.
            return;
        }
        try {
            // Reached only after a report was posted; dropped crashes and the no-Wi-Fi path return
            // earlier without pausing.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces all three plugin fields together; the log line leaves out the gray version.
     */
    public void updatePluginPkgAndVersion(String packageName, String version,String grayVersion) {
        AppLog.d("updatePluginPkgAndVersion pkgName: " + packageName + " pkgVersion: " + version);
        mPluginPackageName = packageName;
        mPluginVersion =  version;
        mPluginGrayVersion = grayVersion;
    }

    /**
     * 初始化 native crash handler
     *
     * @param sdkVersion        安卓版本号
     * @param dir               文件存放目录
     * @param maxHistroy        dmp文件本机最大保存个数
     * @param pkgInfo           版本号和进程名
     * @param isRaiseSignal     是否恢复默认信号处理
     * @param dumpStackMemory   是否dump栈内存
     * @param libGoogledInfo    goggled信息文件路径
     * @param callBackFunc      native crash 回调函数名
     * @return
     */
    public native int initNative(int sdkVersion, String dir, int maxHistroy, String pkgInfo, boolean isRaiseSignal, boolean dumpStackMemory, String libGoogledInfo, String callBackFunc);

    /**
     * 设置是否恢复默认信号处理
     *
     * @param isRaise 默认值为true
     */
    public native void enableRaiseSignal(boolean isRaise);
}
