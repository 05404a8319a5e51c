package com.bradaza.gcframework.helper;

import android.app.Activity;

import com.bradaza.gcframework.global.GCGlobalConfig;

/**
 * Whether the framework's activity can show UI.
 */
public class ActivityProvider {

	public static boolean isActivityAvailable() {
		Activity activity = GCGlobalConfig.getInstance().getActivityContext();
		// False when no activity has been set, or when it is finishing. Callers check this before
		// using the activity for UI.
		return activity != null && !activity.isFinishing();
	}

	/** A permission rationale can be explained only on a live activity. */
	public static boolean isRationaleEnabled() {
		return isActivityAvailable();
	}
}
