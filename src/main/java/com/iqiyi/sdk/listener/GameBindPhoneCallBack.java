package com.iqiyi.sdk.listener;

/**
 * 绑定手机回调接口
 */
public interface GameBindPhoneCallBack {
	
	/**
	 * 手机号已经绑定过了
	 */
	 void onAlreadyBind();
	
	/**
	 * 绑定手机号成功
	 */
	void onBindPhoneSuccess();
	
	/**
	 * 绑定手机号失败
	 */
	void onBindPhoneFail();
}
