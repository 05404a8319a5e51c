/*
 * Saves crash, ANR and log reports as JSON files in the upload directory from StorageConfigMgr,
 * and later posts them gzip-compressed to a collection service. postGzipLog turns a LogUploadInfo
 * into JSON with Gson and writes it through restoreFile, which names the file with
 * getRestoreFilePath: a timestamp, the _to_upload marker and a suffix chosen by bug type. It then
 * caps how many files of each suffix remain. postRemainedCrashFiles scans the same directory,
 * passes each marked file to repostGzipLog and deletes other files except those named
 * report_info_. repostGzipLog reads the file on a new thread, calls upload, and deletes the file
 * only when upload succeeds, so a failed post leaves it for a later scan.
 */
package com.iqiyi.game.bingo.logupload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.CrashReporterUtils;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Has only static members, so calls share no in-memory state; they coordinate only through files
 * in the upload directory.
 */
public class LogUploadControl {

    private static final String TAG = "GCSLogUploadControl";
    /**
     * Every saved file name contains this marker. postRemainedCrashFiles calls contains() on the
     * absolute path, so a directory name holding this text would also match.
     */
    public final static String TAG_UPLOAD_FAILED = "_to_upload";
    /**
     * Per-suffix caps for the trimming calls at the end of postGzipLog: .jca 20, and .log, .nca
     * and .anr 10 each.
     */
    private static final int MAX_FILE_NUM_JAVA_CRASH = 20;
    private static final int MAX_FILE_NUM_MANUAL_UPLOAD = 10;
    private static final int MAX_FILE_NUM_ANR = 10;
    private static final int MAX_FILE_NUM_NATIVE_CRASH = 10;
    public final static String UPLOAD_URL = "https://log-tracker.example/log/collect_log";
    public final static String INTENT_ACTION_QIYIPLAY_WARNING_UPDATE_SUC = "com.gitv.tvappstore.action.WARNING_UPDATE_SUC";
    public final static String INTENT_KEY_QIYIPLAY_LOGFILEPATH = "logfilepath";
    public final static String INTENT_KEY_QIYIPLAY_WARNINGTYPE = "warningtype";

    /**
     * getRestoreFilePath compares these with its bugType argument to pick a file suffix.
     */
    public static String BUG_TYPE_JAVA_CRASH = "java_crash";
    public static String BUG_TYPE_NATIVE_CRASH = "native_crash";
    public static String FILE_PATH_NATIVE_CRASH = "/data/tombstones/tombstone_00";
    public static String BUG_TYPE_ANR = "anr";
    public static String BUG_TYPE_QIYIPLAY_MANUAL_UPLOAD_DEF = "qiyiPlay_manual_upload_bug_def";

