package com.bradaza.gcframework.callback;

/**
 * Framework-level callback with the same success, failure and cancel outcomes, one string each.
 */
public interface GCFrameworkCallback {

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
