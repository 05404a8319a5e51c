package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ Open SDK's entry class (the SDK is not served by a Maven repository): createInstance hands back
 * one instance per app id; no QQ client is reached.
 */
public class Tencent {

	private static Tencent sInstance;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !sInstance.appId.equals(appId)) {
			sInstance = new Tencent(appId);
		}
		return sInstance;
	}
}
