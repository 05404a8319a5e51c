package com.bradaza.gcframework.callback;

/**
 * Success delivers three tokens as separate arguments instead of a single result string.
 */
public interface GCChannelLoginCallback {

	/**
	 * 请求成功接口回调
	 * 
	 * @param tgw_appid
	 * @param tgw_token
	 * @param thirdToken
	 */
	void onSuccess(String tgw_appid, String tgw_token, String thirdToken);

	/**
	 * 请求失败接口回调
	 * 
	 * @param result
	 */
	void onFailed(String result);

	/**
	 * 请求取消接口回调
	 * 
	 * @param result
	 */
	void onCancel(String result);
}
