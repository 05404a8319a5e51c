package com.bradaza.gcframework.callback;

/**
 * Generic channel callback with three outcomes: success, failure and cancel, each given one
 * string.
 */
public interface GCChannelCallback {

	/**
	 * 请求成功接口回调
	 * 
	 * @param result
	 */
	void onSuccess(String result);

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
