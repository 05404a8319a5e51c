/*
 * Declares every operation the game calls into the SDK through, and holds the one shared
 * implementation that the static getInstance returns. Callers go through getInstance rather than
 * constructing an implementation themselves.
 */
package com.brinelia.bradaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Single access point the game uses to reach the SDK. Only BradaZaSDKAccessImpl is wired in.
 */
public abstract class BradaZaSDKAccessInterface {
    /**
     * The instance is created eagerly during class initialisation and is private and never
     * reassigned, so every getInstance call returns the same object. Its class extends this one,
     * so it is constructed while this class is still initialising.
     */
    private static BradaZaSDKAccessInterface instance = new BradaZaSDKAccessImpl();

    public static final BradaZaSDKAccessInterface getInstance() {
        return instance;
    }

    /**
     * Its result arrives asynchronously through the native side, not as a return value. The
     * floating-window listeners exist only after it succeeds.
     */
    public abstract void SDK_Init(Activity activity);
    /**
     * The implementation forwards each hook from here through onRequestPermissionsResult to the
     * framework's matching hook, so the host Activity has to call them from its own lifecycle
     * methods.
     */
    public abstract void  onCreate(Activity activity);
    public abstract void  onStart(Activity activity);
    public abstract void  onRestart(Activity activity);
    public abstract void  onStop(Activity activity);
    public abstract void  onPause(Activity activity);
    public abstract void  onResume(Activity activity);
    public abstract void  onDestroy(Activity activity);
    public abstract void  onNewIntent(Activity activity, Intent intent);
    public abstract void  onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public abstract void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    /**
     * Login, logout, exit and pay return nothing. Each outcome comes back later through a native
     * callback, with a code in the JSON payload.
     */
    public abstract void SDK_Login(final Activity activity, String loginType);
    public abstract void SDK_Logout(final Activity activity,String gameUserInfoJson);
    public abstract void SDK_GameExit(final Activity activity,String gameUserInfoJson);
    public abstract void SDK_GameRoleLogin(final Activity activity,String roleData);
    public abstract void SDK_SubmitExtendData(Activity activity,String type,String roleData);
    public abstract void SDK_Pay(final Activity activity, String payType, int payMoney, String productName, String productId, String extra,String gameUserInfoJson);

    public abstract void startLoginUid(final Activity context,String gameChannelType,String userId,String userName,String loginJsonExtra);
    /**
     * These data reports return nothing, and no result is sent back to native code for them.
     */
    public abstract void SDK_GameSendEvent(Activity activity, String eventId, String eventType, String eventData, int roleLevel, int vipLevel);
    public abstract void SDK_GameCheckIn(Activity activity, String checkLabel, int checkDays, int roleLevel, int vipLevel);
    public abstract void SDK_GameCampaign(Activity activity,String action, String campaign, String campaignMode, int roleLevel, int vipLevel);
    public abstract void SDK_GameMission(Activity activity, String action, String missionId, String reason, int payMoney, String currencyType, int roleLevel, int vipLevel);
    public abstract void sendItem(Activity activity, String action, String item, long itemNumber, double price, String missionId, int trueCurrency, int roleLevel, int vipLevel);
    public abstract void sendVirtualCurrency(Activity activity, long currencyAmount, String reason, int roleLevel, int vipLevel);

    //分享
    public abstract void share(Activity context, String targetUrl, String imagePath, String title, String description,String extInfo);
    /**
     * Of the abstract members, only getShareStatus, getChannelId and getNotchScreen return a value
     * directly.
     */
    public abstract boolean getShareStatus();

    public abstract void uploadFile(Activity context);
    public abstract void checkPictrue(Activity context, String roleIds);
    public abstract void getGameServerList(Activity context);
    public abstract void activityCode(Activity context, String activityCode);
    public abstract String getChannelId();

    public abstract int getNotchScreen(Activity activity);

    public abstract void showQuestionnaire(Activity activity);


    public abstract void userCenter(Activity activity);

}
