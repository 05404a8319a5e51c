package com.brinelia.bradaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Single access point the game uses to reach the SDK. Only BradaZaSDKAccessImpl is wired in.
 */
public abstract class BradaZaSDKAccessInterface {
    /**
     * Created eagerly when this class initialises, so the implementation's field defaults are in
     * place before any call.
     */
    private static BradaZaSDKAccessInterface instance = new BradaZaSDKAccessImpl();

    /**
     * Always returns the same object, because the field is private and never reassigned.
     */
    public static final BradaZaSDKAccessInterface getInstance() {
        return instance;
    }

    /**
     * Must run before the login, pay and other GcFramework calls that depend on the framework
     * being initialised.
     */
    public abstract void SDK_Init(Activity activity);
    /**
     * The implementation does nothing here and performs its create work when init succeeds.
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
    public abstract void SDK_Login(final Activity activity, String data);
    public abstract void SDK_Logout(final Activity activity,String data);
    public abstract void SDK_GameExit(final Activity activity,String data);
    public abstract void SDK_GameRoleLogin(final Activity activity,String data);
    public abstract void SDK_SubmitExtendData(Activity activity,String type,String roleData);
    /**
     * The implementation receives these positionally as code, price, name, count, role and
     * serviceName. Only the order matters across the JNI boundary.
     */
    public abstract void SDK_Pay(final Activity activity, String productCode, int productCount, String productName, String productDesc, String orderId,String data);

    /**
     * The implementation treats these positionally as uid, channelUid, uniqueId and deviceInfo.
     */
    public abstract void startLoginUid(final Activity context,String uid,String sign,String extra,String data);
    public abstract void SDK_GameSendEvent(Activity activity, String event_id, String event_name, String event_parm, int level, int num);
    public abstract void SDK_GameCheckIn(Activity activity, String check_id, int time_stamp, int type, int index);
    /**
     * The implementation receives the last three as campaign_parm, camp_status and time_stamp.
     */
    public abstract void SDK_GameCampaign(Activity activity,String campaign_id, String campaign_name, String camp_time, int camp_status, int data_type);
    public abstract void SDK_GameMission(Activity activity, String mission_id, String mission_name, String mission_desc, int mission_level, String mission_parm, int mission_status, int time_stamp);
    public abstract void sendItem(Activity activity, String propsId, String propsName, long onlineNum, double pointSum, String currency, int propsType, int propsUse, int time_stamp);
    public abstract void sendVirtualCurrency(Activity activity, long pointNum, String currencyName, int gameLevel, int timeStamp);

    //分享
    public abstract void share(Activity context, String status, String nick_name, String score, String score_status,String httpPath);
    /**
     * Synchronous, unlike share, which reports through a native callback.
     */
    public abstract boolean getShareStatus();

    public abstract void uploadFile(Activity context);
    public abstract void checkPictrue(Activity context, String username);
    public abstract void getGameServerList(Activity context);
    public abstract void activityCode(Activity context, String params);
    public abstract String getChannelId();

    /**
     * Returns a height in the units of Util.getStatusBarHeight, or 0 when there is no notch.
     */
    public abstract int getNotchScreen(Activity activity);

    public abstract void showQuestionnaire(Activity activity);


    public abstract void userCenter(Activity activity);

}
