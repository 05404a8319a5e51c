package com.bradaza.gcframework.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;

/**
 * 进度条帮助类
 */
public class ProgressDialogHelper {

    /**
     * Created lazily on first use, with no locking.
     */
    private static ProgressDialogHelper instance = null;

    protected ProgressDialog progressDialog;

    /**
     * 获得实例
     *
     * @return
     */
    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    /**
     * 显示进度条
     *
     * @param activity
     */
    public void showProgress(final Activity activity) {
        // A dialog still open from an earlier show is closed first, so the field always holds
        // the only open one.
        dismissProgress(activity);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive(activity)) {
                        // Each show builds a new dialog and overwrites this field.
                        progressDialog = new ProgressDialog(activity);
                        // The dialog is not cancelable, so only dismissProgress closes it.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(CodeMsgConfig.getInstance().getValue(MessageKeys.textReadingMsg));
                        progressDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 隐藏进度条
     *
     * @param activity
     */
    public void dismissProgress(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive(activity)) {
                        if (progressDialog != null) {
                            try {
                                // Dismiss errors are printed and ignored.
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * An activity that is finishing, or whose check throws, counts as not alive, and the UI work
     * is skipped.
     */
    private boolean isActivityAlive(Activity activity) {
        try {
            if (!activity.isFinishing()) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
