/*
 * Callback receiving login results as a code and a user, along with account-change cancellation,
 * logout and exit events.
 */
package com.iqiyi.sdk.listener;

import com.iqiyi.sdk.platform.GameUser;

/**
 * 登录回调接口
 */
public interface LoginListener {
	
	public void changeAccountCancle();
	
	public void loginResult( int code, GameUser gameUser );
	
	public void logout();
	
	public void exitGame();

}
