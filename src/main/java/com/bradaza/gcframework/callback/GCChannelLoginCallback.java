package com.bradaza.gcframework.callback;

/**
 * Success delivers the channel user id, user name and the channel's JSON text as separate
 * arguments instead of a single result string.
 */
public interface GCChannelLoginCallback {

	/**
	 * 请求成功接口回调
	 * 
	 * @param channelUserId
	 * @param channelUserName
	 * @param channelJsonString
	 */
	void onSuccess(String channelUserId, String channelUserName, String channelJsonString);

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
