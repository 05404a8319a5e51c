/*
 * Callback reporting the initialization outcome: success, or failure with a message string.
 */
package com.iqiyi.sdk.listener;

/**
 * 初始化回调接口
 */
public interface GamePlatformInitListener {
	
	public void onSuccess();
	
	public void onFail(String msg);

}
