/*
 * Gathers device and channel details for requests and tracks whether the app has launched before.
 * getSourceId reads the channel id bundled in the app's assets and merges it into a channel
 * history kept in shared preferences. getGameSex fetches a character gender attribute on a
 * background thread and writes it into GameConfigs.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONObject;

public class GameUtils {
	public static String getDeviceType() {
		return android.os.Build.MODEL;
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getSourceId(Context context) {
		String qudaoId = "";
		try {
			InputStream in = context.getAssets().open("zConfig/pps_packetid.properties");
			Properties properties = new Properties();
			properties.load(in);
			// Uses "pps_test" when the key is missing; an unreadable asset makes the method return
			// "".
			qudaoId = properties.getProperty("qudaoId", "pps_test");
			in.close();
			SharedPreferences sharedPreferences = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
			String channel_id = sharedPreferences.getString("channel_id", null);
			if (!TextUtils.isEmpty(channel_id)) {
				// Only the first comma-separated entry, the most recently prepended id, is
				// compared. Example: stored "A" with asset id "B" saves and returns "B,A"; the
				// next call with "B" returns "B,A" unchanged.
				String preChannelId = channel_id.split(",")[0];
				if (!TextUtils.equals(qudaoId, preChannelId)) {
					qudaoId = qudaoId + "," + channel_id;
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("channel_id", qudaoId);
					edit.commit();
				} else {
					qudaoId = channel_id;
				}
			} else {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("channel_id", qudaoId);
				edit.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
			qudaoId = "";
		}
		return qudaoId;
	}

	public static boolean isFirstLaunchApp(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(GameConstants.KEY_FIRST_LAUNCH_APP, Context.MODE_PRIVATE);
		// Defaults to true, so it reports a first launch until setNotFirstLaunchApp has run.
		return sharedPreferences.getBoolean(GameConstants.KEY_FIRST_LAUNCH_APP, true);
	}

	public static void setNotFirstLaunchApp(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(GameConstants.KEY_FIRST_LAUNCH_APP, Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is on disk before this returns.
		sharedPreferences.edit().putBoolean(GameConstants.KEY_FIRST_LAUNCH_APP, false).commit();
	}
	
	/**
	 * 获取游戏的"角色性别属性"字段
	 * @param context
	 * @param mUrl
	 * @param params
	 */
	public static void getGameSex(Context context, final String mUrl, final String params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con;
				try {
					// mUrl and params are joined as-is, so params must already be encoded and
					// start with the right separator.
					URL url = new URL(mUrl + params);
					con = (HttpURLConnection)url.openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(5000);
					// Any other status, a network error or bad JSON leaves GAME_SEX_ATTRIBUTE at
					// its previous value.
					if (con.getResponseCode() == 200) {
						InputStream inputStream = con.getInputStream();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuffer buffer = new StringBuffer();
						String line = "";
						while ((line = bufferedReader.readLine()) != null) {
							buffer.append(line);
						}
						JSONObject jb = new JSONObject(buffer.toString());
						JSONObject data = jb.getJSONObject("data");
						if (data != null) {
							// The value is read as a string and parsed; a non-numeric value throws
							// and is caught below.
							GameConfigs.GAME_SEX_ATTRIBUTE =  Integer.valueOf(data.getString("game_sex_attribute"));
						} else {
							GameLog.log_i("data=null");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}
