package com.bradaza.gcframework.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCUtils;

/**
 * Error messages shown to the player.
 */
public class ErrorHelper {

	public static void showError(String title, String message, boolean modal) {
		DialogHelper.showDialog(title, message, modal);
	}

	/**
	 * The init properties could not be read. Runs while GCGlobalConfig is being built, so it uses
	 * no config: a log line and a toast.
	 */
	public static void handleError() {
		final String message = CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg);
		GCLogUtil.e(message);
		// With no application context no toast can be made, so only the log line is left.
		if (GCUtils.getApp() == null) {
			return;
		}
		// Posted to the main looper because a Toast needs a looper thread and handleError may be
		// called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GCUtils.getApp(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
