/*
 * Turns each SDK request into an android.os.Message and sends it to the Handler stored by init, so
 * the work runs on that Handler's thread rather than the caller's. The message's what field is one
 * of the int codes below, and its Bundle holds the arguments under fixed string keys. The
 * receiving Handler reads the same keys back by the same code, so a renamed key or renumbered code
 * has to change on both sides. init must run first, because every request method uses mHandler
 * without a null check. The three getters instead query BradaZaSDKAccessInterface directly, and
 * the native methods pass strings into native code.
 */
package com.brinelia.bradaza.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BradaZaSDKJNIHelper {
    /**
     * Shared by every request method; only init sets it, and it is used unchecked, so any request
     * made before init throws NullPointerException.
     */
    public static Handler mHandler;
    /**
     * Read only by getNotchScreen, which passes it to the SDK; it keeps the activity given to init
     * until init runs again.
     */
    public static Activity activity;
    /**
     * Message codes. The receiver tests them one after another in an if-chain, so each value must
     * be unique; a duplicate would send every message carrying it to whichever branch is tested
     * first.
     */
    public static final int SDK_PAY = 1;
    public static final int SDK_LOGIN = 2;
    public static final int SDK_SUBMITEXTENDDATA = 3;
    public static final int SDK_LOGOUT = 4;
    public static final int SDK_EXIT = 5;
    public static final int SDK_GAMESENDEVENT = 6;
    public static final int SDK_GAMECHECKIN = 7;
    public static final int SDK_GAMECAMPAIGN = 8;
    public static final int SDK_GAMEMISSION = 9;
    public static final int SENDITEM = 10;
    public static final int SENDVIRTUALCURRENCY = 11;
    public static final int UPLOADFILE = 12;
    public static final int CHECKPICTRUE = 13;
    public static final int GETGAMESERVERLIST = 14;
    public static final int SHARE = 15;
    public static final int SDK_INIT = 16;
    public static final int SDK_Uid_Login = 17;
    public static final int SHOWQUESTIONNAIRE = 18;
    public static final int ACTIVITYCODE = 20;
    public static final int SDK_GAMEROLELOGIN = 21;
    public static final int SDK_USERCENTER = 22;

    /**
     * Must be called before any request method; MainActivity calls it in onCreate with its own
     * Handler and itself.
     */
    public static void init(Handler handler, Activity currentActivity) {
        mHandler = handler;
        activity = currentActivity;
    }

    // 登录
    public static void SDK_Login(String loginType) {
        System.out.println("java sdk login");
        // obtainMessage takes a Message from the global pool with its target already set to
        // mHandler, so sendToTarget below queues it there; the method returns before the login
        // itself runs.
        Message message = mHandler.obtainMessage();
        message.what = SDK_LOGIN;
        Bundle bundle = new Bundle();
        // A null loginType is stored as is, and the receiver's getString then yields null, the
        // same as for an absent key.
        bundle.putString("loginType", loginType);
        message.setData(bundle);
        message.sendToTarget();
    }

    public static void SDK_Uid_Login(String gameChannelType, String userId, String userName,
                                     String loginJsonExtra) {
        System.out.println("java sdk SDK_Uid_Login");
        // MainActivity reads these four keys back and passes them, in this order, to startLoginUid
        // rather than to SDK_Login.
        Message message = mHandler.obtainMessage();
        message.what = SDK_Uid_Login;
        Bundle bundle = new Bundle();
        bundle.putString("gameChannelType", gameChannelType);
        bundle.putString("userId", userId);
        bundle.putString("userName", userName);
        bundle.putString("loginJsonExtra", loginJsonExtra);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * The role data travels as one opaque string under gameRoleData; nothing here parses or checks
     * it.
     */
    public static void SDK_GameRoleLogin(final String gameRoleData) {
        System.out.println("java sdk SDK_GAMEROLELOGIN");
        Message message = mHandler.obtainMessage();
        message.what = SDK_GAMEROLELOGIN;
        Bundle bundle = new Bundle();
        bundle.putString("gameRoleData", gameRoleData);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * The receiver passes type first and gameRoleData second to SDK_SubmitExtendData, so the key
     * names, not the argument order, carry the meaning across.
     */
    public static void SDK_SubmitExtendData(final String type, final String gameRoleData) {
        System.out.println("java sdk SDK_SubmitExtendData");
        Message message = mHandler.obtainMessage();
        message.what = SDK_SUBMITEXTENDDATA;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("gameRoleData", gameRoleData);
        message.setData(bundle);
        message.sendToTarget();
    }

    // 支付
    public static void SDK_Pay(String payType, int payMoney, String productName, String productId, String extra,
                               String gameUserInfoJson) {
        // This is the only request method that logs nothing. payMoney goes in with putInt, so the
        // receiver must use getInt; getLong on the same key would return the default 0 instead of
        // the amount.
        Message message = mHandler.obtainMessage();
        message.what = SDK_PAY;
        Bundle bundle = new Bundle();
        bundle.putString("payType", payType);
        bundle.putInt("payMoney", payMoney);
        bundle.putString("productName", productName);
        bundle.putString("productId", productId);
        bundle.putString("extra", extra);
        bundle.putString("gameUserInfoJson", gameUserInfoJson);
        message.setData(bundle);
        message.sendToTarget();
    }

    // 注销
    public static void SDK_Logout(String gameUserInfoJson) {
        System.out.println("java sdk logout");
        // Logout and exit both send only gameUserInfoJson, so the what code alone decides which
        // SDK call runs.
        Message message = mHandler.obtainMessage();
        message.what = SDK_LOGOUT;
        Bundle bundle=new Bundle();
        bundle.putString("gameUserInfoJson",gameUserInfoJson);
        message.setData(bundle);
        message.sendToTarget();
    }

    // 退出
    public static void SDK_GameExit(String gameUserInfoJson) {
        System.out.println("java sdk exit");
        Message message = mHandler.obtainMessage();
        message.what = SDK_EXIT;
        Bundle bundle=new Bundle();
        bundle.putString("gameUserInfoJson",gameUserInfoJson);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * The ints go in before the strings; order inside a Bundle does not matter, only the key names
     * and matching put and get types.
     */
    public static void SDK_GameSendEvent(final String eventId, final String eventType, final String eventData, int roleLevel,
                                         int vipLevel) {
        System.out.println("java sdk SDK_GameSendEvent");
        Message message = mHandler.obtainMessage();
        message.what = SDK_GAMESENDEVENT;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putString("eventId", eventId);
        bundle.putString("eventType", eventType);
        bundle.putString("eventData", eventData);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * checkDays is stored as an int, so the receiver's getInt returns it; an absent key would read
     * as 0.
     */
    public static void SDK_GameCheckIn(String checkLabel, int checkDays, int roleLevel, int vipLevel) {
        System.out.println("java sdk SDK_GAMECHECKIN");
        Message message = mHandler.obtainMessage();
        message.what = SDK_GAMECHECKIN;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putString("checkLabel", checkLabel);
        bundle.putInt("checkDays", checkDays);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * action, campaign and campaignMode are three separate keys, and the receiver passes them to
     * SDK_GameCampaign in that order, followed by the two levels.
     */
    public static void SDK_GameCampaign(String action, String campaign, String campaignMode, int roleLevel,
                                        int vipLevel) {
        System.out.println("java sdk SDK_GameCampaign");
        Message message = mHandler.obtainMessage();
        message.what = SDK_GAMECAMPAIGN;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putString("campaign", campaign);
        bundle.putString("campaignMode", campaignMode);
        bundle.putString("action", action);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * This reuses the key payMoney from the pay request, but only inside a SDK_GAMEMISSION
     * message, so the two never share a Bundle.
     */
    public static void SDK_GameMission(String action, String missionId, String reason, int payMoney,
                                       String currencyType, int roleLevel, int vipLevel) {
        System.out.println("java sdk SDK_GameMission");
        Message message = mHandler.obtainMessage();
        message.what = SDK_GAMEMISSION;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putString("missionId", missionId);
        bundle.putString("action", action);
        bundle.putString("reason", reason);
        bundle.putInt("payMoney", payMoney);
        bundle.putString("currencyType", currencyType);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * itemNumber is a long and price a double, and the receiver reads them with getLong and
     * getDouble; trueCurrency stays an int.
     */
    public static void sendItem(String action, String item, long itemNumber, double price, String missionId,
                                int trueCurrency, int roleLevel, int vipLevel) {
        System.out.println("java sdk sendItem");
        Message message = mHandler.obtainMessage();
        message.what = SENDITEM;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putString("action", action);
        bundle.putString("item", item);
        bundle.putLong("itemNumber", itemNumber);
        bundle.putDouble("price", price);
        bundle.putString("missionId", missionId);
        bundle.putInt("trueCurrency", trueCurrency);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * currencyAmount is a long, so amounts beyond the int range survive the trip through the
     * Bundle.
     */
    public static void sendVirtualCurrency(long currencyAmount, String reason, int roleLevel, int vipLevel) {
        System.out.println("java sdk sendVirtualCurrency");
        Message message = mHandler.obtainMessage();
        message.what = SENDVIRTUALCURRENCY;
        Bundle bundle = new Bundle();
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        bundle.putLong("currencyAmount", currencyAmount);
        bundle.putString("reason", reason);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * No Bundle is attached here; on the receiving side msg.getData() then returns a new empty
     * Bundle, so the shared read there does not fail.
     */
    public static void uploadFile() {
        System.out.println("java sdk uploadFile");
        Message message = mHandler.obtainMessage();
        message.what = UPLOADFILE;
        message.sendToTarget();
    }

    /**
     * roleIds is passed on as one string; any splitting into single ids happens past this point.
     */
    public static void checkPictrue(String roleIds) {
        System.out.println("java sdk checkPictrue");
        Message message = mHandler.obtainMessage();
        message.what = CHECKPICTRUE;
        Bundle bundle = new Bundle();
        bundle.putString("roleIds", roleIds);
        message.setData(bundle);
        message.sendToTarget();
    }

    public static void getGameServerList() {
        System.out.println("java sdk getGameServerList");
        Message message = mHandler.obtainMessage();
        message.what = GETGAMESERVERLIST;
        message.sendToTarget();
    }

    /**
     * All five share arguments are strings, and any of them may be null, which the receiver reads
     * back as null.
     */
    public static void share(String targetUrl, String imagePath, String title, String description, String extInfo) {
        System.out.println("java sdk share");
        Message message = mHandler.obtainMessage();
        message.what = SHARE;
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imagePath", imagePath);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("extInfo", extInfo);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Unlike the request methods, these three run on the caller's thread and return the SDK's
     * answer directly, without going through mHandler.
     */
    public static boolean getShareStatus() {
        return BradaZaSDKAccessInterface.getInstance().getShareStatus();
    }

    public static String getChannelId() {
        return BradaZaSDKAccessInterface.getInstance().getChannelId();
    }

    /**
     * Uses the activity stored by init; before init it passes null.
     */
    public static int getNotchScreen() {
        return BradaZaSDKAccessInterface.getInstance().getNotchScreen(activity);
    }

    /**
     * Like uploadFile, this sends a code with no arguments.
     */
    public static void showQuestionnaire() {
        System.out.println("java sdk showQuestionnaire");
        Message message = mHandler.obtainMessage();
        message.what = SHOWQUESTIONNAIRE;
        message.sendToTarget();
    }

    /**
     * Sent under code ACTIVITYCODE; MainActivity reads activityCode and passes it to activityCode.
     */
    public static void sdkActivityCode(String activityCode) {
        System.out.println("java sdk sdkActivityCode");
        Message message = mHandler.obtainMessage();
        message.what = ACTIVITYCODE;
        Bundle bundle = new Bundle();
        bundle.putString("activityCode", activityCode);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Sends only the SDK_USERCENTER code; the receiver calls userCenter with the activity.
     */
    public static void userCenter() {
        System.out.println("java sdk userCenter");
        Message message = mHandler.obtainMessage();
        message.what = SDK_USERCENTER;
        message.sendToTarget();
    }

    /**
     * Each native method passes one string into native code and resolves against a library loaded
     * into the process, such as native-lib from MainActivity's static block; calling one when no
     * loaded library exports it throws UnsatisfiedLinkError.
     */
    public static native void nativeLogin(String data);

    public static native void nativeExit(String data);

    public static native void nativeLogout(String data);

    public static native void nativePay(String result);

    public static native void nativeInit(final String data);

    public static native void nativeActivityCode(final String data);

    public static native void nativeAccountSwitch(final String data);

    public static native void nativeFloatLogout(final String data);

    public static native void nativeUploadFile(final String data);

    public static native void nativeCheckPictrue(final String data);

    public static native void nativeGetGameServerList(final String data);

    public static native void nativeShare(final String data);

}
