/*
 * Sends crash ping-backs as HTTP GET requests whose query carries the report parameters, and keeps
 * each failed URL as a file to retry later. addBasicCrashParams has to run first: it stores the
 * application context that resendPreviousPingback needs and fills the device fields of
 * CrashReportParams. send waits only briefly for its request, while resending runs fully in the
 * background and deletes a file only after a successful answer.
 */
package com.iqiyi.game.bingo.pingback;

import android.content.Context;
import android.net.Uri;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.utils.AppLog;
import com.iqiyi.game.bingo.utils.NetworkUtil;
import com.iqiyi.game.bingo.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends crash ping-backs and keeps the unsent ones as files (one URL each) under
 * <filesDir>/bingo_pingback, to send them again at the next init.
 */
public class BingoPingBack {
    private static final String PINGBACK_URL = "https://pingback.example/v5/bingo/crash";
    private static final String PENDING_DIR = "bingo_pingback";
    private static BingoPingBack instance = null;
    private Context mContext;

    public static synchronized BingoPingBack getInstance() {
        if (instance == null) {
            instance = new BingoPingBack();
        }
        return instance;
    }

    public BingoPingBack addBasicCrashParams(Context context) {
        // Keeps the application context rather than the given one, so the stored reference does
        // not hold an activity.
        mContext = context.getApplicationContext();
        CrashReportParams params = CrashReportParams.getInstance();
        params.putBasicParam("bingo_ver", Bingo.SDK_VERSION);
        params.putBasicParam("os_ver", Utility.getOSVersionInfo());
        params.putBasicParam("model", Utility.getMobileModel());
        params.putBasicParam("imei", Utility.getIMEI(mContext));
        params.putBasicParam("net_work", NetworkUtil.getNetWorkType(mContext));
        return this;
    }

    public void resendPreviousPingback() {
        // Without an earlier addBasicCrashParams call there is no context, and nothing is resent.
        if (mContext == null) {
            return;
        }
        final File[] files = new File(mContext.getFilesDir(), PENDING_DIR).listFiles();
        // listFiles gives null when the folder does not exist yet, e.g. before any send has
        // failed.
        if (files == null || files.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File f : files) {
                    try {
                        String url = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
                        // A file whose resend fails or throws stays for the next attempt.
                        if (get(url)) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    void send(Context context, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(PINGBACK_URL).buildUpon();
        // Query order follows the map's iteration order; the builder percent-encodes each key and
        // value.
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        final String url = builder.build().toString();
        final File dir = new File(context.getFilesDir(), PENDING_DIR);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a failed request is stored, one URL per file named after the current
                // milliseconds.
                if (!get(url)) {
                    dir.mkdirs();
                    try {
                        FileOutputStream out = new FileOutputStream(new File(dir, "pb_" + System.currentTimeMillis()));
                        out.write(url.getBytes("UTF-8"));
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // If the request outlasts the join wait, send returns while the thread keeps running, and
        // the file is written only if the process lives that long.
        thread.start();
        try {
            // the crashing process may end right after this call
            thread.join(3000);
        } catch (InterruptedException e) {
        }
    }

    private boolean get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading may each wait up to 10 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            AppLog.d("crash pingback res code:" + code);
            // Only status 200 counts as delivered; any other code, e.g. 204, leaves the URL to be
            // stored or kept for resending.
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            AppLog.d("crash pingback failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
