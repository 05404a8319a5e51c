package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;

/**
 * A message dialog on the framework's activity (UI thread); modal ones cannot be dismissed with
 * Back or outside touches. Without an activity the message is only logged.
 */
public class DialogHelper {

	public static void showDialog(final String title, final String message, final boolean modal) {
		// The message is always logged, even when no dialog can be shown.
		GCLogUtil.e(title, message);
		if (!ActivityProvider.isActivityAvailable()) {
			return;
		}
		final Activity activity = GCGlobalConfig.getInstance().getActivityContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built on the UI thread, as AlertDialog requires. The positive button has no
				// listener, so it only closes the dialog.
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(!modal)
						.setPositiveButton(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogTitleMsg), null)
						.show();
			}
		});
	}
}
