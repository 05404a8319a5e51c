/*
 * Holds process-wide mutable game settings and the helpers that turn them into paths, ids and
 * URLs. The game id, plugin file name and the four game-info fields start empty and are assigned
 * by other code; for example, PingBackController.initGameConfig fills the game-info fields and
 * then reads them back into its reports. The static helpers store per-library modification times
 * in a multi-process preferences file, pick localized error text by the platform's default
 * country, derive a device id from the IMEI or a hashed MAC address, hex-encode MD5 digests and
 * append URL-encoded parameters to a URL.
 */
package com.selnorio.plugin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 配置文件
 * 
 */
public class GameConfigs {
	public static final String GAME = "game";
	public static final String VERSION = "7.4.0";
	public static final String GET_BASE_INFO = "https://gameinfo.example/sdk/android/GameInfo/info?game_id="; // 获取游戏配置信息
	/**
	 * Empty until assigned elsewhere; PingBackController puts it into its game-info query and into
	 * every report as game_id2.
	 */
	public static String GAMEID = "";
	/**
	 * Base name of the plugin APK; getPluginApkPath and GamePluginManager append ".apk" to it, so
	 * an empty value points at a file named just ".apk".
	 */
	public static String PLUGIN_FILE_NAME = "";

	/**
	 * These four are filled together by PingBackController.initGameConfig, which refetches all of
	 * them while any one is still empty.
	 */
	public static String QIPU_ID = "";
	public static String GAME_NAME = "";
	public static String GAME_TYPE = "";
	public static String OP_WAY = "";
	
	// 游戏角色性别属性，默认为3
	public static int GAME_SEX_ATTRIBUTE = 3;
	
	public static boolean showMsgTips = true; // 只有第一次调用sdk时弹窗提示
	public static boolean isDoLoginAction = false; // 是否做过登录操作

	/**
	 * 设定SO库最后修改时间
	 */
	@TargetApi(11)
	public static void setSoLastModifiedTime(Context cxt, String soName, long time) {
		// MODE_MULTI_PROCESS lets the app's separate processes share this file; apply updates
		// memory at once but writes to disk asynchronously.
		SharedPreferences prefs = cxt.getSharedPreferences("dynamic_load_configs", Context.MODE_MULTI_PROCESS);
		prefs.edit().putLong(soName, time).apply();
	}

	/**
	 * 获取SO库最后修改时间
	 */
	@TargetApi(11)
	public static long getSoLastModifiedTime(Context cxt, String soName) {
		SharedPreferences prefs = cxt.getSharedPreferences("dynamic_load_configs", Context.MODE_MULTI_PROCESS);
		// 0 means no time was ever stored under that library name.
		return prefs.getLong(soName, 0);
	}
	
	public static String getSpaceErrorString(){
		// Uses the traditional-script text for Taiwan and the simplified-script text for every
		// other country; getUnPermissionString follows the same rule.
		if(GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan){
			return "SD卡存儲空間不足";
		}else{
			return "SD卡存储空间不足";
		}
	}
	
	public static String getUnPermissionString(){
		if(GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan){
			return "取消了授權";
		}else{
			return "取消了授权";
		}
	}
	public static String getPluginApkPath(Context context) {
		String filePath = GamePluginManager.getPluginPath(context);
		// getPluginPath also creates the plugin directory when it is missing, so building this
		// path has that side effect.
		return filePath + "/" + PLUGIN_FILE_NAME + ".apk";
	}

	public static String getSdkVersion() {
		// Prefers the platform-reported version and falls back to VERSION when that value is null
		// or empty.
		return TextUtils.isEmpty(GamePlatformConstans.SDKVERSION)?VERSION: GamePlatformConstans.SDKVERSION;
	}

	public static String getPluginVersion() {
		return VERSION;
	}

    /**
     * 获取iqiyi设备唯一id
     *
     * @param context
     * @return
     */
    public static String getQiYiID(Context context) {
        // The first non-empty value wins, IMEI before the MAC hash; when both are empty the id is
        // "".
        if (!TextUtils.isEmpty(getPhoneImei(context))) {
            return getPhoneImei(context);
        } else if (!TextUtils.isEmpty(getMD5MacAdress(context))) {
            return getMD5MacAdress(context);
        } else {
            return "";
        }
    }
	
	/**
	 * 获取手机IMEI
	 * @param context
	 * @return
	 */
	public static String getPhoneImei(Context context){
		TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getDeviceId can return null, for example on devices without telephony, and getQiYiID
			// treats that the same as empty.
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) { // API 29+ 不再允许普通应用读取 IMEI
			return "";
		}
	}
	
	/**
	 * MAC 地址 转成 MD5
	 * @param context
	 * @return
	 */
	public static String getMD5MacAdress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
         String macAddress = info.getMacAddress();
         if (macAddress != null) {
             // Colons are stripped and letters upper-cased before hashing, so "aa:bb:cc" and
             // "AABBCC" give the same hash.
             macAddress = macAddress.replace(":", "").toUpperCase();
         } else {
             return "";
         }
         return stringToMd5(macAddress);
    }
	
	
	 public static String stringToMd5(String string) {
        String md5 = "";
        try {
            // Returns "" if MD5 is not available.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");  //初始化摘要算法的md5
            messageDigest.update(string.getBytes()); //用update方法把这个字符串的字节放入摘要
            byte[] messageDigestMD5 = messageDigest.digest();  //调用这个容器的digest方法，其实是这个digest方法完成产生消息摘要的过程
            StringBuffer stringBuffer = new StringBuffer();
            String temp = null;
            for (int i = 0; i < messageDigestMD5.length; i++) {   // 通过循环将byte转换成十六进制的格式
                // & 0xFF maps the signed byte to 0..255, so byte -1 becomes "ff" rather than a
                // negative value; the padding gives two characters per byte, 32 in all.
                temp = Integer.toHexString(messageDigestMD5[i] & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                stringBuffer.append(temp);
            }
            md5 = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;

    }
	 
	 public static String getUrlWithParams(String url, Map<String, String> params) {
			final String paramsEncoding="UTF-8";
			// A null or empty map returns url unchanged.
			if (params == null || params.size() <= 0) {
				return url;
			}
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Entries with null values are skipped entirely.
					if(entry.getValue() == null)
						continue;
					encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
					encodedParams.append('=');
					encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
					encodedParams.append('&');
				}
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
			}

			// Reached when every value was null.
			if(encodedParams.length() == 0)
				return url;
			// Each pair ends in '&', so the last character is trimmed; '?' joins unless url
			// already has one. Example: "a?x=1" with {k: "v w"} gives "a?x=1&k=v+w".
			if(url.indexOf("?") == -1)
				return url + "?" + encodedParams.substring(0, encodedParams.length() - 1);
			else
				return url + "&" + encodedParams.substring(0, encodedParams.length() - 1);
		}
}
