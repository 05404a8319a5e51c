/*
 * Sends error and message reports in the background by running a CrashReportTask through
 * GCThreadUtil, so callers, including OkHttp callback threads, return without waiting.
 * logErrorWithCode keeps the caller's code under the error tag, while logMessage uses code 0 under
 * the crash tag.
 */
package com.bradaza.gcframework.helper;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.upload.CrashReportTask;
import com.bradaza.gcframework.utils.GCThreadUtil;

/**
 * 远程日志助手类，用于异步上报
 */
public class RemoteLogHelper {
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void logErrorWithCode(int errCode, String errMsg) {
        GCThreadUtil.execute(new CrashReportTask(errCode, errMsg, FrameworkConstants.errorTag));
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void logMessage(String message) {
        GCThreadUtil.execute(new CrashReportTask(0, message, FrameworkConstants.crashTag));
    }
}
