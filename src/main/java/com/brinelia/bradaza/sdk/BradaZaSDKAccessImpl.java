/*
 * Bridges a game's native layer to the GcFramework singleton. Each SDK_ or feature method forwards
 * its arguments to one framework call, and the Activity lifecycle hooks forward to the matching
 * sdkOn* methods. Asynchronous operations give the framework an anonymous callback that logs the
 * payload through infoToast before reporting it to native code. SDK_Init has to run before the
 * floating-window account-switch and logout listeners exist, because they are registered only in
 * its success branch. The framework's create hook is likewise reached only from there, not from
 * onCreate. The data, check-in, role and currency reports are fire-and-forget, and no result is
 * sent back for them.
 */
package com.brinelia.bradaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.brinelia.bradaza.sdk.util.Util;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.callback.GCFrameworkCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter from the game's SDK calls to GcFramework. Every asynchronous result is normalised by
 * sendMsgToC and passed to the matching BradaZaSDKJNIHelper native method. Success, failure and
 * cancel go to that same native method, so the native side must read "code" in the payload to tell
 * them apart.
 */
public class BradaZaSDKAccessImpl extends BradaZaSDKAccessInterface {
	/**
	 * These fixed values are passed with every sdkInit call, and nothing else in this class reads
	 * them.
	 */
	protected String gameId = "302";
	protected int orientation = 1;
	protected String lang = "zh-cn";

	@Override
	public void SDK_Init(final Activity activity) {
		System.out.println(  "init begin" );
		// If the package lookup throws, the version falls back to an empty name and init still
		// goes ahead with it.
		String versionName = "";
		PackageInfo pi;
		try {
			pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The callback may run later. Each of its three branches reports to nativeInit, so the
		// native side gets an init result whether init succeeded, failed or was cancelled.
		GcFramework.getInstance().sdkInit(activity, gameId, versionName, orientation, lang, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				// The framework's create hook is called here, after a successful init, because
				// onCreate below is empty. In this order it runs before nativeInit is notified.
				GcFramework.getInstance().sdkOnCreate(activity);
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeInit(sendMsgToC(data));

				// This listener is registered only on init success, so a failed or cancelled init
				// leaves no account-switch listener. Only its success branch reaches native code;
				// failure and cancel are dropped.
				GcFramework.getInstance().sdkSetFloatAccountChangeCallback(new GCFrameworkCallback() {
					@Override
					public void onSuccess(String data) {
						BradaZaSDKJNIHelper.nativeAccountSwitch(sendMsgToC(data));
					}
					@Override
					public void onFailed(String data) {

					}
					@Override
					public void onCancel(String data) {

					}
				});


				// This follows the same pattern as the account-switch listener: only a successful
				// floating-window logout reaches nativeFloatLogout.
				GcFramework.getInstance().sdkSetFloatLogoutCallback(new GCFrameworkCallback() {
					@Override
					public void onSuccess(String data) {
						BradaZaSDKJNIHelper.nativeFloatLogout(sendMsgToC(data));
					}
					@Override
					public void onFailed(String data) {

					}
					@Override
					public void onCancel(String data) {

					}
				});



			}
			@Override
			public void onFailed(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeInit(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeInit(sendMsgToC(data));
			}
		});
	}

