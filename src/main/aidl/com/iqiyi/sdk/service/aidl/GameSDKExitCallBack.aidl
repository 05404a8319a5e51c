package com.iqiyi.sdk.service.aidl;

interface GameSDKExitCallBack {
	void onExit(int type);
}
