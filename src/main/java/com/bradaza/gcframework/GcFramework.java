/*
 * Declares the whole game-facing SDK surface as abstract methods and keeps one lazily built
 * implementation. That implementation is chosen once, on the first getInstance call, and every
 * later call returns the same object. The methods fall into four groups: account calls (init,
 * login, logout), payment, data reports, and Activity lifecycle forwards. Most take an Activity
 * and a GCFrameworkCallback for the result. The class has no state besides the singleton, so any
 * state the SDK shares lives in the two implementations.
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.controller.GCFNCAImplements;
import com.bradaza.gcframework.controller.GCFrameworImplements;
import com.bradaza.gcframework.helper.ChannelChecker;

/**
 * The SDK facade the game calls. getInstance() takes the channel path (GCFrameworImplements) when
 * the init properties name a channel that is there, else the mode with no channel connected
 * (GCFNCAImplements). It needs no Activity, so the application may call it first.
 */
public abstract class GcFramework {

    /**
     * Null until the first getInstance call, then fixed for the life of the process.
     */
    private static GcFramework instance;

    /**
     * synchronized, so two threads calling this first cannot build two implementations or run the
     * channel check twice.
     */
    public static synchronized GcFramework getInstance() {
        if (instance == null) {
            // The check runs only here. A channel that becomes available later is not picked up
            // without a new process.
            instance = new ChannelChecker().isChannelAvailable() ? new GCFrameworImplements() : new GCFNCAImplements();
        }
        return instance;
    }

    /**
     * orientation is an int and lang a string; the base class gives them no meaning, and each
     * implementation decides how to use them.
     */
    public abstract void sdkInit(Activity activityContext, String gameId, String gameVersion, int orientation, String lang, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkLogin(Activity activityContext, String loginType, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkChannelUidLoginFun(Activity activityContext, String gameChannelType, String userId, String userName, String loginJsonExtra, GCFrameworkCallback gcFrameworkCallback);

    /**
     * payMoney is an int, so amounts are whole units of whatever unit the implementation expects;
     * the base class fixes no unit.
     */
    public abstract void sdkPayment(Activity activityContext, String payType, int payMoney, String productName, String productId, String gameExtraData, String gameUserInfoJson, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkFlushGameUserInfo(String type, String gameUserInfoJson);

    public abstract void sdkDeviceLogout(Activity activityContext, String gameUserInfoJson, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkGameRoleLogin(String gameUserInfoJson);

    public abstract void sdkLogout(Activity activityContext, String gameUserInfoJson, GCFrameworkCallback gcFrameworkCallback);

    public abstract String sdkGetChannelId();

    /**
     * Each sdkData* report takes the role level and the VIP level as its last two ints.
     */
    public abstract void sdkDataEvent(String eventId, String eventType, String eventData, int roleLevel, int vipLevel);

    public abstract void sdkDataSignIn(String checkLabel, int checkDays, int roleLevel, int vipLevel);

    public abstract void sdkDataActivity(String action, String campaign, String campaignMode, int roleLevel, int vipLevel);

    public abstract void sdkDataTask(String action, String missionId, String reason, int payMoney, String currencyType, int roleLevel, int vipLevel);

    public abstract void sdkDataVirturalProps(String action, String item, long itemNumber, double price, String missionId, int trueCurrency, int roleLevel, int vipLevel);

    public abstract void sdkDataVirturalVurrency(long currencyAmount, String reason, int roleLevel, int vipLevel);

    public abstract void sdkGetServerList(Activity activityContext, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkGetAvatar(Activity activityContext, String roleId, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkUploadAvatar(Activity activityContext, GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkShare(Activity context, String targetUrl, String imagePath, String title, String description, String extInfo, GCFrameworkCallback gcFrameworkCallback);

    /**
     * The only method here that returns a boolean; the others either return nothing or, in
     * sdkGetChannelId's case, a string.
     */
    public abstract boolean sdkGetShareStatus();

    /**
     * The sdkOn* methods match the Activity lifecycle callbacks by name and take the Activity they
     * belong to. The abstract class gives them no body, so each mode supplies its own.
     */
    public abstract void sdkOnCreate(Activity activityContext);

    public abstract void sdkOnStart(Activity activityContext);

    public abstract void sdkOnPause(Activity activityContext);

    public abstract void sdkOnResume(Activity activityContext);

    public abstract void sdkOnRestart(Activity activityContext);

    public abstract void sdkOnStop(Activity activityContext);

    public abstract void sdkOnDestroy(Activity activityContext);

    public abstract void sdkOnNewIntent(Activity activityContext, Intent intent);

    public abstract void sdkOnActivityResult(Activity activityContext, int requestCode, int resultCode, Intent data);

    public abstract void sdkOnRequestPermissionsResult(Activity activityContext, int requestCode, String[] permissions, int[] grantResults);

    public abstract void sdkSetFloatLogoutCallback(GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkSetFloatAccountChangeCallback(GCFrameworkCallback gcFrameworkCallback);

    public abstract void sdkShowQuestionnaire(Activity activityContext);

    public abstract void sdkRedeemCode(Activity context, String redeemCode, GCFrameworkCallback gcFrameworkCallback);

    public abstract void userCenter(Activity context);

    public abstract void sdkInitCrash();
}
