/*
 * Checks the SDK's permissions and asks only for those that are missing, or answers at once when
 * none is. The listener set by setPermissionListener is one-shot: answer takes it, clears it and
 * finishes the page before calling it. checkPermission lets a caller skip opening the page when
 * everything is already granted.
 */
package com.iqiyi.sdk.platform;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请页：asks for the permissions the SDK needs (storage for the plugin file, phone state for the device id)
 * and answers the listener with allow or deny, then closes.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionCheckActivity extends Activity {

	/**
	 * Results carrying any other request code are ignored in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE = 0x3e1;
	static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

	/**
	 * Static, so it is set before the activity starts; clearing it in answer stops a second result
	 * from reaching the same listener.
	 */
	private static GamePlatformCheckPermissionListener sListener;

	public static void setPermissionListener(GamePlatformCheckPermissionListener listener) {
		sListener = listener;
	}

	public static boolean checkPermission(Activity activity) {
		return missingPermissions(activity).isEmpty();
	}

	private static List<String> missingPermissions(Activity activity) {
		List<String> missing = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> missing = missingPermissions(this);
		if (missing.isEmpty()) {
			answer(true);
		} else {
			requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// An empty result array, which the platform gives when the request is interrupted, counts
		// as a deny. Otherwise one denial is enough, for example {GRANTED, DENIED} gives false.
		boolean allowed = grantResults.length > 0;
		for (int result : grantResults) {
			allowed &= result == PackageManager.PERMISSION_GRANTED;
		}
		answer(allowed);
	}

	private void answer(boolean allowed) {
		GamePlatformCheckPermissionListener listener = sListener;
		sListener = null;
		// The page is finishing before the listener runs, so the callback sees it already closing.
		finish();
		if (listener != null) {
			if (allowed) {
				listener.onAllow();
			} else {
				listener.onDeny();
			}
		}
	}
}
