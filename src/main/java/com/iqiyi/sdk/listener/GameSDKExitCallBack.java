/*
 * Single-method callback that receives an int code when an exit happens.
 */
package com.iqiyi.sdk.listener;

/**
 * 退出回调接口
 */
public interface GameSDKExitCallBack {
	
	public void onExit( int code );

}
