package com.iqiyi.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GamePlatformSDKService;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iQiyi game platform service (sign-in, billing, side bar, news), which is not rebuilt here. It
 * answers the AIDL calls as the platform would: init succeeds, login hands back a user made from the account name
 * and game id, logout and exit are reported, role calls are accepted, queries answer JSON, payment answers unpaid
 * unless a caller sets {@link #setPaymentApproved}. News posted with {@link #postNews} goes to the lantern banner
 * and lights the float menu's red dot until read. {@code loadPlugin} hands the plugin folder to iFlex.
 */
public class GamePlatformService extends Service {

	private static final String TAG = "GamePlatformService";
	private static final int PAY_SUCCESS = 2;
	private static final int PAY_UNPAID = 3;
	private static final int FLOAT_NORMAL = 0;
	private static final int FLOAT_RED_DOT = 1;

	private final List<RemoteLoginListener> loginListeners = new ArrayList<>();
	private final List<RemotePayListener> payListeners = new ArrayList<>();
	private final Map<String, JSONObject> unreadNews = new LinkedHashMap<>();
	private final List<String> roles = new ArrayList<>();
	private final List<Integer> openedPages = new ArrayList<>();
	private GameFloatMenuCallBack floatMenuCallBack;
	private GameLanternCallBack lanternCallBack;
	private GameSDKForceUpdateCallBack forceUpdateCallBack;
	private GameSDKExitCallBack exitCallBack;
	private String gameId;
	private String accountName = "player";
	private String boundPhone;
	private String qqAppId;
	private GameUser user;
	private boolean paymentApproved;
	private String lastNotifyUrl;
	private boolean fromGameCenter;

	private final GamePlatformSDKService.Stub binder = new GamePlatformSDKService.Stub() {

		@Override
		public void loadPlugin(String id) {
			iFlex.setPluginApkDir(GamePluginManager.getPluginPath(GamePlatformService.this));
			iFlex.loadPlugin(new iFlex.OnLoadFinishListener() {
				@Override
				public void onFinish(boolean status, String msg) {
					Log.i(TAG, "plugin load: " + status + " " + msg);
				}
			});
		}

		@Override
		public void initPlatform(String id, RemoteGamePlatformInitListener l, int orientation) throws RemoteException {
			gameId = id;
			if (l == null) {
				return;
			}
			if (TextUtils.isEmpty(id)) {
				l.onFail("game id is empty");
			} else {
				l.onSuccess();
			}
		}

		@Override
		public void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack cb) {
			forceUpdateCallBack = cb;
		}

		@Override
		public void onSDKExit(GameSDKExitCallBack cb) {
			exitCallBack = cb;
		}

		@Override
		public int iqiyiUserLogin() throws RemoteException {
			signIn(accountName, accountName + "@" + gameId);
			return 0;
		}

		@Override
		public int iqiyiUserLogout() throws RemoteException {
			user = null;
			for (RemoteLoginListener l : new ArrayList<>(loginListeners)) {
				l.logout();
				l.exitGame();
			}
			return 0;
		}

		@Override
		public int iqiyiChangeAccount() throws RemoteException {
			if (user == null) {
				for (RemoteLoginListener l : new ArrayList<>(loginListeners)) {
					l.changeAccountCancle();
				}
			} else {
				signIn(accountName, accountName + "@" + gameId);
			}
			return 0;
		}

		@Override
		public boolean isLogin() {
			return user != null;
		}

		@Override
		public int iqiyiPayment(int gold, String gameUserId, String gameAreaId, String notifyUrl, String gameOrderId)
				throws RemoteException {
			if (user == null || gold < 1 || TextUtils.isEmpty(gameOrderId)) {
				return 1;
			}
			lastNotifyUrl = notifyUrl;
			int result = paymentApproved ? PAY_SUCCESS : PAY_UNPAID;
			for (RemotePayListener l : new ArrayList<>(payListeners)) {
				l.paymentResult(result);
			}
			return 0;
		}

		@Override
		public int createRole(String roleId) {
			return addRole("create:" + roleId);
		}

		@Override
		public int enterGame(String roleId) {
			return addRole("enter:" + roleId);
		}

		@Override
		public void initQQLogin(String appid, String universalityUrl, String projectId) {
			qqAppId = appid;
		}

		@Override
		public void initWeChatLogin(String id, String userUniversal) {
		}

		@Override
		public void weChatOauthResp(BaseResponse resp) throws RemoteException {
			// errCode 0 is WeChat's ERR_OK: the auth code signs in the WeChat account.
			if (resp != null && resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
				signIn("wx_" + resp.openId, resp.openId + "@" + gameId);
			}
		}

		@Override
		public void initSliderBar() throws RemoteException {
			pushFloatStatus();
		}

		@Override
		public void onUpdateImage(GameFloatMenuCallBack cb) {
			floatMenuCallBack = cb;
		}

		@Override
		public void setLanternCallBack(GameLanternCallBack cb) throws RemoteException {
			lanternCallBack = cb;
			pushNews();
		}

		@Override
		public void setLanternNewsHasRead(String messageId) throws RemoteException {
			if (unreadNews.remove(messageId) != null) {
				pushFloatStatus();
			}
		}

		@Override
		public void launchPushActivityWhenClickLantern(String msgId) throws RemoteException {
			setLanternNewsHasRead(msgId);
		}

		@Override
		public void openSideBar(int index, int from) {
			openedPages.add(index);
		}

		@Override
		public void payForGameVIP() {
			openedPages.add(107);
		}

		@Override
		public void addLoginListener(RemoteLoginListener l) {
			loginListeners.add(l);
		}

		@Override
		public void addPaymentListener(RemotePayListener l) {
			payListeners.add(l);
		}

		@Override
		public String getQIYIInfo() {
			JSONObject info = new JSONObject();
			try {
				info.put("game_id", gameId);
				info.put("is_login", user != null);
				info.put("from_game_center", fromGameCenter);
				info.put("unread_news", unreadNews.size());
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			return info.toString();
		}

		@Override
		public void getQIYIInfoAsync(RemoteQIYIInfoCallBack cb) throws RemoteException {
			cb.onResult(getQIYIInfo());
		}

		@Override
		public void getQIYIUserInfoRealTime(RemoteQIYIInfoCallBack cb) throws RemoteException {
			JSONObject info = new JSONObject();
			try {
				if (user != null) {
					info.put("uid", user.uid);
					info.put("name", user.name);
					info.put("phone_bound", boundPhone != null);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			cb.onResult(info.toString());
		}

		@Override
		public void launchFromGameCenter(boolean b) {
			fromGameCenter = b;
		}

		@Override
		public void openCustomService() {
			openedPages.add(0);
		}

		@Override
		public void launchPhoneBindView(RemoteGameBindPhoneCallBack cb) throws RemoteException {
			// There is no bind page to fill in: a bound phone is reported, otherwise the bind fails.
			if (boundPhone != null) {
				cb.onAlreadyBind();
			} else {
				cb.onBindPhoneFail();
			}
		}

		@Override
		public void onActivityResume() {
		}

		@Override
		public void onActivityPause() {
		}
	};

	private void signIn(String name, String seed) throws RemoteException {
		String uid = GameConfigs.stringToMd5(seed).substring(0, 16);
		String sign = GameConfigs.stringToMd5(uid + ":" + gameId + ":" + System.currentTimeMillis());
		user = new GameUser(uid, sign, name);
		for (RemoteLoginListener l : new ArrayList<>(loginListeners)) {
			l.loginResult(1, user);
		}
	}

	private int addRole(String role) {
		if (user == null) {
			return 1;
		}
		roles.add(role);
		return 0;
	}

	private void pushFloatStatus() throws RemoteException {
		if (floatMenuCallBack != null) {
			floatMenuCallBack.onUpdateImage(unreadNews.isEmpty() ? FLOAT_NORMAL : FLOAT_RED_DOT);
		}
	}

	private void pushNews() throws RemoteException {
		if (lanternCallBack != null) {
			List<String> items = new ArrayList<>();
			for (JSONObject news : unreadNews.values()) {
				items.add(news.toString());
			}
			lanternCallBack.sendNewsToView(TextUtils.join("@@@", items));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Publishes a news item: the banner shows it and the float menu shows a red dot until it is read. */
	public void postNews(String msgId, String title, String content) throws RemoteException, JSONException {
		unreadNews.put(msgId, new JSONObject().put("msgId", msgId).put("title", title).put("content", content));
		pushNews();
		pushFloatStatus();
	}

	/** The player logs out from the platform's floating window. */
	public void logoutFromFloatWindow() throws RemoteException {
		user = null;
		for (RemoteLoginListener l : new ArrayList<>(loginListeners)) {
			l.logout();
		}
	}

	/** The platform's SDK exit: the game is told to let go of the service. */
	public void exitSdk(int type) throws RemoteException {
		if (exitCallBack != null) {
			exitCallBack.onExit(type);
		}
	}

	/** The forced-update prompt: accepted reports success, declined makes the game quit. */
	public void answerForcedUpdate(boolean accepted) throws RemoteException {
		if (forceUpdateCallBack != null) {
			if (accepted) {
				forceUpdateCallBack.onSuccess();
			} else {
				forceUpdateCallBack.onCancel();
			}
		}
	}

	public void setAccountName(String name) {
		accountName = name;
	}

	public void setBoundPhone(String phone) {
		boundPhone = phone;
	}

	public void setPaymentApproved(boolean approved) {
		paymentApproved = approved;
	}

	/** Where the platform would notify the game server of the last payment. */
	public String getLastNotifyUrl() {
		return lastNotifyUrl;
	}

	public String getGameId() {
		return gameId;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public List<String> getRoles() {
		return roles;
	}

	public List<Integer> getOpenedPages() {
		return openedPages;
	}
}
