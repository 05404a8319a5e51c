/*
 * Callback receiving a payment result code and a notice when the user leaves the platform.
 */
package com.iqiyi.sdk.listener;

/**
 * 支付回调接口
 */
public interface PayListener {
	
	public void paymentResult( int code );
	public void leavePlatform();

}
