/*
 * Collects the permissions of the given groups, in first-seen order and without duplicates, and
 * checks them against the framework's current activity, asking the system only for the missing
 * ones. When nothing is missing, the callback gets every permission at once. Otherwise the request
 * object waits in the static instance until handlePermissionResult sorts the permissions into
 * granted, denied and denied forever.
 */
package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bradaza.gcframework.constant.Permissions;
import com.bradaza.gcframework.global.GCGlobalConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission request on the framework's activity. Group names are expanded into their
 * permissions; the activity hands the result back through handlePermissionResult.
 */
public class GCPermissionUtil {

	/**
	 * Request code passed to requestPermissions, so that a result can be matched to this class.
	 */
	public static final int PERMISSION_REQUEST_CODE = 0x6C;

	/**
	 * Set by request while a system request is pending and cleared by handlePermissionResult; it
	 * holds one request at a time, so a second request replaces the first.
	 */
	public static GCPermissionUtil instance;

	public interface OnRationaleListener {
		void rationale(ShouldRequest shouldRequest);

		interface ShouldRequest {
			void again(boolean again);
		}
	}

	public interface FullCallback {
		void onGranted(List<String> granted);

		void onDenied(List<String> deniedForever, List<String> denied);
	}

	private final Set<String> permissions = new LinkedHashSet<>();
	private OnRationaleListener rationaleListener;
	private FullCallback callback;

	private GCPermissionUtil(String... groups) {
		for (String group : groups) {
			for (String permission : Permissions.getPermissions(group)) {
				permissions.add(permission);
			}
		}
	}

	public static GCPermissionUtil permission(String... permissions) {
		return new GCPermissionUtil(permissions);
	}

	public GCPermissionUtil rationale(OnRationaleListener listener) {
		rationaleListener = listener;
		return this;
	}

	public GCPermissionUtil callback(FullCallback callback) {
		this.callback = callback;
		return this;
	}

	public void request() {
		final Activity activity = GCGlobalConfig.getInstance().getActivityContext();
		final List<String> toRequest = new ArrayList<>();
		boolean explain = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				toRequest.add(permission);
				// Becomes true if the system advises a rationale for any one missing permission.
				explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			}
		}
		// When everything is already granted, the callback runs right away and instance is left
		// untouched.
		if (toRequest.isEmpty()) {
			if (callback != null) {
				callback.onGranted(new ArrayList<>(permissions));
			}
			return;
		}
		instance = this;
		if (explain && rationaleListener != null) {
			rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
				@Override
				public void again(boolean again) {
					if (again) {
						ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
					} else {
						// Declining the rationale skips the system dialog and reports the current
						// state, so each missing permission arrives as denied.
						handlePermissionResult(activity);
					}
				}
			});
		} else {
			ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
		}
	}

	public void handlePermissionResult(Activity activity) {
		instance = null;
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		List<String> deniedForever = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
				granted.add(permission);
			} else {
				denied.add(permission);
				// A permission counts as denied forever when it is not granted and the system no
				// longer advises a rationale; such a permission appears in both lists.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					deniedForever.add(permission);
				}
			}
		}
		if (callback == null) {
			return;
		}
		// Granted is reported only when nothing is denied; a mixed result goes to onDenied, which
		// gets no granted list.
		if (denied.isEmpty()) {
			callback.onGranted(granted);
		} else {
			callback.onDenied(deniedForever, denied);
		}
	}
}
