/*
 * Callback whose single method receives an int state for updating the floating menu image.
 */
package com.iqiyi.sdk.listener;

/**
 * 浮标回调接口
 */
public interface GameFloatMenuCallBack {
	
	public void onUpdateImage(int state);

}
