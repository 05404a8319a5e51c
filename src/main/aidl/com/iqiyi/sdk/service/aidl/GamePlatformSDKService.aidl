package com.iqiyi.sdk.service.aidl;

import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;

/** What the game process asks of the platform service. */
interface GamePlatformSDKService {
	void loadPlugin(String gameId);
	void initPlatform(String gameId, RemoteGamePlatformInitListener l, int orientation);
	void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack cb);
	void onSDKExit(GameSDKExitCallBack cb);
	int iqiyiUserLogin();
	int iqiyiUserLogout();
	int iqiyiChangeAccount();
	boolean isLogin();
	int iqiyiPayment(int gold, String gameUserId, String gameAreaId, String notifyUrl, String gameOrderId);
	int createRole(String roleId);
	int enterGame(String roleId);
	void initQQLogin(String appid, String universalityUrl, String projectId);
	void initWeChatLogin(String id, String userUniversal);
	void weChatOauthResp(in BaseResponse resp);
	void initSliderBar();
	void onUpdateImage(GameFloatMenuCallBack cb);
	void setLanternCallBack(GameLanternCallBack cb);
	void setLanternNewsHasRead(String messageId);
	void launchPushActivityWhenClickLantern(String msgId);
	void openSideBar(int index, int from);
	void payForGameVIP();
	void addLoginListener(RemoteLoginListener l);
	void addPaymentListener(RemotePayListener l);
	String getQIYIInfo();
	void getQIYIInfoAsync(RemoteQIYIInfoCallBack cb);
	void getQIYIUserInfoRealTime(RemoteQIYIInfoCallBack cb);
	void launchFromGameCenter(boolean fromGameCenter);
	void openCustomService();
	void launchPhoneBindView(RemoteGameBindPhoneCallBack cb);
	void onActivityResume();
	void onActivityPause();
}
