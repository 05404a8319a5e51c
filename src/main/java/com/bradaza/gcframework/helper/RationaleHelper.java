/*
 * Shows a dialog on the framework's activity that explains a refused permission and passes the
 * player's choice back to the permission flow. The confirm button calls again(true) to ask once
 * more, and the cancel button calls again(false) to stop.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCPermissionUtil;

/**
 * Explains a refused permission and lets the player ask again or give up.
 */
public class RationaleHelper {

	public static void showRationale(final GCPermissionUtil.OnRationaleListener.ShouldRequest shouldRequest) {
		// Needs an activity to be set; ActivityProvider.isRationaleEnabled tells whether a live
		// one exists. runOnUiThread lets this be called off the UI thread.
		final Activity activity = GCGlobalConfig.getInstance().getActivityContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so Back or an outside touch cannot close it; one of the two
				// buttons has to end it.
				new AlertDialog.Builder(activity)
						.setTitle(CodeMsgConfig.getInstance().getValue(MessageKeys.textHintMsg))
						.setMessage(CodeMsgConfig.getInstance().getValue(MessageKeys.permissionAuthorzeFailedMgs))
						.setCancelable(false)
						.setPositiveButton(CodeMsgConfig.getInstance().getValue(MessageKeys.dialogTitleMsg), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								shouldRequest.again(true);
							}
						})
						.setNegativeButton(CodeMsgConfig.getInstance().getValue(MessageKeys.statusCancelMsg), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								shouldRequest.again(false);
							}
						})
						.show();
			}
		});
	}
}
