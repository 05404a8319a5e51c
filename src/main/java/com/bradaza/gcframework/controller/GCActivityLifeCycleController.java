/*
 * Passes Activity lifecycle events on to each channel access object held in the global config. The
 * constructor reads the channel map once from GCGlobalConfig. Each hook then loops over that map's
 * values and passes each channel the current activity context from the same global config, plus
 * any event arguments. When the map is null or empty, the hook calls no channel; instead it
 * formats the shared channel-config error message with its own result code and sends it to the
 * remote log. Permission results go first to GCPermissionUtil when the request code is its own,
 * and then to the channels like the other events.
 */
package com.bradaza.gcframework.controller;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.config.MessageKeys;
import com.bradaza.gcframework.config.CodeMsgConfig;
import com.bradaza.gcframework.config.ResultCode;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.RemoteLogHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;
import com.bradaza.gcframework.utils.ErrorMessageUtil;

import java.util.HashMap;
import java.util.Map;

public class GCActivityLifeCycleController extends GCBaseController {

	/**
	 * Starts as an empty map but is replaced in the constructor by the global config's map, which
	 * may be null, so every hook checks both null and size before looping.
	 */
	Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<>();

	String channelName = null;

	public GCActivityLifeCycleController() {
		// Read only here, so a null returned at construction stays null for the life of this
		// controller and every hook then takes its error branch.
		gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
	}

	/**
	 * Only onCreate carries the KITKAT annotation; the loop calls channels in whatever order the
	 * map's values iterate.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)

	public void onCreate() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				// The activity context is fetched from GCGlobalConfig again for each channel
				// rather than cached, so each call sees the value held at that moment.
				gcChannelBaseAccess.onCreate(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			// With no channels, nothing is forwarded; the error is logged remotely rather than
			// thrown, so the host's lifecycle carries on.
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_CAMERA_BASE,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_CAMERA_BASE, errorMsg);
		}
	}

	public void onStart() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onStart(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			// Each hook logs the same message under a different result code, so the logged code
			// tells which lifecycle event found no channels.
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_UPLOAD_SUCCESS,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_UPLOAD_SUCCESS, errorMsg);
		}
	}

	public void onPause() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onPause(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_ALBUM_OPEN,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_ALBUM_OPEN, errorMsg);
		}
	}

	public void onResume() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onResume(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_UPLOAD_BASE,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_UPLOAD_BASE, errorMsg);
		}
	}

	public void onRestart() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onRestart(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_ALBUM_CANCEL,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_ALBUM_CANCEL, errorMsg);
		}
	}

	public void onStop() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onStop(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_UPLOAD_FAILURE,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_UPLOAD_FAILURE, errorMsg);
		}
	}

	public void onDestroy() {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				gcChannelBaseAccess.onDestroy(GCGlobalConfig.getInstance().getActivityContext());
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_CAMERA_OPEN,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_CAMERA_OPEN, errorMsg);
		}
	}

	public void onNewIntent(Intent intent) {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				// The Intent is passed through unchanged to every channel.
				gcChannelBaseAccess.onNewIntent(GCGlobalConfig.getInstance().getActivityContext(), intent);
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_CAMERA_CANCEL,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_CAMERA_CANCEL, errorMsg);
		}
	}



	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {
			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				// Request code, result code and data go to every channel unfiltered, so each
				// channel must decide for itself whether the request code belongs to it.
				gcChannelBaseAccess.onActivityResult(GCGlobalConfig.getInstance().getActivityContext(), requestCode, resultCode, data);
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_PERMISSION_DENIED,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_PERMISSION_DENIED, errorMsg);
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		GCLogUtil.log("onRequestPermissionsResult requestCode:" + requestCode);

		// The framework's own permission request is handled first, but the result is still passed
		// to the channels below, so channels also receive this request code.
		if (GCPermissionUtil.PERMISSION_REQUEST_CODE == requestCode) {
			GCPermissionUtil.instance.handlePermissionResult(GCGlobalConfig.getInstance().getActivityContext());
		}

		if (gcChannelBaseList != null && gcChannelBaseList.size() > 0) {

			for (GCChannelBaseAccess gcChannelBaseAccess : gcChannelBaseList.values()) {
				// The permissions and grant arrays are passed on exactly as received from the
				// caller.
				gcChannelBaseAccess.onRequestPermissionsResult(GCGlobalConfig.getInstance().getActivityContext(), requestCode, permissions, grantResults);
			}
		} else {
			String errorMsg = ErrorMessageUtil.format(ResultCode.CODE_UPLOAD_EMPTY,CodeMsgConfig.getInstance().getValue(MessageKeys.channelConfigFileErrorMsg));
			RemoteLogHelper.logErrorWithCode(ResultCode.CODE_UPLOAD_EMPTY, errorMsg);
		}
	}
}
