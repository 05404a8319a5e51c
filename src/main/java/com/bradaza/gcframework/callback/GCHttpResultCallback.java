package com.bradaza.gcframework.callback;

/**
 * HTTP results have only success and failure; no cancel method exists.
 */
public interface GCHttpResultCallback {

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
}
