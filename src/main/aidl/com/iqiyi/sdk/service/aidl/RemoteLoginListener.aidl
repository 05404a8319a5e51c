package com.iqiyi.sdk.service.aidl;

import com.iqiyi.sdk.platform.GameUser;

interface RemoteLoginListener {
	void loginResult(int result, in GameUser user);
	void changeAccountCancle();
	void logout();
	void exitGame();
}
