package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ Open SDK's entry class (the SDK is not served by a Maven repository): holds the app id and
 * context that createInstance is given; no QQ client is reached.
 */
public class Tencent {

	private static Tencent sInstance;

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !sInstance.appId.equals(appId)) {
			sInstance = new Tencent(appId, context.getApplicationContext());
		}
		return sInstance;
	}

	public String getAppId() {
		return appId;
	}
}
