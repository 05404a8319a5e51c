/*
 * Sends event reports as GET requests whose query carries device, channel, SDK and game details.
 * Each public event method builds a base parameter map with an event code, adds the user id where
 * needed and calls httpRequest. That starts an AsyncTask which first fills the shared game-info
 * fields in GameConfigs from a game-info endpoint if any of them is still empty. It then adds
 * those fields to the map and sends the report, so later reports reuse the fields already fetched.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//v5版万能pb
public class PingBackController{
	
	/**
	 * Event codes sent as yx_func; each public method passes one of these.
	 */
	private String PB_YX_FUNC_INIT = "2"; // 游戏盒子-初始化
	private String PB_YX_FUNC_SHOW_HIDE_FLOAT_MENU_DIALOG = "182"; // 游戏盒子-隐藏关闭退出游戏的弹窗
	private String PB_YX_FUNC_HIDE_DIALOG_POSITIVE = "183"; // 游戏盒子-隐藏弹窗-点击确认
	private String PB_YX_FUNC_HIDE_DIALOG_NEGATIVE = "184"; // 游戏盒子-隐藏弹窗-点击取消
	
	public static PingBackController pingBackController = null;
	private static final String PINGBACK_URL = "https://pingback.example/v5/yx/yxfc";
	
	public PingBackController(){}
	
	public static PingBackController getInstance(){
		if(pingBackController == null){
			pingBackController = new PingBackController();
		}
		return pingBackController;
	}
	
	// 初始化时触发
	public void beginInitPB(Context context){
		Map<String,String> params = getBasicParams(context, PB_YX_FUNC_INIT);
		httpRequest(params);
	}
	
	// show 关闭游戏弹窗
	public void showHideFloatMenuDialog(Context context, String uid){
		Map<String,String> params = getBasicParams(context, PB_YX_FUNC_SHOW_HIDE_FLOAT_MENU_DIALOG);
		// A null uid is dropped later by getUrlWithParams, which skips null values.
		params.put("uid", uid);
		httpRequest(params);
	}
	
	// 关闭游戏弹窗，点击确认按钮
	public void clickHideFloatMenuDialogPos(Context context, String uid){
		Map<String,String> params = getBasicParams(context, PB_YX_FUNC_HIDE_DIALOG_POSITIVE);
		params.put("uid", uid);
		httpRequest(params);
	}
	
	// 关闭游戏弹窗，点击取消按钮
	public void clickHideFloatMenuDialogNeg(Context context, String uid){
		Map<String,String> params = getBasicParams(context, PB_YX_FUNC_HIDE_DIALOG_NEGATIVE);
		params.put("uid", uid);
		httpRequest(params);
	}
	
	private Map getBasicParams(Context context, String yx_func){
		Map<String, String> params = new HashMap<String, String>();
		String qiyi_id = GameConfigs.getQiYiID(context);
		String game_id2 = GameConfigs.GAMEID;
		String sdk_ver = getSDKVersion();
		params.put("devicetype", GameUtils.getDeviceType());
		params.put("sdk_ver", sdk_ver);
		params.put("sdk_mver", GameConfigs.VERSION);
		// getSourceId also updates the channel history in preferences, so building these params
		// has that side effect.
		params.put("qd_source", GameUtils.getSourceId(context));
		params.put("device_ver", GameUtils.getOSVersion());
		params.put("terminal", "1");
		params.put("area", "1");
		params.put("yx_func", yx_func);
		params.put("game_id2", game_id2); // 游戏ID
		params.put("qiyi_id", qiyi_id);   // 设备唯一ID
		// Combined key; e.g. device id "abc" and game id "42" give "abc_42", and with both empty
		// it is just "_".
		params.put("qy_gid", qiyi_id + "_" + game_id2); // 设备唯一ID+游戏ID
		return params;
	}
	
	private void httpRequest(final Map<String,String> params){
		// Game-info endpoint for the current game id; it is fetched only when the cached fields
		// are incomplete.
		String qipuUrl = "https://gameapi.example/ver2/production/game.info?type=1&id=" + GameConfigs.GAMEID;// 通过游戏id拿到对应的配置信息

		AsyncTask<String, Integer, String> pingBackTask = new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... strings) {
				String urlStr = strings[0];
				// Must run before putGameInfoParams so that even the first report carries the
				// fetched fields; both calls do network I/O off the main thread.
				initGameConfig(urlStr);
				String urlString = GameConfigs.getUrlWithParams(PINGBACK_URL, putGameInfoParams(params));
				urlConnection(urlString);
				return  urlStr;
			}
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
			}
		};

		// params is captured by the task and modified on the background thread.
		pingBackTask.execute(qipuUrl);
	}
	
	private String urlConnection(String urlStr){
		InputStream is;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000 /* milliseconds */);
			urlConnection.setReadTimeout(10000 /* milliseconds */);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int code = urlConnection.getResponseCode();
			// Returns null for any non-200 status or I/O failure; the finally block disconnects in
			// every case.
			if (200 == code) {
				is = urlConnection.getInputStream();
				return inputStreamToString(is);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	private String inputStreamToString(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		String jsonString = "";
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			jsonString = baos.toString();
			baos.close();
			is.close();
			return jsonString;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	// 初始化配置信息
	private void initGameConfig(String urlStr) {
		// Skips the network call once all four fields are set; if any is empty, all four are
		// fetched again and overwritten.
		if (TextUtils.isEmpty(GameConfigs.GAME_NAME) || TextUtils.isEmpty(GameConfigs.QIPU_ID)
				|| TextUtils.isEmpty(GameConfigs.GAME_TYPE) || TextUtils.isEmpty(GameConfigs.OP_WAY)) {
			String s = urlConnection(urlStr);
			if (!TextUtils.isEmpty(s)) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String ret = jsonObject.getString("ret");
					// Only a ret of "200" updates anything; a missing ret or data key throws
					// JSONException and leaves the fields unchanged.
					if("200".equals(ret)) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data != null) {
							// Fields are assigned in order, so a missing later key leaves the
							// earlier ones updated and the rest as they were.
							GameConfigs.GAME_NAME = data.getString("game_name");
							GameConfigs.QIPU_ID = data.getString("qipu_id");
							GameConfigs.GAME_TYPE = data.getString("op_group");
							GameConfigs.OP_WAY = data.getString("op_mode");
							// Crash reports get the same id that reports send as game_id.
							CrashReportParams.getInstance().setGame_id(GameConfigs.QIPU_ID);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}	
		
	private String getSDKVersion(){
		String sdk_ver = GamePlatformConstans.SDKVERSION;
		// Drops only the first character when a 'v' or 'V' appears anywhere; e.g. "V7.4.0" becomes
		// "7.4.0".
		if(sdk_ver.contains("v") || sdk_ver.contains("V"))
			sdk_ver = sdk_ver.substring(1);
		
		return sdk_ver;
	}

	// 添加游戏配置信息，上传到PingBack服务器
	private Map<String, String> putGameInfoParams(Map<String, String> params) {
		// Changes and returns the same map that was passed in.
		params.put("game_name", GameConfigs.GAME_NAME);
		params.put("game_type", getGameType(GameConfigs.GAME_TYPE));
		params.put("op_way", GameConfigs.OP_WAY);
		params.put("game_id", GameConfigs.QIPU_ID);
		return params;
	}

	/**
	 * 游戏类别转换，将接口返回的类别映射为上报用的类别，未知类别返回空串
	 * @param game_type 接口返回的类别
	 */
	private String getGameType(String game_type) {
		// Example: op_group "6" is reported as "2", "10" as "8", and an unlisted code such as "13"
		// as "".
		if (TextUtils.isEmpty(game_type)) return "";
		if (game_type.equals("3")) return "1";
		if (game_type.equals("1") || game_type.equals("6") || game_type.equals("8")) return "2";
		if (game_type.equals("2")) return "4";
		if (game_type.equals("4")) return "5";
		if (game_type.equals("5")) return "6";
		if (game_type.equals("7") || game_type.equals("9")) return "7";
		if (game_type.equals("10") || game_type.equals("11")) return "8";
		if (game_type.equals("12")) return "9";
		return "";
	}
}
