/*
 * Callback for a forced-update prompt, with a separate no-argument method for each choice.
 */
package com.iqiyi.sdk.listener;

public interface GameSDKForceUpdateCallBack {
	
	//确认强制更新
    public void onSuccess();
    
    //取消强制更新
    public void onCancel();

}
