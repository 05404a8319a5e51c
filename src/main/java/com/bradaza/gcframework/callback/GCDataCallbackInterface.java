package com.bradaza.gcframework.callback;

/**
 * Only success and failure; unlike most callbacks here, there is no cancel outcome.
 */
public interface GCDataCallbackInterface {
	/**
	 * Data 回调
	 * @param data
	 */
	public void onSuccess(String data);
	
	/**
	 * Data 回调
	 * @param data
	 */
	public void onFailed(String data);
}
