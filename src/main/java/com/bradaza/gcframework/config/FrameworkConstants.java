/*
 * Keeps the framework's fixed names, keys, flags and codes as public static finals. The primitives
 * and strings among them are compile-time constants that Java inlines into the classes using them,
 * so changing one means recompiling those classes as well. Several names share a value, so code
 * that compares by value cannot tell them apart.
 */
package com.bradaza.gcframework.config;

import android.os.Environment;

/**
 * Fixed names and values of the framework.
 */
public class FrameworkConstants {
	public static final String frameworkName = "GCFramework";
	public static final String sdkVersion = "1.0.0";
	public static final String platformAndroid = "android";
	public static final String platformId = "1";

	// 初始化配置文件（classpath 资源）与渠道类
	public static final String initPropPath = "/gcframework_init.properties";
	/**
	 * A String.format pattern; formatting it with aiqiyi gives com.bradaza.aiqiyi.GCChannelAccess.
	 */
	public static final String channelAccessClassFormat = "com.bradaza.%s.GCChannelAccess";

	// 协议加密密钥（AES-128）
	public static final String encryptKeyB = "Gc2xA9ko4DqM6vHf";
	// 请求失败后向备用地址重试，直到失败次数达到此数
	public static final int fallbackRetryLimit = 2;
	public static final int maxRetries = 3;
	public static final long maxTableSequence = 10000L;

	/**
	 * Being constants, these flags fix their branches at compile time.
	 */
	public static final boolean enableLog = true;
	public static final boolean debugEnabled = false;
	public static final boolean disableTest = false;

	// 文件
	public static final String storageRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GCFramework";
	/**
	 * The directory names start with a slash, so they append to a path, e.g. storageRootDir plus
	 * dataDirName ends in /GCFramework/gcdata. The file name has no slash.
	 */
	public static final String dataDirName = "/gcdata";
	public static final String deviceIdFileName = "gc_device.id";
	public static final String tempDirName = "/temp";

	// 数据库操作与日志类型
	public static final String sqlInsert = "insert";
	public static final String sqlDelete = "delete";
	public static final String sqlUpdate = "update";
	/**
	 * logTypeData equals dataKey, and logTypeCrash equals crashTag, so each pair is
	 * interchangeable by value.
	 */
	public static final String logTypeData = "data";
	public static final String logTypeCrash = "crash";
	public static final String logTypePackage = "package";
	public static final String crashTag = "crash";
	public static final String errorTag = "error";

	// SharedPreferences 文件名与键
	public static final String gcsdkConfigKey = "gcsdk_config";
	/**
	 * Renaming any of these keys hides the values stored under the old key by earlier runs.
	 */
	public static final String sessionIdKey = "gcSessionId";
	public static final String sdkVersionKey = "sdkVersion";
	public static final String sdkStartTimeKey = "sdkStartTime";
	public static final String sdkConfigOfficialKey = "sdkConfigOfficial";
	public static final String sdkInitConfigOfficialKey = "sdkInitConfigOfficial";
	public static final String sdkConfigUserInfoKey = "sdkConfigUserInfo";
	public static final String sdkLoginUserInfoKey = "sdkLoginUserInfo";
	public static final String sdkLoginExtraInfoKey = "sdkLoginExtraInfo";

	// JSON 键与取值
	public static final String dataKey = "data";
	public static final String actionKey = "action";
	public static final String loginTypeKey = "loginType";
	public static final String payTypeKey = "payType";
	/**
	 * Both defaults are the same string. enabledValue and disabledValue are strings, not ints, so
	 * they must be compared with equals.
	 */
	public static final String loginTypeDefault = "default";
	public static final String payTypeDefault = "default";
	public static final String enabledValue = "1";
	public static final String disabledValue = "0";
	public static final String modeOnline = "online";

	/**
	 * actionLogin and eventLogin are both login, so comparing by value cannot tell them apart.
	 */
	public static final String actionLogin = "login";
	public static final String actionLogout = "logout";
	public static final String actionDeviceLogin = "deviceLogin";
	public static final String actionRegister = "register";
	public static final String eventLogin = "login";
	public static final String eventExit = "exit";
	public static final String eventPayGameRole = "pay";

	// 漏斗事件
	public static final String eventCodeC01002 = "C01002";
	public static final String eventCodeS00100 = "S00100";
	public static final String eventCodeS00200 = "S00200";
	public static final String eventCodeS00400 = "S00400";
	public static final String eventCodeS00500 = "S00500";
	public static final String eventCodeS00600 = "S00600";
	public static final String eventCodeS00700 = "S00700";
	public static final String eventCodeS00800 = "S00800";
	/**
	 * Plain int 0 and 1, unlike the string enabledValue and disabledValue above.
	 */
	public static final int zeroCode = 0;
	public static final int oneCode = 1;
}