    /**
     * Stores the log as a pending upload file, then trims the pending files of each type.
     *
     * @param logUploadInfo
     * @param filePath
     */
    public static void postGzipLog(final LogUploadInfo logUploadInfo, final String filePath, final String bugType) {
        // An empty path or a null info only logs an error; nothing is written and no trimming
        // runs.
        if (TextUtils.isEmpty(filePath) || logUploadInfo == null) {
            AppLog.e("postGzipLog: crashFile or logUploadInfo null");
        } else {

            AppLog.d("run: postGzipLog in, " + "crashFile=" + filePath);
            Gson gson = new Gson();
            String logJson = gson.toJson(logUploadInfo);
            AppLog.v("send logJson: " + logJson);
            // restoreFile returns null on any failure, so one retry is made. Each attempt reads
            // the clock again, so the retry may target a different file name.
            String restoreFilepath = restoreFile(bugType, filePath, logJson);
            if (TextUtils.isEmpty(restoreFilepath)) {
                restoreFilepath = restoreFile(bugType, filePath, logJson);
            }

            // If both attempts fail, the original file at filePath is deleted, so that report is
            // dropped.
            if (TextUtils.isEmpty(restoreFilepath)) {
                File f = new File(filePath);
                if (f.exists()) {
                    boolean result = f.delete();
                    AppLog.d("postGzipLog fail: " + "delete crash file:" + filePath + ", success:" + result);
                }
            }

            // Trimming runs on every valid call, whether or not the write worked. Each filter
            // matches one suffix that getRestoreFilePath appends, and each has its own cap.
            CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_JAVA_CRASH, false, new CrashReporterUtils.CrashFileFilter(".jca", null));
            CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_MANUAL_UPLOAD, false, new CrashReporterUtils.CrashFileFilter(".log", null));
            CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_NATIVE_CRASH, false, new CrashReporterUtils.CrashFileFilter(".nca", null));
            CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_ANR, false, new CrashReporterUtils.CrashFileFilter(".anr", null));
        }

    }

    /**
     * Each call starts its own thread, so a scan with several marked files runs several uploads at
     * once, and the caller returns before any of them ends.
     */
    private static void repostGzipLog(final String repostFile) {
        if (TextUtils.isEmpty(repostFile)) {
            AppLog.e("repostGzipLog: repostFile null");
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d("run: repostGzipLog in, " + "repostFile=" + repostFile);
                    String logJson = null;
                    StringBuilder sb = new StringBuilder();
                    BufferedReader fileReader = null;
                    try {
                        fileReader = new BufferedReader(new FileReader(repostFile));
                        String curLine;
                        while ((curLine = fileReader.readLine()) != null) {

                            // A newline goes before every line, the first included, so a
                            // single-line Gson file is posted as "\n" followed by the JSON.
                            sb.append("\n" + curLine);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileReader != null) {
                            try {
                                fileReader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // After a read error, sb holds only the lines read before it. An empty result
                    // makes upload return false, so the file is kept.
                    logJson = sb.toString();
                    AppLog.v("resend logJson: " + logJson);

                    boolean uploadSuccess = upload(logJson);
                    // On failure the file stays in place for the next postRemainedCrashFiles scan.
                    if (uploadSuccess) {
                        File f = new File(repostFile);
                        if (f.exists()) {
                            boolean result = f.delete();
                            AppLog.d("repostGzipLog: " + "delete crash file:" + repostFile + ", success:" + result);
                        }
                    }
                }
            });
            thread.start();
        }
    }


    // Reposts pending upload files and deletes anything else except report info files.
    public static void postRemainedCrashFiles() {
        AppLog.d("postRemainedCrashFiles: in");
        File folder = new File(StorageConfigMgr.getInstance().getBingoUploadDir());
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles gives null for an unreadable directory; that case and an empty directory
            // both do nothing.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null && files[i].exists()) {
                        String curPath = files[i].getAbsolutePath();
                        if (!TextUtils.isEmpty(curPath)) {
                            // The marker is checked against the full path, but the report_info_
                            // exclusion is checked against the file name only. A file that matches
                            // neither is deleted.
                            if (curPath.contains(TAG_UPLOAD_FAILED)) {
                                repostGzipLog(curPath);
                            } else if (!files[i].getName().contains("report_info_"))
                            {
                                boolean result = files[i].delete();
                                AppLog.d("postRemainedCrashFiles: delete unexpected file:" + curPath + ", success:" + result);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only when the server answers HTTP 200 and the body parses to a
     * LogUploadResponse whose code equals "A00000". An empty input, any exception, any other
     * status or any other code gives false.
     */
    private static boolean upload(String logJson) {
        if (TextUtils.isEmpty(logJson)) {
            AppLog.e("upload error: json null");
            return false;
        }

        boolean ret = false;
        HttpURLConnection conn = null;
        OutputStream out = null;
        BufferedWriter writer = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(UPLOAD_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Connecting and reading each time out after 30 s (30 * 1000 ms).
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // This header matches the GZIPOutputStream that wraps the request body below.
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestMethod("POST");
            conn.connect();
            out = new GZIPOutputStream(conn.getOutputStream());
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(logJson);
            writer.flush();
            // Closing the gzip stream before getResponseCode writes the gzip trailer, so the body
            // is complete before the response is awaited.
            out.close();
            writer.close();
            int res = conn.getResponseCode();
            AppLog.v("upload res code:" + res);
            if (HttpURLConnection.HTTP_OK == res) {
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer responseBuffer = new StringBuffer();
                String line = null;
                // Response lines are joined without separators before Gson parses them.
                while ((line = reader.readLine()) != null) {
                    responseBuffer.append(line);
                }
                in.close();
                reader.close();
                AppLog.v("upload respond:" + responseBuffer.toString());
                Gson gson = new Gson();
                LogUploadResponse response = gson.fromJson(responseBuffer.toString(), LogUploadResponse.class);
                if (response != null && "A00000".equals(response.getCode())) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // The streams are closed again here so they are released when an exception skipped the
            // closes above. Each close has its own guard, so one failure does not stop the rest.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Deletes crashFile only when bugType is neither native crash nor ANR; for those two types the
     * file stays.
     */
    private static void deleteCrashFileInUploadDir(String bugType, String crashFile) {
        if (TextUtils.isEmpty(crashFile)) {
            AppLog.e("deleteCrashFileInUploadDir: crashFile null");
        } else {
            if (!BUG_TYPE_NATIVE_CRASH.equals(bugType) && !BUG_TYPE_ANR.equals(bugType)) {
                File f = new File(crashFile);
                if (f.exists()) {
                    boolean result = f.delete();
                    AppLog.d("deleteCrashFileInUploadDir: " + "delete crash file:" + crashFile + ", success:" + result);
                }
            }
        }
    }

    /**
     * Returns the written path, or null when an argument is empty, no path is built, or writing
     * throws. postGzipLog treats null as failure and retries once.
     */
    private static String restoreFile(String bugType, String originFile, String originContent) {
        AppLog.d("restoreFile: in, " + "originFile=" + originFile);
        FileOutputStream out = null;
        String retFilePath = null;
        BufferedWriter writer = null;
        if (TextUtils.isEmpty(originFile) || TextUtils.isEmpty(originContent)) {
            AppLog.e("restoreFileIfUploadFailed: originFile or json null");
        } else {
            String restoreFilepath = getRestoreFilePath(bugType, originFile);
            if (TextUtils.isEmpty(restoreFilepath)) {
                AppLog.e("restoreFileIfUploadFailed error restoreFilepath:" + restoreFilepath);
            } else {
                File newFile = new File(restoreFilepath);
                try {
                    out = new FileOutputStream(newFile);
                    writer = new BufferedWriter(new OutputStreamWriter(out));
                    writer.write(originContent);
                    writer.flush();
                    out.close();
                    writer.close();
                    // Set only after write, flush and close have all succeeded.
                    retFilePath = restoreFilepath;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs even when writing failed; File.length gives 0 for a missing file.
                AppLog.i("KPI bingo restore length:" + newFile.length());
            }
        }

        return retFilePath;
    }

    /**
     * Builds originFile + "_" + current millis + "_to_upload" + suffix. For example, java_crash
     * with "/d/a" at 12345 ms gives "/d/a_12345_to_upload.jca". For ANR and native crash, the base
     * path is first replaced by CrashReporterUtils.getCrashUpLoadPath(originFile).
     */
    private static String getRestoreFilePath(String bugType, String originFile) {
        String ret = null;
        if (TextUtils.isEmpty(originFile)) {
            AppLog.e("getRestoreFilePath: originFile null");
        } else {
            String suffixStr = null;
            if (BUG_TYPE_ANR.equals(bugType)) {
                suffixStr = ".anr";
                originFile = CrashReporterUtils.getCrashUpLoadPath(originFile);
            } else if (BUG_TYPE_JAVA_CRASH.equals(bugType)) {
                suffixStr = ".jca";
            } else if (BUG_TYPE_NATIVE_CRASH.equals(bugType)) {
                suffixStr = ".nca";
                originFile = CrashReporterUtils.getCrashUpLoadPath(originFile);
            } else {
                // Any other bug type, including null and the manual-upload type, gets .log.
                suffixStr = ".log";
            }

            ret = originFile + "_" + System.currentTimeMillis() + TAG_UPLOAD_FAILED + suffixStr;
            AppLog.d("getRestoreFilePath: " + "return:" + ret);
        }

        return ret;
    }
}
