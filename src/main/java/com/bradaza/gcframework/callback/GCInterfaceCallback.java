package com.bradaza.gcframework.callback;

/**
 * Three-outcome callback: success, failure and cancel, each receiving a single string.
 */
public interface GCInterfaceCallback {

	/**
	 * 请求成功接口回调
	 * @param result
	 */
	void onSuccess(String result);
	
	/**
	 * 请求失败接口回调
	 * @param result
	 */
	void onFailed(String result);
	
	/**
	 * 请求取消接口回调
	 * @param result
	 */
	void onCancel(String result);
}
