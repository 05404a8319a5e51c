package com.iqiyi.sdk.platform;

/**
 * SDK 全局常量与状态
 */
public class GamePlatformConstans {

	public enum Country {
		China, Taiwan
	}

	/**
	 * Public and mutable; stays China unless it is set before use.
	 */
	public static Country defaultCountry = Country.China;

	/** Uses the test plugin folder and skips the plugin file checks. */
	public static boolean DEBUG = false;

	/** The plugin's versionName, set once the plugin file is in place. */
	public static String SDKVERSION = "";
}