	@Override
	public void SDK_Login(final Activity activity,String loginType) {
		// Every outcome goes to nativeLogin. startLoginUid feeds the same native method, so native
		// code cannot tell the two entry points apart from the callback alone.
		GcFramework.getInstance().sdkLogin(activity, loginType, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
		});
	}

	@Override
	public void startLoginUid(final Activity context, String gameChannelType, String userId, String userName, String loginJsonExtra) {
		// This channel-UID login reports through nativeLogin exactly as SDK_Login does.
		GcFramework.getInstance().sdkChannelUidLoginFun(context, gameChannelType, userId, userName, loginJsonExtra, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeLogin(sendMsgToC(data));
			}
		});
	}

	@Override
	public void SDK_GameRoleLogin(final Activity activity,String roleData) {
		// The role data is printed to standard output and then handed over. There is no callback,
		// so native code gets no confirmation.
		System.out.println( "roledata  >  " + roleData  );
		GcFramework.getInstance().sdkGameRoleLogin(roleData);
	}

	@Override
	public void SDK_SubmitExtendData(Activity activity,String type,String roleData) {
		// type and roleData are forwarded unchanged, and the method returns as soon as the
		// framework call does.
		System.out.println( "type  > "  +  type +  "\n"  +  "roledata  >  " + roleData );
		GcFramework.getInstance().sdkFlushGameUserInfo(type,roleData);
	}

	@Override
	public void SDK_Pay(final Activity activity,String payType,int payMoney,String productName,String productId,String extra,String gameUserInfoJson) {
		// payMoney is passed as given, with no conversion or range check here, and all three
		// outcomes reach nativePay.
		GcFramework.getInstance().sdkPayment(activity, payType, payMoney, productName, productId,extra,gameUserInfoJson, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativePay(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativePay(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativePay(sendMsgToC(data));
			}
		});
	}

	/**
	 * This does nothing, because the framework's create hook runs from SDK_Init's success path
	 * instead.
	 */
	@Override
	public void onCreate(Activity activity) {

	}

	/**
	 * This hook and the ones below pass straight to their sdkOn* counterparts with the same
	 * arguments, so the framework sees lifecycle events only if the host Activity calls these from
	 * its own methods.
	 */
	@Override
	public void onStart(final Activity activity) {
		GcFramework.getInstance().sdkOnStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		GcFramework.getInstance().sdkOnRestart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		GcFramework.getInstance().sdkOnStop(activity);
	}

	@Override
	public void onPause(Activity activity) {
		GcFramework.getInstance().sdkOnPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		GcFramework.getInstance().sdkOnResume(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		GcFramework.getInstance().sdkOnDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		GcFramework.getInstance().sdkOnNewIntent(activity,intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		GcFramework.getInstance().sdkOnActivityResult(activity,requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		GcFramework.getInstance().sdkOnRequestPermissionsResult(activity,requestCode,permissions, grantResults);
	}

	@Override
	public void SDK_Logout(final Activity activity,String gameUserInfoJson) {
		GcFramework.getInstance().sdkLogout(activity, gameUserInfoJson, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogout(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogout(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeLogout(sendMsgToC(data));
			}
		});
	}

	@Override
	public void SDK_GameExit(final Activity activity,String gameUserInfoJson) {
		// Exit maps to the framework's device-logout call, and its results go to nativeExit, not
		// nativeLogout.
		GcFramework.getInstance().sdkDeviceLogout(activity, gameUserInfoJson, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeExit(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeExit(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(activity,data);
				BradaZaSDKJNIHelper.nativeExit(sendMsgToC(data));
			}
		});
	}

	@Override
	public void SDK_GameSendEvent(Activity activity, String eventId, String eventType, String eventData, int roleLevel, int vipLevel) {
		// The data reports from here through sendVirtualCurrency are forwarded as-is with no
		// callback, and none of them uses the activity argument.
		GcFramework.getInstance().sdkDataEvent(eventId, eventType, eventData, roleLevel, vipLevel);
	}

	@Override
	public void SDK_GameCheckIn(Activity activity, String checkLabel, int checkDays, int roleLevel, int vipLevel) {
		GcFramework.getInstance().sdkDataSignIn(checkLabel, checkDays, roleLevel, vipLevel);
	}

	@Override
	public void SDK_GameCampaign(Activity activity,String action, String campaign, String campaignMode, int roleLevel, int vipLevel) {
		GcFramework.getInstance().sdkDataActivity(action, campaign, campaignMode, roleLevel, vipLevel);
	}

	@Override
	public void SDK_GameMission(Activity activity, String action, String missionId, String reason, int payMoney, String currencyType, int roleLevel, int vipLevel) {
		GcFramework.getInstance().sdkDataTask(action, missionId, reason, payMoney, currencyType, roleLevel, vipLevel);

	}

	@Override
	public void sendItem(Activity activity, String action, String item, long itemNumber, double price, String missionId, int trueCurrency, int roleLevel, int vipLevel) {
		GcFramework.getInstance().sdkDataVirturalProps(action, item, itemNumber, price, missionId, trueCurrency, roleLevel, vipLevel);

	}

	@Override
	public void sendVirtualCurrency(Activity activity, long currencyAmount, String reason, int roleLevel, int vipLevel) {
		GcFramework.getInstance().sdkDataVirturalVurrency(currencyAmount, reason, roleLevel, vipLevel);

	}

	@Override
	public void uploadFile(Activity context) {
		// From here through activityCode, each asynchronous feature call reports every outcome to
		// its own dedicated native method.
		GcFramework.getInstance().sdkUploadAvatar(context, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeUploadFile(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeUploadFile(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeUploadFile(sendMsgToC(data));
			}
		});
	}

	@Override
	public void checkPictrue(Activity context, String roleIds) {
		GcFramework.getInstance().sdkGetAvatar(context, roleIds, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeCheckPictrue(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeCheckPictrue(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeCheckPictrue(sendMsgToC(data));
			}
		});
	}

	@Override
	public void getGameServerList(Activity context) {
		GcFramework.getInstance().sdkGetServerList(context, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeGetGameServerList(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeGetGameServerList(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeGetGameServerList(sendMsgToC(data));
			}
		});
	}

	@Override
	public void share(Activity context, String targetUrl, String imagePath, String title, String description, String extInfo) {
		GcFramework.getInstance().sdkShare(context, targetUrl, imagePath, title, description, extInfo, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeShare(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeShare(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeShare(sendMsgToC(data));
			}
		});
	}

	@Override
	public boolean getShareStatus() {
		// This call is synchronous: the value comes straight back from the framework, with no
		// callback and no payload normalisation.
		return GcFramework.getInstance().sdkGetShareStatus();
	}

	@Override
	public String getChannelId() {
		return GcFramework.getInstance().sdkGetChannelId();
	}

	@Override
	public int getNotchScreen(Activity activity) {
		// It returns the status bar height from Util when a notch is detected, else 0, so 0 means
		// no inset is applied.
		if (Util.hasNotchScreen(activity)){
			return  Util.getStatusBarHeight(activity);
		}else {
			return 0;
		}
	}

	@Override
	public void showQuestionnaire(Activity activity) {
		GcFramework.getInstance().sdkShowQuestionnaire(activity);

	}

	@Override
	public void activityCode(final Activity context, String activityCode) {
		GcFramework.getInstance().sdkRedeemCode(context, activityCode, new GCFrameworkCallback() {
			@Override
			public void onSuccess(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeActivityCode(sendMsgToC(data));
			}
			@Override
			public void onFailed(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeActivityCode(sendMsgToC(data));
			}
			@Override
			public void onCancel(String data) {
				infoToast(context,data);
				BradaZaSDKJNIHelper.nativeActivityCode(sendMsgToC(data));
			}
		});
	}

	@Override
	public void userCenter(Activity activity) {
		GcFramework.getInstance().userCenter(activity);
	}

	/**
	 * This only prints the payload to standard output. The activity argument is unused and nothing
	 * is shown on screen.
	 */
	public void infoToast(Activity activity,String message){
		System.out.println(message);
	}
	/**
	 * Null or empty input, and text that is not a JSON object, become a fixed failure object with
	 * code 1 and empty data. Valid JSON that lacks data, or has data set to JSON null, gets data
	 * set to an empty string and is reserialised; for example {"code":0} becomes
	 * {"code":0,"data":""}. When data is already present, the original string is returned
	 * unchanged and not reserialised.
	 */
	private String sendMsgToC(String message) {
		if(message == null || message.length() == 0){
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", 1);
				obj.put("message", "失败");
				obj.put("data", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			message = obj.toString();
		} else {
			try {
				JSONObject obj = new JSONObject(message);

				// org.json stores a null value as JSONObject.NULL, which equals(null) matches, so
				// {"data":null} is handled like a missing key.
				if (!obj.has("data") || obj.get("data") == null || obj.get("data").equals(null)) {
					obj.put("data", "");
					message = obj.toString();
				}

			} catch (JSONException e) {

				// This is reached when the text does not parse as a JSON object, for example a
				// plain error string. The original text is discarded in favour of the failure
				// object.
				JSONObject obj = new JSONObject();
				try {
					obj.put("code", 1);
					obj.put("message", "失败");
					obj.put("data", "");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				message = obj.toString();
			}
		}
		return message;
	}
}
