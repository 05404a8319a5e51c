package com.bradaza.gcframework.callback;

/**
 * Success also carries the order id, passed apart from the result text.
 */
public interface GCChannelPayCallback {

	/**
	 * 请求成功接口回调
	 * 
	 * @param orderId
	 * @param result
	 */
	void onSuccess(String orderId, String result);
	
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
