package com.iqiyi.sdk.service.aidl;

interface RemoteGamePlatformInitListener {
	void onSuccess();
	void onFail(String code);
}
